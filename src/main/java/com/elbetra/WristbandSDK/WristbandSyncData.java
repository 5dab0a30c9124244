/*
 * Prepares a wristband data sync in two stages. SyncData maps the requested SyncType to the SDK's
 * SyncDataType and stores a callback in afterConnectedCallback. It then stops real-time step
 * reporting and returns DISCONNECT, without starting the transfer itself. When the stored
 * callback's afterConnected runs, it asks WalkingSdkManager to sync the chosen data and forwards
 * the result to the caller's listener. It then records the sync through WristbandAppHelper, shows
 * a toast and calls afterSyncData, which drops the callback and clears isSyncAutoConnect. The
 * cancel and reconnect-cancel flags are only set, cleared and read here.
 */
package com.elbetra.WristbandSDK;

import android.view.Gravity;
import android.widget.Toast;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.SyncDataType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.ralbero.R;
import com.sina.weibo.sdk.utils.LogUtil;

public class WristbandSyncData {
	private WalkingSdkManager walkingSDKManager;
	/**
	 * True from readySyncData until afterSyncData, that is, while a sync prepared by SyncData has
	 * neither finished nor been cancelled.
	 */
	private boolean isSyncAutoConnect = false;
	public WristbandBaseActivity activity;
	private WristbandAppHelper mWristbandAppHelper;
	private boolean isCancelSync=false;
	private boolean isCanncelReConnectWrisband=false;
	public static String tag = "WristbandSyncData";
	/**
	 * Holds the pending sync action between SyncData and the moment a caller runs it through
	 * getConnectedCallback; null when no sync is pending.
	 */
	private AfterConnectedCallback afterConnectedCallback ;
	/**
	 * Read by the stored callback only when afterConnected runs, so a second SyncData call before
	 * then changes which data the pending sync fetches.
	 */
	SyncDataType type;
	public enum Status{
		DISCONNECT, CONNECT
	}
	
	public WristbandSyncData(WristbandBaseActivity act){
		LogUtil.i(tag , "SyncData WristbandSyncData");
		activity = act;
		walkingSDKManager = WalkingSdkManager.getInstance(act);
		mWristbandAppHelper = new WristbandAppHelper(activity);
	}
	
	
	public AfterConnectedCallback getConnectedCallback(){
		return this.afterConnectedCallback;
	}
	
	public interface ConnectedStatus{

		void afterConnected();
		
	}
	
	public interface AfterConnectedCallback{
		void afterConnected();
	}
    public Status SyncData(final WristbandCallBack<Boolean> listener, final WristbandAppHelper.SyncType syncType){
    	// Stays All when the switch matches no case.
    	type = SyncDataType.All;
    	switch( syncType){
    	case Sleeping:
    		type = SyncDataType.Sleep;
    		break;
    	case Step:
    		type = SyncDataType.Step;
    		break;
    	case All:
    		type = SyncDataType.All;
    		break;
    	default:
    		break;
    	}
    			
    	LogUtil.i(tag , "SyncData start");
    	afterConnectedCallback = new AfterConnectedCallback(){

			@Override
			public void afterConnected() {
				LogUtil.i(tag , "SyncData afterConnected");
				walkingSDKManager.syncData(type, new WristbandCallBack<Boolean>()
						{

							@Override
							public void callback(int errorCode, Boolean successfully) {
								LogUtil.i(tag , "SyncData callback " + errorCode +" successfully = " + successfully);
								listener.callback(errorCode, successfully);
								
								// Runs for both outcomes, so the sync date is saved and the
								// first-time flag cleared even when successfully is false.
								mWristbandAppHelper.StartWristband();
								mWristbandAppHelper.SaveSyncDate(syncType);
								
								mWristbandAppHelper.UpdateFirstTimeSync(false);
								if (successfully) {
									showToast(activity.getString(R.string.wristband_setting_sync_success));
									LogUtil.i("syncData","syncOneDayData save sync date");
								}
								else {
									showToast(activity.getString(R.string.wristband_setting_sync_fail));
									LogUtil.i("syncData","syncOneDayData save sync error");
								}
								// Done last so that getConnectedCallback returns null once this
								// sync has reported.
								afterSyncData();
							}
							
						});
				
			}
    	};
    	
    	return readySyncData();
    }
    
    public void afterSyncData(){
    	LogUtil.i(tag , "SyncData afterSyncData");
    	afterConnectedCallback =null;
    	isSyncAutoConnect = false;
    	mWristbandAppHelper.StartWristband();
    	
    }
    public void showToast(final String msg) {
		// Toasts need the UI thread; this lets the method be called from the SDK result callback
		// as well as from UI code.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				Toast toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		});
		
	}
    
    public boolean IsSyncAutoConnect(){
    	return this.isSyncAutoConnect;
    }
    public void IsSyncAutoConnect( boolean isSync){
    	this.isSyncAutoConnect = isSync;
    }

	public boolean IsCancelSync(){
		return this.isCancelSync;
	}
	public boolean IsCanncelReConnectWrisband(){
		return this.isCanncelReConnectWrisband;
	}

	private Status readySyncData(){
		// Marks the sync as pending and stops real-time step streaming from the IDT device;
		// DISCONNECT is the only value this method returns.
		isSyncAutoConnect = true;
		walkingSDKManager.stopRealTimeSteps(DeviceType.IDT);
		LogUtil.i(tag , "SyncData disconnect");
		return Status.DISCONNECT;
		
	}
	
	public void setCancelSync(){
		// The flag stays true until resetCancelSync, and afterSyncData drops the pending callback
		// so getConnectedCallback no longer hands it out.
		this.isCancelSync = true;

		afterSyncData();
	}
	
	public void setIsCanncelReConnectWrisband(){
		this.isCanncelReConnectWrisband = true;
	}
	
	public void endIsCanncelReConnectWrisband(){
		this.isCanncelReConnectWrisband = false;
	}
	
	public void resetCancelSync(){
		this.isCancelSync = false;
	}
}
