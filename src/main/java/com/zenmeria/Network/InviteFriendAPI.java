/*
 * Describes the inviteFriend.do request: BaseAPI sends it, and this class adds only the path and
 * parameters.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class InviteFriendAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "inviteFriend.do";
	}

	@Override
	void APIError() {
		
	}
	public InviteFriendAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// If no map has been set, an empty one is created and stored, so the request carries no
		// fields.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
