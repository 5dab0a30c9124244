/*
 * Stand-in for com.crashlytics.android.Crashlytics (served by no registry). Keys and user are kept and
 * logged exceptions are written with them to the Android log; nothing is sent anywhere.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

import io.fabric.sdk.android.Kit;

import java.util.HashMap;
import java.util.Map;

/**
 * Here log(String) writes straight to logcat, whereas in Crashlytics it only adds the message to
 * the next crash report; log(priority, tag, msg) writes to logcat in both.
 */
public class Crashlytics extends Kit {

	private static final String TAG = "Crashlytics";
	private static Crashlytics instance;

	private final Map<String, String> keys = new HashMap<String, String>();
	private String userIdentifier;
	private String userName;

	public Crashlytics() {
		synchronized (Crashlytics.class) {
			if (instance == null) {
				instance = this;
			}
		}
	}

	public static synchronized Crashlytics getInstance() {
		if (instance == null) {
			instance = new Crashlytics();
		}
		return instance;
	}

	@Override
	protected void onStart(Context context) {
		Log.d(TAG, "started for " + context.getPackageName() + "; reports stay on the device log");
	}

	public static void log(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(int priority, String tag, String msg) {
		Log.println(priority, tag == null ? TAG : tag, String.valueOf(msg));
	}

	public static void logException(Throwable throwable) {
		Crashlytics c = getInstance();
		Log.w(TAG, "exception logged, not sent (user " + c.userIdentifier + "/" + c.userName + ", keys " + c.keys + ")", throwable);
	}

	public static void setBool(String key, boolean value) {
		setString(key, String.valueOf(value));
	}

	public static void setInt(String key, int value) {
		setString(key, String.valueOf(value));
	}

	public static void setString(String key, String value) {
		Crashlytics c = getInstance();
		synchronized (c.keys) {
			c.keys.put(key, value);
		}
	}

	public static void setUserIdentifier(String identifier) {
		getInstance().userIdentifier = identifier;
	}

	public static void setUserName(String name) {
		getInstance().userName = name;
	}
}
