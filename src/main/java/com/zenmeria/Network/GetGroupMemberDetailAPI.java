/*
 * Supplies BaseAPI with the path getGroupMemberDetail.do and the caller's parameter map, which
 * BaseAPI uses to build and send the request.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class GetGroupMemberDetailAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "getGroupMemberDetail.do";
	}

	@Override
	void APIError() {
		
	}
	public GetGroupMemberDetailAPI(Context context) {
		super(context);
	}

	/**
	 * A null map is replaced by an empty one that is kept in the field, so later calls return the
	 * same instance.
	 */
	@Override
	Map<String, String> getRequestParams() {
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
