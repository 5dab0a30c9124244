/*
 * Runs a five-step wristband pairing screen, where each step is an int from 0 to 4 posted to
 * updateStateHandler, which records it in settingDevice and swaps the visible layout, icon and
 * Next button state. The Next, Skip and back controls move between steps. Entering the fourth step
 * starts a scan whose results are read 4 seconds later, and exactly one found device is connected
 * at once. After the base class reports the connection, the device is saved and sent to the
 * server, then a chain of dialogHandler messages shows the final step and, 2 seconds later,
 * finishHandler opens the main screen on its walking page. The skip, back and timeout paths remove
 * that pending INTENT_TO_WALKING_PAGE message before finishing, so the delayed navigation cannot
 * fire after the user has left.
 */
package com.elbetra.WristbandSDK;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.idt.WristbandDevice;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.tool.BluetoothManagerD;
import com.elbetra.tool.FunctionCallBack;
import com.elbetra.tool.ImageUtil;
import com.elbetra.tool.LogUtil;

import java.util.ArrayList;
import java.util.List;

import ly.count.android.api.Countly;

public class WristbandSetupActivity extends WristbandBaseActivity {
	/**
	 * Log tag for this screen, also used by DeviceAdapter's selection log.
	 */
	private String tag = "WristbandSetupActivity";

	private View mLoadingBar;

	private ImageView mTopBarLeftBtn;
	private TextView mSkipTv;
	private TextView mNextTv;

	private ListView mListView;

	private ImageView wristbandIcon;
	private TextView wristband_name;
	private TextView search_label_step4;
	private TextView label_step5;// last step

	/**
	 * Drawable resources for each step's icon; UpdateState picks one by step index and sets it as
	 * the image of wristbandIcon.
	 */
	private int Step1Icon = R.drawable.ws_6_2_wristband_setup_ani_01;
	private int Step2Icon = R.drawable.wristband_setup_step2;
	private int Step3Icon = R.drawable.wristband_setup_step3;
	private int Step4Icon = R.drawable.ws_6_2_wristband_setup_ani_14;
	private int Step5Icon = R.drawable.ws_6_2_wristband_setup_ani_15;

	private View step1Layout;
	private View step2Layout;
	private View step3Layout;
	private View step4Layout;

	private DeviceAdapter mDeviceAdapter;
	private WristbandAppHelper mWristbandAppHelper;
	private WristbandDialog mWristbandDialog;
	Time time;

	WalkingSdkManager walkingSDKManager;
	/**
	 * Scan result filled by DisplayAllDevice; NextStep at the fourth step and
	 * onDeviceConnectedHandle both read element 0, so they depend on this list having been filled
	 * first.
	 */
	ArrayList<WristbandDevice> wristbandDevices;
	/**
	 * Set from the IS_REGISTER extra; when true the back arrow is hidden and onBackPressed ignores
	 * the system back key.
	 */
	boolean isRegisterPage = false;
	/**
	 * Step the screen opens on; posted to updateStateHandler at the end of onCreate.
	 */
	private int DEFAULT_STEP = SETTING_DEVICE.STEP1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The wrist-mode alert is shown on every creation, independent of the step machine.
		WristbandDialog.showDialog(getResources().getString(
				R.string.wristband_to_wrist_chmode_alert), this,
				getString(R.string.confirm));
		walkingSDKManager = WalkingSdkManager.getInstance(this);
		setContentView(R.layout.activity_wristband_setup);
		mWristbandAppHelper = new WristbandAppHelper(this);
		mWristbandDialog = new WristbandDialog();

		findView();
		fillContent();
		setValue();

		Bundle extras = getIntent().getExtras();
		// With no extras isRegisterPage stays false, so the back arrow and system back key both
		// work.
		if (extras != null) {
			this.isRegisterPage = extras.getBoolean("IS_REGISTER");
			if (isRegisterPage)
				mTopBarLeftBtn.setVisibility(View.INVISIBLE);
		}
		// All three timeout outcomes do the same thing: close the progress dialog, drop any
		// pending navigation to the walking page and close the screen.
		setTimeOutCallback(new TimeOutCallback() {
			@Override
			public void onWristband(String response) {
				dialogCancel();
				finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
				finish();
			}

			@Override
			public void onPhone(String response) {
				dialogCancel();
				finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
				finish();
			}

			@Override
			public void onError(Exception e) {
				dialogCancel();
				finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
				finish();
			}
		});

