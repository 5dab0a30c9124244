/*
 * Checks network connectivity through ConnectivityManager, and checkInternetConnected shows a
 * dialog offering Wi-Fi settings when offline. An instance also tracks a connection timeout by
 * posting message 0 to a handler the caller supplies; cancelTimeoutHandler removes pending message
 * 0 from the last handler passed in.
 */
package com.elbetra.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.util.Log;

import com.ralbero.R;
import com.elbetra.IDT_Wristband.Walking_fragment;

public class NetworkManager {
	/*******
	 * 設定連線timeout
	 * 
	 * **/
    private Handler handler ;
	public void setConnectionTimeout(long timeout,Handler handler){
    	this.handler = handler;
    	// Message what 0 is the timeout signal, so the handler's handleMessage must treat it that
    	// way.
    	handler.sendEmptyMessageDelayed(0, timeout);
    }
	
	/**
	 * Returns false only if setConnectionTimeout was never called; true does not mean a message
	 * was still pending.
	 */
	public boolean cancelTimeoutHandler(){
		if(handler != null){
			handler.removeMessages(0);
			return true;
		}else{
			return false;
		}
	}
	/*******
	 * 確認網路是否有在連線
	 * **/
	public static boolean checkInternetConnected( final Activity act) {
		
		// Returns false as soon as the dialog is shown, before the user picks a button.
		if (hasInternetConnected(act)) {
			Log.d("internet", "internet connected");
			return true;
		} else {
			Log.d("internet", "no internet connection");
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(act);
			MyAlertDialog.setTitle(R.string.no_internet);
			DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Opens the system Wi-Fi network picker.
					act.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));		        
				}
			};
			MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);

			DialogInterface.OnClickListener cancelClick = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					// On cancel, a static flag in Walking_fragment is set to false.
					Walking_fragment.tutorClick = false; 
				}
			};
			MyAlertDialog.setNegativeButton(R.string.cancel, cancelClick);
			MyAlertDialog.show();
			return false;
		}

	}

	public static boolean hasInternetConnected(Context c) {
		ConnectivityManager ConnMgr = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (ConnMgr != null) {
			NetworkInfo nwInfo = ConnMgr.getActiveNetworkInfo();
			// A network that is still connecting counts as connected.
			if (nwInfo != null && nwInfo.isConnectedOrConnecting()) {
				return true;
			}
		}

		return false;
	}

	
	
}
