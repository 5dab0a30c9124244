/*
 * Runs the app's main screen: a ResideMenu side menu whose item clicks swap fragments into
 * main_fragment, a time- or date-based background, and live step counts from a wristband or the
 * in-app pedometer. While resumed it listens to ProductFavorStore and DevicePairingStore, and when
 * their clones differ from the snapshot in _state it rewrites the server URLs in GsonConstant or
 * switches the step device. Step broadcasts are filtered by source and selected device type before
 * they reach WalkingFragment and the map objects. Uploads are chained: route deletions and route
 * files go first, then step statistics, then the step database through DBSyncHandler.
 */
package com.ralbero.device42;

import android.animation.Animator;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.miun.app.ApplicationController;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewPropertyAnimator;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.cedarsoftware.util.DeepEquals;
import com.zenmeria.Banner.BannerData;
import com.zenmeria.Banner.BannerUpdatedListener;
import com.zenmeria.Banner.BannerViaServer;
import com.zenmeria.Community.GsonModel.GetGroupInfo;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.MainPage.CommunityMainPage;
import com.zenmeria.GCM.GCMHelper;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.EmptyFragment;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.LogoutActivity;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.IDT_Wristband.OnboardingActivity;
import com.zenmeria.IDT_Wristband.PlayReceiver;
import com.zenmeria.IDT_Wristband.ProfileFragment;
import com.zenmeria.IDT_Wristband.WalkingFragment;
import com.zenmeria.IDT_Wristband.WristbandWebView;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AmapAddRouteTrackingAPI;
import com.zenmeria.Network.AmapDeleteRouteTrackingAPI;
import com.zenmeria.Network.GetGroupInfoAPI;
import com.zenmeria.Network.GetInviteNumAPI;
import com.zenmeria.Network.GetOtherUserProfileAPI;
import com.zenmeria.Network.ProfileAPI;
import com.zenmeria.Network.UpdateStatisticsData;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.Setting.SettingPage;
import com.zenmeria.Setting.WristbandUpgradeFragment;
import com.zenmeria.WristbandSDK.ConnectionStateHandler;
import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.WristbandSDK.TimerTaskFunction;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.WristbandSDK.WristbandConnectionState;
import com.zenmeria.WristbandSDK.WristbandDatabase;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.WristbandSDK.WristbandSettingFragment;
import com.zenmeria.WristbandSDK.WristbandSetupActivity;
import com.zenmeria.alarm.AlarmMainFragment;
import com.zenmeria.amap.Amap_GPS;
import com.zenmeria.amap.Amap_GsonMode_AddRouteTracking;
import com.zenmeria.amap.Amap_GsonMode_DeleteRouteTracking;
import com.zenmeria.amap.Amap_GsonMode_MAP_RECORD;
import com.zenmeria.amap.Amap_GsonMode_maplocation;
import com.zenmeria.amap.Amap_main_fragment;
import com.zenmeria.amap.Amap_route_tracking_start;
import com.zenmeria.amap.MapLocation;
import com.zenmeria.amap.MapStep;
import com.zenmeria.amap.SqliteDAO;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.model.OtherUserProfile;
import com.zenmeria.model.UpdateResponse;
import com.zenmeria.register.RegisterReVerify;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.tool.ImageUtil;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.tool.ZipHelper;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.wristband.WristabndException;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.zxing.AddFrdFromQrImageActivity;
import com.zenmeria.zxing.CaptureActivity;
import com.zenmeria.zxing.JoinGroupActivity;
import com.crashlytics.android.Crashlytics;
import com.example.jsonclass.Json_profile_receive;
import com.example.jsonclass.Json_profile_result;
import com.example.jsonclass.json_login_receive;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralbero.NotificationEvent;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.bus.BusProvider;
import com.ralbero.bus.event.BluetoothDeviceStateChangeListener;
import com.ralbero.bus.event.BluetoothStateChangeEvent;
import com.ralbero.bus.event.DeviceConnectStateChangeEvent;
import com.ralbero.dbsync.AlarmManagerHandler;
import com.ralbero.dbsync.DBSyncHandler;
import com.ralbero.dbsync.DBSyncService;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.ProductFavorStore;
import com.ralbero.flux.store.Store;
import com.ralbero.flux.store.UserStore;
import com.ralbero.push.GCMUtilities;
import com.ralbero.server.HttpServiceThread;
import com.pelraro.analytics.flurry.FlurryHandler;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;
import com.squareup.otto.Subscribe;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * onClick is the click listener for every side-menu item (set in setUpMenu), and onStateChanged is
 * called by the two stores between the subscribe in onResume and the unsubscribe in onPause.
 */
public class MainActivity extends WristbandBaseActivity implements View.OnClickListener, Store.StateChangeListener{

    private static ViewGroup actionBar;
    /**
     * Static because the static uploadAmap uses it, so onCreate must have run before any upload
     * chain starts.
     */
    private static AmapDeleteRouteTrackingAPI amapDel;
    /**
     * Shared by the static upload chain; uploadAmap opens it and the chain closes it on its
     * success and error paths, so only one chain should run at a time.
     */
    private static SqliteDAO dao;
    /**
     * Created in onCreate; syncData starts syncs through it and the sync dialog's cancel button
     * and the reconnect message flag it as cancelled.
     */
    static WristbandSyncData mWristbandSyncData;
    private static String tag = "MainActivity";
    static int DEVICE_CONNECT = 0;
    static int REAL_TIME_STEPS = 1;
    /**
     * When false, upLoadDB only logs and sends nothing, so no callback fires.
     */
    static boolean UPLOAD_DB = true;
    /**
     * Set to true by changeDeviceStatus and by onResume whenever the helper is not in IDT mode.
     */
    public static boolean isChangedDevcie = true;
    public static String STEPTAG = "StepInfoBroadcastReceiver";
    public ResideMenu resideMenu;
    SharedPreferences sp;

    /**
     * stepInfoReceiver passes each accepted step count to these two objects only while they are
     * non-null.
     */
    public static Amap_GPS mAmap_GPS;
    public static Amap_route_tracking_start mAmap_RTS;

    TimerTaskFunction backgroundToSyncWristBandTimer;
    RelativeLayout bgRelative;
    Context context;
    private HttpServiceThread httpServiceThread;
    ImageView iv_bg_c;
    private json_login_receive j;
    TimerTaskFunction timerTaskFunction;
    WristbandDatabase wristbandDatabase;

    WristbandSettingFragment mWristbandSettingFragment;

    private WristbandUpgradeFragment mWristbandUpgradeFragment;

    /**
     * Reset to true at the start of every onClick; the community branch clears it so the menu
     * stays open until the upload callback closes it.
     */
    boolean closeMenu = true;
    /**
     * Static and reused, so returning to the walking page calls updateValue on the existing
     * fragment instead of building a new one.
     */
    public static WalkingFragment mWalking_fragment;

    /**
     * Fade length in milliseconds for the overlay animation when the isBlur preference is false;
     * with isBlur true the fades use 100 or 300 ms instead.
     */
    private int blurTime = 2500;
    /**
     * Filled by onNotificationEventReceived and consumed once by the next onResume, which opens
     * the page it names and then clears it.
     */
    private Bundle _notificationBundle = null;

    /**
     * Path of the last image picked in onActivityResult, kept for getImagePathQR.
     */
    String imagePathQR = "";
    /**
     * Used only as a helper for readQRImage when decoding a picked QR image; it is never shown.
     */
    CaptureActivity captureFragment = new CaptureActivity();

    // Variables for DB Sync
    private boolean isUploadStepAfterResume = false;
    /**
     * Step count last written to the per-device cache; stepInfoReceiver skips the cache write when
     * a broadcast repeats this value.
     */
    private long lastCacheSteps = 0L;

    boolean isRunConnect = false;
    boolean isConnect = false;

    /**
     * Maps each store name to the clone that was last applied. It starts empty, so the first
     * comparison in onResume compares each store against a missing entry.
     */
    private JSONObject _state = new JSONObject();

    /**
     * Returns a fresh store snapshot, built the same way the change check builds it.
     */
    private JSONObject getInitialState() {
        return getStateFromStore();
    }

    /**
     * Builds an object keyed by each store's name holding a clone of that store. If put throws,
     * the exception is swallowed and the partial object is returned, which then simply compares as
     * different.
     */
    private JSONObject getStateFromStore() {
        JSONObject state = new JSONObject();
        try {
            state.putOpt(ProductFavorStore.instance().getStoreName(), ProductFavorStore.instance().clone());
            state.putOpt(DevicePairingStore.instance().getStoreName(), DevicePairingStore.instance().clone());
        } catch (JSONException e) {

        }

        return state;
    }

    /**
     * Deep-compares the cached snapshot with the current stores. Only when something differs do
     * both compare methods run, and each one acts only if its own store changed, so an unchanged
     * store triggers no work.
     */
    @Override
    public void onStateChanged() {

        if (!DeepEquals.deepEquals(_state, getStateFromStore())) {
            compareProductFavorStore();
            compareDevicePairingStore();
        }

    }

    /**
     * When the build settings in ProductFavorStore change, copies the server, API, document,
     * tutorial, Countly and GCM values into the static GsonConstant fields that the API classes
     * here read. For example, DocDOMAIN becomes the DomainUrl value followed by the store's
     * language suffix.
     */
    private void compareProductFavorStore() {
        ProductFavorStore currentStore = (ProductFavorStore) _state.opt(ProductFavorStore.instance().getStoreName());
        ProductFavorStore latestStore = ProductFavorStore.instance().clone();

        if (!ProductFavorStore.equals(currentStore, latestStore)) {
            Logger.log("Server: " + latestStore.getTargetServer().value());

            GsonConstant.DOMAIN = latestStore.lookUp(ProductFavorStore.BuildProperty.ServerUrl);
            GsonConstant.DOMAIN_API = latestStore.lookUp(ProductFavorStore.BuildProperty.ApiUrl);
            GsonConstant.DocDOMAIN = latestStore.lookUp(ProductFavorStore.BuildProperty.DomainUrl) + latestStore.getLanguageSuffix();
            GsonConstant.QI_TUTORIAL_URL = latestStore.lookUp(ProductFavorStore.BuildProperty.QiTutorialUrl) + latestStore.getWebsiteSuffix();

            GsonConstant.CountlyLink.AppKey = latestStore.lookUp(ProductFavorStore.BuildProperty.CountlyKey);
            GsonConstant.CountlyLink.Server = latestStore.lookUp(ProductFavorStore.BuildProperty.CountlyUrl);

            GsonConstant.GCM.SENDER_ID = latestStore.lookUp(ProductFavorStore.BuildProperty.GCMSenderID);

            try {
                // Records the applied clone so the next deep comparison matches and the URLs are
                // not rewritten again.
                _state.put(ProductFavorStore.instance().getStoreName(), latestStore);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }

    }

    /**
     * Chooses the step source from the pairing store. In-app counting takes precedence; otherwise
     * a Dao external device maps to IDT and Qi maps to MITAC. Any other external type switches
     * nothing, but the new clone is still cached.
     */
    private void compareDevicePairingStore() {
        DevicePairingStore currentStore = (DevicePairingStore) _state.opt(DevicePairingStore.instance().getStoreName());
        DevicePairingStore latestStore = DevicePairingStore.instance().clone();

        if (!DevicePairingStore.equals(currentStore, latestStore)) {
            if (latestStore.isUseInappCount()) {
                switchDevice(DeviceType.PHONE);
            } else if (latestStore.getExternalDeviceType() == DevicePairingStore.DeviceType.Dao) {
                switchDevice(DeviceType.IDT);
            } else if (latestStore.getExternalDeviceType() == DevicePairingStore.DeviceType.Qi) {
                switchDevice(DeviceType.MITAC);
            }


            try {
                _state.put(DevicePairingStore.instance().getStoreName(), latestStore);
            } catch (JSONException e) {
                Logger.error(e);
            }
        }
    }


    Amap_main_fragment mAmap_main_fragment;

    MotionEvent ev;

    private int selectedID = 1;

    SharedPreferences settings;

    private ProgressDialog loadingProgressDialog;

    /**
     * Builds the spinner dialog only if none exists; onCreate normally creates and hides one
     * first, and onDestroy sets it to null.
     */
    public void showLoadingHUD() {
        if(loadingProgressDialog == null) {
            loadingProgressDialog = ProgressDialog.show(context, null, null);
            loadingProgressDialog.setContentView(R.layout.progress_dialog);
            loadingProgressDialog.setCancelable(false);
            loadingProgressDialog.setIndeterminate(true);
        }

        if (loadingProgressDialog != null) {
            loadingProgressDialog.show();
        }
    }

    /**
     * Hides the dialog without dismissing it, so showLoadingHUD can reuse the same instance.
     */
    public void hideLoadingHUD() {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.hide();
        }
    }

