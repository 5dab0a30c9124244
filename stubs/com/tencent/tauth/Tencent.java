/*
 * Stand-in for the QQ open SDK com.tencent.tauth.Tencent (served by no registry). Sign-in is not
 * rebuilt: login completes at once, on the main thread, for the one stand-in account whose open id
 * and token are made from the app id; a share made with a valid session is kept and answered as
 * done. Nothing is sent anywhere and no activity is started.
 */
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

public class Tencent {

	/** Lifetime of a token handed out, in seconds (90 days). */
	private static final long TOKEN_LIFETIME = 90L * 24 * 3600;

	/** The shares made so far, oldest first. */
	static final List<Bundle> sharedBundles = new ArrayList<Bundle>();

	private final String appId;
	private String openId = "";
	private String accessToken = "";
	private long expiresAt = 0;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public int login(Activity activity, String scope, final IUiListener listener) {
		if (TextUtils.isEmpty(appId)) {
			post(listener, null, new UiError(-6, "appid is empty", null));
			return -1;
		}
		String digest = sha1(appId);
		setOpenId(digest.substring(0, 32).toUpperCase());
		setAccessToken(sha1(appId + ":" + openId).substring(0, 32).toUpperCase(),
				String.valueOf(TOKEN_LIFETIME));
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
			response.put("openid", openId);
			response.put("access_token", accessToken);
			response.put("expires_in", TOKEN_LIFETIME);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		post(listener, response, null);
		return 0;
	}

	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
		if (!isSessionValid()) {
			post(listener, null, new UiError(100030, "user not logged in", null));
			return;
		}
		synchronized (sharedBundles) {
			sharedBundles.add(new Bundle(params));
		}
		Log.d("Tencent", "share kept for " + openId + ": " + params);
		JSONObject response = new JSONObject();
		try {
			response.put("ret", 0);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		post(listener, response, null);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
				&& expiresAt > System.currentTimeMillis();
	}

	public String getAccessToken() {
		return accessToken;
	}

	public String getOpenId() {
		return openId;
	}

	/** Seconds until the token expires. */
	public long getExpiresIn() {
		return (expiresAt - System.currentTimeMillis()) / 1000L;
	}

	public void setAccessToken(String token, String expiresInSeconds) {
		accessToken = token == null ? "" : token;
		try {
			expiresAt = System.currentTimeMillis() + Long.parseLong(expiresInSeconds) * 1000L;
		} catch (NumberFormatException e) {
			expiresAt = 0;
		}
	}

	public void setOpenId(String openId) {
		this.openId = openId == null ? "" : openId;
	}

	private static void post(final IUiListener listener, final Object response, final UiError error) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error != null) {
					listener.onError(error);
				} else {
					listener.onComplete(response);
				}
			}
		});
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
