/*
 * Runs a five-step wristband pairing screen. The current step lives in settingDevice and changes
 * only when a step index is posted to updateStateHandler; UpdateState then swaps the visible
 * layout, the icon animation and the Next button state. The Next, Skip and back controls move
 * between steps and log analytics events. At step four they also dispatch store actions and start
 * connecting to the single scanned device. Step three starts a timed scan whose result comes back
 * through deviceHandler to DisplayAllDevice, which either loops back to step three or advances.
 * After the base activity reports a connection, delayed messages on dialogHandler save and report
 * status, update the time, show step five and finally open the walking page through finishHandler,
 * which back navigation and the timeout callbacks clear first.
 */
package com.zenmeria.WristbandSDK;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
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

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.tool.BluetoothManagerD;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.tool.ImageUtil;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Calls into the base activity for doScan, stopScan, connectWristband, switchDevice,
 * getSelectedDeviceType, setTimeOutCallback and leaveActivityStopWristbandEvent; this class only
 * orders the steps around those calls.
 */
public class WristbandSetupActivity extends WristbandBaseActivity {

    private String tag = "WristbandSetupActivity";
    private ImageView mTopBarLeftBtn;
    private ListView mListView;
    private DeviceAdapter mDeviceAdapter;
    private WristbandAppHelper mWristbandAppHelper;
    private TextView mSkipTv;
    private TextView mNextTv;
    private WristbandDialog mWristbandDialog;
    private boolean fromStep4 = false;
    private View mLoadingBar;
    /**
     * Each step icon has a variant with the 2 suffix, used when the selected type is
     * DeviceType.MITAC, and a plain one for any other type; step 2 uses one icon for both.
     */
    private int Step1Icon = R.drawable.ws_6_2_wristband_setup_ani_01;
    private int Step1Icon2 = R.drawable.ws_6_2_wristband_setup_ani_01_2;
    private int Step2Icon = R.drawable.wristband_setup_step2;
    private int Step3Icon = R.drawable.wristband_setup_step3;
    private int Step3Icon2 = R.drawable.wristband_setup_step3_2;
    private int Step4Icon = R.drawable.ws_6_2_wristband_setup_ani_14;
    private int Step4Icon2 = R.drawable.ws_6_2_wristband_setup_ani_14_2;
    private int Step5Icon = R.drawable.ws_6_2_wristband_setup_ani_15;
    private int Step5Icon2 = R.drawable.ws_6_2_wristband_setup_ani_15_2;

    private View step1Layout;
    private View step2Layout;
    private View step3Layout;
    private View step4Layout;
    private TextView wristband_name, search_label_step4, label_step5;
    private ImageView wristbandIcon;

    /**
     * Set from the IS_REGISTER extra. When true, the back button is hidden, onBackPressed does
     * nothing, and the device-type sheet opens on the first step without the preliminary alert.
     */
    private boolean isRegisterPage = false;
    /**
     * When true, entering step 1 opens the device-type action sheet. Any button on the sheet
     * clears it, and going back from step 2 sets it again so the sheet reopens.
     */
    private boolean enableShowSelectWristband = false;

    Time time;
    /**
     * Latest scan result copied from the SDK by DisplayAllDevice. Step 4 of NextStep and the
     * firmware callback both read its first entry.
     */
    ArrayList<WristbandDevice> wristbandDevices;

    /**
     * Registered in onResume and unregistered in onDestroy; its state changes are forwarded as
     * message codes to bluetoothHandler.
     */
    BluetoothManagerD bluetoothManager = new BluetoothManagerD();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GoogleAnalyticsHandler.instance().visitScreen("qi_setup_main");
        setContentView(R.layout.activity_wristband_setup);

        mWristbandAppHelper = new WristbandAppHelper(this);
        mWristbandDialog = new WristbandDialog();

