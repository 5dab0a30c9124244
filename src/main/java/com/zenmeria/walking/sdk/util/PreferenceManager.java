/*
 * Persists wristband sync bookkeeping, a real-time step snapshot, the in-app counter's last update
 * date and device settings in four SharedPreferences files, through one shared instance. Sync
 * tracking runs in start/stop pairs. Start writes the current time and an in-progress status, and
 * stop writes the time again with success or failure. The isRunning and isNeedResync queries judge
 * these values against one-minute windows and a stored connection flag. setApplicationContext must
 * run before any other call, since every file lookup goes through the stored context.
 */
package com.zenmeria.walking.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.data.StepInfo;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class PreferenceManager {

    private static PreferenceManager _instance = null;

    /**
     * Sync time and status keys below are used with the connected wristband UUID in front, so each
     * device keeps its own record; CONNECTED_STATUS and DEVICE_UUID are stored without it and
     * shared by all devices.
     */
    private static final String LATAST_SYNC_DATE = "latast_sync_date";

    private static final String SYNC_STEP_TIME = "sync_step_time";

    private static final String SYNC_CURRENT_STEP_TIME = "sync_current_step_time";

    private static final String SYNC_SLEEP_TIME = "sync_sleep_time";

    private static final String CONNECTED_STATUS = "connected_status";

    private static final String DEVICE_UUID = "device_uuid";

    private static final String SYNC_STEP_STATUS = "sync_step_status";

    private static final String SYNC_CURRENT_STEP_STATUS = "sync_current_step_status";

    private static final String SYNC_SLEEP_STATUS = "sync_sleep_status";

    private static final String REALTIME_STEP_ENABLE = "realtime_step_enable";

    private static final String LATEST_UPDATED_DATE = "lastest_updated_date";

    /**
     * Stored sync states: 1 in progress, 2 success, 3 failed. Reads default to 0 when nothing was
     * stored for the UUID, which every query treats as neither in progress nor succeeded.
     */
    private static final int SYNC_STATUS_FAILED = 3;

    private static final int SYNC_STATUS_SUCCESS = 2;

    private static final int SYNC_STATUS_INPROGRESS = 1;

    /**
     * Keys of the single real-time step snapshot; each save overwrites the previous values.
     */
    private static final String TIME = "time";

    private static final String HOUR = "hour";

    private static final String KILOMETER = "kilometer";

    private static final String CALORIES = "calories";

    private static final String STEPS = "steps";

    private static final String SELECTED_DEVICE_TYPE = "selected_device_type";

    /**
     * Day pattern that the snapshot's TIME must equal for getRealTimeStepData to return it.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * 60000 ms, one minute: once the last start or stop of a sync is older than this, a resync is
     * due whatever the status.
     */
    private static final int SYNC_INTERVAL = (1000 * 60);

    private static final int SYNC_CURRENT_INTERVAL = (1000 * 60);

    /**
     * Also one minute: an in-progress status older than this counts as stale rather than running.
     */
    private static final int SYNC_TIMEOUT = (1000 * 60);

    /**
     * Names of the four preference files; clearData empties each of them.
     */
    public static final String SYNC_DATA_STATUS_PREF_NAME = "sync_data_status";

    public static final String REAL_TIME_STEP_DATA_PREF_NAME = "realtime_step_data";

    public static final String INAPP_STEP_DATA_PREF_NAME = "inapp_step_data";

    public static final String WRISTBAND_COFIG_PREF_NAME = "wristband_config";

    /**
     * Set once by setApplicationContext; the private preference getters dereference it, so any
     * accessor called before that throws NullPointerException.
     */
    private Context _context = null;

    /**
     * Held by the start, stop, break-off, connection-status and UUID setters so their edits of the
     * sync status file commit one at a time; the queries and clearData do not take it.
     */
    private Object _syncLock = new Object();

    /**
     * In-memory device type override set by setSelectDeviceType; -1 means none, so
     * getSelectDeviceType falls back to the stored value.
     */
    private int _selectDeviceType = -1;

    private PreferenceManager() {

    }

    public static synchronized PreferenceManager instance() {
        if (_instance == null) {
            _instance = new PreferenceManager();
        }
        return _instance;
    }

    /**
     * The first context wins; later calls leave it unchanged.
     */
    public void setApplicationContext(Context context) {
        if (_context == null) {
            _context = context;
        }
    }

    /**
     * Saves nothing when the snapshot is null or its time is null or blank; otherwise all five
     * fields are written in one commit.
     */
    public void saveRealTimeStepData(StepInfo stepInfo) {
        SharedPreferences preferences = getRealTimeStepDataPreference();
        if (preferences != null) {
            if (stepInfo != null) {
                String time = stepInfo.getTime();
                if (time != null && !time.trim().equals("")) {
                    SharedPreferences.Editor editPreferences = preferences.edit();
                    editPreferences.putFloat(CALORIES, stepInfo.getCalories());
                    editPreferences.putFloat(HOUR, stepInfo.getHour());
                    editPreferences.putFloat(KILOMETER, stepInfo.getKilometer());
                    editPreferences.putLong(STEPS, stepInfo.getSteps());
                    editPreferences.putString(TIME, stepInfo.getTime());
                    editPreferences.commit();
                }
            }
        }

    }

    /**
     * Removes the whole snapshot, so getRealTimeStepData returns null afterwards.
     */
    public void clearRealTimeStepData() {
        SharedPreferences preferences = getRealTimeStepDataPreference();
        if (preferences != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.clear();
            editPreferences.commit();
        }
    }

    /**
     * Returns the stored snapshot only when its TIME equals today's date in yyyy-MM-dd form; a
     * snapshot from an earlier day, or none at all, yields null. Numbers missing from the file
     * read as zero.
     */
    public StepInfo getRealTimeStepData() {
        StepInfo stepInfo = null;
        SharedPreferences preferences = getRealTimeStepDataPreference();
        if (preferences != null) {
            stepInfo = new StepInfo();
            String lastTimeStr = preferences.getString(TIME, null);
            try {
                String currentDateStr = simpleDateFormat.format(new Date());
                // For example, a snapshot saved late one evening fails this comparison when read
                // after midnight, and a TIME holding a full timestamp instead of just the day
                // fails it too.
                if (lastTimeStr == null || !lastTimeStr.equals(currentDateStr)) {
                    return null;
                }
            } catch (Exception e) {

            }
            stepInfo.setCalories(preferences.getFloat(CALORIES, 0f));
            stepInfo.setHour(preferences.getFloat(HOUR, 0f));
            stepInfo.setKilometer(preferences.getFloat(KILOMETER, 0f));
            stepInfo.setSteps(preferences.getLong(STEPS, 0l));
            stepInfo.setTime(lastTimeStr);
        }
        return stepInfo;
    }

    /**
     * Marks a full step sync as started for the current UUID: time now, status in progress.
     */
    public void startSyncAllStepData() {
        synchronized (_syncLock) {
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                String uuid = getConnectedWristbandUUID();
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putLong(uuid + SYNC_STEP_TIME, System.currentTimeMillis());
                editPreferences.putInt(uuid + SYNC_STEP_STATUS, SYNC_STATUS_INPROGRESS);
                editPreferences.commit();
            }
        }
    }

    /**
     * The time key is rewritten on stop as well, so the resync interval counts from the end of a
     * sync, not its start.
     */
    public void stopSyncAllStepData(boolean isSuccess) {
        synchronized (_syncLock) {
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                String uuid = getConnectedWristbandUUID();
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putLong(uuid + SYNC_STEP_TIME, System.currentTimeMillis());
                // Only success advances LATAST_SYNC_DATE below; a failure keeps the earlier date.
                editPreferences.putInt(uuid + SYNC_STEP_STATUS, isSuccess ? SYNC_STATUS_SUCCESS : SYNC_STATUS_FAILED);
                // update last sync date
                if (isSuccess) {
                    editPreferences.putLong(uuid + LATAST_SYNC_DATE, System.currentTimeMillis());
                }
                editPreferences.commit();
            }
        }
    }

    /**
     * Epoch milliseconds of the last successful full step sync for the current UUID, or 0 if none;
     * null only when no preference file is returned.
     */
    public Long getLatastSyncDate() {
        Long time = null;
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            String uuid = getConnectedWristbandUUID();
            time = preferences.getLong(uuid + LATAST_SYNC_DATE, 0);
        }
        return time;
    }

    /**
     * Same start/stop pattern on the current-step keys; isNeedResyncCurrentStepData also reads the
     * full step sync time.
     */
    public void startSyncCurrentStepData() {
        synchronized (_syncLock) {
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                String uuid = getConnectedWristbandUUID();
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putLong(uuid + SYNC_CURRENT_STEP_TIME, System.currentTimeMillis());
                editPreferences.putInt(uuid + SYNC_CURRENT_STEP_STATUS, SYNC_STATUS_INPROGRESS);
                editPreferences.commit();
            }
        }
    }

    public void stopSyncCurrentStepData(boolean isSuccess) {
        synchronized (_syncLock) {
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                String uuid = getConnectedWristbandUUID();
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putLong(uuid + SYNC_CURRENT_STEP_TIME, System.currentTimeMillis());
                editPreferences.putInt(uuid + SYNC_CURRENT_STEP_STATUS, isSuccess ? SYNC_STATUS_SUCCESS : SYNC_STATUS_FAILED);
                editPreferences.commit();
            }
        }
    }

    /**
     * Same start/stop pattern on the sleep keys.
     */
    public void startSyncAllSleepData() {
        synchronized (_syncLock) {
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                String uuid = getConnectedWristbandUUID();
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putLong(uuid + SYNC_SLEEP_TIME, System.currentTimeMillis());
                editPreferences.putInt(uuid + SYNC_SLEEP_STATUS, SYNC_STATUS_INPROGRESS);
                editPreferences.commit();
            }
        }
    }

    public void stopSyncAllSleepData(boolean isSuccess) {
        synchronized (_syncLock) {
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                String uuid = getConnectedWristbandUUID();
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putLong(uuid + SYNC_SLEEP_TIME, System.currentTimeMillis());
                editPreferences.putInt(uuid + SYNC_SLEEP_STATUS, isSuccess ? SYNC_STATUS_SUCCESS : SYNC_STATUS_FAILED);
                editPreferences.commit();
            }
        }
    }

    /**
     * True only when connected, the status is in progress and the start is at most one minute old.
     * Example: started at time T, a check at T+30000 ms gives true, at T+61000 ms false, so a sync
     * whose stop was never recorded stops counting as running after a minute.
     */
    public boolean isRunningSyncAllStepData() {
        boolean isRunning = false;
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            String uuid = getConnectedWristbandUUID();
            int status = preferences.getInt(uuid + SYNC_STEP_STATUS, 0);
            boolean connected = preferences.getBoolean(CONNECTED_STATUS, false);
            if (!connected) {
                isRunning = false;
                Logger.instance().debug("isRunningSyncAllStepData(),return false,connected:" + connected);
            } else if (status != SYNC_STATUS_INPROGRESS) {
                isRunning = false;
                Logger.instance().debug("isRunningSyncAllStepData(),return false,status:" + status);
            } else {
                long lastTime = preferences.getLong(uuid + SYNC_STEP_TIME, 0);
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - lastTime;
                if (duration > SYNC_TIMEOUT) {
                    isRunning = false;
                    Logger.instance().debug("isRunningSyncAllStepData(),> sync timeout:" + SYNC_TIMEOUT);
                } else {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    /**
     * Same rules as isRunningSyncAllStepData, applied to the current-step keys.
     */
    public boolean isRunningSyncCurrentStepData() {
        boolean isRunning = false;
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            String uuid = getConnectedWristbandUUID();
            int status = preferences.getInt(uuid + SYNC_CURRENT_STEP_STATUS, 0);
            boolean connected = preferences.getBoolean(CONNECTED_STATUS, false);
            if (!connected) {
                isRunning = false;
                Logger.instance().debug("isRunningSyncCurrentStepData(),return false,connected:" + connected);
            } else if (status != SYNC_STATUS_INPROGRESS) {
                isRunning = false;
                Logger.instance().debug("isRunningSyncCurrentStepData(),return false,status:" + status);
            } else {
                long lastTime = preferences.getLong(uuid + SYNC_CURRENT_STEP_TIME, 0);
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - lastTime;
                if (duration > SYNC_TIMEOUT) {
                    isRunning = false;
                    Logger.instance().debug("isRunningSyncCurrentStepData(),> sync timeout:" + SYNC_TIMEOUT);
                } else {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    /**
     * Same rules as isRunningSyncAllStepData, applied to the sleep keys.
     */
    public boolean isRunningSyncAllSleepData() {
        boolean isRunning = false;
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            String uuid = getConnectedWristbandUUID();
            int status = preferences.getInt(uuid + SYNC_SLEEP_STATUS, 0);
            boolean connected = preferences.getBoolean(CONNECTED_STATUS, false);
            if (!connected) {
                isRunning = false;
                Logger.instance().debug("isRunningSyncAllSleepData(),return false,connected:" + connected);
            } else if (status != SYNC_STATUS_INPROGRESS) {
                isRunning = false;
                Logger.instance().debug("isRunningSyncAllSleepData(),return false,status:" + status);
            } else {
                long lastTime = preferences.getLong(uuid + SYNC_SLEEP_TIME, 0);
                long currentTime = System.currentTimeMillis();
                long duration = currentTime - lastTime;
                if (duration > SYNC_TIMEOUT) {
                    isRunning = false;
                    Logger.instance().debug("isRunningSyncAllSleepData(),> sync timeout:" + SYNC_TIMEOUT);
                } else {
                    isRunning = true;
                }
            }
        }
        return isRunning;
    }

    /**
     * Due when connected and either more than a minute has passed since the last start or stop, or
     * the stored status is not success. Example: a failed stop 20 s ago gives true, a successful
     * one 20 s ago false, and any state 90 s old true.
     */
    public boolean isNeedResyncAllStepData() {
        boolean isNeed = false;
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            String uuid = getConnectedWristbandUUID();
            int status = preferences.getInt(uuid + SYNC_STEP_STATUS, 0);
            long lastTime = preferences.getLong(uuid + SYNC_STEP_TIME, 0);
            long currentTime = System.currentTimeMillis();
            // With no stored time, lastTime is 0 and the duration is the full current epoch time,
            // so a device never synced is always due once connected.
            long duration = currentTime - lastTime;
            boolean connected = preferences.getBoolean(CONNECTED_STATUS, false);
            if (!connected) {
                isNeed = false;
                Logger.instance().debug("isNeedResyncAllStepData(),return false,connected:" + connected);
            } else if (duration > SYNC_INTERVAL) {
                Logger.instance().debug("isNeedResyncAllStepData(),>duration:" + duration);
                isNeed = true;
            } else if (status == SYNC_STATUS_SUCCESS) {
                Logger.instance().debug("isNeedResyncAllStepData(),status success,return false");
                isNeed = false;
            } else {
                Logger.instance().debug("isNeedResyncAllStepData(),return true");
                isNeed = true;
            }
        }
        return isNeed;
    }

    /**
     * Never due while either the full step sync or the current-step sync was started or stopped
     * within the last minute; past that guard the same duration and status rules as the full sync
     * apply.
     */
    public boolean isNeedResyncCurrentStepData() {
        boolean isNeed = false;
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            String uuid = getConnectedWristbandUUID();
            int status = preferences.getInt(uuid + SYNC_CURRENT_STEP_STATUS, 0);
            long lastTime = preferences.getLong(uuid + SYNC_CURRENT_STEP_TIME, 0);
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - lastTime;
            long sync_step_time = preferences.getLong(uuid + SYNC_STEP_TIME, 0);
            boolean connected = preferences.getBoolean(CONNECTED_STATUS, false);
            // The later of the two sync times. Example: full sync stopped 30 s ago and current
            // sync 5 minutes ago gives 30 s, below the interval, so the check returns false.
            long lastSyncTime = sync_step_time > lastTime ? sync_step_time : lastTime;
            if (!connected) {
                isNeed = false;
                Logger.instance().debug("isNeedResyncCurrentStepData(),return false,connected:" + connected);
            } else if (System.currentTimeMillis() - lastSyncTime <= SYNC_INTERVAL) {
                isNeed = false;
                Logger.instance().debug("isNeedResyncCurrentStepData(),return false,<" + SYNC_INTERVAL);
            } else if (duration > SYNC_CURRENT_INTERVAL) {
                Logger.instance().debug("isNeedResyncCurrentStepData(),return true,>" + SYNC_CURRENT_INTERVAL);
                isNeed = true;
            } else if (status == SYNC_STATUS_SUCCESS) {
                Logger.instance().debug("isNeedResyncCurrentStepData(),return false,status:" + SYNC_STATUS_SUCCESS);
                isNeed = false;
            } else {
                Logger.instance().debug("isNeedResyncCurrentStepData(),return true");
                isNeed = true;
            }
        }
        return isNeed;
    }

    /**
     * Same rules as isNeedResyncAllStepData, applied to the sleep keys.
     */
    public boolean isNeedResyncAllSleepData() {
        boolean isNeed = false;
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            String uuid = getConnectedWristbandUUID();
            int status = preferences.getInt(uuid + SYNC_SLEEP_STATUS, 0);
            long lastTime = preferences.getLong(uuid + SYNC_SLEEP_TIME, 0);
            long currentTime = System.currentTimeMillis();
            long duration = currentTime - lastTime;
            boolean connected = preferences.getBoolean(CONNECTED_STATUS, false);
            if (!connected) {
                isNeed = false;
                Logger.instance().debug("isNeedResyncAllSleepData(),return false,connected:" + connected);
            } else if (duration > SYNC_INTERVAL) {
                Logger.instance().debug("isNeedResyncAllSleepData(),return true,>" + SYNC_INTERVAL);
                isNeed = true;
            } else if (status == SYNC_STATUS_SUCCESS) {
                Logger.instance().debug("isNeedResyncAllSleepData(),return false,status:" + SYNC_STATUS_SUCCESS);
                isNeed = false;
            } else {
                Logger.instance().debug("isNeedResyncAllSleepData(),return true");
                isNeed = true;
            }
        }
        return isNeed;
    }

    /**
     * Turns each sync of the current UUID that is still in progress into failed, leaving times and
     * other states alone. The isRunning queries then return false, and while connected the full
     * step and sleep resync checks report a resync as due.
     */
    public void breakOffSyncData() {
        synchronized (_syncLock) {

            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                String uuid = getConnectedWristbandUUID();

                int syncStepStatus = preferences.getInt(uuid + SYNC_STEP_STATUS, 0);
                int syncSleepStatus = preferences.getInt(uuid + SYNC_SLEEP_STATUS, 0);
                int syncCurrentStatus = preferences.getInt(uuid + SYNC_CURRENT_STEP_STATUS, 0);
                // Nothing is committed when no sync is in progress.
                if (syncStepStatus == SYNC_STATUS_INPROGRESS || syncSleepStatus == SYNC_STATUS_INPROGRESS || syncCurrentStatus == SYNC_STATUS_INPROGRESS) {
                    SharedPreferences.Editor editPreferences = preferences.edit();
                    if (syncStepStatus == SYNC_STATUS_INPROGRESS) {
                        editPreferences.putInt(uuid + SYNC_STEP_STATUS, SYNC_STATUS_FAILED);
                    }
                    if (syncSleepStatus == SYNC_STATUS_INPROGRESS) {
                        editPreferences.putInt(uuid + SYNC_SLEEP_STATUS, SYNC_STATUS_FAILED);
                    }
                    if (syncCurrentStatus == SYNC_STATUS_INPROGRESS) {
                        editPreferences.putInt(uuid + SYNC_CURRENT_STEP_STATUS, SYNC_STATUS_FAILED);
                    }
                    editPreferences.commit();
                }
            }
        }
    }

    /**
     * Connection flag shared by all devices; every isRunning and isNeedResync query returns false
     * while it is false.
     */
    public void setWristbandStatus(boolean isOnline) {
        synchronized (_syncLock) {

            Logger.instance().debug("setWristbandStatus(),isOnline:" + isOnline);
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putBoolean(CONNECTED_STATUS, isOnline);
                editPreferences.commit();
            }
        }
    }

    public boolean getWristbandConnectedStatus() {
        SharedPreferences preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            return preferences.getBoolean(CONNECTED_STATUS, false);
        }
        return false;
    }

    /**
     * Changes the prefix of every later sync key; the previous device's entries stay in the file.
     */
    public void setConnectedWristbandUUID(String uuid) {
        synchronized (_syncLock) {
            Logger.instance().debug("setConnectedWristbandUUID(),uuid:" + uuid);
            SharedPreferences preferences = getSyncDataStatusPreference();
            if (preferences != null) {
                SharedPreferences.Editor editPreferences = preferences.edit();
                editPreferences.putString(DEVICE_UUID, uuid);
                editPreferences.commit();
            }
        }
    }

    /**
     * Null when no UUID has been stored.
     */
    public String getConnectedWristbandUUID() {
        SharedPreferences preferences = getSyncDataStatusPreference();

        return preferences != null ? preferences.getString(DEVICE_UUID, null) : null;
    }

    /**
     * A null date is ignored and the previous one kept.
     */
    public void updateInAppCounterLatestUpdatedDate(String date) {
        SharedPreferences preferences = getInAppStepDataPreference();
        if (preferences != null && date != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.putString(LATEST_UPDATED_DATE, date);
            editPreferences.commit();
        }
    }

    public String getInAppCounterLatestUpdatedDate() {

        SharedPreferences preferences = getInAppStepDataPreference();

        return preferences != null ? preferences.getString(LATEST_UPDATED_DATE, null) : null;
    }

    /**
     * Stored device type value, or -1 when none was saved.
     */
    public int getSelectedDeviceType() {
        SharedPreferences preferences = getWristbandConfigPreference();

        return preferences != null ? preferences.getInt(SELECTED_DEVICE_TYPE, -1) : -1;
    }

    /**
     * Persists the type and clears the in-memory override, so getSelectDeviceType then returns
     * this stored value; a null type only clears the override.
     */
    public void setSelectedDeviceType(DeviceType deviceType) {
        Logger.instance().debug("setSelectedDeviceType(),type:" + deviceType);
        _selectDeviceType = -1;
        SharedPreferences preferences = getWristbandConfigPreference();
        if (preferences != null && deviceType != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.putInt(SELECTED_DEVICE_TYPE, deviceType.getValue());
            editPreferences.commit();
        }
    }

    /**
     * A non-negative override wins; e.g. after setSelectDeviceType with a type whose value is 2,
     * this returns 2 whatever is stored.
     */
    public int getSelectDeviceType() {
        return _selectDeviceType >= 0 ? _selectDeviceType : getSelectedDeviceType();
    }

    /**
     * Sets only the in-memory override, which is lost when the process ends and which clearData
     * does not reset.
     */
    public void setSelectDeviceType(DeviceType deviceType) {
        if (deviceType != null) {
            _selectDeviceType = deviceType.getValue();
        }
    }

    /**
     * Stores the real-time step flag in the wristband config file, which clearData wipes.
     */
    public void setRealtimeStepEnable(boolean connected) {
        SharedPreferences preferences = getWristbandConfigPreference();
        if (preferences != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.putBoolean(REALTIME_STEP_ENABLE, connected);
            editPreferences.commit();
        }
    }

    public boolean getRealtimeStepEnable() {
        SharedPreferences preferences = getWristbandConfigPreference();

        return preferences != null ? preferences.getBoolean(REALTIME_STEP_ENABLE, false) : false;
    }

    /**
     * Empties all four files, including the connection flag and the UUID; the in-memory override
     * in _selectDeviceType is kept.
     */
    public void clearData() {
        Logger.instance().debug("clearData()");
        SharedPreferences preferences = getWristbandConfigPreference();
        if (preferences != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.clear();
            editPreferences.commit();
        }
        preferences = getRealTimeStepDataPreference();
        if (preferences != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.clear();
            editPreferences.commit();
        }
        preferences = getInAppStepDataPreference();
        if (preferences != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.clear();
            editPreferences.commit();
        }
        preferences = getSyncDataStatusPreference();
        if (preferences != null) {
            SharedPreferences.Editor editPreferences = preferences.edit();
            editPreferences.clear();
            editPreferences.commit();
        }
    }

    /**
     * Each getter looks its file up by name through the stored context, in MODE_PRIVATE so only
     * the calling app can access it.
     */
    private SharedPreferences getRealTimeStepDataPreference() {
        return _context.getSharedPreferences(REAL_TIME_STEP_DATA_PREF_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences getSyncDataStatusPreference() {
        return _context.getSharedPreferences(SYNC_DATA_STATUS_PREF_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences getInAppStepDataPreference() {
        return _context.getSharedPreferences(INAPP_STEP_DATA_PREF_NAME, Context.MODE_PRIVATE);
    }

    private SharedPreferences getWristbandConfigPreference() {
        return _context.getSharedPreferences(WRISTBAND_COFIG_PREF_NAME, Context.MODE_PRIVATE);
    }

}
