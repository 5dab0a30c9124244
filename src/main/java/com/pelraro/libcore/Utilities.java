/*
 * Lazily created singleton keeping the first application context it is given; isNetworkAvailable
 * passes that context to NetworkManager, so setApplicationContext comes first, while
 * bundleToString is static and needs no context.
 */
package com.pelraro.libcore;

import android.content.Context;
import android.os.Bundle;

import com.zenmeria.tool.NetworkManager;

public class Utilities {
	private static Utilities _instance = null;
	private Context _context = null;

	private Utilities() {
	}

	public static synchronized Utilities instance() {
		if (_instance == null) {
			_instance = new Utilities();
		}
		return _instance;
	}

	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
		}
	}

	public boolean isNetworkAvailable() {
		return NetworkManager.hasInternetConnected(_context);
	}

	/** A bundle's keys and values as one line, for the log. */
	public static String bundleToString(Bundle bundle) {
		if (bundle == null) {
			return "Bundle{null}";
		}
		StringBuilder string = new StringBuilder("Bundle{");
		for (String key : bundle.keySet()) {
			// Each entry becomes " key => value;", e.g. a bundle holding id 5 gives "Bundle{ id =>
			// 5; }Bundle".
			string.append(" ").append(key).append(" => ").append(bundle.get(key)).append(";");
		}
		return string.append(" }Bundle").toString();
	}
}
