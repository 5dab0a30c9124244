package com.zenmeria.walking.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.format.Time;

import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.SleepDaily;
import com.zenmeria.walking.sdk.data.SleepInfo;
import com.zenmeria.walking.sdk.data.StepDaily;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.inapp.InAppSdkManager;
import com.zenmeria.walking.sdk.util.Logger;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.util.WristbandUtil;
import com.zenmeria.walking.sdk.wristband.Alarm;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;
import com.zenmeria.walking.sdk.wristband.Sleep;
import com.zenmeria.walking.sdk.wristband.Step;
import com.zenmeria.walking.sdk.wristband.WristabndException;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.zenmeria.walking.sdk.wristband.idt.IdtWristbandFactory;
import com.zenmeria.walking.sdk.wristband.mitac.MitacWristbandFactory;
import com.crashlytics.android.Crashlytics;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The main entrance for the walking sdk
 */
public class WalkingSdkManager implements WalkingSdkInterface {

    public static final String TAG = "WalkingSdkManager";
    public static final String SDK_VERSION = "0.4.2";
    /**
     * Created lazily under the class lock, so every caller shares one manager.
     */
    private static WalkingSdkManager _instance = null;
    /**
     * Locale.US keeps the digits ASCII whatever the device locale is.
     */
    private final SimpleDateFormat dayFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private Context _context = null;
    private Step _lastReceivedStepData = null;
    /**
     * Once set, it stays set for the life of the singleton.
     */
    private boolean isNegativeStepFoundReported = false;

    private WalkingSdkManager() {

    }

    public synchronized static WalkingSdkManager instance() {
        if (_instance == null)
            _instance = new WalkingSdkManager();
        return _instance;
    }

    /**
     * Set application context to sdk, only the first context is kept
     *
     * @param context application context
     */
    public void setApplicationContext(Context context) {
        // Later contexts are ignored. Broadcasts, getDB, resetDB and the in-app service all depend
        // on the first one being set.
        if (_context == null) {
            _context = context;
            Logger.instance().info(Util.getAndroidSystemInfo());
            Logger.instance().debug("getInstance(),init");
        }
    }

    /**
     * Get wristband factory instance
     *
     * @return WristbandInterface, null: no supported device type is selected
     */

    public WristbandInterface getWristbandFactory() {
        WristbandInterface wristbandFactory = null;
        int deviceType = PreferenceManager.instance().getSelectDeviceType();
        // A negative stored type means no device is selected. An unknown non-negative type also
        // yields null.
        if (deviceType >= 0) {
            if (DeviceType.IDT.getValue() == deviceType) {
                wristbandFactory = WristbandUtil.getWristbandFactory();
            } else if (DeviceType.MITAC.getValue() == deviceType) {
                wristbandFactory = MitacWristbandFactory.instance();
            }
        }
        return wristbandFactory;
    }

    @Override
    public Map<String, List<StepInfo>> requestAllDeviceStepReport(ReportType type) {
        // Keyed by device uuid. Devices with a null uuid are skipped, and the map is empty rather
        // than null when there are no devices.
        Map<String, List<StepInfo>> stepInfoLists = new HashMap<String, List<StepInfo>>();
        List<Device> deviceList = DBManager.instance().findUniqueDeviceList();
        if (deviceList != null) {
            for (Device device : deviceList) {
                if (device.getUuid() != null) {
                    stepInfoLists.put(device.getUuid(), DBManager.instance().findStepReport(type, device.getUuid()));
                }
            }
        }
        return stepInfoLists;
    }

    @Override
    public Map<String, List<SleepInfo>> requestAllDeviceSleepReport(ReportType type) {
        // Keyed by device uuid. Devices with a null uuid are skipped, and the map is empty rather
        // than null when there are no devices.
        Map<String, List<SleepInfo>> sleepInfoLists = new HashMap<String, List<SleepInfo>>();
        List<Device> deviceList = DBManager.instance().findUniqueDeviceList();
        if (deviceList != null) {
            for (Device device : deviceList) {
                if (device.getUuid() != null) {
                    sleepInfoLists.put(device.getUuid(), DBManager.instance().findSleepReport(type, device.getUuid()));
                }
            }
        }
        return sleepInfoLists;
    }

    /**
     * Get latest step data record from active device
     *
     * @return StepInfo, null: no active device or not find today step data record
     */
    @Override
    public StepInfo requestLatestSteps() {
        Logger.instance().debug("requestLatestSteps()");
        Device activeDevice = DBManager.instance().findActiveDevice();
        // Looks up the record for today's date only.
        return activeDevice != null ? DBManager.instance().findStepDailyByDay(activeDevice.getUuid(), new Date()) : null;
    }

    /**
     * Get device latest step data record
     *
     * @param deviceId If device id == null ,return null,else return deviceId step data record
     * @return step record, null: not find
     */
    @Override
    public StepInfo requestLatestSteps(String deviceId) {
        Logger.instance().debug("requestLatestSteps(),uuid:" + deviceId);
        return deviceId == null ? null : DBManager.instance().findStepDailyByDay(deviceId, new Date());
    }

