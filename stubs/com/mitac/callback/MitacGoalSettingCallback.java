/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacGoalSettingCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

public interface MitacGoalSettingCallback {

	void didReceiveTarget(int activityTime, int steps, float distance, int calories, Error error);
}
