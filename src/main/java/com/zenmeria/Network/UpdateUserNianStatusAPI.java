package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Request for updateUserNianStatus.do (CNY campaign: reports a won challenge for userNianId).
 */
public class UpdateUserNianStatusAPI extends BaseAPI {
	HashMap<String, String> params;

	public UpdateUserNianStatusAPI(Context c) {
		super(c);
	}

	public void setParams(HashMap<String, String> p) {
		params = p;
	}

	@Override
	String getAPIPath() {
		return "updateUserNianStatus.do";
	}

	@Override
	void APIError() {

	}

	@Override
	Map<String, String> getRequestParams() {
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}
}
