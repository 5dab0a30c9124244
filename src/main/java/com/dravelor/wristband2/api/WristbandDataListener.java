/*
 * Declares the callbacks that receive wristband data, one per kind of message. Most take parsed
 * fields such as ints, doubles, Time values, lists and maps rather than raw bytes; onDataReceived
 * is the exception, taking a UUID string and a byte array. Several mirror setters in
 * WristbandHelper: onUserProfileReceived has the same ten parameters as setUserProfile, and
 * onWakeupSettingReceived, onTargetGoalReceived and onInactiveReminderReceived match
 * setWakeupSetting, setTargetGoal and setInactiveReminder. Implementers that need only a few
 * events can extend WristbandDataAdapter instead of implementing every method.
 */
package com.dravelor.wristband2.api;

import android.text.format.Time;

import com.dravelor.wristband2.api.model.Alarm;
import com.dravelor.wristband2.api.model.Memory;

import java.util.List;
import java.util.Map;

public interface WristbandDataListener {

	void onGeneralResponseReceived(byte command, boolean isSuccess);
	void onStreamingReceived(int activityMinute,int step, double d, int calorie, int batteryLevel);
	void onDataTimeReceived(Time time);
	void onUserProfileReceived(int gender, Time birthday, double weight, int height, int BMRType, int unit, int clock, int hand, int displayDirection, boolean includeBMR);
	void onWakeupSettingReceived(Time weekdayWakeUpTime, boolean weekdayEnabled, Time weekendWakeUpTime, boolean weekendEnabled);
	void onTargetGoalReceived(int activityMinute,int step, double distance, int calorie);
	/**
	 * Uses the same Memory.MemoryType and Memory.DayType types that WristbandHelper.requestMemory
	 * puts into its request frame.
	 */
	void onMemorySizeReceived(Memory.MemoryType memoryType, Memory.DayType dayType, int totalPacketSize);
	void onStepMemoryReceived(Map<String, Object> dataMap);
	void onSleepMemoryReceived(Map<String, Object> dataMap);
	void onHRMDataReceived(Time time, int Value);
	void onBatteryLevelReceived(int value);
	void onKeyMessageReceived(int action);
	void onStopFunctionReceived(int function);
	void onVersionReceived(String version);
	void onShakeDisplayReceived(List<Byte> displayList);
	void onDisplayReceived(List<Byte> displayList);
	void onSerialNumberReceived(String number);
	void onInactiveReminderReceived(int duration, Time startTime, Time endTime);
	void onCheckNotificationEnablingReceived(boolean enabled);
	void onButtonHoldFeatureReceived(int feature);
	void onCheckSleepModeEnablingReceived(boolean enabled);
	void onUIDReceived(int uid);
	void onRssiReceived(int value);
	void onDataReceived(String s_UUID, byte[] data);
    void onSilenceAlarmReceived(List<Alarm> alarmList);
}
