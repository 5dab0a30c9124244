/*
 * Stand-in for the old Weibo SDK open API com.sina.weibo.libsdk.openapi.StatusesAPI (served by no
 * registry): the same API under the SDK's second package name; the work is done by
 * com.sina.weibo.sdk.openapi.StatusesAPI.
 */
package com.sina.weibo.libsdk.openapi;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class StatusesAPI extends com.sina.weibo.sdk.openapi.StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
		super(accessToken);
	}
}
