/*
 * Stand-in for the Mitac wristband SDK record com.mitac.ble.MitacAlarmData (a vendor SDK, served
 * by no registry): one alarm or time-to-sleep setting.
 */
package com.mitac.ble;

public class MitacAlarmData {

	public int mHr;
	public int mMin;
	public boolean mIsEnable;

	public MitacAlarmData(int hr, int min, boolean isEnable) {
		mHr = hr;
		mMin = min;
		mIsEnable = isEnable;
	}
}
