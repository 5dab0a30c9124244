/*
 * Lazily created singleton holding the application context; setApplicationContext keeps the first
 * context passed and ignores later calls.
 */
package com.pelraro.libcore;

import android.content.Context;

public class BluetoothUtil {
	private static BluetoothUtil _instance = null;
	private Context _context = null;

	private BluetoothUtil() {
	}

	public static synchronized BluetoothUtil instance() {
		if (_instance == null) {
			_instance = new BluetoothUtil();
		}
		return _instance;
	}

	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
		}
	}
}
