/*
 * Registers the device for push messages and reports its token to the app's server, together with
 * a push on/off flag kept in shared preferences. register() asks MagicLenGCM for a token. A token
 * already stored for this app version is saved and sent at once, while a new one arrives later in
 * the gcmRegistered callback and is sent from there. Both registerServer overloads send
 * deviceType, deviceToken and status through RegisterDeviceTokenAPI, and the second also sends a
 * Baidu channel ID. Each passes the server's reply or failure to the FunctionCallBack set by
 * setFunctionCallBackListener.
 */
package com.zenmeria.GCM;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.RegisterDeviceToken;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.RegisterDeviceTokenAPI;
import com.zenmeria.tool.FunctionCallBack;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;

import java.util.HashMap;

public class GCMHelper {

	public static final String KEY_GCM_PUSHNOTIFICATION = "pushNotification";
	public static final String KEY_GCM_SUPPORT = "key_gcm_support";
	private String tag = "GCM";
	Activity act;
	/**
	 * This field is read when each server reply arrives, not when the request is made, so it still
	 * takes effect if set after registerServer but before the reply. If it is null, replies are
	 * only logged.
	 */
	FunctionCallBack listener;
	
	public GCMHelper(Activity act){
		this.act = act;
	}
	
	public static void receiveGCM(Context context, boolean receive)
	{
		SharedPreferences sp = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
    	SharedPreferences.Editor ed = sp.edit();
    	// commit() writes synchronously, so an isReceiveGCM call right after sees the new value.
    	// The server learns of the change only on the next registerServer call, which reads the
    	// flag when it builds its parameters.
    	ed.putBoolean(KEY_GCM_PUSHNOTIFICATION, receive);
    	ed.commit();
	}
	
	public static boolean isReceiveGCM(Context context)
	{
		SharedPreferences sp = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		// Defaults to true, so push stays on until receiveGCM(context, false) has been stored.
		return sp.getBoolean(KEY_GCM_PUSHNOTIFICATION, true);
	}
	
	
	public void setFunctionCallBackListener(FunctionCallBack listener){
		this.listener = listener;
	}
	
