/*
 * Stand-in for Google Analytics v3 com.google.analytics.tracking.android.Tracker (shipped only as
 * a downloaded jar, served by no registry). It keeps the fields set on it and logs each hit it is
 * given, merged with those fields; nothing is sent anywhere.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class Tracker {

	private final Map<String, String> fields = new HashMap<String, String>();

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public String get(String key) {
		return fields.get(key);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		if (params != null) {
			hit.putAll(params);
		}
		Log.d("GAv3", "hit kept, not sent: " + hit);
	}
}
