/*
 * Lazily created singleton that schedules and cancels repeating alarms, each of which starts a
 * given service class. setApplicationContext must run before setTaskAlarm or cancelTaskAlarm,
 * since both read the stored context. The alarm id and the service class together identify the
 * PendingIntent, so cancelling with the same pair removes the alarm that was set with it.
 */
package com.ralbero.dbsync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

public class AlarmManagerHandler {

    public static final int ALARM_DB_ID = 1;

    /**
     * Intervals are in milliseconds: 1000 * 60 * 60 * 6 = 21,600,000, which is six hours and well
     * inside int range.
     */
    public static final int DEFAULT_MINIMUM_SYNC_INTERVAL = 1000 * 60 * 60 * 6;
    public static final int DEFAULT_FOREGROUND_SYNC_INTERVAL = 1000 * 60 * 60;
    public static final int DEFAULT_BACKGROUND_SYNC_INTERVAL = 1000 * 60 * 60;
    private static final int ONE_HOUR_INTERVAL = 1000 * 60 * 60;

    private static AlarmManagerHandler _instance = null;


    private Context _context = null;


    public static synchronized AlarmManagerHandler instance() {

        if (_instance == null)  {
            _instance = new AlarmManagerHandler();
        }

        return _instance;
    }

    /**
     * Only the first context is kept; later calls are ignored.
     */
    public void setApplicationContext(Context context) {
        if (_context == null) {
            _context = context;
        }
    }

    public void setTaskAlarm(int alarmId, Class task, long triggerTime, int triggerInterval) {

        AlarmManager mAlarmManager = (AlarmManager) _context.getSystemService(_context.ALARM_SERVICE);

        Intent alarmService = new Intent(_context, task);
        PendingIntent mAlarmSender = PendingIntent.getService(_context, alarmId, alarmService, PendingIntent.FLAG_UPDATE_CURRENT);

        // RTC_WAKEUP reads triggerTime as wall-clock milliseconds and wakes the device, and the
        // system may shift inexact repeats so it can batch them.
        mAlarmManager.setInexactRepeating(AlarmManager.RTC_WAKEUP, triggerTime, triggerInterval, mAlarmSender);
    }

    public void cancelTaskAlarm(int alarmId, Class task) {
        Intent alarmService = new Intent(_context, task);
        PendingIntent mAlarmSender = PendingIntent.getService(_context, alarmId, alarmService, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) _context.getSystemService(_context.ALARM_SERVICE);
        //cancel all alarm
        alarmManager.cancel(mAlarmSender);
    }
}
