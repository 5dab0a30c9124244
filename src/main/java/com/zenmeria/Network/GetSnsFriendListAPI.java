/*
 * Lets BaseAPI call getSnsFriendList.do, with the parameters taken from the map passed to
 * setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetSnsFriendListAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getSnsFriendList.do";
	}

	@Override
	void APIError() {
		
	}
	public GetSnsFriendListAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Falls back to a stored empty map, so a request without setParams carries no fields.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