    /**
     * Start real time steps
     *
     * @param deviceType in-app or wristband
     * @return false: bluetooth is off or no wristband factory
     */
    @Override
    public boolean startRealTimeSteps(DeviceType deviceType) {
        boolean rtn = true;
        Logger.instance().debug("startRealTimeSteps(),DeviceType:" + deviceType.toString());
        // Device types are compared by their int value.
        if (DeviceType.PHONE.getValue() == deviceType.getValue()) {
            InAppSdkManager manager = new InAppSdkManager();
            manager.startService(_context);
        } else {
            // The enable flag is stored before the bluetooth check, so it stays true even when
            // this method returns false.
            PreferenceManager.instance().setRealtimeStepEnable(true);
            if (!Util.isBluetoothEnabled()) {
                Logger.instance().debug("startRealTimeSteps(),bluetooth status is off, return false!");
                rtn = false;
            } else {
                final WristbandInterface factory = getWristbandFactory();
                if (factory == null) {
                    Logger.instance().debug("startRealTimeSteps(),factory is null,start realtime steps failed!");
                    rtn = false;
                } else {
                    // Stops the in-app phone step service before the wristband stream starts, so
                    // receivers get steps from one source.
                    stopRealTimeSteps(DeviceType.PHONE);
                    factory.startRealTimeSteps(new WristbandCallBack<Step>() {
                        @Override
                        public void callback(final int errorCode, final Step data) {
                            if (errorCode != 0) {
                                Intent intent = new Intent("com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
                                intent.putExtra("sources", "wristband");
                                // A step count of -9999 with zeroed time, distance and calories
                                // tells receivers the wristband reported an error.
                                intent.putExtra("steps", -9999L);
                                intent.putExtra("time", 0F);
                                intent.putExtra("distance", 0F);
                                intent.putExtra("calories", 0F);
                                _context.sendBroadcast(intent);
                            } else {
                                if (_lastReceivedStepData != null) {

                                }
                                _lastReceivedStepData = data;

                                final Date date = new Date();
                                StepInfo stepInfo = new StepInfo();
                                stepInfo.setSteps(((long) data.getSteps()));
                                stepInfo.setKilometer((float) data.getDistances());
                                stepInfo.setCalories((float) data.getCalories());
                                // Activity minutes become hours, e.g. 90 minutes gives 1.5.
                                stepInfo.setHour((float) (data.getActivityMinutes() / 60d));
                                // The stored real-time record carries only the day, not the hour.
                                stepInfo.setTime(dayFmt.format(date));
                                PreferenceManager.instance().saveRealTimeStepData(stepInfo);
                                final Intent intent = new Intent("com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
                                intent.putExtra("sources", "wristband");
                                intent.putExtra("steps", stepInfo.getSteps());
                                intent.putExtra("time", stepInfo.getHour());
                                intent.putExtra("distance", stepInfo.getKilometer());
                                intent.putExtra("calories", stepInfo.getCalories());
                                // Only the first negative reading per manager instance goes to
                                // Crashlytics, and that reading is not broadcast. Later negative
                                // readings are broadcast like any other.
                                if (!isNegativeStepFoundReported && stepInfo.getSteps() < 0) {
                                    isNegativeStepFoundReported = true;
                                    Crashlytics.logException(new Exception("Negative steps found from Wristband: " + stepInfo.getSteps() + ":" + factory.getDeviceType().name()));
                                } else {
                                    _context.sendBroadcast(intent);
                                }
                            }
                        }
                    });
                }
            }
        }
        return rtn;
    }

    /**
     * Stop real time steps
     *
     * @param deviceType in-app or wristband
     * @return true: stop success; false:stop failed
     */
    @Override
    public boolean stopRealTimeSteps(DeviceType deviceType) {
        Logger.instance().debug("stopRealTimeSteps(),DeviceType:" + deviceType.toString());
        if (DeviceType.PHONE.getValue() == deviceType.getValue()) {
            InAppSdkManager manager = new InAppSdkManager();
            manager.stopService(_context);
        } else {
            PreferenceManager.instance().setRealtimeStepEnable(false);
            if (!Util.isBluetoothEnabled()) {
                Logger.instance().debug("stopRealTimeSteps(),bluetooth status is off, return false!");
                return false;
            }
            WristbandInterface factory = getWristbandFactory();
            if (factory == null) {
                Logger.instance().debug("stopRealTimeSteps(),factory is null,stop realtime steps failed!");
                return false;
            }
            try {
                factory.stopRealTimeSteps();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Logger.instance().error("stop realtime steps failed!", e);
            }
        }
        return true;
    }

    /**
     * Get latest sleep data record from active device
     *
     * @return sleep record, null: not find
     */
    @Override
    public SleepInfo requestLatestSleeps() {
        Logger.instance().debug("requestLatestSleeps()");
        Device activeDevice = DBManager.instance().findActiveDevice();
        // Looks up the record for today's date only.
        return activeDevice != null ? DBManager.instance().findSleepDailyByDay(activeDevice.getUuid(), new Date()) : null;
    }

    /**
     * Get device latest sleep data record
     *
     * @param deviceId If device id == null ,return null,else return deviceId sleep data record
     * @return sleep record, null: not find
     */
    @Override
    public SleepInfo requestLatestSleeps(String deviceId) {
        Logger.instance().debug("requestLatestSleeps(),uuid:" + deviceId);
        return deviceId == null ? null : DBManager.instance().findSleepDailyByDay(deviceId, new Date());
    }

    /**
     * sync all steps and sleeps data from wristband device
     *
     * @param callBack return value of Boolean, if no error, errorCode = 0
     */
    @Override
    public void syncData(WristbandCallBack<Boolean> callBack) {
        Logger.instance().debug("syncData(),sync all data");
        syncData(SyncDataType.All, callBack);
    }

    /**
     * start a thread to sync current step data
     *
     * @param callBack, if no error, errorCode = 0
     */
    private void syncCurrentStepData(final WristbandCallBack<Boolean> callBack) {
        Logger.instance().debug("syncCurrentStepData(),sync current step data");
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("syncCurrentStepData(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, false);
            return;
        }
        final WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("syncCurrentStepData(),WristbandFactory is null, return!");
            if (callBack != null) {
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, false);
            }
            return;
        }
        // The request is started on a new thread, so the callback arrives off the caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Logger.instance().debug("syncCurrentStepData(),start to sync current steps!");
                // Marks the current-step sync as running. SyncStepDataCallback clears it with the
                // result.
                PreferenceManager.instance().startSyncCurrentStepData();
                factory.requestCurrentSteps(new SyncStepDataCallback(true, false, callBack));
            }
        }).start();
    }

    /**
     * @param type:     the type want to sync，SyncDataType.All will call syncWristbandStepsData method
     * @param callBack, if no error, errorCode = 0
     */
    @Override
    public void syncData(SyncDataType type, WristbandCallBack<Boolean> callBack) {
        Logger.instance().debug("syncData(type,callback)");
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("syncData(type,callback),bluetooth status if off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, false);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("syncData(type,callback),WristbandFactory is null, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        } else {
            // A null type is treated as All, which syncs steps and then sleep.
            if (type == null || type.equals(SyncDataType.All)) {
                Logger.instance().debug("syncData(type,callback),sync all step and sleep data!");
                syncWristbandStepsData(callBack, true);
            } else if (type.ordinal() == SyncDataType.Step.ordinal()) {
                Logger.instance().debug("syncData(type,callback),sync all step data!");
                syncWristbandStepsData(callBack, false);
            } else if (type.ordinal() == SyncDataType.Sleep.ordinal()) {
                Logger.instance().debug("syncData(type,callback),sync all sleep data!");
                syncWristbandSleepsData(callBack);
            } else if (type.ordinal() == SyncDataType.TodayStep.ordinal()) {
                Logger.instance().debug("syncData(type,callback),sync current step data!");
                syncCurrentStepData(callBack);
            }
        }
    }

    /**
     * sync steps data from wristband device in thread：
     * <p>
     * if there is no previous sync time, the active device is a Mitac one, or the last sync
     * is more than 7 days ago, all steps data are requested;
     * if the last sync was today, only current steps are requested;
     * otherwise current steps and the past days are requested
     *
     * @param callBack     -if no error, errorCode = 0
     * @param alsoSyncData -true, then sync sleep data after sync steps data, otherwise don't
     */
    private void syncWristbandStepsData(final WristbandCallBack<Boolean> callBack, final boolean alsoSyncData) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("syncWristbandStepsData(callback, syncSleep),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, false);
            return;
        }
        final WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("syncWristbandStepsData(),WristbandFactory is null, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, false);
            return;
        }

        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.instance().debug("syncWristbandStepsData(),start to sync all steps!");
                Long latastSyncTime = PreferenceManager.instance().getLatastSyncDate();
                Device device = requestActiveDeviceConnection();
                // A missing or zero last sync time counts as a first sync. A Mitac active device
                // always takes the full-sync path, whatever the last sync time.
                if (latastSyncTime == null || latastSyncTime == 0
                        || (device != null && DeviceType.MITAC.getValue() == device.getDeviceType())) {
                    Logger.instance().debug("syncWristbandStepsData(),first time to sync, will sync all step, sync sleep:" + alsoSyncData);
                    // Marks a full step sync as running. SyncStepDataCallback clears it with the
                    // result.
                    PreferenceManager.instance().startSyncAllStepData();
                    factory.requestSteps(new SyncStepDataCallback(false, alsoSyncData, callBack));
                    return;
                }
                final Date currentDate = new Date();
                // Whole days between now and the last sync decide the request. Over 7 means a full
                // sync, 0 or less means today only, and 1 to 7 means today plus that many past
                // days.
                int pastDays = Util.daysBetween(currentDate.getTime(), latastSyncTime);
                Logger.instance().debug("syncWristbandStepsData(),days:" + pastDays);
                if (pastDays > 7) {
                    Logger.instance().debug("syncWristbandStepsData(),> 7 days, will sync all step, sync sleep:" + alsoSyncData);
                    PreferenceManager.instance().startSyncAllStepData();
                    factory.requestSteps(new SyncStepDataCallback(false, alsoSyncData, callBack));
                } else if (pastDays <= 0) {
                    Logger.instance().debug("syncWristbandStepsData(),days <= 0,begin sync current step and all sleep data");
                    PreferenceManager.instance().startSyncCurrentStepData();
                    factory.requestCurrentSteps(new SyncStepDataCallback(true, alsoSyncData, callBack));
                } else {
                    final int finalPastDays = pastDays;
                    String logMessage =
                            String.format("syncWristbandStepsData(),begin sync current, %s past step data and sleep data", pastDays);
                    Logger.instance().debug(logMessage);
                    // The current-step pass is built with isSyncSleep false so sleep is synced
                    // only once, after the past days. The outer callBack is only reached through
                    // the past-day request.
                    PreferenceManager.instance().startSyncCurrentStepData();
                    factory.requestCurrentSteps(new SyncStepDataCallback(true, false, new WristbandCallBack<Boolean>() {

                        @Override
                        public void callback(int errorCode, Boolean data) {
                            // one entry per past day, counted back from today
                            List<Time> objects = new ArrayList<Time>();
                            Calendar calendar = Calendar.getInstance();
                            calendar.setTime(currentDate);
                            // With finalPastDays = 3 and today as day D, the list holds D-1, D-2
                            // and D-3. Each entry keeps the time of day of currentDate.
                            for (int i = 0; i < finalPastDays; i++) {
                                calendar.add(Calendar.DAY_OF_MONTH, -1);
                                Time time = new Time();
                                time.set(calendar.getTimeInMillis());
                                objects.add(time);
                            }
                            Logger.instance().debug("syncWristbandStepsData(),begin sync time list:" + objects);
                            PreferenceManager.instance().startSyncAllStepData();
                            factory.requestSteps(objects, new SyncStepDataCallback(false, alsoSyncData, callBack));
                        }
                    }));
                }
            }
        }).start();
    }

    /**
     * sync all sleeps data from wristband device：
     *
     * @param callBack -if no error, errorCode = 0
     */
    private void syncWristbandSleepsData(final WristbandCallBack<Boolean> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("syncWristbandSleepsData(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, false);
            return;
        }
        final WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("syncWristbandSleepsData(),WristbandFactory is null, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, false);
            return;
        }
        new Thread(new Runnable() {

            @Override
            public void run() {
                Logger.instance().debug("syncWristbandSleepsData(),start to sync all sleep!");
                // Marks the sleep sync as running. SyncSleepDataCallback clears it with the
                // result.
                PreferenceManager.instance().startSyncAllSleepData();
                factory.requestSleeps(new SyncSleepDataCallback(callBack));
            }
        }).start();
    }

    /**
     * Get scanned wristband devices
     *
     * @return List<WristbandDevice> the found wristband devices.
     */
    @Override
    public List<WristbandDevice> getScanWristbandDevice() {
        WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("getScanWristbandDevice(),WristbandFactory is null, return null!");
            return null;
        }
        try {
            // Blocks the calling thread for 100 ms before reading the scan list. An interrupt is
            // logged and the list is still returned.
            Thread.sleep(100);
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }

        return factory.getScanDevices();
    }

    /**
     * Get connected wristband device
     *
     * @return WristbandDevice, null: no wristband device is connected
     */
    @Override
    public WristbandDevice getConnectedWristbandDevice() {
        WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("getConnectedWristbandDevice(),WristbandFactory is null, return null!");
            return null;
        }

        return factory.getConnectedDevice();
    }

    /**
     * Get active device connect information
     *
     * @return Device, null :means not activate,only one activate device
     */
    @Nullable
    @Override
    public Device requestActiveDeviceConnection() {
        return DBManager.instance().findActiveDevice();
    }

    /**
     * Get last active wristband connect information
     *
     * @return Device, null :no wristband active
     */
    @Nullable
    @Override
    public Device requestLastActiveWristbandDevice() {
        return DBManager.instance().findLastActiveWristbandDevice();
    }


    /**
     * Request battery level for active wristband
     *
     * @param callBack if battery level is from 0-100,errorCode = 0
     */
    @Override
    public void requestWristbandBatteryLevel(WristbandCallBack<Integer> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestWristbandBatteryLevel(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, 0);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestBatteryLevel(callBack);
        } else {
            Logger.instance().debug("requestWristbandBatteryLevel(),WristbandFactory is null, failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }

    /**
     * Get the DB File
     *
     * @return File named LKK_SDK.db
     */
    @Override
    public File getDB() {
        return _context.getDatabasePath("LKK_SDK.db");
    }

    /**
     * Get active wristband device firmware version
     *
     * @param callBack String, a version string
     */
    @Override
    public void requestFirmwareVersion(WristbandCallBack<String> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestFirmwareVersion(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestVersion(callBack);
        } else {
            Logger.instance().debug("requestFirmwareVersion(),WristbandFactory is null, failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }


    /**
     * Get active wristband device profile
     *
     * @param callBack profile, if return data,errorCode = 0
     */
    @Override
    public void requestUserProfile(WristbandCallBack<Profile> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestUserProfile(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("requestUserProfile(),WristbandFactory is null, failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
            return;
        }

        // When the wristband is not connected, the stored active profile is returned with
        // errorCode 0. That profile may be null.
        if (PreferenceManager.instance().getWristbandConnectedStatus() && factory != null) {
            factory.requestUserProfile(callBack);
        } else {
            if (callBack != null
                    && DBManager.instance() != null) {
                callBack.callback(0, DBManager.instance().findActiveProfile());
            }
        }

    }

    /**
     * save user profile to the sdk database and update it to wristband device
     *
     * @param profile Profile
     */
    @Override
    public void updateUserProfile(Profile profile) {
        Logger.instance().debug("updateUserProfile()");
        // A null profile is ignored. With bluetooth off the profile is saved, and only the
        // wristband update is skipped.
        if (profile == null)
            return;

        Profile activeProfile = DBManager.instance().findActiveProfile();
        Device device = DBManager.instance().findActiveDevice();
        if (activeProfile != null) {
            // Reusing the active profile's id makes the update replace that row, so there is only
            // one active profile.
            profile.setId(activeProfile.getId());
            profile.setIsActive(1);
            // The profile is tied to the active device, or to no device if none is active.
            profile.setUuid(device != null ? device.getUuid() : null);
            DBManager.instance().updateProfile(profile);
        } else {
            profile.setIsActive(1);
            profile.setUuid(device != null ? device.getUuid() : null);
            DBManager.instance().insertProfile(profile);
        }
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("updateUserProfile(),bluetooth status is off, return!");
            return;
        }

        WristbandInterface factory = getWristbandFactory();
        if (factory == null) {
            Logger.instance().debug("updateUserProfile(),WristbandFactory is null,update wristband failed!");
        } else {
            // Wristband failures are logged only. The database already holds the new profile at
            // this point.
            try {
                factory.updateUserProfile(profile);
            } catch (WristabndException e) {
                Crashlytics.logException(e);
                Logger.instance().error("updateUserProfile(), update failed!", e);
                e.printStackTrace();
            }

        }
    }


    /**
     * Request target steps from the wristband
     *
     * @param callBack instance of callback, if callBack != null and no error, errorCode = 0
     */
    @Override
    public void requestTargetSettings(final WristbandCallBack<Integer> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestTargetSettings(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestTargetSettings(callBack);
        } else {
            Logger.instance().debug("requestTargetSettings(),WristbandFactory is null, request failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }

    /**
     * Sets the target steps of the wristband for the day
     *
     * @param targetSteps target step that define on app
     */
    @Override
    public void setTargetSettings(int targetSteps) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("setTargetSettings(),bluetooth status is off, return!");
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.setTargetSettings(targetSteps);
        } else {
            Logger.instance().debug("setTargetSettings(),WristbandFactory is null, set target failed!");
        }
    }

    /**
     * Get device identifier in string
     *
     * @param callBack the return value of the instance of callback
     */
    @Override
    public void getDeviceIdentifierInString(WristbandCallBack<String> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("getDeviceIdentifierInString(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.getDeviceIdentifierInString(callBack);
        } else {
            Logger.instance().debug("getDeviceIdentifierInString(),WristbandFactory is null, request failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }


    /**
     * Read the serial number of the wristband device
     *
     * @param callBack the return value of the instance of callback
     */
    @Override
    public void requestSerialNumber(WristbandCallBack<String> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestSerialNumber(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestSerialNumber(callBack);
        } else {
            Logger.instance().debug("requestSerialNumber(),WristbandFactory is null, request sn failed!");
            if (callBack != null) {
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
            }
        }
    }

    /**
     * Read the unique identifier of the wristband device
     *
     * @param callback the return value of the instance of callback, if callBack != null and no error, errorCode = 0
     */
    @Override
    public void requestUID(WristbandCallBack<Integer> callback) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestUID(),bluetooth status is off, return!");
            if (callback != null)
                callback.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestUID(callback);
        } else {
            Logger.instance().debug("requestUID(),WristbandFactory is null, request uid failed!");
            if (callback != null)
                callback.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }

    /**
     * Sets the unique identifier for the wristband device
     *
     * @param uid int, unique id
     */
    @Override
    public void setUID(int uid) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("setUID(),bluetooth status is off, return!");
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.setUID(uid);
        } else {
            Logger.instance().debug("setUID(),WristbandFactory is null, update uid failed!");
        }
    }

    /**
     * app set device name
     *
     * @param name device name will change to
     */
    @Override
    public void updateDeviceName(String name) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("updateDeviceName(),bluetooth status is off, return!");
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.updateDeviceName(name);
        } else {
            Logger.instance().debug("updateDeviceName(),WristbandFactory is null, update device name failed!");
        }
    }


    /**
     * Read wristband device system current date and time
     *
     * @param callBack the return value of the instance of callback, if no error, errorCode = 0
     */
    @Override
    public void requestCurrentDate(WristbandCallBack<Time> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestCurrentDate(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestCurrentDate(callBack);
        } else {
            Logger.instance().debug("requestCurrentDate(),WristbandFactory is null, request current date failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }


    /**
     * Sets the system time of the wristband device, 3 seconds after the call
     *
     * @param time              time that set to wristband
     * @param secondTimeOffset  second offset for set time
     * @param isIgnoreDateTime  not used, false is always passed to the wristband
     */
    @Override
    public void setTime(final Time time, final int secondTimeOffset, boolean isIgnoreDateTime) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("setTime(),bluetooth status is off, return!");
            return;
        }
        final WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            // new Handler() binds to the calling thread's Looper, so this must be called from a
            // thread that has one, such as the main thread.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // isIgnoreDateTime is not forwarded; false is always sent.
                    factory.setTime(time, secondTimeOffset, false);
                }
            }, 3000);
        } else {
            Logger.instance().debug("setTime(),WristbandFactory is null, set wristbnad time failed!");
        }

    }

    /**
     * Read wristband RSSI value
     *
     * @param callBack, if no error, errorCode = 0
     */
    @Override
    public void requestRSSI(WristbandCallBack<Integer> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestRSSI(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestRSSI(callBack);
        } else {
            Logger.instance().debug("requestRSSI(),WristbandFactory is null, request rssi failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }

    /**
     * Set wristband to sleep monitor mode
     */
    @Override
    public void startSleepMonitor() {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("startSleepMonitor(),bluetooth status is off, return!");
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.startSleepMonitor();
        } else {
            Logger.instance().debug("startSleepMonitor(),WristbandFactory is null, start sleep mode failed!");
        }
    }

    /**
     * Cancels sleep monitoring
     * refer to startSleepMonitor describe
     */
    @Override
    public void stopSleepMonitor() {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("stopSleepMonitor(),bluetooth status is off, return!");
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.stopSleepMonitor();
        } else {
            Logger.instance().debug("stopSleepMonitor(),WristbandFactory is null, stop sleep mode failed!");
        }
    }

    /**
     * Reading a user-defined alarm on the wristband device
     *
     * @param callBack, if no error, errorCode = 0
     */
    @Override
    public void requestAlarmProfiles(WristbandCallBack<List<Alarm>> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestAlarmProfiles(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestAlarmProfiles(callBack);
        } else {
            Logger.instance().debug("requestAlarmProfiles(),WristbandFactory is null, request alarm failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }

    /**
     * Updates a user-defined alarm on the wristband device
     *
     * @param profiles update any wristband alarm clock, ignored if null or empty
     */
    @Override
    public void updateAlarmProfiles(List<Alarm> profiles) {
        // A null or empty list is ignored before bluetooth is checked.
        if (profiles == null || profiles.size() == 0)
            return;
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("updateAlarmProfiles(),bluetooth status is off, return!");
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.updateAlarmProfiles(profiles);
        } else {
            Logger.instance().debug("updateAlarmProfiles(),WristbandFactory is null, update alarm failed!");
        }
    }

    /**
     * Reads the current sleep mode status of connected wristband device
     *
     * @param callBack, if sleep mode status is open, return data = true
     */
    @Override
    public void requestSleepStatus(WristbandCallBack<Boolean> callBack) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("requestSleepStatus(),bluetooth status is off, return!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, false);
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.requestSleepStatus(callBack);
        } else {
            Logger.instance().debug("requestSleepStatus(),WristbandFactory is null, request sleep status failed!");
            if (callBack != null)
                callBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
        }
    }

    /**
     * Reset the in-app data, the sdk database and the stored preference data
     */
    @Override
    public void resetDB() {
        // Without a context set through setApplicationContext, nothing is reset.
        if (_context == null) {
            Logger.instance().debug("resetDB(),_context is null, reset failed!");
            return;
        }
        Logger.instance().debug("resetDB() begin");
        // Clears in-app data first, then the sdk database, then the stored real-time step data,
        // then the other preferences.
        InAppSdkManager.reset(_context);
        DBManager.instance().reset();
        PreferenceManager.instance().clearRealTimeStepData();
        PreferenceManager.instance().clearData();
        Logger.instance().debug("resetDB() end");
    }

    /**
     * Get SDK version
     *
     * @return String ,get sdk version
     */
    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    /**
     * Get a list of DailyStep statistics of a device for the report type
     *
     * @param type ReportType
     * @param uuid the device uuid, or call getDevice to get its uuid
     * @return List of StepInfo, null if type or uuid is null
     */
    @Nullable
    @Override
    public List<StepInfo> requestDeviceStepReport(ReportType type, String uuid) {
        Logger.instance().debug("requestDeviceStepReport(),reportType:" + type + ",uuid:" + uuid);
        // A null type or uuid returns null without touching the database.
        return type == null || uuid == null ? null : DBManager.instance().findStepReport(type, uuid);
    }

    /**
     * Get a list of DailySleep statistics of a device for the report type
     *
     * @param type ReportType
     * @param uuid the uuid of device，get uuid from getDevice method or wristband#getConnectdDevice
     * @return List of SleepInfo, null if type or uuid is null
     */
    @Nullable
    @Override
    public List<SleepInfo> requestDeviceSleepReport(ReportType type, String uuid) {
        Logger.instance().debug("requestDeviceSleepReport(),reportType:" + type + ",uuid:" + uuid);
        // A null type or uuid returns null without touching the database.
        return type == null || uuid == null ? null : DBManager.instance().findSleepReport(type, uuid);
    }

    /**
     * Query and obtain a list of all devices from the sdk database
     *
     * @return List<Device> devices under the device catalog
     */
    @Nullable
    @Override
    public List<Device> getDeviceList() {
        Logger.instance().debug("getDeviceList(),get device list from db");
        return DBManager.instance().findUniqueDeviceList();
    }

    /**
     * Get device connected history
     *
     * @return List<Device> which device connected history
     */
    @Override
    public List<Device> requestDeviceConnectionHistory() {
        Logger.instance().debug("requestDeviceConnectionHistory(),request device connect history from db");
        return DBManager.instance().findDeviceConnectHistoryList();
    }

    /**
     * Query and obtain a list of devices from the sdk database
     *
     * @param date the date that device has return to app at this date
     * @return List<Device> return null, if not find any record or date == null
     */
    @Nullable
    @Override
    public List<Device> getDeviceList(Date date) {
        Logger.instance().debug("getDeviceList(),date:" + date);
        // A null date returns null without touching the database.
        return date == null ? null : DBManager.instance().findDeviceList(date);
    }

    /**
     * Get sdk database version
     *
     * @return database version
     */
    @Override
    public int getDBVersion() {
        // Fixed value, not read from the database file.
        return 4;
    }

    /**
     * Replace db
     *
     * @param newDBFile new db file
     * @throws IOException delete and create file may throw IOException
     */
    @Override
    public void replaceDB(File newDBFile) throws IOException {
        Logger.instance().debug("replaceDB()");
        try {
            // A null, missing or non-regular file is ignored without any reset.
            if (newDBFile == null || !newDBFile.isFile() || !newDBFile.exists()) {
                return;
            }
            // The current data is wiped before the copy. If the copy then fails, the app is left
            // with the reset state.
            resetDB();
            File oldFile = getDB();
            try {

                if (!oldFile.getParentFile().exists()) {
                    oldFile.getParentFile().mkdirs();
                }

                oldFile.deleteOnExit();
                oldFile.createNewFile();
            } catch (Exception e) {
                Crashlytics.logException(e);
                Logger.instance().error("exportDB(),delete and create new file failed!", e);
            }
            Util.copyFile(newDBFile, oldFile);
            // Runs only after the new file has been copied in place.
            InAppSdkManager.restoreData(_context);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.instance().error("exportDB(),export db failed!", e);
            if (e instanceof IOException)
                throw (IOException) e;
        }
    }

    /**
     * Export db
     *
     * @param backupFile destination file of the db copy
     * @throws IOException copying the file may throw IOException
     */
    @Override
    public void exportDB(File backupFile) throws IOException {
        Logger.instance().debug("exportDB()");
        try {
            File tmpFile = getDB();
            // Nothing is copied if the database file has not been created yet. Errors are logged,
            // not thrown.
            if (tmpFile != null && tmpFile.exists())
                Util.copyFile(tmpFile, backupFile);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Logger.instance().error("exportDB(),export db failed!", e);
        }
    }

    /**
     * Set the IDT wristband device to ATE mode
     */
    @Override
    public void setATEMode() {
        Logger.instance().debug("setATEMode()");
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("setATEMode(),bluetooth status is off, return!");
            return;
        }
        WristbandInterface factory = getWristbandFactory();
        // Only the IDT factory has an ATE mode. With a Mitac device selected the call does nothing
        // and logs nothing.
        if (factory != null && factory instanceof IdtWristbandFactory) {
            ((IdtWristbandFactory) factory).setATEMode();
        } else if (factory == null) {
            Logger.instance().debug("setATEMode(),WristbandFactory is null, set ate mode failed!");
        }
    }

    /**
     * start to measure Mitac training EKG
     *
     * @param age                   age of user
     * @param trainingType          training type
     * @param realTimeCallback      store realtime MitacCPCEKG
     * @param finalReslultCallback  final MitacCPCEKG result
     */
    @Override
    public void startMitacTrainingEKG(int age, MitacCPCEKG.TrainingType trainingType, WristbandCallBack<MitacCPCEKG> realTimeCallback, WristbandCallBack<MitacCPCEKG> finalReslultCallback) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("startMitacTrainingEKG(),bluetooth status is off, return!");
            return;
        }
        // Goes straight to the Mitac factory whatever device type is selected in preferences.
        MitacWristbandFactory.instance().startCPCEkg(age, trainingType, realTimeCallback, finalReslultCallback);
    }

    /**
     * start to measure EKG
     *
     * @param age                age of user
     * @param realTimeCallback   store realtime MitacHRVEKG
     * @param finalResultCallback when measure finish, final MitacHRVEKG result
     */
    @Override
    public void startMitacMeasureEkg(int age, WristbandCallBack<MitacHRVEKG> realTimeCallback, WristbandCallBack<MitacHRVEKG> finalResultCallback) {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("startMitacMeasureEkg(),bluetooth status is off, return!");
            return;
        }
        // Goes straight to the Mitac factory whatever device type is selected in preferences.
        MitacWristbandFactory.instance().startHRVEkg(age, realTimeCallback, finalResultCallback);
    }

    /**
     * stop to measure EKG
     */
    @Override
    public void stopMitacEKG() {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("stopMitacEKG(),bluetooth status is off, return!");
            return;
        }
        // Goes straight to the Mitac factory whatever device type is selected in preferences.
        MitacWristbandFactory.instance().stopEkg();
    }

    /**
     * restart Algorithm of MitacEKG
     *
     * @return true if restarted, false if bluetooth is off or restart failed
     */
    @Override
    public boolean restartEKGAlgorithm() {
        if (!Util.isBluetoothEnabled()) {
            Logger.instance().debug("stopMitacEKG(),bluetooth status is off, return!");
            return false;
        }
        // Goes straight to the Mitac factory whatever device type is selected in preferences.
        return MitacWristbandFactory.instance().restartEKGAlgorithm();
    }

    /**
     * Get SDK log file directory
     *
     * @return String message for log file directory
     */
    @Nullable
    @Override
    public String getSDKLogFileDirectory() {
        return Logger.getLogDirPath(_context);
    }

    /**
     * OTA upgrade for the wristband device
     *
     * @param context Context
     * @param path    the bin file path
     * @param callback OTACallBack
     */
    @Override
    public void otaUpgrade(Context context, String path, OTAUpgradeCallBack callback) {
        Logger.instance().debug("otaUpgrade()");
        // Unlike the other wristband calls, there is no bluetooth check here. False is always
        // passed to the factory.
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            factory.otaUpgrade(context, path, false, callback);
        } else {
            Logger.instance().error("otaUpgrade(),WristbandFactory is null, OTA upgrade failed!");
            if (callback != null)
                callback.failure("WristbandFactory is null, OTA upgrade failed!");
        }
    }

    /**
     * Insert MitacHRV to DB
     *
     * @param ekg MitacHRVEKG
     * @return long, result of the insert
     */
    @Override
    public long insertMitacHRV(com.zenmeria.walking.sdk.data.MitacHRVEKG ekg) {
        return DBManager.instance().insertMitacHRV(ekg);
    }

    /**
     * find Previous MitacHRV
     *
     * @param id currentId
     * @return MitacHRV ,find previous MitacHRV
     */
    @Nullable
    @Override
    public com.zenmeria.walking.sdk.data.MitacHRVEKG findPreMitacHRV(int id) {
        return DBManager.instance().findPreMitacHRV(id);
    }

    /**
     * find Previous MitacHRV
     *
     * @param id      currentId
     * @param account uuid
     * @return MitacHRV ,find previous MitacHRV
     */
    @Nullable
    @Override
    public com.zenmeria.walking.sdk.data.MitacHRVEKG findPreMitacHRV(String account, int id) {
        return DBManager.instance().findPreMitacHRV(account, id);
    }

    /**
     * get last one MitacHRV info
     *
     * @return MitacHRVEKG
     */
    @Nullable
    @Override
    public com.zenmeria.walking.sdk.data.MitacHRVEKG getLastMitacHRV() {
        return DBManager.instance().findLastMitacHRV();
    }

    /**
     * get last one MitacHRV info
     *
     * @param account uuid
     * @return MitacHRVEKG
     */
    @Nullable
    @Override
    public com.zenmeria.walking.sdk.data.MitacHRVEKG getLastMitacHRV(String account) {
        return DBManager.instance().findLastMitacHRV(account);
    }

    /**
     * find all MitacHRV info
     *
     * @return List<MitacHRVEKG>
     */
    @Override
    public List<com.zenmeria.walking.sdk.data.MitacHRVEKG> findAllMitacHRV() {
        return DBManager.instance().findAllMitacHRV();
    }

    /**
     * find all MitacHRV info
     *
     * @param uuid uuid
     * @return List<MitacHRVEKG>
     */
    @Override
    public List<com.zenmeria.walking.sdk.data.MitacHRVEKG> findAllMitacHRV(String uuid) {
        return DBManager.instance().findAllMitacHRV(uuid);
    }

    /**
     * Insert MitacCPC to DB
     *
     * @param ekg MitacCPCEKG
     * @return long, result of the insert
     */
    @Override
    public long insertMitacCPC(com.zenmeria.walking.sdk.data.MitacCPCEKG ekg) {
        return DBManager.instance().insertMitacCPC(ekg);
    }

    /**
     * find all MitacCPC info
     *
     * @return List<MitacCPCEKG>
     */
    @Override
    public List<com.zenmeria.walking.sdk.data.MitacCPCEKG> findAllMitacCPC() {
        return DBManager.instance().findAllMitacCPC();
    }

    /**
     * find all MitacCPC info
     *
     * @param uuid uuid
     * @return List<MitacCPCEKG>
     */
    @Override
    public List<com.zenmeria.walking.sdk.data.MitacCPCEKG> findAllMitacCPC(String uuid) {
        return DBManager.instance().findAllMitacCPC(uuid);
    }

    /**
     * delete MitacHRV info by id
     *
     * @param id ID
     * @return long, result of the delete
     */
    @Override
    public long deleteMitacHRV(int id) {
        return DBManager.instance().deleteMitacHRV(id);
    }

    /**
     * delete MitacCPC info by id
     *
     * @param id ID
     * @return long, result of the delete
     */
    @Override
    public long deleteMitacCPC(int id) {
        return DBManager.instance().deleteMitacCPC(id);
    }

    /**
     * request firmware RAM size
     *
     * @param callback return firmware RAM size
     */
    @Override
    public void requestFirmwareRAMSize(WristbandCallBack<String> callback) {
        WristbandInterface factory = getWristbandFactory();
        if (factory != null) {
            // There is no bluetooth check. With no factory the callback is never invoked.
            factory.requestFirmwareRAMSize(callback);
        } else {
            Logger.instance().debug("requestFirmwareRAMSize(),WristbandFactory is null, request failed!");
        }
    }

    /**
     * get HeartRate avg data.
     *
     * @return int
     */
    @Override
    public int getHeartRateAvg() {
        return DBManager.instance().getHeartRateAvg();
    }

    /**
     * get HeartRate avg data.
     *
     * @param uuid uuid
     * @return int
     */
    @Override
    public int getHeartRateAvg(String uuid) {
        return DBManager.instance().getHeartRateAvg(uuid);
    }

    /**
     * get ANS Age avg data.
     *
     * @return int
     */
    @Override
    public int getAnsAgeAvg() {
        return DBManager.instance().getAnsAgeAvg();
    }

    /**
     * get ANS Age avg data.
     *
     * @param uuid uuid
     * @return int
     */
    @Override
    public int getAnsAgeAvg(String uuid) {
        return DBManager.instance().getAnsAgeAvg(uuid);
    }

    /**
     * get total Measure Data Count
     *
     * @param uuid uuid
     * @return int
     */
    @Override
    public int getMeasureDataCount(String uuid) {
        return DBManager.instance().getMeasureDataCount(uuid);
    }

    /**
     * receives sleeps data from wristband and saves them to the sdk database
     */
    private class SyncSleepDataCallback extends WristbandCallBack<List<Sleep>> {

        private WristbandCallBack<Boolean> callback = null;
        /**
         * Set when the callback object is built, so the logged time includes the whole wristband
         * request.
         */
        private long startTime = System.currentTimeMillis();

        public SyncSleepDataCallback(WristbandCallBack<Boolean> callback) {
            this.callback = callback;
        }

        @Override
        public void callback(int errorCode, final List<Sleep> data) {
            // Integer division, so the log shows whole seconds only.
            long totalTime = (System.currentTimeMillis() - startTime) / 1000;
            String msg = String.format("SyncSleepDataCallback(),sync sleeps data total time: %ss", totalTime);
            Logger.instance().debug(msg);
            // On error the sleep sync flag is cleared as failed before the caller is told.
            if (errorCode != 0) {
                PreferenceManager.instance().stopSyncAllSleepData(false);
                Logger.instance().debug("SyncSleepDataCallback(),request error code:" + errorCode);
                if (callback != null)
                    callback.callback(errorCode, false);
                return;
            }
            // An empty or null sleep list counts as success (errorCode 0, true) and writes
            // nothing.
            if (data == null || data.isEmpty()) {
                Logger.instance().debug("SyncSleepDataCallback(),no sleep data from wristband!");
                PreferenceManager.instance().stopSyncAllSleepData(true);
                if (callback != null)
                    callback.callback(errorCode, true);
                return;
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        SimpleDateFormat hourFmt = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);
                        Calendar calendar = Calendar.getInstance();
                        Date currentDate = new Date();
                        Map<String, SleepDaily> sleepRecords = new HashMap<String, SleepDaily>();
                        Device activeDevice = DBManager.instance().findActiveDevice();

                        for (Sleep s : data) {
                            // Each sleep record is dated and keyed by the hour of its set wake-up
                            // time, not by when the sleep started.
                            calendar.setTimeInMillis(s.getSetWakeUpTime().toMillis(false));
                            String time = hourFmt.format(calendar.getTime());
                            // Only the first Sleep per wake-up hour is kept; later entries that
                            // share the same "yyyy-MM-dd HH" key are skipped.
                            if (!sleepRecords.containsKey(time)) {
                                SleepDaily sleepDaily = new SleepDaily();
                                sleepDaily.setSleepEfficiency(s.getSleepEfficient());
                                sleepDaily.setTurns(s.getTimesAwakened());
                                sleepDaily.setDate(calendar.getTime());
                                // Durations are divided by 60, e.g. 480 becomes 8.0.
                                sleepDaily.setInbedDuration((float) (s.getInBedDuration() / 60.0));
                                sleepDaily.setTotalWakenDuration((float) (s.getActualWakenUpDuration() / 60.0));
                                sleepDaily.setQualitySleepHours((float) (s.getActualSleepDuration() / 60.0));
                                // Sleep hours are actual sleep plus time awake. With 420 and 30
                                // from the wristband, both divided by 60, this gives 7.0 + 0.5 =
                                // 7.5.
                                sleepDaily.setSleepHours(sleepDaily.getQualitySleepHours() + sleepDaily.getTotalWakenDuration());
                                sleepDaily.setTimeToFallInSleep((float) (s.getFallingAsleepTime() / 60.0));
                                // A record whose wake-up hour is the current hour is stored as
                                // incomplete (0) so a later sync may overwrite it. Every other
                                // hour is stored as complete (1).
                                if (hourFmt.format(currentDate).equals(time)) {
                                    sleepDaily.setIsComplete(0);
                                } else {
                                    sleepDaily.setIsComplete(1);
                                }
                                sleepRecords.put(time, sleepDaily);
                            }
                        }
                        if (sleepRecords.isEmpty()) {
                            if (callback != null)
                                callback.callback(0, true);
                            PreferenceManager.instance().stopSyncAllSleepData(true);
                            Logger.instance().debug("SyncSleepDataCallback(),no data back from wristband!");
                            return;
                        }
                        for (SleepDaily sleepDaily : sleepRecords.values()) {
                            SleepDaily oldSleepDaily = null;
                            // Without an active device no existing row is looked up, so every
                            // record is inserted with a null uuid.
                            if (activeDevice != null) {
                                oldSleepDaily = DBManager.instance().findSleepDaily(activeDevice.getUuid(), sleepDaily.getDate());
                            }
                            if (oldSleepDaily != null) {
                                // A stored record already marked complete is left untouched. Only
                                // incomplete ones take the new values, including the new
                                // completeness flag.
                                if (oldSleepDaily.getIsComplete() != 1) {
                                    oldSleepDaily.setSleepEfficiency(sleepDaily.getSleepEfficiency());
                                    oldSleepDaily.setSleepHours(sleepDaily.getSleepHours());
                                    oldSleepDaily.setQualitySleepHours(sleepDaily.getQualitySleepHours());
                                    oldSleepDaily.setTurns(sleepDaily.getTurns());
                                    oldSleepDaily.setInbedDuration(sleepDaily.getInbedDuration());
                                    oldSleepDaily.setTotalWakenDuration(sleepDaily.getTotalWakenDuration());
                                    oldSleepDaily.setDate(sleepDaily.getDate());
                                    oldSleepDaily.setIsComplete(sleepDaily.getIsComplete());
                                    DBManager.instance().updateSleepDaily(oldSleepDaily);
                                    Logger.instance().debug("SyncSleepDataCallback(),update sleep to db,date:" + sleepDaily.getDate());
                                }
                            } else {
                                sleepDaily.setUuid(activeDevice == null ? null : activeDevice.getUuid());
                                DBManager.instance().insertSleepDaily(sleepDaily);
                                Logger.instance().debug("SyncSleepDataCallback(),insert sleep to db,date:" + sleepDaily.getDate());
                            }
                        }
                    } catch (Exception e) {
                        // Database errors are reported to the caller as -1. The sleep sync flag is
                        // cleared as failed.
                        Crashlytics.logException(e);
                        if (callback != null)
                            callback.callback(-1, false);
                        PreferenceManager.instance().stopSyncAllSleepData(false);
                        Logger.instance().error("SyncSleepDataCallback(),sync sleep data to db failed!", e);
                        return;
                    }
                    Logger.instance().debug("SyncSleepDataCallback(),sync sleep data finish!");
                    if (callback != null)
                        callback.callback(0, true);
                    PreferenceManager.instance().stopSyncAllSleepData(true);
                }
            }).start();
        }
    }

    /**
     * receives Step data from WristbandFactory and saves them to the sdk database,
     * then syncs sleep data if isSyncSleep is true
     * Current step is the day this moment
     */
    private class SyncStepDataCallback extends WristbandCallBack<List<Step>> {

        private WristbandCallBack<Boolean> callback = null;
        private boolean isSyncCurrentStep = false;
        private boolean isSyncSleep = false;
        /**
         * Set when the callback object is built, so the logged time includes the whole wristband
         * request.
         */
        private long startTime = System.currentTimeMillis();

        public SyncStepDataCallback(boolean isSyncCurrentStep, boolean isSyncSleep, WristbandCallBack<Boolean> callback) {
            this.isSyncCurrentStep = isSyncCurrentStep;
            this.isSyncSleep = isSyncSleep;
            this.callback = callback;
        }

        /** Clears the sync flag that matches this pass, current or all. */
        private void stopSync(boolean successfully) {
            if (isSyncCurrentStep) {
                PreferenceManager.instance().stopSyncCurrentStepData(successfully);
            } else {
                PreferenceManager.instance().stopSyncAllStepData(successfully);
            }
        }

        @Override
        public void callback(int errorCode, final List<Step> steps) {
            long totalTime = (System.currentTimeMillis() - startTime) / 1000;
            String msg = String.format("SyncStepDataCallback(),sync %s steps data total time: %ss", isSyncCurrentStep ? "current" : "the", totalTime);
            Logger.instance().debug(msg);
            // On error the flag that matches this pass (current or all) is cleared as failed, then
            // the caller gets the wristband's code.
            if (errorCode != 0) {
                stopSync(false);
                Logger.instance().error("SyncStepDataCallback(),request error code:" + errorCode);
                if (callback != null)
                    callback.callback(errorCode, false);
                return;
            }
            // A null list skips the database entirely. It either moves on to sleep sync or reports
            // success. An empty list reaches the thread and ends at the empty-map check.
            if (steps == null) {
                Logger.instance().debug("SyncStepDataCallback(),no step data from wristband!");
                stopSync(true);
                if (isSyncSleep)
                    syncWristbandSleepsData(callback);
                else if (callback != null)
                    callback.callback(errorCode, true);
                return;
            }
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Date currentDate = new Date();
                        Map<String, StepDaily> stepRecords = new HashMap<String, StepDaily>();
                        SimpleDateFormat hourFmt = new SimpleDateFormat("yyyy-MM-dd HH", Locale.US);
                        Calendar calendar = Calendar.getInstance();
                        Device activeDevice = DBManager.instance().findActiveDevice();
                        // sync to db
                        for (Step s : steps) {
                            // Hours with zero steps are neither inserted nor allowed to overwrite
                            // an existing row.
                            if (s.getSteps() == 0) {
                                continue;
                            }
                            Time time = s.getTime();
                            // Time.month is 0-based like Calendar's month, so the fields pass
                            // straight through. The minute is forced to 0, so every Step in the
                            // same clock hour maps to the same key and the same stored date.
                            calendar.set(time.year, time.month, time.monthDay, time.hour, 0);
                            String key = hourFmt.format(calendar.getTime());
                            StepDaily stepDaily = new StepDaily();
                            stepDaily.setSteps((long) s.getSteps());
                            stepDaily.setKilometer((float) s.getDistances());
                            stepDaily.setCalories((float) s.getCalories());
                            stepDaily.setHour((float) (s.getActivityMinutes() / 60.0));
                            stepDaily.setDate(calendar.getTime());
                            stepDaily.setDeviceType(PreferenceManager.instance().getSelectDeviceType());
                            // Only the bucket for the hour the sync runs in is left incomplete
                            // (0). All earlier hours are stored as complete (1).
                            if (hourFmt.format(currentDate).equals(hourFmt.format(calendar.getTime()))) {
                                stepDaily.setIsComplete(0);
                            } else {
                                stepDaily.setIsComplete(1);
                            }
                            // A later Step in the same hour replaces an earlier one in the map, so
                            // the last reading for an hour wins. Sleep records below keep the
                            // first one instead.
                            stepRecords.put(key, stepDaily);
                        }
                        // Every reading was zero or the list was empty. Steps count as done, and
                        // sleep still follows if requested.
                        if (stepRecords.isEmpty()) {
                            Logger.instance().debug("SyncStepDataCallback(),no data back from wristband!");
                            stopSync(true);
                            if (isSyncSleep)
                                syncWristbandSleepsData(callback);
                            else if (callback != null)
                                callback.callback(0, true);
                            return;
                        }
                        for (StepDaily stepDaily : stepRecords.values()) {
                            StepDaily oldStepDaily = null;
                            // Without an active device no existing row is looked up, so every
                            // bucket is inserted with a null uuid.
                            if (activeDevice != null) {
                                oldStepDaily = DBManager.instance().findStepDaily(activeDevice.getUuid(), stepDaily.getDate());
                            }
                            // Step rows are overwritten whether or not they were already complete.
                            // This differs from the sleep rule above.
                            if (oldStepDaily != null) {
                                oldStepDaily.setSteps(stepDaily.getSteps());
                                oldStepDaily.setKilometer(stepDaily.getKilometer());
                                oldStepDaily.setCalories(stepDaily.getCalories());
                                oldStepDaily.setHour(stepDaily.getHour());
                                oldStepDaily.setIsComplete(stepDaily.getIsComplete());
                                DBManager.instance().updateStepDaily(oldStepDaily);
                            } else {
                                stepDaily.setUuid(activeDevice == null ? null : activeDevice.getUuid());
                                DBManager.instance().insertStepDaily(stepDaily);
                            }
                        }
                        // The step sync flag is cleared before the caller's callback or the
                        // chained sleep sync runs.
                        stopSync(true);
                    } catch (Exception e) {
                        // Database errors are reported to the caller as -1 after the matching sync
                        // flag is cleared as failed.
                        Crashlytics.logException(e);
                        stopSync(false);
                        if (callback != null)
                            callback.callback(-1, false);
                        Logger.instance().error("SyncStepDataCallback(),sync step data to db failed!", e);
                        return;
                    }
                    Logger.instance().debug("SyncStepDataCallback(),sync step data finish!");
                    // Sleep sync gets the same callback, so when it is chained the caller hears
                    // back once, after sleep is done, not after steps.
                    if (isSyncSleep == true)
                        syncWristbandSleepsData(callback);
                    else if (callback != null)
                        callback.callback(0, true);
                }
            }).start();
        }
    }

}
