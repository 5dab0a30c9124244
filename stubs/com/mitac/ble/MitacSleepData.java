/*
 * Stand-in for the Mitac wristband SDK record com.mitac.ble.MitacSleepData (a vendor SDK, served
 * by no registry): one night (or nap) of sleep, as a wristband reports it.
 */
package com.mitac.ble;

import java.util.Date;

public class MitacSleepData {

	public Date mStartTime;
	public Date mEndTime;
	public float mSleepDuration;
	public int mLatency;
	public int mTotalBedTime;
	public int mEfficiency;
	public int mAwakenCount;
	public int mAwakenDuration;
}
