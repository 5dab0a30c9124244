/*
 * Drives the wristband settings screen: it shows the connection state, battery level, last sync
 * date, the worn hand, and whether steps come from the wristband or the phone. It also lets the
 * user sync, rename, link or unlink the device. Connection callbacks and SDK results are posted to
 * Handlers, which update the views and close the progress dialog; handlerConnection also
 * dispatches an UPDATE action to the flux Dispatcher. onStateChanged redraws most of the screen
 * from DevicePairingStore, and onResume runs it after the connection-state methods, so its
 * visibility choices win. onCreateView must bind views in findView before fillContent and setValue
 * use them, and a repeating timer refreshes the battery until onDestroy stops it.
 */
package com.zenmeria.WristbandSDK;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.tool.BluetoothManagerD;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.crashlytics.android.Crashlytics;
import com.ralbero.R;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;

import java.text.SimpleDateFormat;

public class WristbandSettingFragment extends BaseFragment implements ConnectionStateHandler {

	/**
	 * Message "what" codes shared by the handlers below. Their values 1 to 3 only need to differ
	 * from one another and from the empty message 0 that switchWristbandHandMode sends.
	 */
	private static int SWITCH_WRISTBAND_HANDMODE = 0x01;
	private static int SWITCH_WRISTBAND_MODE = 0x02;
	private static int SYNC_DATA_WRISTBAND = 0x03;
	/**
	 * arg1 values for SWITCH_WRISTBAND_MODE messages. 0 selects the wristband tab and 1 selects
	 * the phone tab.
	 */
	private static int WRISTBAND_MODE = 0x00;
	private static int MOBILE_MODE = 0x01;
	/**
	 * The single progress dialog, or null when none is shown. showDialog creates it, and
	 * disableDialog or a user cancel clears it.
	 */
	private ProgressDialog dialog;
	ImageView mSycnImgView, mLinkUnlinkImagView, mWristbandImgView,
			mWristbandDisconnectImgView, mBatteryImgView;
	TextView mLeftHandTv, mRightHandTv, mBatteryTv,
			mwristband_setting_sync_dateTv, mWristband_name_Tv,
			mWristband_unlink_tv, mWristband_setting_wristbandTv,
			mWristband_setting_mobileTv, mWristband_setting_tutorialTv,
			mWristband_setting_connect_new_wristbandTv,
			mWristband_setting_connected_title, submit;
	/**
	 * Shown as a pair with opposite visibility. The wristband-mode, disconnected and store-driven
	 * paths each set one visible and hide the other.
	 */
	View mConnect_connect_layout, mConnect_disconnect_layout;
	TimerTaskFunction timerTaskFunction;
	/**
	 * Created in onCreateView. NotConnect, Connecting, switchWristbandMode and the handlers
	 * dereference it without a null check, so they must not run before then.
	 */
	WristbandAppHelper appWristbandHelper;
	/**
	 * Root view kept for the findViewById lookups in onStateChanged.
	 */
	private View _fragmentView = null;
	/**
	 * Both are 600000 ms, that is ten minutes, and both are passed to the battery timer in
	 * setTimerUpdateBattery.
	 */
	int updateTime = 600000, delayTime = 600000;

	/**
	 * Only used so onDestroy can cancel its alert.
	 */
	private WristbandDialog mWristbandDialog;
	LinearLayout mRenameLin;
	EditText renameEditTex;

	// Refreshes the battery level on each timer tick
	Handler taskHandler = new Handler() {
		public void handleMessage(Message msg) {
			setBattery(false);
		}
	};

