/*
 * Stand-in for the old Countly SDK class ly.count.android.api.Countly (the registry serves only
 * the newer ly.count.android.sdk API). Running activities are counted and events are logged; nothing is
 * sent anywhere.
 */
package ly.count.android.api;

import android.util.Log;

public class Countly {

	private static Countly instance;

	private int activityCount = 0;

	public static synchronized Countly sharedInstance() {
		if (instance == null) {
			instance = new Countly();
		}
		return instance;
	}

	public synchronized void onStart() {
		activityCount++;
	}

	public synchronized void onStop() {
		if (activityCount > 0) {
			activityCount--;
		}
	}

	public synchronized void recordEvent(String key) {
		Log.d("Countly", "event logged, not sent: " + key + " (" + activityCount + " activities running)");
	}
}
