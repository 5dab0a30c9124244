/*
 * Supplies the path getRequesterApprovalList.do and the caller's parameters to BaseAPI, which
 * builds and sends the request.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetRequesterApprovalListAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getRequesterApprovalList.do";
	}

	@Override
	void APIError() {
		
	}
	public GetRequesterApprovalListAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Null is never returned: an empty map is created once and reused on every later call.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
