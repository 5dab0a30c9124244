/*
 * Copies device-pairing values from an UPDATE action into the shared DevicePairingStore, then
 * commits the store. The Dispatcher calls processAction on the single instance, which was
 * registered when it was constructed. Each data key is optional and is applied on its own, so one
 * action can change any subset of the pairing fields.
 */
package com.ralbero.flux.storehandler;

import com.ralbero.flux.Action;
import com.ralbero.flux.store.DevicePairingStore;

public class DevicePairingStoreHandler extends StoreHandler {
    /**
     * Created lazily by instance(); building it also mounts it on the Dispatcher.
     */
    private static DevicePairingStoreHandler _instance = null;

    private DevicePairingStoreHandler() {
        super();
    }

    /**
     * Synchronized so two threads calling this at the same time cannot both construct, and so
     * mount, a second handler.
     */
    public synchronized static DevicePairingStoreHandler instance() {
        if (DevicePairingStoreHandler._instance == null) {
            DevicePairingStoreHandler._instance = new DevicePairingStoreHandler();
        }
        return DevicePairingStoreHandler._instance;
    }

    @Override
    public boolean processAction(Action action, boolean forced) {
        boolean handled = true;
        switch (action.actionType()) {
            case UPDATE:
                // Only keys present in the action are written, so absent fields keep their stored
                // value; a value of the wrong type makes the cast throw ClassCastException.
                if (action.hasData("DevicePairingStore_Bluetooth")) {
                    DevicePairingStore.instance()
                            .setBluetoothOn((Boolean) action.getData("DevicePairingStore_Bluetooth"));
                }
                if(action.hasData("DevicePairingStore_Use_Inapp_Count")) {
                    DevicePairingStore.instance()
                            .setUseInappCount((Boolean)action.getData("DevicePairingStore_Use_Inapp_Count"));
                }
                if (action.hasData("DevicePairingStore_Connection_State")) {
                    DevicePairingStore.instance()
                            .setConnectionState((DevicePairingStore.ConnectionState) action.getData("DevicePairingStore_Connection_State"));
                }
                if (action.hasData("DevicePairingStore_External_Device_Type")) {
                    DevicePairingStore.instance()
                            .setExternalDeviceType((DevicePairingStore.DeviceType) action.getData("DevicePairingStore_External_Device_Type"));
                }
                if(action.hasData("DevicePairingStore_Wristband_Serial_Number")) {
                    DevicePairingStore.instance()
                            .setDeviceSerialNumber((String) action.getData("DevicePairingStore_Wristband_Serial_Number"));
                }
                if(action.hasData("DevicePairingStore_Wristband_Mac_Address")) {
                    DevicePairingStore.instance()
                            .setDeviceMacAddress((String) action.getData("DevicePairingStore_Wristband_Mac_Address"));
                }
                break;
            default:
                handled = false;
                break;
        }
        // Commit runs for every action type, including those not handled, which return false.
        DevicePairingStore.instance().commit();
        return handled;
    }
}
