package com.elbetra.GCM;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ralbero.R;
import com.elbetra.IDT_Wristband.onboarding;
import com.elbetra.tool.LogUtil;

/**
 * Posts a local notification for each GCM data message, and only while pushes are enabled.
 * Send-error and deleted types are only logged; other types are ignored.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {
	static private String tag =  "GcmBroadcastReceiver";
	/**
	 * This is incremented after each post, so successive pushes get distinct IDs and do not
	 * replace each other. Being static, it starts again at 0 when the process restarts.
	 */
	public static int NOTIFICATION_ID=0;
	public static String KEY_GCM="KEY_GCM";
	public static String GCM_FRIEND_TAB="GCM_FRIEND_TAB";
	public static String GCM_GROUP_TAB="GCM_GROUP_TAB";
	public static String COME_FORM_PUSH="COME_FORM_PUSH";
	/**
	 * Formats a bundle for logging. The bundle must be non-null. An empty bundle gives "Bundle{
	 * }Bundle".
	 */
	public static  String bundle2string(Bundle bundle) {
	    String string = "Bundle{";
	    for (String key : bundle.keySet()) {
	      string += " " + key + " => " + bundle.get(key) + ";";
	    }
	    string += " }Bundle";
	    return string;
	  }
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.i(tag, " GcmBroadcastReceiver IsSupportGCM " + GCMHelper.IsSupportGCM(context)
				+ " isReceive = " + GCMHelper.IsReceiveGCM(context));

		if (GCMHelper.IsSupportGCM(context) && GCMHelper.IsReceiveGCM(context)) {
			Bundle extras = intent.getExtras();
			LogUtil.i(tag, "GcmBroadcastReceiver "+bundle2string(extras));
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
			// The getMessageType() intent parameter must be the intent you
			// received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);
			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/**
				 * Filter messages based on message type. Since it is likely
				 * that GCM will be extended in the future with new message
				 * types, just ignore any message types you're not interested
				 * in, or that you don't recognize.
				 * */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					Log.i(this.getClass() + " GCM ERROR", extras.toString());
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					Log.i(this.getClass() + " GCM DELETE", extras.toString());
					// If it's a regular GCM message, do some work.
				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					Log.i(this.getClass() + " GCM MESSAGE", extras.toString());
					
					Log.d("jdoe","jdoe push : "+extras.getString("index"));
					// A launcher-style intent to onboarding. KEY_GCM always names the friend tab,
					// and COME_FORM_PUSH carries the push's "index" value.
					Intent i = new Intent(context, onboarding.class);
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_LAUNCHER);


					String index = extras.getString("index");
					Log.d(tag,"index : "+index);
					
					i.putExtra(KEY_GCM, GCM_FRIEND_TAB);
					
					Log.d(tag,"gcm push : "+extras.getString("message"));
					i.putExtra(COME_FORM_PUSH, extras.getString("index"));
					
					// Request code 0 with an equal intent means each new push cancels the previous
					// PendingIntent. Only the newest notification keeps a live tap action carrying
					// its own extras.
					MagicLenGCM.sendLocalNotification(context,NOTIFICATION_ID, R.drawable.appicon_144, "HeHa",extras.getString("message") == null ? "" : extras.getString("message"),"",true , PendingIntent.getActivity(context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT));
					NOTIFICATION_ID++;
				}
			}
			// Reached only when pushes are enabled; otherwise no result code is set.
			setResultCode(Activity.RESULT_OK);
		}
	}
}
