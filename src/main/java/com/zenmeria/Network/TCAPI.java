/*
 * Gives BaseAPI the getDetails.do path and the parameters that the caller set through setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TCAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getDetails.do";
	}

	@Override
	void APIError() {
		
	}
	public TCAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Replaces a null map with a stored empty one, so later calls return that same map.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
