/*
 * Routes wristband scanning, connecting, disconnecting and auto-reconnect either to the inherited
 * implementation, for DeviceType.IDT, or to a WristbandInterface singleton chosen by
 * initWristbandFactory. The active type comes from getSelectedDeviceType, which prefers a type
 * picked through switchDevice and otherwise reads the stored preference. Connection callbacks
 * arrive through the WristbandAdapter methods and are dropped while isPause is set. When a factory
 * exists, a connection fetches the wristband serial number, writes the matching Device record
 * through DBManager and dispatches an UPDATE action. The factory is rebuilt on every resume and
 * every found device, and it is destroyed in onDestroy.
 */
package com.ralbero.device42;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.util.Log;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WristbandAdapter;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.util.LogUtils;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.zenmeria.walking.sdk.wristband.mitac.MitacWristbandFactory;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.dravelor.wristband2.api.WristbandHelper;

import java.util.Date;
import java.util.List;

/**
 * Base activity that routes wristband operations to the selected device type.
 *
 */
public class BaseActivity extends IDTWristbandBaseActivity implements WristbandAdapter {

    /** The common log tag. */
    private static final String TAG = "BaseActivity";

    /** The flag is activity stop? */
    protected boolean isActivityStop = true;

    /** The selected device type. The device type here is IDT, Mitac, etc. */
    private DeviceType selectedDeviceType;

