/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacEKGCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

import com.mitac.ble.MitacEKGData;

public interface MitacEKGCallback {

	void didEKGDataReceived(MitacEKGData data, Error error);

	void didEKGDataFinalAnalysis(MitacEKGData data, Error error);
}
