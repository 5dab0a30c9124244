/*
 * Stand-in for the old Weibo SDK com.sina.weibo.sdk.auth.WeiboAuth (served by no registry).
 * Sign-in is not rebuilt: anthorize completes at once, on the main thread, for the one stand-in
 * account whose uid and token are made from the app key (see WeiboStandIn).
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.openapi.WeiboStandIn;

public class WeiboAuth {

	private final String appKey;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	/** Spelled as the SDK spells it. */
	public void anthorize(final WeiboAuthListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (TextUtils.isEmpty(appKey)) {
					listener.onWeiboException(new WeiboException(
							WeiboStandIn.errorJson(21301, "auth faild: no app key")));
					return;
				}
				Bundle values = WeiboStandIn.authorize(appKey);
				listener.onComplete(values);
			}
		});
	}
}
