/*
 * Shows a settings screen as a fragment: a fixed list of titled rows, plus two wristband rows when
 * the wristband helper reports a connected band, where tapping a row opens a sub-page over this
 * one. Firmware versions come from two sides: requestFW and the delayed handler ask the SDK for
 * the band's version and store it in preferences and firmwareVersion, while getFirmwareInfo
 * fetches the server's version into firmwareServerVersion. The upgrade marker compares the two
 * before offering an OTA upgrade. The items list is shared by loadsetting, requestFW and the
 * adapter, so changing it and notifying the adapter must stay in step.
 */
package com.zenmeria.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.miun.app.BaseFragment;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.GsonModel.ReportQuestion;
import com.zenmeria.GCM.GCMHelper;
import com.zenmeria.GCM.MagicLenGCM;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetFirmwareInfoAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.Support.SupportMainFragment;
import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.model.FirmwareInfo;
import com.zenmeria.tool.BluetoothManagerD;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.tool.ZipHelper;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.push.GCMUtilities;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.conn.ConnectTimeoutException;

public class SettingPage extends BaseFragment {

    private ListView _listView;
    private TextView _pageHeader;
    /**
     * Latest version reported by the server; stays null until getFirmwareInfo succeeds, and while
     * it is null a tap on the upgrade marker with Bluetooth on does nothing.
     */
    private String firmwareServerVersion = null;
    /**
     * Version read from the band, set by loadsetting from preferences or by requestFW; it is
     * compared with firmwareServerVersion using equals, so a null here counts as different from
     * any server version.
     */
    private String firmwareVersion;
    private View _fragmentView = null;
    /**
     * Holds the switch of whichever row getView bound last, since it is reassigned for every row.
     */
    private Switch sw;
    /**
     * Row titles backing the adapter; the click listener and the adapter both switch on index
     * positions, so the order of adds matters.
     */
    private final ArrayList<String> items = new ArrayList<String>();

    /**
     * Inflates the layout, wires the back button to the slider menu, fills the list and sets the
     * version labels.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        _fragmentView = inflater.inflate(R.layout.setting_fragment_main, container, false);
        _fragmentView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSliderMenu(true);
            }
        });
        _pageHeader = (TextView) _fragmentView.findViewById(R.id.app_topic);
        _pageHeader.setText(R.string.setting);

        _listView = (ListView) _fragmentView.findViewById(R.id.settingLV);
        // false here means no delayed firmware re-read is scheduled on the first build.
        loadsetting(false);
        setVersion(_fragmentView);

        return _fragmentView;
    }

    /**
     * Both version requests start once the hosting activity exists, because both use
     * getActivity().
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestFW();
        getFirmwareInfo();
    }


    /**
     * get the latest firmware version from the server
     */
    private void getFirmwareInfo() {
        GetFirmwareInfoAPI api = new GetFirmwareInfoAPI(getActivity());
        HashMap<String, String> map = new HashMap<String, String>();
        // Only IDT and MITAC have a server-side type; any other non-null type returns before a
        // request is sent, and a null type sends nothing at all.
        DeviceType type = getSelectedDeviceType();
        if (type != null) {
            if (type.ordinal() == DeviceType.IDT.ordinal()) {
                map.put("type", "IDT");
            } else if (type.ordinal() == DeviceType.MITAC.ordinal()) {
                map.put("type", "MITAC");
            } else {
                return;
            }

            api.setParams(map);
            api.setFormPost(false);
            api.setApiDataResponeInterface(new APIDataResponeInterface() {

                // Errors are ignored, leaving firmwareServerVersion at its previous value, which
                // is null on first load.
                @Override
                public void onErrorResponse(VolleyError error) {

                }

                @Override
                public void onResponse(String response) {

                    if (response != null) {
                        Gson gson = new Gson();
                        FirmwareInfo result = gson.fromJson(response,
                                FirmwareInfo.class);
                        // Only errorCode 0 counts as success; a response with errorCode 1, for
                        // example, leaves the stored server version unchanged.
                        if (result != null && result.getErrorCode() == 0) {
                            firmwareServerVersion = result.getResult().getFirmwareVersion();
                        }
                    }
                }
            });
            api.getAPIData();
        }
    }

