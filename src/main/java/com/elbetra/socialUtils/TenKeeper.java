/*
 * Stores a Tencent login session's open id, access token and expiry time in one preferences file,
 * and rebuilds a Tencent instance from them. writeAccessToken turns the token's lifetime into an
 * absolute expiry time, readAccessToken turns that back into the seconds that remain, and clear
 * wipes the file. Each method does nothing on a null context, and readAccessToken then returns
 * null.
 */
package com.elbetra.socialUtils;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.tauth.Tencent;

/**
 * 用于保存相应的SharePerference值
 */
public class TenKeeper {
    public static final String PREFERENCES_NAME = "CEP_QQ_sdk_android";
    public static final String KEY_UID = "openid";
    
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_EXPIRES_IN = "expires_in";

    /**
     * 保存 Tencent 对象到 SharedPreferences
     * 
     * @param context 应用程序上下文环境
     * @param token Tencent 对象
     */
    public static void writeAccessToken(Context context, Tencent token) {
        if (null == context || null == token) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString(KEY_UID, token.getOpenId());
        editor.putString(KEY_ACCESS_TOKEN, token.getAccessToken());
        // Stores an absolute expiry in milliseconds, so a lifetime of 7200 seconds written at time
        // T becomes T + 7,200,000.
        editor.putLong(KEY_EXPIRES_IN, System.currentTimeMillis()
                + token.getExpiresIn() * 1000L);
        editor.commit();
    }

    /**
     * 读取siteBoy， 并且将值传入Tencent
     * 
     * @param context 应该程序上下文环境
     * @return Tencent 对象
     */
    public static Tencent readAccessToken(Context context) {
        Tencent siteBoy = null;
        if (null == context) {
            return siteBoy;
        }

        siteBoy = Tencent.createInstance("YOUR_QQ_APP_ID", context);
        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        siteBoy.setOpenId(pref.getString(KEY_UID, ""));
        // Gives the token its remaining seconds, so 7,200,000 ms left becomes "7200"; a token
        // already past expiry gets a negative count, and with nothing stored the default 0 yields
        // a large negative one.
        siteBoy.setAccessToken(pref.getString(KEY_ACCESS_TOKEN, ""),
                String.valueOf((pref.getLong(KEY_EXPIRES_IN, 0L) - System
                        .currentTimeMillis()) / 1000L));

        return siteBoy;
    }

    /**
     * 清空Tencent数值
     * 
     * @param context 应用程序上下文环境
     */
    public static void clear(Context context) {
        if (null == context) {
            return;
        }

        SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME,
                Context.MODE_APPEND);
        SharedPreferences.Editor editor = pref.edit();
        editor.clear();
        editor.commit();
    }
}
