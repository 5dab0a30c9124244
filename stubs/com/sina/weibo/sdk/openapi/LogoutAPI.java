/*
 * Stand-in for the old Weibo SDK open API com.sina.weibo.sdk.openapi.LogoutAPI (served by no
 * registry): revokes the token with the stand-in (WeiboStandIn).
 */
package com.sina.weibo.sdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class LogoutAPI {

	private final Oauth2AccessToken accessToken;

	public LogoutAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void logout(RequestListener listener) {
		if (WeiboStandIn.uidOf(accessToken) == null) {
			WeiboStandIn.deliver(listener, null, WeiboStandIn.invalidToken());
		} else {
			WeiboStandIn.revoke(accessToken);
			WeiboStandIn.deliver(listener, "{\"result\":\"true\"}", null);
		}
	}
}
