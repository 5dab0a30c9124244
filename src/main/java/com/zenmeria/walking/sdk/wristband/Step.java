package com.zenmeria.walking.sdk.wristband;

import android.text.format.Time;

/**
 * Plain holder for the steps of one period (an hour for the wristbands): steps, active minutes,
 * distance in km, calories and the start time of the period.
 */
public class Step {
	private int steps;
	private int activityMinutes;
	private double distances;
	private int calories;
	private Time time;

	public int getSteps() {
		return steps;
	}

	public void setSteps(int steps) {
		this.steps = steps;
	}

	public int getActivityMinutes() {
		return activityMinutes;
	}

	public void setActivityMinutes(int activityMinutes) {
		this.activityMinutes = activityMinutes;
	}

	public double getDistances() {
		return distances;
	}

	public void setDistances(double distances) {
		this.distances = distances;
	}

	public int getCalories() {
		return calories;
	}

	public void setCalories(int calories) {
		this.calories = calories;
	}

	public Time getTime() {
		return time;
	}

	public void setTime(Time time) {
		this.time = time;
	}

	@Override
	public String toString() {
		return "{steps:" + steps + ", activityMinutes:" + activityMinutes + ", distances:" + distances
				+ ", calories:" + calories + ", time:" + (time == null ? null : time.format2445()) + "}";
	}
}
