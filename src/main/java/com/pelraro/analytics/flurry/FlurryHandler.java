/*
 * Wraps the Flurry analytics agent behind one lazily created shared instance. A caller first hands
 * over a Context with setApplicationContext, then calls one of the init overloads, which pass that
 * stored Context to FlurryAgent.init. Event, error and page-view calls then forward straight to
 * FlurryAgent.
 */
package com.pelraro.analytics.flurry;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHandler {
	private static FlurryHandler _instance = null;
	private Context _context = null;
	
	private FlurryHandler() {
	}
	
	public static FlurryHandler instance() {
		if (_instance == null) {
			_instance = new FlurryHandler();
		}
		
		return _instance;
	}

	/**
	 * Only the first non-null Context is kept, and later calls leave it unchanged.
	 */
	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
		}
	}
	
	public void init(String appAPIKey) {
		init(appAPIKey, false);
	}
	
	public void init(String appAPIKey, boolean enableDebugLog) {
		init(appAPIKey, enableDebugLog, false);
	}
	
	/**
	 * The shorter overloads end here, with debug log and pulse both false.
	 */
	public void init(String appAPIKey, boolean enableDebugLog, boolean enablePulseReport) {
		FlurryAgent.setPulseEnabled(enablePulseReport);
		FlurryAgent.setLogEnabled(enableDebugLog);
		FlurryAgent.init(_context, appAPIKey);
	}
	
	public void setEnableLogUncaughtException(boolean enable) {
		FlurryAgent.setCaptureUncaughtExceptions(enable);
	}
	
	public void setEnableLocationTrack(boolean enable) {
		FlurryAgent.setReportLocation(enable);
	}
	
	/**
	 * Arguments are read as key, value pairs, so ("a","1","b") gives the map {a=1} and the
	 * unpaired "b" is dropped without a warning. More than 20 strings only logs a warning, and the
	 * event is still sent with every pair.
	 */
	public void logEvent(String eventName, String... parameter) {
		if (parameter.length > 20) {
			Log.w("FlurryHandler.java", "event parameter cannot more than 10");
		}
		Map<String, String> para = new HashMap<String, String>();
		for (int i = 0; i < parameter.length; i+=2) {// parameter should in pair
			if (i + 1 < parameter.length) {
				para.put(parameter[i], parameter[i+1]);
			}
		}
		FlurryAgent.logEvent(eventName, para);
	}
	
	public void logError(String eventName, String message, Throwable exception) {
		FlurryAgent.onError(eventName, message, exception);
	}
	
	public void logPageView() {
		FlurryAgent.onPageView();
	}
}
