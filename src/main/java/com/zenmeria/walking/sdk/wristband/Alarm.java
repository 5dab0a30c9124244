package com.zenmeria.walking.sdk.wristband;

import java.util.Locale;

/**
 * Plain value holder for one alarm time of a wristband: hour, minute, whether it repeats, whether
 * it is on, and which alarm of the device it is.
 */
public class Alarm {
	public enum AlarmType{
		SETP_ALARM,
		SLEEP_NIGHT_ALARM,
		SLEEP_AFTERNOON_ALARM,
		SLEEP_NIGHT_WAKEUP_ALARM,
		SLEEP_AFTERNOON_WAKEUP_ALARM,
		SLEEP_HOLIDAY_AFTERNOON_WAKEUP_ALARM,
		SLEEP_HOLIDAY_NIGHT_WAKEUP_ALARM,
		SLEEP_HOLIDAY_AFTERNOON_ALARM,
		SLEEP_HOLIDAY_NIGHT_ALARM,
	}
	private int hour;
	private int minute;
	private boolean repeatFlag;
	private boolean enable;
	private AlarmType alarmType;

	public int getHour() {
		return hour;
	}
	public void setHour(int hour) {
		this.hour = hour;
	}
	public int getMinute() {
		return minute;
	}
	public void setMinute(int minute) {
		this.minute = minute;
	}
	public boolean getRepeatFlag() {
		return repeatFlag;
	}
	public void setRepeatFlag(boolean repeatFlag) {
		this.repeatFlag = repeatFlag;
	}
	public boolean isEnable() {
		return enable;
	}
	public void setEnable(boolean enable) {
		this.enable = enable;
	}
	public AlarmType getAlarmType() {
		return alarmType;
	}
	public void setAlarmType(AlarmType alarmType) {
		this.alarmType = alarmType;
	}

	@Override
	public String toString() {
		return String.format(Locale.US, "{hour:%d, minute:%d, repeatFlag:%s, enable:%s, alarmType:%s}", hour, minute,
				repeatFlag, enable, alarmType);
	}
}
