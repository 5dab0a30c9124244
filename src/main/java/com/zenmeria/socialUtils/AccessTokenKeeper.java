/*
 * Saves and restores a Weibo OAuth token through one private SharedPreferences file:
 * writeAccessToken stores the uid, the token and the expiry time, readAccessToken rebuilds a token
 * from them, and clear empties the file. All three methods share the file and key constants below,
 * so changing any of them leaves tokens saved under the old names unreadable.
 */
package com.zenmeria.socialUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Keeps a Weibo authorisation (uid, token, absolute expiry) in one preferences file, the same way
 * TencentKeeper keeps the QQ session.
 */
public class AccessTokenKeeper {
	private static final String PREFERENCES_NAME = "CEP_weibo_sdk_android";
	private static final String KEY_UID = "uid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		if (null == context || null == token) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getUid());
		editor.putString(KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_IN, token.getExpiresTime());
		// commit writes synchronously before it returns, so a readAccessToken call right after
		// sees the new values.
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		if (null == context) {
			return null;
		}
		// When nothing has been saved, a token is still returned, built from the defaults below,
		// so callers must check whether it is valid rather than test for null.
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		token.setUid(pref.getString(KEY_UID, ""));
		token.setToken(pref.getString(KEY_ACCESS_TOKEN, ""));
		// Read back with setExpiresTime, the counterpart of the getExpiresTime used when writing,
		// so the same absolute time round-trips.
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_IN, 0));
		return token;
	}

	public static void clear(Context context) {
		if (null == context) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Removes every key in this preferences file, not only the three that writeAccessToken
		// puts there.
		editor.clear();
		editor.commit();
	}
}
