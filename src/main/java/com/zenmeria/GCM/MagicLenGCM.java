package com.zenmeria.GCM;

import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.pelraro.libcore.Logger;

/**
 * Use GoogleCloudMessaging to develop GCM
 */
public class MagicLenGCM {
	private MagicLenGCMListener listener;
	private static final String PROPERTY_REG_ID = "registration_id";
	private static final String PROPERTY_APP_VERSION = "appVersion";
	/**
	 * This flag is static and shared by all instances. checkPlayServices clears it after one
	 * dialog, so each setShowErrorDialog(true) allows at most one dialog.
	 */
	private static boolean showErrorDialog = false ;

	public static void setShowErrorDialog(boolean canShow){
		showErrorDialog = canShow;
	}
	/**
	 * GCM sender ID.
	 */
	public static String SENDER_ID = "YOUR_GCM_SENDER_ID";
	/**
	 * Request code for the Play Services error dialog. The activity sees its result in
	 * onActivityResult under this code.
	 */
	public static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;

	private Activity activity;

	public interface MagicLenGCMListener {
		/**
		 * GCM registered Back call
		 * 
		 * @param successfull
		 * @param regID
		 */
		public void gcmRegistered(boolean successfull, String regID);

		/**
		 * Send Registration ID To App Server
		 * 
		 * @param regID
		 * @return false if the registration ID should be discarded
		 */
		public boolean gcmSendRegistrationIdToAppServer(String regID);
	}

	/**
	 * check if your device supports GCM
	 */
	public enum PlayServicesState {
		SUPPROT, NEED_PLAY_SERVICE, UNSUPPORT
	}

	/**
	 * return State GCM status
	 */
	public enum GCMState {
		/**
		 * need play services to use gcm
		 */
		PLAY_SERVICES_NEED_PLAY_SERVICE,
		/**
		 * PlayServices is not supported
		 */
		PLAY_SERVICES_UNSUPPORT,
		/**
		 * no stored registration ID; registration started in background
		 */
		NEED_REGISTER,
		/**
		 * gcm is available
		 */
		AVAILABLE,
	}

	/**
	 * 
	 * @param context
	 * @param notifyID
	 *            Notification ID
	 * @param largeIcon
	 *            big icon
	 * @param drawableSmallIcon
	 *            small icon resource Id
	 * @param title
	 *            Notification Title
	 * @param msg
	 *            Notification content
	 * @param info
	 *            unused
	 * @param group
	 *            Group to stack similar notification
	 * @param inboxStyle
	 *            Style
	 * @param autoCancel
	 *            is automatic cancel
	 * @param pendingIntent
	 *            Intent
	 */
	public static void sendLocalNotification(Context context, int notifyID, Bitmap largeIcon, int drawableSmallIcon,
			String title, String msg, String info, String group, NotificationCompat.BigTextStyle inboxStyle, boolean autoCancel, PendingIntent pendingIntent) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Every notification is marked as its group's summary. Posting again with the same
		// notifyID replaces the earlier one.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(context)

				.setDefaults(NotificationCompat.DEFAULT_ALL)
				.setLargeIcon(largeIcon)
				.setSmallIcon(drawableSmallIcon)
				.setContentTitle(title)
				.setContentText(msg)
				.setGroup(group)
				.setGroupSummary(true)
				.setAutoCancel(autoCancel)
				.setColor(0x404040);

		// With no style the notification shows only the single-line content text.
		if(inboxStyle != null)
			mBuilder.setStyle(inboxStyle);
		
		mBuilder.setContentIntent(pendingIntent);
		
