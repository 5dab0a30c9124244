/*
 * Supplies BaseAPI with the path setAlarm.do and the caller-provided parameter map.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SetAlarmAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "setAlarm.do";
	}

	@Override
	void APIError() {
		
	}
	public SetAlarmAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// A null map becomes a retained empty one, so the request then goes out without fields.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
