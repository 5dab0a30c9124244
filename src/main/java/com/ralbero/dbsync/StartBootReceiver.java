/*
 * Schedules the repeating DBSyncService alarm through AlarmManagerHandler, using the one-hour
 * foreground interval as both trigger and repeat value.
 */
package com.ralbero.dbsync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartBootReceiver extends BroadcastReceiver {

    /**
     * Every received intent is handled the same way, because the action is not checked.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        //schedule the periodic database sync alarm
        AlarmManagerHandler.instance().setTaskAlarm(AlarmManagerHandler.ALARM_DB_ID,
                DBSyncService.class, AlarmManagerHandler.DEFAULT_FOREGROUND_SYNC_INTERVAL,
                AlarmManagerHandler.DEFAULT_FOREGROUND_SYNC_INTERVAL);
    }
}
