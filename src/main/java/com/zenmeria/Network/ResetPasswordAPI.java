/*
 * Points BaseAPI at resetPassword.do and hands it the parameter map stored by setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ResetPasswordAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "resetPassword.do";
	}

	@Override
	void APIError() {
		
	}
	public ResetPasswordAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Without setParams, the request is sent with an empty map that is created once and
		// reused.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
