/*
 * Configures BaseAPI for getOtherUserProfile.do by providing its path and the caller-supplied
 * parameters.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetOtherUserProfileAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getOtherUserProfile.do";
	}

	@Override
	void APIError() {
		
	}
	public GetOtherUserProfileAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// setParams stores the caller's map by reference, and a missing map becomes a retained
		// empty one here.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
