/*
 * Reads a sync result from a broadcast and hands the decoded type, success flag, error code and
 * message to the subclass's onSyncResult.
 */
package com.zenmeria.walking.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class SyncDataTaskReceiver extends BroadcastReceiver {
    public static final String BROADCAST_ACTION = "com.zenmeria.walking.sdk.SyncDataTaskReceiver";
    public static final String EXTENDED_SYNC_TYPE = "sync_type";
    public static final String EXTENDED_SYNC_STATUS = "sync_status";
    public static final String EXTENDED_SYNC_ERROR_CODE = "sync_error_code";
    public static final String EXTENDED_SYNC_ERROR_MSG = "sync_error_msg";
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing type defaults to All. valueOf matches by ordinal, which equals the value for
        // all four constants, and an unknown number gives null, so that broadcast is ignored.
        int type = intent.getIntExtra(EXTENDED_SYNC_TYPE, SyncDataType.All.value());
        SyncDataType syncType = SyncDataType.valueOf(type);
        if(syncType != null){
            // Missing extras mean failure with error code 0 and a null message.
            boolean isSuccess = intent.getBooleanExtra(EXTENDED_SYNC_STATUS, false);
            int errCode = intent.getIntExtra(EXTENDED_SYNC_ERROR_CODE, 0);
            String errMsg = intent.getStringExtra(EXTENDED_SYNC_ERROR_MSG);
            onSyncResult(syncType, isSuccess, errCode, errMsg);
        }
    }
    
    abstract void onSyncResult(SyncDataType type, boolean isSuccess, int errCode, String errMsg);

}
