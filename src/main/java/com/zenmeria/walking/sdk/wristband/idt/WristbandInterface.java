package com.zenmeria.walking.sdk.wristband.idt;

import android.text.format.Time;

import com.zenmeria.walking.sdk.data.Profile;

import java.util.List;

/**
 * Operations on the connected wristband. Request methods return nothing and deliver their result
 * through the WristbandCallBack they are given. Setters such as setTime, setUID and
 * setTargetSettings take no callback and return nothing, so these methods do not report whether
 * the device applied the value. Only getScanDevices and updateUserProfile declare
 * WristabndException.
 */
public interface WristbandInterface {
	/**
	 * Gets the list of scanned wristband devices.
	 * 
	 * @return
	 * 		 The list of wristband devices.
	 * @throws WristabndException
 	 */
	List<WristbandDevice> getScanDevices() throws WristabndException;
	
	/**
	 * Gets the device identifier.
	 * 
	 * @param callBack
	 * 		 The callback that receives the device identifier.
	 */
	void getDeviceIdentifierInString(WristbandCallBack<String> callBack);
	
	/**
	 * Requests the serial number of the current device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the serial number.
	 */
	void requestSerialNumber(WristbandCallBack<String> callBack);

	/**
	 * Requests the version of the current device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the version.
	 */
	void requestVersion(WristbandCallBack<String> callBack);
	
	/**
	 * Requests the RSSI strength of the current device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the RSSI strength.
	 */
	void requestRSSI(WristbandCallBack<Integer> callBack);
	
	/**
	 * Requests the battery level of the current device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the battery level.
	 */
	void requestBatteryLevel(WristbandCallBack<Integer> callBack);
	
	/**
	 * Requests the current date of the device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the date.
	 */
	void requestCurrentDate(WristbandCallBack<Time> callBack);
	
	/**
	 * Rename the device.
	 * 
	 * @param deviceName
	 * 		 The new device name.
	 * 
	 */
	void updateDeviceName(String deviceName);
	
	/**
	 * Sets the device time.
	 * 
	 * @param date
	 * 		 The time object which is set to the device.
	 */
	void setTime(Time date);
	
	/**
	 * Sets the UID of the device.
	 * 
	 * @param uid
	 * 		 The UID to set.
	 */
	void setUID(int uid);

	/**
	 * Requests the UID of the current device.
	 *  
	 * @param callBack
	 * 		 The callback that receives the UID.
	 */
	void requestUID(WristbandCallBack<Integer> callBack);
		
	/**
	 * Sets the user information of the device.
	 * 
	 * @param profile
	 * 		 The profile object that the device will apply.
	 * @throws WristabndException
	 */
	void updateUserProfile(Profile profile)throws WristabndException; 
	
	/**
	 * Requests the user information of the current device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the user profile.
	 */
	void requestUserProfile(WristbandCallBack<Profile> callBack);
	
	/**
	 * Sets the target steps of the device.
	 * 
	 * @param step
	 * 		 The target steps.
	 */
	void setTargetSettings(int step);
	
	/**
	 * Requests the target steps of the device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the target steps.
	 */
	void requestTargetSettings(WristbandCallBack<Integer> callBack); 
	
	/**
	 * Sends the given alarm list to the device. Like the other setters, it takes no callback,
	 * returns nothing and declares no exception, so the outcome is not visible through this
	 * method.
	 */
	void updateAlarmProfiles(List<Alarm> alarms);
	
	/**
	 * Requests the alarms stored in the device.
	 * 
	 * @param callBack
	 * 		 The callback that receives the alarm list.
	 */
	void requestAlarmProfiles(WristbandCallBack<List<Alarm>> callBack);
	
	/**
	 * Requests the steps of the current day.
	 * @param callBack
	 * 		 The callback that receives the steps list.
	 */
	void requestSteps(WristbandCallBack<List<Step>> callBack);
	
	/**
	 * Requests the steps of the given dates.
	 * @param date
	 * 		 The dates to request.
	 * @param callBack
	 * 		 The callback that receives the steps list.
	 */
	void requestSteps(List<Time> date, WristbandCallBack<List<Step>> callBack);
	
	/**
	 * Requests the current steps of the device.
	 * @param callBack
	 * 		 The callback that receives the steps list.
	 */
	void requestCurrentSteps(WristbandCallBack<List<Step>> callBack);
	
	/**
	 * Requests the next sleep status.
	 * @param callBack
	 * 		 The callback that receives the sleep status.
	 */
	void requestSleepStatus(WristbandCallBack<Boolean> callBack);
	
	/**
	 * Requests the sleeps of the current device.
	 * @param callBack
	 * 		 The callback that receives the sleep list.
	 */	
	void requestSleeps(WristbandCallBack<List<Sleep>> callBack);
	
	/**
	 * Starts real-time step updates.
	 * @param callBack
	 * 		 The callback that receives the current steps.
	 */
	void startRealTimeSteps(WristbandCallBack<Step> callBack);
	/**
	 * Counterpart of startRealTimeSteps. It takes no callback, so the caller gets no confirmation
	 * that updates stopped.
	 */
	void stopRealTimeSteps();
	/**
	 * Starts sleep monitoring. Sleep data is read separately through requestSleeps.
	 */
	void startSleepMonitor();
	/**
	 * Counterpart of startSleepMonitor. It takes no callback.
	 */
	void stopSleepMonitor();
}
