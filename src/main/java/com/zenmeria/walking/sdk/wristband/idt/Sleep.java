/*
 * Holds one sleep record: two android.text.format.Time points, for going to bed and for the set
 * wake-up time, plus six int measures. Each field has a plain getter and setter that store and
 * return the value unchanged and unchecked.
 */
package com.zenmeria.walking.sdk.wristband.idt;

import android.text.format.Time;

public class Sleep {	
	/**
	 * The Time fields hold the caller's object by reference and start as null, so later changes to
	 * that object show through the getters.
	 */
	private Time goBedTime;
	/**
	 * The int measures default to 0 until set; no unit or range is enforced here.
	 */
	private int fallingAsleepTime;
	private int inBedDuration;
	private int actualSleepDuration;
	private int actualWakenUpDuration;
	private Time setWakeUpTime;
	private int timesAwakened;
	private int sleepEfficient;
	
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
	public int getActualWakenUpDuration() {
		return actualWakenUpDuration;
	}
	public void setActualWakenUpDuration(int actualWakenUpDuration) {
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
	public void setSleepEfficient(int sleepEfficient) {
		this.sleepEfficient = sleepEfficient;
	}
}
