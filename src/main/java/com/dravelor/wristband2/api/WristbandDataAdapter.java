/*
 * Supplies a do-nothing implementation of every WristbandDataListener callback, so a caller can
 * subclass it and override only the wristband events it cares about instead of implementing all
 * twenty-five methods. Each override has an empty body, so an event a subclass does not override
 * is dropped without effect, and no state is kept between calls.
 */
package com.dravelor.wristband2.api;

import android.text.format.Time;

import com.dravelor.wristband2.api.model.Alarm;
import com.dravelor.wristband2.api.model.Memory;

import java.util.List;
import java.util.Map;

/**
 * Declared abstract although it has no abstract members, so it must be instantiated through a
 * subclass, for example an anonymous class overriding just the callbacks needed.
 */
public abstract class WristbandDataAdapter implements WristbandDataListener {

	@Override
	public void onStreamingReceived(int activityMinute, int step, double distance, int calorie, int batteryLevel) {
		
	}

	@Override
	public void onDataTimeReceived(Time time) {
		
	}

	@Override
	public void onUserProfileReceived(int gender, Time birthday, double weight,
			int height, int BMRType, int unit, int clock, int hand, int displayDirection, boolean includeBMR) {
		
	}

	@Override
	public void onWakeupSettingReceived(Time weekdayWakeUpTime,
			boolean weekdayEnabled, Time weekendWakeUpTime,
			boolean weekendEnabled) {
		
	}

	@Override
	public void onTargetGoalReceived(int activityMinute, int step, double distance, int calorie) {
		
	}

	@Override
	public void onMemorySizeReceived(Memory.MemoryType memoryType, Memory.DayType dayType, int totalPacketSize) {
		
	}

	@Override
	public void onHRMDataReceived(Time time, int value) {
		
	}

	@Override
	public void onBatteryLevelReceived(int value) {
		
	}

	@Override
	public void onKeyMessageReceived(int action) {
		
	}

	@Override
	public void onStopFunctionReceived(int function) {
		
	}

	@Override
	public void onVersionReceived(String version) {
		
	}

	@Override
	public void onShakeDisplayReceived(List<Byte> displayList) {
		
	}

	@Override
	public void onDisplayReceived(List<Byte> displayList) {
		
	}

	@Override
	public void onSerialNumberReceived(String number) {
		
	}

	@Override
	public void onInactiveReminderReceived(int duration, Time startTime, Time endTime) {
		
	}

	@Override
	public void onCheckNotificationEnablingReceived(boolean enabled) {
		
	}

	@Override
	public void onButtonHoldFeatureReceived(int feature) {
		
	}

	@Override
	public void onCheckSleepModeEnablingReceived(boolean enabled) {
		
	}

	@Override
	public void onGeneralResponseReceived(byte command, boolean isSuccess) {
		
	}

	/**
	 * Step and sleep memory arrive as string-keyed maps rather than typed parameters; the default
	 * drops them.
	 */
	@Override
	public void onStepMemoryReceived(Map<String, Object> dataMap) {
		
	}

	@Override
	public void onSleepMemoryReceived(Map<String, Object> dataMap) {
		
	}

	@Override
	public void onUIDReceived(int uid) {
		
	}

	@Override
	public void onRssiReceived(int value) {
		
	}

	/**
	 * The default discards both the UUID string and the raw byte array passed here.
	 */
	@Override
	public void onDataReceived(String c_UUID, byte[] data) {
		
	}

    @Override
    public void onSilenceAlarmReceived(List<Alarm> alarmList) {

    }
}
