/*
 * Runs a wristband data sync through the walking SDK and reports the outcome to the caller and the
 * user. syncData maps the app's SyncType to an SDK SyncDataType and stores a callback that asks
 * the SDK to sync. It then runs that callback at once and returns CONNECT, or, for an IDT device,
 * stops real-time steps, sets isSyncAutoConnect and returns DISCONNECT, leaving the callback to be
 * fetched via getConnectedCallback and run later. When the SDK answers, a toast shows the result,
 * success is recorded via the helper, the listener is told, and afterSyncData clears the pending
 * state.
 */
package com.zenmeria.WristbandSDK;

import android.view.Gravity;
import android.widget.Toast;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.SyncDataType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

public class WristbandSyncData {

    public static String tag = "WristbandSyncData";

    public WristbandBaseActivity activity;
    private WristbandAppHelper mWristbandAppHelper;
    /**
     * True from an IDT sync request until afterSyncData, marking a sync that waits for the device
     * connection.
     */
    private boolean isSyncAutoConnect = false;
    private boolean isCancelSync = false;
    private boolean isCanncelReConnectWrisband = false;
    /**
     * Pending sync step; set by syncData and nulled by afterSyncData, so getConnectedCallback
     * returns null when no sync is pending.
     */
    private AfterConnectedCallback afterConnectedCallback;
    /**
     * Read by the callback only when it runs, so a second syncData call before then changes what
     * the earlier callback syncs.
     */
    SyncDataType type;

    public enum Status {
        DISCONNECT, CONNECT
    }

    public interface AfterConnectedCallback {
        public void afterConnected();
    }

    public interface ConnectedStatus {
        public void afterConnected();
    }

    public WristbandSyncData(WristbandBaseActivity act) {
        Logger.log("syncData WristbandSyncData");
        activity = act;
        mWristbandAppHelper = new WristbandAppHelper(act);
    }

    public AfterConnectedCallback getConnectedCallback() {
        return afterConnectedCallback;
    }

    public Status syncData(final WristbandCallBack<Boolean> listener,
                           final WristbandAppHelper.SyncType syncType) {

        //同步数据类型
        type = SyncDataType.All;
        //匹配同步数据类型
        switch (syncType) {
            case Sleeping:
                type = SyncDataType.Sleep;
                break;
            case Step:
                type = SyncDataType.Step;
                break;
            case All:
                type = SyncDataType.All;
                break;
        }
        Logger.log("syncData start");


        afterConnectedCallback = new AfterConnectedCallback() {
            @Override
            public void afterConnected() {
                Logger.log("syncData afterConnected");
                WalkingSdkManager.instance().syncData(type,
                        new WristbandCallBack<Boolean>() {

                            @Override
                            public void callback(int errorCode, Boolean successfully) {
                                Logger.log("syncData callback "+errorCode+" successfully = "+successfully);

                                if (successfully) {

                                    // On success the sync date for this syncType is saved, the
                                    // helper's wristband handling restarted and the first-sync
                                    // flag cleared, all before the listener is told.
                                    showToast(activity.getString(R.string.wristband_setting_sync_success));
                                    mWristbandAppHelper
                                            .SaveSyncDate(syncType);
                                    mWristbandAppHelper.StartWristband();
                                    mWristbandAppHelper.UpdateFirstTimeSync(false);
                                    Logger.log("syncOneDayData save sync date");
                                } else {

                                    showToast(activity.getString(R.string.wristband_setting_sync_fail));
                                    Logger.log("syncOneDayData save sync error");
                                }
                                // The listener hears every result, success or failure, before
                                // afterSyncData resets the flag and callback.
                                listener.callback(errorCode, successfully);
                                afterSyncData();
                            }

                        });
            }
        };

        Device device = WalkingSdkManager.instance()
                .requestActiveDeviceConnection();
        // Only IDT devices take the deferred path; a null device or any other type syncs
        // immediately.
        if (device != null && device.getDeviceType().intValue() == com.zenmeria.walking.sdk.DeviceType.IDT.getValue()) {
            //工作：修改isSyncAutoConnect；停止实时步数功能；
            return readySyncData();
        } else {
            afterConnectedCallback.afterConnected();
            return Status.CONNECT;
        }
    }

    /**
     * Ends a sync: drops the pending callback, clears the auto-connect flag and restarts the
     * helper's wristband handling; setCancelSync also calls it.
     */
    public void afterSyncData() {
        Logger.log("syncData afterSyncData");
        afterConnectedCallback = null;
        isSyncAutoConnect = false;
        mWristbandAppHelper.StartWristband();
    }

    /**
     * Posts through runOnUiThread so it can be called from the SDK callback; the toast uses the
     * application context and is centred.
     */
    public void showToast(final String msg) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Toast toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });

    }

    public boolean isSyncAutoConnect() {
        return isSyncAutoConnect;
    }

    public void setSyncAutoConnect(boolean isSync) {
        isSyncAutoConnect = isSync;
    }

    /**
     * Sets the flag before stopping IDT real-time steps and returns DISCONNECT, telling the caller
     * the sync has not started yet.
     */
    private Status readySyncData() {
        isSyncAutoConnect = true;
        WalkingSdkManager.instance().stopRealTimeSteps(DeviceType.IDT);//stops real time step
        Logger.log("syncData disconnect");
        return Status.DISCONNECT;
    }

    public boolean isCancelSync() {
        return isCancelSync;
    }

    public boolean isCanncelReConnectWrisband() {
        return isCanncelReConnectWrisband;
    }

    /**
     * Marks the sync cancelled and discards the pending callback; the flag stays set until
     * resetCancelSync.
     */
    public void setCancelSync() {
        isCancelSync = true;
        afterSyncData();
    }

    public void setIsCanncelReConnectWrisband() {
        isCanncelReConnectWrisband = true;
    }

    public void endIsCanncelReConnectWrisband() {
        isCanncelReConnectWrisband = false;
    }

    public void resetCancelSync() {
        isCancelSync = false;
    }
}
