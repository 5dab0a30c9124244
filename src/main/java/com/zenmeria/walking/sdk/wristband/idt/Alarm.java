/*
 * Holds one wristband alarm as an hour, a minute and a repeat flag, and names the alarm kinds in
 * AlarmType; the setters store values as given, with no range checks.
 */
package com.zenmeria.walking.sdk.wristband.idt;

import java.util.Locale;

public class Alarm {
	public enum AlarmType{
		SETP_ALARM,
		SLEEP_NIGHT_ALARM,
		SLEEP_AFTERNOON_ALARM,
		SLEEP_NIGHT_WAKEUP_ALARM,
		SLEEP_AFTERNOON_WAKEUP_ALARM,
	}
	private int hour;
	private int minute;
	private boolean repeatFlag;
	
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
	
	/**
	 * Locale.US keeps the digits ASCII on any device locale, e.g. {hour:7, minute:5,
	 * repeatFlag:true}.
	 */
	@Override
	public String toString() {
		return String.format(Locale.US, "{hour:%d, minute:%d, repeatFlag:%s}", hour, minute, repeatFlag);
	}
}
