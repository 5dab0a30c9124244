/*
 * Plain data holder for one sleep record: each getter returns its field and each setter stores its
 * argument unchanged, with no validation and no derived values, so any consistency between bed
 * time, durations, wake count and efficiency is up to whoever fills it.
 */
package com.zenmeria.walking.sdk.wristband;

import android.text.format.Time;

public class Sleep {
	/**
	 * 上床時間	
	 */
	private Time goBedTime;
	/**
	 * 入睡時間
	 */
	private int fallingAsleepTime;
	/**
	 * 在床時間
	 */
	private int inBedDuration;
	/**
	 * 實際睡眠時長
	 */
	private int actualSleepDuration;
	/**
	 * 起床後清醒時長
	 */
	private float actualWakenUpDuration;
	/**
	 * 設定起床時間	
	 */
	private Time setWakeUpTime;
	/**
	 * 夜醒次數
	 */
	private int timesAwakened;
	/**
	 * 睡眠效率%
	 */
	private int sleepEfficient;
	
	
	/**
	 * Returns the stored Time reference itself, so changing fields on the returned object changes
	 * this record too.
	 */
	public Time getGoBedTime() {
		return goBedTime;
	}
	public void setGoBedTime(Time goBedTime) {
		this.goBedTime = goBedTime;
	}
	public int getFallingAsleepTime() {
		return fallingAsleepTime;
	}
	public void setFallingAsleepTime(int fallingAsleepTime) {
		this.fallingAsleepTime = fallingAsleepTime;
	}
	public int getInBedDuration() {
		return inBedDuration;
	}
	public void setInBedDuration(int inBedDuration) {
		this.inBedDuration = inBedDuration;
	}
	public int getActualSleepDuration() {
		return actualSleepDuration;
	}
	public void setActualSleepDuration(int actualSleepDuration) {
		this.actualSleepDuration = actualSleepDuration;
	}
	/**
	 * Unlike the other durations this one is a float, so fractional values are kept exactly as
	 * given.
	 */
	public float getActualWakenUpDuration() {
		return actualWakenUpDuration;
	}
	public void setActualWakenUpDuration(float actualWakenUpDuration) {
		this.actualWakenUpDuration = actualWakenUpDuration;
	}
	public Time getSetWakeUpTime() {
		return setWakeUpTime;
	}
	public void setSetWakeUpTime(Time setWakeUpTime) {
		this.setWakeUpTime = setWakeUpTime;
	}
	public int getTimesAwakened() {
		return timesAwakened;
	}
	public void setTimesAwakened(int timesAwakened) {
		this.timesAwakened = timesAwakened;
	}
	public int getSleepEfficient() {
		return sleepEfficient;
	}
	/**
	 * No range check is done, so a value outside 0 to 100 is stored as given.
	 */
	public void setSleepEfficient(int sleepEfficient) {
		this.sleepEfficient = sleepEfficient;
	}
}
