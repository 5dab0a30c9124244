/*
 * Names the addUserNian.do path for the BaseAPI in its own package, and supplies the map given to
 * setParams, or a new empty map when none was set.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class AddUserNianAPI extends BaseAPI {

	HashMap<String,String> params;
	
	public void setParams(HashMap<String,String> params){
		this.params=params;
	}
	
	public AddUserNianAPI(Context c) {
		super(c);
	}

	@Override
	String getAPIPath() {
		return "addUserNian.do";
	}

	@Override
	void APIError() {
		
	}

	@Override
	Map<String, String> getRequestParams() {
		
		if(null==params){
			params = new HashMap<String,String>();
		}
		return params;
	}
}
