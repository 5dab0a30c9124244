/*
 * Stand-in for the old Weibo SDK model com.sina.weibo.libsdk.openapi.models.User (served by no
 * registry): the same model under the SDK's second package name, parsed by
 * com.sina.weibo.sdk.openapi.models.User.
 */
package com.sina.weibo.libsdk.openapi.models;

public class User extends com.sina.weibo.sdk.openapi.models.User {

	public static User parse(String jsonString) {
		return fill(new User(), jsonString);
	}
}
