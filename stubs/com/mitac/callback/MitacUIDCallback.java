/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacUIDCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

public interface MitacUIDCallback {

	void didReceiveUID(String uid, Error error);
}
