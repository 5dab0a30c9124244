/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacProfileCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

public interface MitacProfileCallback {

	void didReceiveUserProfile(int age, float height, float weight, boolean isMale, Error error);
}
