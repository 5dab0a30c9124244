/*
 * Stand-in for the old Weibo SDK open API com.sina.weibo.sdk.openapi.StatusesAPI (served by no
 * registry): an uploaded status is kept by the stand-in (WeiboStandIn) and answered as sent.
 */
package com.sina.weibo.sdk.openapi;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

public class StatusesAPI {

	private final Oauth2AccessToken accessToken;

	public StatusesAPI(Oauth2AccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public void upload(String content, Bitmap bitmap, String lat, String lon, RequestListener listener) {
		String uid = WeiboStandIn.uidOf(accessToken);
		if (uid == null) {
			WeiboStandIn.deliver(listener, null, WeiboStandIn.invalidToken());
		} else if (TextUtils.isEmpty(content) && bitmap == null) {
			WeiboStandIn.deliver(listener, null, WeiboStandIn.errorJson(20008, "content is null!"));
		} else {
			int w = bitmap == null ? 0 : bitmap.getWidth();
			int h = bitmap == null ? 0 : bitmap.getHeight();
			WeiboStandIn.deliver(listener, WeiboStandIn.keepStatus(uid, content, w, h), null);
		}
	}
}
