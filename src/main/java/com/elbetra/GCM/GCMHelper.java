/*
 * Registers this device's push token with the app's server and keeps the user's push on/off choice
 * in the shared login preferences. register() asks MagicLenGCM for a GCM registration ID. A cached
 * ID is sent at once, while a new one arrives later through the gcmRegistered callback, and both
 * paths end in registerServer. registerServer sends the token with a device type and a status of 1
 * or 0 taken from IsReceiveGCM. It passes the raw server reply, or a failure, to the optional
 * FunctionCallBack listener.
 */
package com.elbetra.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.elbetra.Community.GsonModel.RegisterDeviceToken;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.RegisterDeviceTokenAPI;
import com.elbetra.tool.FunctionCallBack;
import com.sina.weibo.sdk.utils.LogUtil;

import java.util.HashMap;

public class GCMHelper {
	private String tag="GCM";
	Activity act;
	public GCMHelper(Activity act){
		this.act=act;
	}
	public static final String KEY_GCM_SUPPORT="key_gcm_support";
	/**
	 * Stores the flag under key_gcm_support in the shared login preferences; commit() writes
	 * synchronously before returning.
	 */
	public static void setSupportGCM(Context context,boolean isSupport) {
		SharedPreferences sp = context.getSharedPreferences(login.SHARE_PREF_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(KEY_GCM_SUPPORT, isSupport);
		ed.commit();
	}

	public final static String KEY_GCM_PUSHNOTIFICATION="pushNotification";
	
	/**
	 * Returns true without reading the stored key_gcm_support flag, so GcmBroadcastReceiver's
	 * check depends only on IsReceiveGCM.
	 */
	public static boolean IsSupportGCM(Context context) {
		return true;
	}
	
	public static void ReceiveGCM(Context context,boolean receive) {
		SharedPreferences sp = context.getSharedPreferences(login.SHARE_PREF_KEY,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(KEY_GCM_PUSHNOTIFICATION, receive);
		ed.commit();
	}

	/**
	 * Defaults to true when ReceiveGCM was never called, so push is on for a fresh install.
	 */
	public static boolean IsReceiveGCM(Context context) {
		SharedPreferences sp = context.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		boolean isSupport = sp.getBoolean(KEY_GCM_PUSHNOTIFICATION, true);
		return isSupport;
	}
	
	/**
	 * Optional, and read only when a server response or error arrives, so it must be set before
	 * that point to get the result.
	 */
	FunctionCallBack listener;
	public void setFunctionCallBackListener(FunctionCallBack listener){
		this.listener=listener;
	}

	public MagicLenGCM.GCMState register(){
		MagicLenGCM mMagicLenGCM = new MagicLenGCM(act, new MagicLenGCM.MagicLenGCMListener() {
			@Override
			public boolean gcmSendRegistrationIdToAppServer(String regID) {
				return true;
			}
			@Override
			public void gcmRegistered(boolean successfull, String regID) {
				LogUtil.i(tag, "mRegId = " + regID); 
				// A null or empty ID means GCM registration failed, and nothing is sent to the
				// server.
				if (regID != null && !regID.isEmpty()) {
					registerServer(regID,true);
				} else {
					LogUtil.e(tag, "mRegId = error");
				}
			}
		});
		MagicLenGCM.GCMState state = mMagicLenGCM.startGCM(); 
		// AVAILABLE means an ID for the current app version is already cached, so it is sent here
		// directly. NEED_REGISTER leaves the sending to the async gcmRegistered callback, and the
		// Play Services states send nothing.
		if(state == MagicLenGCM.GCMState.AVAILABLE){
			MagicLenGCM magicLenGCM = new MagicLenGCM(act);
			String regID =  magicLenGCM.getRegistrationId(); 
			registerServer(regID,true);
		}
		LogUtil.i(tag, "mMagicLenGCM status = "+ state); 
		return state;
	}

	public void registerServer(String deviceToken, boolean login) {
		RegisterDeviceTokenAPI api = new RegisterDeviceTokenAPI(act);
		HashMap<String, String> params = new HashMap<String, String>();
		// Device type 2 marks a GCM token; the Baidu overload below sends 3.
		params.put("deviceType", "2");
		params.put("deviceToken", deviceToken);
		// Gives 1 when push is enabled (the default) and 0 once ReceiveGCM(false) has been stored.
		params.put("status", IsReceiveGCM(act) ? 1 + "" : 0 + "");

		LogUtil.i(tag, "status " + (IsReceiveGCM(act) ? 1 : 0) + " \n deviceToken = " + deviceToken);
		api.setParams(params);
		api.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				LogUtil.i(tag, "response:" + response);
				Gson gson = new Gson();
				RegisterDeviceToken j = null;
				try {
					j = gson.fromJson(response,
							RegisterDeviceToken.class);
				} catch (JsonParseException e) {
					LogUtil.e(tag, "parse error " + e);
				}
				// A parse failure is only logged; the listener still receives the raw response
				// below.
				if (j == null) {
					LogUtil.e(tag, "result = null");
				}
				if (listener != null) {
					listener.onFinish(response);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(tag, "onErrorResponse " + error);
				if (listener != null) {
					// The VolleyError is not passed on; the listener only gets null.
					listener.onError(null);
				}
			}
		});
		api.getAPIData();
	}

	public void registerServer(String deviceToken, boolean login, String baiduChannelId) {
		RegisterDeviceTokenAPI api = new RegisterDeviceTokenAPI(act);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("deviceType", "3");
		// Same request as the GCM overload, plus the Baidu channel ID and deviceType 3.
		params.put("baiduChannelId", baiduChannelId);
		params.put("deviceToken", deviceToken);
		params.put("status", IsReceiveGCM(act) ? 1 + "" : 0 + "");

		LogUtil.i("baidu push", "status " + (IsReceiveGCM(act) ? 1 : 0) + " \n deviceToken = " + deviceToken + "\n channel ID = " + baiduChannelId);
		api.setParams(params);
		api.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				LogUtil.i("baidu push", "123response:" + response);
				Gson gson = new Gson();
				RegisterDeviceToken j = null;
				try {
					j = gson.fromJson(response,
							RegisterDeviceToken.class);
				} catch (JsonParseException e) {
					LogUtil.e("baidu push", "parse error " + e);
				}
				if (j == null) {
					LogUtil.e("baidu push", "123result = null");
				}
				if (listener != null) {
					listener.onFinish(response);
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e(tag, "onErrorResponse " + error);
				if (listener != null) {
					listener.onError(null);
				}
			}
		});
		api.getAPIData();
	}
}
