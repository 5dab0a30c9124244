/*
 * Stand-in for the old Weibo SDK open API com.sina.weibo.sdk.openapi.UsersAPI (served by no
 * registry): answers users/show from the stand-in account (WeiboStandIn).
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class UsersAPI {

	private final Oauth2AccessToken accessToken;

	public UsersAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void show(long uid, RequestListener listener) {
		String own = WeiboStandIn.uidOf(accessToken);
		if (own == null) {
			WeiboStandIn.deliver(listener, null, WeiboStandIn.invalidToken());
		} else if (!own.equals(String.valueOf(uid))) {
			WeiboStandIn.deliver(listener, null, WeiboStandIn.errorJson(20003, "User does not exists!"));
		} else {
			WeiboStandIn.deliver(listener, WeiboStandIn.userJson(own), null);
		}
	}
}
