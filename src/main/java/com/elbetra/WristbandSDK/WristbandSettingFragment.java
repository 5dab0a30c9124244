/*
 * Shows and controls a paired fitness wristband: connection status, battery level, last sync time,
 * wearing hand, data source (wristband or phone), renaming, unlinking and the tutorial. Connection
 * events, SDK callbacks and user clicks all end in one of three view-state methods (Connected,
 * Connecting, NotConnect), which set labels, buttons and tabs. Work that finishes in SDK callbacks
 * is posted as a Message to one of the fragment's Handlers, and each Handler first checks
 * isAdded() so a detached fragment's views are left alone. A repeating timer asks for the battery
 * level, and the progress dialog opened for a hand change is closed by the handlers through
 * disableDialog. Views are found in onCreateView before any state method runs, because every state
 * method uses them.
 */
package com.elbetra.WristbandSDK;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.Profile.Hand;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.idt.WristbandDevice;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.WristbandSDK.WristbandAppHelper.SyncType;
import com.elbetra.tool.BluetoothManagerD;
import com.elbetra.tool.LogUtil;

import java.text.SimpleDateFormat;

import ly.count.android.api.Countly;

public class WristbandSettingFragment extends BaseFragment implements ConnectionStateHandler {
    private static String tag = WristbandSettingFragment.class.getSimpleName();

    /**
     * Message "what" codes. SWITCH_WRISTBAND_MODE is read by both handlerWristband and
     * handlerHand. The other two codes are read only by handlerHand.
     */
    private static int SWITCH_WRISTBAND_HANDMODE = 1;
    private static int SWITCH_WRISTBAND_MODE = 2;
    private static int SYNC_DATA_WRISTBAND = 3;
    /**
     * arg1 values for SWITCH_WRISTBAND_MODE messages. Wristband mode is 0, so switchButton(false,
     * ...) highlights the wristband tab; mobile mode is 1.
     */
    private static int WRISTBAND_MODE = 0;
    private static int MOBILE_MODE = 1;

    WristbandAppHelper appWristbandHelper;
    MainActivity mainActivity;
    WalkingSdkManager mgr;

    /**
     * Battery polling timer, created in onCreateView and stopped in onDestroy.
     */
    TimerTaskFunction timerTaskFunction;
    TimerTaskFunction timerTaskFunctionp;
    /**
     * Both values are passed to TimerTaskFunction.setTimer in setTimerUpdateBattery.
     */
    int updateTime = 600000;
    int delayTime = 600000;
    /**
     * Receives the timer's messages. It ignores the message content, so each tick triggers one
     * silent battery request.
     */
    Handler taskHandler = new Handler() {
        public void handleMessage(Message msg) {
            setBatery(false);
        }
    };

    /**
     * Kept so onDestroy can cancel any alert it is still showing.
     */
    private WristbandDialog mWristbandDialog;
    ImageView mUnlinkImagView;
    ImageView mSycnImgView;
    TextView mwristband_setting_sync_dateTv;
    LinearLayout mRenameLin;
    TextView mWristband_name_Tv;
    TextView mBatteryTv;
    TextView mLeftHandTv;
    TextView mRightHandTv;
    TextView mWristband_setting_wristbandTv;
    TextView mWristband_setting_mobileTv;
    TextView mWristband_setting_tutorialTv;
    TextView mWristband_setting_connect_new_wristbandTv;
    View mConnect_connect_layout;
    View mConnect_disconnect_layout;
    TextView mWristband_setting_connected_title;
    TextView mWristband_unlink_tv;
    /**
     * The field that takes a new wristband name. Connected fills it with the saved device name;
     * the other states clear it.
     */
    EditText renameEditTex;
    TextView submit;
    private ProgressDialog dialog;

