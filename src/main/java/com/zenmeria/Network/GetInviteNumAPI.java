/*
 * Points BaseAPI at getInviteNum.do and hands over whatever parameter map the caller stored with
 * setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetInviteNumAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getInviteNum.do";
	}

	@Override
	void APIError() {
		
	}
	public GetInviteNumAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Lazily creates an empty map and keeps it, so entries added to the returned map later are
		// sent.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