	public MagicLenGCM.GCMState register()
	{
		MagicLenGCM mMagicLenGCM = new MagicLenGCM(this.act, new MagicLenGCM.MagicLenGCMListener() {
            @Override
            public void gcmRegistered(boolean successfull, String regID) {
            	
            	Logger.log("mRegId = "+regID);
            	String inputName = "";
            	try{
    				SharedPreferences sharedPref = act.getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
    				String countryCode = sharedPref.getString("areacode", "");
    				String username = sharedPref.getString("userPhone", "");
    				// With areacode "44" and userPhone "7000" this gives "+44 7000". Missing
    				// values give "+ ", and an exception leaves the empty string.
    				inputName = "+"+countryCode+" "+username; 
    			}catch(Exception e){}
            	
                if (!StringUtil.isNullOrEmpty(regID)) {
                	PrefsHandler.instance().setPushGCMRegId(regID);
                	// A non-empty ID is cached through PrefsHandler and sent to the server. An
                	// empty one, which MagicLenGCM reports when registration fails, is only
                	// logged.
                	GoogleAnalyticsHandler.instance().logEvent(GCMHelper.this.getClass().getName(), getClass().getName(), "gcm push reg success",
                			"gcmRegistered", null, "&cd2", inputName, "&uid", inputName);
                	Logger.log(regID);
                	registerServer(regID, true);
                } else {
                	GoogleAnalyticsHandler.instance().logEvent(GCMHelper.this.getClass().getName(), getClass().getName(), "gcm push reg failed",
                			"gcmRegistered", null, "&cd2", inputName, "&uid", inputName);
                	Logger.log("mRegId = error");
                }
            }

            @Override
            public boolean gcmSendRegistrationIdToAppServer(String regID) {
                // Returning true keeps the newly stored ID instead of having MagicLenGCM clear it.
                return true;
            }
        });
        MagicLenGCM.GCMState state = mMagicLenGCM.startGCM();
        // AVAILABLE means a token stored for the current app version already exists, so it is
        // saved under "GCM_RegID" and sent now. NEED_REGISTER leaves the sending to gcmRegistered,
        // and the Play Services states send nothing.
        if(state == MagicLenGCM.GCMState.AVAILABLE)
        {
        	//Store RegID to share preference
        	MagicLenGCM magicLenGCM = new MagicLenGCM(act);
        	SharedPreferences sharedPref = act.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        	SharedPreferences.Editor PE = sharedPref.edit();
        	PE.putString("GCM_RegID", magicLenGCM.getRegistrationId());
        	PE.commit();
        	
        	registerServer(magicLenGCM.getRegistrationId(), true);
        }
        Logger.log("mMagicLenGCM status = "+state);
        return state;
	}
	
	
	/**
	 * 
	 * @param deviceToken : GCM registration ID
	 * @param login
	 */
	public void registerServer(String deviceToken, boolean login)
	{
		Crashlytics.setString("gcm reg id/device token", deviceToken);
		RegisterDeviceTokenAPI api = new RegisterDeviceTokenAPI(act);
		HashMap<String, String> params = new HashMap<String, String>();
		
		//Android=2, BD=3
		params.put("deviceType", "2");
		// Status is sent as "1" while push is on, which includes a flag that was never set, and as
		// "0" after receiveGCM(context, false).
		params.put("deviceToken", deviceToken);
		
		//1="true" as On , 0= "false" as Off
		params.put("status", isReceiveGCM(act) ? 1 +"": 0+"");
		Logger.log("status "+(isReceiveGCM(act) ? 1 : 0) +" \n deviceToken = "+deviceToken);
		api.setParams(params);
		api.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				Logger.log("response:"+response);
				Gson gson = new Gson();
				// The parsed object is only checked for null and logged. The listener receives the
				// raw response string whatever it contains.
				RegisterDeviceToken j = gson.fromJson(response, RegisterDeviceToken.class);
				if (j == null) {
					Logger.log("Result = null");
				}
				if(listener != null)
					listener.onFinish(response);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log("onErrorResponse "+error);
				// Volley failures reach the listener as onError(null), so the error detail appears
				// only in the log.
				if(listener != null)
					listener.onError(null);
			}
		});
		
		api.getAPIData();
	}
	
	
	/**
	 * 
	 * @param deviceToken : Device Token or baidu User ID
	 * @param login
	 */
	public void registerServer(String deviceToken, boolean login, String baiduChannelId)
	{
		// Builds the same request as the token overload, but with deviceType "3" and an extra
		// baiduChannelId parameter. Its replies go to the same listener field.
		Crashlytics.setString("baidu user id/device token", deviceToken);
		Crashlytics.setString("baidu channel id", baiduChannelId);
		RegisterDeviceTokenAPI api = new RegisterDeviceTokenAPI(act);
		HashMap<String, String> params = new HashMap<String, String>();
		
		//Android=2, BD=3
		params.put("deviceType", "3");
		params.put("baiduChannelId", baiduChannelId);
		params.put("deviceToken", deviceToken);
		
		//1="true" as On , 0= "false" as Off
		params.put("status", isReceiveGCM(act) ? 1 +"": 0+"");
		Logger.log("status "+(isReceiveGCM(act) ? 1 : 0) +" \n deviceToken = "+deviceToken+"\n channel ID = "+ baiduChannelId);
		api.setParams(params);
		api.setApiDataResponeInterface(new APIDataResponeInterface() {
			
			@Override
			public void onResponse(String response) {
				Logger.log("123response:"+response);
				Gson gson = new Gson();
				RegisterDeviceToken j = gson.fromJson(response, RegisterDeviceToken.class);
				if (j == null) {
					Logger.log("123result = null");
				}
				if(listener != null)
					listener.onFinish(response);
			}
			
			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log("onErrorResponse "+error);
				if(listener != null)
					listener.onError(null);
			}
		});
		Logger.log("ACTION!!");
		api.getAPIData();
		Logger.log("DONE");
	}
}
