/*
 * Wraps a single Google Analytics Tracker behind one lazily created shared instance.
 * setApplicationContext must run first because it obtains the GoogleAnalytics object that init
 * uses to create the tracker. Every other method sends through that tracker, so calling them
 * before init fails on a null field. Screen names set through visitScreen, logEvent or logError
 * are set on the tracker and so also apply to later hits.
 */
package com.pelraro.analytics.googleanalytics;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;

public class GoogleAnalyticsHandler {
	private static GoogleAnalyticsHandler _instance = null;
	private GoogleAnalytics _analytics;
	private Tracker _tracker;
	private Context _context = null;
	
	private GoogleAnalyticsHandler() {
	}
	
	public static GoogleAnalyticsHandler instance() {
		if (_instance == null) {
			_instance = new GoogleAnalyticsHandler();
		}
		
		return _instance;
	}

	/**
	 * Only the first non-null Context is kept, and the GoogleAnalytics instance is fetched at that
	 * same moment.
	 */
	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
			_analytics = GoogleAnalytics.getInstance(context);
		}
	}

	/**
	 * apiKey is passed as the tracking ID of the new tracker, and calling init again replaces the
	 * tracker.
	 */
	public void init(String apiKey) {
		_tracker = _analytics.newTracker(apiKey);
	    _tracker.enableExceptionReporting(true);
	    _tracker.enableAdvertisingIdCollection(true);
	    _tracker.enableAutoActivityTracking(true);
	}
	
	public void visitScreen(String screenName) {
		_tracker.setScreenName(screenName);
		_tracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
	
	/**
	 * A null argument leaves that field unset. Extra arguments are key, value pairs, so
	 * ("k1","v1","k2") sets k1, logs a warning and drops "k2". A pair that the builder rejects is
	 * skipped, and the remaining pairs still go out.
	 */
	public void logEvent(String screenName, String eventCategory, String action, String label, Long value, String... parameter) {
		if (screenName != null) {
			_tracker.setScreenName(screenName);
		}
		
		HitBuilders.EventBuilder builder = new HitBuilders.EventBuilder();
		if (eventCategory != null) {
			builder.setCategory(eventCategory);
		}
		
		if (action != null) {
			builder.setAction(action);
		}
		
		if (label != null) {
			builder.setLabel(label);
		}
		
		if (value != null) {
			builder.setValue(value);
		}
		
		if (parameter.length % 2 != 0) {
			Log.w(this.getClass().getName(), "parameter cannot be odd, last one will be discarded");
		}
		
		for (int i = 0; i + 1 < parameter.length; i+=2) {// parameter should in pair
			try {
				builder.set(parameter[i], parameter[i+1]);
			} catch (Exception e) {
				// do nothing
			}
		}
		
		_tracker.send(builder.build());
	}
	
	public void logError(String screenName, Exception e) {
		HitBuilders.ExceptionBuilder builder = new HitBuilders.ExceptionBuilder();
		String errorMessage =  new StandardExceptionParser(_context, null).getDescription(Thread.currentThread().getName(), e);
		builder.setDescription(errorMessage);
		
		_tracker.setScreenName(screenName);
		_tracker.send(builder.build());
	}
	
	public void logTiming(String category, Long timeInMillisec, String eventName, String eventLabel) {
		HitBuilders.TimingBuilder builder = new HitBuilders.TimingBuilder();
		builder.setCategory(category).setValue(timeInMillisec).setVariable(eventName).setLabel(eventLabel);
		_tracker.send(builder.build());
	}
	
	
}
