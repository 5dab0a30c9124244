/*
 * Static helpers carry out logging out. logout checks connectivity, then either uploads the
 * database first or, when an error message is given, skips straight to clearing local data. The
 * normal chain runs uploadDatabase, sendLogoutStatusToSever, clearAllData and close, which returns
 * to OnboardingActivity; uploadDB and unRegisterGCM are other entry points that also end in
 * sendLogoutStatusToSever. One static progress dialog is shared by every step through showLoading
 * and cancelLoading, and any failure in the chain stops it with a toast and leaves the user's data
 * in place.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.zenmeria.GCM.GCMHelper;
import com.zenmeria.GCM.MagicLenGCM;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.LogoutAPI;
import com.zenmeria.alarm.Alarm_ListView;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.register.RegisterActivity;
import com.zenmeria.socialUtils.AccessTokenKeeper;
import com.zenmeria.tool.FunctionCallBack;
import com.crashlytics.android.Crashlytics;
import com.ralbero.R;
import com.ralbero.dbsync.AlarmManagerHandler;
import com.ralbero.dbsync.DBSyncHandler;
import com.ralbero.dbsync.DBSyncService;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.HashMap;

public class LogoutActivity extends Activity {
	
	/**
	 * Held statically so one step can hide what an earlier step showed; showLoading creates a
	 * dialog only while this is null.
	 */
	private static ProgressDialog loading;
	private static Boolean isLogout = false;
	/**
	 * A non-empty errorMsg marks a forced logout: the message is toasted and the server is not
	 * contacted. Without a network, though, only the Wi-Fi dialog appears and nothing is cleared,
	 * even for a forced logout.
	 */
	public static void logout(final Activity act, final String errorMsg){
		if(act == null){
			return;
		}
		if(!StringUtil.isNullOrEmpty(errorMsg)){
			
			// Toasts must be created on a looper thread, so calls from other threads post the
			// toast to the main looper.
			if (Looper.myLooper() != Looper.getMainLooper()) {
				try {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							
							Toast.makeText(act, errorMsg, Toast.LENGTH_SHORT).show();;
						}
					});
				} catch (Exception e) {
					Crashlytics.logException(e);
				}
			}else{
				Toast.makeText(act, errorMsg, Toast.LENGTH_SHORT).show();;
			}
		}
		Logger.log("errorMsg = " + errorMsg);
		if(!RegisterActivity.hasInternetConnected(act)){

            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(act);
            MyAlertDialog.setTitle(R.string.no_internet);
            DialogInterface.OnClickListener OkClick=new DialogInterface.OnClickListener(){
                public void onClick(DialogInterface dialog, int which){
                    act.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

                }
            };
            MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
            MyAlertDialog.setNegativeButton(R.string.cancel,null);
            MyAlertDialog.show();
		}else{
			if(StringUtil.isNullOrEmpty(errorMsg)){
				// A normal logout uploads local data before telling the server, so local records
				// reach the server before they are cleared.
				showLoading(act, R.string.uploading_database);
				uploadDatabase(act);
			}else{
				clearAllData(act);
			}
		}


	}

	public static void uploadDatabase(final Activity activity){
		DBSyncHandler.instance().uploadDatabase(activity, new FunctionCallBack() {
			@Override
			public void onFinish(String response) {
				// The dialog must be cancelled first, because showLoading does nothing while one
				// exists; this is how the message changes from uploading to logging out.
				cancelLoading();
				sendLogoutStatusToSever(activity);
			}

			@Override
			public void onError(Exception e) {
				cancelLoading();
				Toast.makeText(activity, R.string.server_timeout, Toast.LENGTH_SHORT).show();
			}
		});
	}

	public static void uploadDB(final Activity act){
		MainActivity.upLoadDBToServer(act, new FunctionCallBack() {
			@Override
			public void onFinish(String response) {
				// Unlike uploadDatabase, success here leaves any open dialog in place, so the next
				// step reuses it with its old message.
				Logger.log("uploadDB response:"+response);
				sendLogoutStatusToSever(act);
			}

			@Override
			public void onError(Exception e) {
				cancelLoading();
				Toast.makeText(act, R.string.server_timeout, Toast.LENGTH_SHORT).show();
			}
		}, false);
	}
	public static void unRegisterGCM(final Activity act){
		GCMHelper mGCMHelper = new GCMHelper(act);
		mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {
			@Override
			public void onFinish(String response) {
				Logger.log("unRegisterGCM response:"+response);
				sendLogoutStatusToSever(act);
			}

			@Override
			public void onError(Exception e) {
				Logger.error("GCM Error ");
				cancelLoading();
				Toast.makeText(act, R.string.gcm_error, Toast.LENGTH_SHORT).show();
			}
		});
		MagicLenGCM magicLenGCM = new MagicLenGCM(act);
		Logger.log("gcm id = " + magicLenGCM.getRegistrationId());
		// With a stored registration id, the server is told to drop it before logging out; with
		// none, the logout request is sent directly.
		if(!StringUtil.isNullOrEmpty(magicLenGCM.getRegistrationId())){
			mGCMHelper.registerServer(magicLenGCM.getRegistrationId(), false);
		}else{
			sendLogoutStatusToSever(act);
		}
	}
	public static void showLoading(Context c, int resId){
		// Calls made while a dialog is open are ignored, including their message.
		if(loading == null){
			loading = ProgressDialog.show(c, null, c.getString(resId));
			loading.setIndeterminate(true);
			loading.show();
		}
	}
	public static void cancelLoading(){
		if(loading != null){
			loading.cancel();
			loading.dismiss();
			// Cleared so that the next showLoading builds a new dialog for its own context.
			loading = null;
		}
	}
	
	public static void sendLogoutStatusToSever(final Activity act){
		showLoading(act, R.string.message_logging_out);
		LogoutAPI data = new LogoutAPI(act);
		HashMap<String, String> param = new HashMap<String, String>();
		String android_id = Settings.Secure.getString(act.getContentResolver(),Settings.Secure.ANDROID_ID);
		param.put("deviceId", android_id);
		data.setParams(param);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log("sendLogoutStatusToSever response:"+response);
				// Periodic sync is cancelled only once the server has ended the session.
				AlarmManagerHandler.instance().cancelTaskAlarm(1, DBSyncService.class);
				// clearAllData also cancels the dialog shown above.
				clearAllData(act);
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the session and local data stay as they are, so the user remains
				// logged in and sees why.
				try{
					cancelLoading();
					if (error instanceof TimeoutError) {
						Toast.makeText(act, R.string.server_timeout, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(act, R.string.server_error, Toast.LENGTH_SHORT).show();
					}
				}catch(Exception e){
					Logger.log(e.getLocalizedMessage());
				}
			}

		});
		data.getAPIData();
	}
	/**
	 * Clears four SharedPreferences files with commit, which writes synchronously before the next
	 * step runs. It then resets the static user fields and starts a Sina sign-out.
	 */
	public static void clearAllData(final Activity act){
		// The device disconnect is skipped for com.ralbero.device42.MainActivity.
		if(!(act instanceof com.ralbero.device42.MainActivity) && act instanceof MainActivity) {
			MainActivity mainActivity = (MainActivity)act;
			mainActivity.logoutDisconnectDevice();
		}
		SharedPreferences settings = act.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.clear();
        PE.commit();

        SharedPreferences settings2 = act.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Context.MODE_PRIVATE);
        SharedPreferences.Editor PE2 = settings2.edit();
        PE2.clear();
        PE2.commit();

		//FOR CNY
		SharedPreferences shareCNY = act.getSharedPreferences("cny", Context.MODE_PRIVATE);
		SharedPreferences.Editor PE_CNY = shareCNY.edit();
		PE_CNY.clear();
		PE_CNY.commit();

		SharedPreferences settings3 = act.getSharedPreferences("hehaChallenge", Context.MODE_PRIVATE);
		SharedPreferences.Editor PE3 = settings3.edit();
		PE3.clear();
		PE3.commit();

		MainActivity.changeDeviceStatus();
		// Reset user information
		ApplicationController.userID = null;
		ApplicationController.userSession = null;
		ApplicationController.userName = null;
		ApplicationController.userPassword = null;

		// The Sina sign-out is asynchronous, and its token is cleared only when it completes,
		// which can be after this activity has finished.
		SocialManager.instance().logoutSinaAccount(act, new RequestListener() {
			public void onComplete(String response) {
				AccessTokenKeeper.clear(act);
			}
			public void onWeiboException(WeiboException e) {
			}
		});

		cancelLoading();
		close(act);
	}
	public static void close(Activity act){
		// CLEAR_TOP removes activities above an existing OnboardingActivity in the task, and the
		// caller is finished so the back button cannot return to it.
		Intent i = new Intent(act, OnboardingActivity.class);

		   i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// This intent carries both FLAG_ACTIVITY_CLEAR_TOP and
		// FLAG_ACTIVITY_NEW_TASK.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		act.startActivity(i);
		act.finish();
	}

	 
}
