/*
 * Sends the uploadDB.do request through BaseAPI, supplying only the path and the caller's
 * parameter map.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ReportQuestionAPI extends BaseAPI {

	HashMap<String, String> params;

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	@Override
	String getAPIPath() {
		return "uploadDB.do";
	}

	@Override
	void APIError() {

	}

	public ReportQuestionAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Null is turned into a stored empty map, so callers can add entries to the returned
		// object.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

}
