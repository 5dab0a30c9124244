/*
 * Values are set one by one through setters, with getters only for the date and the total hours;
 * the boxed Float and Integer fields stay null when not set.
 */
package com.zenmeria.IDT_Wristband;

/**
 * One night of sleep as uploaded to saveSleepDailyData.do (a JSON array of these in "p").
 */
public class Sleep_GsonModel_sleepData {

	Float qualitySleepHours;
	String sleepDate;
	/**
	 * A primitive int, unlike the boxed fields, so it cannot be null and reads 0 when never set.
	 */
	int sleepEffciency;
	Float sleepHours;
	Integer turns;
	String wristbandId;
	String userId;

	public void setQualitySleepHours(Float qualitySleepHours) {
		this.qualitySleepHours = qualitySleepHours;
	}

	public String getSleepDate() {
		return sleepDate;
	}

	public void setSleepDate(String sleepDate) {
		this.sleepDate = sleepDate;
	}

	public void setSleepEffciency(int sleepEffciency) {
		this.sleepEffciency = sleepEffciency;
	}

	public Float getSleepHours() {
		return sleepHours;
	}

	public void setSleepHours(Float sleepHours) {
		this.sleepHours = sleepHours;
	}

	public void setTurns(Integer turns) {
		this.turns = turns;
	}

	public void setWristbandId(String wristbandId) {
		this.wristbandId = wristbandId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
