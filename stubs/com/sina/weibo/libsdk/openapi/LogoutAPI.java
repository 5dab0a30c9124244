/*
 * Stand-in for the old Weibo SDK open API com.sina.weibo.libsdk.openapi.LogoutAPI (served by no
 * registry): the same API under the SDK's second package name; the work is done by
 * com.sina.weibo.sdk.openapi.LogoutAPI.
 */
package com.sina.weibo.libsdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class LogoutAPI extends com.sina.weibo.sdk.openapi.LogoutAPI {

	public LogoutAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}
}
