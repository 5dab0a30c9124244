/*
 * Supplies BaseAPI with the path inviteContactFriendByEmail.do and the caller's parameter map,
 * which is passed on unchanged.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendToAppEmailAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "inviteContactFriendByEmail.do";
	}

	@Override
	void APIError() {
		
	}
	public InviteFriendToAppEmailAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Null becomes an empty map kept in the field, so the value returned here is never null.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
