/*
 * Checks network connectivity and manages a timeout. checkInternetConnected returns whether a
 * network is up; when offline it shows an alert offering Wi-Fi settings. The static _showingDialog
 * flag keeps it to one alert at a time, and every way of closing the alert resets the flag.
 * setConnectionTimeout sends an empty message with what 0 to the caller's Handler after a delay,
 * and cancelTimeoutHandler removes it.
 */
package com.zenmeria.tool;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;

import com.zenmeria.IDT_Wristband.WalkingFragment;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

public class NetworkManager
{
	/**
	 * Static, so one flag covers every Activity and alerts never stack.
	 */
	private static boolean _showingDialog = false;
	private Handler handler;
	
	public NetworkManager()
	{
	}
	
	public void setConnectionTimeout(long time,Handler handler)
	{
		this.handler = handler;
		// time is in milliseconds; the caller's Handler receives message what 0.
		this.handler.sendEmptyMessageDelayed(0,time);
	}

	/**
	 * Returns true whenever a Handler was set, whether or not its message was still pending.
	 */
	public boolean cancelTimeoutHandler()
	{
		boolean result = false;
		if(handler!=null)
		{
			this.handler.removeMessages(0);
			result = true;
		}
		return result;	
	}
	
    public static boolean checkInternetConnected( final Activity act){
        boolean isInternetConnected = hasInternetConnected(act);
        if(!isInternetConnected && _showingDialog == false)
        {
        	_showingDialog = true;
        	Logger.log("no internet connection");
        	
        	AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(act);
        	MyAlertDialog.setTitle(R.string.no_internet);
        	DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener()
        	{
	        	@Override
	        	public void onClick(DialogInterface dialog, int which)
	        	{
	        		// This action opens the system Wi-Fi picker.
	        		act.startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
	        		_showingDialog = false;
	        	}
        	};
        	
        	 DialogInterface.OnClickListener CancelClick = new DialogInterface.OnClickListener()
        	 {
	        	@Override
	        	public void onClick(DialogInterface dialog, int which)
	        	{
	        		// Cancelling also clears WalkingFragment.tutorClick.
	        		WalkingFragment.tutorClick = false;
	        		_showingDialog = false;
	        	}
        	};
        	MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
        	MyAlertDialog.setNegativeButton(R.string.cancel, CancelClick);
        	// Back-button or outside-touch dismissals skip both buttons; this listener resets the
        	// flag for those too.
        	MyAlertDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
	        {
				@Override
				public void onDismiss(DialogInterface dialog)
				{
					_showingDialog = false;
				}
			});
        	MyAlertDialog.show();
      		
        	return false;
        }
        Logger.log("internet connected");

        return true;
}
      
      /**
       * A network that is still connecting counts as connected. A missing ConnectivityManager or
       * no active network gives false.
       */
      public static boolean hasInternetConnected(Context context) {
          ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          if (connectivity != null) {
              NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
              if (activeNetwork != null && activeNetwork.isConnectedOrConnecting()) {
                  return true;
              }
          }

          return false;
      }
}
