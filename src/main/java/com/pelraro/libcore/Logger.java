package com.pelraro.libcore;

import android.util.Log;

/**
 * Static logging facade of the app. Lines go to logcat and, through the SDK's file logger, to the
 * day's log file; debug lines are kept only while the full log is on.
 */
public class Logger {
	private static final String TAG = "Ralbero";
	private static boolean _fullLog = false;

	public static void setFullLog(boolean fullLog) {
		_fullLog = fullLog;
	}

	public static void log(Object message) {
		String text = String.valueOf(message);
		Log.d(TAG, text);
		if (_fullLog) {
			com.zenmeria.walking.sdk.util.Logger.instance().debug(text);
		}
	}

	public static void info(String message) {
		Log.i(TAG, String.valueOf(message));
		com.zenmeria.walking.sdk.util.Logger.instance().info(message);
	}

	public static void warning(String message) {
		Log.w(TAG, String.valueOf(message));
		com.zenmeria.walking.sdk.util.Logger.instance().warn(message);
	}

	public static void error(String message) {
		Log.e(TAG, String.valueOf(message));
		com.zenmeria.walking.sdk.util.Logger.instance().error(message);
	}

	public static void error(Throwable throwable) {
		Log.e(TAG, String.valueOf(throwable), throwable);
		com.zenmeria.walking.sdk.util.Logger.instance().error(String.valueOf(throwable), throwable);
	}
}
