/*
 * Holds one activity record: a date string, step and calorie counts, and distance, total time and
 * active time as floats, each with a getter and setter.
 */
package com.elbetra.amap;

public class AmapRecord {
	/**
	 * Takes the six values in field order; the class fixes no units for the float values.
	 */
	public AmapRecord(String mDate, int mStep, int mCalories,
			float mDistance, float mTotalTime, float mActivTime) {
		super();
		this.mDate = mDate;
		this.mStep = mStep;
		this.mCalories = mCalories;
		this.mDistance = mDistance;
		this.mTotalTime = mTotalTime;
		this.mActivTime = mActivTime;
	}
	private String mDate;
	private int mStep;
	private int mCalories;
	private float mDistance;
	private float mTotalTime;
	private float mActivTime;
	public String getmDate() {
		return mDate;
	}
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	public int getmStep() {
		return mStep;
	}
	public void setmStep(int mStep) {
		this.mStep = mStep;
	}
	public int getmCalories() {
		return mCalories;
	}
	public void setmCalories(int mCalories) {
		this.mCalories = mCalories;
	}
	public float getmDistance() {
		return mDistance;
	}
	public void setmDistance(float mDistance) {
		this.mDistance = mDistance;
	}
	public float getmTotalTime() {
		return mTotalTime;
	}
	public void setmTotalTime(float mTotalTime) {
		this.mTotalTime = mTotalTime;
	}
	public float getmActivTime() {
		return mActivTime;
	}
	public void setmActivTime(float mActivTime) {
		this.mActivTime = mActivTime;
	}
}
