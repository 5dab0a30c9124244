/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacFWRamSizeCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

public interface MitacFWRamSizeCallback {

	void didReceiveFirmwareRAMSize(boolean isLarge, Error error);
}
