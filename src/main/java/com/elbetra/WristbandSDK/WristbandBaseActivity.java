/*
 * Base activity for wristband screens that drives scanning and connecting to a stored wristband
 * across the activity lifecycle. onServiceReady and onResume both ask checkScanWrisband whether a
 * disconnect-and-scan is due, and isServiceReadyFirstTime stops the next onResume from repeating a
 * scan that onServiceReady has just started. connectWristband starts a connect and arms a
 * 60-second timeout; when it fires, auto reconnect stops and a dialog is shown. The connect
 * callbacks write the shared static connection status in WristbandAppHelper, and a connect
 * triggers a status push to the server.
 */
package com.elbetra.WristbandSDK;

import android.content.Context;
import android.miun.app.ApplicationController;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.idt.IDTWristbandBaseActivity;
import com.zenmeria.walking.sdk.wristband.idt.WristbandDevice;
import com.ralbero.R;
import com.elbetra.tool.LogUtil;
import com.elbetra.tool.NetworkManager;

public class WristbandBaseActivity extends IDTWristbandBaseActivity {
	private String tag = "WristbandBaseActivity";
	private TimeOutCallback mTimeOutCallback;

	protected WristbandAppHelper mWristbandAppHelper;
	protected WristbandDialog wristbandDialog = new WristbandDialog();
	public WalkingSdkManager walkingSDKManager;
	WristbandAppHelper.WristbandStatus wristbandStatus;
	public static String DIALOG_OK = "DialogOK";
	public static String DIALOG_CANCEL = "DialogCANCEL";
	Context context;
	/**
	 * Returns true only when the shared status is DISCONNECTED and a latest device or a logged-out
	 * user is stored; CONNECTING or CONNECTED always give false, so callers never scan while a
	 * link is up or forming.
	 */
	protected boolean checkScanWrisband() {
		WristbandDevice latestDeviceInfo = mWristbandAppHelper.GetLatestDeviceInfo();
		 String WrisbandLogoutUser = mWristbandAppHelper.getWristbandLoutUser();
		
		if(WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.DISCONNECTED){
			if(latestDeviceInfo != null || WrisbandLogoutUser != null){
				return true;
			}
			else{
				LogUtil.i(tag, "onResume check not connect wristband, latestDevoceInfo or WrisbandLogoutUser ! = null,"
						+ " then doScan() & enableAutoReconnect(true) -- WristbandAppHelper.IsConnectedWristband() = " + WristbandAppHelper.getConnectedWristbandStatus());
			}
		}
		return false;
	}
	
	/**
	 * Set true after onServiceReady and cleared by each onResume and each disconnect callback;
	 * onResume reads it to skip a second scan right after onServiceReady.
	 */
	boolean isServiceReadyFirstTime = false;
	@Override
	protected void onServiceReady() {
		
		LogUtil.i(tag, "WristbandBaseActivity onServiceReady checkScanWrisband() = " + checkScanWrisband() + " isServiceReadyFirstTime "
				+ isServiceReadyFirstTime);
		super.onServiceReady();

		if(checkScanWrisband()){
			doDisconnect();
			doScan();
		}
		isServiceReadyFirstTime = true;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		LogUtil.i(tag, "WristbandBaseActivity onResume checkScanWrisband() = " + checkScanWrisband() + " isServiceReadyFirstTime "
				+ isServiceReadyFirstTime + " isServiceReady " + isServiceReady);
		if(checkScanWrisband()){
			// If onServiceReady ran since the last resume, it already disconnected and scanned, so
			// this branch skips doing it twice.
			if(!isServiceReadyFirstTime){
				doDisconnect();
				doScan();
			}
		}
		isServiceReadyFirstTime = false;
	}

