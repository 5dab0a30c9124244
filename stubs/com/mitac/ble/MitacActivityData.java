/*
 * Stand-in for the Mitac wristband SDK record com.mitac.ble.MitacActivityData (a vendor SDK,
 * served by no registry): one activity record, as a wristband reports it.
 */
package com.mitac.ble;

import java.util.Date;

public class MitacActivityData {

	public Date mDate;
	public int mStep;
	public int mActivityTime;
	public int mCalorie;
	public float mDistance;
}
