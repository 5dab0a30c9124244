/*
 * Holds a single user id string behind a getter and setter.
 */
package com.zenmeria.ywb;

public class YWB_GsonModel_UserInfo {
	 String userId;

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}
}
