package com.pelraro.libanalytics.conversionmaster;

import android.content.Context;

import com.pelraro.libcore.Logger;

/**
 * Conversion tracking of sign-ups and log-ins. The conversion service itself is not part of this
 * build: events are only written to the log, and nothing is sent.
 */
public class ConversionMasterHandler {
	private static ConversionMasterHandler _instance = null;
	private Context _context = null;
	private String _trackingId = null;

	private ConversionMasterHandler() {
	}

	public static synchronized ConversionMasterHandler instance() {
		if (_instance == null) {
			_instance = new ConversionMasterHandler();
		}
		return _instance;
	}

	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
		}
	}

	public void init(String trackingId) {
		_trackingId = trackingId;
	}

	public void logRegisterEvent(String userId) {
		Logger.log("ConversionMaster " + _trackingId + " register " + userId);
	}

	public void logLoginEvent(String userId) {
		Logger.log("ConversionMaster " + _trackingId + " login " + userId);
	}
}
