/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.libsdk.openapi.models.StatusList (served by no
 * registry): the same model under the SDK's second package name, parsed by
 * com.sina.weibo.sdk.openapi.models.StatusList.
 */
package com.sina.weibo.libsdk.openapi.models;

public class StatusList extends com.sina.weibo.sdk.openapi.models.StatusList {

	public static StatusList parse(String jsonString) {
		return fill(new StatusList(), jsonString);
	}
}