    /**
     * ota upgrade
     */

    private void otaUpgrade() {
        // Confirming hands off to the wristband upgrade fragment; the cancel listener does
        // nothing, so that button just closes the dialog.
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.ota_upgrade_confirm_title);
        alert.setMessage(R.string.ota_upgrade_confirm_msg);
        alert.setPositiveButton(
                getString(R.string.community_comfirm),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        toWristbnadUpgradeFragment(SettingPage.this);
                    }
                });
        alert.setNegativeButton(
                getString(R.string.community_cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {

                    }
                });
        alert.show();


    }

    /**
     * Rebuilds the row titles from scratch and binds a new adapter and click listener. When isOTA
     * is true it also schedules newhandler to re-read the band's firmware version two seconds
     * later. The ten fixed rows take positions 0 to 9; the wristband header and its version row
     * become 10 and 11 only when connected.
     */
    public void loadsetting(boolean isOTA) {
        // An IllegalStateException, such as from getResources on a fragment that is no longer
        // attached, is swallowed, so the rebuild simply stops where it failed.
        try {
            // A detached fragment has no resources to read, so the rebuild is skipped.
            if (isDetached()) {
                return;
            }
            if (items != null) {
                items.clear();
            }
            _pageHeader.setText(R.string.setting);

            items.add(getResources().getString(R.string.setting_profile_setting));
            items.add(getResources().getString(R.string.setting_share));
            items.add(getResources().getString(R.string.setting_push));
            items.add(getResources().getString(R.string.setting_language));
            items.add(getResources().getString(R.string.setting_about_us));
            items.add(getResources().getString(R.string.setting_about));
            items.add(getResources().getString(R.string.sm_support));
            items.add(getResources().getString(R.string.setting_policy));
            items.add(getResources().getString(R.string.setting_tandc));
            items.add(getResources().getString(R.string.setting_version));

            // The status is compared by ordinal against CONNECTED; any other status leaves out the
            // two wristband rows.
            boolean isConnected = WristbandAppHelper.getConnectedWristbandStatus().ordinal() == WristbandAppHelper.WristbandConnectedType.CONNECTED.ordinal();
            if (isConnected) {
                items.add(getResources().getString(R.string.setting_wristband));
                String verFmt = getResources().getString(R.string.setting_wristband_fw_version);
                String fv = PreferenceManager.instance().getWristbandFirmwareVersion();
                // A missing stored version is shown as an empty string in the formatted row, and
                // firmwareVersion keeps whatever value it had before.
                if (fv == null) {
                    fv = "";
                } else {
                    firmwareVersion = PreferenceManager.instance().getWristbandFirmwareVersion();
                }
                // verFmt is a format resource, so the stored version is substituted into it to
                // form the version row's text.
                items.add(String.format(verFmt, fv));
            }

            SettingAdapter adapter = new SettingAdapter(getActivity(), items);
            _listView.setAdapter(adapter);

            // Positions 0, 2, 4 and anything past 9 have no case, so tapping them does nothing
            // here; the push row at 2 acts only through its switch.
            _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View view, int position,
                                        long arg) {
                    switch (position) {
                        // Each case hides this page and adds the target with a back-stack entry,
                        // so pressing Back shows this page again and onHiddenChanged(false) runs.
                        case 1:
                            // Share
                            getActivity().getFragmentManager().beginTransaction()
                                    .hide(SettingPage.this)
                                    .add(R.id.main_fragment, new SettingShareFragment())
                                    .addToBackStack(null).commit();

                            break;
                        case 3:
                            getActivity().getFragmentManager().beginTransaction()
                                    .hide(SettingPage.this)
                                    .add(R.id.main_fragment, new ChangeLanguageFragment())
                                    .addToBackStack(null).commit();

                            break;
                        case 5:
                            // About HEHA
                            if (networkCanAccess()) {
                                getActivity().getFragmentManager().beginTransaction()
                                        .hide(SettingPage.this)
                                        .add(R.id.main_fragment, new SettingAboutHehaFragment())
                                        .addToBackStack(null).commit();
                            }


                            break;
                        case 6:
                            // Support
                            if (networkCanAccess()) {
                                getActivity().getFragmentManager().beginTransaction()
                                        .hide(SettingPage.this)
                                        .add(R.id.main_fragment, new SupportMainFragment())
                                        .addToBackStack(null).commit();
                            }


                            break;
                        case 7:
                            // Privacy Policy
                            if (networkCanAccess()) {
                                getActivity().getFragmentManager().beginTransaction()
                                        .hide(SettingPage.this)
                                        .add(R.id.main_fragment, new SettingPrivacyFragment())
                                        .addToBackStack(null).commit();
                            }


                            break;
                        case 8:
                            // Terms and Condition
                            if (networkCanAccess()) {
                                getActivity().getFragmentManager().beginTransaction()
                                        .hide(SettingPage.this)
                                        .add(R.id.main_fragment, new SettingTermConditionFragment())
                                        .addToBackStack(null).commit();
                            }

                            break;

                        case 9:
                            // Version
                            getActivity().getFragmentManager().beginTransaction()
                                    .hide(SettingPage.this)
                                    .add(R.id.main_fragment, new SettingVersionFragment())
                                    .addToBackStack(null).commit();

                            break;

                    }
                }

            });
            // The message number is not read by handleMessage, so only the two-second delay
            // matters; onPause removes the message if it is still pending.
            if (isOTA) {
                Logger.log("ota callback Waiting");
                newhandler.sendEmptyMessageDelayed(1, 2000);
            }

        } catch (IllegalStateException e) {

        }
    }

    /**
     * Returns true only when isMainActivity() and hasInternetConnected() both hold. Without
     * internet it shows a dialog whose positive button opens the system Wi-Fi picker. When
     * isMainActivity() is false it returns false and shows no dialog.
     */
    private boolean networkCanAccess() {
        boolean _return = false;
        if (isMainActivity()) {
            if (!hasInternetConnected())
            // check internet connectivity
            {
                Logger.log("no internet connection");
                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                MyAlertDialog.setTitle(R.string.no_internet);
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(WifiManager.ACTION_PICK_WIFI_NETWORK));
                    }

                };
                MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                // A null listener lets the cancel button just dismiss the dialog.
                MyAlertDialog.setNegativeButton(R.string.cancel, null);
                MyAlertDialog.show();
            } else {
                _return = true;
                Logger.log("internet connected");
            }
        }
        return _return;
    }


    /**
     * Zips the SDK log directory into sdk-log.zip inside that same directory, then uploads the
     * archive. A zip failure closes the HUD, shows a server error and skips the upload.
     */
    private void reportQuestion() {
        showLoadingHUD();
        Logger.log("reportQuestion " + new File(WalkingSdkManager.instance().getSDKLogFileDirectory()));
        new ZipHelper();
        String sdkLogPath = WalkingSdkManager.instance().getSDKLogFileDirectory();

        File file = new File(sdkLogPath);
        File outputFile = new File(file, "/sdk-log.zip");
        try {
            ZipHelper.zip(file, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            hideLoadingHUD();
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        hideLoadingHUD();

        WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN_API + "uploadFile.do");
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

            @Override
            public void onResponse(String response) {
                Logger.log("onResponse reportQuestion " + response);
                // Upload callbacks can arrive after the fragment has left its activity; the null
                // check skips the toasts in that case.
                if (getActivity() != null) {
                    Gson g = new Gson();
                    ReportQuestion j = g.fromJson(response.toString(),
                            ReportQuestion.class);
                    // errorCode 0 shows the finish message centred on screen; any other code shows
                    // the error message returned by the server.
                    if (j != null) {
                        if (j.getErrorCode() == 0) {
                            // show toast
                            Toast t = Toast.makeText(
                                    getActivity(),
                                    getString(R.string.setting_report_question_finish),
                                    Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();

                        } else {
                            Toast t = Toast.makeText(getActivity(),
                                    j.getErrorMessage(), Toast.LENGTH_SHORT);
                            t.setGravity(Gravity.CENTER, 0, 0);
                            t.show();
                        }
                    }
                    hideLoadingHUD();
                }
            }

            @Override
            public void onErrorResponse(Exception error) {
                try {
                    hideLoadingHUD();

                    // A connect timeout gets its own message and every other failure shows the
                    // generic server error; the try block keeps a failing toast from escaping the
                    // callback.
                    if (error instanceof ConnectTimeoutException) {
                        Toast.makeText(getActivity(), R.string.server_timeout,
                                Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), R.string.server_error,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    Logger.log(e.getLocalizedMessage());
                }
            }
        });
        // outputFile, the zip written above, is attached under the parameter name file before the
        // request runs.
        up.addParam("file", outputFile);
        up.execute(getActivity());
    }

    /**
     * When the page becomes visible again, the list is rebuilt with isOTA set to true, so a
     * firmware re-read is scheduled in two seconds while requestFW also asks right away.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            loadsetting(true);
            requestFW();
        }
        super.onHiddenChanged(hidden);
    }

    /**
     * Copies the walking SDK database and the DBManager2 database to fixed file names in external
     * storage and shows the first path in a toast; an IOException from either export only prints
     * its stack trace.
     */
    private void pageHeaderHiddenFunction() {
        try {


            File f = new File(Environment.getExternalStorageDirectory(), "BackupDBWalking.db");

            File fm = new File(Environment.getExternalStorageDirectory(), "BackupDBManager.db");

            WalkingSdkManager.instance().exportDB(f);
            DBManager2.instance().exportDB(fm);

            Logger.log("walkingSDKManager.getDB() = " + WalkingSdkManager.instance().getDB() + " SDKLOGFILE " + WalkingSdkManager.instance().getSDKLogFileDirectory());
            Logger.log("DBManager2.getInstance(c).getDB() = " + DBManager2.instance().getDB());
            Toast toast = Toast.makeText(getActivity(), "longClick f = " + f.getAbsolutePath(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the stored GCM registration id in a one-button dialog that dismisses itself.
     */
    private void HiddenGCMFunction() {
        String gcmID = new MagicLenGCM(getActivity()).getRegistrationId();
        WristbandDialog.showDialog("GCM ID ", gcmID, getActivity(),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();

                    }
                }, "OK", true);
    }

    /**
     * Fills the version, build and build-date labels from GsonConstant values. A long press on the
     * version block opens the GCM id dialog, and returning false leaves the press unconsumed.
     */
    private void setVersion(View v) {
        TextView version = (TextView) v.findViewById(R.id.version);
        TextView versionBuild = (TextView) v.findViewById(R.id.buildVersion);
        TextView buildDate = (TextView) v.findViewById(R.id.buildDate);
        version.setText("Version:" + GsonConstant.DeviceVerNum);
        versionBuild.setText("Build:" + GsonConstant.DeviceBuildVerNum);
        buildDate.setText("" + GsonConstant.DeviceBuildDate);
        v.findViewById(R.id.versionLayout).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                HiddenGCMFunction();
                return false;
            }
        });
    }

    /**
     * Picks a push path. With Google Play services enabled and a state other than SUPPROT, it only
     * records the switch state through receiveGCM. With SUPPROT it registers through
     * GCMHelper.register. Without Play services it sends the stored push user and channel ids from
     * PrefsHandler to the server. The two registration paths show the loading HUD and hide it in
     * both onFinish and onError.
     */
    private void GCMRegistered(final CompoundButton button) {
        // Receive GCM

        if (GCMUtilities.instance().isGooglePlayServicesEnable()) {
            MagicLenGCM.PlayServicesState service = MagicLenGCM.checkPlayServicesShowDialog(getActivity());
            if (service != MagicLenGCM.PlayServicesState.SUPPROT) {
                Logger.log("service = " + service + " sw ischeck = " + button.isChecked());
                GCMHelper.receiveGCM(getActivity(), button.isChecked());
                Logger.log("IsSupportGCM true, isReceive = " + GCMHelper.isReceiveGCM(getActivity()));

            } else {
                showLoadingHUD();
                GCMHelper mGCMHelper = new GCMHelper(getActivity());
                mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {
                    @Override
                    public void onFinish(String response) {
                        Logger.log("GCMHelper response = " + response);
                        hideLoadingHUD();
                    }

                    @Override
                    public void onError(Exception e) {
                        Logger.log("GCM Error ");
                        hideLoadingHUD();
                    }
                });
                mGCMHelper.register();
            }
        } else {
            showLoadingHUD();
            String userId = PrefsHandler.instance().getPushBaiduUserId();
            String channelId = PrefsHandler.instance().getPushBaiduChannelId();
            GCMHelper mGCMHelper = new GCMHelper(getActivity());
            mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {

                @Override
                public void onFinish(String response) {
                    Logger.log("CallBack baidu response = " + response);
                    hideLoadingHUD();
                }

                @Override
                public void onError(Exception e) {
                    Logger.log("CallBack baidu Error ");
                    hideLoadingHUD();
                }
            });
            mGCMHelper.registerServer(userId, true, channelId);
        }
    }

    /**
     * Binds each title to one shared row layout and changes the row by position: 2 gets the push
     * switch, 0, 4 and 10 are section headers that can't be clicked, and 11 may carry the upgrade
     * marker.
     */
    public class SettingAdapter extends ArrayAdapter<String> {
        public SettingAdapter(Context context, ArrayList<String> user) {
            super(context, 0, user);
        }

        /**
         * There are three view types: 0 for plain rows, 1 for the switch row and 2 for headers.
         * Declaring them means ListView only hands back a recycled view of the same type.
         */
        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 2)
                return 1;
            if (position == 0 || position == 4 || position == 10)
                return 2;
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final String item = getItem(position);

            // A recycled view keeps its earlier state, which is why the switch and marker
            // visibility are set again below for every position.
            if (convertView == null) {
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_fragment_item, parent,
                        false);
            }

            Logger.log("setting " + item + " " + position);

            TextView tvTitle = (TextView) convertView.findViewById(R.id.settingItemTV);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.setting_item_container);
            sw = (Switch) convertView.findViewById(R.id.settingSwitch);

            if (position == 2) {

                // A stored opt-in checks the switch; this line only ever sets it to true.
                if (GCMHelper.isReceiveGCM(getActivity())) {
                    sw.setChecked(true);
                }

                // Toggling logs the event only when Play services are enabled, stores the new
                // choice through receiveGCM, and then runs GCMRegistered with the same button.
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (GCMUtilities.instance().isGooglePlayServicesEnable()) {
                            CGAConstant.setCountlyAndEvent("Setting", "button_press", "Setting_Push_Notification", getActivity());
                        }
                        buttonView.setChecked(isChecked);
                        GCMHelper.receiveGCM(getActivity(), isChecked);
                        GCMRegistered(buttonView);
                    }
                });
            }

            if (position != 2) {
                sw.setVisibility(View.INVISIBLE);
            }

            View upgradeView = convertView.findViewById(R.id.settingUpgradeView);
            upgradeView.setVisibility(View.INVISIBLE);

            DeviceType type = getSelectedDeviceType();
            // The marker is considered only for row 11, the wristband version row, and only when
            // the selected device is an IDT band.
            if (position == 11 && type != null && type.ordinal() == DeviceType.IDT.ordinal()) {

                if (position == 11 && type != null) {

                    NetworkManager.checkInternetConnected(getActivity());

                    boolean isShowUpgradeView = false;
                    // The marker appears only when getConnectionState() returns STATE_CONNECTED.
                    if (getConnectionState() == WristbandInterface.STATE_CONNECTED) {
                        isShowUpgradeView = true;
                    }

                    if (!isShowUpgradeView) {
                        upgradeView.setVisibility(View.INVISIBLE);
                    }
                    if (isShowUpgradeView) {
                        upgradeView.setVisibility(View.VISIBLE);

                        upgradeView.setVisibility(View.VISIBLE);

                        // With Bluetooth on, a tap opens the OTA dialog when the server version
                        // differs from the band's. It says the band is already updated when they
                        // match, and does nothing while the server version is still null. For
                        // example, server 1.2 against band 1.1 leads to otaUpgrade. With Bluetooth
                        // off it asks the user to turn Bluetooth on.
                        View.OnClickListener listener = new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if (BluetoothManagerD.checkBluetoothIsEnable()) {
                                    Logger.log(firmwareVersion + "~~" + firmwareServerVersion);
                                    if (firmwareServerVersion != null && !firmwareServerVersion.equals(firmwareVersion)) {
                                        Logger.log("upgrade~~~");
                                        otaUpgrade();
                                    } else if (firmwareServerVersion != null && firmwareServerVersion.equals(firmwareVersion)) {
                                        Logger.log("not upgrade~~~");
                                        Toast toast = Toast.makeText(getActivity(), R.string.ota_already_updated,
                                                Toast.LENGTH_SHORT);
                                        toast.show();
                                    }
                                } else {
                                    Toast toast = Toast.makeText(getActivity(), R.string.ota_bluetooth,
                                            Toast.LENGTH_SHORT);
                                    toast.show();
                                }
                            }
                        };

                        upgradeView.setOnClickListener(listener);
                    }
                }
            }

            // Header rows lose their click and switch and get the green gradient; GONE removes the
            // switch from the layout, while other rows use INVISIBLE and keep its space.
            if (position == 0 || position == 4 || position == 10) {
                rl.setClickable(false);
                rl.setBackgroundResource(R.drawable.community_gradient_green_bar);

                sw.setVisibility(View.GONE);
            } else {
                rl.setBackgroundColor(Color.WHITE);
            }
            tvTitle.setText(item);
            return convertView;

        }

    }

    /**
     * Bound to the looper of the thread that builds the fragment. Each message re-requests the
     * band's firmware version, saves it and rebuilds the list with isOTA false, so no further
     * message is scheduled.
     */
    Handler newhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            WalkingSdkManager.instance().requestFirmwareVersion(new WristbandCallBack<String>() {

                @Override
                public void callback(int errorCode, String response) {
                    Logger.log("Version: " + response);
                    // The response is saved whatever errorCode says, and loadsetting then shows an
                    // empty version if the saved value is null.
                    PreferenceManager.instance().saveWristbandFirmwareVersion(response);
                    loadsetting(false);
                }
            });

        }
    };


    /**
     * Does nothing for PHONE devices or when there is no activity. Otherwise it asks the SDK for
     * the band version and, on errorCode 0 with a non-null version, stores it, replaces the two
     * wristband rows at the end of items and notifies the current adapter.
     */
    private void requestFW() {
        if (getActivity() != null) {

            DeviceType type = getSelectedDeviceType();
            if (type != null && type.ordinal() == DeviceType.PHONE.ordinal()) {
                return;
            }

            WalkingSdkManager.instance().requestFirmwareVersion(new WristbandCallBack<String>() {
                @Override
                public void callback(int errorCode, String version) {
                    // The callback can land after the fragment has been removed; without the
                    // isAdded check, getResources below would throw.
                    if (!isAdded()) {
                        return;
                    }
                    if (errorCode == 0 && version != null) {
                        SettingPage.this.firmwareVersion = version;
                        PreferenceManager.instance().saveWristbandFirmwareVersion(version);
                        // update UI
                        int position = -1;
                        String wristbandItem = getResources().getString(R.string.setting_wristband);
                        // Searches from the end of the list for the wristband header, which is
                        // directly followed by its version row.
                        for (int i = items.size() - 1; i >= 0; i--) {
                            String title = items.get(i);
                            if (wristbandItem.equals(title)) {
                                position = i;
                                break;
                            }
                        }
                        // Removing at the same index twice drops the header and then the row that
                        // moved into its place; for example, with 12 rows and the header at 10,
                        // both calls remove index 10 and leave 10 rows, and the two adds below
                        // bring it back to 12.
                        if (position >= 0) {
                            items.remove(position);
                            items.remove(position);
                        }

                        // If no header was found, the two rows are appended anyway, so the 10
                        // fixed rows become 12 even when loadsetting had left them out.
                        items.add(wristbandItem);
                        String verFmt = getResources().getString(R.string.setting_wristband_fw_version);
                        items.add(String.format(verFmt, firmwareVersion));
                        ((BaseAdapter) _listView.getAdapter()).notifyDataSetChanged();

                    } else {
                        Logger.log("RequestFirmwareVersion "
                                + String.format("request firmware version failed! errorCode:%s", errorCode));
                    }
                }
            });
        }
    }

    /**
     * Clears any pending delayed firmware re-read so that it can't run while the page is paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        newhandler.removeCallbacksAndMessages(null);
    }
}