	/**
	 * Runs only when a logged-out user is stored and the service is ready. The stored user must
	 * equal the current user. The old device is then reconnected.
	 */
	private void TryConnectOldDevice() {
		if (mWristbandAppHelper.getWristbandLoutUser() != null && isServiceReady) {
			
			LogUtil.i(tag, "WristbandBaseActivity TryConnectOldDevice isServiceReady " + isServiceReady);
			if (mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID) ||
					(mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID) && mWristbandAppHelper.GetLatestDeviceInfo()==null)) {
				WristbandDevice oldDeviceInfo;
				LogUtil.i(WristbandSyncData.tag, "onDeviceFound getWristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser());
				oldDeviceInfo = mWristbandAppHelper.GetOldDeviceInfo();
				 if(oldDeviceInfo != null){
						LogUtil.i(WristbandSyncData.tag, "onDeviceFound GetLatestDeviceInfo oldDeviceInfo " + oldDeviceInfo);
						if (oldDeviceInfo != null) {
							// The address loses its colons before connecting, e.g.
							// AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
							String oldDevice = oldDeviceInfo.deviceAddress.replace(":", "");
							LogUtil.i(WristbandSyncData.tag, "MainActivity Current deviceName " + oldDeviceInfo.deviceName + " deviceAddress " + oldDeviceInfo.deviceAddress);
							LogUtil.i(WristbandSyncData.tag, "connect old device " + oldDevice);
							// The old device is promoted to latest and the old slot is cleared, so
							// a later call finds no old device and does not reconnect again;
							// wristband mode is set before the connect starts.
							mWristbandAppHelper.SaveLatestDeviceInfo(oldDeviceInfo);
							mWristbandAppHelper.SaveOldDeviceInfo(null);
							mWristbandAppHelper.SaveWristbandMode(true);
							connectWristband(oldDevice);
						}
				 }
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LogUtil.i(tag, "WristbandBaseActivity onPause checkScanWrisband() = " + checkScanWrisband()  + " isServiceReadyFirstTime "
				+ isServiceReadyFirstTime);

		// Scanning and auto reconnect are switched off whenever the activity leaves the
		// foreground; onResume may start a new scan.
		stopScan();
		enableAutoReconnect(false);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These fields are read by the lifecycle and handler code below, so onCreate must run
		// before any of it.
		mWristbandAppHelper = new WristbandAppHelper(this);
		walkingSDKManager = WalkingSdkManager.getInstance(this);
		wristbandStatus = new WristbandAppHelper.WristbandStatus(null, 0, this);
		context = this;
	}

	protected void setTimeOutCallback(TimeOutCallback mTimeOutCallback) {
		this.mTimeOutCallback = mTimeOutCallback;
	}

	NetworkManager mNetworkManager = new NetworkManager();
	protected void connectWristband(String address) {
		LogUtil.i(tag, "connectWristband ");
		// Any pending timeout is cancelled first, so only one 60000 ms (60 s) timer is armed per
		// connect attempt; doConnect runs before the timer is set.
		cancelTimeoutHandler();
		doConnect(address);
		mNetworkManager.setConnectionTimeout(60000L, connectTimeOutHandler);
	}
	
	public void cancelTimeoutHandler(){
		if(mNetworkManager.cancelTimeoutHandler())
		{
			LogUtil.i( tag, "connectTimeOutHandler cancel timeout");
		}
	}
	
	Handler connectTimeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs when the armed timeout elapses without cancelTimeoutHandler being called: auto
			// reconnect is turned off, the setup dialog is closed, and a timeout message is shown
			// if a context was set in onCreate.
			LogUtil.i( tag, "connectTimeOutHandler timeout");
			enableAutoReconnect(false);
			WristbandSetupActivity.dialogCancel();
			if (context != null) {
				WristbandDialog.showDialog(getResources().getString(R.string.connection_time_out_message), context, getResources().getString(R.string.confirm));
			}
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps the timeout from firing and showing its dialog after the activity
		// is destroyed.
		cancelTimeoutHandler();
	}

	protected void leaveActivityStopWristbandEvent() {
		leaveActivity();
	}

	public static interface TimeOutCallback {
		public void onWristband(String deviceAddress);

		public void onPhone(String iconDeviceAddress);

		public void onError(Exception e);
	}

	@Override
	public void onDeviceConnectedHandle(String deviceAddress) {
		LogUtil.i(tag, "baseActivity onDeviceConnectedHandle");
		// The shared status is set before the superclass callback runs, so code reached from it
		// already sees CONNECTED.
		WristbandAppHelper.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.CONNECTED);
		super.onDeviceConnectedHandle(deviceAddress);
		
		// Queues the server status update on the handler with no delay, unlike
		// updateWrsitbandServerStatus, which waits 1000 ms.
		updateWrsitbandServerStatusHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDeviceConnectingHandle() {
		LogUtil.i(tag, "baseActivity onDeviceConnectingHandle");
		WristbandAppHelper.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.CONNECTING);
		super.onDeviceConnectingHandle();
	}

	@Override
	public void onDeviceDisconnectedHandle() {
		LogUtil.i(tag, "baseActivity onDeviceDisconnectedHandle");
		setIsDisConnectedWristbandStatus();
		super.onDeviceDisconnectedHandle();
	}

	public void setIsDisConnectedWristbandStatus(){
		WristbandAppHelper.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.DISCONNECTED);
		isServiceReadyFirstTime = false;
	}
	Handler updateWrsitbandServerStatusHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			wristbandStatus.getWristbandStatusBySharePreference();
			LogUtil.i("updateStatusToServer" , "onAttach isSuccess " + wristbandStatus.IsSuccess() + " processing " + wristbandStatus.IsProcessing() + " serialNo " + wristbandStatus.serialNo);
			// Pushes to the server only when the stored status is neither already successful nor
			// still processing, so a pending or finished update is not sent again.
			if(!wristbandStatus.IsSuccess() && !wristbandStatus.IsProcessing()){
				mWristbandAppHelper.updateStatusToServer(WristbandBaseActivity.this, wristbandStatus.status);
			}
		}
	};
	
	public void updateWrsitbandServerStatus(){
		updateWrsitbandServerStatusHandler.sendEmptyMessageDelayed(0 ,1000);
	}
	Handler delayConnectWristbandHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			LogUtil.i(tag, "delayConnectWristbandHandler");
			// The reconnect attempt runs whenever a message reaches this handler; any delay is set
			// by the sender.
			TryConnectOldDevice();
		}
	};
}
