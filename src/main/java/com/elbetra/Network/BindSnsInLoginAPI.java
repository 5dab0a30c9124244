/*
 * Supplies BaseAPI with the bindSnsInLogin.do path and the parameter map the caller passed to
 * setParams.
 */
package com.elbetra.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class BindSnsInLoginAPI extends BaseAPI {
	HashMap<String, String> params;
	public BindSnsInLoginAPI(Context c) {
		super(c);
	}
	public void setParams(HashMap<String, String> p)
	{
		params = p;
	}
	@Override
	String getAPIPath() {
		// Each read of the path also sets the inherited isNeedEncrypt flag to true.
		isNeedEncrypt = true;
		return "bindSnsInLogin.do";
	}


	@Override
	void APIError() {
		
	}


	
	@Override
	Map<String, String> getRequestParams() {
		if(params == null)
		{
			params = new HashMap<String, String>();
		} 
		return params;
	}

}
