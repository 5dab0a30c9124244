/*
 * Mutable holder for one push payload as a JSONObject, replaceable through its setter.
 */
package com.ralbero;

import org.json.JSONObject;

public class NotificationEvent {
	private JSONObject pushData;

	public NotificationEvent(JSONObject pushData){
		this.pushData = pushData;
	}

	public JSONObject getPushData(){
		return pushData;
	}
	public void setPushData(JSONObject pushData){
		this.pushData = pushData;
	}
	
}
