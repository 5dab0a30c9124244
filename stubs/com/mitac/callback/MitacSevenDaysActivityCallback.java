/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacSevenDaysActivityCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

import com.mitac.ble.MitacActivityData;

public interface MitacSevenDaysActivityCallback {

	void didReceiveSevenDaysActivityData(MitacActivityData[] data, Error error);
}