        findView();
        fillContent();
        setValue();

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isRegisterPage = bundle.getBoolean("IS_REGISTER");
            if (isRegisterPage) {
                mTopBarLeftBtn.setVisibility(View.INVISIBLE);
            }
        }

        // On a normal entry, the STEP1 post at the end of onCreate runs while the flag is still
        // false, so step 1 is drawn without the sheet. Confirming this alert sets the flag and
        // posts STEP1 again, which opens the sheet. On the register page the flag is set first, so
        // the initial post opens the sheet directly.
        if (!isRegisterPage) {
            WristbandDialog.showDialog(null, getResources().getString(R.string.wristband_to_wrist_chmode_alert), this, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    enableShowSelectWristband = true;
                    updateStateHandler.sendEmptyMessage(DEFAULT_STEP);
                }
            }, getString(R.string.confirm), false);
        } else {
            this.enableShowSelectWristband = true;
        }

        // All three timeout outcomes end the same way: drop the shared progress dialog, cancel any
        // scheduled jump to the walking page so it cannot fire after this screen is gone, and
        // finish.
        setTimeOutCallback(new WristbandBaseActivity.TimeOutCallback() {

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
        // Posted rather than called, so the first step is drawn only after onCreate has returned
        // and the views are in place.
        updateStateHandler.sendEmptyMessage(DEFAULT_STEP);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The callback runs on the receiver's thread, so the state is handed to bluetoothHandler,
        // which was created on the main thread.
        bluetoothManager.register(this, new BluetoothManagerD.BlueToothStateChanged() {

            @Override
            public void onBlueToothStateChanged(int state) {
                Logger.log("Bluetooth state = " + state);
                bluetoothHandler.sendEmptyMessage(state);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Uses the application context and centers the toast on screen.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    @Override
    public void onDeviceFound(String deviceName, String deviceAddress, String deviceType, int rssi) {
        super.onDeviceFound(deviceName, deviceAddress, deviceType, rssi);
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
        label_step5 = (TextView) findViewById(R.id.label_step5);

    }

    /**
     * Constructed with a null list, so the adapter holds no devices and its selection array stays
     * null until updateDeviceList receives a list.
     */
    private void fillContent() {
        mDeviceAdapter = new DeviceAdapter(this, null);
    }

    private void setValue() {

        // One listener serves all three controls and tells them apart by identity: back goes to
        // PreviousStep, skip to SkipStep and next to NextStep.
        View.OnClickListener _OnClick = new View.OnClickListener() {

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
        mTopBarLeftBtn.setOnClickListener(_OnClick);
        mSkipTv.setOnClickListener(_OnClick);
        mNextTv.setOnClickListener(_OnClick);

    }
    /**
     * True only while the last scan result that was read held exactly one device. DisplayAllDevice
     * resets it on each read, and entering step 4 with it set connects at once.
     */
    private boolean _deviceFound = false;
    /**
     * Set by SkipStep and never cleared. It stops DisplayAllDevice from looping back to step 3,
     * and on API level 18 and above it makes the walking page open with needSyncProfile false.
     */
    private boolean _skiped = false;

    /**
     * Stops any scan, then logs an analytics event named after the current step. An unknown step
     * gets the fully-charged pair as a fallback. Finally it leaves for the walking page without
     * connecting anything.
     */
    private void SkipStep() {
        this._skiped = true;
        stopScan();
        String eventName = "", label = "";
        if (settingDevice.getStep() == settingDevice.STEP1) {
            eventName = "qi_setup_step_1_fullycharged";
            label = "fullycharged_skip";
        } else if (settingDevice.getStep() == settingDevice.STEP2) {
            eventName = "qi_setup_step_2_bluetooth";
            label = "bluetooth_skip";
        } else if (settingDevice.getStep() == settingDevice.STEP3) {
            eventName = "qi_setup_step_3_time";
            label = "time_skip";
        } else if (settingDevice.getStep() == settingDevice.STEP4) {
            eventName = "qi_setup_step_4_search";
            label = "search_skip";
        } else if (settingDevice.getStep() == settingDevice.STEP5) {
            eventName = "qi_setup_step_5_complete";
            label = "complete_skip";
        } else {
            eventName = "qi_setup_fullycharged";
            label = "fullycharged_skip";
        }
        // The user identifier is "+" plus the area code, a space and the phone number from the
        // login preferences; for example, area code "1" and phone "23" give "+1 23". With both
        // keys missing it is "+ ", and any exception leaves it empty.
        String inputName = "";
        try {
            SharedPreferences settings = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
            String phoneCode = settings.getString("areacode", "");
            String phone = settings.getString("userPhone", "");
            inputName = "+" + phoneCode + " " + phone;
        } catch (Exception e) {
        }
        // The same identifier is sent both as custom dimension &cd2 and as the user id &uid.
        GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), eventName, "click", label, null, "&cd2", inputName, "&uid", inputName);
        leaveActivityStopWristbandEvent();
        IntentToWalkingPage();
    }

    /**
     * Advances one step per call by posting the next index, except at step 4. There it starts the
     * connection and dispatches the store updates without changing the step; step 5 is reached
     * only through dialogHandler once connected. Step 2 advances only when Bluetooth is on;
     * otherwise checkBluetoothIsEnable shows its dialog and the step stays.
     */
    private void NextStep() {
        String inputName = "";
        try {
            SharedPreferences settings = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
            String phoneCode = settings.getString("areacode", "");
            String phone = settings.getString("userPhone", "");
            inputName = "+" + phoneCode + " " + phone;
        } catch (Exception e) {
        }
        if (settingDevice.getStep() == settingDevice.STEP1) {
            GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_step_1_fullycharged", "click", "fullycharge_next", null, "&cd2", inputName, "&uid", inputName);
            GoogleAnalyticsHandler.instance().visitScreen("qi_setup_bluetooth");
            // new Message().obtain(...) calls the static Message.obtain, so the freshly built
            // Message is discarded and the step index becomes msg.what of the obtained message.
            updateStateHandler.sendMessage(new Message().obtain(updateStateHandler, settingDevice.STEP2));
        } else if (settingDevice.getStep() == settingDevice.STEP2) {
            if (checkBluetoothIsEnable()) {
                GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_step_2_bluetooth", "click", "bluetooth_next", null, "&cd2", inputName, "&uid", inputName);
                GoogleAnalyticsHandler.instance().visitScreen("qi_setup_time");
                updateStateHandler.sendMessage(new Message().obtain(updateStateHandler, settingDevice.STEP3));
            }
        } else if (settingDevice.getStep() == settingDevice.STEP3) {
            GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_step_3_time", "click", "time_next", null, "&cd2", inputName, "&uid", inputName);
            GoogleAnalyticsHandler.instance().visitScreen("qi_setup_search");
            updateStateHandler.sendMessage(new Message().obtain(updateStateHandler, settingDevice.STEP4));
        } else if (settingDevice.getStep() == settingDevice.STEP4) {
            GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_step_4_search", "click", "search_next", null, "&cd2", inputName, "&uid", inputName);
            GoogleAnalyticsHandler.instance().visitScreen("qi_setup_complete");
            Action action = new Action(Action.ActionType.UPDATE);
            // Requires wristbandDevices to hold at least one entry. Next is disabled on entering
            // step 4 and is enabled only by DisplayAllDevice after it finds exactly one device;
            // the automatic paths through showDeviceList and UpdateState also start from that
            // find.
            WristbandDevice device = wristbandDevices.get(0);
            action.addData("DevicePairingStore_Wristband_Mac_Address", device.getDeviceAddress());
            action.addData("DevicePairingStore_Use_Inapp_Count", false);
            // The connection is started before the store actions go out; success arrives later
            // through onDeviceConnectedHandle.
            active(device);

            // The selected device type chooses the navigation state and the external device type:
            // IDT maps to the Dao values and MITAC to the Qi values.
            switch (getSelectedDeviceType()) {
                case IDT:
                    action.addData("NavigationMenuStore_State",
                            NavigationMenuStore.State.DaoPaired);
                    action.addData("DevicePairingStore_External_Device_Type",
                            DevicePairingStore.DeviceType.Dao);
                    break;
                case MITAC:
                    action.addData("NavigationMenuStore_State",
                            NavigationMenuStore.State.QiPaired);
                    action.addData("DevicePairingStore_External_Device_Type",
                            DevicePairingStore.DeviceType.Qi);
                    break;
                default:
                    break;
            }
            // Both store actions are dispatched in this order: UPDATE records address, connection
            // state and device type, then SYNCHRONIZE_DEVICE asks for a sync. For a type other
            // than IDT or MITAC neither action carries an external device type. The connection
            // has only been started, so the state is Disconnected until onDeviceConnectedHandle.
            action.addData("DevicePairingStore_Connection_State",
                    DevicePairingStore.ConnectionState.Disconnected);
            Dispatcher.instance().dispatch(action);

            action = new Action(Action.ActionType.SYNCHRONIZE_DEVICE);
            switch (getSelectedDeviceType()) {
                case IDT:
                    action.addData("DevicePairingStore_External_Device_Type",
                            DevicePairingStore.DeviceType.Dao);
                    break;
                case MITAC:
                    action.addData("DevicePairingStore_External_Device_Type",
                            DevicePairingStore.DeviceType.Qi);
                    break;
                default:
                    break;
            }
            Dispatcher.instance().dispatch(action);
        } else if (settingDevice.getStep() == settingDevice.STEP5) {
            // Next is disabled when step 5 is shown, so the walking page is normally opened by the
            // 2000 ms timer that dialogHandler schedules rather than by this branch.
            GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_step_5_complete", "click", "complete_next", null, "&cd2", inputName, "&uid", inputName);
            Logger.log("step5");
            IntentToWalkingPage();
        }
    }

    /**
     * Steps 1 and 5 leave the activity; steps 2 to 4 post the previous index. Going back to step 1
     * re-arms the device-type sheet. Leaving step 3 removes the pending scan-result message, so
     * DisplayAllDevice does not run for an abandoned scan.
     */
    private void PreviousStep() {
        if (settingDevice.getStep() == settingDevice.STEP1) {
            this.backFunction();
        } else if (settingDevice.getStep() == settingDevice.STEP2) {
            this.enableShowSelectWristband = true;
            updateStateHandler.sendMessage(new Message().obtain(updateStateHandler, settingDevice.STEP1));
        } else if (settingDevice.getStep() == settingDevice.STEP3) {
            deviceHandler.removeMessages(0);
            updateStateHandler.sendMessage(new Message().obtain(updateStateHandler, settingDevice.STEP2));
        } else if (settingDevice.getStep() == settingDevice.STEP4) {
            updateStateHandler.sendMessage(new Message().obtain(updateStateHandler, settingDevice.STEP3));
        } else if (settingDevice.getStep() == settingDevice.STEP5) {
            this.backFunction();
        }
    }

    /**
     * Shows the connecting label and the shared progress dialog, then asks the base activity to
     * connect by address. The dialog stays up until dialogCancel runs in the later message chain
     * or in a timeout callback.
     */
    private void active(WristbandDevice device) {
        if (device != null) {
            Logger.log("device.deviceName = " + device.deviceName + " address " + device.deviceAddress);
            search_label_step4.setText(getString(R.string.wristband_setting_connecting));
            showLoadingDialog(getResources().getText(R.string.wristband_setting_connecting).toString());
            connectWristband(device.deviceAddress);
        } else {
            Logger.log("device not found");
            showToast("Device not found");
        }
    }

    /**
     * Local flags and device info are written before the server call, so they persist even if the
     * report fails. onFinish and onError schedule the same follow-up, so a failed report does not
     * stop the flow to step 5.
     */
    private void udpateStatusToServer(WristbandDevice device) {
        Logger.log("udpateStatusToServer " + device);
        SharedPreferences settings = this.getSharedPreferences(
                CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("firstTimeConnectWrsitBand",
                false);
        // commit writes synchronously and returns only after the value is stored, unlike apply.
        PE.commit();

        mWristbandAppHelper.SaveLatestDeviceInfo(device);
        mWristbandAppHelper.SaveWristbandMode(true);
        mWristbandAppHelper.UpdateFirstTimeSync(true);
        WalkingSdkManager.instance().setATEMode();
        mWristbandAppHelper.setFunctionCallBack(new FunctionCallBack() {
            @Override
            public void onFinish(String response) {
                Logger.log("udpateStatusToServer  response " + response);
                dialogHandler.sendEmptyMessageDelayed(WRISTBANDREGISTER_UPDATEPROFILE, 1000);
            }

            @Override
            public void onError(Exception e) {
                Logger.log("ad error ");
                dialogHandler.sendEmptyMessageDelayed(WRISTBANDREGISTER_UPDATEPROFILE, 1000);
            }
        });
        mWristbandAppHelper.updateStatusToServer(this, WristbandAppHelper.LOG_WRISTBANT);
    }

    /**
     * Message codes for dialogHandler. INTENT_TO_WALKING_PAGE belongs to finishHandler, so each
     * handler can drop its own pending messages with removeMessages.
     */
    private int WRISTBANDREGISTER_INTENTTOWALKINGPAGE = 1;
    private int WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR = 2;
    private int WRISTBANDREGISTER_SETTIME = 3;
    private int WRISTBANDREGISTER_UPDATEPROFILE = 4;
    private int INTENT_TO_WALKING_PAGE = 99;
    /**
     * Static so that the static dialogCancel can reach it; at most one progress dialog exists at a
     * time across all instances of this activity.
     */
    private static ProgressDialog dialog;

    /**
     * Created in a field initializer on the main thread, so every step of the post-connection
     * chain runs on the main looper in posting order. The ERROR code instead drops the dialog and
     * returns to step 3, which starts a new scan.
     */
    Handler dialogHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE) {
                Logger.log("WRISTBANDREGISTER_INTENTTOWALKINGPAGE");
                dialogCancel();
                // Step 5 is shown first, and the walking page follows 2000 ms later unless an exit
                // removes the pending message.
                updateStateHandler.sendEmptyMessage(settingDevice.STEP5);
                finishHandler.sendEmptyMessageDelayed(INTENT_TO_WALKING_PAGE, 2000);
            } else if (msg.what == WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR) {
                Logger.log("WRISTBANDREGISTER_INTENTTOWALKINGPAGE_ERROR");
                dialogCancel();
                Logger.log("dialogHandler fail = " + getString(R.string.community_update_fail));
                updateStateHandler.sendEmptyMessage(settingDevice.STEP3);
            } else if (msg.what == WRISTBANDREGISTER_SETTIME) {
                Logger.log("WRISTBANDREGISTER_SETTIME");
                syncTime();
            } else if (msg.what == WRISTBANDREGISTER_UPDATEPROFILE) {
                dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_SETTIME);
            }
        }

    };

    /**
     * Kept apart from dialogHandler so exits can cancel only the pending walking-page jump by its
     * code.
     */
    Handler finishHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == INTENT_TO_WALKING_PAGE) {
                IntentToWalkingPage();
            }

        }

    };

    /**
     * Below API level 18 it opens the MainActivity imported from the device42 package. That intent
     * still uses the IDT_Wristband MainActivity's extra key with the device42 index. From level 18
     * on it opens the IDT_Wristband MainActivity and adds needSyncProfile. In both cases CLEAR_TOP
     * drops activities above an existing instance of the target, and this activity finishes.
     */
    private void IntentToWalkingPage() {
        leaveActivityStopWristbandEvent();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.putExtra(com.zenmeria.IDT_Wristband.MainActivity.MenuItem.DEFAULTPAGE_KEY, MainActivity.MenuItem.Walking_fragment.index);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        } else {
            Intent intent = new Intent(this, com.zenmeria.IDT_Wristband.MainActivity.class);
            //if you haven't skip the wristband setting guide, you should do sync the profile
            intent.putExtra("needSyncProfile", !_skiped);
            intent.putExtra(com.zenmeria.IDT_Wristband.MainActivity.MenuItem.DEFAULTPAGE_KEY, com.zenmeria.IDT_Wristband.MainActivity.MenuItem.Walking_fragment.index);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Receives raw BluetoothAdapter state values as msg.what; every case only writes a log line.
     */
    Handler bluetoothHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case BluetoothAdapter.STATE_ON:
                    Logger.log(tag + " Bluetooth on");
                    if (mWristbandAppHelper != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    Logger.log(tag + " Bluetooth off");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    Logger.log(tag + " Turning Bluetooth on...");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    Logger.log(tag + " Turning Bluetooth off...");
                    break;
            }
        }
    };

    /**
     * The step-5 message is queued first, but since this runs inside a dialogHandler message on
     * the main looper, it is handled only after syncTime returns. So MyUtilities.updateTime has
     * already run when step 5 shows.
     */
    private void syncTime() {
        dialogHandler.sendEmptyMessage(WRISTBANDREGISTER_INTENTTOWALKINGPAGE);

        MyUtilities.updateTime(WristbandSetupActivity.this);
    }

    /**
     * Every step change goes through here with the step index as msg.what, so UpdateState always
     * runs on the main thread, one step at a time, in posting order.
     */
    Handler updateStateHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            UpdateState(msg);
        }

    };

    /**
     * Returns false while the wristband dialog is showing. With Bluetooth on it returns true, and
     * index 0 also closes the progress dialog and enables Next. With Bluetooth off it posts step
     * 1, disables Next and returns false.
     */
    private boolean checkEachStepData(int index) {

        Logger.log("checkEachStepData " + index);
        if (mWristbandDialog.isShow()) {
            return false;
        } else {
            if (checkBluetoothIsEnable()) {

                if (index == 0) {
                    dialogCancel();
                    EnableNextBtn(true);
                }
                return true;
            } else {
                updateStateHandler.sendEmptyMessage(settingDevice.STEP1);
                EnableNextBtn(false);
                return false;
            }

        }
    }

    /**
     * The disabled state pairs setEnabled(false) with the 50 color variant, so the button looks
     * and behaves the same way.
     */
    private void EnableNextBtn(boolean isEnable) {
        if (isEnable) {
            mNextTv.setTextColor(getResources().getColor(R.color.llk_color_wrisband_c2));
            mNextTv.setEnabled(true);
        } else {
            mNextTv.setTextColor(getResources().getColor(R.color.llk_color_wrisband_c2_50));
            mNextTv.setEnabled(false);
        }
    }

    private SETTING_DEVICE settingDevice = new SETTING_DEVICE();

    /**
     * Step indexes 0 to 4 double as updateStateHandler message codes. The constants are static but
     * read through the instance, and step starts at 0, which is STEP1.
     */
    private static class SETTING_DEVICE {
        public static int STEP1 = 0;
        public static int STEP2 = 1;
        public static int STEP3 = 2;
        public static int STEP4 = 3;
        public static int STEP5 = 4;

        private int step = 0;

        public int getStep() {
            return step;
        }

        public void setStep(int step_) {
            step = step_;
        }

    }

    private int DEFAULT_STEP = settingDevice.STEP1;
    /**
     * Sets the step before drawing, so getStep in any callback already sees the new step.
     * Reposting the current step redraws it and reruns its side effects, such as a new scan at
     * step 3 or the sheet at step 1; sameStep only changes what is logged.
     */
    private void UpdateState(Message msg) {

        int index = msg.what;
        boolean sameStep = false;
        if (settingDevice.getStep() == index) {
            sameStep = true;
            Logger.log("UpdateState  same index");
        }
        settingDevice.setStep(index);

        Logger.log("UpdateState index = " + index + " settingDevice.getStep() = " + settingDevice.getStep());

        // The previous animation is held as the icon's background. It is stopped and recycled, and
        // the image and background are cleared before the new step icon is set.
        disableStepView(index);
        AnimationDrawable bgAnimationDrawable = (AnimationDrawable) this.wristbandIcon
                .getBackground();
        if (bgAnimationDrawable != null) {
            bgAnimationDrawable.stop();
            this.wristbandIcon.clearAnimation();
            ImageUtil.recyleDrawable(bgAnimationDrawable);
            this.wristbandIcon.setAnimation(null);
            this.wristbandIcon.setBackgroundDrawable(null);
            this.wristbandIcon.setImageBitmap(null);
        }

        boolean isMitac;

        // A null selected type counts as not MITAC, so switchDevice falls back to IDT and the
        // plain icons are used.
        DeviceType type = this.getSelectedDeviceType();
        if (type != null && type.ordinal() == DeviceType.MITAC
                .ordinal()) {
            isMitac = true;
        } else {
            isMitac = false;
        }
        if (isMitac) {
            this.switchDevice(DeviceType.MITAC);
        } else {
            this.switchDevice(DeviceType.IDT);
        }

        if (index == this.settingDevice.STEP1) {// Fully Charged button
            mLoadingBar.setVisibility(View.INVISIBLE);
            if (!isMitac) {
                wristbandIcon.setImageResource(Step1Icon);
            } else {
                wristbandIcon.setImageResource(Step1Icon2);
            }

            EnableNextBtn(true);
            // With the flag false, step 1 only redraws; the flag is set by the onCreate alert, by
            // the register page or by going back from step 2.
            if (this.enableShowSelectWristband) {
                this.selectWristband();
            }

        } else if (index == this.settingDevice.STEP2) {// Bluetooth
            mLoadingBar.setVisibility(View.INVISIBLE);
            wristbandIcon.setImageResource(Step2Icon);
            EnableNextBtn(true);
        } else if (index == this.settingDevice.STEP3) {// Press Mode Button
            mLoadingBar.setVisibility(View.INVISIBLE);
            if (!isMitac) {
                wristbandIcon.setImageResource(Step3Icon);
            } else {
                wristbandIcon.setImageResource(Step3Icon2);
            }

            EnableNextBtn(true);
            // Starts a 3000 ms scan; DisplayAllDevice then either advances to step 4 or reposts
            // step 3. That repeats the scan until exactly one device is found or Skip is pressed.
            ScanAndFindAllDevice(3000);
        } else if (index == this.settingDevice.STEP4) {
            mLoadingBar.setVisibility(View.VISIBLE);
            if (!isMitac) {
                wristbandIcon.setImageResource(Step4Icon);
            } else {
                wristbandIcon.setImageResource(Step4Icon2);
            }

            // Next stays disabled at step 4 until DisplayAllDevice finds a device. If one was
            // already found, NextStep runs at once and connects to the first scanned entry.
            EnableNextBtn(false);

            Logger.log(_deviceFound);
            if (_deviceFound) {
                NextStep();
            } else {
                wristband_name.setText("");
            }

        } else if (index == this.settingDevice.STEP5) {
            mLoadingBar.setVisibility(View.INVISIBLE);
            if (!isMitac) {
                wristbandIcon.setImageResource(Step5Icon);
            } else {
                wristbandIcon.setImageResource(Step5Icon2);
            }

            this.EnableNextBtn(false);
        }

        // The new step icon may itself be an animation list; if so, it is started with 300 ms
        // enter and exit fades.
        try {
            bgAnimationDrawable = (AnimationDrawable) this.wristbandIcon
                    .getDrawable();
        } catch (Exception e) {
        }
        if (bgAnimationDrawable != null) {
            bgAnimationDrawable.setEnterFadeDuration(300);
            bgAnimationDrawable.setExitFadeDuration(300);
            bgAnimationDrawable.start();
        }
        if (!sameStep) {
            Logger.log("UpdateState  sameStep == false");
        } else {
            Logger.log("UpdateState  sameStep == true");
        }

    }

    /**
     * Shows exactly one of the four step layouts for steps 1 to 4 and hides all four at step 5,
     * where only label_step5 appears. wristband_name is visible only at step 4.
     */
    private void disableStepView(int index) {
        if (index == settingDevice.STEP1) {
            step1Layout.setVisibility(View.VISIBLE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            wristband_name.setVisibility(View.INVISIBLE);
            this.label_step5.setVisibility(View.INVISIBLE);
        } else if (index == settingDevice.STEP2) {
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.VISIBLE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            wristband_name.setVisibility(View.INVISIBLE);
            this.label_step5.setVisibility(View.INVISIBLE);
        } else if (index == settingDevice.STEP3) {
            boolean isMitac;

            DeviceType type = this.getSelectedDeviceType();
            if (type != null && type.ordinal() == DeviceType.MITAC
                    .ordinal()) {
                isMitac = true;
            } else {
                isMitac = false;
            }

            // For MITAC both step-3 labels get the same pairing-mode text, and label_step2 and
            // label_step2_2 are hidden. The other branch shows label_step2 again but does not
            // touch label_step2_2, so a MITAC visit leaves it hidden.
            if (isMitac) {
                TextView tv = (TextView) this.findViewById(R.id.label_step2);
                tv.setText(R.string.wristband_setuppage_press_to_pairing_mode_step2_3);
                tv = (TextView) this
                        .findViewById(R.id.step_label_3_2);
                tv.setText(R.string.wristband_setuppage_press_to_pairing_mode_step2_3);
                this.findViewById(R.id.label_step2).setVisibility(View.INVISIBLE);
                this.findViewById(R.id.label_step2_2).setVisibility(
                        View.INVISIBLE);

            } else {
                TextView tv = (TextView) this
                        .findViewById(R.id.step_label_3_2);
                tv.setText(R.string.wristband_setuppage_setbandpairing_step2);
                this.findViewById(R.id.label_step2).setVisibility(View.VISIBLE);
            }

            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.VISIBLE);
            step4Layout.setVisibility(View.GONE);
            wristband_name.setVisibility(View.INVISIBLE);
            this.label_step5.setVisibility(View.INVISIBLE);
        } else if (index == settingDevice.STEP4) {
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.VISIBLE);
            wristband_name.setVisibility(View.VISIBLE);
            this.label_step5.setVisibility(View.INVISIBLE);
        } else if (index == settingDevice.STEP5) {
            step1Layout.setVisibility(View.GONE);
            step2Layout.setVisibility(View.GONE);
            step3Layout.setVisibility(View.GONE);
            step4Layout.setVisibility(View.GONE);
            wristband_name.setVisibility(View.INVISIBLE);
            this.label_step5.setVisibility(View.VISIBLE);
        }
    }


    private boolean checkHaveDevice() {
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        Logger.log("onWindowFocusChanged");
    }

    /**
     * Uses a 4000 ms timeout, while step 3 calls the timed overload with 3000 ms.
     */
    private void ScanAndFindAllDevice() {
        ScanAndFindAllDevice(4000);
    }

    /**
     * Shows the searching label, starts the scan and schedules message 0 on deviceHandler after
     * timeout ms; the SDK's scan list is read only when that message runs.
     */
    private void ScanAndFindAllDevice(int timeout) {
        Logger.log("ScanAndFindAllDevice");
        this.search_label_step4.setText(getString(R.string.wristband_setuppage_search_step4));
        doScan();
        deviceHandler.sendEmptyMessageDelayed(0, timeout);
    }

    /**
     * Reads the SDK's scanned wristbands; the returned list is cast to ArrayList. More than one
     * device shows a multiple-user alert whose confirm returns to step 3. Exactly one sets
     * _deviceFound and advances through showDeviceList. None returns to step 3 unless Skip was
     * pressed, with a toast only when the user is already past step 3.
     */
    private void DisplayAllDevice() {
        this._deviceFound = false;
        wristbandDevices = (ArrayList<WristbandDevice>) WalkingSdkManager.instance()
                .getScanWristbandDevice();
        if (wristbandDevices != null) {
            Logger.log("DisplayAllDevice wristbandDevices size = "
                    + wristbandDevices.size());
        }
        if (wristbandDevices != null && !wristbandDevices.isEmpty()) {
            if (wristbandDevices.size() > 1) {
                WristbandDialog.showDialog(
                        "",
                        getString(R.string.wristband_setting_pairing_multi_user_error),
                        this, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {

                                updateStateHandler
                                        .sendEmptyMessage(settingDevice.STEP3);

                            }
                        }, getString(R.string.wristband_setting_submit),
                        false);
            } else {
                // Example: if step 3 is still shown, showDeviceList's NextStep posts step 4, and
                // UpdateState for step 4 then sees _deviceFound and connects. If step 4 is already
                // shown, NextStep connects at once, and the loading bar is hidden and Next enabled
                // afterwards.
                this._deviceFound = true;
                showDeviceList(wristbandDevices);
                mLoadingBar.setVisibility(View.INVISIBLE);
                this.EnableNextBtn(true);
            }
        } else {
            if (settingDevice.getStep() > settingDevice.STEP3) {
                showToast(getString(R.string.wristband_setting_pairing_not_find_user));
            }
            if (!_skiped) {
                updateStateHandler.sendEmptyMessage(settingDevice.STEP3);
            }
        }
    }

    /**
     * Any message runs DisplayAllDevice; only what 0 is posted and removed in this class.
     */
    Handler deviceHandler = new Handler() {

        @Override
        public void handleMessage(android.os.Message msg) {
            DisplayAllDevice();
        }

    };

    /**
     * Builds address and name-plus-address arrays for logging, sets the displayed name from the
     * selected device type, then calls NextStep to advance or connect.
     */
    private void showDeviceList(ArrayList<WristbandDevice> wristbandDevices) {
        String[] devices = new String[wristbandDevices.size()];
        String[] devicesName = new String[wristbandDevices.size()];
        int index = 0;
        int indexName = 0;

        for (WristbandDevice d : wristbandDevices) {
            devices[index++] = d.getDeviceAddress();
            devicesName[indexName++] = d.getDeviceName() + "  "
                    + d.getDeviceAddress();
            Logger.log("device name " + d.getDeviceName() + " address "
                    + d.getDeviceAddress());
        }

        if (this.getSelectedDeviceType() != null
                && this.getSelectedDeviceType().getValue() == DeviceType.MITAC
                .getValue()) {
            // MITAC gets a fixed literal name, IDT the wristband_setting_name string, and a null
            // or other type a blank name; types are compared by getValue here rather than by
            // ordinal as in UpdateState.
            wristband_name.setText("HeHa Qi");
        } else if (this.getSelectedDeviceType() != null
                && this.getSelectedDeviceType().getValue() == DeviceType.IDT
                .getValue()) {
            wristband_name.setText(getString(R.string.wristband_setting_name));
        } else {
            wristband_name.setText("");
        }

        this.NextStep();
    }

    /**
     * Removes the pending walking-page jump first so the finished activity cannot still open the
     * walking page 2000 ms later.
     */
    private void backFunction() {
        finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
        finish();
    }

    /**
     * Checks the adapter through BluetoothManagerD. When it is off, shows a local dialog whose
     * confirm only closes the progress dialog, and returns false so the caller stays on its step.
     */
    private boolean checkBluetoothIsEnable() {
        if (!BluetoothManagerD.checkBluetoothIsEnable()) {
            Logger.log("Bluetooth is not enable");
            mWristbandDialog.showDialogLocal(
                    "",
                    getString(R.string.wristband_setting_please_open_bluetooth),
                    this, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialogCancel();
                        }
                    }, getString(R.string.community_comfirm), false);
            return false;
        } else {
            Logger.log("Bluetooth is enable");
            return true;
        }
    }

    /**
     * Cancels the shared progress dialog, the pending scan-result message, the Bluetooth receiver
     * and any alert dialog, so none of them outlive this activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        dialogCancel();
        deviceHandler.removeMessages(0);
        if (bluetoothManager != null) {
            bluetoothManager.unregisterReceiver(this);
        }
        if (this.mWristbandDialog != null) {
            this.mWristbandDialog.cancelAlertDialog();
        }

    }

    /**
     * Nulling the static field lets showLoadingDialog create a fresh dialog on its next call.
     */
    public static void dialogCancel() {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }

    }

    /**
     * Creates the dialog only when none exists, so a second call keeps the first dialog and its
     * text. The dialog is indeterminate and cannot be cancelled by the user; any exception from
     * creating it is swallowed and leaves no dialog.
     */
    private void showLoadingDialog(String str) {
        try {
            if (dialog == null) {
                dialog = ProgressDialog.show(this, "", str, true, false);

                dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Chain after connecting: save status locally and report it to the server. 1000 ms after the
     * reply comes UPDATEPROFILE, which sends SETTIME, which updates the time and shows step 5.
     * 2000 ms later the walking page opens. The store is told of the connection here, not at
     * step 4.
     */
    @Override
    public void onDeviceConnectedHandle(String address) {
        // The store receives Connected before the firmware request, so the state changes even if
        // that request never answers.
        super.onDeviceConnectedHandle(address);
        Action action = new Action(Action.ActionType.UPDATE);
        action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Connected);
        Dispatcher.instance().dispatch(action);

        Logger.log("onDeviceConnectedHandle " + address);
        WalkingSdkManager.instance().requestFirmwareVersion(
                new WristbandCallBack<String>() {

                    @Override
                    public void callback(int errorCode, String version) {
                        // A null version is not saved, but the rest still runs whatever errorCode
                        // is.
                        if (version != null) {
                            PreferenceManager.instance().saveWristbandFirmwareVersion(version);
                        }
                        // Reported after this answer, so the serial number asked for first
                        // is the active device that blindWristband.do sends. With no scanned
                        // list nothing more happens; an empty list leaves the activity.
                        if (wristbandDevices != null) {
                            if (wristbandDevices.size() > 0) {
                                udpateStatusToServer(wristbandDevices.get(0));
                                MyUtilities.showDialog = true;
                            } else {
                                backFunction();
                            }

                        }
                    }
                });
    }

    /**
     * On the register page, back does nothing. Otherwise it pops a stacked fragment if there is
     * one, or cancels the pending walking-page jump and lets the default handling finish the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (!this.isRegisterPage) {
            int count = getFragmentManager().getBackStackEntryCount();
            if (count == 0) {
                finishHandler.removeMessages(INTENT_TO_WALKING_PAGE);
                super.onBackPressed();
            } else {
                getFragmentManager().popBackStack();
            }
        }
    }

    /**
     * Other-button index 0 is the register_wristband entry, which logs nothing and keeps the
     * current device type; 1 selects IDT and 2 selects MITAC. Any of them clears the sheet flag
     * before reposting step 1, so the sheet does not reopen. Cancel only logs, leaves the flag set
     * and reposts nothing.
     */
    private void selectWristband() {

        ActionSheetDialog
                .createBuilder(this)
                .setCancelButtonTitle(R.string.cancel)
                .setOtherButtonTitles(
                        getString(R.string.register_wristband),
                        "HeHa Dao", "HeHa Qi").setCancelableOnTouchOutside(false)
                .setListener(new ActionSheetDialog.ActionSheetListener() {

                    @Override
                    public void onOtherButtonClick(ActionSheetDialog actionSheet,
                                                   int index) {
                        String inputName = "";
                        try {
                            SharedPreferences settings = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                            String phoneCode = settings.getString("areacode", "");
                            String phone = settings.getString("userPhone", "");
                            inputName = "+" + phoneCode + " " + phone;
                        } catch (Exception e) {
                        }
                        if (index == 1) {
                            // Inside the listener, this is the anonymous listener, so the logged
                            // class name is the listener's class name, not the activity's.
                            GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_main", "click", "setup_heha_dao", null, "&cd2", inputName, "&uid", inputName);
                            switchDevice(DeviceType.IDT);
                        } else if (index == 2) {
                            GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_main", "click", "setup_heha_qi ", null, "&cd2", inputName, "&uid", inputName);
                            switchDevice(DeviceType.MITAC);

                        }
                        enableShowSelectWristband = false;
                        updateStateHandler.sendEmptyMessage(DEFAULT_STEP);
                    }

                    @Override
                    public void onDismiss(ActionSheetDialog actionSheet,
                                          boolean isCancel) {
                        if (isCancel) {
                            String inputName = "";
                            try {
                                SharedPreferences settings = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                                String phoneCode = settings.getString("areacode", "");
                                String phone = settings.getString("userPhone", "");
                                inputName = "+" + phoneCode + " " + phone;
                            } catch (Exception e) {
                            }
                            GoogleAnalyticsHandler.instance().logEvent(this.getClass().getName(), "qi_setup_main", "click", "setup_cancel", null, "&cd2", inputName, "&uid", inputName);

                        }
                    }
                }).show();
    }

    /**
     * Single-selection adapter over its own list reference rather than ArrayAdapter's internal
     * storage, which is why getItem and getCount are overridden to read that list.
     */
    public class DeviceAdapter extends ArrayAdapter<WristbandDevice> {
        /**
         * View holder kept in each row view's tag so recycled rows skip the findViewById lookups.
         */
        class Hander {
            TextView name;
            ImageView wristbandIcon;
            ImageView tick;
        }

        private List<WristbandDevice> deviceList;
        private boolean[] isSelect;

        @Override
        public WristbandDevice getItem(int position) {

            // Returns null for a null list or a position past its end.
            return deviceList != null && deviceList.size() > position ? deviceList
                    .get(position) : null;
        }

        private int currentSelect;

        public int getSelectIndex() {
            return currentSelect;
        }

        /**
         * Marks exactly the given index as selected and every other index as not. An out-of-range
         * index clears every mark and leaves currentSelect unchanged. Before a list is set, it
         * does nothing.
         */
        public void selectItem(int index) {

            if (isSelect != null) {
                for (int i = 0; i < isSelect.length; i++) {
                    if (i == index) {
                        Logger.log("selectItem true = " + index);
                        isSelect[i] = true;
                        currentSelect = i;
                    } else {
                        isSelect[i] = false;
                    }
                }
                notifyDataSetChanged();
            }

        }

        public DeviceAdapter(Context context, List<WristbandDevice> deviceList) {
            super(context, 0);
            updateDeviceList(deviceList);
        }

        /**
         * A null list is ignored, keeping the previous list and selection. A new list resets the
         * selection to the first entry; for an empty list the selection array has length 0 and
         * nothing is marked.
         */
        public void updateDeviceList(List<WristbandDevice> deviceList) {
            if (deviceList != null) {
                this.deviceList = deviceList;
                isSelect = new boolean[this.deviceList.size()];
                currentSelect = 0;
                selectItem(currentSelect);
            }

        }

        @Override
        public int getCount() {
            // A null or empty list falls back to ArrayAdapter's own count, which stays 0 because
            // no items are ever added to the superclass.
            return deviceList != null && deviceList.size() > 0 ? deviceList
                    .size() : super.getCount();
        }

        @Override
        public View getView(int position, View convertView,
                            ViewGroup parentViewGroup) {
            Hander hander;
            // A new row is inflated only when there is no view to recycle; otherwise the holder is
            // read back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.wristband_device_item, null);
                hander = new Hander();
                hander.wristbandIcon = (ImageView) convertView
                        .findViewById(R.id.item_wristband_icon);
                hander.name = (TextView) convertView.findViewById(R.id.item_name);
                hander.tick = (ImageView) convertView
                        .findViewById(R.id.item_wristband_tick);
                convertView.setTag(hander);
            } else {
                hander = (Hander) convertView.getTag();
            }
            // Every row shows the same wristband_setting_name text rather than the device's own
            // name; the tick is visible only on the selected row.
            if (deviceList.size() > position) {
                WristbandDevice device = deviceList.get(position);
                hander.name.setText(getString(R.string.wristband_setting_name));
                if (isSelect[position]) {
                    hander.tick.setVisibility(View.VISIBLE);
                } else {
                    hander.tick.setVisibility(View.INVISIBLE);
                }
            }
            return convertView;
        }

    }

}
