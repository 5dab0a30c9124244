/*
 * Gives BaseAPI the path countdownMission.do and the parameter map set by the caller.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetMissionCountAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "countdownMission.do";
	}

	@Override
	void APIError() {
		
	}
	public GetMissionCountAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Without setParams the request still goes out, with an empty map that stays stored for
		// later calls.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
