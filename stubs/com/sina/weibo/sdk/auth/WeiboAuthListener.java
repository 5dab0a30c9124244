/*
 * Stand-in for the old Weibo SDK com.sina.weibo.sdk.auth.WeiboAuthListener (served by no
 * registry): receives the result of WeiboAuth.anthorize.
 */
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
