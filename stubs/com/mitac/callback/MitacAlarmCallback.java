/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacAlarmCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

import com.mitac.ble.MitacAlarmData;

public interface MitacAlarmCallback {

	void didReceiveAlarm(MitacAlarmData[] alarms, Error error);
}
