/*
 * Stand-in for the Mitac wristband SDK record com.mitac.ble.MitacEKGData (a vendor SDK, served by
 * no registry): one EKG sample or final analysis, as a wristband reports it.
 */
package com.mitac.ble;

public class MitacEKGData {

	public boolean mIsLeadoff;
	public boolean mIsSuccess;
	public int mANSAge;
	public int mHeartRate;
	public int mrrInterval;
	public int mBalance;
	public int mCatchUp;
	public int mEnergy;
	public int[] mFinalRRInterval;
	public int mGoodCount;
	public int mMatching;
	public int mPerfectCount;
	public int mPoorCount;
	public int mQI;
	public int mScore;
	public int mStress;
}
