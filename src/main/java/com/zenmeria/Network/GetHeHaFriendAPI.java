/*
 * Describes the getFriendsByNickName.do request for BaseAPI, adding only the path and the
 * caller-set parameters.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetHeHaFriendAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getFriendsByNickName.do";
	}

	@Override
	void APIError() {
		
	}
	public GetHeHaFriendAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Creates and stores an empty map when setParams was never called, so the request is sent
		// with no fields.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
