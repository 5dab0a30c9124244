/*
 * Holds one timestamped activity record with step, hour, calorie and distance totals, and parses
 * its "date time" string into a numeric year, month, date and hour. Both constructors parse the
 * same way. Only the six-argument one sets device, which otherwise stays 0, and week stays 0 until
 * setWeek is called. The set methods replace a total and the add methods increase it, so one
 * record can gather several inputs.
 */
package com.zenmeria.IDT_Wristband;

public class DailyStepReport {
	private int week;
	private String timeRaw;
	private String dayRaw;
	private String hrRaw;
	private int[] day;
	private int[] time_hr;
	
	
	private long step;
	private float hour;
	private float calories;
	private float distance;
	
	private int device;

	public DailyStepReport(String time, long step, float hour, float calories,
			float distance) {

		this.timeRaw = time;
		String[] parts = split_daily(time, " ");
		this.dayRaw = parts[0];
		this.hrRaw = parts.length > 1 ? parts[1] : "0";
		// The day must be "-" separated integers; for example "12-3-4" gives {12, 3, 4}. A
		// non-numeric part throws NumberFormatException. Fewer than three parts makes getMonth or
		// getDate throw. A time of day after a space, such as "12-3-4 09:00:00", gives the hour
		// 9; without one the hour is 0.
		this.day = string2int(split_daily(dayRaw, "-"));
		this.time_hr = string2int(split_daily(hrRaw, ":"));

		this.step = step;
		this.hour = hour;
		this.calories = calories;
		this.distance = distance;

	}
	
	public DailyStepReport(int device,String time, long step, float hour, float calories,
			float distance) {

		this.step = step;
		this.hour = hour;
		this.calories = calories;
		this.distance = distance;
		
		this.device = device;
		
		this.timeRaw = time;
		String[] parts = split_daily(time, " ");
		this.dayRaw = parts[0];
		this.hrRaw = parts.length > 1 ? parts[1] : "0";
		this.day = string2int(split_daily(dayRaw, "-"));
		this.time_hr = string2int(split_daily(hrRaw, ":"));

	}

	/**
	 * String.split takes a regular expression, and the space, "-" and ":" used here are plain
	 * characters in one. Trailing empty parts are dropped, so "2015-3-4 " has no time part and its
	 * hour becomes 0.
	 */
	public String[] split_daily(String date, String target) {
		return date.split(target);
	}

	/**
	 * An empty part fails Integer.parseInt with NumberFormatException, so an empty time string
	 * makes both constructors throw.
	 */
	public int[] string2int(String[] date) {
		int[] output = new int[date.length];
		for (int i = 0; i < output.length; i++) {
			output[i] = Integer.parseInt(date[i]);
		}
		return output;
	}
	
	
	public int getWeek(){
		return week;
	}
	public void setWeek(int week){
		this.week = week;
		
	}
	
	public String getTimeRaw() {
		return timeRaw;
	}
	
	
	public void setStep(long step) {

		this.step = step;
		return;
	}

	public void setHour(float hour) {

		this.hour = hour;
		return;
	}

	public void setCalories(float calories) {

		this.calories = calories;
		return;
	}

	public void setDistance(float distance) {

		this.distance = distance;
		return;
	}
	
	public void addStep(long step) {

		this.step = this.step + step;
		return;
	}

	public void addHour(float hour) {

		this.hour = this.hour + hour;
		return;
	}

	public void addCalories(float calories) {

		this.calories = this.calories + calories;
		return;
	}

	public void addDistance(float distance) {

		this.distance = this.distance + distance;
		return;
	}
	
	/**
	 * Only the first field of the time of day is read, so "09:45" gives 9.
	 */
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
	
	/**
	 * Returns the stored array itself, so changing its entries changes what getYear, getMonth and
	 * getDate return.
	 */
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
	
	public int getDevice(){
		return device;
		}

}
