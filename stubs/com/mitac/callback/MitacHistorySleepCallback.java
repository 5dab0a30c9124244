/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacHistorySleepCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

import com.mitac.ble.MitacSleepData;

public interface MitacHistorySleepCallback {

	void didReceiveHistorySleep(MitacSleepData[] sleeps, Error error);
}
