/*
 * Stand-in for Baidu push com.baidu.android.pushservice.PushManager (a vendor zip with native
 * libraries, served by no registry). There is no push service: startWork binds at once, making the
 * user id and channel id from the api key and this device, and broadcasts them inside the app as
 * ACTION_BIND (extras user_id, channel_id, error_code 0) for the app's push receiver; stopWork
 * unbinds and broadcasts ACTION_UNBIND.
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.util.Log;

import java.security.MessageDigest;

public class PushManager {

	public static final String ACTION_BIND = "com.baidu.android.pushservice.action.BIND_RESULT";
	public static final String ACTION_UNBIND = "com.baidu.android.pushservice.action.UNBIND_RESULT";

	private PushManager() {
	}

	public static void startWork(Context context, int loginType, String apiKey) {
		Intent result = new Intent(ACTION_BIND);
		result.setPackage(context.getPackageName());
		if (apiKey == null || apiKey.length() == 0) {
			result.putExtra("error_code", 10001);
		} else {
			String device = Settings.Secure.getString(context.getContentResolver(),
					Settings.Secure.ANDROID_ID);
			String digest = digest(apiKey + "," + context.getPackageName() + "," + device);
			result.putExtra("error_code", 0);
			result.putExtra("app_id", apiKey);
			// 18 decimal digits for the user id, 19 for the channel id.
			result.putExtra("user_id", Long.toString(Long.parseLong(digest.substring(0, 15), 16) % 1000000000000000000L));
			result.putExtra("channel_id", Long.toString(Long.parseLong(digest.substring(15, 30), 16) % 1000000000000000000L + 1000000000000000000L));
		}
		Log.d("PushManager", "bind result " + result.getExtras());
		context.sendBroadcast(result);
	}

	public static void stopWork(Context context) {
		Intent result = new Intent(ACTION_UNBIND);
		result.setPackage(context.getPackageName());
		result.putExtra("error_code", 0);
		context.sendBroadcast(result);
	}

	private static String digest(String text) {
		try {
			byte[] d = MessageDigest.getInstance("SHA-1").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : d) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
