/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacDidConnectCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

import com.mitac.ble.MitacBleDevice;

public interface MitacDidConnectCallback {

	void didConnectToWristBand(MitacBleDevice device, Error error);
}
