/*
 * Stand-in for the old Weibo SDK com.sina.weibo.sdk.exception.WeiboException (served by no
 * registry). Its message is the error JSON the stand-in open API answers with.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
