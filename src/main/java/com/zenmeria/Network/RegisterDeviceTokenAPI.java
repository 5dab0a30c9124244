/*
 * Configures BaseAPI for registerDeviceToken.do by providing the path and the caller-set parameter
 * map.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RegisterDeviceTokenAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "registerDeviceToken.do";
	}

	@Override
	void APIError() {
		
	}
	public RegisterDeviceTokenAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// If setParams was skipped, an empty map is created here and kept for every later call.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
