/*
 * Runs the screen that activates one wristband, whose name, address and type come from the intent
 * extras. Wristband connection events from the base activity are posted to dataHandler. On
 * connecting to the expected address, the handler fetches a serial number and a UID and fills the
 * two input fields with them. Tapping activate compares the typed values with the fetched ones. On
 * a match it saves and starts the device, then moves to the walking page once the server status
 * call reports back through dialogHandler. sequenceNum, verifyNum, the CONNECTING flag and the
 * progress dialog are shared by the callbacks, the handlers and the UI methods.
 */
package com.zenmeria.WristbandSDK;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class WristbandActiveActivity extends WristbandBaseActivity {
	
	private static String tag = "WristbandRegisterActivity";
	public static String DEVICE_NAME_KEY = "DEVICE_NAME_KEY";
	public static String DEVICE_ADDRESS_KEY = "DEVICE_ADDRESS_KEY";
    public static String DEVICE_TYPE_KEY = "DEVICE_TYPE_KEY";
	
	/**
	 * Message codes read only by dataHandler. The dialogHandler codes reuse the same numbers, so
	 * each code has meaning only to the handler it is sent to.
	 */
	static int REQUEST_SERIALNUMBER = 0;
	static int REQUEST_UID = 1;
	
	static int CONNECTED_DEVICE = 2;
	static int CONNCET_WRISTBAND = 3;
	static int CONNCET_OTHER_WRISTBAND = 4;
	
	private static int 					WRISTBANDREGISTER_SHOW_DIALOG   						= 0;
	private static int 					WRISTBANDREGISTER_SYNC   										= 1;
	private static int 					WRISTBANDREGISTER_SETTIME   								= 2;
	private static int 					WRISTBANDREGISTER_INTENTTOWALKINGPAGE   		= 3;
	private static int 					WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR = 4;
	
	private WristbandAppHelper 	mWristbandAppHelper;
	private WristbandDevice defaultDevice;
	private WristbandDialog 		mWristbandDialog =  new WristbandDialog();
	
	private ImageView 					mTopBarLeftBtn;
	private TextView 						mNameTv;

	private EditText 						mSerialNumEt;
	private EditText 						mVerifyNumEt;
	private TextView 						mActivateTv;

	private ProgressDialog dialog;
	
	/**
	 * Both stay empty until the wristband answers. getSerialAndVerifyNumber requests a value only
	 * while it is empty, and activate compares the typed text against these strings.
	 */
	String sequenceNum = "";
	String verifyNum = "";
	
	/**
	 * Set while a reconnect is in progress, so repeated disconnect events do not start a second
	 * connect. It is cleared on connection and when leaving for the walking page.
	 */
	private boolean CONNECTING = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wristband_active);
		
		mWristbandAppHelper = new WristbandAppHelper(this);
		defaultDevice = new WristbandDevice();
		
		Bundle bundle = getIntent().getExtras();
		if(bundle  != null){
			defaultDevice.deviceName = bundle.getString(DEVICE_NAME_KEY);
			defaultDevice.deviceAddress = bundle.getString(DEVICE_ADDRESS_KEY);
			defaultDevice.deviceType = bundle.getString(DEVICE_TYPE_KEY);
		}
		Logger.log( "deviceName= " + defaultDevice.deviceName
				+ " address " + defaultDevice.deviceAddress
				+ " mDevice.deviceType = " + defaultDevice.deviceType
				);
		
		findView();
		fillContent();
		setValue();
		
		// If the band is already connected when the screen opens, the go-to-walking-page dialog
		// appears at once.
		Logger.log("getConnectionState() = "+getConnectionState());
		if(getConnectionState() == WristbandConnectionState.STATE_CONNECTED.getValue() )
			showDialog();
	}

	private void findView() {
		
		mTopBarLeftBtn = (ImageView) findViewById(R.id.backBtn);

		mNameTv = (TextView) findViewById(R.id.item_name);

		mSerialNumEt = (EditText) findViewById(R.id.sequenceNum);

		mVerifyNumEt = (EditText) findViewById(R.id.verifyNum);
		
		mActivateTv = (TextView) findViewById(R.id.activate);
	}

	private void fillContent() {

		View.OnClickListener listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v == mTopBarLeftBtn) {
					backFunction();
					
				} else if(v ==  mActivateTv)
					activate();
				
			}
		};
		
		mTopBarLeftBtn.setOnClickListener(listener);
		mActivateTv.setOnClickListener(listener);
	}
	
	private void setValue(){
		if(defaultDevice != null)
			mNameTv.setText(defaultDevice.deviceName);
	}

	
	/**
	 * Each SDK callback stores its value and then posts to dataHandler, so the EditText is updated
	 * on the handler's thread. A null serial leaves sequenceNum empty and posts nothing, so that
	 * field stays blank.
	 */
	private void getSerialAndVerifyNumber(){
		
		if(StringUtil.isNullOrEmpty(sequenceNum)){
			WalkingSdkManager.instance().requestSerialNumber(new WristbandCallBack<String>() {
				
				@Override
				public void callback(int errorCode, String t) {
					Logger.log("request sequenceNum = "+ t);
					
					if(t == null)
						return;
					sequenceNum = t;

					dataHandler.sendEmptyMessage(REQUEST_SERIALNUMBER);
				}
			});
		}
		
		if(StringUtil.isNullOrEmpty(verifyNum)){
			WalkingSdkManager.instance().requestUID(new WristbandCallBack<Integer>() {
				
				@Override
				public void callback(int errorCode, Integer t) {
					Logger.log("request verifyNum = "+ t);
					
					// A null UID is stored as "0", so the verify field is still filled and a later
					// call will not request it again.
					if(t == null)
						verifyNum = ""+0;
					else
						verifyNum = ""+t;

					dataHandler.sendEmptyMessage(REQUEST_UID);
				}
			});
		}
		
	}
	
	/**
	 * The match uses exact string equality with no trimming, so a fetched serial "ABC" and a typed
	 * "ABC " fail and show the toast. The finish and error callbacks both end on the walking page;
	 * they differ only in whether CONNECTING is cleared before or after navigating.
	 */
	private  void activate(){
		if(sequenceNum.equals(mSerialNumEt.getText().toString()) &&
				verifyNum.equals(mVerifyNumEt.getText().toString())){
			mWristbandAppHelper.SaveLatestDeviceInfo(defaultDevice);
			mWristbandAppHelper.SaveWristbandMode(true);
			mWristbandAppHelper.StartWristband();
			mWristbandAppHelper.UpdateFirstTimeSync(true);
			
			showLoadingDialog(getResources().getText(R.string.wristband_setting_connecting).toString());
			
			mWristbandAppHelper.updateStatusToServer(this, WristbandAppHelper.LOG_WRISTBANT);
			mWristbandAppHelper.setFunctionCallBack(new FunctionCallBack() {
				
				@Override
				public void onFinish(String result) {
					dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_INTENTTOWALKINGPAGE);
				}
				
				@Override
				public void onError(Exception e) {
					dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR);
				}
			});
		}else
			showToast(getResources().getString(R.string.wristband_setting_wrong_seq));
	}
	
	
	
	private void setWristbandData() {
		
	}
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Before API level 5 the framework does not dispatch onBackPressed, so the first back key
	    // press is routed to it by hand.
	    if (Build.VERSION.SDK_INT < 5
	            && keyCode == KeyEvent.KEYCODE_BACK
	            && event.getRepeatCount() == 0) {
	        onBackPressed();
	    }
	    return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onBackPressed() {

		backFunction();
	}
	
	/**
	 * Leaving this way disconnects and saves null as the latest device info, which undoes the
	 * device choice for this screen.
	 */
	private void backFunction() {
		finish();

		doDisconnect();
		mWristbandAppHelper.SaveLatestDeviceInfo(null);
	}
	
	/**
	 * Connects to the address taken from the intent, behind a spinner that the CONNECTED_DEVICE
	 * branch dismisses.
	 */
	private void ConncetWristband(){
		showLoadingDialog(getResources().getText(R.string.wristband_setting_connecting).toString());
		doConnect(defaultDevice.deviceAddress);
		CONNECTING = true;
	}
	
	/**
	 * Both branches open the walking page with CLEAR_TOP and NEW_TASK. Below JELLY_BEAN_MR2 the
	 * intent targets the imported MainActivity class; otherwise it targets the other package's
	 * class.
	 */
	private void IntentToWalkingPage(){
		leaveActivity();
		
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Intent intent = new Intent(WristbandActiveActivity.this,
					MainActivity.class);
			intent.putExtra(
					com.zenmeria.IDT_Wristband.MainActivity.MenuItem.DEFAULTPAGE_KEY,
					MainActivity.MenuItem.Walking_fragment.index);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} else {
			Intent intent = new Intent(WristbandActiveActivity.this, 
					com.zenmeria.IDT_Wristband.MainActivity.class);
			intent.putExtra(
					com.zenmeria.IDT_Wristband.MainActivity.MenuItem.DEFAULTPAGE_KEY,
					com.zenmeria.IDT_Wristband.MainActivity.MenuItem.Walking_fragment.index);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
	}
	
	
	
	
	
	Handler dataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			if (msg.what == REQUEST_SERIALNUMBER) {
				mSerialNumEt.setText(""+sequenceNum);
			} else  if (msg.what == REQUEST_UID) {
				mVerifyNumEt.setText(""+verifyNum);
			} else if (msg.what == CONNECTED_DEVICE){
				Logger.log("CONNECTED_DEVICE");
				// ATE mode is set before the serial number and UID are requested. The spinner is
				// dismissed, and CONNECTING is cleared so a later disconnect can trigger a
				// reconnect.
				WalkingSdkManager.instance().setATEMode();
				dialogCancel();
				getSerialAndVerifyNumber();
				CONNECTING = false;
			} else if (msg.what == CONNCET_WRISTBAND){
				Logger.log("CONNCET_WRISTBAND");

				// Skips the connect when one is already pending. ConncetWristband sets the flag
				// again, which changes nothing.
				if(!CONNECTING){
					CONNECTING = true;
					ConncetWristband();
				}
			} else if (msg.what == CONNCET_OTHER_WRISTBAND){	
				Logger.log("CONNCET_OTHER_WRISTBAND");

				// A connection to any address other than the expected one is dropped instead of
				// used.
				doDisconnect();
			}
		}
	};

	@Override
	public void onDeviceConnectingHandle() {
		
	}
	
	@Override
	public void onDeviceConnectedHandle(String deviceAddress){
		Logger.log("onDeviceConnectedHandle Device Address " +deviceAddress + " mDevice.deviceAddress = " + defaultDevice.deviceAddress );
		
		// The reference check also matches when both addresses are null; otherwise equals decides.
		if(defaultDevice.deviceAddress == deviceAddress || defaultDevice.deviceAddress.equals(deviceAddress))
			dataHandler.sendEmptyMessage(CONNECTED_DEVICE);
		else
			dataHandler.sendEmptyMessage(CONNCET_OTHER_WRISTBAND);
		
	}
	
	@Override
	public void onDeviceFound(String deviceName, String deviceAddress,String deviceType,int rssi) {
		super.onDeviceFound(deviceName, deviceAddress,deviceType, rssi);
	}
	
	@Override
	public void onDeviceDisconnectedHandle(){
		Logger.log("onDeviceDisconnectedHandle ");
		// A disconnect always leads to a reconnect attempt to the expected address, unless one is
		// already running.
		dataHandler.sendEmptyMessage(CONNCET_WRISTBAND);
	}
	
	AlertDialog alert;
	/**
	 * Built only once and not cancelable, so the OK button, which navigates away, is the only way
	 * out.
	 */
	private void showDialog() {
		if (alert == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			   builder.setTitle(getString(R.string.wristband_setting_connect_device));
			  builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
			   public void onClick(DialogInterface dialog, int which) {
				   IntentToWalkingPage();
				   CONNECTING = false;
			   }
			  });
			  builder.setCancelable(false);
			  alert = builder.create();
			  alert.show();
		}
	}
	
	/**
	 * Each step first dismisses the current spinner. SYNC and SETTIME then show a new spinner and
	 * start work whose callback posts SHOW_DIALOG.
	 */
	Handler dialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			 if(msg.what == WRISTBANDREGISTER_SHOW_DIALOG)
				 showDialog();
			 else if(msg.what == WRISTBANDREGISTER_SYNC)
				{
					// The spinner has to be cancelled first because showLoadingDialog does nothing
					// while a dialog still exists.
					dialogCancel();
					showLoadingDialog(getResources().getText(R.string.wristband_setting_syncing).toString());
					syncDataWristband();
					
				}else if(msg.what == WRISTBANDREGISTER_SETTIME)
				{
					dialogCancel();
					showLoadingDialog(getResources().getText(R.string.wristband_setting_connecting).toString());
					syncTime();
				}else if(msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE)
					{
						dialogCancel();
						
						IntentToWalkingPage();
						CONNECTING = false;
					}else if(msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR)
					{
						dialogCancel();
						CONNECTING = false;
						IntentToWalkingPage();
					}
		}
	};
	
	
	private void showToast(String msg){
	   Toast toast = Toast.makeText(getApplicationContext(),msg,Toast.LENGTH_SHORT);
	   toast.setGravity(Gravity.CENTER,0,0);
	   toast.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
	}
	
	Time time;
	/**
	 * Only the day of the month is compared. A band reading the 3rd of March and a phone on the
	 * 3rd of April count as equal, so the time is not set. Either way, success or null, the dialog
	 * is shown.
	 */
	private void syncTime(){
		WalkingSdkManager.instance().requestCurrentDate(
			new WristbandCallBack<Time>() {
			
				@Override
				public void callback(int errorCode, Time t) {
			if(t != null){
				time = new Time();
				time.set(new Date().getTime());
				Logger.log("Wristband Active Time = "+t + " time " + time);
				
				if(time.monthDay != t.monthDay)	
					WalkingSdkManager.instance().setTime(time, 0, false);
				
				dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SHOW_DIALOG);
			}else{
				Logger.log("Wristband Active Time error");
				dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SHOW_DIALOG);
				
				}
			}
		});
	}
	
	/**
	 * The callback runs its steps whatever errorCode or the Boolean result is. It saves the step
	 * sync date, shows the dialog, and saves and starts the device again.
	 */
	private void syncDataWristband(){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		Logger.log("syncData start date"+currentDateandTime);
		
		WalkingSdkManager.instance().syncData(
			new WristbandCallBack<Boolean>() {
				
				@Override
				public void callback(int errorCode, Boolean t) {
					
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
					String currentDateandTime = sdf.format(new Date());
					Logger.log("syncData done date = "+currentDateandTime + " t = "+ t + " errorCode = "+errorCode);
					
					mWristbandAppHelper.SaveSyncDate(WristbandAppHelper.SyncType.Step);
					dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SHOW_DIALOG);
					
					mWristbandAppHelper.SaveLatestDeviceInfo(defaultDevice);
					mWristbandAppHelper.SaveWristbandMode(true);
					mWristbandAppHelper.StartWristband();
				}
			});
	}

	/**
	 * Nulling the field lets the next showLoadingDialog create a fresh dialog.
	 */
	private void dialogCancel(){
		   if(dialog!=null){
			   dialog.cancel();
			   dialog.dismiss();

			   dialog = null;
		   }
	}
	
	 @Override
	  public void onDestroy() {
	   super.onDestroy();
	   dialogCancel();
	   if(alert!=null){
		   alert.cancel();
		   alert.dismiss();
	   }
	  }
	
	/**
	 * Does nothing if a spinner is already showing, so the old message stays on screen. The dialog
	 * has an empty title, is indeterminate and cannot be cancelled by the user.
	 */
	private void showLoadingDialog(String message){
		if(dialog == null){
			dialog = ProgressDialog.show(this, "",message, true, false);
			dialog.setProgressStyle(android.app.ProgressDialog.STYLE_SPINNER);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialogInterface) {
					dialogInterface.dismiss();
				}
			});
		}
	}
}
