/*
 * Supplies BaseAPI with the getFriendListAtOneNian.do path and the parameter map given through
 * setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetFriendListAtOneNianAPI extends BaseAPI {

	HashMap<String, String> params;

	public GetFriendListAtOneNianAPI(Context c) {
		super(c);
	}

	public void setParams(HashMap<String, String> p) {
		params = p;
	}

	@Override
	String getAPIPath() {
		return "getFriendListAtOneNian.do";
	}

	@Override
	void APIError() {

	}

	@Override
	Map<String, String> getRequestParams() {
		// Without setParams, an empty map is created once and returned on every later call.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}
}
