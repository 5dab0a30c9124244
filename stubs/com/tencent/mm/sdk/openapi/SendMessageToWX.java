/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk.openapi.SendMessageToWX (served by no
 * registry): the request that shares a message, and WeChat's answer to it.
 */
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req extends BaseReq {
		public static final int WXSceneTimeline = 1;

		public WXMediaMessage message;
		public int scene;
	}

	public static class Resp extends BaseResp {
	}
}
