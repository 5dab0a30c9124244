/*
 * Configures BaseAPI for the path accetptGroup.do, using the string exactly as written, along with
 * the caller's parameters.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ResponseToGroupRequestAPI extends BaseAPI{
 
	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "accetptGroup.do";
	}

	@Override
	void APIError() {
		
	}
	public ResponseToGroupRequestAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Replaces null with a stored empty map, so this method never returns null.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
