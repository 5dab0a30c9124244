/*
 * Runs one wristband data sync for an activity. syncData builds a callback that runs the SDK sync
 * and then reports the result. For an IDT device the callback is only stored, and the caller
 * fetches it with getConnectedCallback; for any other device it runs at once. afterSyncData and
 * the cancel flags reset the state between syncs.
 */
package com.ralbero.device42;

import android.view.Gravity;
import android.widget.Toast;

import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.SyncDataType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

public class WristbandSyncData  {
	
	static public String  tag = "WristbandSyncData";
	
	public WristbandBaseActivity activity;
	
	private boolean isSyncAutoConnect = false;
	private boolean isCancelSync = false;
	private boolean isCanncelReConnectWrisband = false;

	public WristbandSyncData(WristbandBaseActivity act) {
		Logger.log("syncData "+"WristbandSyncData");
		activity = act;
		mWristbandAppHelper = new WristbandAppHelper(act);
	}

	public interface ConnectedStatus {
		void afterConnected();
	}
	
	/**
	 * Shared with the callback built in syncData. A second syncData call before that callback runs
	 * replaces both the type and the callback.
	 */
	SyncDataType type;
	private AfterConnectedCallback afterConnectedCallback;
	
	public AfterConnectedCallback getConnectedCallback(){
		return afterConnectedCallback;
	}
	
	public Status syncData(final WristbandCallBack<Boolean> listener,final WristbandAppHelper.SyncType syncType){
		
		type = SyncDataType.All;
		// Maps the helper's sync type to the SDK's; any value not listed keeps the default All.
		switch (syncType) {
		case Sleeping:
			type = SyncDataType.Sleep;
			break;
		case All:
			type = SyncDataType.All;
			break;
		case Step:
			type = SyncDataType.Step;
			break;
		default:
			break;
		}
		
		Logger.log("syncData "+"start");

		afterConnectedCallback = new AfterConnectedCallback(){

			@Override
			public void afterConnected() {
				Logger.log("syncData "+"afterConnected");
				
				WalkingSdkManager.instance().syncData(type, new WristbandCallBack<Boolean>(){

					@Override
					public void callback(int errorCode, Boolean t) {
						Logger.log("syncData "+"callback "+errorCode +" successfully = " + t);
						
						// Runs on success and on failure. It saves the sync date, passes the
						// result on, restarts the wristband and clears the first-time-sync flag
						// before the toast.
						mWristbandAppHelper.SaveSyncDate(syncType);
						listener.callback(errorCode,t);
						mWristbandAppHelper.StartWristband(); 
						mWristbandAppHelper.UpdateFirstTimeSync(false);
						String message = null;
						
						if(t){
							message = activity.getString(R.string.wristband_setting_sync_success);
							Logger.log("syncOneDayData " + "save sync date" );
						}else{
							message = activity.getString(R.string.wristband_setting_sync_fail);
							Logger.log("syncOneDayData " + "save sync error" );
						}
						showToast(message);
						afterSyncData();
					}
					
				});
			}
			
		};
		
		Device device = WalkingSdkManager.instance().requestActiveDeviceConnection();  
        
        Status syncStatus;
        // For an IDT device, readySyncData stops real-time steps and returns DISCONNECT without
        // syncing. With any other device, or none, the sync runs now and the method returns
        // CONNECT.
        if(device != null && device.getDeviceType() == DeviceType.IDT.getValue()){
        	syncStatus = readySyncData();
        }else{
        	afterConnectedCallback.afterConnected();
        	syncStatus = Status.CONNECT;
        }
        return syncStatus;
	
	}
	
	/**
	 * Clears the callback, so getConnectedCallback returns null until the next syncData call.
	 */
	public void afterSyncData(){
		Logger.log("syncData "+"afterSyncData");
		afterConnectedCallback = null;
		isSyncAutoConnect = false;
		mWristbandAppHelper.StartWristband(); 
	}
	
	 /**
	  * Posts to the UI thread through runOnUiThread, so the sync callback can call it; the toast
	  * is centred on screen.
	  */
	 public void showToast(final String msg) {
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast toast = Toast.makeText(activity.getApplicationContext(), msg,Toast.LENGTH_SHORT);
			      toast.setGravity(Gravity.CENTER, 0, 0);
			      toast.show();
				}
			});
	    
	}
	
	public interface AfterConnectedCallback {
		void afterConnected();
	}
	
	private WristbandAppHelper mWristbandAppHelper;
	
	public boolean isSyncAutoConnect(){
		return isSyncAutoConnect;
	}
	
	public void setSyncAutoConnect(boolean isSync){
		this.isSyncAutoConnect = isSync;
	}
	
	/**
	 * isSyncAutoConnect stays true until afterSyncData or setSyncAutoConnect clears it.
	 */
	private Status readySyncData() {
		isSyncAutoConnect = true;
		WalkingSdkManager.instance().stopRealTimeSteps(DeviceType.IDT);
		Logger.log("syncData "+"disconnect");
		
		return Status.DISCONNECT;
	}
	
	public boolean isCancelSync(){
		return isCancelSync;
	}
	
	public boolean isCanncelReConnectWrisband(){
		return isCanncelReConnectWrisband;
	}
	
	/**
	 * The cancel flag stays set until resetCancelSync is called.
	 */
	public void setCancelSync(){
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
	
	public enum Status{
		DISCONNECT, CONNECT
	}
	
}
