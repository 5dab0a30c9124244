package com.dravelor.wristband2.api.model;

/**
 * One silent alarm of the wristband as the alarm command carries it: hour, minute and the repeat
 * flags byte.
 */
public class Alarm {
	private int hour;
	private int minute;
	private int repeatFlags;

	public Alarm(int hour, int minute, int repeatFlags) {
		this.hour = hour;
		this.minute = minute;
		this.repeatFlags = repeatFlags;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public int getRepeatFlags() {
		return repeatFlags;
	}
}
