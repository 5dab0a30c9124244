/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.sdk.openapi.models.StatusList (served by no
 * registry): a list of statuses parsed from Weibo's {"statuses":[...],"total_number":n} JSON.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

public class StatusList {

	public ArrayList<Status> statusList = new ArrayList<Status>();
	public int total_number;

	public static StatusList parse(String jsonString) {
		return fill(new StatusList(), jsonString);
	}

	protected static <T extends StatusList> T fill(T list, String jsonString) {
		try {
			JSONObject json = new JSONObject(jsonString);
			JSONArray array = json.optJSONArray("statuses");
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					list.statusList.add(Status.fill(new Status(), array.getJSONObject(i)));
				}
			}
			list.total_number = json.optInt("total_number", list.statusList.size());
			return list;
		} catch (JSONException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
