/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacRealtimeActivityCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

import com.mitac.ble.MitacActivityData;

public interface MitacRealtimeActivityCallback {

	void didActivityReceived(MitacActivityData data, Error error);
}
