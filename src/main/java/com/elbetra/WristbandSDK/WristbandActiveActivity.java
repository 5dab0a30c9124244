/*
 * Runs the activation screen for one wristband, whose name, address and type arrive as intent
 * extras. The base activity's connection events become messages on dataHandler. A connect to the
 * expected address switches the band to ATE mode and reads its serial number and UID into the two
 * fields. A connect to any other address disconnects it, and each disconnect asks for a reconnect,
 * guarded by isConnecting. Activation succeeds when the user's entries match the read values; the
 * device is then saved and its status reported, and dialogHandler opens MainActivity's walking
 * page whether the report finishes or fails. The loading spinner lives in the single dialog field,
 * so dialogCancel has to run before showLoadingDialog can change its message.
 */
package com.elbetra.WristbandSDK;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.WristbandSDK.WristbandBaseActivity;
import com.zenmeria.WristbandSDK.WristbandConnectionState;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.tool.FunctionCallBack;
import com.elbetra.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import ly.count.android.api.Countly;

public class WristbandActiveActivity extends WristbandBaseActivity {
	
	private static String tag = "WristbandRegisterActivity";
	/**
	 * Keys for the intent extras read in onCreate; the launching code must put the device name,
	 * address and type under them.
	 */
	public static String DEVICE_NAME_KEY = "DEVICE_NAME_KEY";
	public static String DEVICE_ADDRESS_KEY = "DEVICE_ADDRESS_KEY";
	public static String DEVICE_TYPE_KEY = "DEVICE_TYPE_KEY";
	
	/**
	 * Message codes for dataHandler, set by the connection callbacks and by the serial and UID
	 * requests.
	 */
	static int REQUEST_SERIALNUMBER = 0;
	static int REQUEST_UID = 1;
	static int CONNECTED_DEVICE = 2;
	static int CONNCET_WRISTBAND = 3;
	static int CONNCET_OTHER_WRISTBAND = 4;

	/**
	 * Message codes for dialogHandler; their values overlap those of the dataHandler codes, but
	 * each set goes only to its own Handler.
	 */
	private static int WRISTBANDREGISTER_SHOW_DIALOG = 0;
	private static int WRISTBANDREGISTER_SYNC = 1;
	private static int WRISTBANDREGISTER_SETTIME = 2;
	private static int WRISTBANDREGISTER_INTENTTOWALKINGPAGE = 3;
	private static int WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR = 4;
	
	private ImageView mTopBarLeftBtn;
	private TextView mNameTv;
	private EditText mSerialNumEt;
	private EditText mVerifyNumEt;
	private ImageView mLeftHandTick;
	private ImageView mRightHandTick;
	private TextView mLeftHandTv;
	private TextView mRightHandTv;
	private TextView mActivateTv;
	private ProgressDialog dialog;
	private WristbandAppHelper mWristbandAppHelper;
	/**
	 * The wristband being activated. Its fields come from the intent extras, and its address is
	 * compared against connect events and is the one ConncetWristband dials.
	 */
	private WristbandDevice mDevice = new WristbandDevice();
	private WristbandDialog mWristbandDialog = new WristbandDialog();
	Time time;
	/**
	 * An empty string means the value has not been read from the wristband yet:
	 * getSerialAndVerifyNumber requests a value only while it is still empty, and activate
	 * compares the user's input against these.
	 */
	String sequenceNum = "";
	String verifyNum = "";

	AlertDialog alert;
	private WalkingSdkManager mgr;
    /**
     * True while a connect started through CONNCET_WRISTBAND is pending, so repeated disconnect
     * messages do not start overlapping connects; cleared on CONNECTED_DEVICE, on the walking-page
     * transitions and from the confirm dialog's OK.
     */
    private boolean isConnecting = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mgr = WalkingSdkManager.instance();
		setContentView(R.layout.activity_wristband_active);
		mWristbandAppHelper = new WristbandAppHelper(this);

