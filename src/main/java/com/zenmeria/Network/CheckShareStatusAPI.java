/*
 * Supplies BaseAPI with the checkShareStatus.do path and the parameter map given through
 * setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class CheckShareStatusAPI extends BaseAPI {
	HashMap<String, String> params;
	public CheckShareStatusAPI(Context c) {
		super(c);
	}

	public void setParams(HashMap<String, String> p)
	{
		params = p;
	}
	@Override
	String getAPIPath() {
		return "checkShareStatus.do";
	}


	@Override
	void APIError() {
		
	}

	@Override
	Map<String, String> getRequestParams() {
		// An empty map is created on first read if none was set, and later reads return the same
		// map.
		if(params == null)
		{
			params = new HashMap<String, String>();
		} 
		return params;
	}

}