	/**
	 * Applies a wristband/phone mode switch on the UI. arg1 0 highlights the wristband tab and
	 * shows the connected layout; any other value highlights the phone tab and shows the
	 * disconnected layout.
	 */
	Handler handlerWristband = new Handler() {
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment is detached, when getResources and the views
			// are no longer usable, so such messages are dropped (and the dialog is left as is).
			if (!isAdded()) {
				Logger.log("handlerWristband isAdded() == false");
				return;
			}

			if (msg.what == SWITCH_WRISTBAND_MODE) {
				Logger.log("handlerHand SWITCH_WRISTBAND_MODE msg.arg1 = "
						+ msg.arg1);
				if (msg.arg1 == WRISTBAND_MODE) {

					switchButton(false, mWristband_setting_wristbandTv,
							mWristband_setting_mobileTv);
					mConnect_connect_layout.setVisibility(View.VISIBLE);
					mConnect_disconnect_layout.setVisibility(View.INVISIBLE);
				} else {
					switchButton(true, mWristband_setting_wristbandTv,
							mWristband_setting_mobileTv);
					mConnect_connect_layout.setVisibility(View.INVISIBLE);
					mConnect_disconnect_layout.setVisibility(View.VISIBLE);
				}
				switchWristbandBgView();

				// Publishes the choice to the store: Use_Inapp_Count is true exactly when arg1 is
				// not WRISTBAND_MODE, so phone mode means the app itself counts steps.
				Action action = new Action(Action.ActionType.UPDATE);
				action.addData("DevicePairingStore_Use_Inapp_Count", msg.arg1 == WRISTBAND_MODE ? false : true);
				Dispatcher.instance().dispatch(action);
			}

			// Runs for every attached message, whatever its "what", so any reply closes the
			// spinner opened by showDialog.
			disableDialog();
		}
	};

	/**
	 * Applies results of hand changes, mode switches and syncs. Every message, including the empty
	 * one sent when no profile was read, ends in disableDialog.
	 */
	Handler handlerHand = new Handler() {
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				Logger.log("handlerHand isAdded() == false");
				return;
			}

			if (msg.what == SWITCH_WRISTBAND_HANDMODE) {
				Logger.log("handlerHand index = SWITCH_WRISTBAND_HANDMODE");
				// arg1 1 carries a Profile.Hand and only repaints the two hand buttons. arg1 0
				// carries a whole Profile whose hand must be saved locally and sent to the SDK
				// first.
				if (msg.arg1 == 1) {
					Logger.log("handlerHand index = SWITCH_WRISTBAND_HANDMODE update button");
					Profile.Hand hand = (Profile.Hand) msg.obj;

					// switchButton's flag means "right side chosen", so LEFT passes false.
					if (hand == Profile.Hand.LEFT) {
						Logger.log("Hand.LEFT");
						switchButton(false, mLeftHandTv, mRightHandTv);
					} else {
						Logger.log("Hand.Right");
						switchButton(true, mLeftHandTv, mRightHandTv);
					}
				} else {
					Logger.log("handlerHand index = SWITCH_WRISTBAND_HANDMODE update Profile");
					Profile t = (Profile) msg.obj;
					if (t == null) {
						Logger.log("Profile = null");
					} else {
						Logger.log("Profile != null");
						Logger.log("getWeight() " + t.getWeight());
						Logger.log("getBirthday() " + t.getBirthday());
						Logger.log("getId() " + t.getId());
						Logger.log("getClock() " + t.getClock());
						Logger.log("getHand() " + t.getHand());
						// The hand is stored in the app helper before the profile goes to the SDK.
						// Connected later reads the stored value to repaint the buttons.
						appWristbandHelper.saveHandModeIsRight(t.getHand());
						WalkingSdkManager.instance().updateUserProfile(t);
					}

					if (t.getHand() == Profile.Hand.LEFT) {
						switchButton(false, mLeftHandTv, mRightHandTv);
					} else {
						switchButton(true, mLeftHandTv, mRightHandTv);
					}
				}
			} else if (msg.what == SWITCH_WRISTBAND_MODE) {
				Logger.log("handlerHand SWITCH_WRISTBAND_MODE");
				if (msg.arg1 == WRISTBAND_MODE) {
					switchButton(false, mWristband_setting_wristbandTv,
							mWristband_setting_mobileTv);
				} else {
					switchButton(true, mWristband_setting_wristbandTv,
							mWristband_setting_mobileTv);
				}
			} else if (msg.what == SYNC_DATA_WRISTBAND) {
				Logger.log("handlerHand SYNC_DATA_WRISTBAND");
				if (msg.arg1 == 0) {
					mwristband_setting_sync_dateTv
							.setText(appWristbandHelper
									.getSyncDate(WristbandAppHelper.SyncType.Step));
				}
			}
			disableDialog();
		};
	};

	/**
	 * msg.what is a WristbandConnectionState value. Connecting is reported to the store as
	 * Disconnected, so the store only ever sees Connected for a fully connected device.
	 */
	private Handler handlerConnection = new Handler() {
		public void handleMessage(Message msg) {
			if (isAdded()) {

				Logger.log("handlerHand index = " + msg.what);
				Action action = new Action(Action.ActionType.UPDATE);
				if (msg.what == WristbandConnectionState.STATE_CONNECTED.getValue()) {
					Connected();
					action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Connected);
				} else if (msg.what == WristbandConnectionState.STATE_CONNECTINT.getValue()) {
					Connecting();
					action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Disconnected);
				} else {
					NotConnect();
					action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Disconnected);
				}

				Dispatcher.instance().dispatch(action);
			}
		};
	};
	/**
	 * Drawable and color ids for the two-tab buttons. In switchButton and onStateChanged, the side
	 * given tab2 is the one matching the current selection.
	 */
	private int wristband_green_l_tab1 = R.drawable.wristband_green_l_tab1;
	private int wristband_green_l_tab2 = R.drawable.wristband_green_l_tab2;
	private int wristband_green_r_tab1 = R.drawable.wristband_green_r_tab1;
	private int wristband_green_r_tab2 = R.drawable.wristband_green_r_tab2;
	private int tab1_color = R.color.llk_color_wrisband_c3;
	private int tab2_color = R.color.llk_color_wrisband_c2;

	/**
	 * The analytics screen name depends on the connection status, and is only logged for one
	 * selected device type (MITAC).
	 */
	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		if (WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.CONNECTED) {
			if (getSelectedDeviceType() != null && getSelectedDeviceType().getValue() == DeviceType.MITAC.getValue()) {
				GoogleAnalyticsHandler.instance().visitScreen("qi_sync_complete");
			}
		} else {
			if (getSelectedDeviceType() != null && getSelectedDeviceType().getValue() == DeviceType.MITAC.getValue()) {
				GoogleAnalyticsHandler.instance().visitScreen("qi_sync");
			}
		}

		// mWristbandDialog and the connection-state registration are set up before any view
		// exists. onDetach unregisters under the same isMainActivity test.
		mWristbandDialog = new WristbandDialog();
		if (isMainActivity()) {
			registerConnectionStateHandler(this);
		}
		// The timer starts before appWristbandHelper is created, but its first tick calls
		// setBattery only after the ten-minute delay.
		setTimerUpdateBattery();

		appWristbandHelper = new WristbandAppHelper(getActivity());

		View v =  inflater.inflate(R.layout.wristband_setting_fragment, container,
				false);
		_fragmentView = v;

		TextView mTitleTextView = (TextView) v.findViewById(R.id.app_topic);
		mTitleTextView.setText(R.string.sm_wristbancd);

		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showSliderMenu(true);
			}
		});
		
		// Order matters: findView fills the fields that fillContent and setValue dereference.
		findView(v);
		fillContent();
		setValue();
		return v;
	}

	/**
	 * Binds every view field used by the rest of the fragment. The fields that other methods use
	 * without a null check must exist in the wristband_setting_fragment layout.
	 */
	private void findView(View convertView) {
		mSycnImgView = (ImageView) convertView
				.findViewById(R.id.wristband_sycn_btn);
		mLinkUnlinkImagView = (ImageView) convertView
				.findViewById(R.id.wristband_unlink_btn);
		mWristbandImgView = (ImageView) convertView
				.findViewById(R.id.wristband_icon_view);
		mWristbandDisconnectImgView = (ImageView) convertView
				.findViewById(R.id.profile_changepw_save_btn_bg);
		mBatteryImgView = (ImageView) convertView
				.findViewById(R.id.battery_img_view);
		mWristband_setting_connected_title = (TextView) convertView
				.findViewById(R.id.wristband_setting_connected_title);
		mWristband_name_Tv = (TextView) convertView
				.findViewById(R.id.wristband_setting_name);
		mwristband_setting_sync_dateTv = (TextView) convertView
				.findViewById(R.id.wristband_setting_sync_date);
		mBatteryTv = (TextView) convertView.findViewById(R.id.battery);
		mLeftHandTv = (TextView) convertView.findViewById(R.id.leftHand);
		mRightHandTv = (TextView) convertView.findViewById(R.id.rightHand);
		mWristband_setting_wristbandTv = (TextView) convertView
				.findViewById(R.id.wristband_setting_wristband);
		mWristband_setting_mobileTv = (TextView) convertView
				.findViewById(R.id.wristband_setting_mobile);
		mWristband_setting_tutorialTv = (TextView) convertView
				.findViewById(R.id.wristband_setting_tutorial);
		mWristband_setting_connect_new_wristbandTv = (TextView) convertView
				.findViewById(R.id.wristband_setting_connect_new_wristband);
		mWristband_unlink_tv = (TextView) convertView
				.findViewById(R.id.wristband_unlink_tv);
		mRenameLin = (LinearLayout) convertView.findViewById(R.id.renameLin);

		mConnect_connect_layout = convertView
				.findViewById(R.id.connect_status_layout);
		mConnect_disconnect_layout = convertView
				.findViewById(R.id.disconnect_status_layout);

		renameEditTex = (EditText) convertView
				.findViewById(R.id.renameEditText);
		submit = (TextView) convertView.findViewById(R.id.submit);

	}

	/**
	 * Picks the battery widget and device icons for the selected device type.
	 */
	private void fillContent() {
		switchWristbandBgView();
	}

	/**
	 * One listener serves all clickable views and branches on which view was clicked, comparing by
	 * identity. It is attached to nine views below.
	 */
	private void setValue() {
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Builds the analytics user id as "+" plus area code, a space and phone. For
				// example, area code 44 and phone 123 give "+44 123". Missing preferences give "+
				// ", and only an exception leaves the value empty.
				String inputName = "";
				try {
					SharedPreferences sharedPref = getActivity().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
					String countryCode = sharedPref.getString("areacode", "");
					String username = sharedPref.getString("userPhone", "");
					inputName = "+" + countryCode + " " + username;
				} catch (Exception e) {
					
				}

				if (v == mSycnImgView) {

					// Tells the store which external device is syncing: IDT maps to Dao and MITAC
					// to Qi, and other types add no device type. A null selected type makes this
					// enum switch throw.
					Action action = new Action(Action.ActionType.SYNCHRONIZE_DEVICE);
					switch (getSelectedDeviceType()) {
						case IDT:
							action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Dao);
							break;
						case MITAC:
							action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Qi);
							break;
						default:
							break;
					}
					Dispatcher.instance().dispatch(action);
					syncDataWristband(true);
				} else if (v == mLinkUnlinkImagView) {

					// Connected and onStateChanged's device branch set the tag to "unlink"; every
					// other path sets "link".
					String t = (String) mLinkUnlinkImagView.getTag();
					Logger.log("mLinkUnlinkImagView tag = " + t);
					if (t == "unlink") {
						unLinkWristband();
					} else {
						// The link path only acts above API 17. On older versions this branch does
						// nothing but set MyUtilities.changeMode.
						if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR1) {
							
							// With Bluetooth off, a dialog explains it and the method returns
							// early, so MyUtilities.changeMode stays unchanged.
							if (!DevicePairingStore.instance().isBluetoothOn()) {
								String Msg = getString(R.string.noBluetooth);
								String title = getString(R.string.wristband_setting_activate);
								WristbandDialog.showDialog(Msg,
										getActivity(), title);
								return;
							} else {
								wristband();
							}
						}
					}

					MyUtilities.changeMode = true;
				} else if (v == mLeftHandTv) {
					switchWristbandHandMode(Profile.Hand.LEFT, true);
				} else if (v == mRightHandTv) {
					switchWristbandHandMode(Profile.Hand.RIGHT, true);
				} else if (v == mWristband_setting_wristbandTv) {

					// Analytics is only sent for the Qi device; the category and label switch to
					// the "complete" variants while a wristband is connected.
					if (DevicePairingStore.instance().getExternalDeviceType() == DevicePairingStore.DeviceType.Qi) {
						String category = "qi_sync";
						String label = "qi_sync_wearables";

						if (WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.CONNECTED) {
							category = "qi_sync_complete";
							label = "qi_sync_complete_wearables ";
						}
						GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), category, "click", label, null, "&cd2", inputName, "&uid", inputName);
					}

					// The selected SDK device type follows the store's external type: Qi selects
					// MITAC, and anything else selects IDT. The mode is then forced to wristband
					// and saved.
					PreferenceManager.instance().setSelectedDeviceType(DevicePairingStore.instance().getExternalDeviceType() == DevicePairingStore.DeviceType.Qi ? DeviceType.MITAC : DeviceType.IDT);
					switchWristbandMode(true, true, true);

				} else if (v == mWristband_setting_mobileTv) {

					if (DevicePairingStore.instance().getExternalDeviceType() == DevicePairingStore.DeviceType.Qi) {
						String category = "qi_sync";
						String label = "qi_sync_mobile";

						if (WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.CONNECTED) {
							category = "qi_sync_complete";
							label = "qi_sync_complete_mobile ";
						}
						GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), category, "click", label, null, "&cd2", inputName, "&uid", inputName);
					}

					// Choosing the phone selects DeviceType.PHONE, then saves and applies mobile
					// mode.
					PreferenceManager.instance().setSelectedDeviceType(DeviceType.PHONE);
					switchWristbandMode(false, true, true);

				} else if (v == mWristband_setting_tutorialTv) {
					tutorial();
				} else if (v == mWristband_setting_connect_new_wristbandTv) {
					wristband();
				} else if (v == submit) {
					renameWristbant();
				}
			}
		};

		mSycnImgView.setOnClickListener(listener);
		mLinkUnlinkImagView.setOnClickListener(listener);
		mLeftHandTv.setOnClickListener(listener);
		mRightHandTv.setOnClickListener(listener);
		mWristband_setting_wristbandTv.setOnClickListener(listener);
		mWristband_setting_mobileTv.setOnClickListener(listener);
		mWristband_setting_tutorialTv.setOnClickListener(listener);
		mWristband_setting_connect_new_wristbandTv.setOnClickListener(listener);
		submit.setOnClickListener(listener);

		// The connection state is only logged here. Rendering by state happens in onResume.
		int connectState = connectionState();
		Logger.log("connectState = " + connectState);

	}

	/**
	 * An empty or null name only shows a prompt dialog. Otherwise the name goes to the SDK and
	 * into the cached device info, then Connected redraws the screen, which also refills the
	 * rename field from that cache.
	 */
	private void renameWristbant() {

		String name = renameEditTex.getText().toString();

		if (StringUtil.isNullOrEmpty(name)) {

			WristbandDialog.showDialog(getActivity().getString(
					R.string.wristband_setting_enter_name), getActivity(),
					getActivity().getString(R.string.wristband_setting_submit));

		} else {

			WalkingSdkManager.instance().updateDeviceName(name);

			// No cached device means only the SDK copy of the name changes.
			WristbandDevice device = appWristbandHelper.GetLatestDeviceInfo();
			if (device != null) {
				device.deviceName = name;
				appWristbandHelper.SaveLatestDeviceInfo(device);
			}
			showToast(getActivity().getString(
					R.string.wristband_setting_design_name_success));
			Connected();
			hiddenKeyBoard();
		}

	}

	/**
	 * The firstTimeConnectWrsitBand flag defaults to true, so the label reads "connect" until that
	 * preference is stored as false, and "reconnect" after.
	 */
	private void UpdateWristbandUnLinkTv() {
		if (mWristband_unlink_tv != null) {
			SharedPreferences preferences = getActivity()
					.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,
							Context.MODE_PRIVATE);
			boolean isFirstTimeConnected = preferences.getBoolean(
					"firstTimeConnectWrsitBand", true);
			if (isFirstTimeConnected)
				mWristband_unlink_tv.setText(getActivity().getString(
						R.string.wristband_setting_connect));
			else
				mWristband_unlink_tv.setText(getActivity().getString(
						R.string.wristband_setting_reconnect2));
		}
	}

	/**
	 * Null checks let these run even when findView has not bound the views.
	 */
	private void disConnectStateVisibility() {
		if (mWristband_setting_connected_title != null)
			mWristband_setting_connected_title.setVisibility(View.GONE);
		if (mWristband_name_Tv != null)
			mWristband_name_Tv.setVisibility(View.VISIBLE);
		if (mwristband_setting_sync_dateTv != null)
			mwristband_setting_sync_dateTv.setVisibility(View.GONE);
	}

	private void connectStateVisibility() {
		if (mWristband_setting_connected_title != null)
			mWristband_setting_connected_title.setVisibility(View.VISIBLE);
		if (mWristband_name_Tv != null)
			mWristband_name_Tv.setVisibility(View.VISIBLE);
		// The sync date text is refreshed each time the connected layout is shown, not only when a
		// sync finishes.
		if (mwristband_setting_sync_dateTv != null) {
			mwristband_setting_sync_dateTv.setVisibility(View.VISIBLE);
			mwristband_setting_sync_dateTv
					.setText(getLastUpdatedText());
		}
	}

	/**
	 * Shows the disconnected state. Its outer branch tests the saved IDT-mode flag: when it is
	 * set, the real-time mode is re-applied with force; when it is not, phone mode is applied.
	 */
	private void NotConnect() {

		if (appWristbandHelper.getWristbandIsIDTMode()) {
			// Disconnect
			disConnectStateVisibility();

			// The two branches differ mainly in the name text (reconnect failure versus Bluetooth
			// off); only the first disables the sync button.
			if (BluetoothManagerD.checkBluetoothIsEnable()) {
				mSycnImgView.setEnabled(false);

				if (mBatteryTv != null)
					mBatteryTv.setText("");
				if (mWristband_name_Tv != null)
					mWristband_name_Tv.setText(getActivity().getResources()
							.getText(R.string.wristband_setting_failure_reconnect));
				mLinkUnlinkImagView.setTag("link");
				mLinkUnlinkImagView
						.setImageResource(R.drawable.wristband_link_btn);
				renameEditTex.setText("");
				UpdateWristbandUnLinkTv();
				// Forces the saved real-time mode back onto the tabs without persisting it (change
				// is false).
				switchWristbandMode(
						appWristbandHelper.getWristbandIsIDTModeRealTime(),
						false, true);
			} else {
				if (mBatteryTv != null)
					mBatteryTv.setText("");

				if (mWristband_name_Tv != null)
					mWristband_name_Tv.setText(getActivity().getResources()
							.getText(R.string.wristband_setting_not_open_bluetooth));

				mLinkUnlinkImagView.setTag("link");
				mLinkUnlinkImagView
						.setImageResource(R.drawable.wristband_link_btn);
				UpdateWristbandUnLinkTv();
				renameEditTex.setText("");
				switchWristbandMode(
						appWristbandHelper.getWristbandIsIDTModeRealTime(),
						false, true);
			}

		} else {

			mSycnImgView.setEnabled(false);
			Logger.log("status device Not Connect()");
			if (mBatteryTv != null)
				mBatteryTv.setText("");
			if (mWristband_setting_connected_title != null)
				mWristband_setting_connected_title.setVisibility(View.INVISIBLE);
			if (mwristband_setting_sync_dateTv != null)
				mwristband_setting_sync_dateTv.setVisibility(View.INVISIBLE);

			UpdateWristbandUnLinkTv();
			mLinkUnlinkImagView.setTag("link");
			mLinkUnlinkImagView.setEnabled(true);
			mLinkUnlinkImagView.setImageResource(R.drawable.wristband_link_btn);
			mConnect_connect_layout.setVisibility(View.INVISIBLE);
			mConnect_disconnect_layout.setVisibility(View.VISIBLE);
			// Phone mode is always posted, whatever the connection, and nothing is saved.
			switchWristbandMode(false, false, false);

			if (mWristband_name_Tv != null) {
				if (BluetoothManagerD.checkBluetoothIsEnable()) {
					mWristband_name_Tv.setText("");
					mWristband_name_Tv.setText(getActivity().getResources()
							.getText(R.string.wristband_setting_not_connect));
				} else {
					mWristband_name_Tv.setText("");
					mWristband_name_Tv
							.setText(getActivity().getResources().getText(
									R.string.wristband_setting_not_open_bluetooth));
				}
			}

		}
	}

	/**
	 * Shows the connecting state. The link button keeps the "link" tag, so a click during
	 * connecting starts the setup flow rather than unlinking.
	 */
	private void Connecting() {
		// Connecting

		mSycnImgView.setEnabled(false);
		Logger.log("status device Connecting()");
		if (BluetoothManagerD.checkBluetoothIsEnable()) {
			if (mBatteryTv != null)
				mBatteryTv.setText("");

			if (mWristband_name_Tv != null){
				// For the two known wristband types, the name line is blanked while connecting.
				// Any other type, including null, shows the "not connected" text.
				if (getSelectedDeviceType() != null && getSelectedDeviceType().getValue() == DeviceType.MITAC.getValue()) {
					mWristband_name_Tv.setText("");
				} else if (getSelectedDeviceType() != null && getSelectedDeviceType().getValue() == DeviceType.IDT.getValue()) {
					mWristband_name_Tv.setText("");
				} else {
					mWristband_name_Tv.setText(getActivity().getResources().getText(R.string.wristband_setting_not_connect));
				}
			}
			if (mWristband_setting_connected_title != null)
				mWristband_setting_connected_title.setVisibility(View.INVISIBLE);
			mLinkUnlinkImagView.setTag("link");
			mLinkUnlinkImagView
					.setImageResource(R.drawable.wristband_link_btn);
			renameEditTex.setText("");
			UpdateWristbandUnLinkTv();
			switchWristbandMode(
					appWristbandHelper.getWristbandIsIDTModeRealTime(), false,
					true);
		} else {
			disConnectStateVisibility();

			if (mBatteryTv != null)
				mBatteryTv.setText("");

			if (mWristband_name_Tv != null)
				mWristband_name_Tv
						.setText(getActivity().getResources().getText(
								R.string.wristband_setting_not_open_bluetooth));

			mLinkUnlinkImagView.setTag("link");
			mLinkUnlinkImagView
					.setImageResource(R.drawable.wristband_link_btn);

			UpdateWristbandUnLinkTv();
			renameEditTex.setText("");
			switchWristbandMode(
					appWristbandHelper.getWristbandIsIDTModeRealTime(), false,
					true);
		}

	}

	/**
	 * Redraws the screen from DevicePairingStore. Any exception stops the redraw partway and is
	 * only reported to Crashlytics; a failure while reporting is also swallowed.
	 */
	@Override
	public void onStateChanged() {
		try {
			switch (DevicePairingStore.instance().getExternalDeviceType()) {
				// With no external device, only the "use in-app count" state is expected, so
				// anything else is just logged.
				case None:

					if (!DevicePairingStore.instance().isUseInappCount()) {
						Logger.log("weird case, please check state");
					}
					mSycnImgView.setEnabled(false);
					mLinkUnlinkImagView.setTag("link");

					mConnect_connect_layout.setVisibility(View.GONE);
					mConnect_disconnect_layout.setVisibility(View.VISIBLE);
					mWristband_unlink_tv.setText(R.string.wristband_setting_connect);
					mWristbandDisconnectImgView.setImageResource(R.drawable.wristband_icon3_dim);

					if (_fragmentView != null) {
						_fragmentView.findViewById(R.id.wristband_setting_fragment_no_device_connected_textview).setVisibility(View.VISIBLE);
						_fragmentView.findViewById(R.id.wristband_setting_fragment_connection_state_layout).setVisibility(View.GONE);
						_fragmentView.findViewById(R.id.wristband_setting_fragment_stepcount_mode_layout).setVisibility(View.INVISIBLE);
						_fragmentView.findViewById(R.id.device_disconnected_background).setVisibility(View.VISIBLE);
						((TextView)_fragmentView.findViewById(R.id.wristband_setting_fragment_stepcount_state_textview)).setText(R.string.wristband_setting_using_inapp_count);
					}
					setAlertVisible(false, "");
					break;
				// Any external device: the link button becomes unlink and sync stays disabled
				// unless the device is connected with Bluetooth on.
				default:

					mLinkUnlinkImagView.setTag("unlink");

					mWristband_unlink_tv.setText(R.string.wristband_setting_disconnect);
					mSycnImgView.setEnabled(false);
					mwristband_setting_sync_dateTv.setVisibility(View.VISIBLE);

					if (_fragmentView != null) {
						_fragmentView.findViewById(R.id.wristband_setting_fragment_no_device_connected_textview).setVisibility(View.GONE);
						_fragmentView.findViewById(R.id.wristband_setting_fragment_connection_state_layout).setVisibility(View.VISIBLE);
						_fragmentView.findViewById(R.id.wristband_setting_fragment_stepcount_mode_layout).setVisibility(View.VISIBLE);
						((TextView)_fragmentView.findViewById(R.id.wristband_setting_fragment_stepcount_state_textview)).setText(R.string.wristband_setting_collect_data);
					}

					// In-app counting: the phone tab is highlighted, the device name is hidden and
					// no alert is shown.
					if (DevicePairingStore.instance().isUseInappCount()) {


						mConnect_connect_layout.setVisibility(View.GONE);
						mConnect_disconnect_layout.setVisibility(View.VISIBLE);

						mWristband_setting_wristbandTv.setBackgroundResource(wristband_green_l_tab1);
						mWristband_setting_wristbandTv.setTextColor(getResources().getColor(tab1_color));
						mWristband_setting_mobileTv.setBackgroundResource(wristband_green_r_tab2);
						mWristband_setting_mobileTv.setTextColor(getResources().getColor(tab2_color));

						mWristband_setting_connected_title.setVisibility(View.GONE);
						mWristband_name_Tv.setVisibility(View.GONE);

						_fragmentView.findViewById(R.id.wristband_setting_fragment_device_connected_inapp_mode_textview).setVisibility(View.VISIBLE);

						setAlertVisible(false, "");

					} else {

						mConnect_connect_layout.setVisibility(View.VISIBLE);
						mConnect_disconnect_layout.setVisibility(View.GONE);

						mWristband_setting_wristbandTv.setBackgroundResource(wristband_green_l_tab2);
						mWristband_setting_wristbandTv.setTextColor(getResources().getColor(tab2_color));
						mWristband_setting_mobileTv.setBackgroundResource(wristband_green_r_tab1);
						mWristband_setting_mobileTv.setTextColor(getResources().getColor(tab1_color));

						_fragmentView.findViewById(R.id.wristband_setting_fragment_device_connected_inapp_mode_textview).setVisibility(View.GONE);

						// When Bluetooth is on but the device is not connected, a "not around"
						// alert with text for the device type replaces the name and sync date.
						if (DevicePairingStore.instance().isBluetoothOn()) {
							if (DevicePairingStore.instance().getConnectionState() == DevicePairingStore.ConnectionState.Connected) {

								mSycnImgView.setEnabled(true);
								mWristband_setting_connected_title.setVisibility(View.VISIBLE);
								mWristband_name_Tv.setVisibility(View.VISIBLE);
								mwristband_setting_sync_dateTv.setVisibility(View.VISIBLE);
								setAlertVisible(false, "");
								switch (DevicePairingStore.instance().getExternalDeviceType()) {
									case Dao:
										mWristband_name_Tv.setText(R.string.wristband_setting_name);
										break;
									case Qi:
										mWristband_name_Tv.setText(R.string.wristband_qi_name);
										break;
									default:
										break;
								}
							} else {
								mWristband_setting_connected_title.setVisibility(View.INVISIBLE);
								mWristband_name_Tv.setVisibility(View.INVISIBLE);
								mwristband_setting_sync_dateTv.setVisibility(View.INVISIBLE);
								switch (DevicePairingStore.instance().getExternalDeviceType()) {
									case Dao:
										setAlertVisible(true, getString(R.string.wristband_setting_not_arround_wristband));
										break;
									case Qi:
										setAlertVisible(true, getString(R.string.wristband_setting_not_arround_wristband_qi));
										break;
									default:
										break;
								}
							}
						} else {
							mWristband_setting_connected_title.setVisibility(View.INVISIBLE);
							mWristband_name_Tv.setVisibility(View.INVISIBLE);
							mwristband_setting_sync_dateTv.setVisibility(View.INVISIBLE);
							setAlertVisible(true, getString(R.string.noBluetooth));
						}
					}

					// The icons, and whether the disconnected background shows, depend on the
					// device type. Dao keeps the background visible and Qi hides it.
					switch (DevicePairingStore.instance().getExternalDeviceType()) {
						case Dao:
							_fragmentView.findViewById(R.id.device_disconnected_background).setVisibility(View.VISIBLE);
							mWristbandImgView.setImageResource(R.drawable.wristband_icon_withbattery);
							mWristbandDisconnectImgView.setImageResource(R.drawable.wristband_icon3_dim);
							break;
						case Qi:
							_fragmentView.findViewById(R.id.device_disconnected_background).setVisibility(View.GONE);
							mWristbandImgView.setImageResource(R.drawable.icon_wristband_green_bar);
							mWristbandDisconnectImgView.setImageResource(R.drawable.wristband_icon2_dim);
							break;
						default:
							break;
					}
					break;
			}
		} catch (Exception e) {
			try {
				Crashlytics.logException(e);
			} catch (Exception ee) {

			}
		}
	}

	/**
	 * Turns the stored step sync date into display text. A non-empty value must be at least 8
	 * characters long: it is split into 4, 2 and 2 characters, and the rest is the time. For
	 * instance, 16 characters split as 4, 2, 2 and 8.
	 */
	private String getLastUpdatedText() {
		SimpleDateFormat formart = new SimpleDateFormat("yyyyMMddHH:mm:ss");
		String s;
		String temp = appWristbandHelper.getSyncDate(WristbandAppHelper.SyncType.Step);
		if (temp.length() != 0) {
			// Split the stored sync date into year, month, day and time
			String[] tempTime = { temp.substring(0, 4),
					temp.substring(4, 6), temp.substring(6, 8),
					temp.substring(8, temp.length()) };

			Logger.log("year " + tempTime[0] + tempTime[1] + tempTime[2]
					+ tempTime[3]);

			s = String.format(
					getActivity().getString(R.string.wristband_lastupdatedInfo),
					tempTime[0], tempTime[1], tempTime[2], tempTime[3]);
		} else {
			// No stored sync yet: the label is followed by " ---".
			s = getString(R.string.wristband_setting_sync_date) + " ---";
		}

		return s;
	}

	/**
	 * The name shown depends on the selected device type. For any other type the connected title
	 * is hidden and the name is cleared.
	 */
	private void updateDeviceName() {
		if (mWristband_name_Tv != null) {
			if (getSelectedDeviceType() != null && getSelectedDeviceType().getValue() == DeviceType.MITAC.getValue()) {
				mWristband_name_Tv.setText("HeHa Qi");
			} else if (getSelectedDeviceType() != null && getSelectedDeviceType().getValue() == DeviceType.IDT.getValue()) {
				mWristband_name_Tv.setText(getString(R.string.wristband_setting_name));
			} else {
				mWristband_setting_connected_title.setVisibility(View.INVISIBLE);
				mWristband_name_Tv.setText("");
			}
		}
	}

	/**
	 * Shows the connected state. It enables sync, shows the name and sync date, refreshes the
	 * battery without a toast, marks the button as "unlink", and repaints the hand and mode tabs
	 * from saved values.
	 */
	private void Connected() {

		mSycnImgView.setEnabled(true);

		connectStateVisibility();
		GoogleAnalyticsHandler.instance().visitScreen("qi_sync_complete");
		Logger.log("status device Connected()");
		if (mWristband_setting_connected_title != null)
			mWristband_setting_connected_title.setVisibility(View.VISIBLE);

		// The device name is only refreshed when cached device info exists. The rest runs whenever
		// the helper exists.
		if (appWristbandHelper != null) {
			WristbandDevice device = appWristbandHelper.GetLatestDeviceInfo();
			if (device != null) {
				updateDeviceName();
			}

			if (mwristband_setting_sync_dateTv != null) {
				mwristband_setting_sync_dateTv.setVisibility(View.VISIBLE);
				mwristband_setting_sync_dateTv
						.setText(getLastUpdatedText());
			}

			if (mBatteryTv != null) {
				mBatteryTv.setText("");
				setBattery(false);
			}

			mLinkUnlinkImagView.setTag("unlink");
			mLinkUnlinkImagView
					.setImageResource(R.drawable.wristband_unlink_btn);
			mWristband_unlink_tv.setText(getString(R.string.wristband_setting_disconnect));

			if (appWristbandHelper.getHandModeIsRight() == Profile.Hand.LEFT) {
				Logger.log("Hand.LEFT");
				switchButton(false, mLeftHandTv, mRightHandTv);
			} else {
				Logger.log("Hand.Right");
				switchButton(true, mLeftHandTv, mRightHandTv);
			}

			// Not forced, so a saved wristband mode only repaints if connectState(true) passes,
			// which may show a toast. A saved phone mode always repaints.
			switchWristbandMode(
					appWristbandHelper.getWristbandIsIDTModeRealTime(), false,
					false);

			if (appWristbandHelper.GetLatestDeviceInfo() != null)
				renameEditTex.setText(appWristbandHelper.GetLatestDeviceInfo().deviceName);
			else
				renameEditTex.setText("");
		}

	}

	/**
	 * A new timer is built on each call, and onDestroy stops only the last one kept in
	 * timerTaskFunction.
	 */
	private void setTimerUpdateBattery() {
		timerTaskFunction = new TimerTaskFunction(getActivity(), taskHandler);
		timerTaskFunction.setTimer(updateTime, delayTime);
		timerTaskFunction.startTimer();
	}

	/**
	 * Queries the battery only when connectState allows it. The result is drawn in the SDK
	 * callback, so nothing changes here if the device is not connected.
	 */
	private void setBattery(boolean showToast) {

		if(connectState(showToast)){
			WalkingSdkManager.instance().requestWristbandBatteryLevel(
					new WristbandCallBack<Integer>() {

						@Override
						public void callback(int errorCode, final Integer value) {

							// The callback may arrive after the fragment has left its activity;
							// then it is ignored.
							if(getActivity() != null) {
								if (errorCode == 0) {
									DeviceType type = getSelectedDeviceType();

									if (type != null && type.ordinal() == DeviceType.MITAC.ordinal()) {
										mBatteryTv.setVisibility(View.INVISIBLE);
										mBatteryImgView.setVisibility(View.VISIBLE);

										// The battery is shown as one of four icons for that type.
										// For example, 0 or 1 gives icon 1, and 7 gives icon 4.
										// Other types show the raw number as text, such as 85
										// becoming "85%".
										if (value <= 1) {
											mBatteryImgView.setImageResource(R.drawable.icon_battery_1);
										} else if (value == 2) {
											mBatteryImgView.setImageResource(R.drawable.icon_battery_2);
										} else if (value == 3) {
											mBatteryImgView.setImageResource(R.drawable.icon_battery_3);
										} else if (value >= 4) {
											mBatteryImgView.setImageResource(R.drawable.icon_battery_4);
										}
									} else {
										mBatteryTv.setVisibility(View.VISIBLE);
										mBatteryImgView.setVisibility(View.INVISIBLE);
										mBatteryTv.setText(value + "%");
									}

									Logger.log("mBatteryTv errorCode " + errorCode + " value " + value);
								} else {
									// On a failed query the text is cleared and a toast is always
									// shown, whatever showToast was.
									Logger.log("mBatteryTv errorCode " + errorCode);
									mBatteryTv.setText("");
									showToast(getActivity().getString(R.string.wristband_setting_battery_fail));
								}

							}

						}
					});
		}
	}

	/**
	 * Stops the wristband before a full sync through MainActivity, so the host must be a
	 * MainActivity. The boolean result returns through handlerHand as SYNC_DATA_WRISTBAND.
	 */
	private void syncDataWristband(boolean showToast) {
		if(connectState(showToast)){

			StopWristband();

			((MainActivity) getActivity()).syncData(getActivity(),
					new WristbandCallBack<Boolean>() {

						@Override
						public void callback(int errorCode, Boolean t) {
							Message msg = new Message();
							msg.what = SYNC_DATA_WRISTBAND;
							// true becomes arg1 0, meaning success, which handlerHand uses to
							// refresh the sync date.
							msg.arg1 = t == true ? 0 : 1;
							handlerHand.sendMessage(msg);
						}
					}, true, WristbandAppHelper.SyncType.All);
		}
	}

	/**
	 * Asks for confirmation, then disconnects, switches the SDK to the phone and tells the store
	 * that no external device remains, with in-app counting on.
	 */
	private void unLinkWristband() {
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				getActivity());
		MyAlertDialog
				.setMessage(R.string.wristband_setting_confirm_disconnect_wb);
		MyAlertDialog.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Logger.log("unLinkWristband disconnectDevice()");

						// Read before disconnectDevice, so the branch below reflects the state the
						// user saw when confirming.
						int connectState = connectionState();
						Logger.log("connectState = " + connectState);

						disconnectDevice();

						switchDevice(DeviceType.PHONE);

						// Connected: phone mode is saved and applied. Connecting: the UI is left
						// for later callbacks. Any other state redraws the disconnected view.
						if (connectState == WristbandConnectionState.STATE_CONNECTED
								.getValue()) {
							switchWristbandMode(false, true, false);
						} else if (connectState != WristbandConnectionState.STATE_CONNECTINT
								.getValue()) {
							NotConnect();
						}

						if (getActivity() instanceof MainActivity) {
							((MainActivity) getActivity()).stopScan();
						}

						Action action = new Action(Action.ActionType.UPDATE);

						action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Disconnected);

						action.addData("DevicePairingStore_Use_Inapp_Count", true);

						action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.None);

						Dispatcher.instance().dispatch(action);
					}
				});

		MyAlertDialog.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Nothing
					}
				});
		MyAlertDialog.show();
	}

	/**
	 * isRight true gives the right button the tab2 look and the left tab1; false does the reverse.
	 * Only the right-side case also hides the alert.
	 */
	private void switchButton(boolean isRight, TextView left, TextView right) {

		if (isRight) {
			left.setBackgroundResource(wristband_green_l_tab1);
			left.setTextColor(getResources().getColor(tab1_color));
			right.setBackgroundResource(wristband_green_r_tab2);
			right.setTextColor(getResources().getColor(tab2_color));
			setAlertVisible(false, "");
		} else {

			left.setBackgroundResource(wristband_green_l_tab2);
			left.setTextColor(getResources().getColor(tab2_color));
			right.setBackgroundResource(wristband_green_r_tab1);
			right.setTextColor(getResources().getColor(tab1_color));
		}
	}

	/**
	 * When not connected, only the buttons change (arg1 1). When connected, the profile is read
	 * from the device, its hand replaced and sent back through handlerHand with arg1 0. A null
	 * hand means "show the device's current hand". connectState(true) may show a toast. If the
	 * profile comes back null, an empty message is sent only so handlerHand closes the spinner.
	 */
	private void switchWristbandHandMode(final Profile.Hand hand,
			boolean showToast) {
		Logger.log("switchWristbandHandMode");
		if (!connectState(true)) {
			Logger.log("switchWristbandHandMode 1111");
			if (hand != null) {
				Message message = new Message();
				message.what = SWITCH_WRISTBAND_HANDMODE;
				message.arg1 = 1;
				message.obj = hand;
				handlerHand.sendMessage(message);
				Logger.log("switchWristbandHandMode 1  hand = " + hand);
			}
			return;
		}
		Logger.log("switchWristbandHandMode 2  hand = " + hand);
		// Shows the spinner with the connecting message. handlerHand closes it when the profile
		// reply, or the empty fallback message, arrives.
		showDialog(false);

		WalkingSdkManager.instance().requestUserProfile(
				new WristbandCallBack<Profile>() {

					@Override
					public void callback(int errorCode, Profile t) {
						Logger.log("switchWristbandHandMode requestUserProfile  errorCode = "
								+ errorCode);
						if (t != null) {

							if (hand == null) {
								Message message = new Message();
								message.what = SWITCH_WRISTBAND_HANDMODE;
								message.arg1 = 1;
								message.obj = t.getHand();
								handlerHand.sendMessage(message);
							} else {
								Logger.log("requestUserProfile  errorCode = "
										+ errorCode + " hand = " + t.getHand());
								t.setHand(hand);
								Message message = new Message();
								message.what = SWITCH_WRISTBAND_HANDMODE;
								message.arg1 = 0;
								message.obj = t;
								handlerHand.sendMessage(message);
							}
						} else {
							handlerHand.sendEmptyMessage(0);
						}
					}
				});
	}

	/**
	 * Wristband mode posts a message when forced, or when not forced only if connectState(true)
	 * passes. Phone mode always posts. change then saves both mode flags and restarts the
	 * wristband. For example, (true, false, false) while disconnected posts nothing and saves
	 * nothing.
	 */
	private void switchWristbandMode(boolean iswristband, boolean change,
			boolean forceChange) {
		Logger.log("switchWristbandMode iswristband " + iswristband + " "
				+ forceChange);
		if (iswristband) {

			if (forceChange) {

				Message message = new Message();
				message.what = SWITCH_WRISTBAND_MODE;
				// iswristband is true on this path, so arg1 is always WRISTBAND_MODE.
				message.arg1 = iswristband ? WRISTBAND_MODE : MOBILE_MODE;
				handlerWristband.sendMessage(message);

			} else {
				if (connectState(true)) {

					Message message = new Message();
					message.what = SWITCH_WRISTBAND_MODE;
					message.arg1 = iswristband ? WRISTBAND_MODE : MOBILE_MODE;
					handlerWristband.sendMessage(message);

				}
			}
		} else {
			Logger.log("switchWristbandMode false");
			// This check only has its side effects, since its result is not used; the phone-mode
			// message is sent either way.
			if (connectState(false)) {
			}
			Message message = new Message();
			message.what = SWITCH_WRISTBAND_MODE;
			message.arg1 = iswristband ? WRISTBAND_MODE : MOBILE_MODE;
			handlerWristband.sendMessage(message);
		}
		// Persisting a change also restarts the wristband service and flags MainActivity and
		// MyUtilities so other screens pick up the new mode.
		if (change) {
			appWristbandHelper.SaveWristbandModeRealTime(iswristband);
			appWristbandHelper.SaveWristbandMode(iswristband);
			appWristbandHelper.StartWristband();
			MainActivity.changeDeviceStatus();
			MyUtilities.changeMode = true;
		}
	}

	/**
	 * The tutorial is added on top of this hidden fragment in the main_fragment container, and the
	 * back stack entry lets Back return here.
	 */
	private void tutorial() {
		Fragment fragment = new WristbandTutorialFragment();
		getFragmentManager().beginTransaction().hide(this)
				.add(R.id.main_fragment, fragment).addToBackStack(null).commit();
	}

	/**
	 * Clears the saved wristband mode and cached device before opening setup, so a new pairing
	 * starts without the old device's data.
	 */
	private void wristband() {
		if (isMainActivity()) {
			leaveActivityStopWristbandEvent();
		}
		if (appWristbandHelper != null) {
			appWristbandHelper.SaveWristbandMode(false);
			appWristbandHelper.SaveLatestDeviceInfo(null);
		}
		intentToWristbandSetupActivity();
	}

	/**
	 * Only one dialog exists at a time. Later calls only change its message. It is cancelable, and
	 * cancelling dismisses it and clears the field.
	 */
	private void showDialog(boolean isSync) {
		// The dialog starts with the syncing text, which the lines below may then replace.
		if (dialog == null) {
			dialog = ProgressDialog
					.show(getActivity(),
							"",
							getResources().getText(
									R.string.wristband_setting_syncing), true,
							true);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
					// Only clears the field if it still holds this dialog, so cancelling an older
					// dialog cannot drop a newer one.
					if (WristbandSettingFragment.this.dialog == dialog) {
						WristbandSettingFragment.this.dialog = null;
					}
				}
			});
			Logger.log("isASync: " + isSync);
		}
		if (isSync) {
			dialog.setMessage(getString(R.string.wristband_setting_syncing));
		} else {
			dialog.setMessage(getString(R.string.wristband_setting_connecting));
		}
	}

	/**
	 * cancel runs the cancel listener, which already clears the field. The explicit null also
	 * covers a dialog that was never cancellable.
	 */
	private void disableDialog() {
		if (dialog != null) {
			dialog.cancel();
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * Connection callbacks only post to handlerConnection; the views are changed when the handler
	 * processes the message.
	 */
	@Override
	public void onDeviceConnected(String deviceId) {

		Logger.log("status onDeviceConnected");
		if (!isAdded()) {
			Logger.log("onDeviceConnected isAdded() == false");
			return;
		}

		handlerConnection
				.sendEmptyMessage(WristbandConnectionState.STATE_CONNECTED
						.getValue());
	}

	@Override
	public void onDeviceConnecting() {

		Logger.log("status onDeviceConnecting");
		if (!isAdded()) {
			Logger.log("onDeviceConnecting isAdded() == false");
			return;
		}

		handlerConnection
				.sendEmptyMessage(WristbandConnectionState.STATE_CONNECTINT
						.getValue());
	}

	/**
	 * Unlike the other two callbacks, this one logs the same message whether or not the fragment
	 * is attached.
	 */
	@Override
	public void onDeviceDisconnected() {

		Logger.log("status onDeviceDisconnected isAdded() == false");
		if (isAdded()) {
			handlerConnection
					.sendEmptyMessage(WristbandConnectionState.STATE_DISCONNECT
							.getValue());
		}

	}

	/**
	 * Used after a rename so the soft keyboard closes.
	 */
	private void hiddenKeyBoard() {
		if (renameEditTex != null) {
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(renameEditTex.getWindowToken(), 0);
		}
	}

	/**
	 * Stopping the timer ends the periodic setBattery calls once the fragment is destroyed.
	 */
	@Override
	public void onDestroy() {

		super.onDestroy();
		if (timerTaskFunction != null)
			timerTaskFunction.stopTimer();
		if (mWristbandDialog != null)
			mWristbandDialog.cancelAlertDialog();
	}

	/**
	 * First draws the state reported by connectionState, then onStateChanged overrides it with the
	 * store's view, so store-driven visibility wins.
	 */
	@Override
	public void onResume() {
		super.onResume();
		Logger.log("onResume");
		if (isMainActivity()) {
			int connectState = connectionState();
			if (connectState == WristbandConnectionState.STATE_CONNECTED
					.getValue()) {
				Connected();
			} else if (connectState == WristbandConnectionState.STATE_CONNECTINT
					.getValue()) {
				Connecting();
			} else {
				NotConnect();
			}
		}

		onStateChanged();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * Paired with the registration in onCreateView, under the same isMainActivity condition.
	 */
	@Override
	public void onDetach() {
		super.onDetach();
		if (isMainActivity()) {
			unregisterConnectionStateHandler();
		}
	}

	/**
	 * One device type (MITAC) shows battery as an icon with the green-bar artwork; every other
	 * type, including null, shows a percentage text and the battery artwork.
	 */
	private void switchWristbandBgView() {
		DeviceType type = getSelectedDeviceType();

		if (type != null && type.ordinal() == DeviceType.MITAC.ordinal()) {
			mBatteryTv.setVisibility(View.INVISIBLE);
			mBatteryImgView.setVisibility(View.VISIBLE);
			mWristbandImgView.setImageResource(R.drawable.icon_wristband_green_bar);
			mWristbandDisconnectImgView.setImageResource(R.drawable.wristband_icon2_dim);
		} else {
			mBatteryTv.setVisibility(View.VISIBLE);
			mBatteryImgView.setVisibility(View.INVISIBLE);
			mWristbandImgView.setImageResource(R.drawable.wristband_icon_withbattery);
			mWristbandDisconnectImgView.setImageResource(R.drawable.wristband_icon3_dim);
		}
	}

}
