package com.zenmeria.walking.sdk;

import android.content.Context;
import android.text.format.Time;

import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.MitacCPCEKG;
import com.zenmeria.walking.sdk.data.MitacHRVEKG;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.SleepInfo;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.Alarm;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Public SDK surface. Answers read from the wristband arrive asynchronously through
 * WristbandCallBack, while stored reports and database queries return directly.
 */
public interface WalkingSdkInterface {
	/**
	 * Constant identifier reserved for the phone in place of a wristband address.
	 */
	public static final String PHONE_ID = "PHONE";

    List<StepInfo> requestDeviceStepReport(ReportType type, String address);
    
    Map<String, List<SleepInfo>> requestAllDeviceSleepReport(ReportType type);
    
    List<SleepInfo> requestDeviceSleepReport(ReportType type, String address);

    /**
     * Get the latest activity data.
     * @return Return the latest records of activity data
     */
    StepInfo requestLatestSteps();
    
    StepInfo requestLatestSteps(String address);

    /**
     * Get the latest sleeping data.
     * @return Return the latest records of sleeping data.
     */
    SleepInfo requestLatestSleeps();
    
    SleepInfo requestLatestSleeps(String address);
    
    Map<String, List<StepInfo>> requestAllDeviceStepReport(ReportType type);
    
    /**
     * Real-time steps are started and stopped per device type rather than per address.
     */
    boolean startRealTimeSteps(DeviceType type);
    
    boolean stopRealTimeSteps(DeviceType type);
    
    void syncData(WristbandCallBack<Boolean> callback);
    
    void syncData(SyncDataType type, WristbandCallBack<Boolean> callback);
    
    /**
     * Request setting for target walking.
     * @param callback The callback for getting target walking
     */
    void requestTargetSettings(WristbandCallBack<Integer> callback);


    /**
     * Save the target walking in wristband.
     * @param newTarget The new target setting.
     */
    void setTargetSettings(int newTarget);


    /**
     * Get the wristband firmware version.
     * 
     * @param callback The callback for getting firmware version.
     */
    void requestFirmwareVersion(WristbandCallBack<String> callback);

    void requestFirmwareRAMSize(WristbandCallBack<String> callback);
    void requestSerialNumber(WristbandCallBack<String> callback);
    
    /**
     * Request user profile in the wristband.
     * @param callback The callback for getting user setting
     */
    void requestUserProfile(WristbandCallBack<Profile> callback);
    
    void updateUserProfile(Profile profile);
    
    void updateDeviceName(String name);

    /**
     * Set the time and date of the wristband.
     */
    void setTime(Time now, int weekday, boolean isSync);
    
    /**
     * Starts the sleep monitor on the device.
     */
    void startSleepMonitor();

    /**
     * Stops the sleep monitor on the device.
     */
    void stopSleepMonitor();
    
    /**
     * Get scan band list.
     */
    List<WristbandDevice> getScanWristbandDevice();
    
    WristbandDevice getConnectedWristbandDevice();
    
    void requestUID(WristbandCallBack<Integer> callback);
    
    void setUID(int newUid);

    List<Device> requestDeviceConnectionHistory();
    
    List<Device> getDeviceList();
    
    List<Device> getDeviceList(Date date);
    
    Device requestActiveDeviceConnection();
    
    Device requestLastActiveWristbandDevice();
    
    void requestWristbandBatteryLevel(WristbandCallBack<Integer> callback);
    
    void requestSleepStatus(WristbandCallBack<Boolean> callback);
    
    void requestAlarmProfiles(WristbandCallBack<List<Alarm>> callback);
    
    void updateAlarmProfiles(List<Alarm> values);

    void requestCurrentDate(WristbandCallBack<Time> callback);

    void requestRSSI(WristbandCallBack<Integer> callback);

    void resetDB();
    
    /**
     * Both file operations declare IOException, so callers must handle read and write failures.
     */
    void replaceDB(File file) throws IOException;
    
    void getDeviceIdentifierInString(WristbandCallBack<String> callback);

    /**
     * Implementations report progress, reconnect and outcome through OTAUpgradeCallBack's abstract
     * methods. Its callback(int, Object) is empty, so results sent only there are lost.
     */
    void otaUpgrade(Context context, String targetAddress, OTAUpgradeCallBack callback);
    
    
    //Mitac Ekg API
    String getSDKVersion();
    
    String getSDKLogFileDirectory();
    
    List<MitacCPCEKG> findAllMitacCPC(String address);
    List<MitacCPCEKG> findAllMitacCPC();
    MitacHRVEKG findPreMitacHRV(String address, int recordId);
    MitacHRVEKG findPreMitacHRV(int recordId);
    MitacHRVEKG getLastMitacHRV(String address);
    MitacHRVEKG getLastMitacHRV();
    List<MitacHRVEKG> findAllMitacHRV(String address);
    List<MitacHRVEKG> findAllMitacHRV();
    int getHeartRateAvg(String address);
    int getHeartRateAvg();
    int getAnsAgeAvg(String address);
    int getAnsAgeAvg();
    int getMeasureDataCount(String address);
    /**
     * The fully qualified wristband types are used because the data package declares classes with
     * the same simple names. The two kinds must not be mixed.
     */
    void startMitacMeasureEkg(int period, WristbandCallBack<com.zenmeria.walking.sdk.wristband.MitacHRVEKG> callback, WristbandCallBack<com.zenmeria.walking.sdk.wristband.MitacHRVEKG> errorCallback);
    void startMitacTrainingEKG(int period, com.zenmeria.walking.sdk.wristband.MitacCPCEKG.TrainingType type, WristbandCallBack<com.zenmeria.walking.sdk.wristband.MitacCPCEKG> callback, WristbandCallBack<com.zenmeria.walking.sdk.wristband.MitacCPCEKG> errorCallback);
    void stopMitacEKG();
    boolean restartEKGAlgorithm();
    /**
     * Deletes take an int record id and return a long; inserts take data-package objects.
     */
    long deleteMitacCPC(int record);
    long deleteMitacHRV(int record);
    long insertMitacCPC(MitacCPCEKG data);
    long insertMitacHRV(MitacHRVEKG data);
    
    File getDB();
    
    void exportDB(File file) throws IOException;
    
    int getDBVersion();

    //ATE Test
    void setATEMode();

}
