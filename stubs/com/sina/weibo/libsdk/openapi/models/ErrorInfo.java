/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.libsdk.openapi.models.ErrorInfo (served by no
 * registry): the same model under the SDK's second package name, parsed by
 * com.sina.weibo.sdk.openapi.models.ErrorInfo.
 */
package com.sina.weibo.libsdk.openapi.models;

public class ErrorInfo extends com.sina.weibo.sdk.openapi.models.ErrorInfo {

	public static ErrorInfo parse(String jsonString) {
		return fill(new ErrorInfo(), jsonString);
	}
}
