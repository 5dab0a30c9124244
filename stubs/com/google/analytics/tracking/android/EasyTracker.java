/*
 * Stand-in for Google Analytics v3 com.google.analytics.tracking.android.EasyTracker (served by no
 * registry). One tracker per application; activity start/stop become screen-view hits that are
 * kept and logged, never sent.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class EasyTracker extends Tracker {

	private static EasyTracker instance;

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Map<String, String> hit = new HashMap<String, String>(MapBuilder.createAppView().build());
		hit.put(Fields.SCREEN_NAME, activity.getClass().getName());
		send(hit);
	}

	public void activityStop(Activity activity) {
	}
}
