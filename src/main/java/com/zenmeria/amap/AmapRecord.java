package com.zenmeria.amap;

/**
 * Plain holder for one record's totals. Values are stored exactly as given; nothing here checks
 * units, ranges or nulls, and the date stays an unparsed string.
 */
public class AmapRecord {
	
	private String mDate;
	private int mStep;
	private int mCalories;
	
	private float mDistance;
	
	private float mTotalTime;
	private float mActivTime;
	/**
	 * @param mDate
	 * @param mStep
	 * @param mCalories
	 * @param mDistance
	 * @param mTotalTime
	 * @param mActivTime
	 */
	public AmapRecord(String mDate, int mStep, int mCalories, float mDistance,
			float mTotalTime, float mActivTime) {
		// Arguments are assigned in declaration order, so swapping the two float times would go
		// unnoticed by the compiler.
		super();
		this.mDate = mDate;
		this.mStep = mStep;
		this.mCalories = mCalories;
		this.mDistance = mDistance;
		this.mTotalTime = mTotalTime;
		this.mActivTime = mActivTime;
	}
	/**
	 * @return the mDate
	 */
	public String getmDate() {
		return mDate;
	}
	/**
	 * @param mDate the mDate to set
	 */
	public void setmDate(String mDate) {
		this.mDate = mDate;
	}
	/**
	 * @return the mStep
	 */
	public int getmStep() {
		return mStep;
	}
	/**
	 * @param mStep the mStep to set
	 */
	public void setmStep(int mStep) {
		this.mStep = mStep;
	}
	/**
	 * @return the mCalories
	 */
	public int getmCalories() {
		return mCalories;
	}
	/**
	 * @param mCalories the mCalories to set
	 */
	public void setmCalories(int mCalories) {
		this.mCalories = mCalories;
	}
	/**
	 * @return the mDistance
	 */
	public float getmDistance() {
		return mDistance;
	}
	/**
	 * @param mDistance the mDistance to set
	 */
	public void setmDistance(float mDistance) {
		this.mDistance = mDistance;
	}
	/**
	 * @return the mTotalTime
	 */
	public float getmTotalTime() {
		return mTotalTime;
	}
	/**
	 * @param mTotalTime the mTotalTime to set
	 */
	public void setmTotalTime(float mTotalTime) {
		this.mTotalTime = mTotalTime;
	}
	/**
	 * @return the mActivTime
	 */
	public float getmActivTime() {
		return mActivTime;
	}
	/**
	 * @param mActivTime the mActivTime to set
	 */
	public void setmActivTime(float mActivTime) {
		this.mActivTime = mActivTime;
	}
	

}
