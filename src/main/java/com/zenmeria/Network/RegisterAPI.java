/*
 * Gives BaseAPI the path register.do and the parameters supplied through setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RegisterAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "register.do";
	}

	@Override
	void APIError() {
		
	}
	public RegisterAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Falls back to a retained empty map, and the request is then sent without fields.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
