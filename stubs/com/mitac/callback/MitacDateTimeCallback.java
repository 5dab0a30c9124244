/*
 * Stand-in for the Mitac wristband SDK callback com.mitac.callback.MitacDateTimeCallback (a vendor SDK, served by no
 * registry). MitacApi calls it with the wristband's answer, or with an Error.
 */
package com.mitac.callback;

import java.util.Date;
import java.util.TimeZone;

public interface MitacDateTimeCallback {

	void didReceiveDateTime(Date date, TimeZone timeZone, boolean isDaylightSaving, Error error);
}
