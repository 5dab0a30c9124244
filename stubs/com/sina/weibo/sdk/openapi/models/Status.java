/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.sdk.openapi.models.Status (served by no
 * registry): a status parsed from Weibo's status JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

	public String created_at;
	public String id;
	public String idstr;
	public String text;

	public static Status parse(String jsonString) {
		try {
			return fill(new Status(), new JSONObject(jsonString));
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}

	protected static <T extends Status> T fill(T status, JSONObject json) {
		status.created_at = json.optString("created_at", "");
		status.id = json.optString("id", "");
		status.idstr = json.optString("idstr", "");
		status.text = json.optString("text", "");
		return status;
	}
}
