/*
 * Targets the same path as SendActivitationAPI, sendActivation.do, so only the parameters the
 * caller sets distinguish the two requests.
 */
package com.zenmeria.Network;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class SendSMSActivationAPI extends BaseAPI{

	HashMap<String, String> params ;
	public void setParams(HashMap<String, String> params) {
		this.params =params;
	}
	@Override
	String getAPIPath() {
		return "sendActivation.do";
	}

	@Override
	void APIError() {
		
	}
	public SendSMSActivationAPI(Context context) {
		super(context);
	}

	@Override
	Map<String, String> getRequestParams() {
		// If no map was set, an empty one is created and stored for reuse on later calls.
		if(params == null){
			params = new HashMap<String, String>();
		}
		return params;
	}

}
