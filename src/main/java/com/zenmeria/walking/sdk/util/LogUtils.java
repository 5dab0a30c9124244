package com.zenmeria.walking.sdk.util;

import android.util.Log;

/** Static shorthands over android.util.Log for the SDK's debug output. */
public class LogUtils {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void e(String tag, String msg, Exception e) {
		Log.e(tag, msg, e);
	}
}
