/*
 * Holds one step record for a device: a timestamp string parsed into integer date and hour parts,
 * plus step, hour, calorie and distance totals. The set methods overwrite a total and the add
 * methods accumulate into it, so several records can be summed into one.
 */
package com.elbetra.IDT_Wristband;

public class DailyStepReport {
	private String dayRaw;
	private String timeRaw;
	private String hrRaw;

	/**
	 * Both arrays are filled by parsing in the constructor. getDay and getTime_hr return these
	 * same array objects, so changing an element changes the record.
	 */
	private int[] day;
	private int[] time_hr;
	/**
	 * The constructor does not set this, so it stays 0 until setWeek is called.
	 */
	private int week;

	private long step;
	private float hour;
	private float calories;
	private float distance;

	private int device;

	public DailyStepReport(int device, String time, long step, float hour,
			float calories, float distance) {
		this.step = step;
		this.hour = hour;
		this.calories = calories;
		this.distance = distance;
		this.device = device;

		this.timeRaw = time;
		// The day, before any space in the time string, must be dash-separated integers in year,
		// month, day order, because getYear, getMonth and getDate read indexes 0, 1 and 2. A time
		// of day after the space, such as "09:00:00", gives getHr; without one the hour is 0.
		String[] parts = split_daily(time, " ");
		this.dayRaw = parts[0];
		this.hrRaw = parts.length > 1 ? parts[1] : "0";
		this.day = string2int(split_daily(dayRaw, "-"));
		this.time_hr = string2int(split_daily(hrRaw, ":"));
	}

	/**
	 * String.split takes a regular expression. The separators passed here (space, dash and colon)
	 * have no special meaning in one.
	 */
	public String[] split_daily(String date, String target) {
		return date.split(target);
	}

	/**
	 * Integer.parseInt throws NumberFormatException on any non-numeric piece, so the constructor
	 * fails on malformed input. Example: "9:30" split on ":" gives {9, 30}.
	 */
	public int[] string2int(String[] date) {
		int[] output = new int[date.length];
		for (int i = 0; i < output.length; i++) {
			output[i] = Integer.parseInt(date[i]);
		}
		return output;
	}

	public int getWeek() {
		return week;
	}

	public void setWeek(int week) {
		this.week = week;
	}

	public String getTimeRaw() {
		return timeRaw;
	}

	public void setStep(long step) {
		this.step = step;
	}

	public void setHour(float hour) {
		this.hour = hour;
	}

	public void setCalories(float calories) {
		this.calories = calories;
	}

	public void setDistance(float distance) {
		this.distance = distance;
	}

	public void addStep(long step) {
		this.step += step;
	}

	public void addHour(float hour) {
		this.hour += hour;
	}

	public void addCalories(float calories) {
		this.calories += calories;
	}

	public void addDistance(float distance) {
		this.distance += distance;
	}

	public int getHr() {
		return time_hr[0];
	}

	public int getYear() {
		return day[0];
	}

	public int getMonth() {
		return day[1];
	}

	public int getDate() {
		return day[2];
	}

	public String getDayRaw() {
		return dayRaw;
	}

	public String getHrRaw() {
		return hrRaw;
	}

	public int[] getDay() {
		return day;
	}

	public int[] getTime_hr() {
		return time_hr;
	}

	public long getStep() {
		return step;
	}

	public float getHour() {
		return hour;
	}

	public float getCalories() {
		return calories;
	}

	public float getDistance() {
		return distance;
	}

	public int getDevice() {
		return device;
	}

}
