/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.sdk.openapi.models.User (served by no
 * registry): a user parsed from Weibo's user JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

	public String id;
	public String idstr;
	public String screen_name;
	public String name;

	public static User parse(String jsonString) {
		return fill(new User(), jsonString);
	}

	protected static <T extends User> T fill(T user, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			user.id = json.optString("id", "");
			user.idstr = json.optString("idstr", "");
			user.screen_name = json.optString("screen_name", "");
			user.name = json.optString("name", "");
			return user;
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
