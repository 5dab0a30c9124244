/*
 * Saves, restores and clears a QQ login session in one SharedPreferences file. writeAccessToken
 * stores the open id, the access token and an absolute expiry time in milliseconds.
 * readAccessToken builds a new Tencent instance and turns that expiry back into seconds remaining.
 * clear empties the file. All three methods must use the same file name and keys so that what one
 * writes the others can find.
 */
package com.zenmeria.socialUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

public class TencentKeeper{
	public static final String PREFERENCES_NAME = "CEP_QQ_sdk_android";
	public static final String KEY_UID = "openid";
	private static final String KEY_ACCESS_TOKEN = "access_token";
	private static final String KEY_EXPIRES_IN = "expires_in";


	/**
	 * 保存 accessToken 到 SharedPreferences
	 * 
	 * @param context
	 *            Activity 上下文环境
	 * @param token
	 *            Tencent 实例
	 */
	public static void writeAccessToken(Context context, Tencent token) {
		// With a null context or null token, nothing is written and no earlier values are changed.
		if (null == context || null == token) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(KEY_UID, token.getOpenId());
		editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
		// The expiry is stored as an absolute wall-clock time: now plus expiresIn seconds times
		// 1000. For example, 3600 s becomes now + 3,600,000 ms.
		editor.putLong(KEY_EXPIRES_IN, System.currentTimeMillis() + token.getExpiresIn()*1000L);
		// commit writes synchronously, so the values are on disk before the method returns.
		editor.commit();
	}	
	
	/**
	 * 从 SharedPreferences 读取 accessToken 信息
	 * 
	 * @param context
	 *            应用程序上下文环境
	 * @return 返回 Token 对象
	 */
	public static Tencent readAccessToken(Context context) {
		if (null == context) {
			return null;
		}
		// Each call creates and returns a new instance, filled from the stored values.
		Tencent token = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		token.setOpenId(pref.getString(KEY_UID, ""));
		// Remaining seconds are (stored expiry − now) / 1000, passed as a string. A session stored
		// at now + 3,600,000 ms reads back as "3600". With no stored expiry, the default 0 gives a
		// negative value.
		token.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""), String.valueOf((pref.getLong(KEY_EXPIRES_IN, 0)-System.currentTimeMillis())/1000));
		return token;
	}
	
	/**
	 * 清空 SharedPreferences 中 Token信息。
	 * 
	 * @param context
	 *            应用程序上下文环境
	 */
	public static void clear(Context context) {
		if (null == context) {
			return;
		}
		SharedPreferences pref = context.getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_APPEND);
		SharedPreferences.Editor editor = pref.edit();
		editor.clear();
		editor.commit();
	}
}