		mNotificationManager.notify(notifyID, mBuilder.build());
	}

	public MagicLenGCM(Activity activity) {
		this(activity, null);
	}

	/**
	 * 
	 * @param activity
	 *            your Activity that you want to get GCM event call back
	 * @param listener
	 *            MagicLenGCMListener
	 */
	public MagicLenGCM(Activity activity, MagicLenGCMListener listener) {
		this.activity = activity;
		setMagicLenGCMListener(listener);
	}

	public Activity getActivity() {
		return this.activity;
	}

	/**
	 * set gcm listener
	 * 
	 * @param listener
	 *            MagicLenGCMListener
	 */
	public void setMagicLenGCMListener(MagicLenGCMListener listener) {
		this.listener = listener;
	}

	/**
	 * Check if your device supports GCM, if yes register your device
	 * 
	 * @return GCMState
	 */
	public GCMState startGCM() {
		return openGCM();
	}

	/**
	 * open GCM
	 * 
	 * @return GCMState
	 */
	public GCMState openGCM() {
		// Only SUPPROT with no usable stored ID starts registration. It returns NEED_REGISTER at
		// once, and the outcome comes later through gcmRegistered.
		GCMState gcmState = GCMState.AVAILABLE;
		switch (checkPlayServices()) {
		case SUPPROT:
			String regid = getRegistrationId();
			if (regid.isEmpty()) {
				registerInBackground();
				gcmState = GCMState.NEED_REGISTER;
			} else
				gcmState = GCMState.AVAILABLE;
			break;
		case NEED_PLAY_SERVICE:
			gcmState = GCMState.PLAY_SERVICES_NEED_PLAY_SERVICE;
			break;
		case UNSUPPORT:
			gcmState = GCMState.PLAY_SERVICES_UNSUPPORT;
			break;
		}
		return gcmState;
	}

	/**
	 * get Registration Id
	 * 
	 * @return RegistrationId
	 */
	public String getRegistrationId() {
		// Returns "" when no ID is stored or when it was stored under another versionCode.
		final SharedPreferences prefs = getGCMPreferences();
		String registrationId = prefs.getString(PROPERTY_REG_ID, "");
		if (registrationId.isEmpty()) {
			registrationId = "";
		} else {
			// Check if app was updated; if so, it must clear the registration
			// ID
			// since the existing regID is not guaranteed to work with the new
			// app version.
			int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
			int currentVersion = getAppVersion();
			if (registeredVersion != currentVersion)
				registrationId = "";
		}
		return registrationId;
	}

	/**
	 * Get application version
	 * 
	 * @return Application Version Code
	 */
	public int getAppVersion() {
		try {
			// The app's own package always exists, so a lookup failure is rethrown unchecked.
			PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	private SharedPreferences getGCMPreferences() {
		// A separate preference file holds the ID together with the versionCode it was stored
		// under.
		return activity.getSharedPreferences("GCMKEY", Context.MODE_PRIVATE);
	}

	/**
	 * check Google play services support
	 * 
	 * @return return PlayServicesState
	 */
	public PlayServicesState checkPlayServices() {
		PlayServicesState playServicesState = PlayServicesState.SUPPROT;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);
		// A recoverable error gives NEED_PLAY_SERVICE, any other failure gives UNSUPPORT. The
		// dialog is shown only while showErrorDialog is set.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				if(showErrorDialog){
					GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
					showErrorDialog = false;
				}
				Logger.log("SENDER_ID = "+ MagicLenGCM.SENDER_ID + "Need Play Service"+PlayServicesState.NEED_PLAY_SERVICE);
				playServicesState = PlayServicesState.NEED_PLAY_SERVICE;
			} else 
				playServicesState = PlayServicesState.UNSUPPORT;
		}
		return playServicesState;
	}
	
	/**
	 * Unlike checkPlayServices, this shows the dialog on every recoverable error and ignores the
	 * flag.
	 */
	public static PlayServicesState checkPlayServicesShowDialog(Activity act) {
		PlayServicesState playServicesState = PlayServicesState.SUPPROT;
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(act);
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, act, PLAY_SERVICES_RESOLUTION_REQUEST).show();
				Logger.log("SENDER_ID = "+ MagicLenGCM.SENDER_ID + "Need Play Service"+PlayServicesState.NEED_PLAY_SERVICE);
				playServicesState = PlayServicesState.NEED_PLAY_SERVICE;
			} else 
				playServicesState = PlayServicesState.UNSUPPORT;
		}
		return playServicesState;
	}

	private void registerInBackground() {
		// gcm.register blocks on the network, so it runs off the main thread.
		new AsyncTaskRegister().execute();
	}

	private final class AsyncTaskRegister extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String msg = "";
			// An exception from register leaves msg as "", which onPostExecute reports as a failed
			// registration.
			try {
				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(activity);
				msg = gcm.register(SENDER_ID);

				if (msg != null && !msg.isEmpty()) {
					// The ID is stored before the listener is asked, so a rejected ID is
					// overwritten right after.
					storeRegistrationId(msg);

					// Let the listener pass the registration ID to the app
					// server; discard it if that fails.
					if (listener != null) {
						if (!listener.gcmSendRegistrationIdToAppServer(msg)) {
							Logger.log("gcmSendRegistrationIdToAppServer aaaaaaaaaaa");
							// An empty stored ID makes getRegistrationId return "", so the next
							// openGCM registers again.
							storeRegistrationId("");
							msg = "";
						}
					}
				} else
					msg = "";

			} catch (Exception ex) {
				Logger.log("ex = " + ex.getMessage());
				msg = "";
			}
			return msg;
		}

		@Override
		protected void onPostExecute(String msg) {
			if (listener != null) {
				Logger.log("onPostExecute gcm.register msg = " + msg);
				// doInBackground never returns null, so isEmpty is safe here. Success means only
				// that msg is non-empty.
				listener.gcmRegistered(!msg.isEmpty(), msg.toString());
			}
		}
	}

	private void storeRegistrationId(String regId) {
		final SharedPreferences prefs = getGCMPreferences();
		// The versionCode is saved next to the ID, so an app update invalidates it.
		int appVersion = getAppVersion();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.commit();
	}
}
