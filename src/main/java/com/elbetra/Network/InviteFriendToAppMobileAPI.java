/*
 * Supplies BaseAPI with the inviteContactFriendByMobile.do path and the parameter map given
 * through setParams.
 */
package com.elbetra.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendToAppMobileAPI extends BaseAPI {
	HashMap<String, String> params;
	
	public InviteFriendToAppMobileAPI(Context c) {
		super(c);
	}
	
	public void setParams(HashMap<String, String> p)
	{
		params = p;
	}
	@Override
	String getAPIPath() {
		return "inviteContactFriendByMobile.do";
	}


	@Override
	void APIError() {
		
	}


	
	@Override
	Map<String, String> getRequestParams() {
		// Without setParams, an empty map is created and kept, so the request carries no
		// parameters.
		if(params == null)
		{
			params = new HashMap<String, String>();
		} 
		return params;
	}

}