		// Posted rather than called directly, so the first step is drawn after onCreate returns
		// and the views are in place.
		updateStateHandler.sendEmptyMessage(DEFAULT_STEP);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Bluetooth state changes are forwarded as the message code to bluetoothHandler, so they
		// are handled on the UI thread; the receiver is unregistered in onDestroy.
		bluetoothManager.register(this, new BluetoothManagerD.BlueToothStateChanged() {
			@Override
			public void onBlueToothStateChanged(int state) {
				LogUtil.i(BluetoothManagerD.tag, "Bluetooth state = " + state);
				bluetoothHandler.sendEmptyMessage(state);
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void showToast(String string) {
		Toast toast = Toast.makeText(getApplicationContext(), string,
				Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	@Override
	protected void onDeviceFound(String deviceName, String deviceAddress,
			String deviceType, int rssi) {
		// Only logs here; the device list used for pairing comes from WalkingSdkManager's scan
		// results in DisplayAllDevice.
		super.onDeviceFound(deviceName, deviceAddress, deviceType, rssi);

		WristbandAppHelper.Log("wristband onDeviceFound = " + deviceName
				+ "deviceAddress" + deviceAddress + " deviceType = "
				+ deviceType + " rssi = " + rssi);

		WristbandAppHelper.Log("wristband onDeviceFound = " + deviceName
				+ "deviceAddress" + deviceAddress + " deviceType = "
				+ deviceType + " rssi = " + rssi);

	}

	private void findView() {
		mLoadingBar = findViewById(R.id.loading_layout);

		mTopBarLeftBtn = (ImageView) findViewById(R.id.backBtn);

		mListView = (ListView) findViewById(R.id.listView);

		mSkipTv = (TextView) findViewById(R.id.skipTV);
		mNextTv = (TextView) findViewById(R.id.nextTv);

		wristbandIcon = (ImageView) findViewById(R.id.wristband_icon);

		step1Layout = findViewById(R.id.step1Layout);
		step2Layout = findViewById(R.id.step2Layout);
		step3Layout = findViewById(R.id.step3Layout);
		step4Layout = findViewById(R.id.step4Layout);

		wristband_name = (TextView) findViewById(R.id.wristband_name);
		search_label_step4 = (TextView) findViewById(R.id.search_label_step4);
		label_step5 = (TextView) findViewById(R.id.label_step5);// last step

	}

	private void fillContent() {
		// Created with a null list, so updateDeviceList leaves it without items and getCount falls
		// back to the empty superclass count.
		mDeviceAdapter = new DeviceAdapter(this, null);

	}

	private void setValue() {
		// One listener serves the three controls, telling them apart by view identity.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v == mTopBarLeftBtn) {
					PreviousStep();
				} else if (v == mSkipTv) {
					SkipStep();
				} else if (v == mNextTv) {
					NextStep();
				}

			}
		};
		mTopBarLeftBtn.setOnClickListener(listener);
		mSkipTv.setOnClickListener(listener);
		mNextTv.setOnClickListener(listener);
	}

	/**
	 * Leaves pairing without connecting: logs the skip event, stops wristband work through the
	 * base class, opens the main screen on its walking page and closes this screen.
	 */
	private void SkipStep() {
		// Setup Guide
		CGAConstant.setCountlyAndEvent("Wristband", "button_press",
				"Wristband_link_Skip", getApplicationContext());
		leaveActivityStopWristbandEvent();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.MenuItem.DEFAULTPAGE_KEY,
				MainActivity.MenuItem.Walking_fragment.index);
		// CLEAR_TOP with SINGLE_TOP reuses an existing main screen instance instead of stacking a
		// new one.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
		finish();
	}

	/**
	 * Advances by one step according to settingDevice. Steps 1 to 3 only post the next index; step
	 * 4 connects to the single scanned device; step 5 saves wristband data and navigates at once
	 * instead of waiting for the 2-second timer.
	 */
	private void NextStep() {
		// next button in wristband guide page
		if (settingDevice.getStep() == SETTING_DEVICE.STEP1) {
			CGAConstant.setCountlyAndEvent("Wristband", "button_press",
					"Wristband_Link_Step_1_complete", getApplicationContext());
			updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP2);
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP2) {
			// Moving past step 2 requires Bluetooth; when it is off, checkBluetoothIsEnable shows
			// a prompt and the step stays unchanged.
			if (checkBluetoothIsEnable()) {
				CGAConstant.setCountlyAndEvent("Wristband", "button_press",
						"Wristband_Link_Step_2_complete",
						getApplicationContext());
				updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP3);
			}
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP3) {
			CGAConstant.setCountlyAndEvent("Wristband", "button_press",
					"Wristband_Link_Step_3_complete", getApplicationContext());
			updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP4);
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP4) {
			CGAConstant.setCountlyAndEvent("Wristband", "button_press",
					"Wristband_Link_Step_4_complete", getApplicationContext());
			// DisplayAllDevice only leads here when exactly one device was found, so element 0 is
			// that device.
			WristbandDevice deive = wristbandDevices.get(0);
			active(deive);
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP5) {
			// step 5,the pairing is success
			CGAConstant.setCountlyAndEvent("Wristband", "button_press",
					"Wristband_Link_Step_5_complete", getApplicationContext());
			MyUtilities.updateWristbandData(this);
			// Removing before sending keeps a single navigation message queued, cancelling the
			// delayed one posted by dialogHandler.
			finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
			finishHandler.sendEmptyMessage(INTENT_TO_WALKING_PAGE);

		}
	}

	/**
	 * Moves one step back; from the first or last step it closes the screen instead.
	 */
	private void PreviousStep() {
		// back button in wristband guide page
		if (settingDevice.getStep() == SETTING_DEVICE.STEP1) {
			backFunction();
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP2) {
			updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP1);
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP3) {
			updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP2);
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP4) {
			// Cancels the pending 4-second DisplayAllDevice call so an old scan result cannot
			// toast, show a dialog or start a connection after the user has gone back.
			deviceHandler.removeMessages(0);
			updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP3);
		} else if (settingDevice.getStep() == SETTING_DEVICE.STEP5) {
			backFunction();
		}
	}

	/**
	 * Starts the connection to the given device and shows a non-cancelable progress dialog; the
	 * result arrives later in onDeviceConnectedHandle or the timeout callback.
	 */
	private void active(WristbandDevice device) {
		if (device != null) {
			LogUtil.i(tag, "device.deviceName = " + device.deviceName
					+ " address " + device.deviceAddress);

			search_label_step4
					.setText(getString(R.string.wristband_setting_connecting));
			showLoadingDialog(getResources()
					.getText(R.string.wristband_setting_connecting).toString());
			connectWristband(device.deviceAddress);
		} else {
			LogUtil.i(tag, "device not found");
			showToast("Device not found");
		}
	}

	/**
	 * Records a completed pairing: clears the first-time-connect flag in the login preferences,
	 * stores the device, wristband mode and first-sync flag through the helper, then reports to
	 * the server.
	 */
	private void udpateStatusToServer(WristbandDevice device) {
		LogUtil.e("udpateStatusToServer", "udpateStatusToServer " + device);
		SharedPreferences settings = getSharedPreferences(
				login.SHARE_PREF_KEY, 0);
		SharedPreferences.Editor PE = settings.edit();
		PE.putBoolean("firstTimeConnectWrsitBand", false);
		PE.commit();
		mWristbandAppHelper.SaveLatestDeviceInfo(device);
		mWristbandAppHelper.SaveWristbandMode(true);
		mWristbandAppHelper.UpdateFirstTimeSync(true);
		walkingSDKManager.setATEMode();
		mWristbandAppHelper.setFunctionCallBack(new FunctionCallBack() {

			@Override
			public void onFinish(String response) {
				LogUtil.e("udpateStatusToServer", "udpateStatusToServer "
						+ " response " + response);

				// Success and error both post the same message after 1000 ms, so the server
				// outcome does not change the flow: UPDATEPROFILE, then SETTIME, then the final
				// step.
				dialogHandler.sendEmptyMessageDelayed(
						WRISTBANDREGISTER_UPDATEPROFILE, 1000);

			}

			@Override
			public void onError(Exception e) {
				LogUtil.e("udpateStatusToServer", "ad error ");
				dialogHandler.sendEmptyMessageDelayed(
						WRISTBANDREGISTER_UPDATEPROFILE, 1000);

			}
		});
		mWristbandAppHelper.updateStatusToServer(this,
				WristbandAppHelper.LOG_WRISTBANT);
	}

	/**
	 * Final navigation after a successful pairing, reached through finishHandler; it stops
	 * wristband work before opening the main screen on its walking page.
	 */
	private void IntentToWalkingPage() {
		leaveActivityStopWristbandEvent();
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra(MainActivity.MenuItem.DEFAULTPAGE_KEY,
				MainActivity.MenuItem.Walking_fragment.index);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);

		finish();
	}

	/**
	 * Posts the message that shows the final step; no time value is sent to the device here.
	 */
	private void syncTime() {
		dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_INTENTTOWALKINGPAGE);
	}

	/**
	 * Returns true only when no wristband dialog is showing and Bluetooth is on. For index 0 it
	 * also closes the progress dialog and enables Next; with Bluetooth off it returns to step 1
	 * and disables Next. While a dialog is showing it does nothing and returns false.
	 */
	private boolean checkEachStepData(int index) {
		LogUtil.e(tag, "checkEachStepData " + index);
		boolean Ret = false;
		if (!mWristbandDialog.isShow()) {
			if (checkBluetoothIsEnable()) {
				if (index == 0) {
					dialogCancel();
					EnableNextBtn(true);
				}
				Ret = true;
			} else {
				updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP1);
				EnableNextBtn(false);
			}

		}

		return Ret;
	}

	/**
	 * Enabled and disabled states differ in both clickability and text color, the disabled color
	 * being the 50 percent variant.
	 */
	private void EnableNextBtn(boolean isEnable) {
		if (isEnable) {
			mNextTv.setTextColor(getResources().getColor(
					R.color.llk_color_wrisband_c2));
			mNextTv.setEnabled(true);
		} else {
			mNextTv.setTextColor(getResources().getColor(
					R.color.llk_color_wrisband_c2_50));
			mNextTv.setEnabled(false);
		}
	}

	/**
	 * Holds the current step. STEP1 to STEP5 map to 0 to 4 and are also used as Message.what codes
	 * for updateStateHandler; step starts at 0, which is STEP1.
	 */
	private static class SETTING_DEVICE {
		// which status
		public static int STEP1 = 0;
		public static int STEP2 = 1;
		public static int STEP3 = 2;
		public static int STEP4 = 3;
		public static int STEP5 = 4;
		private int step = 0;

		public int getStep() {
			return step;
		}

		public void setStep(int step) {
			this.step = step;
		}

	}

	SETTING_DEVICE settingDevice = new SETTING_DEVICE();

	/**
	 * Every step change goes through this handler, so it runs on the thread that created the
	 * activity fields and in posting order.
	 */
	Handler updateStateHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			UpdateState(msg);
		}
	};

	/**
	 * Any message runs DisplayAllDevice; ScanAndFindAllDevice posts code 0 with a delay.
	 */
	Handler deviceHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			DisplayAllDevice();
		}
	};

	/**
	 * Applies the step in msg.what: records it, shows that step's layout, releases the old icon
	 * animation, sets the new icon, Next state and analytics screen, then starts any background
	 * animation. Posting the current step again reapplies everything; sameStep only changes the
	 * log line.
	 */
	private void UpdateState(Message msg) {
		int index = msg.what;

		boolean sameStep = false;
		if (settingDevice.getStep() == index) {
			sameStep = true;
			LogUtil.i(tag, "UpdateState  same index");
		}
		settingDevice.setStep(index);// for record status
		LogUtil.i(tag, "UpdateState index = " + index
				+ " settingDevice.getStep() = " + settingDevice.getStep());
		disableStepView(index);
		// The icon background must be an AnimationDrawable or null, otherwise this cast throws.
		AnimationDrawable bgAnimationDrawable = (AnimationDrawable) wristbandIcon
				.getBackground();
		if (bgAnimationDrawable != null) {
			bgAnimationDrawable.stop();
			wristbandIcon.clearAnimation();
			ImageUtil.recyleDrawable(bgAnimationDrawable);
			bgAnimationDrawable = null;
			wristbandIcon.setAnimation(null);
			wristbandIcon.setBackgroundDrawable(null);
			wristbandIcon.setImageBitmap(null);
		}

		if (index == SETTING_DEVICE.STEP1) {
			mLoadingBar.setVisibility(View.INVISIBLE);
			wristbandIcon.setImageResource(Step1Icon);
			EnableNextBtn(true);
			CGAConstant.setCountlyAndScreen("Wristband_Link_Step_1", this);
		} else if (index == SETTING_DEVICE.STEP2) {
			mLoadingBar.setVisibility(View.INVISIBLE);
			wristbandIcon.setImageResource(Step2Icon);
			EnableNextBtn(true);
			CGAConstant.setCountlyAndScreen("Wristband_Link_Step_2", this);
		} else if (index == SETTING_DEVICE.STEP3) {
			mLoadingBar.setVisibility(View.INVISIBLE);
			wristbandIcon.setImageResource(Step3Icon);
			EnableNextBtn(true);
			CGAConstant.setCountlyAndScreen("Wristband_Link_Step_3", this);
		} else if (index == SETTING_DEVICE.STEP4) {
			// Step 4 shows the loading bar, clears the device label and disables Next while the
			// scan runs; DisplayAllDevice re-enables it.
			mLoadingBar.setVisibility(View.VISIBLE);
			wristbandIcon.setImageResource(Step4Icon);
			wristband_name.setText("");
			EnableNextBtn(false);
			ScanAndFindAllDevice();
			CGAConstant.setCountlyAndScreen("Wristband_Link_Step_4", this);
		} else if (index == SETTING_DEVICE.STEP5) {
			// hide loading bar
			mLoadingBar.setVisibility(View.INVISIBLE);
			// update icon
			wristbandIcon.setImageResource(Step5Icon);
			EnableNextBtn(true);
			CGAConstant.setCountlyAndScreen("Wristband_Link_Step_5", this);
		}

		// Looked up again after the image change so whatever background is now present is started
		// with 300 ms fades.
		bgAnimationDrawable = (AnimationDrawable) wristbandIcon
				.getBackground();
		if (bgAnimationDrawable != null) {
			bgAnimationDrawable.setEnterFadeDuration(300);
			bgAnimationDrawable.setExitFadeDuration(300);
			bgAnimationDrawable.start();
		}

		if (sameStep == false) {
			LogUtil.i(tag, "UpdateState  sameStep == false");
		} else {
			LogUtil.i(tag, "UpdateState  sameStep == true");
		}

	}

	/**
	 * Shows only the layout for the given index and hides the other three; step 5 hides all four
	 * and shows label_step5, and wristband_name is visible only at step 4. Unknown indexes change
	 * nothing.
	 */
	private void disableStepView(int index) {
		if (index == SETTING_DEVICE.STEP1) {
			step1Layout.setVisibility(View.VISIBLE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			wristband_name.setVisibility(View.INVISIBLE);
			label_step5.setVisibility(View.INVISIBLE);
		} else if (index == SETTING_DEVICE.STEP2) {
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.VISIBLE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			wristband_name.setVisibility(View.INVISIBLE);
			label_step5.setVisibility(View.INVISIBLE);
		} else if (index == SETTING_DEVICE.STEP3) {
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.VISIBLE);
			step4Layout.setVisibility(View.GONE);
			wristband_name.setVisibility(View.INVISIBLE);
			label_step5.setVisibility(View.INVISIBLE);
		} else if (index == SETTING_DEVICE.STEP4) {
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.VISIBLE);
			wristband_name.setVisibility(View.VISIBLE);
			label_step5.setVisibility(View.INVISIBLE);
		} else if (index == SETTING_DEVICE.STEP5) {// Final step
			step1Layout.setVisibility(View.GONE);
			step2Layout.setVisibility(View.GONE);
			step3Layout.setVisibility(View.GONE);
			step4Layout.setVisibility(View.GONE);
			wristband_name.setVisibility(View.INVISIBLE);
			label_step5.setVisibility(View.VISIBLE);
		}
	}

	private boolean checkHaveDevice() {
		boolean Ret = true;
		return Ret;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		LogUtil.e(tag, "onWindowFocusChanged");
	}

	/**
	 * Receives BluetoothAdapter state codes from the receiver set up in onResume. Only STATE_ON
	 * acts, asking the helper for the wristband mode; the other states are only logged.
	 */
	Handler bluetoothHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case BluetoothAdapter.STATE_OFF:
				LogUtil.i(
						BluetoothManagerD.tag,
						tag + " Bluetooth off");
				break;
			case BluetoothAdapter.STATE_ON:
				LogUtil.i(
						BluetoothManagerD.tag,
						tag + " Bluetooth on");
				if (mWristbandAppHelper != null) {
					mWristbandAppHelper.getWristbandIsIDTMode();
				}
				break;
			case BluetoothAdapter.STATE_TURNING_ON:
				LogUtil.i(
						BluetoothManagerD.tag,
						tag + " Turning Bluetooth on...");
				break;
			case BluetoothAdapter.STATE_TURNING_OFF:
				LogUtil.i(
						BluetoothManagerD.tag,
						tag + " Turning Bluetooth off...");
				break;
			default:
				break;
			}
		};
	};

	/**
	 * The scan is given a fixed 4000 ms before its results are read; that message is removed by
	 * PreviousStep at step 4 and by onDestroy.
	 */
	private void ScanAndFindAllDevice() {
		LogUtil.e(tag, "ScanAndFindAllDevice");
		search_label_step4.setText(getString(R.string.wristband_setuppage_search_step4));
		doScan();
		deviceHandler.sendEmptyMessageDelayed(0, 4000);
	}

	BluetoothManagerD bluetoothManager = new BluetoothManagerD();

	/**
	 * Reads the scan result from the SDK and branches on its size. None found: toast and back to
	 * step 3. More than one: a non-cancelable dialog whose button returns to step 3. Exactly one:
	 * label it, connect at once and enable Next.
	 */
	private void DisplayAllDevice() {
		WalkingSdkManager mgr = WalkingSdkManager
				.getInstance(getApplicationContext());
		// The SDK result is cast to ArrayList; any other List type would throw here.
		wristbandDevices = (ArrayList<WristbandDevice>) mgr.getScanWristbandDevice();
		if (wristbandDevices != null)
			LogUtil.e(tag, "DisplayAllDevice wristbandDevices size = "
					+ wristbandDevices.size());
		if (wristbandDevices == null || wristbandDevices.isEmpty()) {
			showToast(getString(R.string.wristband_setting_pairing_not_find_user));
			updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP3);
		} else {
			// Pairing needs exactly one wristband in range; with two or more the user is sent back
			// to step 3 to try again.
			if (wristbandDevices.size() > 1) {
				WristbandDialog.showDialog(
						"",
						getString(R.string.wristband_setting_pairing_multi_user_error),
						this, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								updateStateHandler
										.sendEmptyMessage(SETTING_DEVICE.STEP3);
							}
						}, getString(R.string.wristband_setting_submit), false);

			} else {
				showDeviceList(wristbandDevices);
				mLoadingBar.setVisibility(View.INVISIBLE);
				EnableNextBtn(true);
			}
		}

	}

	/**
	 * Logs each device's name and address, sets the name label, then calls NextStep, which at step
	 * 4 connects to element 0 of the field wristbandDevices.
	 */
	private void showDeviceList(ArrayList<WristbandDevice> wristbandDevices) {
		String[] devices = new String[wristbandDevices.size()];
		String[] devicesName = new String[wristbandDevices.size()];
		int i = 0;
		int j = 0;
		for (WristbandDevice d : wristbandDevices) {
			devices[i++] = d.getDeviceAddress();
			devicesName[j++] = d.getDeviceName() + "  " + d.getDeviceAddress();
			LogUtil.i(tag, "device name " + d.getDeviceName() + " address "
					+ d.getDeviceAddress());
		}

		wristband_name.setText(getString(R.string.wristband_setting_name));
		NextStep();

	}

	/**
	 * Closes the screen after dropping any pending navigation message so the walking page is not
	 * opened later.
	 */
	private void backFunction() {
		finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
		finish();
	}

	/**
	 * Returns true when Bluetooth is on. When it is off it shows a non-cancelable prompt whose
	 * button only closes the progress dialog, and returns false.
	 */
	private boolean checkBluetoothIsEnable() {
		boolean Ret = false;
		if (!BluetoothManagerD.checkBluetoothIsEnable()) {
			LogUtil.i(tag, "Bluetooth is not enable");
			mWristbandDialog.showDialogLocal("",
					getString(R.string.wristband_setting_please_open_bluetooth),
					this, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialogCancel();
						}
					}, getString(R.string.community_comfirm), false);
		} else {
			LogUtil.i(tag, "Bluetooth is enable");
			Ret = true;
		}

		return Ret;
	}

	/**
	 * List adapter for scanned wristbands with a single-selection flag per row; selection lives in
	 * isSelect and currentSelect and is reset whenever the list is replaced.
	 */
	public class DeviceAdapter extends ArrayAdapter<WristbandDevice> {

		private List<WristbandDevice> deviceList;
		private boolean[] isSelect;
		private int currentSelect;

		@Override
		public WristbandDevice getItem(int position) {
			// Out-of-range positions or a missing list return null instead of throwing.
			if (deviceList != null && deviceList.size() > position) {
				return deviceList.get(position);
			} else {
				return null;
			}
		}

		public int getSelectIndex() {
			return this.currentSelect;
		}

		/**
		 * Marks only the given index as selected and clears the rest, then redraws. With no list
		 * nothing happens; an index outside the array clears every flag but leaves currentSelect
		 * unchanged.
		 */
		public void ItemSelect(int index) {
			if (this.isSelect == null) {
				return;
			} else {
				for (int i = 0; i < this.isSelect.length; i++) {
					if (i == index) {
						LogUtil.i(tag, "ItemSelect true = " + index);
						isSelect[i] = true;
						this.currentSelect = i;
					} else {
						isSelect[i] = false;
					}
				}
				notifyDataSetChanged();
			}
		}

		/**
		 * Row view holder stored in the view tag so recycled rows skip repeated findViewById
		 * lookups.
		 */
		class Hander {
			ImageView wristbandIcon;
			TextView name;
			ImageView tick;
		}

		public DeviceAdapter(Context context, List<WristbandDevice> deviceList) {
			super(context, 0);
			updateDeviceList(deviceList);
		}

		/**
		 * A null list is ignored and the previous list kept. A new list gets a fresh flag array
		 * with row 0 selected; for an empty list the loop does nothing and currentSelect is 0.
		 */
		public void updateDeviceList(List<WristbandDevice> deviceList) {
			if (deviceList != null) {
				this.deviceList = deviceList;
				this.isSelect = new boolean[this.deviceList.size()];
				currentSelect = 0;
				ItemSelect(currentSelect);
			}
		}

		@Override
		public int getCount() {
			// With no list or an empty one it returns the superclass count, which is 0 because the
			// superclass was given no items.
			return deviceList != null && deviceList.size() > 0 ? deviceList
					.size() : super.getCount();
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			Hander hander;
			if (view == null) {
				view = LayoutInflater.from(getContext()).inflate(
						R.layout.wristband_device_item, null);
				hander = new Hander();
				hander.wristbandIcon = (ImageView) view
						.findViewById(R.id.item_wristband_icon);
				hander.name = (TextView) view.findViewById(R.id.item_name);
				hander.tick = (ImageView) view
						.findViewById(R.id.item_wristband_tick);
				view.setTag(hander);
			} else {
				hander = (Hander) view.getTag();
			}

			// Guards against positions past the list end; every row shows the same setting-name
			// string, and only the tick follows the selection flag.
			if (deviceList.size() > position) {
				WristbandDevice device = deviceList.get(position);
				hander.name
						.setText(getString(R.string.wristband_setting_name));

				if (isSelect[position]) {
					hander.tick.setVisibility(View.VISIBLE);
				} else {
					hander.tick.setVisibility(View.INVISIBLE);
				}
			}

			return view;
		}
	}

	@Override
	public void onStart() {
		// Analytics sessions are opened here and closed in onStop, so the two must stay paired.
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onDestroy() {
		// Releases what this screen holds: the shared progress dialog, the pending scan-result
		// message, the Bluetooth receiver and any wristband dialog.
		super.onDestroy();
		dialogCancel();
		deviceHandler.removeMessages(0);
		if (bluetoothManager != null)
			bluetoothManager.unregisterReceiver(this);
		if (mWristbandDialog != null) {
			mWristbandDialog.CancelAlertDialog();
		}
	}

	/**
	 * Static, so one progress dialog is shared by all instances; showLoadingDialog creates it only
	 * when none exists.
	 */
	private static ProgressDialog dialog;

	/**
	 * Safe to call repeatedly: after the first call the field is null and later calls do nothing.
	 */
	public static void dialogCancel() {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	private void showLoadingDialog(String message) {
		if (dialog == null) {
			// Indeterminate and non-cancelable, so the user cannot dismiss it; it is closed
			// through dialogCancel.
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

	/**
	 * Drives the end of pairing. UPDATEPROFILE posts SETTIME, SETTIME calls syncTime which posts
	 * INTENTTOWALKINGPAGE, and that closes the progress dialog, shows step 5 and schedules
	 * navigation 2000 ms later. The ERROR code returns to step 3 instead.
	 */
	Handler dialogHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE) {
				LogUtil.i(tag, "WRISTBANDREGISTER_INTENTTOWALKINGPAGE");
				dialogCancel();
				updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP5);
				finishHandler.sendEmptyMessageDelayed(INTENT_TO_WALKING_PAGE,
						2000);
			} else if (msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR) {
				LogUtil.i(tag, "WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR");
				dialogCancel();
				LogUtil.e(tag, "dialogHandler" + " fail = "
						+ getString(R.string.community_update_fail));
				updateStateHandler.sendEmptyMessage(SETTING_DEVICE.STEP3);
			} else if (msg.what == WRISTBANDREGISTER_SETTIME) {
				LogUtil.i(tag, "WRISTBANDREGISTER_SETTIME");
				syncTime();
			} else if (msg.what == WRISTBANDREGISTER_UPDATEPROFILE) {
				dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SETTIME);

			}
		}
	};

	@Override
	public void onDeviceConnectedHandle(String Address) {
		LogUtil.i(tag, "onDeviceConnectedHandle " + Address);
		if (wristbandDevices != null) {
			if (wristbandDevices.size() > 0) {
				udpateStatusToServer(wristbandDevices.get(0));
				MyUtilities.showDialog = true;
			} else {
				backFunction();
			}

		}

	}

	/**
	 * Only INTENT_TO_WALKING_PAGE opens the walking page; callers remove this code before
	 * finishing to cancel a delayed navigation.
	 */
	Handler finishHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == INTENT_TO_WALKING_PAGE) {
				IntentToWalkingPage();
			}
		}
	};
	/**
	 * Message codes for dialogHandler; INTENT_TO_WALKING_PAGE belongs to finishHandler, so the
	 * codes do not clash.
	 */
	private int WRISTBANDREGISTER_INTENTTOWALKINGPAGE = 1;
	private int WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR = 2;
	private int WRISTBANDREGISTER_SETTIME = 3;
	private int WRISTBANDREGISTER_UPDATEPROFILE = 4;
	private int INTENT_TO_WALKING_PAGE = 99;

	@Override
	public void onBackPressed() {

		// During registration back is ignored entirely. Otherwise a fragment back stack is popped
		// first, and only an empty stack closes the screen after cancelling pending navigation.
		if (!isRegisterPage) {
			int count = this.getFragmentManager().getBackStackEntryCount();
			if (count == 0) {
				finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
				super.onBackPressed();
			} else {
				getFragmentManager().popBackStack();
			}
		}

	}

}