		Bundle bundle = getIntent().getExtras();
		if(bundle != null) {
			mDevice.deviceName = bundle.getString(DEVICE_NAME_KEY);
			mDevice.deviceAddress = bundle.getString(DEVICE_ADDRESS_KEY);
			mDevice.deviceType = bundle.getString(DEVICE_TYPE_KEY);
		}
		LogUtil.i(tag, "deviceName= "+mDevice.deviceName + " address "+mDevice.deviceAddress + " mDevice.deviceType = "+mDevice.deviceType);
		findView();
		fillContent();
		setValue();
		LogUtil.i(tag, "getConnectionState() = "+getConnectionState());
		// A band already connected when the screen opens goes straight to the confirm dialog that
		// leads to the walking page.
		if (getConnectionState() == WristbandConnectionState.STATE_CONNECTED.getValue()) {
			showDialog();
		}
	}
	
	private void findView () {
		mTopBarLeftBtn = (ImageView) findViewById(R.id.backBtn);
		
		mNameTv = (TextView) findViewById(R.id.item_name);
		mSerialNumEt = (EditText) findViewById(R.id.sequenceNum);
		mVerifyNumEt = (EditText) findViewById(R.id.verifyNum);
		mLeftHandTv = (TextView) findViewById(R.id.leftHand);
		mRightHandTv = (TextView) findViewById(R.id.rightHand);
		mActivateTv = (TextView) findViewById(R.id.activate);
		
		mLeftHandTick = (ImageView) findViewById(R.id.leftHandTick);
		mRightHandTick = (ImageView) findViewById(R.id.rightHandTick);
	}

	private void fillContent() {
		// One listener serves all four clickable views and dispatches by the identity of the
		// clicked view.
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mTopBarLeftBtn) {
					backFunction();
				}else if (v == mLeftHandTv) {
					handControl(true);
				}else if (v == mRightHandTv) {
					handControl(false);
				}else if (v == mActivateTv) {
					activate();
				}
			}
		};

		mTopBarLeftBtn.setOnClickListener(onClickListener);
		mLeftHandTv.setOnClickListener(onClickListener);
		mRightHandTv.setOnClickListener(onClickListener);
		mActivateTv.setOnClickListener(onClickListener);
	}

	private void HaveInputData() {
		boolean canClickActivate = false;
		if (canClickActivate) {
			mActivateTv.setTextColor(getResources().getColor(R.color.llk_color_wrisband_c2));
			mActivateTv.setEnabled(true);
		}else {
			mActivateTv.setTextColor(getResources().getColor(R.color.llk_color_wrisband_c2_50));
			mActivateTv.setEnabled(false);
		}
	}
	
	private void setValue () {
		if (mDevice != null) {
			mNameTv.setText(mDevice.deviceName);
		}
	}

	private void handControl(final boolean isLeftHand) {
		mWristbandDialog.cancelLoadingDialog();
		final WalkingSdkManager mgr = WalkingSdkManager.instance();
		mWristbandDialog.showLoadingDialog(this, getString(R.string.wristband_setting_connecting), true);
		// Reads the profile, sets its hand, stores it locally and writes it back. The tick marks
		// follow the tapped side even when no profile arrives, and the spinner is closed in either
		// case.
		mgr.requestUserProfile(new WristbandCallBack<Profile>() {

			@Override
			public void callback(int error_code, Profile value) {
				if (value != null) {
					if (isLeftHand) {
						value.setHand(Profile.Hand.LEFT);
					} else {
						value.setHand(Profile.Hand.RIGHT);
					}
					mWristbandAppHelper.saveHandModeIsRight(value.getHand());
					mgr.updateUserProfile(value);
				}
				if (mLeftHandTick != null && mRightHandTick != null) {
					if (isLeftHand) {
						mLeftHandTick.setVisibility(View.VISIBLE);
						mRightHandTick.setVisibility(View.INVISIBLE);
					} else {
						mLeftHandTick.setVisibility(View.INVISIBLE);
						mRightHandTick.setVisibility(View.VISIBLE);
					}
				}
				if (mWristbandDialog != null) {
					mWristbandDialog.cancelLoadingDialog();
				}
			}});
	}
	
	/**
	 * Built with no Looper, so it runs on the thread that creates the activity, the UI thread; SDK
	 * callbacks post here so that text and dialog changes happen on that thread.
	 */
	Handler dataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == REQUEST_SERIALNUMBER) {
				mSerialNumEt.setText(sequenceNum + "");
			}else if (msg.what == REQUEST_UID) {
				mVerifyNumEt.setText(verifyNum + "");
			}else if ((msg.what == CONNECTED_DEVICE)) {
				LogUtil.i(tag, "CONNECTED_DEVICE");
				// On connect, calls setATEMode, drops the spinner, reads the serial and UID, and
				// clears isConnecting so a later disconnect can reconnect.
				mgr.setATEMode();
				dialogCancel();
				getSerialAndVerifyNumber();
				isConnecting = false;
			}else if (msg.what == CONNCET_WRISTBAND) {
				LogUtil.i(tag, "CONNCET_WRISTBAND");
				// Only the first disconnect starts a connect; later ones are ignored until a
				// CONNECTED_DEVICE message or a walking-page transition resets the flag.
				if (!isConnecting) {
					isConnecting = true;
					ConncetWristband();
				}
			}else if (msg.what == CONNCET_OTHER_WRISTBAND) {
				LogUtil.i(tag, "CONNCET_OTHER_WRISTBAND");
				// Once the base activity reports this disconnect, onDeviceDisconnectedHandle posts
				// CONNCET_WRISTBAND, which then connects to mDevice's address instead.
				doDisconnect();
			}
		};
	};
	
	private void getSerialAndVerifyNumber() {
		WalkingSdkManager mgr = WalkingSdkManager.instance();

		// Each request's callback stores its result and then posts a message, so the EditText is
		// filled on dataHandler's thread.
		if (sequenceNum == "") {
			mgr.requestSerialNumber(new WristbandCallBack<String>() {

				@Override
				public void callback(int error_code, String value) {
					LogUtil.i(tag, "request sequenceNum = " + value);
					// A null serial leaves sequenceNum empty, so the field stays blank and a later
					// connect asks again.
					if (value != null) {
						sequenceNum = value;
					}
					dataHandler.sendEmptyMessage(REQUEST_SERIALNUMBER);
				}
			});
		}
		
		if (verifyNum == "") {
			mgr.requestUID(new WristbandCallBack<Integer>() {

				@Override
				public void callback(int error_code, Integer value) {
					LogUtil.i(tag, "request verifyNum = " + value);
					// A missing UID is stored as "0"; a UID of 12345 becomes "12345", the exact
					// text the user must type in the verify field.
					if (value == null) {
						verifyNum = "" + 0;
					}else {
						verifyNum = "" + value;
					}
					dataHandler.sendEmptyMessage(REQUEST_UID);
				}
			});
		}
	}
	
	private void activate() {
		// Both entries must equal the read values exactly as strings, so " 12345" with a leading
		// space fails and only the toast appears.
		if (sequenceNum.equals(mSerialNumEt.getText().toString()) && verifyNum.equals(mVerifyNumEt.getText().toString())) {
			mWristbandAppHelper.SaveLatestDeviceInfo(mDevice);
			mWristbandAppHelper.SaveWristbandMode(true);
			mWristbandAppHelper.StartWristband();
			mWristbandAppHelper.UpdateFirstTimeSync(true);
			showLoadingDialog(getResources().getText(R.string.wristband_setting_connecting).toString());
			mWristbandAppHelper.updateStatusToServer(this, WristbandAppHelper.LOG_WRISTBANT);
			// Whether the server report finishes or fails, the callback posts a message that
			// closes the spinner and opens the walking page.
			mWristbandAppHelper.setFunctionCallBack(new FunctionCallBack() {
				
				@Override
				public void onFinish(String response) {
					dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_INTENTTOWALKINGPAGE);
				}
				
				@Override
				public void onError(Exception e) {
					dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR);
				}
			});
		}else {
			showToast(getResources().getString(R.string.wristband_setting_wrong_seq));
		}
	}
	
	private void setWristbandData() {
		
	}

	Handler dialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Branches that show a spinner cancel the current one first, because showLoadingDialog
			// keeps an existing dialog and would ignore the new text.
			if (msg.what == WRISTBANDREGISTER_SHOW_DIALOG) {
				showDialog();
			}else if (msg.what == WRISTBANDREGISTER_SYNC) {
				dialogCancel();
				showLoadingDialog(getResources().getText(R.string.wristband_setting_syncing).toString());
				syncDataWristband();
			}else if (msg.what == WRISTBANDREGISTER_SETTIME) {
				dialogCancel();
				showLoadingDialog(getResources().getText(R.string.wristband_setting_connecting).toString());
				syncTime();
			}else if (msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE) {
				dialogCancel();
				IntentToWalkingPage();
				isConnecting=false;
			}else if (msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR) {
				dialogCancel();
				isConnecting = false;
				IntentToWalkingPage();
			}
		};
	};
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 the platform does not call onBackPressed, so the first back key press
		// is routed to it here; the key event still goes on to super.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR && keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		backFunction();
	}

	private void backFunction() {
		// Leaving without activating drops the connection and clears the saved latest device, so
		// the band is not remembered.
		finish();
		doDisconnect();
		mWristbandAppHelper.SaveLatestDeviceInfo(null);
	}
	
	private void ConncetWristband() {
		showLoadingDialog(getResources().getText(R.string.wristband_setting_connecting).toString());
		doConnect(mDevice.deviceAddress);
		isConnecting = true;
	}
	
	private void IntentToWalkingPage() {
		Intent i = new Intent(this, MainActivity.class);
		i.putExtra(MainActivity.MenuItem.DEFAULTPAGE_KEY, MainActivity.MenuItem.Walking_fragment.index);
		// CLEAR_TOP returns to a MainActivity already in the task and closes the screens above it,
		// and the extra picks the walking fragment as the page to show.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(i);
	}

	@Override
	public void onDeviceConnectingHandle() {
	}

	@Override
	public void onDeviceConnectedHandle(String deviceAddress) {
		LogUtil.i(tag, "onDeviceConnectedHandle Device Address "+deviceAddress + " mDevice.deviceAddress = "+mDevice.deviceAddress);
		// A different wristband than the one being activated gets disconnected
		if (mDevice.deviceAddress == deviceAddress || mDevice.deviceAddress.equals(deviceAddress)) {
			// Matching address: the CONNECTED_DEVICE branch reads the serial and UID. When the
			// references differ, equals needs mDevice.deviceAddress to be non-null.
			dataHandler.sendEmptyMessage(CONNECTED_DEVICE);
		}else {
			dataHandler.sendEmptyMessage(CONNCET_OTHER_WRISTBAND);
		}
	}

	@Override
	public void onDeviceFound(String name, String address, String type, int rssi) {
		super.onDeviceFound(name, address, type, rssi);
	}

	@Override
	public void onDeviceDisconnectedHandle() {
		LogUtil.i(tag, "onDeviceDisconnectedHandle ");
		// Each disconnect asks dataHandler for a reconnect; isConnecting decides whether one
		// actually starts.
		dataHandler.sendEmptyMessage(CONNCET_WRISTBAND);
	}
	
	private void showDialog() {
		// The dialog is built only once, since alert is never reset. Because it cannot be
		// cancelled, OK, which opens the walking page, is the only way out of it.
		if (alert == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(WristbandActiveActivity.this);
			builder.setTitle(getString(R.string.wristband_setting_connect_device));
			builder.setPositiveButton(getString(R.string.ok_btn), new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {
					IntentToWalkingPage();
					isConnecting = false;
				}
			});

			builder.setCancelable(false);
			alert = builder.create();
			alert.show();
		}
	}
	
	private void showToast(String msg) {
		Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Countly's session tracking expects its onStart and onStop to be called from each
		// activity's matching lifecycle methods.
		Countly.sharedInstance().onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
	}
	
	private void syncTime() {
		// Only the day of month is compared. With the phone on the 15th and the band on the 14th,
		// setTime sends the phone time; the same day with a different hour sends nothing. The
		// confirm dialog follows either way, including after a null reply.
		mgr.requestCurrentDate(new WristbandCallBack<Time>() {
			@Override
			public void callback(int error_code, Time time) {
				if (time != null) {
					WristbandActiveActivity.this.time = new Time();
					WristbandActiveActivity.this.time.set(new Date().getTime());
					LogUtil.i(tag, "Wristband Active Time = " + time + " time " + WristbandActiveActivity.this.time);
					if (WristbandActiveActivity.this.time.monthDay != time.monthDay) {
						mgr.setTime(WristbandActiveActivity.this.time, 0, false);
					}
					dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SHOW_DIALOG);
				}else {
					LogUtil.i(tag, "Wristband Active Time error");
					dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SHOW_DIALOG);
				}
			}
		});

	}
	
	private void syncDataWristband() {
		WalkingSdkManager mgr = WalkingSdkManager.instance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		LogUtil.i("syncData", "syncData start date" + currentDateandTime);
		// The result is not checked: whatever error_code or done says, the step sync date is
		// saved, the confirm dialog is requested and the device is stored and started as active.
		mgr.syncData(new WristbandCallBack<Boolean>() {
			@Override
			public void callback(int error_code, Boolean done) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
				String currentDateandTime = sdf.format(new Date());
				LogUtil.i("syncData", "syncData done date = " + currentDateandTime + " t = " + done + " errorCode = " + error_code);
				mWristbandAppHelper.SaveSyncDate(WristbandAppHelper.SyncType.Step);
				dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SHOW_DIALOG);

				mWristbandAppHelper.SaveLatestDeviceInfo(mDevice);
				mWristbandAppHelper.SaveWristbandMode(true);
				mWristbandAppHelper.StartWristband();
			}
		});
	}
	
	private void dialogCancel() {
		// Setting dialog to null lets the next showLoadingDialog create a new spinner.
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Dismissing the spinner and the alert here keeps their windows from outliving the
		// activity.
		dialogCancel();
		if (alert != null) {
			alert.cancel();
			alert.dismiss();
		}
	}

	private void showLoadingDialog(String message) {
		// A spinner that is already showing keeps its old text. The new one is indeterminate, and
		// the final false argument stops the back key from cancelling it.
		if (dialog == null) {
			dialog = ProgressDialog.show(this, "", message, true, false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}

			});
		}

	}

}
