/*
 * Supplies the path requestForJoiningQRCode.do and the caller's parameters to BaseAPI, which
 * builds and sends the request.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class RequestForJoiningQRCodeAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "requestForJoiningQRCode.do";
	}

	@Override
	void APIError() {
		
	}
	public RequestForJoiningQRCodeAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// A missing map becomes an empty one kept in the field, so repeated calls return the same
		// instance.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
