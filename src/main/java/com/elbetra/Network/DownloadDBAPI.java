/*
 * Supplies BaseAPI with the downloadDB.do path and the parameter map given through setParams.
 */
package com.elbetra.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DownloadDBAPI extends BaseAPI {
	HashMap<String, String> params;

	public DownloadDBAPI(Context c) {
		super(c);
	}

	public void setParams(HashMap<String, String> p) {
		params = p;
	}

	@Override
	protected String getAPIPath() {
		return "downloadDB.do";
	}

	@Override
	void APIError() {
	}

	@Override
	Map<String, String> getRequestParams() {
		// Without a prior setParams call, an empty map is created and stored, so the request
		// carries no parameters.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

}
