/*
 * Gives BaseAPI the login.do path and the parameter map that setParams stored.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class LoginAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "login.do";
	}

	@Override
	void APIError() {
		
	}
	public LoginAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Without setParams, an empty map is created and kept, and the request is sent with no
		// fields.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
