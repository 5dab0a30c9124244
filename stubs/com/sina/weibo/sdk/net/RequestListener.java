/*
 * Stand-in for the old Weibo SDK com.sina.weibo.sdk.net.RequestListener (served by no registry):
 * receives the answer of an open-API call.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
