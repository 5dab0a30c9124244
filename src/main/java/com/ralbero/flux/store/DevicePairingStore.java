/*
 * Singleton store for the pairing state with an external device: Bluetooth on or off, connection
 * state, device type, MAC address, serial number, and whether in-app step counting is used. Only
 * the in-app count flag and the device type are written through to PrefsHandler by their setters;
 * the other fields live only in memory. reset, which the constructor also runs, reads the
 * Bluetooth state from BluetoothManagerD, reloads the two persisted fields and clears the rest.
 * The nested enums convert to and from stored int codes.
 */
package com.ralbero.flux.store;

import com.cedarsoftware.util.DeepEquals;
import com.zenmeria.tool.BluetoothManagerD;
import com.ralbero.PrefsHandler;

public class DevicePairingStore extends Store {
    private static DevicePairingStore _instance = null;

    public static final String STORE_DATA_BLUETOOTH_ON = "DevicePairingStore_Bluetooth";
    public static final String STORE_DATA_CONNETION_STATE = "DevicePairingStore_Connection_State";
    public static final String STORE_DATA_USE_INAPP_COUNT = "DevicePairingStore_Use_Inapp_Count";
    public static final String STORE_DATA_EXTERNAL_DEVICE_TYPE = "DevicePairingStore_External_Device_Type";
    public static final String STORE_DATA_WRISTBAND_SERIAL_NUMBER = "DevicePairingStore_Wristband_Serial_Number";
    public static final String STORE_DATA_WRISTBAND_MAC_ADDRESS = "DevicePairingStore_Wristband_Mac_Address";

    /**
     * These starting values are replaced by the reset call in the constructor.
     */
    private boolean _bluetoothOn = false;
    private ConnectionState _connectionState = ConnectionState.Disconnected;
    private boolean _useInappCount = true;
    private DeviceType _externalDeviceType = DeviceType.None;
    private String _deviceMacAddress = "";
    private String _deviceSerialNumber = "";

    private DevicePairingStore() {
        reset();
    }

    public static synchronized DevicePairingStore instance() {
        if (_instance == null) {
            _instance = new DevicePairingStore();
        }

        return _instance;
    }

    public boolean isBluetoothOn() {
        return _bluetoothOn;
    }

    public void setBluetoothOn(boolean bluetoothOn) {
        _bluetoothOn = bluetoothOn;
    }

    public boolean isUseInappCount() {
        return _useInappCount;
    }

    /**
     * Persists the flag so that a later reset reads the same value back.
     */
    public void setUseInappCount(boolean useInappCount) {
        _useInappCount = useInappCount;
        PrefsHandler.instance().setUseInappStepCount(useInappCount);
    }

    public DeviceType getExternalDeviceType() {
        return _externalDeviceType;
    }

    public void setExternalDeviceType(DeviceType externalDeviceType) {
        _externalDeviceType = externalDeviceType;
        // Stores the type through PrefsHandler, from which reset reloads it.
        PrefsHandler.instance().setExternalDevice(externalDeviceType);
    }

    public ConnectionState getConnectionState() {
        return _connectionState;
    }

    /**
     * Kept only in memory; reset sets it back to Disconnected.
     */
    public void setConnectionState(ConnectionState connectionState) {
        _connectionState = connectionState;
    }

    public String getDeviceMacAddress() {
        return _deviceMacAddress;
    }

    public void setDeviceMacAddress(String deviceMacAddress) {
        _deviceMacAddress = deviceMacAddress;
    }

    public String getDeviceSerialNumber() {
        return _deviceSerialNumber;
    }

    public void setDeviceSerialNumber(String deviceSerialNumber) {
        _deviceSerialNumber = deviceSerialNumber;
    }

    @Override
    public String getStoreName() {
        return DevicePairingStore.class.getSimpleName();
    }

    @Override
    public void reset() {
        // Bluetooth state is sampled at each reset; between resets it changes only through
        // setBluetoothOn.
        _bluetoothOn = BluetoothManagerD.checkBluetoothIsEnable();
        _connectionState = ConnectionState.Disconnected;
        _externalDeviceType = PrefsHandler.instance().getExternalDevice();
        _useInappCount = PrefsHandler.instance().isUseInappStepCount();
        // MAC address and serial number are not persisted, so a reset always clears them to empty
        // strings.
        _deviceMacAddress = "";
        _deviceSerialNumber = "";
    }

    @Override
    public DevicePairingStore clone() {
        return (DevicePairingStore)super.clone();
    }

    /**
     * Overloads rather than overrides Object.equals, so it is chosen only when the argument's
     * static type is DevicePairingStore; the comparison goes field by field through DeepEquals.
     */
    public boolean equals(DevicePairingStore store) {
        return DeepEquals.deepEquals(this, store);
    }

    /**
     * Returns false when the first store is null, even when both are null.
     */
    public static boolean equals(DevicePairingStore store, DevicePairingStore anotherStore) {
        return store != null ? store.equals(anotherStore) : false;
    }

    public static enum ConnectionState {
        Disconnected(0),
        Connected(1);

        private int _index = 0;

        private ConnectionState(int index) {
            _index = index;
        }

        public int value() {
            return _index;
        }

        /**
         * Linear search by code, with Disconnected for unknown codes; for example, 1 gives
         * Connected and 7 gives Disconnected.
         */
        public static ConnectionState fromInt(int value) {
            ConnectionState states[] = ConnectionState.values();
            for (int i = 0; i < states.length; i++) {
                if (states[i].value() == value) {
                    return states[i];
                }
            }

            return Disconnected;
        }
    }

    public static enum DeviceType {
        None(0),
        Dao(1),
        Qi(2);

        private int _index = 0;

        private DeviceType(int index) {
            _index = index;
        }

        public int value() {
            return _index;
        }

        /**
         * Same lookup for device codes: 2 gives Qi, and any code other than 0, 1 or 2 gives None.
         */
        public static DeviceType fromInt(int value) {
            DeviceType types[] = DeviceType.values();

            for (int i = 0; i < types.length; i++) {
                if (types[i].value() == value) {
                    return types[i];
                }
            }

            return None;
        }
    }
}
