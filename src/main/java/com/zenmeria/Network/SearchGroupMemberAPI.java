/*
 * Gives BaseAPI the searchGroupMember.do path and the map the caller passed to setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SearchGroupMemberAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "searchGroupMember.do";
	}

	@Override
	void APIError() {
		
	}
	public SearchGroupMemberAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// An empty map is created once when none was set and is returned on every later call.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
