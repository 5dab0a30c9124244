package com.zenmeria.zxing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Leaves the scanner, as its Back button does, once no code has been scanned for five minutes
 * while it is in front, so the camera is not kept open.
 */
final class InactivityTimer {
	private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

	private final Activity activity;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Runnable leave = new Runnable() {
		@Override
		public void run() {
			if (!activity.isFinishing() && activity.getFragmentManager().getBackStackEntryCount() > 0) {
				activity.getFragmentManager().popBackStack();
			}
		}
	};

	InactivityTimer(Activity activity) {
		this.activity = activity;
	}

	/** Starts the countdown again. */
	synchronized void onActivity() {
		handler.removeCallbacks(leave);
		handler.postDelayed(leave, INACTIVITY_DELAY_MS);
	}

	synchronized void onResume() {
		onActivity();
	}

	synchronized void onPause() {
		handler.removeCallbacks(leave);
	}

	void shutdown() {
		onPause();
	}
}
