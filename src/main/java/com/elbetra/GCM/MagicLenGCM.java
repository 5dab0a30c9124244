package com.elbetra.GCM;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.IOException;

/**
 * Google Play Services GCM helper. Usage: 
 * <p>
 * MagicLenGCM mMagicLenGCM = new MagicLenGCM(this, new MagicLenGCMListener() {...});
 * <p>
 * mMagicLenGCM.startGCM();
 */
public class MagicLenGCM {
	/**
	 * One-shot: checkPlayServices clears this after showing the dialog. Each
	 * setShowErrorDialog(true) therefore allows a single dialog.
	 */
	private static boolean showErrorDialog = false; 

	public static void setShowErrorDialog(boolean canShow) {
		showErrorDialog = canShow;
	}

	public enum PlayServicesState {
		SUPPROT, NEED_PLAY_SERVICE, UNSUPPORT
	}

	public enum GCMState {
		PLAY_SERVICES_NEED_PLAY_SERVICE, PLAY_SERVICES_UNSUPPORT, NEED_REGISTER, AVAILABLE
	}

	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
 
	/**
	 * Request code for the Play Services error dialog; the hosting activity gets it back in
	 * onActivityResult.
	 */
	public final static int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * These keys live in the "GCMKEY" preferences file. The versionCode is stored with the ID, so
	 * an app update invalidates a cached ID.
	 */
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	
	private MagicLenGCMListener listener;
	private Activity activity;  
	/**
	 * Reusing a notifyID replaces the earlier notification. msg must be non-null. Text longer than
	 * 10 characters gets BigTextStyle so it can expand.
	 */
	public static void sendLocalNotification(Context context, int notifyID,
			int drawableSmallIcon, String title, String msg, String info,
			boolean autoCancel, PendingIntent pendingIntent) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				context).setSmallIcon(drawableSmallIcon)
				.setContentTitle(title).setContentText(msg)
				.setAutoCancel(autoCancel).setContentInfo(info)
				.setDefaults(Notification.DEFAULT_ALL); // Set Notification
														// Default State

		// Set Big Text Style when notification message is longer than 10
		// characters
		if (msg.length() > 10)
			mBuilder.setStyle(new NotificationCompat.BigTextStyle()
					.bigText(msg));

		mBuilder.setContentIntent(pendingIntent);
		mNotificationManager.notify(notifyID, mBuilder.build());
	}

	public MagicLenGCM(Activity activity) {
		this(activity, null);
	}

	public MagicLenGCM(Activity activity, MagicLenGCMListener listener) {
		this.activity = activity;
		setMagicLenGCMListener(listener);
	}

	public Activity getActivity() {
		return activity;
	}

	public void setMagicLenGCMListener(MagicLenGCMListener listener) {
		this.listener = listener;
	}

	/**
	 * auto open GCM.
	 * <p>
	 * use MagicLenGCMListener to get register id.
	 */
	public GCMState startGCM() {
		return openGCM();
	}

	/**
	 * Only SUPPROT starts a registration. It returns NEED_REGISTER at once while the task runs,
	 * and the ID arrives later through gcmRegistered. Never null, because the default covers
	 * UNSUPPORT.
	 */
	public GCMState openGCM() {
		GCMState state = null;
		PlayServicesState playServicesState = checkPlayServices();
		switch (playServicesState) {
		case SUPPROT: {
			String regid = getRegistrationId();
			if (regid.isEmpty()) {
				registerInBackground();
				state = GCMState.NEED_REGISTER;
			} else {
				state = GCMState.AVAILABLE;
			}
			break;
		}
		case NEED_PLAY_SERVICE:
			state = GCMState.PLAY_SERVICES_NEED_PLAY_SERVICE;
			break;
		default: {
			state = GCMState.PLAY_SERVICES_UNSUPPORT;
			break;
		}
		}
		return state;
	}

	/**
	 * Returns "" and never null when no ID is stored or it was stored under another versionCode.
	 * MIN_VALUE as the default makes a missing version read as a mismatch.
	 */
	public String getRegistrationId() {
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			registrationId = "";
		} else {
			// Check if app was updated; if so, it must clear the registration
			// ID
			// since the existing regID is not guaranteed to work with the new
			// app version.  
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION,
					Integer.MIN_VALUE);
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion) {
				registrationId = "";
			}
		} 
		return registrationId;
	}

	/**
	 * @return Application's version code from the {@code PackageManager}.
	 */
	public int getAppVersion() {
		try {
			PackageInfo packageInfo = activity.getPackageManager()
					.getPackageInfo(activity.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @return Application's {@code SharedPreferences}.
	 */
	private SharedPreferences getGCMPreferences() {
		return activity.getSharedPreferences("GCMKEY", Context.MODE_PRIVATE);
	}

	/**
	 * SUCCESS gives SUPPROT. A user-recoverable error gives NEED_PLAY_SERVICE, with the one-shot
	 * dialog if enabled. Anything else gives UNSUPPORT.
	 */
	public PlayServicesState checkPlayServices() {
		PlayServicesState state = null;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if( showErrorDialog ){
					GooglePlayServicesUtil.getErrorDialog(resultCode, activity,
							PLAY_SERVICES_RESOLUTION_REQUEST).show();
					showErrorDialog = false;
				}
				LogUtil.e("GCM", "SENDER_ID = "  + SENDER_ID+
						"Need Play Service" + PlayServicesState.NEED_PLAY_SERVICE);
				state = PlayServicesState.NEED_PLAY_SERVICE;
			} else {
				state = PlayServicesState.UNSUPPORT;
			}
		} else {
			state = PlayServicesState.SUPPROT;
		}  
		return state;
	}
 
	
	/**
	 * Unlike checkPlayServices, this shows the dialog on every recoverable error and ignores
	 * showErrorDialog.
	 */
	public static PlayServicesState checkPlayServicesShowDialog( final Activity act) {
		PlayServicesState state = null;
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(act);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, act,
						PLAY_SERVICES_RESOLUTION_REQUEST).show();
				LogUtil.e("GCM", "SENDER_ID = "  + SENDER_ID+
						"Need Play Service" + PlayServicesState.NEED_PLAY_SERVICE);
				state = PlayServicesState.NEED_PLAY_SERVICE;
			} else {
				state = PlayServicesState.UNSUPPORT;
			}
		} else {
			state = PlayServicesState.SUPPROT;
		}
		return state;
	}

 

	/**
	 * Registers the application with GCM servers asynchronously.
	 * <p>
	 * Stores the registration ID and the app versionCode in the application's
	 * shared preferences.
	 */
	private void registerInBackground() {
		new AsyncTaskRegister().execute();
	}

	/**
	 * gcm.register blocks on the network, so it runs in doInBackground. onPostExecute then
	 * delivers the result on the main thread.
	 */
	private final class AsyncTaskRegister extends
			AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String regid = "";
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging
						.getInstance(activity);
				regid = gcm.register(SENDER_ID);
				if (regid != null && !regid.isEmpty()) {
					// The ID is stored before the listener is asked. A false reply then overwrites
					// it with "" under the current versionCode.
					storeRegistrationId(regid);
					if (listener != null) {
						if ( !listener.gcmSendRegistrationIdToAppServer(regid)) {
							LogUtil.e("tag", "gcmSendRegistrationIdToAppServer aaaaaaaaaaa");
							storeRegistrationId("");
							regid = "";
						}
					}
				} else {
					// fail register
					regid = "";
				}
			} catch (IOException ex) {
				// On IOException regid stays "", so onPostExecute reports failure.
				LogUtil.i("", "ex = " + ex.getMessage());
			}
			return regid;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (listener != null) {
				LogUtil.i("", "onPostExecute gcm.register msg = " + msg);
				// msg is never null: every failure path in doInBackground yields "". A non-empty
				// ID means success.
				listener.gcmRegistered(!msg.isEmpty(), msg.toString());
			}
		}
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 * 
	 * @param regId
	 *            registration ID
	 */
	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		// commit writes synchronously, and here it runs on the background thread.
		editor.commit();
	}
 

	/**
	 * Interface definition for a callback to be invoked when registerGCM
	 * finished.
	 */
	public interface MagicLenGCMListener {

		/**
		 * Called after a new registration ID was obtained and stored.
		 * <p>
		 * return true to complete register; false clears the stored ID.
		 */
		public boolean gcmSendRegistrationIdToAppServer( String regID );
		public void gcmRegistered(boolean successfull, String regID);
	}
}
