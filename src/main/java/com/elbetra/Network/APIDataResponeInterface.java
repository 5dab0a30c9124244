/*
 * Callback pair that BaseAPI calls with either the raw response string or a VolleyError.
 */
package com.elbetra.Network;

import com.android.volley.VolleyError;

public interface APIDataResponeInterface {
	
	public void onResponse(String response);
	public void onErrorResponse(VolleyError error);
}
