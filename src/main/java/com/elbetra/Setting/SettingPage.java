/*
 * Builds the main settings screen: a ten-row list rendered by SettingAdapter, where rows 0 and 4
 * are non-clickable section bars and row 2 holds the push-notification switch. Tapping a row opens
 * a sub-screen by hiding this fragment and adding the new one to R.id.main_fragment on the back
 * stack; several of these first pass networkCanAccess, which offers Wi-Fi settings when offline.
 * When a sub-screen is popped, onHiddenChanged rebuilds the list, so strings re-read after a
 * language change appear at once. Long presses on the header and on the version block expose
 * database export and the push registration id. onStart and onStop report the screen to the
 * analytics libraries.
 */
package com.elbetra.Setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.ReportQuestion;
import com.elbetra.GCM.GCMHelper;
import com.elbetra.GCM.MagicLenGCM;
import com.elbetra.IDT_Wristband.CGAConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.Support.SupportMainpage;
import com.elbetra.WristbandSDK.DBManager2;
import com.elbetra.WristbandSDK.WristbandDialog;
import com.elbetra.tool.FunctionCallBack;
import com.elbetra.tool.LogUtil;
import com.elbetra.tool.ZipHelper;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import ly.count.android.api.Countly;

public class SettingPage extends BaseFragment {
    /**
     * Only delegates to the base class; all view setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    private TextView pageHeader, header1, header2;
    private ListView listView1, listView2;
    /**
     * Reassigned in getView for every row it binds, so it holds the switch of whichever row was
     * bound last.
     */
    private Switch sw;
    /**
     * The root view is kept so onHiddenChanged can pass it to loadsetting again after the view is
     * created.
     */
    private View curV;
    /**
     * Set in onCreateView and used for the SDK log directory in reportQuestion and for the
     * database export.
     */
    WalkingSdkManager walkingSDKManager;

    /**
     * Returns true only when Play services reports SUCCESS; any exception thrown by the check
     * leaves the result false.
     */
    private boolean checkGooglePlayServices() {
        boolean result = false;
        try {
            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(getActivity());
            if (resultCode == ConnectionResult.SUCCESS) {

                result = true;
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Can run many times: it resets the header text and installs a new adapter each time. The
     * order of items must match the click positions below and SettingAdapter's position checks
     * (row 2 switch, rows 0 and 4 bars).
     */
    private void loadsetting(View v) {
        pageHeader.setText(R.string.setting);

        ArrayList<String> items = new ArrayList<String>();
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
        SettingAdapter adapter = new SettingAdapter(getActivity(), items);
        listView1.setAdapter(adapter);

        listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
                // Positions 0, 2 and 4 have no case, because rows 0 and 4 are section bars and row
                // 2 is driven by its switch.
                switch (position) {
                    case 1: // share
                        // The transaction hides this fragment instead of replacing it, so popping
                        // the back stack shows it again and triggers onHiddenChanged(false), which
                        // rebuilds the list.
                        getActivity().getFragmentManager().beginTransaction().hide(SettingPage.this).add(R.id.main_fragment, new Setting_share())
                                .addToBackStack(null).commit();
                        break;
                    case 3: // language
                        getActivity().getFragmentManager().beginTransaction().hide(SettingPage.this).add(R.id.main_fragment, new ChangeLanguage())
                                .addToBackStack(null).commit();
                        break;

                    case 5: // about heha
                        // Rows 5 to 8 open only after the connection check; rows 1, 3 and 9 open
                        // without one.
                        if (networkCanAccess()) {
                            getActivity().getFragmentManager().beginTransaction().hide(SettingPage.this)
                                    .add(R.id.main_fragment, new Setting_about_heha()).addToBackStack(null).commit();
                        }
                        break;

                    case 6: // support
                        if (networkCanAccess()) {
                            getActivity().getFragmentManager().beginTransaction().hide(SettingPage.this)
                                    .add(R.id.main_fragment, new SupportMainpage()).addToBackStack(null).commit();
                        }
                        break;

                    case 7: // privacy policy
                        if (networkCanAccess()) {
                            getActivity().getFragmentManager().beginTransaction().hide(SettingPage.this)
                                    .add(R.id.main_fragment, new Setting_privacy()).addToBackStack(null).commit();
                        }
                        break;

                    case 8: // t&c
                        if (networkCanAccess()) {
                            getActivity().getFragmentManager().beginTransaction().hide(SettingPage.this).add(R.id.main_fragment, new Setting_tc())
                                    .addToBackStack(null).commit();
                        }
                        break;
                    case 9: // version
                        getActivity().getFragmentManager().beginTransaction().hide(SettingPage.this)
                                .add(R.id.main_fragment, new Setting_version()).addToBackStack(null).commit();
                        break;
                    case 10:
                        reportQuestion();
                        break;

                }
            }
        });
    }

