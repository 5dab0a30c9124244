/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk.openapi.BaseResp (served by no registry):
 * WeChat's answer to a request, handed to the app's IWXAPIEventHandler.
 */
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_USER_CANCEL = -2;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String transaction;
}
