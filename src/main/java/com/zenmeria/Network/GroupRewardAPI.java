/*
 * Gives BaseAPI the path getGroupReward.do and the parameter map provided by the caller.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GroupRewardAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getGroupReward.do";
	}

	@Override
	void APIError() {
		
	}
	public GroupRewardAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Creates an empty map once when none was set and keeps it for every later call.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
