/*
 * Supplies BaseAPI with the getAlarm.do path and the parameter map given through setParams.
 */
package com.elbetra.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetAlarmAPI extends BaseAPI {
	HashMap<String, String> params;
	public GetAlarmAPI(Context c) {
		super(c);
	}
	public void setParams(HashMap<String, String> p)
	{
		// Keeps the caller's map by reference, so edits the caller makes afterwards reach the
		// request.
		params = p;
	}
	@Override
	String getAPIPath() {
		return "getAlarm.do";
	}
	@Override
	void APIError() {
		
	}
	@Override
	Map<String, String> getRequestParams() {
		if(params == null)
		{
			params = new HashMap<String, String>();
		} 
		return params;
	}



}
