/*
 * Configures BaseAPI for inviteSnsFriend.do by supplying only the path and the caller-set
 * parameters.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InviteSNSFriendAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "inviteSnsFriend.do";
	}

	@Override
	void APIError() {
		
	}
	public InviteSNSFriendAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// A missing map is replaced once by a stored empty map, so every later call returns it.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
