/*
 * Base activity that keeps the app-wide wristband connection status in step with the device
 * callbacks it overrides, and handles connection timeouts and server status reporting. onCreate
 * must run first, because it builds the WristbandAppHelper and WristbandStatus that the handlers
 * and callbacks use. The connecting and connected callbacks request the firmware version and store
 * it, set the static status on WristbandAppHelper, then call the superclass; the connected path
 * also posts to the server-status handler. onPause stops scanning and turns auto reconnect off,
 * while connectWristband and onDestroy clear any pending timeout held by NetworkManager.
 */
package com.ralbero.device42;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.miun.app.ApplicationController;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.WristbandSDK.WristbandSetupActivity;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class  WristbandBaseActivity extends BaseActivity {
	private String tag = "WristbandBaseActivity";
	protected WristbandDialog wristbandDialog = new WristbandDialog();
	
	public static String DIALOG_OK = "DialogOK";
	public static String DIALOG_CANCEL = "DialogCANCEL";
	Context context;
	/**
	 * Set true in onServiceReady and cleared in onResume and on disconnect, so it marks a
	 * service-ready callback that no resume or disconnect has followed yet.
	 */
	boolean isServiceReadyFirstTime = false;
	
	NetworkManager mNetworkManager = new NetworkManager();
	private Timer backRunTimer;
	/**
	 * Delay before the background timer disconnects: 1000 ms times 30, which is 30 seconds.
	 */
	private long backRunDisconnectTime = 1000L * 30L;
	
	public WristbandAppHelper mWristbandAppHelper;
	
	/**
	 * Returns true only when the status is DISCONNECTED and either a latest device record or a
	 * logged-out user is stored. With both null, or with any other status, it returns false.
	 * onServiceReady, onResume and onPause only put the result into their log lines.
	 */
	protected boolean checkScanWrisband(){
		WristbandDevice latestDeviceInfo = mWristbandAppHelper.GetLatestDeviceInfo();
		String wristbandLogoutUser = mWristbandAppHelper.getWristbandLoutUser();
		boolean isScan = false;
		if(WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.DISCONNECTED){
			if(latestDeviceInfo == null && wristbandLogoutUser == null){
				isScan = false;
				Logger.log("onResume check not connect wristband, latestDevoceInfo or WrisbandLogoutUser ! = null, then doScan() & enableAutoReconnect(true) -- WristbandAppHelper.IsConnectedWristband() = "+ WristbandAppHelper.getConnectedWristbandStatus());
			}else{
				isScan = true;
			}
		}
		return isScan;
	}
	
	  @Override
	    public void onServiceReady() {
	    	Logger.log(tag+" onServiceReady checkScanWrisband() = "+checkScanWrisband() +" isServiceReadyFirstTime " +isServiceReadyFirstTime);
	    	super.onServiceReady();
	    	isServiceReadyFirstTime = true;
	    }
	  
	  @Override
		protected void onResume() {
			super.onResume();
			Logger.log(tag+" onResume checkScanWrisband() = "+checkScanWrisband() +" isServiceReadyFirstTime " +isServiceReadyFirstTime + " isServiceReady " +isServiceReady);
			// Cleared after the log line, so the logged value shows whether onServiceReady ran
			// since the last resume.
			isServiceReadyFirstTime = false;
		}
	  
	
	  /**
	   * Called from delayConnectWristbandHandler. It needs a stored logged-out user equal to
	   * ApplicationController.userID, a ready service and an old device record. When all hold, the
	   * old device becomes the latest one, the old slot is cleared, wristband mode is switched on
	   * and a connect starts. If any condition fails, it does nothing.
	   */
	  private void TryConnectOldDevice(){
		  if(mWristbandAppHelper.getWristbandLoutUser() != null){
			  if(isServiceReady){
				  Logger.log(tag+" TryConnectOldDevice isServiceReady " +isServiceReady);
				  if(mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID) 
							||( mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID) && mWristbandAppHelper.GetLatestDeviceInfo() == null)){
						Logger.log("onDeviceFound getWristbandLoutUser "+mWristbandAppHelper.getWristbandLoutUser());
						WristbandDevice deviceInfo = mWristbandAppHelper.GetOldDeviceInfo();
						if(deviceInfo != null){
							Logger.log("onDeviceFound GetLatestDeviceInfo oldDeviceInfo "+deviceInfo);
							String deviceNumber ="";
							if(deviceInfo != null){
								// The address loses its colons before connecting, so
								// "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
								deviceNumber = deviceInfo.deviceAddress.replace(":", "");
								Logger.log("MainActivity Current deviceName "+ deviceInfo.deviceName+" deviceAddress "+ deviceInfo.deviceAddress);
								Logger.log("connect old device "+ deviceNumber);
								// Saved before connecting so the device is now the latest one and
								// is not picked up again as the old device on a later call.
								mWristbandAppHelper.SaveLatestDeviceInfo(deviceInfo);
								mWristbandAppHelper.SaveOldDeviceInfo(null);
								mWristbandAppHelper.SaveWristbandMode(true);
								this.connectWristband(deviceNumber);
							}
						}
					}
			  }
		  }
	  }

	@Override
	public void onPause() {
		super.onPause();
		Logger.log(tag+" onPause checkScanWrisband() = "+checkScanWrisband() +" isServiceReadyFirstTime " +isServiceReadyFirstTime);
		stopScan();
		enableAutoReconnect(false);
	}
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWristbandAppHelper = new WristbandAppHelper(this);
        wristbandStatus = new WristbandAppHelper.WristbandStatus(null, 0, this);
        context = this;
    }

	private TimeOutCallback mTimeOutCallback;

	protected void setTimeOutCallback(final TimeOutCallback callback){
		mTimeOutCallback = callback;
	}

	protected void connectWristband(String address) {
		Logger.log("connectWristband ");
		cancelTimeoutHandler();
		doConnect(address);
	}
	
	/**
	 * On timeout this turns auto reconnect off, closes the setup dialog, shows the timeout message
	 * unless a wristband dialog is already showing, and reports LOG_WRISTBANT to the server. The
	 * no-argument Handler binds to the looper of the thread that constructs the activity.
	 */
	Handler connectTimeOutHandler = new Handler(){
	        
	        @Override
	        public void handleMessage(Message msg) {
	            Logger.log("connectTimeOutHandler timeout");
	            enableAutoReconnect(false);
	            WristbandSetupActivity.dialogCancel();
	            Logger.log("wristband checking");
	            if( context != null && !wristbandDialog.isShow()){
	    			wristbandDialog.showDialogLocal(getResources().getString(R.string.connection_time_out_message), context, getResources().getString(R.string.confirm) );	
				}
	            if( context != null && context instanceof Activity){
	            	mWristbandAppHelper.updateStatusToServer((Activity)context, WristbandAppHelper.LOG_WRISTBANT);
	            }
	            
	        }
	        
	        
	    };
		
	/**
	 * Delegates to NetworkManager and logs only when it reports that a pending timeout was
	 * cancelled.
	 */
	public void cancelTimeoutHandler() {
		if (mNetworkManager.cancelTimeoutHandler()) {
			Logger.log("connectTimeOutHandler cancel timeout");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cancelTimeoutHandler();
	}
	
	/**
	 * The task calls doDisconnect on the Timer's own thread, not on the UI thread.
	 */
	private class BackRunTimerTimeTask extends TimerTask {

		@Override
		public void run() {
			doDisconnect();
		}
		
	}

	public interface TimeOutCallback {
		public void onWristband(String deviceNo);
		public void onPhone(String deviceNo);
		public void onError(Exception error);
	}
	
	/**
	 * Stops any running timer first, so at most one disconnect task is pending. The new task fires
	 * doDisconnect after backRunDisconnectTime (30 s).
	 */
	private void startBackRunTimer(){
		stopBackRunTimer();
		
		if(backRunTimer == null){
			backRunTimer = new Timer();
			backRunTimer.schedule(new BackRunTimerTimeTask(), backRunDisconnectTime);
		}
	}
	
	/**
	 * A cancelled Timer cannot schedule again, so it is set to null and startBackRunTimer creates
	 * a fresh one.
	 */
	public void stopBackRunTimer(){
		if(backRunTimer != null){
			backRunTimer.cancel();
			backRunTimer = null;
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	// True when the screen is off or another app's task is on top
	private boolean isApplicationSentToBackground(final Context context) {

		boolean isInBackground;
		if (!isInteractive(context)) {
			isInBackground = true;
		} else {
			ActivityManager am = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top task is read, and an empty list counts as foreground. A top activity
			// from another package returns true at once.
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ComponentName topActivity = tasks.get(0).topActivity;
				if (!topActivity.getPackageName().equals(context.getPackageName())) {
					return true;
				}
			}
			isInBackground = false;
		}

		return isInBackground;
	}
	
	public void leaveActivityStopWristbandEvent(){
		
    	leaveActivity();
	}


	@Override
	public void onDeviceConnectedHandle(String deviceAddress) {
		Logger.log("baseActivity onDeviceConnectedHandle");
		
		// The firmware reply is stored only when it is non-null; the error code is ignored.
		WalkingSdkManager.instance().requestFirmwareVersion(new WristbandCallBack<String>() {
	        @Override
	        public void callback(int errorCode, String t) {
	            if (t != null) {
	            	 PreferenceManager.instance().saveWristbandFirmwareVersion(t);
	            }
	        }
	    });

		// Set before super.onDeviceConnectedHandle so the superclass already sees CONNECTED.
		WristbandAppHelper.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.CONNECTED);
		super.onDeviceConnectedHandle(deviceAddress);
		// Posted without delay, unlike updateWrsitbandServerStatus, which waits 1000 ms.
		updateWrsitbandServerStatusHandler.sendEmptyMessage(0);
	}


	@Override
	public void onDeviceConnectingHandle() {
		Logger.log("baseActivity onDeviceConnectingHandle");
		
		WalkingSdkManager.instance().requestFirmwareVersion(new WristbandCallBack<String>() {
	        @Override
	        public void callback(int errorCode, String t) {
	            if (t != null) {
	            	 PreferenceManager.instance().saveWristbandFirmwareVersion(t);
	            }
	        }
	    });
		
		WristbandAppHelper.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.CONNECTING);
		super.onDeviceConnectingHandle();
	}


	@Override
	public void onDeviceDisconnectedHandle() {
		Logger.log("baseActivity onDeviceDisconnectedHandle");
		setIsDisConnectedWristbandStatus();
		super.onDeviceDisconnectedHandle();
	}
	
	/**
	 * Also clears isServiceReadyFirstTime, so a disconnect voids an earlier service-ready mark.
	 */
	public void setIsDisConnectedWristbandStatus(){
		WristbandAppHelper.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.DISCONNECTED);
		isServiceReadyFirstTime = false;
	}
	
	Handler updateWrsitbandServerStatusHandler = new Handler(){
		
	        @Override
	        public void handleMessage(Message msg) {
	            // Called before the checks so they read the values this call loads.
	            wristbandStatus.getWristbandStatusBySharePreference();
	    		Logger.log("onAttach isSuccess "+  wristbandStatus.IsSuccess() +" processing "+wristbandStatus.IsProcessing()+" serialNo "+wristbandStatus.serialNo);
	    		// A report goes to the server only when the stored status is neither successful
	    		// nor still processing.
	    		if(!wristbandStatus.IsSuccess()){
	    			if(!wristbandStatus.IsProcessing()){
	    				mWristbandAppHelper.updateStatusToServer(WristbandBaseActivity.this, wristbandStatus.status);
	                }
	    		}
	        }
	};
	
	/**
	 * Any message triggers TryConnectOldDevice; the message contents are ignored.
	 */
	Handler delayConnectWristbandHandler = new Handler(){
		
        @Override
        public void handleMessage(Message msg) {
            Logger.log("delayConnectWristbandHandler");
            TryConnectOldDevice();
        }
};

	/**
	 * Created in onCreate. The handlers read it, so no message should be handled before onCreate
	 * has run.
	 */
	WristbandAppHelper.WristbandStatus wristbandStatus;
	/**
	 * Posts message 0 so the server-status check runs after a 1000 ms delay.
	 */
	public void updateWrsitbandServerStatus() {
		updateWrsitbandServerStatusHandler.sendEmptyMessageDelayed(0,1000);
	}
	
	  /**
	   * Treats a screen that is on as interactive, using PowerManager.isScreenOn.
	   */
	  public boolean isInteractive(final Context context) {  
	        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);  
	        return pm.isScreenOn();  
	    }  

}
