/*
 * Points BaseAPI at inviteContactFriendByMobile.do and passes along the map the caller stored
 * through setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendToAppMobileAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "inviteContactFriendByMobile.do";
	}

	@Override
	void APIError() {
		
	}
	public InviteFriendToAppMobileAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// The map set by the caller is returned by reference, or else an empty map that is created
		// and retained.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
