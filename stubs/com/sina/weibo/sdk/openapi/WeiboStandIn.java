/*
 * Part of the stand-in for the old Weibo SDK (served by no registry): what the stand-in Weibo
 * holds. There is one account per app key, its uid and token made from that key; the tokens it
 * has handed out (and revoked), and the statuses posted with them. The open-API stand-ins answer
 * from this, on the main thread, in Weibo's JSON shapes.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class WeiboStandIn {

	/** Lifetime of a token handed out, in seconds (30 days). */
	static final long TOKEN_LIFETIME = 30L * 24 * 3600;

	private static final Map<String, String> uidByToken = new HashMap<String, String>();
	private static final List<String> statuses = new ArrayList<String>();

	private WeiboStandIn() {
	}

	/** Signs in the stand-in account of appKey; the values WeiboAuthListener.onComplete gets. */
	public static synchronized Bundle authorize(String appKey) {
		String digest = sha1(appKey);
		String uid = Long.toString(Long.parseLong(digest.substring(0, 8), 16) % 9000000000L + 1000000000L);
		String token = "2.00" + sha1(appKey + ":" + uid).substring(0, 28);
		uidByToken.put(token, uid);
		Bundle values = new Bundle();
		values.putString("uid", uid);
		values.putString("access_token", token);
		values.putString("expires_in", String.valueOf(TOKEN_LIFETIME));
		return values;
	}

	public static String errorJson(int code, String error) {
		return "{\"error\":" + JSONObject.quote(error) + ",\"error_code\":" + code
				+ ",\"request\":\"\"}";
	}

	/** The uid of a token this stand-in handed out and has not revoked, else null. */
	static synchronized String uidOf(Oauth2AccessToken token) {
		if (token == null || !token.isSessionValid()) {
			return null;
		}
		String uid = uidByToken.get(token.getToken());
		return uid != null && uid.equals(token.getUid()) ? uid : null;
	}

	static synchronized void revoke(Oauth2AccessToken token) {
		uidByToken.remove(token.getToken());
	}

	static String userJson(String uid) {
		return "{\"id\":" + uid + ",\"idstr\":\"" + uid + "\",\"screen_name\":\"weibo_" + uid
				+ "\",\"name\":\"weibo_" + uid + "\",\"statuses_count\":" + countStatuses(uid) + "}";
	}

	/** Keeps a status posted by uid and returns it as Weibo's status JSON. */
	static synchronized String keepStatus(String uid, String text, int picWidth, int picHeight) {
		long id = statuses.size() + 1;
		String created = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.US).format(new Date());
		String json = "{\"created_at\":" + JSONObject.quote(created) + ",\"id\":" + id
				+ ",\"idstr\":\"" + id + "\",\"text\":" + JSONObject.quote(text == null ? "" : text)
				+ ",\"uid\":\"" + uid + "\""
				+ (picWidth > 0 ? ",\"pic_width\":" + picWidth + ",\"pic_height\":" + picHeight : "")
				+ "}";
		statuses.add(json);
		return json;
	}

	private static synchronized int countStatuses(String uid) {
		int n = 0;
		for (String s : statuses) {
			if (s.contains("\"uid\":\"" + uid + "\"")) {
				n++;
			}
		}
		return n;
	}

	/** Hands an answer (or, when error is set, a WeiboException) to listener on the main thread. */
	static void deliver(final RequestListener listener, final String response, final String error) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onWeiboException(new WeiboException(error));
				} else {
					listener.onComplete(response);
				}
			}
		});
	}

	static String invalidToken() {
		return errorJson(21332, "invalid_access_token");
	}

	private static String sha1(String text) {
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
