/*
 * Signs the user out through static methods callable from any activity. With network and an empty
 * error message, it uploads the local database, reports the logout to the server with the device
 * id, wipes local login data and returns to onboarding. A non-empty error message skips the server
 * steps and wipes data at once; with no network, only a Wi-Fi settings dialog appears. One static
 * progress dialog spans these steps: showLoading creates it only when null, and cancelLoading
 * dismisses and clears it, which every failure path does before its toast.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.GCM.GCMHelper;
import com.elbetra.GCM.MagicLenGCM;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.LogoutAPI;
import com.elbetra.alarm.Alarm_ListView;
import com.elbetra.manager.SocialManager;
import com.elbetra.register.Register;
import com.elbetra.socialUtils.AccessTokenKeeper;
import com.elbetra.tool.FunctionCallBack;
import com.elbetra.tool.LogUtil;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;

import ly.count.android.api.Countly;

public class Logout extends Activity
{
	private static ProgressDialog loading;
	private static Boolean isLogout = false;

	/**
	 * A null act does nothing. A null errorMsg goes to clearAllData, because "".equals(null) is
	 * false.
	 */
	public static void logout(final Activity act, String errorMsg)
	{
        if (act != null)
        {
            LogUtil.i("logout logout", "errorMsg = " + errorMsg);
            if(!Register.hasInternetConnected(act))
            {
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(act);
                MyAlertDialog.setTitle(R.string.no_internet);
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        act.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                };

                MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                MyAlertDialog.setNegativeButton(R.string.cancel, null);
                MyAlertDialog.show();
            }
            else if("".equals(errorMsg))
            {
                showLoading(act);
                uploadDB(act);
            }
            else
            {
                clearAllData(act);
            }
        }
	}
	
	public static void uploadDB(final Activity act)
	{
		// Success continues to sendLogoutStatusToSever; an upload error stops the chain and leaves
		// every stored login value in place.
		MainActivity.upLoadDBToSetver(act, new FunctionCallBack() {
			
			@Override
			public void onFinish(String response) {
				Log.e("logout java","uploadDB response:"+response);
				sendLogoutStatusToSever(act);
			}
			
			@Override
			public void onError(Exception ex) {
				cancelLoading();
				Toast.makeText(act, R.string.upload_database_error, Toast.LENGTH_SHORT).show();
			}
		}, false);
	}
	
	/**
	 * With a non-null, non-empty registration id, the GCM helper's onFinish continues the logout;
	 * otherwise it goes straight to sendLogoutStatusToSever.
	 */
	public static void unRegisterGCM(final Activity act)
	{
		GCMHelper mGCMHelper= new GCMHelper(act);
		mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {

			@Override
			public void onFinish(String response) {
				Log.e("logout java","unRegisterGCM response:"+response);
				sendLogoutStatusToSever(act);
			}

			@Override
			public void onError(Exception ex) {
				LogUtil.e("GCM", "GCM Error ");
				cancelLoading();
				Toast.makeText(act, R.string.gcm_error, Toast.LENGTH_SHORT).show();						
			}
		});
		MagicLenGCM magicLenGCM = new MagicLenGCM(act);
		LogUtil.i("tag", "gcm id = " + magicLenGCM.getRegistrationId());
		if(magicLenGCM.getRegistrationId()!=null && !"".equals(magicLenGCM.getRegistrationId()))
			mGCMHelper.registerServer(magicLenGCM.getRegistrationId(), false);
		else
			sendLogoutStatusToSever(act);
	}
	
	public static void showLoading(Context c)
	{
		// Does nothing if a dialog already exists, so each step of the chain reuses one dialog
		// instead of stacking new ones.
		if (loading == null)
		{
			loading = ProgressDialog.show(c, null, null);
			loading.setContentView(R.layout.progress_dialog);
			loading.setIndeterminate(true);
			loading.show();
		}
	}
	
	public static void cancelLoading()
	{
		if(loading!= null)
		{
			loading.cancel();
			loading.dismiss();
			// Nulled so the next showLoading builds a fresh dialog.
			loading = null;
		}
	}
	
	public static void sendLogoutStatusToSever(final Activity act)
	{
		showLoading(act);
		LogoutAPI data = new LogoutAPI(act);

		final HashMap<String, String> param = new HashMap<String, String>();
		
		// The device's ANDROID_ID is sent as the "deviceId" parameter.
		String android_id = Settings.Secure.getString(act.getContentResolver(),
				Settings.Secure.ANDROID_ID);
		param.put("deviceId", android_id);
		
		data.setParams(param);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.e("logout java","sendLogoutStatusToSever response:"+response);
				// Any response, whatever its body, counts as success and clears data; only a
				// Volley error keeps the user signed in.
				clearAllData(act);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				cancelLoading();
				Toast.makeText(act, R.string.server_error, Toast.LENGTH_SHORT).show();
			}
		});

		data.getAPIData();
	}
	
	private static void clearAllData(final Activity act)
	{
		// The device disconnect runs only when the caller is MainActivity; other activities skip
		// it.
		if(act instanceof MainActivity)
		{
			((MainActivity)act).LogOutDisConnectDevice();
		}
		// Three preference files are emptied: login settings, alarms and "cny".
		SharedPreferences settings = act.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = settings.edit();
		PE.clear();
		PE.commit();

		SharedPreferences settings2 = act.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
		SharedPreferences.Editor PE2 = settings2.edit();
		PE2.clear();
		PE2.commit();

		final SharedPreferences shareCNY = act.getSharedPreferences("cny",
				Context.MODE_PRIVATE);
		final SharedPreferences.Editor PE_CNY = shareCNY.edit();
		PE_CNY.clear();
		PE_CNY.commit();


		MainActivity.changeDeviceStatus();

		// Static session fields are nulled so in-memory state matches the cleared preferences.
		ApplicationController.userID = null;
		ApplicationController.userSession = null;

		ApplicationController.userName = null;
		ApplicationController.userPassword = null;

		SocialManager.getInstance().logoutSinaAccount(act, new RequestListener(){
			@Override
			public void onComplete(String arg0) {
				// The Weibo token is cleared only on onComplete; an exception is ignored and
				// leaves it stored.
				AccessTokenKeeper.clear(act);
			}
			@Override
			public void onWeiboException(WeiboException arg0) {}});
		// Called right after starting the Weibo logout, not from its listener.
		cancelLoading();
		close(act);
	}
	
	public static void close(Activity act)
	{
		// CLEAR_TOP with NEW_TASK starts onboarding, and the calling activity is finished.
		Intent i = new Intent(act, onboarding.class);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(i);
		act.finish();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(this).activityStart(this);
		// Starts Countly and EasyTracker here and ends both in onStop, keeping the analytics
		// sessions paired.
		CGAConstant.setCountlyAndScreen("Profile_Logout", this);
	}

	@Override
	public void onStop()
	{
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
