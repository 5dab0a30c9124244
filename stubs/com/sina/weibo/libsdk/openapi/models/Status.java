/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.libsdk.openapi.models.Status (served by no
 * registry): the same model under the SDK's second package name, parsed by
 * com.sina.weibo.sdk.openapi.models.Status.
 */
package com.sina.weibo.libsdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status extends com.sina.weibo.sdk.openapi.models.Status {

	public static Status parse(String jsonString) {
		try {
			return fill(new Status(), new JSONObject(jsonString));
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
