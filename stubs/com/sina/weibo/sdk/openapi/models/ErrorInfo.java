/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.sdk.openapi.models.ErrorInfo (served by no
 * registry): an error parsed from Weibo's {"error":..,"error_code":..,"request":..} JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {

	public String error;
	public String error_code;
	public String request;

	public static ErrorInfo parse(String jsonString) {
		return fill(new ErrorInfo(), jsonString);
	}

	protected static <T extends ErrorInfo> T fill(T info, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			info.error = json.optString("error", "");
			info.error_code = json.optString("error_code", "");
			info.request = json.optString("request", "");
			return info;
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
