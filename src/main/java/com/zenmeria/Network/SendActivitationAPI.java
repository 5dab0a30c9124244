/*
 * Sends a request to sendActivation.do through BaseAPI, the same path that SendSMSActivationAPI
 * uses, with the caller's parameters.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SendActivitationAPI extends BaseAPI {

	HashMap<String, String> params;

	public void setParams(HashMap<String, String> params) {
		this.params = params;
	}

	@Override
	String getAPIPath() {
		return "sendActivation.do";
	}

	@Override
	void APIError() {

	}

	public SendActivitationAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Falls back to an empty map kept in the field, so the request carries no fields.
		if (params == null) {
			params = new HashMap<String, String>();
		}
		return params;
	}

}
