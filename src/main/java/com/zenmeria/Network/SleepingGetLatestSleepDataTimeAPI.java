/*
 * Requests getLatestSleepDailyDataTime.do through BaseAPI but overrides getAPIDomain, so the call
 * goes to the domain in GsonConstant.DOMAIN_API instead of the base class's domain. Parameters
 * come from setParams.
 */
package com.zenmeria.Network;

import android.content.Context;

import com.zenmeria.Community.GsonModel.GsonConstant;

import java.util.HashMap;
import java.util.Map;

public class SleepingGetLatestSleepDataTimeAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
	return "getLatestSleepDailyDataTime.do";
	
	}

	@Override
	public String getAPIDomain() {
		return GsonConstant.DOMAIN_API;
	}
	
	@Override
	void APIError() {
		
	}
	public SleepingGetLatestSleepDataTimeAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// Creates and keeps an empty map when none was set, so this method never returns null.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
