/*
 * Posts to deleteRouteTracking.do, using the map given to setParams or a new empty one; BaseAPI
 * then writes its common fields into that same map.
 */
package com.elbetra.Network;

import android.content.Context;

import com.elbetra.Community.GsonModel.GsonConstant;

import java.util.HashMap;
import java.util.Map;

public class AmapDeleteRouteTrackingAPI extends BaseAPI{
	HashMap<String,String> params;
	
	public void setParams(HashMap<String,String> params){
		this.params=params;
	}
	
	public AmapDeleteRouteTrackingAPI(Context c) {
		super(c);
	}

	@Override
	String getAPIPath() {
		return "deleteRouteTracking.do";
	}

	@Override
	void APIError() {
		
	}

	@Override
	Map<String, String> getRequestParams() {
		
		if(null==params){
			params = new HashMap<String,String>();
		}
		return params;
	}
	
	/**
	 * Overriding the domain sends this call to GsonConstant.DOMAIN_API instead of BaseAPI's
	 * default host.
	 */
	@Override
	public String getAPIDomain(){
		return GsonConstant.DOMAIN_API;
	}
}
