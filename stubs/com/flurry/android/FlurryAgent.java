/*
 * Stand-in for com.flurry.android.FlurryAgent (the served releases lack most of the methods the
 * app calls). Settings are kept and events are logged; nothing is sent anywhere.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String TAG = "FlurryAgent";

	private static String apiKey;
	private static boolean logEnabled;

	private FlurryAgent() {
	}

	public static void init(Context context, String key) {
		apiKey = key;
		Log.d(TAG, "session for key " + apiKey + " stays on the device log");
	}

	public static void setLogEnabled(boolean enabled) {
		logEnabled = enabled;
	}

	public static void setPulseEnabled(boolean enabled) {
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
	}

	public static void setReportLocation(boolean report) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		if (logEnabled) {
			Log.d(TAG, "event logged, not sent: " + eventId + " " + parameters);
		}
	}

	public static void onError(String errorId, String message, Throwable exception) {
		Log.w(TAG, "error logged, not sent: " + errorId + " " + message, exception);
	}

	public static void onPageView() {
		logEvent("page_view", null);
	}
}
