/*
 * Supplies BaseAPI with the blindWristband.do path and the caller's parameter map for that
 * request.
 */
package com.elbetra.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BlindWristBandAPI extends BaseAPI {
	HashMap<String, String> params;

	public BlindWristBandAPI(Context c) {
		super(c);
	}

	public void setParams(HashMap<String, String> p) {
		params = p;
	}

	@Override
	String getAPIPath() {
		return "blindWristband.do";
	}

	@Override
	void APIError() {

	}

	@Override
	Map<String, String> getRequestParams() {
		// If setParams was never called, an empty map is created and kept, so later calls return
		// that same map.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

}
