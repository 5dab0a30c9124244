/*
 * Points BaseAPI at getFriendsAndGroupsNum.do, passing along the map the caller stored with
 * setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class ProfileFriendAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getFriendsAndGroupsNum.do";
	}

	@Override
	void APIError() {
		
	}
	public ProfileFriendAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Creates an empty map once if none was set, so this method never returns null.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
