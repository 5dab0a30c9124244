/*
 * Stand-in for the old Weibo SDK com.sina.weibo.sdk.auth.Oauth2AccessToken (served by no
 * registry): the uid, token and expiry time of one authorisation.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;
import android.text.TextUtils;

public class Oauth2AccessToken {

	private String uid = "";
	private String token = "";
	private long expiresTime = 0;

	public Oauth2AccessToken() {
	}

	/** Reads "uid", "access_token" and "expires_in" (seconds from now) of an authorisation. */
	public static Oauth2AccessToken parseAccessToken(Bundle values) {
		Oauth2AccessToken t = new Oauth2AccessToken();
		if (values != null) {
			t.setUid(values.getString("uid"));
			t.setToken(values.getString("access_token"));
			try {
				long seconds = Long.parseLong(values.getString("expires_in"));
				t.setExpiresTime(System.currentTimeMillis() + seconds * 1000L);
			} catch (NumberFormatException e) {
				t.setExpiresTime(0);
			}
		}
		return t;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(token) && expiresTime > System.currentTimeMillis();
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid == null ? "" : uid;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token == null ? "" : token;
	}

	/** Absolute expiry time in epoch milliseconds. */
	public long getExpiresTime() {
		return expiresTime;
	}

	public void setExpiresTime(long expiresTime) {
		this.expiresTime = expiresTime;
	}
}