    /**
     * Drawables and colors for the two-tab toggles. switchButton assigns them to the left and
     * right views in opposite pairs.
     */
    private int wristband_green_l_tab1 = R.drawable.wristband_green_l_tab1;
    private int wristband_green_l_tab2 = R.drawable.wristband_green_l_tab2;
    private int wristband_green_r_tab1 = R.drawable.wristband_green_r_tab1;
    private int wristband_green_r_tab2 = R.drawable.wristband_green_r_tab2;
    private int tab1_color = R.color.llk_color_wrisband_c3;
    private int tab2_color = R.color.llk_color_wrisband_c2;
    @SuppressLint("HandlerLeak")
    Handler handlerWristband = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (!isAdded()) {
                LogUtil.i(tag, "handlerWristband isAdded() == false");
                return ;
            }
            if (msg.what == SWITCH_WRISTBAND_MODE) {
                LogUtil.i(tag, "handlerHand SWITCH_WRISTBAND_MODE msg.arg1 = " + msg.arg1);
                if (msg.arg1 == WRISTBAND_MODE) {
                    switchButton(false, mWristband_setting_wristbandTv, mWristband_setting_mobileTv);
                    mConnect_connect_layout.setVisibility(View.VISIBLE);
                    mConnect_disconnect_layout.setVisibility(View.INVISIBLE);


                } else {
                    switchButton(true, mWristband_setting_wristbandTv, mWristband_setting_mobileTv);
                    mConnect_connect_layout.setVisibility(View.INVISIBLE);
                    mConnect_disconnect_layout.setVisibility(View.VISIBLE);
                }

            }
            // Runs even when the message matched no branch, so any post here closes the progress
            // dialog.
            disableDialog();
        }
    };
    @SuppressLint("HandlerLeak")
    Handler handlerHand = new Handler() {

        public void handleMessage(android.os.Message msg) {

            if (!isAdded()) {
                LogUtil.i(tag, "handlerHand isAdded() == false");
                return ;
            }

            if (msg.what == SWITCH_WRISTBAND_HANDMODE) {
                LogUtil.i(tag, "handlerHand index = SWITCH_WRISTBAND_HANDMODE");
                if (msg.arg1 == 1) {
                    LogUtil.i(tag, "handlerHand index = SWITCH_WRISTBAND_HANDMODE update button");
                    Hand hand = (Hand) msg.obj;
                    if (hand == Hand.LEFT) {
                        LogUtil.i(tag, "Hand.LEFT");
                        switchButton(false, mLeftHandTv, mRightHandTv);
                    } else {
                        LogUtil.i(tag, "Hand.Right");
                        switchButton(true, mLeftHandTv, mRightHandTv);
                    }
                } else {
                    LogUtil.i(tag, "handlerHand index = SWITCH_WRISTBAND_HANDMODE update Profile");
                    // Reached for arg1 0, which switchWristbandHandMode posts after setting the
                    // chosen hand on the device profile.
                    Profile t = (Profile) msg.obj;

                    if (t == null) {
                        LogUtil.i(tag, "Profile = null");
                    } else {
                        LogUtil.i(tag, "Profile != null");
                        LogUtil.i(tag, "getWeight() " + t.getWeight());
                        LogUtil.i(tag, "getBirthday() " + t.getBirthday());
                        LogUtil.i(tag, "getId() " + t.getId());
                        LogUtil.i(tag, "getClock() " + t.getClock());
                        LogUtil.i(tag, "getHand() " + t.getHand());
                        // The hand is saved in the app helper before the profile goes back to the
                        // device, so Connected shows the new hand even if the device write has not
                        // finished.
                        appWristbandHelper.saveHandModeIsRight(t.getHand());
                        mgr.updateUserProfile(t);
                    }
                    if (t.getHand() == Hand.LEFT) {
                        switchButton(false, mLeftHandTv, mRightHandTv);
                    } else {
                        switchButton(true, mLeftHandTv, mRightHandTv);
                    }
                }

            } else if (msg.what == SWITCH_WRISTBAND_MODE) {
                LogUtil.i(tag, "handlerHand SWITCH_WRISTBAND_MODE");
                if (msg.arg1 == WRISTBAND_MODE) {
                    switchButton(false, mWristband_setting_wristbandTv, mWristband_setting_mobileTv);
                } else {
                    switchButton(true, mWristband_setting_wristbandTv, mWristband_setting_mobileTv);
                }
            } else if (msg.what == SYNC_DATA_WRISTBAND) {
                LogUtil.i(tag, "handlerHand SYNC_DATA_WRISTBAND");
                if (msg.arg1 == 0) {
                    mwristband_setting_sync_dateTv.setText(appWristbandHelper.getSyncDate(SyncType.Step));
                }

            }
            // Also reached by the empty message (what 0) that switchWristbandHandMode posts when
            // no profile comes back. No branch matches 0, so that message only closes the dialog.
            disableDialog();
        }
    };

    /**
     * Turns connection codes from the ConnectionStateHandler callbacks into a view-state refresh.
     * Any code other than connected or connecting, including disconnect, leads to NotConnect.
     */
    private Handler handlerConnection = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!isAdded()) {
                return ;
            }

            LogUtil.i(tag, "handlerHand index = " + msg.what);
            if (msg.what == WristbandConnectionState.STATE_CONNECTED.getValue()) {
                Connected();
            } else if (msg.what == WristbandConnectionState.STATE_CONNECTINT.getValue()) {
                Connecting();
            } else {
                NotConnect();
            }
        }
    };

    public void onCreate(Bundle instance) {
        super.onCreate(instance);
    }

    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    /**
     * Order matters here. The SDK manager and mainActivity are set before setValue, which asks
     * mainActivity for the connection state. The helper is also created before setValue, because
     * the state methods read saved mode, hand and device info from it. The battery timer starts
     * before the view exists; its first tick only comes after the delay.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        mWristbandDialog = new WristbandDialog();

        mgr = WalkingSdkManager.getInstance(getActivity());

        // mainActivity is set only when the host is a MainActivity, yet most later methods call it
        // directly.
        if (getActivity() instanceof MainActivity) {
            mainActivity = (MainActivity) getActivity();
            mainActivity.hideActionBar();
        }
        setTimerUpdateBattery();
        appWristbandHelper = new WristbandAppHelper(getActivity());
        View v = inflater.inflate(R.layout.wristband_setting_fragment, container, false);
        ((TextView) v.findViewById(R.id.app_topic)).setText(R.string.sm_wristbancd);
        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The back arrow does not pop this fragment; it opens the host's slider menu.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSliderMenu(true);
                }
            }
        });
        findView(v);
        fillContent();
        setValue();
        return v;
    }

    /**
     * Caches the layout's views in fields for later use. It then shows the link/unlink button as
     * the default, before any connection state is applied.
     */
    private void findView(View convertView) {
        mSycnImgView = (ImageView) convertView.findViewById(R.id.wristband_sycn_btn);
        mUnlinkImagView = (ImageView) convertView.findViewById(R.id.wristband_unlink_btn);
        mWristband_setting_connected_title = (TextView) convertView
                .findViewById(R.id.wristband_setting_connected_title);
        mWristband_name_Tv = (TextView) convertView.findViewById(R.id.wristband_setting_name);
        mwristband_setting_sync_dateTv = (TextView) convertView
                .findViewById(R.id.wristband_setting_sync_date);
        mBatteryTv = (TextView) convertView.findViewById(R.id.battery);
        mLeftHandTv = (TextView) convertView.findViewById(R.id.leftHand);
        mRightHandTv = (TextView) convertView.findViewById(R.id.rightHand);
        mWristband_setting_wristbandTv = (TextView) convertView.findViewById(R.id.wristband_setting_wristband);
        mWristband_setting_mobileTv = (TextView) convertView.findViewById(R.id.wristband_setting_mobile);
        mWristband_setting_tutorialTv = (TextView) convertView.findViewById(R.id.wristband_setting_tutorial);
        mWristband_setting_connect_new_wristbandTv = (TextView) convertView
                .findViewById(R.id.wristband_setting_connect_new_wristband);
        mWristband_unlink_tv = (TextView) convertView.findViewById(R.id.wristband_unlink_tv);
        mRenameLin = (LinearLayout) convertView.findViewById(R.id.renameLin);
        mConnect_connect_layout = (View) convertView.findViewById(R.id.connect_status_layout);
        mConnect_disconnect_layout = (View) convertView.findViewById(R.id.disconnect_status_layout);

        renameEditTex = (EditText) convertView.findViewById(R.id.renameEditText);
        submit = (TextView) convertView.findViewById(R.id.submit);

        showConnectBtn(true);
    }
    
    private void fillContent() {
    }

    /**
     * Attaches one shared click listener to nine views; it tells them apart by identity. It then
     * applies the current connection state once, so the screen is right before the first callback
     * arrives.
     */
    private void setValue() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == mSycnImgView) {
                    // A manual sync first calls MyUtilities.updateWristbandData and then asks the
                    // host to sync all data. The result comes back through handlerHand as
                    // SYNC_DATA_WRISTBAND.
                    CGAConstant.setCountlyAndEvent("Wristband", "button_press", "Wrsitband_Sync",
                            getActivity());
                    MyUtilities.updateWristbandData(getActivity());
                    syncDataWristband(true);
                } else if (v == mUnlinkImagView) {
                    // The tag on the unlink image holds the current state. Connected sets it to
                    // "unlink"; NotConnect and Connecting set it to "link". So the same button
                    // either asks to disconnect or starts pairing a new wristband.
                    String t = (String) mUnlinkImagView.getTag();
                    LogUtil.i(tag, "mUnlinkImagView tag = "+ t);
                    if(t == "unlink") {
                        CGAConstant.setCountlyAndEvent("Wristband", "button_press",
                                "Wristband_Unlink", getActivity());
                        unLinkWristband();
                    } else {
                        CGAConstant.setCountlyAndEvent("Wristband","button_press",
                                "Wrsitband_Link", getActivity());
                        connectNewWristbandMode();
                    }
                    // The flag is set after either branch, whether or not the user later confirms
                    // the unlink dialog.
                    MyUtilities.changeMode = true;
                } else if (v == mLeftHandTv) {
                    switchWristbandHandMode(Hand.LEFT, true);
                } else if (v == mRightHandTv) {
                    switchWristbandHandMode(Hand.RIGHT, true);
                } else if (v == mWristband_setting_wristbandTv) {
                    // Tapping the wristband tab only logs an event. Returning to wristband mode
                    // goes through pairing, not through this tab.
                    CGAConstant.setCountlyAndEvent("Wristband","button_press", "Wrsitband_Collect_Data_Wristband",
                            getActivity());
                } else if (v == mWristband_setting_mobileTv) {
                    CGAConstant.setCountlyAndEvent("Wristband"
                            ,"button_press", "Wrsitband_Collect_Data_Mobile", getActivity());
                    // Switching to the phone as the data source needs confirmation. On OK the
                    // device is disconnected and switchWristbandMode(false, true, false) saves
                    // mobile mode and restarts the wristband service. Cancel leaves everything as
                    // it was.
                    AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                    MyAlertDialog.setTitle(R.string.changeModeDialog);
                    DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            mainActivity.DisConnectDevice();
                            switchWristbandMode(false, true, false);

                        }
                    };
                    MyAlertDialog.setPositiveButton(R.string.positiveBtn, OkClick);
                    MyAlertDialog.setNegativeButton(R.string.negativeBtn, null);
                    MyAlertDialog.show();
                } else if (v == mWristband_setting_tutorialTv) {
                    tutorial();
                } else if (v == mWristband_setting_connect_new_wristbandTv) {
                    connectNewWristbandMode();
                }else if(v==submit){
                    renameWristbant();
                }
            }
        };

        mSycnImgView.setOnClickListener(listener);
        mUnlinkImagView.setOnClickListener(listener);
        mLeftHandTv.setOnClickListener(listener);
        mRightHandTv.setOnClickListener(listener);
        mWristband_setting_wristbandTv.setOnClickListener(listener);
        mWristband_setting_mobileTv.setOnClickListener(listener);
        mWristband_setting_tutorialTv.setOnClickListener(listener);
        mWristband_setting_connect_new_wristbandTv.setOnClickListener(listener);
        submit.setOnClickListener(listener);

        int connectState = mainActivity.ConnectionState();
        LogUtil.i(tag, "connectState = "+connectState);
        if (connectState == WristbandConnectionState.STATE_CONNECTED.getValue()) {
            Connected();
        } else if (connectState == WristbandConnectionState.STATE_CONNECTINT.getValue()) {
            Connecting();
        } else {
            NotConnect();
        }
    }
    
    /**
     * An empty name shows a prompt dialog and changes nothing. A non-empty name is sent to the
     * device through the SDK and copied into the cached latest device info, if there is any.
     * Connected then redraws the screen so the edit field shows the stored name, and the keyboard
     * is hidden.
     */
    private void renameWristbant() {
        final String name = renameEditTex.getText().toString();
        if (name != null
                && name.length() != 0) {
            mgr.updateDeviceName(name);
            WristbandDevice device = appWristbandHelper.GetLatestDeviceInfo();
            if (device != null) {
                device.deviceName = name;
                appWristbandHelper.SaveLatestDeviceInfo(device);
            }
            showToast(getActivity().getString(R.string.
                    wristband_setting_design_name_success));
            Connected();
            hiddenKeyBoard();
        } else {
            WristbandDialog.showDialog(getActivity().getString(R.string.wristband_setting_enter_name),
                    getActivity(),getActivity().getString(R.string.wristband_setting_submit));
        }
    }
    
    /**
     * Chooses the label under the link button. If the "firstTimeConnectWrsitBand" preference was
     * never written, the default true selects the first-connect text; once it is false, the
     * reconnect text is used.
     */
    private void UpdateWristbandUnLinkTv() {
        if (null != mWristband_unlink_tv) {
            boolean isFirstTimeConnected = getActivity().getSharedPreferences(login.SHARE_PREF_KEY,0)
                    .getBoolean("firstTimeConnectWrsitBand", true);
            if (isFirstTimeConnected) {
                mWristband_unlink_tv.setText(getActivity().getString(R.string.wristband_setting_connect));
            } else {
                mWristband_unlink_tv.setText(getActivity().getString(R.string.wristband_setting_reconnect2));
            }
        }
    }

    /**
     * Disconnected layout: the connected title and the sync date are removed from the layout with
     * GONE, and the name line stays visible to carry a status message.
     */
    private void disConnectStateVisibility(){
        if(null != mWristband_setting_connected_title){
            mWristband_setting_connected_title.setVisibility(View.GONE);
        }
        if(null != mWristband_name_Tv){
            mWristband_name_Tv.setVisibility(View.VISIBLE);
        }
        if(null != mwristband_setting_sync_dateTv){
            mwristband_setting_sync_dateTv.setVisibility(View.GONE);
        }
    }

    private void connectStateVisibility(){
        if(null != mWristband_setting_connected_title){
            mWristband_setting_connected_title.setVisibility(View.VISIBLE);
        }
        if(null != mWristband_name_Tv){
            mWristband_name_Tv.setVisibility(View.VISIBLE);
        }
        if(null != mwristband_setting_sync_dateTv){
            mwristband_setting_sync_dateTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Has three cases. In IDT mode with Bluetooth on, it prompts a reconnect and shows the link
     * button. In IDT mode with Bluetooth off, it asks the user to turn Bluetooth on and hides the
     * link button. When not in IDT mode, it forces the mobile tab. In both IDT cases the mode tab
     * is forced (forceChange true) to the saved real-time mode without needing a connection, and
     * nothing is saved (change false).
     */
    private void NotConnect() {

        if (appWristbandHelper.getWristbandIsIDTMode()) {
            disConnectStateVisibility();
            if (BluetoothManagerD.checkBluetoothIsEnable()) {
                // Records the last Bluetooth check in bluetoothIsEnable; Connecting also writes
                // this field.
                bluetoothIsEnable = true;
                mSycnImgView.setEnabled(false);

                if (mBatteryTv != null) {
                    mBatteryTv.setText("");
                }
                if (mWristband_name_Tv != null) {
                    mWristband_name_Tv.setText(getActivity().getResources()
                            .getText(
                                    R.string.wristband_setting_failure_reconnect));
                }
                mUnlinkImagView.setTag("link");
                showConnectBtn(true);
                mUnlinkImagView.setImageResource(R.drawable.wristband_link_btn);
                renameEditTex.setText("");
                UpdateWristbandUnLinkTv();
                switchWristbandMode(appWristbandHelper.getWristbandIsIDTModeRealTime(), false, true);

            } else {
                bluetoothIsEnable = false;
                if (mBatteryTv != null) {
                    mBatteryTv.setText("");
                }
                if (mWristband_name_Tv != null) {
                    mWristband_name_Tv.setText(
                            getActivity().getResources()
                                    .getText(R.string.wristband_setting_not_open_bluetooth));
                }
                mUnlinkImagView.setTag("link");
                showConnectBtn(false);
                mUnlinkImagView.setImageResource(R.drawable.wristband_link_btn);
                UpdateWristbandUnLinkTv();
                renameEditTex.setText("");
                switchWristbandMode(appWristbandHelper.getWristbandIsIDTModeRealTime(), false, true);
            }

        } else {
            // Not in IDT mode: here the title and sync date use INVISIBLE rather than GONE, so
            // they keep their space in the layout.
            mSycnImgView.setEnabled(false);
            LogUtil.i(tag, "status device Not Connect()");
            if (mBatteryTv != null) {
                mBatteryTv.setText("");
            }
            if(null != mWristband_setting_connected_title){
                mWristband_setting_connected_title.setVisibility(View.INVISIBLE);
            }
            if(null != mwristband_setting_sync_dateTv){
                mwristband_setting_sync_dateTv.setVisibility(View.INVISIBLE);
            }
            UpdateWristbandUnLinkTv();
            mUnlinkImagView.setTag("link");
            mUnlinkImagView.setEnabled(true);
            mUnlinkImagView.setImageResource(R.drawable.wristband_link_btn);
            mConnect_connect_layout.setVisibility(View.INVISIBLE);
            mConnect_disconnect_layout.setVisibility(View.VISIBLE);
            // switchWristbandMode(false, false, false) posts MOBILE_MODE to handlerWristband. That
            // hides the connect-status layout again and styles the mobile tab as selected, without
            // saving anything.
            switchWristbandMode(false, false, false);
            if (mWristband_name_Tv != null) {
                if (BluetoothManagerD.checkBluetoothIsEnable()) {
                    mWristband_name_Tv.setText("");
                    // Setting "" first and then the string changes nothing visible, since the
                    // second call replaces the text.
                    mWristband_name_Tv.setText(getActivity().getResources()
                            .getText(R.string.wristband_setting_not_connect));
                } else {
                    mWristband_name_Tv.setText("");
                    mWristband_name_Tv.setText(getActivity().getResources()
                            .getText(R.string.wristband_setting_not_open_bluetooth));
                }
            }
            // The link button is offered only when Bluetooth is on, because pairing cannot start
            // otherwise.
            showConnectBtn(BluetoothManagerD.checkBluetoothIsEnable());
        }

    }

    /**
     * Visibility and the enabled state change together, so a hidden button can never be clicked.
     */
    private void showConnectBtn(boolean isShow) {
        if(isShow){
            mWristband_unlink_tv.setVisibility(View.VISIBLE);
            mUnlinkImagView.setVisibility(View.VISIBLE);
            mUnlinkImagView.setEnabled(true);
        }else{
            mWristband_unlink_tv.setVisibility(View.INVISIBLE);
            mUnlinkImagView.setVisibility(View.INVISIBLE);
            mUnlinkImagView.setEnabled(false);
        }

    }

    /**
     * Sync is disabled while connecting. The link button is hidden whether or not Bluetooth is on,
     * so no second pairing can start during a connection attempt. The mode tab is forced to the
     * saved real-time mode, as in NotConnect.
     */
    private void Connecting() {

        mSycnImgView.setEnabled(false);
        LogUtil.i(tag, "status device Connecting()");

        if (BluetoothManagerD.checkBluetoothIsEnable()) {
            bluetoothIsEnable = true;
            if (mBatteryTv != null) {
                mBatteryTv.setText("");
            }
            if (mWristband_name_Tv != null) {
                mWristband_name_Tv.setText(
                        getActivity().getResources()
                                .getText(R.string.wristband_setting_not_arround_wristband));
            }
            mUnlinkImagView.setTag("link");
            showConnectBtn(false);
            mUnlinkImagView.setImageResource(R.drawable.wristband_link_btn);
            renameEditTex.setText("");
            UpdateWristbandUnLinkTv();
            switchWristbandMode(appWristbandHelper.getWristbandIsIDTModeRealTime(), false, true);
        } else {
            disConnectStateVisibility();
            bluetoothIsEnable = false;
            if (mBatteryTv != null) {
                mBatteryTv.setText("");
            }
            if (mWristband_name_Tv != null) {
                mWristband_name_Tv.setText(
                        getActivity().getResources()
                                .getText(R.string.wristband_setting_not_open_bluetooth));
            }
            mUnlinkImagView.setTag("link");
            showConnectBtn(false);
            mUnlinkImagView.setImageResource(R.drawable.wristband_link_btn);
            UpdateWristbandUnLinkTv();
            renameEditTex.setText("");
            switchWristbandMode(appWristbandHelper.getWristbandIsIDTModeRealTime(), false, true);
        }

    }

    /**
     * Builds the "last updated" line from the saved step-sync time. The stored string is sliced by
     * position: characters 0–3, 4–5 and 6–7, then the rest. These four parts fill the placeholders
     * of wristband_lastupdatedInfo. An empty stored value gives an empty line. A non-empty value
     * shorter than eight characters makes substring throw.
     */
    private String getLastUpdatedText() {
        SharedPreferences shared = getActivity().getSharedPreferences(login.LANGUAGE, 0);
        SimpleDateFormat mySimpleDateFormat = new SimpleDateFormat("yyyyMMddHH:mm:ss");
        String s = "";

        String temp = appWristbandHelper.getSyncDate(SyncType.Step);
        if (temp.length() != 0) {
            String[] tempTime = {
                    temp.substring(0, 4),
                    temp.substring(4, 6),
                    temp.substring(6, 8),
                    temp.substring(8, temp.length())
            };
            Log.d("SING VALUE gey year", tempTime[0] + tempTime[1] + tempTime[2] + tempTime[3]);
            s = String.format(getActivity().getString(R.string.wristband_lastupdatedInfo),
                    tempTime[0],
                    tempTime[1],
                    tempTime[2],
                    tempTime[3]);
        }
        return s;
    }


    /**
     * Connected layout. The sync button is enabled, the last sync time is shown, the battery label
     * is cleared until a fresh reading arrives, and the link button turns into a disconnect
     * button. Hand and mode tabs are set from the values saved in the helper. All of this is
     * skipped when the helper has not been created yet.
     */
    private void Connected() {

        mSycnImgView.setEnabled(true);
        connectStateVisibility();
        LogUtil.i(tag, "status device Connected()");

        if(null != mWristband_setting_connected_title){
            mWristband_setting_connected_title.setVisibility(View.VISIBLE);
        }

        if (appWristbandHelper != null) {
            WristbandDevice device = appWristbandHelper.GetLatestDeviceInfo();

            if (device != null && mWristband_name_Tv != null) {
                // The name line shows a fixed resource string whenever a device is stored; the
                // device's own name goes into the rename field further down.
                mWristband_name_Tv.setText(getString(R.string.wristband_setting_name));
            }
            
            if (mwristband_setting_sync_dateTv != null) {
                mwristband_setting_sync_dateTv.setVisibility(View.VISIBLE);
                mwristband_setting_sync_dateTv.setText(getLastUpdatedText());
            }

            if (mBatteryTv != null) {
                mBatteryTv.setText("");
                // Sends a battery request without a toast; the label is filled when the callback
                // returns.
                setBatery(false);
            }
            mUnlinkImagView.setTag("unlink");
            showConnectBtn(true);
            mUnlinkImagView.setImageResource(R.drawable.wristband_unlink_btn);
            mWristband_unlink_tv.setText(getString(R.string.wristband_setting_disconnect));
            if (appWristbandHelper.getHandModeIsRight() == Hand.LEFT) {
                LogUtil.i(tag, "Hand.LEFT");
                switchButton(false, mLeftHandTv, mRightHandTv);
            } else {
                LogUtil.i(tag, "Hand.Right");
                switchButton(true, mLeftHandTv, mRightHandTv);
            }

            // change false means the saved mode is only shown, not written. In wristband mode the
            // tab is posted only if ConnectState(true) confirms the link.
            switchWristbandMode(appWristbandHelper.getWristbandIsIDTModeRealTime(), false, false);

            if(appWristbandHelper.GetLatestDeviceInfo()!=null){
                renameEditTex.setText(appWristbandHelper.GetLatestDeviceInfo().deviceName);
            }else{
                renameEditTex.setText("");
            }
        }

    }


    /**
     * Starts the periodic battery refresh; each tick reaches taskHandler, which calls
     * setBatery(false).
     */
    private void setTimerUpdateBattery() {
        timerTaskFunction = new TimerTaskFunction(getActivity(), taskHandler);
        timerTaskFunction.setTimer(updateTime, delayTime);
        timerTaskFunction.startTimer();
    }

    /**
     * Nothing happens unless mainActivity reports a connection. showToast is passed to that check
     * only; a failed battery read always shows a toast. On success (errorCode 0) the value gets a
     * percent sign, so 85 is shown as "85%". Any non-zero code clears the label.
     */
    private void setBatery(final boolean showToast) {


        if (mainActivity.ConnectState(showToast)) {
            mgr.requestWristbandBatteryLevel(new WristbandCallBack<Integer>() {
                @Override
                public void callback(int errorCode, Integer value) {
                    // The SDK can answer after the fragment has left its activity. Without this
                    // check, getActivity().getString in the failure branch would throw.
                    if (getActivity() == null) {
                        return;// prevent force close out
                    }
                    if (errorCode == 0) {
                        mBatteryTv.setText(value + "%");
                        LogUtil.i(tag, "mBatteryTv errorCode " + errorCode + " value " + value);
                    } else {
                        LogUtil.i(tag, "mBatteryTv errorCode " + errorCode);
                        mBatteryTv.setText("");
                        showToast(getActivity().getString(R.string.wristband_setting_battery_fail));
                    }
                }
            });
        }

    }


    private void syncDataWristband(final boolean showToast) {


        // Sync goes through the host activity with SyncType.All. The Boolean result is posted to
        // handlerHand, not applied here, so the text update and the isAdded check run on that
        // handler.
        if (mainActivity.ConnectState(showToast)) {
            ((MainActivity) getActivity()).syncData(getActivity(),
                    new WristbandCallBack<Boolean>() {
                        @Override
                        public void callback(int errorCode, Boolean t) {
                            Message msg = new Message();
                            msg.what = SYNC_DATA_WRISTBAND;
                            msg.arg1 = t ? 0 : 1;
                            handlerHand.sendMessage(msg);
                        }
                    }, true,
                    SyncType.All);
        }

    }

    /**
     * Asks for confirmation before disconnecting. The state is read before DisConnectDevice. If
     * the device was neither connected nor connecting, NotConnect is called at once; in the other
     * two states this click does not refresh the view.
     */
    private void unLinkWristband() {


        AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());

        MyAlertDialog.setMessage(R.string.wristband_setting_confirm_disconnect_wb);

        DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                LogUtil.i(tag, "unLinkWristband DisConnectDevice()");

                int connectState = mainActivity.ConnectionState();
                LogUtil.i(tag, "connectState = "+connectState);

                mainActivity.DisConnectDevice();
                if (!(connectState == WristbandConnectionState.STATE_CONNECTED.getValue()
                        || connectState == WristbandConnectionState.STATE_CONNECTINT.getValue())) {
                    NotConnect();
                }

            }
        };

        DialogInterface.OnClickListener cancleClick = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

            }
        };

        MyAlertDialog.setPositiveButton(R.string.confirm, OkClick);
        MyAlertDialog.setNegativeButton(R.string.cancel, cancleClick);

        MyAlertDialog.show();
    }


    /**
     * Styles a two-view toggle. true gives the left view the tab1 drawable with color c3 and the
     * right view the tab2 drawable with color c2; false swaps the two styles. Hand buttons pass
     * true for Hand.RIGHT, and mode tabs pass true for mobile mode.
     */
    private void switchButton(boolean isRight, TextView left, TextView right){
        if (isRight) {
            left.setBackgroundResource(wristband_green_l_tab1);
            left.setTextColor(getResources().getColor(tab1_color));
            right.setBackgroundResource(wristband_green_r_tab2);
            right.setTextColor(getResources().getColor(tab2_color));

        } else {
            left.setBackgroundResource(wristband_green_l_tab2);
            left.setTextColor(getResources().getColor(tab2_color));
            right.setBackgroundResource(wristband_green_r_tab1);
            right.setTextColor(getResources().getColor(tab1_color));
        }
    }

    /**
     * When not connected, only the left/right buttons change (arg1 1), and the choice is neither
     * saved nor sent to the device. When connected, a progress dialog is shown and the profile is
     * read from the device. The hand is then set on that profile and posted with arg1 0, so
     * handlerHand saves it and pushes it back. A null hand means just read the device's current
     * hand and show it. When the profile comes back null, an empty message is posted only so
     * handlerHand closes the dialog.
     */
    private void switchWristbandHandMode(final Hand hand, final boolean showToast) {
        // ConnectState(true) is used here no matter what showToast holds.
        LogUtil.i(tag, "switchWristbandHandMode");

        if (!mainActivity.ConnectState(true)) {
            LogUtil.i(tag, "switchWristbandHandMode 1111");
            if (hand != null) {
                Message message = new Message();
                message.what = SWITCH_WRISTBAND_HANDMODE;
                message.arg1 = 1;
                message.obj = hand;
                handlerHand.sendMessage(message);
                LogUtil.i(tag, "switchWristbandHandMode 1  hand = " + hand);
            }
        } else {
            LogUtil.i(tag, "switchWristbandHandMode 2  hand = " + hand);
            showDialog(false);
            mgr.requestUserProfile(new com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack<Profile>() {
                @Override
                public void callback(int errorCode, Profile t) {
                    LogUtil.i(tag,
                            "switchWristbandHandMode requestUserProfile  errorCode = " + errorCode);
                    if (t != null) {
                        if (hand == null) {
                            Message message = new Message();
                            message.what = SWITCH_WRISTBAND_HANDMODE;
                            message.arg1 = 1;
                            message.obj = t.getHand();
                            handlerHand.sendMessage(message);
                        } else {
                            LogUtil.i(tag, "requestUserProfile  errorCode = " + errorCode + " hand = "
                                    + t.getHand());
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

    }

    /**
     * iswristband picks the tab. In wristband mode a message is posted only when forceChange is
     * set or the device reports connected; in mobile mode it is always posted. change persists the
     * choice, restarts the wristband service through the helper, tells MainActivity the device
     * status changed, and sets MyUtilities.changeMode. Example: the mobile-tab OK button passes
     * (false, true, false), which posts MOBILE_MODE and saves false.
     */
    private void switchWristbandMode(boolean iswristband, boolean change, boolean forceChange) {
        LogUtil.i(tag, "switchWristbandMode iswristband " + iswristband+forceChange);
        if (iswristband) {

            if (forceChange) {
                Message message = new Message();
                message.what = SWITCH_WRISTBAND_MODE;
                message.arg1 = iswristband ? WRISTBAND_MODE : MOBILE_MODE;
                handlerWristband.sendMessage(message);
            } else {
                // Without forceChange, wristband mode is shown only for a live connection.
                // Otherwise no message is posted and the tabs keep their current look.
                if (mainActivity.ConnectState(true)) {
                    Message message = new Message();
                    message.what = SWITCH_WRISTBAND_MODE;
                    message.arg1 = iswristband ? WRISTBAND_MODE : MOBILE_MODE;
                    handlerWristband.sendMessage(message);
                }
            }
        } else {
            LogUtil.i(tag, "switchWristbandMode false");
            // The returned connection state is not used here.
            mainActivity.ConnectState(false);
            Message message = new Message();
            message.what = SWITCH_WRISTBAND_MODE;
            message.arg1 = iswristband ? WRISTBAND_MODE : MOBILE_MODE;
            handlerWristband.sendMessage(message);
        }
        if (change) {
            appWristbandHelper.SaveWristbandModeRealTime(iswristband);
            appWristbandHelper.StartWristband();
            MainActivity.changeDeviceStatus();
            MyUtilities.changeMode = true ;
        }
    }

    /**
     * Hides this fragment instead of replacing it, so its views and timer live on. addToBackStack
     * lets Back bring this screen back.
     */
    private void tutorial() {
        Fragment fragment = new WristbandTutorialFragment();
        getFragmentManager().beginTransaction().hide(this)
                .add(R.id.main_fragment, fragment).addToBackStack(null).commit();
    }

    private void connectNewWristbandMode() {
        if (getActivity() != null) {
            wristband();
        }
    }


    /**
     * Pairing a new wristband starts from a clean state. The wristband mode flag and the cached
     * latest device are cleared before the host opens the setup activity. So until pairing saves
     * new values, later screens see no stored device.
     */
    private void wristband() {

        if (getActivity() instanceof MainActivity) {
            WristbandBaseActivity act = (WristbandBaseActivity) getActivity();
            act.leaveActivityStopWristbandEvent();
        }

        if (appWristbandHelper != null) {
            appWristbandHelper.SaveWristbandMode(false);
            appWristbandHelper.SaveLatestDeviceInfo(null);
        }
       mainActivity.IntentToWristbandSetupActivity();


    }

    /**
     * Creates the progress dialog only once and reuses it on later calls. Only its message
     * changes, based on isSync. The dialog can be cancelled by the user; the cancel listener
     * clears the field only when it still refers to this dialog, so a newer dialog is not lost.
     */
    private void showDialog(boolean isSync) {
        if (dialog == null) {
            dialog = ProgressDialog.show(getActivity(), "", getResources().getText(
                    R.string.wristband_setting_syncing), true, true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    dialog.dismiss();
                    if (WristbandSettingFragment.this.dialog == dialog) {
                        WristbandSettingFragment.this.dialog = null;
                    }
                }
            });
            Log.d("SING VALUE", "isASync: " + isSync);
        }
        if (isSync)
            dialog.setMessage(getString(R.string.wristband_setting_syncing));
        else
            dialog.setMessage(getString(R.string.wristband_setting_connecting));
    }


    /**
     * cancel() also runs the cancel listener from showDialog. Setting the field to null afterwards
     * makes the next showDialog build a new dialog.
     */
    private void disableDialog() {
        if (dialog != null) {
            dialog.cancel();
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showToast(String s) {
        mainActivity.showToast(s);
    }

    /**
     * The ConnectionStateHandler callbacks post to handlerConnection instead of updating views
     * directly. isAdded is checked again when the message is handled, because the fragment can
     * detach between post and delivery.
     */
    public void onDeviceConnected(String paramString) {
        LogUtil.i(tag, "status onDeviceConnected");
        if (!isAdded()) {
            LogUtil.i(tag, "onDeviceConnected isAdded() == false");
            return;
        }
        handlerConnection.sendEmptyMessage(WristbandConnectionState.STATE_CONNECTED.getValue());

    }

    public void onDeviceConnecting() {
        LogUtil.i(tag, "status onDeviceConnecting");
        if (!isAdded()) {
            LogUtil.i(tag, "onDeviceConnecting isAdded() == false");
            return;
        }
        handlerConnection.sendEmptyMessage(WristbandConnectionState.STATE_CONNECTINT.getValue());
    }

    /**
     * Unlike the two callbacks above, this one logs the same line whether or not the fragment is
     * added.
     */
    public void onDeviceDisconnected() {

        LogUtil.i(tag, "status onDeviceDisconnected isAdded() == false");
        if (isAdded()) {
            handlerConnection.sendEmptyMessage(WristbandConnectionState.STATE_DISCONNECT.getValue());
        }
    }

    /**
     * Uses the rename field's window token to close the soft keyboard after a successful rename.
     */
    private void hiddenKeyBoard() {

        if (renameEditTex != null) {
            InputMethodManager imm = (InputMethodManager) getActivity()
                    .getSystemService(
                            Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(renameEditTex.getWindowToken(), 0);
        }

    }

    /**
     * Stops the battery timer so taskHandler gets no more ticks after the fragment is gone. Any
     * alert still open in the shared WristbandDialog is cancelled.
     */
    public void onDestroy() {
        super.onDestroy();
        if (timerTaskFunction != null) {
            timerTaskFunction.stopTimer();
        }
        if (mWristbandDialog != null) {
            mWristbandDialog.CancelAlertDialog();
        }

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        LogUtil.i(tag, "onHiddenChanged");
    }
    @Override
    public void onResume() {
        super.onResume();
        LogUtil.i(tag, "onResume");
        if(getActivity() != null){
            if(mainActivity != null){
                int connectState = mainActivity.ConnectionState();

                if (connectState == WristbandConnectionState.STATE_CONNECTED.getValue()) {
                    Connected();
                } else if (connectState == WristbandConnectionState.STATE_CONNECTINT.getValue()) {
                    Connecting();
                } else {
                    NotConnect();
                }
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    boolean bluetoothIsEnable = true;

    /**
     * Returns true when Bluetooth is on. Otherwise it shows a dialog with a single confirm button
     * asking the user to turn Bluetooth on, and returns false.
     */
    private boolean checkBluetoothIsEnable() {

        boolean flag = false;
        if (!BluetoothManagerD.checkBluetoothIsEnable()) // 未成功開啟
        {
            LogUtil.i(tag, "Bluetooth is not enable");
            mWristbandDialog.showDialogLocal("", getString(
                    R.string.wristband_setting_please_open_bluetooth), getActivity(),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }, getString(R.string.community_comfirm), false);
        } else {
            LogUtil.i(tag, "Bluetooth is enable");

            flag = true;
        }
        return flag;
    }

    @Override
    public void onStart() {
        // Countly and EasyTracker are started here and stopped in onStop, so their start and stop
        // calls stay in pairs. The screen view is recorded on every start.
        super.onStart();
        Countly.sharedInstance().onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        CGAConstant.setCountlyAndScreen("Wrsitband_Home", getActivity());
    }
    @Override
    public void onStop() {
        super.onStop();
        Countly.sharedInstance().onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

}
