/*
 * Base activity that talks to a Bluetooth LE service only through broadcasts. Each request method
 * sends an intent whose action is the package name plus ".BluetoothLeService", with an ACTION_ID
 * extra that selects the command. Replies arrive on two result actions, which are registered in
 * onResume and unregistered in onPause, so they are received only while the activity is resumed.
 * Scan results are unpacked and handed to the abstract onDeviceFound, and mConnectionState keeps
 * the activity's own view of the link. Subclasses supply the device callbacks and onServiceReady,
 * which runs when an activity started with REQUEST_ENABLE_BT returns RESULT_OK.
 */
package com.ralbero.device42.idt;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.dravelor.wristband2.api.BluetoothLeService;
import com.dravelor.wristband2.api.WristbandDataAdapter;
import com.dravelor.wristband2.api.model.Memory;

public abstract class WristbandBaseActivity extends Activity {
    /**
     * Request code checked in onActivityResult; only a result for this code that comes back
     * RESULT_OK calls onServiceReady.
     */
    public static final int REQUEST_ENABLE_BT = 100;
    protected boolean handleMemoryManually = false;
    protected boolean isServiceReady = false;
    /**
     * Holds BluetoothLeService state constants: disconnected after onCreate, connecting after a
     * doConnect that passes its guard, and searching after every scan result.
     */
    protected int mConnectionState;
    /**
     * Package name read in onCreate; every request action, result filter and receiver permission
     * is built from it, so the request methods must not run before onCreate.
     */
    private String mReceivePrefix;
    private Memory.MemoryType currentMemoryType;
    private Memory tempMemory = null;
    protected WristbandDataAdapter mWristbandDataAdapter = null;

    protected void setWristbandDataAdapter(WristbandDataAdapter wristbandDataAdapter) {
        this.mWristbandDataAdapter = wristbandDataAdapter;
    }


    protected void enableAutoReconnect(boolean autoReconnect) {
        Intent intent = new Intent(mReceivePrefix + ".BluetoothLeService");
        intent.putExtra("ACTION_ID", BluetoothLeService.ACTION_SET_AUTO_RECONNECT);
        intent.putExtra("VALUE_AUTO_RECONNECT_ENABLE", autoReconnect);
        sendBroadcast(intent);
    }

    /**
     * The model string is sent as the access-code extra of the scan request.
     */
    protected void doScan(String model) {
        Intent intent = new Intent(mReceivePrefix + ".BluetoothLeService");
        intent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_SCAN);
        intent.putExtra("VALUE_ACCESS_CODE", model);
        this.sendBroadcast(intent);
    }
    protected void stopScan(){
        Intent intent = new Intent(mReceivePrefix + ".BluetoothLeService");
        intent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_STOP_SCAN);
        this.sendBroadcast(intent);
    }
    /**
     * The guard drops the request when isServiceRunning is false or a connection is already in
     * progress or up, so repeated calls do not send duplicate connect requests.
     */
    protected void doConnect(String mac) {
        // 2 = connecting, 3 = connected
        if (isServiceRunning() == false || mConnectionState == BluetoothLeService.STATE_CONNECTING || mConnectionState == BluetoothLeService.STATE_CONNECTED){
            Log.d("test","baseActivity doConnect fail, isServiceReady: "+isServiceReady +", mConnectionState: "+ mConnectionState);
            return;
        }
        Log.d("test","baseActivity doConnect");
        // The state is set to connecting before the broadcast, so a second call made before any
        // result comes back hits the guard above.
        mConnectionState = BluetoothLeService.STATE_CONNECTING;
        Intent intent = new Intent(mReceivePrefix + ".BluetoothLeService");
        intent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_CONNECT);
        intent.putExtra("VALUE_DEVICE_ADDRESS", mac);
        this.sendBroadcast(intent);
    }
    /**
     * Returns false in this class, so doConnect only sends its request when a subclass overrides
     * this.
     */
    protected boolean isServiceRunning(){
        return false;
    }
    protected void doDisconnect() {
        Intent intent = new Intent(mReceivePrefix + ".BluetoothLeService");
        intent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_DISCONNECT);
        this.sendBroadcast(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReceivePrefix = this.getApplicationContext().getPackageName();
        mConnectionState = BluetoothLeService.STATE_DISCONNECTED;
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter filterResult = new IntentFilter(mReceivePrefix + ".BluetoothLeService_result");
        // Only senders that hold the package-prefixed service permission can deliver to these
        // receivers.
        registerReceiver(mBLEResultReceiver, filterResult, mReceivePrefix + "." + BluetoothLeService.PERMISSION_BLE_SERVICE, null);

        IntentFilter filterScanResult = new IntentFilter(mReceivePrefix + ".BluetoothLeService_scan_result");
        registerReceiver(mDeviceScanReceiver, filterScanResult, mReceivePrefix + "." + BluetoothLeService.PERMISSION_BLE_SERVICE, null);
    }

    @Override
    protected void onPause() {
        // Balances the two registerReceiver calls in onResume, so no receiver stays registered
        // while the activity is paused.
        unregisterReceiver(mBLEResultReceiver);
        unregisterReceiver(mDeviceScanReceiver);
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The receivers have normally already been unregistered in onPause, and unregisterReceiver
        // then throws; the catch lets super.onDestroy still run.
        try {
            unregisterReceiver(mBLEResultReceiver);
            unregisterReceiver(mDeviceScanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onDestroy();
    }

    private final BroadcastReceiver mDeviceScanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Any scan result sets the state to searching, and that also replaces a connecting
            // state set earlier by doConnect.
            mConnectionState = BluetoothLeService.STATE_SEARCHING;

            String deviceName = intent.getStringExtra("VALUE_DEVICE_NAME");
            String deviceAddress = intent.getStringExtra("VALUE_DEVICE_ADDRESS");
            String deviceType = intent.getStringExtra("VALUE_DEVICE_TYPE");
            // A result that carries no RSSI extra reports 0.
            int rssi = intent.getIntExtra("VALUE_RSSI_VALUE", 0);

            onDeviceFound(deviceName, deviceAddress, deviceType, rssi);
        }

    };

    private BroadcastReceiver mBLEResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Any other request code, and a result that is not RESULT_OK, is ignored.
        if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK) {
            onServiceReady();

        }
    }

    public int getConnectionState() {
        return mConnectionState;
    }

    protected abstract void onDeviceFound(String deviceName,String deviceAddress, String deviceType, int rssi);
    protected abstract void onDeviceConnected(String deviceAddress);
    protected abstract void onDeviceConnecting();
    protected abstract void onDeviceDisconnected();
    protected abstract void onServiceReady();

}
