/*
 * Reacts to SYNCHRONIZE_DEVICE actions by starting a wristband data update for the device type
 * named in the action. The update is posted to the main thread and runs there after processAction
 * has returned, using the context set through setApplicationContext. Unlike the store handlers, it
 * writes no store and calls no commit.
 */
package com.ralbero.flux.storehandler;

import android.os.Handler;
import android.os.Looper;

import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.walking.sdk.DeviceType;
import com.ralbero.flux.Action;
import com.ralbero.flux.store.DevicePairingStore;
import com.pelraro.libcore.Logger;

public class DeviceTriggerHandler extends StoreHandler {
    private static DeviceTriggerHandler _instance = null;

    private DeviceTriggerHandler() {
        super();
    }

    public synchronized static DeviceTriggerHandler instance() {
        if (DeviceTriggerHandler._instance == null) {
            DeviceTriggerHandler._instance = new DeviceTriggerHandler();
        }
        return DeviceTriggerHandler._instance;
    }

    @Override
    public boolean processAction(Action action, boolean forced) {
        boolean handled = true;
        switch (action.actionType()) {
            case SYNCHRONIZE_DEVICE:
                // A Handler on the main looper makes the update run on the UI thread whatever
                // thread dispatched the action.
                final Handler handler = new Handler(Looper.getMainLooper());
                Logger.log("handle process");
                if(action.hasData("DevicePairingStore_External_Device_Type")) {
                    // A missing key skips the update, but the action is still reported as handled;
                    // a null value would make the switch throw NullPointerException.
                    DevicePairingStore.DeviceType deviceType = (DevicePairingStore.DeviceType)
                            action.getData("DevicePairingStore_External_Device_Type");
                    // Dao maps to DeviceType.IDT and Qi to DeviceType.MITAC; any other type does
                    // nothing.
                    switch(deviceType) {
                        case Dao:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // _context is read when the Runnable runs, not when it is
                                    // posted, so it must be set by then.
                                    MyUtilities.updateWristbandData(
                                            DeviceTriggerHandler.this._context,
                                            DeviceType.IDT);
                                }
                            });
                            break;
                        case Qi:
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MyUtilities.updateWristbandData(
                                            DeviceTriggerHandler.this._context,
                                            DeviceType.MITAC);
                                }
                            });
                            break;
                        default:
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        // Logged for every action, handled or not.
        Logger.log(action.actionType() + ": " + handled);
        return handled;
    }
}
