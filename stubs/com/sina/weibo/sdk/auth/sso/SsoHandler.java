/*
 * Stand-in for the old Weibo SDK com.sina.weibo.sdk.auth.sso.SsoHandler (served by no registry).
 * The stand-in WeiboAuth completes sign-in without opening the Weibo app, so no activity result
 * ever comes back for this handler to read.
 */
package com.sina.weibo.sdk.auth.sso;

import android.content.Intent;

public class SsoHandler {

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
