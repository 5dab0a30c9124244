/*
 * Stand-in for the Mitac wristband SDK record com.mitac.ble.MitacBleDevice (a vendor SDK, served
 * by no registry): a wristband found by a scan.
 */
package com.mitac.ble;

public class MitacBleDevice {

	public String mStrMacAddr;
	public String mStrName;
	public String mStrType;
}
