/*
 * Stand-in for the old WeChat SDK com.tencent.mm.sdk.openapi.WXMediaMessage (served by no
 * registry): the content of a message shared to WeChat.
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public IMediaObject mediaObject;
	public byte[] thumbData;
}
