/*
 * Sends saveSleepDailyData.do to the domain in GsonConstant.DOMAIN_API, which overrides BaseAPI's
 * domain, carrying whatever parameter map the caller stored.
 */
package com.zenmeria.Network;

import android.content.Context;

import com.zenmeria.Community.GsonModel.GsonConstant;

import java.util.HashMap;
import java.util.Map;

public class SleepingSaveSleepDataAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
	return "saveSleepDailyData.do";
	
	}

	@Override
	public String getAPIDomain() {
		return GsonConstant.DOMAIN_API;
	}
	
	@Override
	void APIError() {
		
	}
	public SleepingSaveSleepDataAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Without setParams, an empty map is created once and then reused on every later call.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
