/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacSleepStatusCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

public interface MitacSleepStatusCallback {

	void didReceiveSleepMonitorStatus(boolean isOn, Error error);
}
