/*
 * Supplies BaseAPI with the getUserProfile.do path and the caller's parameter map.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProfileAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getUserProfile.do";
	}

	@Override
	void APIError() {
		
	}
	public ProfileAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// A null map is replaced by an empty one that is stored, so later calls share it.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