    /**
     * Unlike ChangeLanguage's silent check, going offline shows a dialog whose positive button
     * starts the "android.net.wifi.PICK_WIFI_NETWORK" action, while Cancel just dismisses. If the
     * host is not MainActivity, no dialog appears and the result is false.
     */
    private boolean networkCanAccess() {
        boolean connect = false;
        if (getActivity() instanceof MainActivity) {
            MainActivity act = (MainActivity) getActivity();
            if (act.hasInternetConnected() == false) {
                Log.d("internet", "no internet connection");

                AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
                MyAlertDialog.setTitle(R.string.no_internet);
                DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                    }
                };
                MyAlertDialog.setPositiveButton(R.string.wifi_setting, OkClick);
                MyAlertDialog.setNegativeButton(R.string.cancel, null);
                MyAlertDialog.show();
                act.hideActionBar();
            } else {
                Log.d("internet", "internet connected");
                connect = true;
            }
        }
        return connect;
    }

    /**
     * Zips the SDK log directory and uploads the archive. Zipping happens while the loading HUD is
     * shown; the upload's response or error callback then shows a toast and hides the HUD.
     */
    private void reportQuestion() {
        ((MainActivity) getActivity()).showLoadingHUD();
        final File f = new File(walkingSDKManager.getSDKLogFileDirectory());
        LogUtil.i("UploadFileAPIController", "reportQuestion " + f);
        new ZipHelper();
        String sdkLogPath = walkingSDKManager.getSDKLogFileDirectory();
        File file = new File(sdkLogPath);
        // Java's File resolves a child name with a leading slash inside the parent, so the zip is
        // written into the same directory that is being zipped.
        File outputFile = new File(file, "/sdk-log.zip");
        try {
            // A zip failure closes the HUD, shows a server error and skips the upload.
            ZipHelper.zip(file, outputFile);
        } catch (IOException e) {
            e.printStackTrace();
            ((MainActivity) getActivity()).hideLoadingHUD();
            Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
            return;
        }

        ((MainActivity) getActivity()).hideLoadingHUD();
        // The upload goes to DOMAIN_API, not the DOMAIN base used by the profile update in
        // ChangeLanguage.
        UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN_API + "uploadFile.do");
        up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                LogUtil.i("UploadFileAPIController", "onResponse reportQuestion " + response);
                // A response that arrives after the fragment has detached is dropped before any
                // toast or cast of the activity.
                if (getActivity() == null)
                    return;
                Gson gson = new Gson();
                ReportQuestion reportQuestion = gson.fromJson(response.toString(), ReportQuestion.class);
                if (reportQuestion != null) {
                    // errorCode 0 shows the finished message; any other code shows the server's
                    // own errorMessage, both centred on screen.
                    if (reportQuestion.getErrorCode() == 0) {
                        Toast toast = Toast.makeText(getActivity(), getString(R.string.setting_report_question_finish), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        Toast toast = Toast.makeText(getActivity(), reportQuestion.getErrorMessage(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
                ((MainActivity) getActivity()).hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(Exception error) {
                if (getActivity() == null)
                    return;
                // Transport errors show the generic server_error text, the same one used when
                // zipping fails.
                Toast.makeText(getActivity(), R.string.server_error, Toast.LENGTH_SHORT).show();
                ((MainActivity) getActivity()).hideLoadingHUD();
            }
        });
        // The zip is sent as the "file" multipart parameter.
        up.addParam("file", outputFile);
        up.upload(getActivity());
    }

    /**
     * Only the change to visible rebuilds the list; hiding this fragment does nothing extra.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            loadsetting(curV);
        }

        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Cached for HiddenGCMFunction, which builds a MagicLenGCM from it.
        act = (MainActivity) getActivity();
        // The SDK manager must be obtained here because both reportQuestion and the header
        // long-press rely on it later.
        walkingSDKManager = WalkingSdkManager.getInstance(getActivity());
        View v = inflater.inflate(R.layout.setting_fragment_main, container, false);
        if (getActivity() instanceof MainActivity) {
            MainActivity act = (MainActivity) getActivity();
            act.hideActionBar();

        }
        // listView1 and pageHeader must be assigned before loadsetting below, which calls methods
        // on both.
        listView1 = (ListView) v.findViewById(R.id.settingLV);

        pageHeader = (TextView) v.findViewById(R.id.app_topic);

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back opens the slider menu instead of popping the back stack.
                if (getActivity() instanceof MainActivity) {
                    ((MainActivity) getActivity()).showSliderMenu(true);
                }
            }
        });
        curV = v;
        loadsetting(v);
        setVersion(v);
        pageHeader.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // The export is available only when SELECT_SERVER is 3 or 0; returning false
                // leaves the long-press unconsumed.
                if (GsonConstant.SELECT_SERVER == 3 || GsonConstant.SELECT_SERVER == 0) {
                    pageHeaderHiddenFunction();
                }
                return false;
            }
        });
        return v;
    }

    private MainActivity act;

    /**
     * Exports both databases to the root of external storage as BackupDBWalking.db and
     * BackupDBManager.db, logs their source paths and shows the walking copy's path in a toast. If
     * either export throws IOException, the trace is printed and the toast is skipped.
     */
    private void pageHeaderHiddenFunction() {
        try {
            File walkCopy = new File(Environment.getExternalStorageDirectory(), "BackupDBWalking.db");
            File idtCopy = new File(Environment.getExternalStorageDirectory(), "BackupDBManager.db");
            walkingSDKManager.exportDB(walkCopy);
            DBManager2.getInstance(getActivity()).exportDB(idtCopy);

            LogUtil.i("copy file", "walkingSDKManager.getDB() = " + walkingSDKManager.getDB() + " SDKLOGFILE "
                    + walkingSDKManager.getSDKLogFileDirectory());
            LogUtil.i("copy file", "DBManager2.getInstance(c).getDB() = " + DBManager2.getInstance(getActivity()).getDB());
            Toast toast = Toast.makeText(getActivity(), "longClick f = " + walkCopy.getAbsolutePath(), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void HiddenGCMFunction() {
        // Shows the registration id that MagicLenGCM returns for the cached activity in a dialog
        // whose OK button just dismisses it.
        WristbandDialog.showDialog("GCM ID ", new MagicLenGCM(act).getRegistrationId(), getActivity(), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }, "OK", true);
    }

    private void setVersion(View v) {
        TextView version = (TextView) v.findViewById(R.id.version);
        TextView versionBuild = (TextView) v.findViewById(R.id.buildVersion);
        TextView buildDate = (TextView) v.findViewById(R.id.buildDate);
        // Labels come straight from GsonConstant; the build date is concatenated with "" to turn
        // it into text.
        version.setText("Version:" + GsonConstant.DeviceVerNum);
        versionBuild.setText("Build:" + GsonConstant.DeviceBuildVerNum);
        buildDate.setText(GsonConstant.DeviceBuildDate + "");
        v.findViewById(R.id.versionLayout).setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // A long press on the version block shows the push registration id dialog.
                HiddenGCMFunction();
                return false;
            }
        });
    }

    /**
     * With Play services, a state other than SUPPROT applies the state of button locally, while
     * SUPPROT registers through GCMHelper. Without Play services, it
     * registers with the stored "baidu_userId" and "baidu_channelId" values. Every registration
     * path shows the HUD and hides it in both callbacks.
     */
    private void GCMRegistered(final CompoundButton button) {
        // When the first check passes, checkPlayServicesShowDialog decides between storing the
        // switch state locally and registering through GCMHelper.
        if (checkGooglePlayServices()) {
            MagicLenGCM.PlayServicesState service = MagicLenGCM.checkPlayServicesShowDialog(getActivity());

            if (service != MagicLenGCM.PlayServicesState.SUPPROT) {
                LogUtil.i("tag", "service = " + service + " sw ischeck = " + button.isChecked());
                // The switch listener has already called ReceiveGCM with the same value before
                // calling this method, so on this branch the flag is written twice.
                GCMHelper.ReceiveGCM(getActivity(), button.isChecked());
                LogUtil.i("GCM", "IsSupportGCM " + GCMHelper.IsSupportGCM(getActivity()) + " isReceive = "
                        + GCMHelper.IsReceiveGCM(getActivity()));

            } else {

                ((MainActivity) getActivity()).showLoadingHUD();

                // Both callbacks hide the HUD only while the fragment is still attached.
                GCMHelper mGCMHelper = new GCMHelper(getActivity());
                mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {
                    @Override
                    public void onFinish(String response) {
                        LogUtil.i("tag", "GCMHelper response = " + response);
                        if (getActivity() == null)
                            return;
                        ((MainActivity) getActivity()).hideLoadingHUD();
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.e("GCM", "GCM Error ");

                        if (getActivity() == null)
                            return;
                        ((MainActivity) getActivity()).hideLoadingHUD();
                    }
                });
                mGCMHelper.register();

            }
        } else {
            ((MainActivity) getActivity()).showLoadingHUD();
            // Missing ids default to empty strings and are passed to registerServer unchanged.
            SharedPreferences sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
            String userId = sharedPref.getString("baidu_userId", "");
            String channelId = sharedPref.getString("baidu_channelId", "");
            GCMHelper mGCMHelper = new GCMHelper(getActivity());
            mGCMHelper.setFunctionCallBackListener(new FunctionCallBack() {

                @Override
                public void onFinish(String response) {
                    LogUtil.i("baidu push", "CallBack baidu response = " + response);
                    if (getActivity() == null)
                        return;
                    ((MainActivity) getActivity()).hideLoadingHUD();

                }

                @Override
                public void onError(Exception e) {
                    LogUtil.e("baidu push", "CallBack baidu Error ");
                    if (getActivity() == null)
                        return;
                    ((MainActivity) getActivity()).hideLoadingHUD();
                }

            });
            mGCMHelper.registerServer(userId, true, channelId);
        }
    }

    /**
     * Uses three view types so ListView recycles a row only into rows of the same kind: type 1 for
     * row 2 with the switch, type 2 for the bars at rows 0 and 4, and type 0 for the rest.
     * getViewTypeCount must stay 3 to cover type values 0 to 2.
     */
    public class SettingAdapter extends ArrayAdapter<String> {
        public SettingAdapter(Context context, ArrayList<String> users) {
            super(context, 0, users);
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 2)
                return 1;
            if (position == 0 || position == 4)
                return 2;
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String item = getItem(position);
            if (convertView == null) {
                // The layout is inflated only when no recycled view is supplied; every type shares
                // this layout and differs only in visibility and styling.
                convertView = LayoutInflater.from(getContext()).inflate(R.layout.setting_fragment_item, parent, false);
            }

            Log.d("setting", item + " " + position);
            TextView tvTitle = (TextView) convertView.findViewById(R.id.settingItemTV);
            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.setting_item_container);
            sw = (Switch) convertView.findViewById(R.id.settingSwitch);
            if (position == 2) {
                // The switch is only ever set to on here; it is never unchecked in this method.
                if (GCMHelper.IsReceiveGCM(getActivity())) {
                    sw.setChecked(true);
                }

                // A new listener is attached each time row 2 is bound, replacing the previous one.
                sw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                        if (checkGooglePlayServices()) {
                            // The analytics event is sent only when Play services is available.
                            CGAConstant.setCountlyAndEvent("Setting", "button_press", "Setting_Push_Notification", getActivity());
                        }

                        buttonView.setChecked(isChecked);
                        // Stores the choice first, then GCMRegistered uses the button state to
                        // register.
                        GCMHelper.ReceiveGCM(getActivity(), isChecked);
                        GCMRegistered(buttonView);

                    }
                });
            }
            if (position != 2) {
                // Non-switch rows keep the switch's space as INVISIBLE. For example, row 4 first
                // becomes INVISIBLE here and then GONE in the bar branch below.
                sw.setVisibility(View.INVISIBLE);
            }

            if (position == 0 || position == 4) {
                // Section bars get the green gradient and drop the switch from the layout
                // entirely.
                rl.setClickable(false);
                rl.setBackgroundResource(R.drawable.community_gradient_green_bar);
                sw.setVisibility(View.GONE);
            }

            tvTitle.setText(item);

            return convertView;
        }

    }

    /**
     * Starts a Countly session and EasyTracker tracking, and records the "Setting_Home" screen;
     * onStop ends the first two.
     */
    @Override
    public void onStart() {
        super.onStart();
        (Countly.sharedInstance()).onStart();
        EasyTracker.getInstance(getActivity()).activityStart(getActivity());
        CGAConstant.setCountlyAndScreen("Setting_Home", getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        (Countly.sharedInstance()).onStop();
        EasyTracker.getInstance(getActivity()).activityStop(getActivity());
    }

}