    /**
     * Handles a relaunch of the running activity. Without a SchemeURL extra it clicks the
     * side-menu item whose index is in the extras. It then routes push extras and, if
     * force_to_walking is set, clicks menu item 1.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        Logger.log("onnewintent");
        if (intent != null) {
            super.onNewIntent(intent);
            Logger.log("onNewIntent");
            if (!intent.hasExtra("SchemeURL")) {

                Bundle b = intent.getExtras();
                if (b != null) {
                    // getInt returns 0 when DEFAULTPAGE_KEY is absent, so any intent that has
                    // extras but no key opens the item at index 0.
                    int index = b.getInt(MenuItem.DEFAULTPAGE_KEY);
                    ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(index)).performClick();
                }
            }
            setIsDisConnectedWristbandStatus();
        }

        // Push routing runs after the menu click, so a push page replaces the page that was just
        // selected.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            String pushFrom = extras.getString("push_from", "");
            if (!pushFrom.isEmpty()) {
                Logger.log("push from: " + pushFrom);
                openAppFromInvitePush(extras);
            }

            // Any exception from the click is swallowed, so a missing menu item just leaves the
            // current page in place.
            if (extras.getBoolean("force_to_walking", false)) {
                try {
                    if (resideMenu.getMenuItem(1) != null) {
                        onClick(resideMenu.getMenuItem(1));
                    }
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * Goes through performClick so the change takes the same onClick path as a user tap, including
     * its guest, network and activation checks.
     */
    public void changePage(MenuItem item) {
        ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(item.index)).performClick();
    }

    /**
     * Offers to open RegisterReVerify; cancelling just closes the dialog.
     */
    public void reActivate() {
        new AlertDialog.Builder(this)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(R.string.need_reActivate)
                .setPositiveButton(R.string.confirm,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                Intent i = new Intent(MainActivity.this, RegisterReVerify.class);
                                startActivity(i);
                            }

                        })
                .setNegativeButton(R.string.cancel, null).show();
    }

    /**
     * Picks the background from the userTheme preference that getProfileData stores. Theme 0 uses
     * the hour; theme 1 uses the calendar date; any other id leaves the background as it was. Each
     * branch sets a _b image on bgRelative and a second image on iv_bg_c, the overlay that the
     * walking animations fade out.
     */
    public void changeThemeBg() {
        Date date = new Date();
        Date cDate1 = null, cDate2 = null, cDate3 = null, cDate4 = null, cDate5 = null, cDate6 = null, cDate7 = null, cDate8 = null, cDate9 = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        SharedPreferences spTheme = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        int themeId = spTheme.getInt("userTheme", 0);
        Logger.log("mainactivity themeId:"+themeId+" 321");
        Drawable d;
        Logger.log("hour " + date.getHours());
        // Hour bands: 0-5 and 23 use theme1_4, 6-10 theme1_1, 11-17 theme1_2, 18-19 theme1_3 and
        // 20-22 theme1_5. For example, at 19:30 getHours is 19, which fails the first three tests
        // and passes the 18-to-20 test, giving theme1_3.
        if (themeId == 0) {
            if (date.getHours() < 6) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4);
                iv_bg_c.setBackground(d);
            } else if (date.getHours() >= 6 && date.getHours() < 11) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_1_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_1);
                iv_bg_c.setBackground(d);
            } else if (date.getHours() >= 11 && date.getHours() < 18) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_2_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_2);
                iv_bg_c.setBackground(d);
            } else if (date.getHours() >= 18 && date.getHours() < 20) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_3_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_3);
                iv_bg_c.setBackground(d);
            } else if (date.getHours() >= 20 && date.getHours() < 23) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_5_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_5);
                iv_bg_c.setBackground(d);
            } else if (date.getHours() >= 23) {

                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4);
                iv_bg_c.setBackground(d);
            }
        } else if (themeId == 1) {
            // Nine boundaries are parsed at midnight, the first one in the previous year, so the
            // period that crosses the new year is covered twice: from the first boundary and from
            // the last one onward.
            try {
                int year = Calendar.getInstance().get(Calendar.YEAR);
                cDate1 = sdf.parse("22/12/" + (year - 1));
                cDate2 = sdf.parse("21/03/" + year);
                cDate3 = sdf.parse("20/04/" + year);
                cDate4 = sdf.parse("23/07/" + year);
                cDate5 = sdf.parse("08/08/" + year);
                cDate6 = sdf.parse("08/10/" + year);
                cDate7 = sdf.parse("08/11/" + year);
                cDate8 = sdf.parse("07/12/" + year);
                cDate9 = sdf.parse("22/12/" + year);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Each band runs from its start boundary up to, but not including, the next one. The
            // equals test only matches the exact midnight instant and after covers the rest of
            // that day, so a moment on the start day of a band falls into that band.
            if ((date.after(cDate1) && date.before(cDate2)) || date.equals(cDate1)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8);
                iv_bg_c.setBackground(d);
            }  else if ((date.after(cDate2) && date.before(cDate3)) || date.equals(cDate2)) {

                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_1_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_1);
                iv_bg_c.setBackground(d);
            } else if ((date.after(cDate3) && date.before(cDate4)) || date.equals(cDate3)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_2_b);
                bgRelative.setBackground(d);

                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_2);
                iv_bg_c.setBackground(d);
            } else if ((date.after(cDate4) && date.before(cDate5)) || date.equals(cDate4)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_3_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_3);
                iv_bg_c.setBackground(d);
            } else if ((date.after(cDate5) && date.before(cDate6)) || date.equals(cDate5)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_4_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_4);
                iv_bg_c.setBackground(d);
            } else if ((date.after(cDate6) && date.before(cDate7)) || date.equals(cDate6)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_5_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_5);
                iv_bg_c.setBackground(d);
            } else if ((date.after(cDate7) && date.before(cDate8)) || date.equals(cDate7)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_6_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_6);
                iv_bg_c.setBackground(d);
            } else if ((date.after(cDate8) && date.before(cDate9)) || date.equals(cDate8)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_7_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_7);
                iv_bg_c.setBackground(d);
            } else if (date.after(cDate9) || date.equals(cDate9)) {
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8);
                iv_bg_c.setBackground(d);
            }
        }
    }

    /**
     * The order matters: the helpers and the DAO exist before the timers and uploads use them, the
     * content view is set before the views are looked up and the menu is attached, and the menu
     * exists before the push or walking page is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Logger.log("oncreate");
        // Registers with the Otto bus for the @Subscribe methods below; the matching unregister is
        // in onDestroy.
        BusProvider.instance().register(this);

        /*send id eventhough google play service is disable*/
        if(!GCMUtilities.instance().isGooglePlayServicesEnable()) {
            // Without Play Services, the stored alternative push ids are sent only when both the
            // user id and the channel id are non-empty; otherwise the stored GCM registration id
            // is sent if present.
            if(!PrefsHandler.instance().getPushBaiduUserId().isEmpty() && !PrefsHandler.instance().getPushBaiduChannelId().isEmpty()) {
                GCMHelper gcmHelper = new GCMHelper(this);
                gcmHelper.registerServer(PrefsHandler.instance().getPushBaiduUserId(), true, PrefsHandler.instance().getPushBaiduChannelId());
            }
        } else {
            if(!PrefsHandler.instance().getPushGCMRegId().isEmpty()) {
                GCMHelper gcmHelper = new GCMHelper(this);
                gcmHelper.registerServer(PrefsHandler.instance().getPushGCMRegId(), true);
            }
        }
        // sp and settings both point at the same preferences file.
        sp = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

        GCMRegistered();

        context = this;
        dao = new SqliteDAO(this);
        amapDel = new AmapDeleteRouteTrackingAPI(this);
        mWristbandSyncData = new WristbandSyncData(this);
        wristbandDatabase = new WristbandDatabase(this);
        // Needs wristbandDatabase from the line above, because the timer it starts is attached to
        // that object.
        setCopyCurrentStepTime();
        WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());
        Logger.log("onCreate isServiceReady " + isServiceReady + " WristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser()
                + " GetOldDeviceInfo = " + mWristbandAppHelper.GetOldDeviceInfo());

        // Created and hidden at once so later showLoadingHUD calls reuse it; getProfileData below
        // shows it again.
        loadingProgressDialog = ProgressDialog.show(context, null, null);
        loadingProgressDialog.setContentView(R.layout.progress_dialog);
        loadingProgressDialog.setIndeterminate(true);
        loadingProgressDialog.hide();

        // Runs before the content view is set; the HUD only needs the context assigned above.
        getProfileData();

        setTimer();

        // Copies the stored user id and session into the static fields that the upload methods put
        // into their request parameters.
        ApplicationController.userID = settings.getString("userId", "");
        ApplicationController.userSession = settings.getString("session", "");

        setContentView(R.layout.activity_main);
        actionBar = (ViewGroup) findViewById(R.id.layout_top);



        setUpMenu();

        bgRelative = (RelativeLayout) findViewById(R.id.rl_bg);
        iv_bg_c = (ImageView) findViewById(R.id.bg_alpha);
        changeThemeBg();

        // Schedules the one-hour PlayReceiver alarm.
        onClickSetup();

        Bundle extras = getIntent().getExtras();
        String pushFrom = "";
        if (extras != null) {
            pushFrom = extras.getString("push_from", "");
            if (!pushFrom.isEmpty()) {
                Logger.log("push from: " + pushFrom);
                openAppFromInvitePush(extras);
            }
        }

        // The starting animation runs only when no push chose a page, so the two do not compete
        // for main_fragment.
        if (pushFrom.isEmpty()) {
            walkingStartingAnimation();
        }

        setTimeOutCallBack();

        // Clears OTA mode so onBackPressed, which ignores the back key in OTA mode, works again.
        PreferenceManager.instance().setOTAMode(false);

        DBSyncHandler.instance().uploadDatabase(this, null);

        AlarmManagerHandler.instance().setApplicationContext(this);
        // Schedules DBSyncService through AlarmManagerHandler, passing the default foreground sync
        // interval for both timing arguments.
        AlarmManagerHandler.instance().setTaskAlarm(AlarmManagerHandler.ALARM_DB_ID, DBSyncService.class, AlarmManagerHandler.DEFAULT_FOREGROUND_SYNC_INTERVAL, AlarmManagerHandler.DEFAULT_FOREGROUND_SYNC_INTERVAL);

    }

    /**
     * Asks the server for invite counts but only acts on error code -7 by logging out; a
     * successful body and network errors are ignored.
     */
    public void getInviteNum() {
        GetInviteNumAPI inviteNumApi = new GetInviteNumAPI(this);

        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);

        inviteNumApi.setParams(params);
        inviteNumApi.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {

                Logger.log(response.toString());
                Gson gson = new Gson();
                UpdateResponse result = gson.fromJson(response, UpdateResponse.class);

                if (result.getErrorCode() != 0) {

                    if (result.getErrorCode() == -7) {
                        LogoutActivity.logout(MainActivity.this, result.getErrorMessage());
                    }

                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });

        inviteNumApi.getAPIData();
    }

    private void setUpMenu() {
        // attach to current activity;
        resideMenu = new ResideMenu(this);
        // The side menu is built with no shadow, a 0.7 scale and this activity as its click
        // listener, so every item click lands in onClick.
        resideMenu.setShadowVisible(false);
        resideMenu.setBackground(R.drawable.sidemenu_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.7f);
        resideMenu.setOnMenuClickListener(this);
        resideMenu.onStateChanged();

    }

    /**
     * Calls isMain(false) before opening the left menu; when hiding, the menu is simply closed.
     */
    public void showSliderMenu(boolean isShow) {
        if (isShow) {
            resideMenu.isMain(false);
            resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
        } else {
            resideMenu.closeMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes through resideMenu first, so what reaches the content views depends on
        // how it handles the event.
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Runs for every side-menu item. The background is refreshed, the previous item is deselected,
     * and selectedID is set to the tapped index, then put back to prevID by the branches that open
     * no page. Index 0 is matched by index; the others are matched by comparing the item title
     * with localized strings.
     */
    @Override
    public void onClick(View view) {

        bgRelative = (RelativeLayout) findViewById(R.id.rl_bg);
        iv_bg_c = (ImageView) findViewById(R.id.bg_alpha);
        changeThemeBg();

        int prevID = selectedID;

        Boolean sameFragment = true;
        closeMenu = true;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(false);

        SharedPreferences sp = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

        // The item's tag must hold an Integer, because the cast unboxes it.
        int index = (int) view.getTag();

        String title = "";
        if (view instanceof ResideMenuItem) {
            title = ((ResideMenuItem) view).getTitle();
        }
        selectedID = index;

        if (index == 0) {//Profile
            changeFragment(new ProfileFragment(), "toProfile");
            selectedID = 0;
        } else if (getResources().getString(R.string.sm_walking).equals(title)) {

            // Shows an empty page, fades the overlay out, and only when the fade ends swaps in the
            // walking fragment. The fade lasts blurTime (2500 ms) unless isBlur is set, in which
            // case it lasts 100 ms.
            changeFragment(new EmptyFragment(), "toEmpty");
            final ImageView iv = (ImageView) findViewById(R.id.bg_alpha);
            iv.clearAnimation();
            Animation am = new AlphaAnimation(1.0f, 0.0f);
            SharedPreferences sp1 = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
            boolean isBlur = sp1.getBoolean("isBlur", false);
            MyUtilities.haveAnimationDone = isBlur;
            Logger.log("isBlurrrr " + isBlur);
            if (!isBlur) {
                am.setDuration(blurTime);
            } else {
                am.setDuration(100);
            }
            am.setFillAfter(true);
            iv.startAnimation(am);

            // This local copy shadows the field so the posted runnable can write the tapped index
            // back after the fragment change; changeFragment with toWalk has already set the field
            // to 1.
            final int selectedID = index;
            am.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {

                }

                @Override
                public void onAnimationRepeat(Animation arg0) {

                }

                @Override
                public void onAnimationEnd(Animation arg0) {
                    // Posts to the main looper so the fragment swap runs after the animation
                    // callback returns.
                    new Handler(Looper.getMainLooper())
                            .post(new Runnable() {

                                @Override
                                public void run() {
                                    if (mWalking_fragment == null) {
                                        mWalking_fragment = new WalkingFragment();
                                    } else if (mWalking_fragment != null) {
                                        mWalking_fragment.updateValue();
                                    }
                                    changeFragment(mWalking_fragment, "toWalk");
                                    MainActivity.this.selectedID = selectedID;
                                }
                            });

                }
            });
        } else if (getResources().getString(R.string.amap_main_title).equals(title)) {

            // A new map fragment is made on each selection; keeping it in the field lets
            // stepInfoReceiver see whether one exists.
            mAmap_main_fragment = new Amap_main_fragment();
            changeFragment(mAmap_main_fragment, "toAmap");
            selectedID = index;
        } else if (getResources().getString(R.string.sm_sleeping).equals(title)) {//Sleeping
            // Sleeping, health and the wristband item only show the Bluetooth-support dialog and
            // restore the previous selection.
            WristbandDialog.showDialog(getResources().getString(R.string.android_min_bluetooth_support), this, getString(R.string.ok_btn));
            selectedID = prevID;
        } else if (getResources().getString(R.string.sm_ekg).equals(title)) {//Health
            WristbandDialog.showDialog(getResources().getString(R.string.android_min_bluetooth_support), this, getString(R.string.ok_btn));
            showSliderMenu(false);
            selectedID = prevID;

        } else if (getResources().getString(R.string.sm_community).equals(title)) {
            // Guests get a registration dialog instead of the community page; Register now opens
            // OnboardingActivity with force_show set.
            if (UserStore.instance().isGuest()) {
                selectedID = prevID;
                sameFragment = false;

                WristbandDialog.showDialog("", getString(R.string.guest_register_dialog_content), this,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                Intent intent = new Intent(MainActivity.this, OnboardingActivity.class);
                                intent.putExtra("force_show", true);
                                startActivity(intent);
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        },
                        getString(R.string.register_now), getString(R.string.cancel), true);
            } else {
                // While online, the menu stays open (closeMenu false) and the current step report
                // is uploaded first; the page change happens only in the callback. Because
                // selectedID is already the tapped index, that item looks selected while the
                // upload runs.
                if (NetworkManager.checkInternetConnected(this)) {
                    sameFragment = true;
                    closeMenu = false;

                    WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
                    // Passing true (backend mode) shows no HUD and calls onFinish as soon as the
                    // statistics upload succeeds, before the database upload runs.
                    upLoadDBToSetver(context, new FunctionCallBack() {
                        @Override
                        public void onFinish(String response) {
                            // If is_activated is false, the reactivation dialog is shown instead;
                            // fromProfile is set so the next onResume fetches the profile again.
                            if (sp.getBoolean("is_activated", false)) {
                                changeFragment(new CommunityMainPage(), "toCommunity");
                                selectedID = index;
                            } else {
                                SharedPreferences settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                                SharedPreferences.Editor PE = settings.edit();
                                PE.putBoolean("fromProfile", true);
                                PE.commit();
                                reActivate();
                                selectedID = prevID;
                            }

                            resideMenu.closeMenu();
                        }

                        // On upload failure the tapped item is deselected, the previous one is
                        // reselected and a toast is shown; the menu stays open because closeMenu
                        // was cleared.
                        @Override
                        public void onError(Exception e) {
                            Logger.log("onError left menu upLoadDBToServer ");
                            Logger.error(e);
                            view.setSelected(false);
                            selectedID = prevID;
                            ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
                            showToast(getString(R.string.community_upload_step_api_fail));
                        }
                    }, true);
                } else {
                    // Offline, the previous selection is restored without any message.
                    selectedID = prevID;

                    sameFragment = false;
                }
            }
        } else if (getResources().getString(R.string.sm_wristbancd).equals(title)) {
            WristbandDialog.showDialog(getResources().getString(R.string.android_min_bluetooth_support), this, getString(R.string.ok_btn));
            showSliderMenu(false);
            selectedID = prevID;

        } else if (getResources().getString(R.string.sm_alarm).equals(title)) { //Alarm
            changeFragment(new AlarmMainFragment(true), "toAlarm");
            selectedID = index;
        } else if (getResources().getString(R.string.sm_setting).equals(title)) {//Setting
            changeFragment(new SettingPage(), "toSetting");
            selectedID = index;
        }

        Logger.log("prev ID " + prevID + " " + selectedID);

        // Marks only selectedID as selected, which also undoes the deselect done at the top when
        // the selection was restored.
        for (int i = 0; i < resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).size(); i++) {
            if (i == selectedID) {
                ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(i)).setSelected(true);
            } else {
                ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(i)).setSelected(false);
            }
        }

        if (closeMenu) {
            resideMenu.closeMenu();
        }

    }

    /**
     * True when the active network is connected or connecting; false when there is no connectivity
     * service or no active network.
     */
    public boolean hasInternetConnected() {
        boolean ret = false;

        ConnectivityManager cmgr = (ConnectivityManager) this.context
                .getSystemService(this.context.CONNECTIVITY_SERVICE);

        if (cmgr == null) {
            ret = false;
        } else {
            final NetworkInfo networkInfo = cmgr.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnectedOrConnecting()) {
                ret = true;
            }
        }

        return ret;
    }

    public void openWristband() {
        Intent intent = new Intent(this, WristbandSetupActivity.class);
        startActivity(intent);
    }

    public void showActionbar() {
    }

    /**
     * One-shot override: the next changeFragment runs even while the activity is paused or
     * stopped, and then clears the flag.
     */
    boolean mustChanged = false;

    public void mustChange() {
        mustChanged = true;
    }

    /**
     * Replaces the main page. Unless mustChanged is set, it does nothing while the activity is
     * stopped or paused. For a menu-page tag it first pops the whole back stack, so overlays such
     * as web views or QR screens go away. If commit throws because the state was already saved, it
     * retries with commitAllowingStateLoss and reports the exception.
     */
    public void changeFragment(Fragment targetFragment, String tag) {
        if (mustChanged) {
            mustChanged = false;
        } else {
            if (isActivityStop || isPause) {
                return;
            }
        }

        if (getFragmentManager().getBackStackEntryCount() > 0) {
            // Compared case-insensitively, so MenuItem's toAMap also matches toAmap; a tag not in
            // this list keeps the back stack.
            if (tag.equalsIgnoreCase("toProfile") || tag.equalsIgnoreCase("toEmpty") || tag.equalsIgnoreCase("toWalk") || tag.equalsIgnoreCase("toAmap")
                    || tag.equalsIgnoreCase("toSleep") || tag.equalsIgnoreCase("toMitacEKG") || tag.equalsIgnoreCase("toCommunity")
                    || tag.equalsIgnoreCase("toWristband") || tag.equalsIgnoreCase("toAlarm") || tag.equalsIgnoreCase("toSetting")) {
                // popBackStackImmediate removes one entry at a time synchronously, so the loop
                // ends once the count reaches zero.
                while (getFragmentManager().getBackStackEntryCount() > 0) {
                    getFragmentManager().popBackStackImmediate();
                }
            }
        }

        Logger.log("change fragment: " + tag);
        resideMenu.clearIgnoredViewList();

        try {
            getFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        } catch (IllegalStateException e) {
            getFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();

            Crashlytics.logException(e);
        }

        // An exact, case-sensitive match; showing the walking page always resets selectedID to 1
        // and starts the wristband.
        if(tag.compareTo("toWalk") == 0) {
            selectedID = 1;
            showActionbar();
            startWristband();
        }
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * Launch version of the walking transition: shows an empty page, fades the overlay over
     * blurTime or 300 ms with isBlur, then on the main looper shows the shared walking fragment
     * and marks menu item 1.
     */
    public void walkingStartingAnimation() {
        Logger.log("animation from activity");
        changeFragment(new EmptyFragment(), "toEmpty");
        ImageView iv = (ImageView) findViewById(R.id.bg_alpha);
        iv.setVisibility(View.VISIBLE);
        final ViewPropertyAnimator am = iv.animate().alphaBy(1.0f).alpha(0.0f);
        SharedPreferences sp1 = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        boolean isBlur = sp1.getBoolean("isBlur", false);
        SharedPreferences.Editor PE = settings.edit();

        if (!isBlur) {
            am.setDuration(blurTime);
        } else {
            am.setDuration(300);
        }

        am.setListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                new Handler(Looper.getMainLooper())
                        .post(new Runnable() {

                            @Override
                            public void run() {
                                if (mWalking_fragment == null) {
                                    mWalking_fragment = new WalkingFragment();
                                }

                                changeFragment(mWalking_fragment, "toWalk");
                                selectedID = 1;
                                ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
                            }
                        });

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });

        am.start();
    }

    @Override
    public void onBackPressed() {
        // In OTA mode the back key does nothing. Otherwise, with the menu open, back goes to the
        // home screen and finishes this activity, and with the menu closed it opens the menu. The
        // fragment back stack is never popped here.
        if (!PreferenceManager.instance().isOTAMode()) {
            Logger.log("stack count: " + getFragmentManager().getBackStackEntryCount());
            if (resideMenu.isOpened()) {
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_HOME);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            } else {
                resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
            }
        }
    }

    /**
     * Fetches the profile, and on error code 0 stores it in preferences and dispatches a UserStore
     * UPDATE action. The HUD is hidden on both the success and error paths. Other error codes only
     * skip the update.
     */
    public void getProfileData() {
        showLoadingHUD();

        ProfileAPI profileData = new ProfileAPI(this);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);

        profileData.setParams(params);
        profileData.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("profile server response Here" + response.toString());

                Gson g = new Gson();
                Json_profile_receive j = g.fromJson(response.toString(),
                        Json_profile_receive.class);
                Logger.log("response parse error " + j.getErrorCode() + "  ");

                if (j.getErrorCode() == 0) {
                    Json_profile_result result = j.getResultInfo();
                    SharedPreferences sharedPref = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                    sharedPref.edit();
                    SharedPreferences.Editor PE = sharedPref.edit();
                    PE.putString("username", result.getUserName());
                    PE.putString("birthday", result.getBirthday());
                    PE.putString("height", result.getHeight());
                    PE.putString("weight", result.getWeight());
                    PE.putString("gender", result.getGender());
                    PE.putString("userIcon", result.getProPicPath());
                    PE.putString("userEmail", result.getEmail());
                    PE.putString("userPhone", result.getMobile());
                    PE.putInt("userTheme", result.getThemeId());
                    // isEmail is true for any non-empty email.
                    PE.putBoolean("isEmail", !result.getEmail().toString().equals(""));
                    PE.putInt("avatar", result.getAvatar());
                    // accStatus 0 stores is_activated false, which makes the community item show
                    // the reactivation dialog.
                    PE.putBoolean("is_activated", result.getAccStatus() != 0);
                    PE.commit();

                    Crashlytics.setUserIdentifier(ApplicationController.userID);
                    Crashlytics.setUserName(result.getUserName());

                    // Sends the same profile to the flux Dispatcher so UserStore reflects the
                    // server values, including session and theme.
                    Action action = new Action(Action.ActionType.UPDATE);
                    action.addData("UserStore_UserID", result.getUserId());
                    action.addData("UserStore_Email", result.getEmail());
                    action.addData("UserStore_Gender", result.getGender());
                    action.addData("UserStore_Icon", result.getProPicPath());
                    action.addData("UserStore_Height", result.getHeight());
                    action.addData("UserStore_Height_Unit", result.getHeightUnit());
                    action.addData("UserStore_Weight", result.getWeight());
                    action.addData("UserStore_Weight_Unit", result.getWeightUnit());
                    action.addData("UserStore_Mobile", result.getMobile());
                    action.addData("UserStore_Sns_ID", result.getSnsId());
                    action.addData("UserStore_User_Name", result.getUserName());
                    action.addData("UserStore_Session", result.getSession());
                    action.addData("UserStore_Birthdate", result.getBirthday());
                    action.addData("UserStore_Account_Status", result.getAccStatus());
                    action.addData("UserStore_Use_Wristband", result.getIsBrand());
                    action.addData("UserStore_Avatar", result.getAvatar());
                    action.addData("UserStore_Theme_ID", result.getThemeId());
                    Dispatcher.instance().dispatch(action);
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });

        profileData.getAPIData();
    }

    @Override
    public void onResume() {
        // Subscribes first and then calls onStateChanged by hand, so store changes made while
        // paused are applied now.
        super.onResume();

        CheckForceUpdate();

        ProductFavorStore.instance().subscribe(this);
        DevicePairingStore.instance().subscribe(this);

        onStateChanged();

        Logger.log("onresume" + MyUtilities.haveAnimationDone);


        // A missing banner file is flagged and fetched here; an unconditional fetch with a
        // listener follows below.
        File file = new File(BannerData.bannerFilePath);
        if (!file.exists()) {

            BannerData.setFileIsCrashed(context, true);
            Logger.log("file not exists");
            BannerViaServer server = new BannerViaServer(context);
            server.getBannerFromServer(context);

        } else {
            Logger.log("fileexists");
        }


        UpdateStatisticsData(this, null);

        BannerViaServer server = new BannerViaServer(this, new BannerUpdatedListener() {

            @Override
            public void onBannerUpdated() {
                // Waits 50 ms before refreshing, and the banner is only refreshed when the walking
                // fragment is visible.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        if (mWalking_fragment != null && mWalking_fragment.isVisible()) {
                            mWalking_fragment.setBanner();
                        }
                    }
                }, 50);
            }

            @Override
            public void onBannerSequenceUpdated() {

            }
        });
        server.getBannerFromServer(this);

        // selectedID 1 is the walking item, so returning to that page rebuilds or reuses the
        // fragment and reselects the item.
        if (selectedID == 1) {
            if (mWalking_fragment == null) {
                mWalking_fragment = new WalkingFragment();
            }
            changeFragment(mWalking_fragment, "toWalk");
            selectedID = 1;
            ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
        }


        SharedPreferences idtSP = getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
        idtSP.getString("WRISTBAND_SERIAL_NO", "fail");
        Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

        updateWrsitbandServerStatus();


        Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

        // Receivers stay registered across pause and are removed only in onDestroy, so they are
        // unregistered quietly before registering again to avoid duplicates.
        IntentFilter filter = new IntentFilter("com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
        unregisterReceiverQuietly(stepInfoReceiver);
        registerReceiver(stepInfoReceiver, filter);

        // Outside IDT mode, the device is marked as changed before startWristband runs.
        if (!mWristbandAppHelper.getWristbandIsIDTMode()) {
            isChangedDevcie = true;
        }
        startWristband();

        // fromProfile is a one-shot flag: it is cleared before the profile is fetched again, so
        // one activation check triggers one refresh.
        if (getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("fromProfile", false)) {
            SharedPreferences.Editor ED = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).edit();
            ED.putBoolean("fromProfile", false);
            ED.commit();
            getProfileData();
        }

        // Listens for new_day_update broadcasts while the activity lives; the handler refreshes
        // banners and reschedules the hourly alarm.
        unregisterReceiverQuietly(newDayUpdateReceiver);
        registerReceiver(newDayUpdateReceiver, new IntentFilter("new_day_update"));

        if (SocialManager.instance().isSocialSinaAccLogin(this)) {
            SocialManager.instance().requestWeiboToken(this);
        }

        // A push that arrived through the bus opens its page now and is cleared, so it runs once.
        if (_notificationBundle != null) {
            openAppFromInvitePush(_notificationBundle);
            _notificationBundle = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Unsubscribes so no store callbacks arrive while paused; onResume catches up by calling
        // onStateChanged.
        ProductFavorStore.instance().unsubscribe(this);
        DevicePairingStore.instance().unsubscribe(this);

        // Reset so the first step broadcast after the next resume uploads the report and
        // statistics again.
        isUploadStepAfterResume = false;

        SharedPreferences idtSP = getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
        idtSP.getString("WRISTBAND_SERIAL_NO", "fail");
        Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

        Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

        if(context != null) {
            // Saves the latest step info into the report before the activity leaves the
            // foreground.
            WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
        }


        DeviceType type = Util.getSelectedDeviceType(this);

        if( type != null && (DeviceType.PHONE.ordinal() != type.ordinal() ) ) {
        }

        Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

    }

    public void startWristband() {
        mWristbandAppHelper.StartWristband();
    }

    /**
     * Uses the application context and centers the toast on screen.
     */
    public void showToast(String msg) {
        Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered, as
     * on the first onResume; that case is only logged.
     */
    private void unregisterReceiverQuietly(BroadcastReceiver receiver) {
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.log("IllegalArgumentException on unregesiter");
        }
    }

    @Override
    public void onDestroy() {
        // Removes the HUD for good and stores the destroy time under BlurTime.
        super.onDestroy();
        if (loadingProgressDialog != null) {
            loadingProgressDialog.cancel();
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }
        SharedPreferences.Editor ed = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).edit();
        Logger.log("blur time set");
        ed.putLong("BlurTime", new Date().getTime());
        ed.commit();

        try {
            unregisterReceiver(stepInfoReceiver);
            unregisterReceiver(newDayUpdateReceiver);
        } catch (IllegalArgumentException e) {
            Logger.log("IllegalArgumentException on unregesiter");
        }

        // Stops the timer that drives copyCurrentStepHandler.
        if (wristbandDatabase != null) {
            wristbandDatabase.stopTimer();
        }

        ApplicationController.clearAppPropertyStatus();
        // Matches the register in onCreate so the bus no longer calls the @Subscribe methods.
        BusProvider.instance().unregister(this);
    }

	/**
	 * Turns the helper's sync timestamp into a localized label. A non-empty value needs at least
	 * nine characters: positions 0-3, 4-5 and 6-7 hold three fields, the middle part runs up to
	 * the last character, and the last character is a weekday digit. An empty value gives the
	 * syncing text.
	 */
	private String getSyncDate() {
		String finalDate = mWristbandAppHelper.getSyncDateTimeForLoadingDialog();

		String week = null;
		if (finalDate.length() != 0) {
			// For a 13-character value, tempTime[3] takes characters 8 to 11 and character 12 is
			// left for the weekday test.
			String tempTime[] = { finalDate.substring(0, 4), finalDate.substring(4, 6), finalDate.substring(6, 8), finalDate.substring(8, finalDate.length() - 1) };
			Logger.log("gey year " + tempTime[0] + tempTime[1] + tempTime[2] + tempTime[3]);
			// Weekday digits map 1 to Sunday through 7 to Saturday; any other character leaves
			// week null in the formatted text.
			if ("1".equals(finalDate.substring(finalDate.length() - 1))) {
				week = getResources().getString(R.string.sun);
			} else if ("2".equals(finalDate.substring(finalDate.length() - 1))) {
				week = getResources().getString(R.string.mon);
			} else if ("3".equals(finalDate.substring(finalDate.length() - 1))) {
				week = getResources().getString(R.string.tue);
			} else if ("4".equals(finalDate.substring(finalDate.length() - 1))) {
				week = getResources().getString(R.string.web);
			} else if ("5".equals(finalDate.substring(finalDate.length() - 1))) {
				week = getResources().getString(R.string.thur);
			} else if ("6".equals(finalDate.substring(finalDate.length() - 1))) {
				week = getResources().getString(R.string.fri);
			} else if ("7".equals(finalDate.substring(finalDate.length() - 1))) {
				week = getResources().getString(R.string.sta);
			}

			// wristband_updatedInfo takes five arguments in this order: the three date fields, the
			// time part and the weekday.
			finalDate = String.format(getResources().getString(R.string.wristband_updatedInfo), tempTime[0], tempTime[1], tempTime[2], tempTime[3], week);
		}
		if (StringUtil.isNullOrEmpty(finalDate)) {
			finalDate = getString(R.string.wristband_setting_syncing);
		}

		return finalDate;
	}

	/**
	 * Message codes for syncDataHandler, plus the one-minute wait (60,000 ms) before the sync
	 * dialog gains its cancel button.
	 */
	static class SyncDataHandler {
		public static final int SHOW_CANCEL_BUTTON_DELAYTIME = 1 * 60 * 1000;// 1 min
		public static final int SHOW_LOADING_DIALOG = 0;
		public static final int CANCEL_LOADING_DIALOG = 1;
		public static final int DISCONNECT_WRISTBAND = 2;
		public static final int UPDATE_LOADING_DIALOG = 3;
		public static final int CANCEL_AND_RECONNECT_WRISTBAND = 4;
	}

	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity and every
	 * dialog update lands on that thread.
	 */
	Handler syncDataHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == SyncDataHandler.SHOW_LOADING_DIALOG) {

				wristbandDialog.showLoadingDialog(context, getSyncDate(), false);
				Logger.log("showLoadingDialog");

			} else if (msg.what == SyncDataHandler.CANCEL_LOADING_DIALOG) {

				if (wristbandDialog != null) {
					wristbandDialog.cancelLoadingDialog();
				}

				Logger.log("showLoadingDialog cancel");
			} else if (msg.what == SyncDataHandler.DISCONNECT_WRISTBAND) {
				// Sent 100 ms after mWristbandSyncData reports DISCONNECT at sync start.
				Logger.log("syncdata DISCONNECT_WRISTBAND doDisconnect");
				// syncData failed => disconnect wristband
				doDisconnect();

			} else if (msg.what == SyncDataHandler.UPDATE_LOADING_DIALOG) {
				// After one minute the loading dialog gains a cancel button; pressing it marks the
				// sync cancelled, disconnects the wristband and closes the dialog.
				wristbandDialog.updateLoadingDialog(context, "", getSyncDate(), getString(R.string.as_cancel), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						mWristbandSyncData.setCancelSync();
						Logger.log("cancelsync doDisconnect");
						doDisconnect();
						dialog.cancel();
						dialog.dismiss();
					}
				}, getString(R.string.cancel), null, false);
			} else if (msg.what == SyncDataHandler.CANCEL_AND_RECONNECT_WRISTBAND) {
				Logger.log("MainActivity CANCEL_AND_RECONNECT_WRISTBAND cancel syncdata and reconnect device");
				// Reconnects only when a latest device is known, after flagging the sync data as
				// cancelled for reconnect.
				WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
				if (device != null) {
					mWristbandSyncData.setIsCanncelReConnectWrisband();
					doConnectAndSetTimeout(device.deviceAddress, " CANCEL_AND_RECONNECT_WRISTBAND");
				}
			}
		}

	};

    Handler copyCurrentStepHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            // Any message copies the current step info into the report; the wristbandDatabase
            // timer sends them.
            WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
        }
    };


    public void cancelSyncdataDailog() {
        // Queued with no delay, so the dialog closes on the handler's thread after already queued
        // messages.
        syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.CANCEL_LOADING_DIALOG, 0);
    }

    /**
     * Syncs the wristband and always ends by calling listener, either at once or from the sync
     * callback. Without a connection, or when no sync is due and neither first sync nor im forces
     * one, or outside IDT mode, it only refreshes the local reports. Otherwise it shows the
     * loading dialog and starts mWristbandSyncData.
     */
    public void syncData(final Context ctx, final WristbandCallBack<Boolean> listener, final boolean im, final WristbandAppHelper.SyncType syncType) {
        if(ctx == null) {
            return;
        }

        final WristbandAppHelper wristband = new WristbandAppHelper(ctx);

        Logger.log("syncData check connectState");
        // connectState(false) checks the link without showing a toast.
        if (!connectState(false)) {
            switch (wristband.checkNeedSyncDate(syncType)){
                case DAY:{
                    WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());
                    break;
                }
                default:
                    break;
            }
            WristbandDatabase.updateCurrentStepReport(ctx, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
            listener.callback(0, true);
            return;
        }

        Logger.log("syncData check connectState connected ");

        Logger.log("wristband.checkNeedSyncDate() = " + wristband.checkNeedSyncDate(syncType) + " wristband.IsFirstTimeSync() = " + wristband.IsFirstTimeSync());
        // A DateType of NULL means no sync is due; im forces a sync anyway, but only in IDT mode.
        if ((WristbandAppHelper.DateType.NULL == wristband.checkNeedSyncDate(syncType) && !wristband.IsFirstTimeSync() && !im) || !wristband.getWristbandIsIDTMode()) {
            WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
            listener.callback(0, true);
            return;
        } else {
            Logger.log("Start sync data");
            WristbandCallBack<Boolean> lis = new WristbandCallBack<Boolean>() {
                @Override
                public void callback(int errorCode, Boolean t) {
                    Logger.log("Start sync data callback errorCode = " + errorCode + " successfully = " + t);
                    syncDataHandler.removeMessages(SyncDataHandler.UPDATE_LOADING_DIALOG);
                    // Clears every pending message, including a queued DISCONNECT and the
                    // one-minute cancel-button update, before the dialog is closed below.
                    syncDataHandler.removeCallbacksAndMessages(null);
                    if (t && errorCode != WristabndException.ERROR_CODE_NO_CONNECT) {
                        if(wristband.IsFirstTimeSync()) {
                            WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());
                        } else {
                            switch (wristband.checkNeedSyncDate(syncType)){
                                case DAY:{
                                    WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());
                                    break;
                                }
                                default:
                                    break;
                            }
                        }
                        WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
                    }
                    listener.callback(errorCode, t);
                    if(connectionStateHandler != null) {
                        connectionStateHandler.onDeviceConnected("");
                    }
                    cancelSyncdataDailog();
                }
            };
            // The dialog appears right away and its cancel button is added after
            // SHOW_CANCEL_BUTTON_DELAYTIME unless the callback removes that message first.
            syncDataHandler.sendEmptyMessage(SyncDataHandler.SHOW_LOADING_DIALOG);
            syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.UPDATE_LOADING_DIALOG, SyncDataHandler.SHOW_CANCEL_BUTTON_DELAYTIME);
            switch (mWristbandSyncData.syncData(lis, syncType)) {
                case DISCONNECT:
                    // A DISCONNECT result schedules a disconnect 100 ms later; the other results
                    // wait for the callback.
                    syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.DISCONNECT_WRISTBAND, 100);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 1 * 30 * 60 * 1000 = 1,800,000 ms, the 30-minute period of the upload timer.
     */
    int updateTime = 1 * 30 * 60 * 1000;

    //Start Uploading data after 10 secs
	int delayTime = 10000;

	private void setCopyCurrentStepTime() {
		// The timer posts to copyCurrentStepHandler, which copies the current steps into the
		// report.
		wristbandDatabase.setTimer(copyCurrentStepHandler);
	}

	private void setTimer() {
        // Passes the 30-minute updateTime and the 10-second delayTime; each tick reaches
        // taskUploadDBHandler.
        timerTaskFunction = new TimerTaskFunction(this, taskUploadDBHandler);
        timerTaskFunction.setTimer(updateTime, delayTime);
        timerTaskFunction.startTimer();
    }

    /**
     * Static upload chain: route tracking, then the step statistics, then the database through
     * DBSyncHandler. ctx must be a MainActivity because of the cast. In foreground mode the HUD is
     * shown and functionCallBack completes only after the database upload; in backend mode
     * functionCallBack completes after the statistics step and the database upload runs without a
     * callback.
     */
    public static void upLoadDBToSetver(final Context ctx, final FunctionCallBack functionCallBack, final boolean backendUploadDB) {
        if (ctx == null) {
            return;
        }

        Logger.log("upLoadDBToServer ");
        final MainActivity act = (MainActivity) ctx;

        if (act != null && !backendUploadDB) {
            act.showLoadingHUD();
        }

        // The step report is refreshed only after the routes are done, so the statistics below
        // include it.
        uploadAmap(ctx, new FunctionCallBack() {
            @Override
            public void onFinish(String response) {
                Logger.log("uploadAmap complete");

                WristbandDatabase.updateCurrentStepReport(ctx, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
                UpdateStatisticsData(ctx, new FunctionCallBack() {
                    @Override
                    public void onFinish(String response) {

                        // In backend mode the HUD is hidden and the caller is notified before the
                        // database upload starts.
                        if (backendUploadDB) {
                            if (act != null) {
                                act.hideLoadingHUD();
                            }

                            if (functionCallBack != null) {
                                functionCallBack.onFinish("");
                            }

                            DBSyncHandler.instance().uploadDatabase(ctx, null);

                        } else {
                            // In foreground mode DBSyncHandler receives the caller's callback, so
                            // completion waits for the database upload.
                            DBSyncHandler.instance().uploadDatabase(ctx, functionCallBack);
                        }


                    }

                    @Override
                    public void onError(Exception e) {
                        if (functionCallBack != null) {
                            functionCallBack.onError(e);
                        }

                        if (act != null) {
                            act.hideLoadingHUD();
                        }
                    }
                });
            }

            @Override
            public void onError(Exception e) {

                if (functionCallBack != null) {
                    functionCallBack.onError(e);
                }

                if (act != null) {
                    act.hideLoadingHUD();
                }
            }
        });


    }


    /**
     * Posts the walking database to uploadDB.do under the icon parameter. Result 1 calls onFinish;
     * error -7 logs the user out without calling the callback; any other failure calls
     * onError(null).
     */
    private static void upLoadDB(final Context ctx, final FunctionCallBack functionCallBack) {
        final MainActivity act = (MainActivity) ctx;

        if (UPLOAD_DB) {

            WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN_API + "uploadDB.do");
            Logger.log("walkingSDKManager.getDB() = " + WalkingSdkManager.instance().getDB());
            Logger.log("DBManager2.getInstance(c).getDB() = " + DBManager2.instance().getDB());
            // The upload carries WalkingSdkManager's database; DBManager2's is only logged for
            // comparison.
            up.addParam("icon", WalkingSdkManager.instance().getDB());

            up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

                @Override
                public void onResponse(String response) {

                    if (act != null) {
                        act.hideLoadingHUD();
                    }

                    Gson gson = new Gson();
                    UpdateResponse result = gson.fromJson(response, UpdateResponse.class);
                    if (result.getResult() == 1) {
                        if (functionCallBack != null) {
                            functionCallBack.onFinish(response);
                        }
                    } else {
                        if (result.getErrorCode() == -7) {
                            if (ctx instanceof MainActivity) {
                                MainActivity act = (MainActivity) ctx;
                                LogoutActivity.logout(act, result.getErrorMessage());
                            }
                        } else {
                            if (functionCallBack != null) {
                                functionCallBack.onError(null);
                            }
                        }
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {

                    if (act != null) {
                        act.hideLoadingHUD();
                    }

                    if (functionCallBack != null) {
                        functionCallBack.onError(error);
                    }
                }
            });
            up.execute(ctx);

        } else {
            Logger.log("Disable Upload DB Funciton");
        }
    }

    Handler taskUploadDBHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // what 1 restarts the timer; any other tick uploads statistics, but only while context
            // is set.
            if (msg.what == 1) {
                timerTaskFunction.resetTimer();
            } else {
                if (context != null) {
                    UpdateStatisticsData(context, null);
                }
            }
        }
    };


    String sequenceNum = "";
    /**
     * Static flags recording which sources have sent steps in this process; broadcasts with a null
     * source are filtered by them.
     */
    private static boolean _wristbandFound = false;
    private static boolean _inappFound = false;

    /**
     * Chooses which step broadcasts count. Wristband steps are dropped while the phone is
     * selected; in-app steps are dropped while another device is selected and connected;
     * null-source steps are dropped once both sources were seen, or when only one was seen and it
     * does not match the selection. For example, with a wristband selected but not connected, an
     * in-app broadcast of 120 steps passes and is displayed.
     */
    StepInfoBroadcastReceiver stepInfoReceiver = new StepInfoBroadcastReceiver() {
        @Override
        public void onStep(String source, long steps, float distance, float time, float calories) {
            String s = "MainActivity Receiver source " + source + " steps " + steps + " distance " + distance + " time " + time + " calories = " + calories + "  firstStepInfo = " + WalkingFragment.getFirstStepInfo();

            Logger.log(s);

            // Negative counts are reported to Crashlytics and dropped without updating any view.
            if (steps < 0) {
                Crashlytics.setString("MainActivity onStep", s);
                Crashlytics.logException(new Exception("Unexpected step value exception"));
            } else {

                if (source != null) {
                    // A matching source sets its found flag before the selection check, so even
                    // dropped broadcasts change how null-source ones are handled later.
                    if (source.equals("wristband")) {
                        _wristbandFound = true;

                        if (getSelectedDeviceType() == DeviceType.PHONE) {
                            return;
                        }
                    } else if (source.equals("inapp")) {
                        _inappFound = true;

                        // The in-app count still shows while a selected wristband is disconnected.
                        if (getSelectedDeviceType() != DeviceType.PHONE && WristbandAppHelper.WristbandConnectedType.CONNECTED == WristbandAppHelper.getConnectedWristbandStatus()) {
                            return;
                        }
                    }

                } else { // source is null
                    // With neither flag set, a null-source broadcast always passes.
                    if (_wristbandFound && _inappFound) {
                        return;
                    } else if (_wristbandFound) {
                        if (getSelectedDeviceType() != DeviceType.PHONE) {
                            return;
                        }
                    } else if (_inappFound) {
                        if (getSelectedDeviceType() == DeviceType.PHONE) {
                            return;
                        }
                    }
                }

                if (mWalking_fragment != null) {
                    mWalking_fragment.displayData(steps, distance, time, calories);
                }

                if (mAmap_GPS != null)
                    mAmap_GPS.updateStep(steps);

                if (mAmap_RTS != null)
                    mAmap_RTS.updateStep(steps);

                if (mAmap_main_fragment != null) {

                }

                // Only the first accepted broadcast after each resume uploads the report and
                // statistics; onPause clears the flag.
                if (!isUploadStepAfterResume) {
                    WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
                    UpdateStatisticsData(MainActivity.this, null);
                    isUploadStepAfterResume = true;
                }

                // Caches counts only when positive and changed, only when a non-phone type is
                // selected, and only for a known latest device, keyed by its address.
                // lastCacheSteps changes only after a save, so an unsaved count is retried on the
                // next broadcast.
                if (steps > 0) {
                    if (lastCacheSteps != steps) {
                        DeviceType type = getSelectedDeviceType();

                        // not save record if current mode is phone
                        boolean needStore = false;
                        if (type != null && type.ordinal() != DeviceType.PHONE.ordinal()) {
                            needStore = true;
                        }

                        if (needStore) { // save data when not use in-app pedometer
                            WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
                            if (device != null) {
                                PreferenceManager.instance().saveWalkingDataToCache(device.getDeviceAddress(), steps, distance, time, calories);
                                lastCacheSteps = steps;
                            }

                        }
                    }
                }
            }
        }
    };

    NetworkManager mNetworkManager = new NetworkManager();

    BroadcastReceiver newDayUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Uses the receiver's context for the banner fetch and refreshes the banner 50 ms
            // after an update if the walking page is visible.
            BannerViaServer server = new BannerViaServer(context, new BannerUpdatedListener() {

                @Override
                public void onBannerUpdated() {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {

                            if (mWalking_fragment != null && mWalking_fragment.isVisible()) {
                                mWalking_fragment.setBanner();
                            }
                        }
                    }, 50);
                }

                @Override
                public void onBannerSequenceUpdated() {

                }
            });
            server.getBannerFromServer(context);
            // A new day also reschedules the one-hour PlayReceiver alarm.
            onClickSetup();
        }
    };

    public int connectionState(){
        return getConnectionState();
    }

    /**
     * The application object must be an ApplicationController for this cast; the update check
     * itself runs in initAppProperty.
     */
    private void CheckForceUpdate() {
        ApplicationController application = (ApplicationController) this.getApplication();
        application.initAppProperty(this);
    }

    /**
     * Returns true only for STATE_CONNECTED. With showDialog set, connecting shows the connecting
     * toast; any other state shows noBluetooth when the hand mode is LEFT and the not-connected
     * text otherwise.
     */
    public boolean connectState(boolean showDialog) {
        boolean isConnected = false;

        int connectionState = connectionState();


        if (connectionState == WristbandConnectionState.STATE_CONNECTED.getValue()) {
            isConnected = true;
        } else if (connectionState == WristbandConnectionState.STATE_CONNECTINT.getValue()) {

            if (showDialog) {
                showToast(getString(R.string.wristband_setting_state_connecting));
            }
        } else {

            if (showDialog) {
                if (mWristbandAppHelper != null) {
                    if (mWristbandAppHelper.getHandModeIsRight() == Profile.Hand.LEFT) {
                        showToast(getString(R.string.noBluetooth));
                    } else {
                        showToast(getString(R.string.wristband_setting_state_not_connected));
                    }
                } else {
                    showToast(getString(R.string.wristband_setting_state_not_connected));
                }
            }
        }
        return isConnected;
    }

    public static void changeDeviceStatus() {
        isChangedDevcie = true;

        Logger.log("changeDeviceStatus()");

        // Also clears WalkingFragment's step cache, so the next counts start fresh.
        WalkingFragment.clearStepInfoCache();

    }

    private void GCMRegistered() {
    }

    public void doConnectAndSetTimeout(String device, String message) {
        Logger.log("doConnect " + device + " msg : " + message);
        // Only starts the connection; message is used just for the log line.
        connectWristband(device);
        Logger.log("connectTimeOutHandler start connect and set timeout");
    }

    public void intentToWristbandSetupActivity() {
        // leaveActivity runs before WristbandSetupActivity is started.
        leaveActivity();

        Intent intent = new Intent(this, WristbandSetupActivity.class);
        startActivity(intent);
    }

    /**
     * Every timeout outcome closes the sync dialog. A wristband timeout moves the menu to the
     * WristbandSettingFragment index and opens the setup activity; an error moves the menu only; a
     * phone timeout does nothing more.
     */
    private void setTimeOutCallBack() {
        setTimeOutCallback(new TimeOutCallback() {
            @Override
            public void onWristband(String response) {
                cancelSyncdataDailog();

                // changePage clicks menu index 6, so the onClick branch whose title matches that
                // item decides what actually happens.
                changePage(MenuItem.WristbandSettingFragment);

                intentToWristbandSetupActivity();
            }

            @Override
            public void onPhone(String response) {
                cancelSyncdataDailog();
            }

            @Override
            public void onError(Exception error) {
                cancelSyncdataDailog();
                changePage(MenuItem.WristbandSettingFragment);
            }
        });

    }

    @Subscribe
    public void onNotificationEventReceived(NotificationEvent event) {
        // Called by Otto, from onCreate until onDestroy. It copies the push fields into a bundle
        // that the next onResume opens.
        _notificationBundle = new Bundle();

        JSONObject pushData = event.getPushData();

        _notificationBundle.putString("push_from", pushData.optString("push_from"));
        // A missing page defaults to 0, which opens the walking page.
        _notificationBundle.putInt("page", pushData.optInt("page", 0));
        _notificationBundle.putString("action", pushData.optString("action", ""));
        _notificationBundle.putString("url", pushData.optString("url", ""));
        _notificationBundle.putString("tracking_url", pushData.optString("tracking_url", ""));
    }

    public void openAppFromInvitePush(Bundle extra) {
        // Pushes can arrive before the activity resumes, so mustChange lets the first
        // changeFragment below run anyway.
        mustChange();

        SharedPreferences inviteType = getSharedPreferences("login", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = inviteType.edit();

        // Pages 1 and 2 open the community page and store friend or group as inviteType in the
        // login preferences; any other page opens the walking fragment.
        switch (extra.getInt("page")) {
            case 1:
                changeFragment(new CommunityMainPage(), "toCommunity");
                selectedID = 3;
                ed.putString("inviteType", "friend");
                ed.commit();
                Logger.log("to community invite friend");
                break;
            case 2:
                changeFragment(new CommunityMainPage(), "toCommunity");
                selectedID = 3;
                ed.putString("inviteType", "group");
                ed.commit();
                Logger.log("to community invite group");
                break;
            default:
                if (mWalking_fragment == null) {
                    mWalking_fragment = new WalkingFragment();
                }

                changeFragment(mWalking_fragment, "toWalk");
                break;
        }

        // browser adds a web view on top of the chosen page and puts it on the back stack, so back
        // or the next menu change removes it.
        if (extra.getString("action") != null) {
            if (extra.getString("action").equals("browser")) {
                getFragmentManager().beginTransaction().add(R.id.main_fragment, new WristbandWebView(extra.getString("url")))
                        .addToBackStack("toWebView").commit();
            }
        }

        // The tracking URL is requested with a Volley GET, and success or failure is logged to
        // Google Analytics and Flurry.
        if (extra.getString("tracking_url") != null && !extra.getString("tracking_url").isEmpty()) {
            Logger.log("found tracking url " + extra.getString("tracking_url"));

            StringRequest stringRequest = new StringRequest(Request.Method.GET, extra.getString("tracking_url"), new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    String inputName = "";
                    try {
                        SharedPreferences sharedPref = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                        String countryCode = sharedPref.getString("areacode", "");
                        String username = sharedPref.getString("userPhone", "");
                        // The analytics user label is the stored area code and phone number joined
                        // as plus, code, space, number; an empty string if reading them fails.
                        inputName = "+" + countryCode + " " + username;
                    } catch (Exception e) {
                    }

                    GoogleAnalyticsHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL",
                            "track", "success", null, "&cd2" , inputName, "&uid", inputName);
                    FlurryHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL",
                            "track", "success", null);
                    Logger.log("success track");
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    String inputName = "";

                    try {
                        SharedPreferences sharedPref = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                        String countryCode = sharedPref.getString("areacode", "");
                        String username = sharedPref.getString("userPhone", "");
                        inputName = "+" + countryCode + " " + username;

                    } catch (Exception e) {

                    }

                    GoogleAnalyticsHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL",
                            "track", "fail", null, "error", error.getMessage(),"&cd2" , inputName, "&uid", inputName);
                    FlurryHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL",
                            "track", "fail", null, "error", error.getMessage());

                    Logger.log("error track");
                    Logger.error(error);
                }
            });

            ApplicationController.getInstance().addToRequestQueue(stringRequest);
        }
    }

    private static void uploadAmap(final Context context, final FunctionCallBack functionCallBack) {
        // Opens the DAO for the whole chain; every end point closes it, either here or in the
        // route upload methods.
        dao.open();
        final List<MapStep> report = dao.getDeletFlagRecord();
        Logger.log("" + report.size());
        // Routes flagged for deletion are sent together first, and their local records are deleted
        // only after the server accepts them.
        if (report.size() > 0) {
            String routeId = "";
            // Joins the ids with commas; routes 4, 9 and 12 give buId "4,9,12".
            for (MapStep step : report) {
                long path = step.getId();
                if (routeId.equals("")) {
                    routeId = String.valueOf(path);

                } else {
                    routeId = routeId + "," + String.valueOf(path);
                }
            }

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lang", PrefsHandler.instance().getAppLanguage());
            params.put("device", GsonConstant.Device + "");
            params.put("deviceVerNum", GsonConstant.DeviceVerNum);
            params.put("userId", ApplicationController.userID);
            params.put("session", ApplicationController.userSession);
            params.put("buId", routeId);

            amapDel.setParams(params);
            Logger.log("UserId " + ApplicationController.userID);
            amapDel.setApiDataResponeInterface(new APIDataResponeInterface() {

                @Override
                public void onResponse(String response) {
                    Logger.log("server get Route Tracking response " + response.toString());
                    Gson g = new Gson();
                    Amap_GsonMode_DeleteRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_DeleteRouteTracking.class);

                    Logger.log("response parse error " + j.getErrorCode() + "  ");

                    if (j.getErrorCode() == 0) {

                        for (MapStep step : report) {
                            dao.deleteRecord((int) step.getId());
                        }

                        // After deletions, routes still waiting for upload go through the
                        // sequential list upload, which closes the DAO when it finishes.
                        List<MapStep> needUploadReport = dao.getNeedUpload();

                        if (needUploadReport.size() > 0) {
                            uploadRouteTrackingList(context, needUploadReport, 0, functionCallBack);
                        } else {
                            dao.close();
                            if (functionCallBack != null) {
                                functionCallBack.onFinish(response);
                            }
                        }

                    } else {
                        // A non-zero error code keeps the flagged records, so they are sent again
                        // next time.
                        dao.close();
                        if (functionCallBack != null) {
                            functionCallBack.onError(null);
                        }

                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Logger.error(error);
                    dao.close();
                    if (functionCallBack != null) {
                        functionCallBack.onError(null);
                    }
                }
            });
            amapDel.getAPIData();

        } else {
            // Without deletions it goes straight to pending uploads, or finishes with null when
            // none exist.
            List<MapStep> needUploadReport = dao.getNeedUpload();
            if (needUploadReport.size() > 0) {
                uploadRouteTrackingList(context, needUploadReport, 0, functionCallBack);
            } else {
                dao.close();

                if (functionCallBack != null) {
                    functionCallBack.onFinish(null);
                }
            }

        }
    }

    private static void UpdateStatisticsData(final Context context, final FunctionCallBack functionCallBack) {
        // Totals come from the first row of the summed step report; the request fields below
        // assume that row exists.
        StepInfo stepInfoTotal = DBManager2.instance().getSumDataByStepReport().get(0);

        WristbandAppHelper wristbandAppHelper = new WristbandAppHelper(context);

        // Up to eight of the latest report rows go into parameter p as a JSON array with keys
        // steps, calories, hour, kilometer and date.
        List<StepInfo> lastStepInfoList = DBManager2.instance().getLastDataByStepReport(8);

        List<StatisticsDataInfo> infoList = new ArrayList<MainActivity.StatisticsDataInfo>();

        for (int i = 0; i < lastStepInfoList.size(); i++) {
            StepInfo s = lastStepInfoList.get(i);
            StatisticsDataInfo step = new StatisticsDataInfo();
            step.setSteps(s.getSteps());
            step.setCalories(s.getCalories());
            step.setHour(s.getHour());
            step.setKilometer(s.getKilometer());
            step.setDate(s.getTime());
            infoList.add(step);

        }

        Gson gson = new GsonBuilder().create();
        JsonArray jsArray = gson.toJsonTree(infoList).getAsJsonArray();
        int blindStatus = 0;
        // blindStatus is 1 while the helper reports real-time IDT mode, otherwise 0.
        if (wristbandAppHelper.getWristbandIsIDTModeRealTime()) {
            blindStatus = 1;
        }

        // The URL is built on each call from GsonConstant.DOMAIN_API, so a server change from
        // compareProductFavorStore takes effect without a restart.
        UpdateStatisticsData api = new UpdateStatisticsData(context) {
            @Override
            public String getAPIURL() {
                return GsonConstant.DOMAIN_API + getAPIPath();
            }
        };
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("allSteps", stepInfoTotal.getSteps() + "");
        params.put("allHours", stepInfoTotal.getHour() + "");
        params.put("allKiloMeters", stepInfoTotal.getKilometer() + "");
        params.put("allCalories", stepInfoTotal.getCalories() + "");
        params.put("blindStatus", blindStatus + "");
        params.put("p", jsArray.toString());
        api.setParams(params);

        Logger.log("UpdateStatisticsData stepInfo.getSteps() = " + stepInfoTotal.getSteps() + " hour " + stepInfoTotal.getHour() + " Kilometer() = " + stepInfoTotal.getKilometer()
                + " Calories() " + stepInfoTotal.getCalories() + " blindStatus " + blindStatus + " p = " + jsArray.toString() + " lastStepInfoList size = " + lastStepInfoList.size());

        api.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("UpdateStatisticsData " + response.toString());

                Gson g = new Gson();
                UpdateResponse result = g.fromJson(response.toString(), UpdateResponse.class);
                if (result.getResult() == 1) {
                    if (functionCallBack != null) {
                        functionCallBack.onFinish(response);
                    }
                } else {
                    // With error -7 the user is logged out when context is a MainActivity, and the
                    // callback receives neither onFinish nor onError.
                    if (result.getErrorCode() == -7) { //Session error
                        if (context instanceof MainActivity) {
                            MainActivity act = (MainActivity) context;
                            LogoutActivity.logout(act, result.getErrorMessage());
                        }
                    } else {
                        if (functionCallBack != null) {
                            functionCallBack.onError(null);
                        }
                    }
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("UpdateStatisticsData onErrorResponse");

                Logger.error(error);
                if (functionCallBack != null) {
                    functionCallBack.onError(null);
                }

            }
        });
        api.getAPIData();

    }

    /**
     * Gson serializes these fields by name into the p array of UpdateStatisticsData.
     */
    static class StatisticsDataInfo {
        public StatisticsDataInfo() {
        }

        long steps;
        float hour;
        float calories;
        float kilometer;
        String date;

        public long getSteps() {
            return steps;
        }

        public void setSteps(long steps) {
            this.steps = steps;
        }

        public float getHour() {
            return hour;
        }

        public void setHour(float hour) {
            this.hour = hour;
        }

        public float getCalories() {
            return calories;
        }

        public void setCalories(float calories) {
            this.calories = calories;
        }

        public float getKilometer() {
            return kilometer;
        }

        public void setKilometer(float kilometer) {
            this.kilometer = kilometer;
        }

        public String getDate() {
            return date;
        }

        public void setDate(String date) {
            this.date = date;
        }

    }

    public enum MenuItem{
        /**
         * index is the position in the left menu list used by changePage; name is not read by
         * changeFragment, which takes literal tags.
         */
        Profile("toProfile", 0),
        Walking_fragment("toWalk", 1),
        Amap("toAMap", 2),
        Sleeping("toSleep", 3),
        MyHealth("toHealth", 4),
        CommunityMainpage("toCommunity", 5),
        WristbandSettingFragment("toWristband", 6),
        Alarm("toAlarm", 7),
        SettingPage("toSetting", 8);

        /**
         * DEFAULTPAGE_KEY is the extra onNewIntent reads to choose a menu index.
         */
        public static String DEFAULTPAGE_KEY = "DEFAULTPAGE_KEY";
        public static String IS_FIRST_PARING = "IS_FIRST_PARING";

        public String name;
        public int index;

        MenuItem(String itemName, int itemIndex) {
            name = itemName;
            index = itemIndex;
        }
    }

    public enum WristbandSyncMode{
        SLEEP,
        STEP
    }

    private MitacEKGHandler mitacEKGHandler = null;
    public MitacEKGHandler getMitacEKGHandler() {
        // Built on first use and reused afterwards.
        if(mitacEKGHandler == null){
            mitacEKGHandler = new MitacEKGHandler(this);
        }
        return mitacEKGHandler;
    }

    public static void uploadRouteTracking(final Context context, final MapStep summary, final FunctionCallBack functionCallBack) {
        Logger.log("Upload " + ApplicationController.userID);
        Gson g = new Gson();
        ZipHelper zipMap = new ZipHelper();

        Amap_GsonMode_maplocation agm = new Amap_GsonMode_maplocation();
        // Reads the route's points through the shared DAO, which must already be open.
        List<MapLocation> locationReport = dao.getAllPoints((int) summary.getId());

        agm.setMapLocationData(locationReport);

        // The summary gets its upload name, user id and route id joined by an underscore, before
        // any device check.
        summary.setFilePath(ApplicationController.userID + "_" + summary.getId());
        // Without an active device no file is sent and onFinish(null) is called, so the route
        // stays pending for a later run.
        Device d = WalkingSdkManager.instance().requestActiveDeviceConnection();

        if (d != null ) {

            String uuid = d.getUuid();

            summary.setUuid(uuid);

            // uuid and completion are set on the summary so addRouteTracking sends them after the
            // file upload.
            summary.setIsComplete(1);

            String message = g.toJson(agm);

            Logger.log("message " + message);
            File mFile1 = Environment.getExternalStorageDirectory();
            String fileName = ApplicationController.userID + "_" + summary.getId();
            // The JSON points go to a file on external storage, are zipped into
            // MapLocationData.zip, and then renamed after the MD5 of the zip.
            final File mFile2 = new File(mFile1, "/" + fileName);
            boolean fileReady = false;
            FileOutputStream outStream = null;
            try {
                outStream = new FileOutputStream(mFile2);
                outStream.write(message.getBytes());
                outStream.flush();
                outStream.close();
                outStream = null;
                fileReady = true;
            } catch (FileNotFoundException ex) {
                ex.printStackTrace();
            } catch (IOException ex) {
                ex.printStackTrace();
            } finally {
                if (outStream != null) {
                    try {
                        outStream.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            // If writing or zipping failed, both files are deleted and onError(null) is called
            // before anything is uploaded.
            File outputFile = new File(mFile1, "MapLocationData.zip");
            if (fileReady) {
                try {
                    zipMap.zip2(mFile2, outputFile);
                } catch (IOException ex) {
                    ex.printStackTrace();
                    fileReady = false;
                }
            }

            if (!fileReady) {
                mFile2.delete();
                outputFile.delete();
                if (functionCallBack != null) {
                    functionCallBack.onError(null);
                }
                return;
            }

            // getMd5OfFile returns upper case, so it is lowered here; the upload name is 32
            // lower-case hex digits plus .zip.
            String md5checkSum = getMd5OfFile(outputFile).toLowerCase();
            File newFile = new File(mFile1, md5checkSum + ".zip");

            final File outputflie = outputFile;
            final File encodeFile = newFile;

            outputFile.renameTo(newFile);

            WalkingApiRequest up = new WalkingApiRequest(
                    GsonConstant.DOMAIN_API + "uploadRouteTracking.do");
            up.addParam("fileName", newFile);
            up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

                @Override
                public void onResponse(String response) {

                    Logger.log("response parse error " + response);

                    Gson g = new Gson();
                    Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_AddRouteTracking.class);

                    Logger.log("response parse error " + j.getErrorCode() + "  ");


                    // Only errorCode 0 with result 1 goes on to addRouteTracking; every response
                    // path deletes the three local files.
                    if (j.getErrorCode() == 0) {

                        if (j.getResult() == 1) {
                            addRouteTracking(context, summary, functionCallBack);
                        } else {
                            if (functionCallBack != null) {
                                functionCallBack.onError(null);
                            }
                        }
                        mFile2.delete();
                        outputflie.delete();
                        encodeFile.delete();

                    } else {

                        Logger.log("error code " + j.getErrorCode());
                        Logger.log("error msg " + j.getErrorMessage());

                        mFile2.delete();
                        outputflie.delete();
                        encodeFile.delete();
                        if (functionCallBack != null) {
                            functionCallBack.onError(null);
                        }

                    }

                }

                @Override
                public void onErrorResponse(Exception error) {

                    mFile2.delete();
                    outputflie.delete();
                    encodeFile.delete();

                    if (functionCallBack != null) {
                        functionCallBack.onError(null);
                    }

                }
            });
            up.execute(context);

        } else {
            // Reaching here means no active device.
            if (functionCallBack != null) {
                functionCallBack.onFinish(null);
            }
        }
    }

    private static void uploadRouteTrackingList(final Context context, final List<MapStep> steps, final int index, final FunctionCallBack functionCallBack) {
        // Uploads the routes one at a time by recursion: 3 routes run at index 0, 1 and 2, then
        // index 3 closes the DAO and finishes. The first error stops the list.
        if (index >= steps.size()) {
            dao.close();
            if (functionCallBack != null) {
                functionCallBack.onFinish(null);
            }
            return;
        }

        // Index 0 relies on the DAO that uploadAmap opened; after each route addRouteTracking
        // closes it on success, so later indexes reopen it.
        if (index > 0) {
            dao.open();
        }
        uploadRouteTracking(context, steps.get(index), new FunctionCallBack() {
            @Override
            public void onFinish(String response) {
                uploadRouteTrackingList(context, steps, index + 1, functionCallBack);
            }

            @Override
            public void onError(Exception e) {
                // The DAO is closed here because addRouteTracking leaves it open on failure.
                dao.close();
                if (functionCallBack != null) {
                    functionCallBack.onError(e);
                }
            }
        });
    }

    public static void addRouteTracking(final Context context, final MapStep summary, final FunctionCallBack functionCallBack) {
        AmapAddRouteTrackingAPI data = new AmapAddRouteTrackingAPI(context);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        params.put("userId", ApplicationController.userID);
        params.put("session", ApplicationController.userSession);

        // The single summary is wrapped in a one-element MapStep list and sent as JSON in
        // parameter p.
        Amap_GsonMode_MAP_RECORD record = new Amap_GsonMode_MAP_RECORD();

        List<MapStep> list = new ArrayList<MapStep>();
        list.add(summary);

        record.setMapStepData(list);

        Gson g = new Gson();
        String s = g.toJson(record);

        Logger.log(" GSON " + s);

        params.put("p", s);
        data.setParams(params);
        Logger.log("UserId " + ApplicationController.userID);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("server get Route Tracking response" + response.toString());

                Gson g = new Gson();
                Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_AddRouteTracking.class);

                Logger.log("response parse error " + j.getErrorCode() + "  ");

                if (j.getErrorCode() == 0) {

                    // Marks the route as uploaded so getNeedUpload no longer returns it, then
                    // closes the DAO.
                    dao.updateFlag((int) summary.getId());

                    dao.close();

                    if (functionCallBack != null) {
                        functionCallBack.onFinish(response);
                    }
                } else {
                    // Error paths leave the DAO open; uploadRouteTrackingList's onError closes it.
                    Logger.log("error code " + j.getErrorCode());
                    Logger.log("error msg " + j.getErrorMessage());

                    if (functionCallBack != null) {
                        functionCallBack.onError(null);
                    }

                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error(error);
                if (functionCallBack != null) {
                    functionCallBack.onError(null);
                }

            }
        });
        data.getAPIData();
    }

    public static String getMd5OfFile(File file) {
        String returnVal = "";
        try {
            InputStream input = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5Hash = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // Reads 1024-byte chunks until read returns -1; only positive counts are hashed.
            while (numRead != -1) {
                numRead = input.read(buffer);
                if (numRead > 0)
                    md5Hash.update(buffer, 0, numRead);
            }
            input.close();

            byte[] md5Bytes = md5Hash.digest();

            StringBuffer stringBuffer = new StringBuffer();

            for (int i = 0; i < md5Bytes.length; i++) {

                // Adding 0x100 forces three hex digits and substring(1) keeps the last two, giving
                // a leading zero: byte 0x0A gives 10 + 256 = 266, "10a", then "0a".
                stringBuffer.append(Integer.toString((md5Bytes[i] & 0xff) + 0x100, 16).substring(1));

            }

            returnVal = stringBuffer.toString();

        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Upper-case hex; any failure leaves the empty string.
        return returnVal.toUpperCase();
    }

    public void onClickSetup() {
        Calendar cal = Calendar.getInstance();
        Date date = new Date();

        // Fires one hour from now by wall clock and wakes the device.
        cal.add(Calendar.HOUR, 1);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String newDate = sdf.format(cal.getTime());
        Logger.log("Alarm Next " + newDate);

        Intent intent = new Intent(this, PlayReceiver.class);
        intent.putExtra("msg", "play_hskay");
        // Same request code and intent each time, so each call reschedules the one pending alarm
        // instead of adding another.
        PendingIntent pi = PendingIntent.getBroadcast(this, 1, intent, 0);
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        String frdUserId = "";
        String groupId = "";
        String referralsId = "";

        Logger.log("requestCode " + String.valueOf(requestCode));

        // Every OK result is treated as a picked image: the path is read from the MediaStore DATA
        // column and decoded as ARGB_8888.
        if (resultCode == RESULT_OK) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            String filePath = cursor.getString(columnIndex);
            cursor.close();


            BitmapFactory.decodeFile(filePath);
            imagePathQR = filePath;
            Logger.log("Robin filePath : " + filePath);

            if (filePath != null && !filePath.equals("")) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
                Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);

                // Code 100 reads a friend id (QR mode 1) and code 300 reads a group string (QR
                // mode 2); any other code finds neither and shows the not-our-QR dialog.
                if (requestCode == 100) {//join friend
                    frdUserId = captureFragment.readQRImage(bitmap, 1);
                    Logger.log("frdUserId : " + frdUserId);

                } else if (requestCode == 300) {//join group
                    String groupIdNorSplit = captureFragment.readQRImage(bitmap, 2);

                    // Splits "groupid=55&referralsid=7" into groupId "55" and referralsId "7";
                    // without an ampersand part referralsId becomes empty.
                    if (groupIdNorSplit != null && groupIdNorSplit.contains("groupid")) {
                        String[] parts = groupIdNorSplit.split("&");
                        String part_1 = parts[0];
                        String part_2 = parts.length > 1 ? parts[1] : "";

                        groupId = part_1.replace("groupid=","");
                        referralsId = part_2.replace("referralsid=","");
                        Logger.log("groupid : " + groupId + "   /   " + groupIdNorSplit);
                    }

                }

                // A friend id takes precedence over a group id when fetching.
                if ((frdUserId != null && !frdUserId.equals("")) || (groupId != null && !groupId.equals("")) ) {
                    //Use our QR

                    if (context != null) {
                        // Offline, the dialog offers Wi-Fi settings or pops the top back-stack
                        // entry on cancel.
                        if (!hasInternetConnected()) {
                            Logger.log("no internet connection");
                            AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(this);
                            MyAlertDialog.setTitle(getResources().getString(R.string.noNetwork));
                            DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
                                }
                            };

                            DialogInterface.OnClickListener OkClickCancel = new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    if(this != null) {
                                        getFragmentManager().popBackStack();
                                    }
                                }
                            };
                            MyAlertDialog.setPositiveButton(getResources().getString(R.string.wifiSetting), OkClick);
                            MyAlertDialog.setNegativeButton(getResources().getString(R.string.cancel),OkClickCancel);
                            MyAlertDialog.show();

                        }
                        else {
                            if (frdUserId != null && !frdUserId.equals("")) {
                                getOtherUserProfile(frdUserId);
                            }
                            else if (groupId != null && !groupId.equals("")) {
                                getGroupInfo(groupId,referralsId);
                            }
                        }
                    }
                }
                //Not our QR
                else {
                    createDialog();
                }
            }
        }
    }

    public String getImagePathQR () {
        return imagePathQR;
    }
    public void setImagePathQR (String imagePathQR) {
        this.imagePathQR = imagePathQR;
    }

    /**
     * Looks up the scanned user and adds the friend screen over the main page on the back stack.
     * -7 logs out, -101 shows the server message, and the HUD is hidden on every path.
     */
    public void getOtherUserProfile(final String frdUserId) {
        showLoadingHUD();
        GetOtherUserProfileAPI data = new GetOtherUserProfileAPI(MainActivity.this);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("targetUserId", frdUserId);

        data.setParams(params);
        Logger.log("Robin qr params: " + params);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("other user profile response:" + response);

                Gson gson = new Gson();
                OtherUserProfile result = gson.fromJson(response, OtherUserProfile.class);
                Logger.log("Result code: ");
                if (result.getErrorCode() == 0) {

                    if (result.getResult() != null) {
                        String frdUserName = result.getResult().getUserName();
                        String frdUserIcon = result.getResult().getIcon();
                        Logger.log("name : " + frdUserName);
                        Logger.log("icon : " + frdUserIcon);
                        getFragmentManager().beginTransaction().add(R.id.main_fragment, new AddFrdFromQrImageActivity(frdUserName, frdUserIcon, frdUserId)).addToBackStack(null).commit();
                    }

                } else {
                    if (result.getErrorCode() == -7) {
                        LogoutActivity.logout(MainActivity.this, result.getErrorMessage());
                    } else if (result.getErrorCode() == -101) {
                        Toast.makeText(context, result.getErrorMessage(),
                                Toast.LENGTH_SHORT).show();
                    }
                    Logger.log(result.getErrorMessage());
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });
        data.getAPIData();
    }

    /**
     * Centers the message and the title; the title view is found through the platform id
     * alertTitle.
     */
    public void createDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getResources().getString(R.string.qr_fail_scan));
        builder.setTitle(getResources().getString(R.string.group_dialog_title_fail));
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.qr_scanner_dialog_btn_ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        AlertDialog dialog = builder.show();
        TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
        messageView.setGravity(Gravity.CENTER);
        TextView titleView = (TextView) dialog.findViewById(getResources().getIdentifier("alertTitle", "id", "android"));
        titleView.setGravity(Gravity.CENTER);
    }

    /**
     * Opens the join-group screen whenever the response has a result object, whatever the error
     * code; null or empty name, icon or description become empty strings. Without a result, -7
     * logs out and any other code shows the server message.
     */
    public void getGroupInfo(final String groupId,final String referralsId) {
        showLoadingHUD();
        GetGroupInfoAPI data = new GetGroupInfoAPI(MainActivity.this);
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("groupId", groupId);

        data.setParams(params);
        Logger.log("Robin get group Info params: " + params);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Logger.log("join get group Info response:" + response);

                Gson gson = new Gson();
                GetGroupInfo result = gson.fromJson(response, GetGroupInfo.class);
                if (result.getResult() != null) {
                    String groupName = "";
                    String groupIcon = "";
                    String groupDescription = "";

                    if (result.getResult().getGroupName() != null && !result.getResult().getGroupName().equals("")) {
                        groupName = result.getResult().getGroupName();
                    }

                    if (result.getResult().getGroupIcon() != null && !result.getResult().getGroupIcon().equals("")) {
                        groupIcon = result.getResult().getGroupIcon();
                    }

                    if (result.getResult().getGroupDiscription() != null) {
                        groupDescription = result.getResult().getGroupDiscription();
                    }
                    getFragmentManager().beginTransaction().add(R.id.main_fragment, new JoinGroupActivity(groupId,referralsId,groupName,groupIcon,groupDescription)).addToBackStack(null).commit();
                } else {
                    if (result.getErrorCode() == -7) {
                        LogoutActivity.logout(MainActivity.this, result.getErrorMessage());
                    } else if (result.getErrorCode() == -101) {
                        Toast.makeText(MainActivity.this, result.getErrorMessage(),
                                Toast.LENGTH_SHORT).show();
                    }else{
                        Toast.makeText(MainActivity.this, result.getErrorMessage(),Toast.LENGTH_SHORT).show();
                    }
                    Logger.log(result.getErrorMessage());
                }
                hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoadingHUD();
            }
        });
        data.getAPIData();
    }

    public void backToCommunity() {
        if (this != null) {
            if(getFragmentManager().getBackStackEntryCount() > 0) {
                // Pops up to and including the entry named backFromQR; if no entry has that name,
                // nothing is popped.
                getFragmentManager().popBackStack("backFromQR",FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        }
    }

    private ConnectionStateHandler connectionStateHandler;

    /**
     * Holds only one handler; syncData's callback calls onDeviceConnected("") on it after every
     * sync.
     */
    public void registerConnectionStateHandler(ConnectionStateHandler handler) {
        this.connectionStateHandler = handler;
    }

    public void unregisterConnectionStateHandler() {
        this.connectionStateHandler = null;
    }

    public void scanWrist() {
        Logger.log("scan again");
        doScan();
    }

    //IDT Report Alert
    public void setAlertVisible(boolean ON, String message) {
        // Returns early when there is no active device, its uuid is PHONE, or the layout has no
        // alert_red view. INVISIBLE hides the bar but keeps its space in the layout.
        RelativeLayout alertView = (RelativeLayout)findViewById(R.id.alert_red);

        Device d = WalkingSdkManager.instance().requestActiveDeviceConnection();
        if(d == null || d.getUuid().equals("PHONE") || alertView == null) {
            return;
        }

        TextView red_bar_tv = (TextView)alertView.findViewById(R.id.red_bar_tv);
        red_bar_tv.setText(message);

        if(ON) {
            alertView.setVisibility(View.VISIBLE);
        } else {
            alertView.setVisibility(View.INVISIBLE);
        }
    }

    @Subscribe
    public void onBluetoothStateChangeEvent(BluetoothStateChangeEvent event) {

    }
    private ArrayList<BluetoothDeviceStateChangeListener> _stateChangeListener = new ArrayList<>();

    private boolean _bluetoothOn = false;

    private boolean _deviceConnected = false;

    @Subscribe
    public void onDeviceConnectStateChangeEvent(DeviceConnectStateChangeEvent event) {

    }


}
