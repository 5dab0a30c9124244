/*
 * Stand-in for the old Weibo SDK open API com.sina.weibo.libsdk.openapi.UsersAPI (served by no
 * registry): the same API under the SDK's second package name; the work is done by
 * com.sina.weibo.sdk.openapi.UsersAPI.
 */
package com.sina.weibo.libsdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class UsersAPI extends com.sina.weibo.sdk.openapi.UsersAPI {

	public UsersAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}
}