    /** The wristband factory for the selected device type. */
    private WristbandInterface wristbandFactory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Device currentDevice = DBManager.instance().findActiveDevice();
        if ((currentDevice != null && currentDevice.getDeviceType() == DeviceType.IDT.getValue())) {

        }
    }

    /**
     * isActivityStop is set on both pause and stop and is cleared only in onResume, so it reads
     * true whenever the activity is not in the foreground.
     */
    @Override
    public void onStop() {
        super.onStop();
        isActivityStop = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isActivityStop = true;
    }

    @Override
    protected void onResume() {
        // The flag is cleared and the factory is rebuilt for the current device type before the
        // superclass resume runs, so a stored type that changed elsewhere takes effect on each
        // return to the activity.
        isActivityStop = false;

        initWristbandFactory();

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Only a factory that was created gets destory(), and the call comes before the superclass
        // teardown.
        if (wristbandFactory != null) {
            wristbandFactory.destory();
        }
        super.onDestroy();
    }

    /**
     * The reconnect function. It will reconnect to the wristband if
     * disconnected.
     */
    public void doReconnect() {
        // 3 is the connected state
        if (getConnectionState() != WristbandInterface.STATE_CONNECTED) {
            Log.d(TAG, "do reconnect...");
            // Reconnects only to the active device stored in DBManager, and never when that device
            // is the phone itself; doConnect then picks the IDT or factory path.
            Device device = DBManager.instance().findActiveDevice();
            if (device != null
                    && device.getDeviceType() != DeviceType.PHONE.getValue()) {
                doConnect(device.getAddress());
            }
        }
    }

    @Override
    protected void enableAutoReconnect(boolean isEnabled) {
        // In this method and the other outgoing operations, a null type is handled like IDT and
        // goes to the superclass. Any other type goes to the factory, and the call does nothing if
        // no factory exists.
        DeviceType type = getSelectedDeviceType();
        if (type == null || type.getValue() == DeviceType.IDT.getValue()) {
            super.enableAutoReconnect(isEnabled);
        } else {
            if (wristbandFactory != null) {
                wristbandFactory.enableAutoReconnect(isEnabled);
            }
        }
    }

    @Override
    public void doScan() {
        // Scanning needs Bluetooth to be enabled. Apart from IDT, only DeviceType.MITAC scans, so
        // a phone selection does nothing.
        if (Util.isBluetoothEnabled()) {
            DeviceType type = getSelectedDeviceType();
            if (type == null || type.getValue() == DeviceType.IDT.getValue()) {
                super.doScan();
            } else {
                if (type.getValue() == DeviceType.MITAC.getValue()) {
                    if (wristbandFactory != null) {
                        wristbandFactory.startScan();
                    }
                }
            }
        }
    }

    @Override
    public void stopScan() {
        DeviceType type = getSelectedDeviceType();
        if (type == null || (type.getValue() == DeviceType.IDT.getValue())) {
            super.stopScan();
        } else {
            if (wristbandFactory != null) {
                wristbandFactory.stopScan();
            }
        }
    }

    /**
     * Call to connect the wristband.
     *
     * @param btDeviceAddress
     *            The target Bluetooth device MAC address to connect
     */
    @Override
    public void doConnect(String btDeviceAddress) {
        // A null address or disabled Bluetooth makes the call a no-op. Factory connect errors are
        // logged and swallowed, so callers get no failure signal.
        if (btDeviceAddress != null && Util.isBluetoothEnabled()) {
            DeviceType type = getSelectedDeviceType();
            if (type == null || type.getValue() == DeviceType.IDT.getValue()) {
                super.doConnect(btDeviceAddress);
            } else {
                if (wristbandFactory != null) {
                    try {
                        wristbandFactory.connect(btDeviceAddress);
                    } catch (Exception err) {
                        LogUtils.e(TAG, err.getMessage(), err);
                    }
                }
            }
        }
    }

    /**
     * Check the service is running or not. <b>This always
     * returns false now</b>
     *
     * @return always false
     */
    @Override
    protected boolean isServiceRunning() {
        return false;
    }

    /**
     * Disconnect the wristband.
     */
    @Override
    public void doDisconnect() {
        DeviceType type = getSelectedDeviceType();
        if (type == null || type.getValue() == DeviceType.IDT.getValue()) {
            super.doDisconnect();
        } else {
            if (wristbandFactory != null) {
                wristbandFactory.disconnect();
            }
        }
    }

    @Override
    public void onServiceReady() {
        LogUtils.d(TAG, "onServiceReady start");
    }

    @Override
    public void onDeviceConnectingHandle() {
        super.onDeviceConnectingHandle();
    }

    @Override
    public void onDeviceConnecting() {
        // Events that arrive while the inherited isPause flag is set are dropped, not queued. The
        // same guard starts the other callbacks below.
        if (isPause == true) {
            return;
        }

        DeviceType type = getSelectedDeviceType();
        // Unlike the outgoing operations, these callbacks do not count a null type as IDT, so the
        // superclass handler runs only for an explicit IDT selection.
        if (type != null && type.getValue() == DeviceType.IDT.getValue()) {
            super.onDeviceConnecting();
        }

        onDeviceConnectingHandle();
        // breakOffSyncData runs on every connecting event that is not dropped, whatever the type.
        PreferenceManager.instance().breakOffSyncData();
    }

    @Override
    public void onDeviceConnected(String deviceAddress) {
        if (isPause == true) {
            return;
        }

        DeviceType type = getSelectedDeviceType();
        if (type != null && type.getValue() == DeviceType.IDT.getValue()) {
            super.onDeviceConnected(deviceAddress);
        }

        // Without a factory nothing below runs: no scan match, no database sync, no stored status
        // and no onDeviceConnectedHandle call.
        if (wristbandFactory != null) {
            List<WristbandDevice> devices = wristbandFactory.getScanDevices();
            if (devices != null && !devices.isEmpty()) {
                // Every scanned device whose address equals the connected one becomes the
                // connected device, so with duplicates the last match wins. When no device
                // matches, nothing is set here.
                for (WristbandDevice device : devices) {
                    if (device.getDeviceAddress().equals(deviceAddress)) {
                        wristbandFactory.setConnectedDevice(device);
                    }
                }
            } else {
                // An empty or missing scan list falls back to the active database device, unless
                // that device is the phone.
                WristbandDevice wd = null;
                Device d = DBManager.instance().findActiveDevice();
                if (d != null && d.getDeviceType() != DeviceType.PHONE.getValue()) {
                    wd = new WristbandDevice();
                    wd.setDeviceAddress(d.getAddress());
                    wd.setDeviceName(d.getDisplayName());
                    wristbandFactory.setConnectedDevice(wd);
                }
            }

            syncWristbandToDB(deviceAddress);

            // A type chosen through switchDevice is persisted only once a device actually
            // connects. The field is then cleared so getSelectedDeviceType reads the stored value
            // again.
            if (selectedDeviceType != null) {
                PreferenceManager.instance().setSelectedDeviceType(selectedDeviceType);
                selectedDeviceType = null;
            }
            PreferenceManager.instance().setWristbandStatus(true);
            onDeviceConnectedHandle(deviceAddress);
        }
    }

    @Override
    public void onDeviceDisconnected() {
        if (isPause == true) {
            return;
        }
        // The status is cleared before the type check, so it resets for every device type.
        PreferenceManager.instance().setWristbandStatus(false);

        DeviceType type = getSelectedDeviceType();
        if (type != null && type.getValue() == DeviceType.IDT.getValue()) {
            super.onDeviceDisconnected();
        }

        onDeviceDisconnectedHandle();
    }

    /**
     * Handle the device connected event.
     *
     * @param deviceAddress
     *            the Wristband device address
     */
    @Override
    public void onDeviceConnectedHandle(String deviceAddress) {
        super.onDeviceConnectedHandle(deviceAddress);
        if (selectedDeviceType != null
                && selectedDeviceType.getValue() == DeviceType.IDT.getValue()) {
        }

    }

    /**
     * Handle the device disconnected event.
     */
    @Override
    public void onDeviceDisconnectedHandle() {

    }

    /**
     * Handle action after the service is ready.
     */
    public void onServiceReadyHandle() {

    }

    @Override
    public void onDeviceFound(String deviceName, String deviceAddress, String mode, int rssi) {
        if (isPause == true) {
            return;
        }

        // The factory is rebuilt on each found device, so a type switched during a scan is picked
        // up before the result is passed on.
        initWristbandFactory();

        DeviceType device = getSelectedDeviceType();
        if (device != null) {
            int type = device.getValue();
            if (type == DeviceType.IDT.getValue()) {
                super.onDeviceFound(deviceName, deviceAddress, mode, rssi);
            }
        }

        // The handler hook is called for every type, including null, after any IDT superclass
        // handling.
        onDeviceFoundHandle(deviceName, deviceAddress, mode, rssi);
    }

    /**
     * Handle the device found event.
     *
     * @param deviceName
     *            the Wristband device name
     * @param deviceAddress
     *            the Wristband device address
     * @param mode
     *            the Wristband device mode value
     * @param rssi
     *            the Wristband device RSSI
     */
    public void onDeviceFoundHandle(String deviceName, String deviceAddress, String mode,
            int rssi) {

    }

    /**
     * Switch the selected device.
     *
     * @param selectedDevice
     *            the target selected device
     */
    @Override
    public void switchDevice(DeviceType selectedDevice) {
        // A null selection is ignored, and the current type is kept.
        if (selectedDevice != null) {
            this.selectedDeviceType = selectedDevice;

            if (wristbandFactory != null) {
            }

            // The phone type is stored through setSelectedDeviceType at once, while wristband
            // types go through setSelectDeviceType. For a wristband type, the
            // setSelectedDeviceType call waits for onDeviceConnected.
            if (selectedDevice.getValue() == DeviceType.PHONE.getValue()) {
                PreferenceManager.instance().setSelectedDeviceType(selectedDevice);
            } else {
                PreferenceManager.instance().setSelectDeviceType(selectedDevice);
            }

            if (selectedDevice.getValue() == DeviceType.IDT.getValue()) {
                this.initIDT();
            }

            // For a phone selection initWristbandFactory matches neither branch, so the previous
            // factory stays bound.
            this.initWristbandFactory();
        }
    }

    /**
     * Initial wristband factory according to the selected device type.
     */
    private void initWristbandFactory() {
        DeviceType device = getSelectedDeviceType();
        if (device != null) {
            int type = device.getValue();

            if (type == DeviceType.IDT.getValue()) {
                // The old factory's adapter is set to null before the swap, and the new factory is
                // then attached and initialised. init() runs again even when the same singleton is
                // chosen as before.
                if (wristbandFactory != null) {
                    wristbandFactory.setWristbandAdapter(null);
                }
                // The IDT factory receives the WristbandHelper instance before it is used.
                WristbandFactory.instance().setWristbandHelper(WristbandHelper.getInstance());
                wristbandFactory = WristbandFactory.instance();

                if (wristbandFactory != null) {
                    wristbandFactory.setWristbandAdapter(this);
                    wristbandFactory.init();
                }
            } else if (type == DeviceType.MITAC.getValue()) {
                if (wristbandFactory != null) {
                    wristbandFactory.setWristbandAdapter(null);
                }
                wristbandFactory = MitacWristbandFactory.instance();

                if (wristbandFactory != null) {
                    wristbandFactory.setWristbandAdapter(this);
                    wristbandFactory.init();
                }
            }
        }
    }

    /**
     * Return the selected device type. The device type means IDT wristband, Mitac wristband, or
     * phone.
     *
     * @return the device type which current selected
     */
    @Override
    public DeviceType getSelectedDeviceType() {
        // A pending selection from switchDevice wins over the type stored in preferences.
        return selectedDeviceType != null ? selectedDeviceType : Util
                .getSelectedDeviceType(getApplicationContext());
    }

    /**
     * Return the connection state.
     *
     * @return the state of connection
     */
    @Override
    public int getConnectionState() {
        DeviceType type = getSelectedDeviceType();
        // For IDT the superclass state is returned. For any other type, or a null type, the
        // factory's state is returned, or -1 when no factory exists.
        return type != null && DeviceType.IDT.getValue() == type.getValue() ?
                super.getConnectionState() : wristbandFactory != null ? wristbandFactory.getConnectionState() : -1;
    }

    /**
     * Update the current device information to the database.
     *
     * @param deviceAddress
     *            the target device address
     */
    private void syncWristbandToDB(final String deviceAddress) {
        // The status is set before the serial number is known. All database work waits for the
        // serial callback, and a non-zero error code or a null serial leaves the database
        // untouched.
        PreferenceManager.instance().setWristbandStatus(true);

        wristbandFactory.requestSerialNumber(new WristbandCallBack<String>() {
            @Override
            public void callback(int errorCode, String data) {
                if (errorCode == 0 && data != null) {
                    PreferenceManager.instance().setConnectedWristbandUUID(data);

                    Device device = DBManager.instance().findActiveDevice();
                    BluetoothDevice connectedBluetoothDevice = getConnectedBluetoothDevice(deviceAddress);
                    // With no active record, a new record is inserted. It uses the serial number
                    // as both serial and UUID and is marked active.
                    if (device == null) {
                        device = new Device();
                        if (connectedBluetoothDevice != null) {
                            device.setDisplayName(connectedBluetoothDevice.getName());
                            device.setMode(String.valueOf(connectedBluetoothDevice.getType()));
                        }

                        DeviceType type = getSelectedDeviceType();
                        if (type != null && DeviceType.IDT.getValue() == type.getValue()) {
                            device.setDeviceType(DeviceType.IDT.getValue());
                        } else if (type != null
                                && DeviceType.MITAC.getValue() == type.getValue()) {
                            device.setDeviceType(DeviceType.MITAC.getValue());
                        }

                        device.setSerialNo(data);
                        device.setUuid(data);
                        device.setAddress(deviceAddress);
                        device.setIsActive(1);
                        device.setLastUpdated(new Date());
                        DBManager.instance().insertDevice(device);
                    } else {
                        // For the same address, the record is written only if it was inactive, so
                        // reconnecting to an already active device causes no database write.
                        if (deviceAddress.equals(device.getAddress())) {
                            if (device.getIsActive() != 1) {
                                device.setIsActive(1);
                                device.setLastUpdated(new Date());
                                DBManager.instance().updateDevice(device);
                            }
                        } else {
                            // For a different address, take an active record for address A while B
                            // connects: A is saved with isActive 0, and a new active record for B
                            // is inserted.
                            device.setIsActive(0);
                            DBManager.instance().updateDevice(device);

                            device = new Device();
                            if (connectedBluetoothDevice != null) {
                                device.setDisplayName(connectedBluetoothDevice.getName());
                                device.setMode(String.valueOf(connectedBluetoothDevice.getType()));
                            }

                            DeviceType type = getSelectedDeviceType();
                            if (type != null && DeviceType.IDT.getValue() == type.getValue()) {
                                device.setDeviceType(DeviceType.IDT.getValue());
                            } else if (type != null
                                    && DeviceType.MITAC.getValue() == type.getValue()) {
                                device.setDeviceType(DeviceType.MITAC.getValue());
                            }

                            device.setSerialNo(data);
                            device.setUuid(data);
                            device.setAddress(deviceAddress);
                            device.setIsActive(1);
                            device.setLastUpdated(new Date());
                            DBManager.instance().insertDevice(device);
                        }
                    }

                    // The factory's connected device is then reset from the saved record, which
                    // overrides what onDeviceConnected set from the scan list.
                    WristbandDevice wd = new WristbandDevice();
                    wd.setDeviceAddress(device.getAddress());
                    wd.setDeviceName(device.getDisplayName());
                    wristbandFactory.setConnectedDevice(wd);

                    // Listeners registered with the Dispatcher receive the serial number under the
                    // DevicePairingStore_Wristband_Serial_Number key.
                    Action action = new Action(Action.ActionType.UPDATE);
                    action.addData("DevicePairingStore_Wristband_Serial_Number", data);
                    Dispatcher.instance().dispatch(action);
                }
            }
        });


    }

    @Override
    public void leaveActivity() {
        super.leaveActivity();
    }

    /**
     * Gets the connected bluetooth device.
     *
     * @param deviceAddress
     *            the target device address to get bluetooth device
     * @return always null
     */
    private BluetoothDevice getConnectedBluetoothDevice(String deviceAddress) {
        return null;
    }
}
