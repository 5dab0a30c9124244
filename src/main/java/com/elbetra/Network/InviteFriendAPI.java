/*
 * Supplies BaseAPI with the inviteFriend.do path and the parameter map given through setParams.
 */
package com.elbetra.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendAPI  extends BaseAPI {
	HashMap<String, String> params;

	public InviteFriendAPI(Context c) {
		super(c);
	}
	public void setParams(HashMap<String, String> p)
	{
		params = p;
	}
	@Override
	String getAPIPath() {
		return "inviteFriend.do";
	}


	@Override
	void APIError() {
		
	}


	
	@Override
	Map<String, String> getRequestParams() {
		// With no map set, an empty one is created and stored, so later calls return the same map.
		if(params == null)
		{
			params = new HashMap<String, String>();
		} 
		return params;
	}

}
