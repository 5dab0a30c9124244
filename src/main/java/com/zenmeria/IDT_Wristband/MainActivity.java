/*
 * Runs the app's main screen: a side menu (ResideMenu) swaps pages inside R.id.main_fragment,
 * while the activity keeps the step source (the phone or an external wristband) connected, shows
 * its readings and uploads step, statistics and route data to the server. Step readings arrive
 * through stepInfoReceiver, are filtered by their source and the selected DeviceType, and are then
 * pushed to the walking fragment and the map views. Connection events from the base activity, the
 * Bluetooth receiver and the Otto bus become Flux actions on DevicePairingStore and are passed on
 * to the registered BluetoothDeviceStateChangeListeners. Static upload helpers chain route
 * deletion, route upload, statistics and database upload through FunctionCallBack callbacks, and
 * they share the static SqliteDAO that onCreate creates. Store subscriptions and receivers are set
 * up in onResume and released in onPause and onDestroy.
 */
package com.zenmeria.IDT_Wristband;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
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
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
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
import com.zenmeria.WristbandSDK.MitacEKGFragment;
import com.zenmeria.WristbandSDK.MitacEKGHandler;
import com.zenmeria.WristbandSDK.TimerTaskFunction;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.WristbandSDK.WristbandBaseActivity;
import com.zenmeria.WristbandSDK.WristbandConnectionState;
import com.zenmeria.WristbandSDK.WristbandDatabase;
import com.zenmeria.WristbandSDK.WristbandDialog;
import com.zenmeria.WristbandSDK.WristbandSettingFragment;
import com.zenmeria.WristbandSDK.WristbandSetupActivity;
import com.zenmeria.WristbandSDK.WristbandSyncData;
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
import com.zenmeria.tool.BluetoothManagerD;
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
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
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
import com.ralbero.flux.store.NavigationMenuStore;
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

public class MainActivity extends WristbandBaseActivity implements View.OnClickListener, Store.StateChangeListener {

  private static String tag = MainActivity.class.getSimpleName();

  static int DEVICE_CONNECT = 0;
  static int REAL_TIME_STEPS = 1;

  /**
   * Raised when the step source may have changed: onResume and onDeviceDisconnectedHandle set it
   * outside IDT mode, and changeDeviceStatus sets it on request; nothing in this class resets it.
   */
  public static boolean isChangedDevcie = true;

  /**
   * Owns the periodic timer that posts to copyCurrentStepHandler; onDestroy stops that timer.
   */
  WristbandDatabase wristbandDatabase;

  /**
   * Drives the periodic statistics upload; setTimer configures it and taskUploadDBHandler receives
   * its messages.
   */
  TimerTaskFunction timerTaskFunction;

  /**
   * Two background layers: bgRelative holds the base theme image and iv_bg_c (R.id.bg_alpha) holds
   * the overlay that the startup and page-change transitions fade out.
   */
  RelativeLayout bgRelative;
  ImageView iv_bg_c;

  MotionEvent ev;

  HttpServiceThread httpServiceThread;

  private ConnectionStateHandler connectionStateHandler;

  private json_login_receive loginReceive;

  private static ViewGroup actionBar;

  /**
   * Single reused progress dialog. onCreate creates it hidden, showLoadingHUD shows it,
   * hideLoadingHUD only hides it, and onDestroy is the only place that dismisses it and sets it to
   * null.
   */
  private ProgressDialog loadingProgressDialog;

  /**
   * Overlay fade length in milliseconds when the isBlur preference is false; when isBlur is true
   * the menu transitions use 100 ms and the startup transition uses 300 ms.
   */
  private int blurTime = 2500;

  /**
   * Static so that the static upload helpers (uploadAmap, uploadRouteTracking, addRouteTracking)
   * can reach it. onCreate creates it, so those helpers need an instance of this activity to have
   * been created first. uploadAmap opens it, and the paths that end the upload chain close it.
   */
  private static SqliteDAO dao;

  /**
   * Static and reused across page switches, so the walking page keeps its instance; the step
   * receiver and the banner callbacks push data into it whenever it is non-null.
   */
  public static WalkingFragment mWalking_fragment;

  // mAmap_GPS,mAmap_RTS - in-street map home
  public static Amap_GPS mAmap_GPS;
  public static Amap_route_tracking_start mAmap_RTS;

  /**
   * Push data caught on the bus while the activity may not be in front; onResume handles it once
   * and then sets it back to null.
   */
  private Bundle _notificationBundle = null;

  /**
   * Static request object reused by every uploadAmap call; its parameters and response listener
   * are replaced on each use.
   */
  private static AmapDeleteRouteTrackingAPI amapDel;

  Context context;
  /**
   * sp and settings both open the same GENERAL_SHARE_PREF_KEY preference file.
   */
  SharedPreferences sp;

  SharedPreferences settings;
  Amap_main_fragment mAmap_main_fragment;
  WristbandSettingFragment mWristbandSettingFragment;
  private WristbandUpgradeFragment mWristbandUpgradeFragment;

  /**
   * ResideMenu
   */
  public ResideMenu resideMenu;

  /**
   * File path of the last image picked in onActivityResult; the getter and setter below expose it.
   */
  String imagePathQR = "";
  /**
   * Used here as a QR decoder: onActivityResult calls readQRImage on it with mode 1 for friend
   * codes and mode 2 for group codes.
   */
  CaptureActivity captureFragment = new CaptureActivity();

  /**
   * onPause clears it; the first accepted step reading after that uploads statistics once and sets
   * it again.
   */
  private boolean isUploadStepAfterResume = false;
  /**
   * Last step count written to the preference cache, so an identical repeated reading is not
   * written again.
   */
  private long lastCacheSteps = 0;

  /**
   * Snapshot of the last applied store clones, keyed by store name. It starts empty, so the first
   * onStateChanged finds a difference and applies both stores.
   */
  private JSONObject _state = new JSONObject();

  private JSONObject getInitialState() {
    return getStateFromStore();
  }

  /**
   * Builds a fresh snapshot holding clones of both stores under their store names; a JSONException
   * is ignored and whatever was built so far is returned.
   */
  private JSONObject getStateFromStore() {
    JSONObject state = new JSONObject();
    try {
      state.putOpt(ProductFavorStore.instance().getStoreName(), ProductFavorStore.instance().clone());
      state.putOpt(DevicePairingStore.instance().getStoreName(), DevicePairingStore.instance().clone());
    } catch (JSONException e) {}
    return state;
  }

  /**
   * Compares the saved snapshot with a fresh one using DeepEquals first, so the per-store checks
   * and their side effects run only when something differs. Each compare method then updates its
   * own entry in _state, which means a later call with no store change skips both.
   */
  @Override
  public void onStateChanged() {
    if (!DeepEquals.deepEquals(_state, getStateFromStore())) {
      compareProductFavorStore();
      compareDevicePairingStore();
    }
  }

  /**
   * When the product-flavour store differs from the saved clone, copies its server, API, document,
   * tutorial, analytics and GCM sender values into the static GsonConstant fields, then records
   * the clone. The request URLs in this class are built from those fields at call time (for
   * example DOMAIN_API in UpdateStatisticsData), so a change takes effect on the next request. On
   * the first run currentStore is null because _state has no entry yet.
   */
  private void compareProductFavorStore() {
    ProductFavorStore currentStore = (ProductFavorStore) _state.opt(ProductFavorStore.instance().getStoreName());
    ProductFavorStore latestStore = ProductFavorStore.instance().clone();
    if (!ProductFavorStore.equals(currentStore, latestStore)) {
      Logger.log("Server: " + ProductFavorStore.instance().getTargetServer().value());
      // The document URL gets the store's language suffix and the tutorial URL gets its website
      // suffix, so these two values depend on both the build property and the current locale
      // settings in the store.
      GsonConstant.DOMAIN = latestStore.lookUp(ProductFavorStore.BuildProperty.ServerUrl);
      GsonConstant.DOMAIN_API = latestStore.lookUp(ProductFavorStore.BuildProperty.ApiUrl);
      GsonConstant.DocDOMAIN = latestStore.lookUp(ProductFavorStore.BuildProperty.DomainUrl) + latestStore.getLanguageSuffix();
      GsonConstant.QI_TUTORIAL_URL = latestStore.lookUp(ProductFavorStore.BuildProperty.QiTutorialUrl) + latestStore.getWebsiteSuffix();
      GsonConstant.CountlyLink.AppKey = latestStore.lookUp(ProductFavorStore.BuildProperty.CountlyKey);
      GsonConstant.CountlyLink.Server = latestStore.lookUp(ProductFavorStore.BuildProperty.CountlyUrl);
      GsonConstant.GCM.SENDER_ID = latestStore.lookUp(ProductFavorStore.BuildProperty.GCMSenderID);
      try {
        // Storing the clone rather than the live instance lets the next comparison detect later
        // changes made to the store itself.
        _state.put(ProductFavorStore.instance().getStoreName(), latestStore);
      } catch (JSONException e) {
        Logger.error(e);
      }
    }
  }

  /**
   * Maps the pairing store onto the active step source. In-app counting takes priority; otherwise
   * the external type Dao selects DeviceType.IDT and Qi selects DeviceType.MITAC. For any other
   * type nothing is switched, but the clone is still recorded, so that state will not trigger a
   * switch again.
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

  /**
   * Creates the dialog with the custom progress layout only if the field is null, making it
   * indeterminate and not cancelable, then shows it; repeated calls reuse the same dialog.
   */
  public void showLoadingHUD() {
    if (loadingProgressDialog == null) {
      loadingProgressDialog = ProgressDialog.show(context, null, null);
      loadingProgressDialog.setContentView(R.layout.progress_dialog);
      loadingProgressDialog.setIndeterminate(true);
      loadingProgressDialog.setCancelable(false);
    }
    if (loadingProgressDialog != null) {
      loadingProgressDialog.show();
    }
  }

  /**
   * Hides rather than dismisses, so the next showLoadingHUD can show the same dialog again; does
   * nothing while the field is null.
   */
  public void hideLoadingHUD() {
    if (loadingProgressDialog != null) {
      loadingProgressDialog.hide();
    }
  }

  /**
   * Handles a relaunch of the running activity. Unless the intent carries a SchemeURL extra, it
   * taps the left menu item at the DEFAULTPAGE_KEY index; Bundle.getInt returns 0 when that key is
   * missing, which selects the profile item. The push_from and force_to_walking extras are then
   * checked on the same intent.
   */
  @Override
  protected void onNewIntent(Intent intent) {
    Logger.log("onnewintent");
    if (intent != null) {
      super.onNewIntent(intent);
      Logger.log("onNewIntent");
      // Intents carrying SchemeURL skip the menu-index click, so they keep whatever page is
      // currently shown.
      if (!intent.hasExtra("SchemeURL")) {
        Bundle b = intent.getExtras();
        if (b != null) {
          int index = b.getInt(MenuItem.DEFAULTPAGE_KEY);
          ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(index)).performClick();
        }
      }
      setIsDisConnectedWristbandStatus();
    }

    Bundle extras = intent.getExtras();
    if (extras != null) {
      // push notification
      String pushFrom = extras.getString("push_from", "");
      if(!pushFrom.isEmpty()) {
        Logger.log("push from: " + pushFrom);
        // A non-empty push_from routes to the page given by the push's page extra, exactly as
        // onCreate does for the launch intent.
        openAppFromInvitePush(extras);
      }
      // open app
      boolean forceToWalking = extras.getBoolean("force_to_walking", false);
      if(forceToWalking) {
        try {
          // Menu position 1 is the walking page (MenuItem.Walking_fragment.index); going through
          // onClick runs the normal fade and fragment change, and any exception from the lookup is
          // ignored.
          if(resideMenu.getMenuItem(1) != null){
            onClick(resideMenu.getMenuItem(1));
          }
        } catch(Exception e) {}
      }
    }

  }

  /**
   * Switches pages by simulating a tap on the left-menu item at the enum's index, so the same
   * onClick path (fragment change, highlight, menu close) runs as for a real tap.
   */
  public void changePage(MenuItem item) {
    ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(item.index)).performClick();
  }

  /**
   * Asks the user to verify the account again; confirming opens RegisterReVerify, while cancel
   * only closes the dialog. onClick calls it when the community page is chosen but is_activated is
   * false.
   */
  public void reActivate() {
    new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.need_reActivate)
        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int which) {
            Intent i = new Intent(MainActivity.this, RegisterReVerify.class);
            startActivity(i);
          }
        }).setNegativeButton(R.string.cancel, null).show();
  }

  /**
   * Picks a background pair (base image for bgRelative, overlay for iv_bg_c) from the userTheme
   * preference. Theme 0 chooses by hour of day: before 6 and from 23 theme1_4, 6–10 theme1_1,
   * 11–17 theme1_2, 18–19 theme1_3, 20–22 theme1_5. For example, at 14:30 getHours() is 14, so
   * theme1_2_b and theme1_2 are set. Theme 1 chooses by ranges between nine boundary dates. Any
   * other theme id leaves the current background unchanged.
   */
  @SuppressWarnings("deprecation")
  public void changeThemeBg() {
    Date date = new Date();
    Date cDate1 = null, cDate2 = null, cDate3 = null, cDate4 = null, cDate5 = null, cDate6 = null, cDate7 = null, cDate8 = null, cDate9 = null;
    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

    // getProfileData stores the theme id under userTheme; 0 is used when no profile has been saved
    // yet.
    SharedPreferences spTheme = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
    int themeId = spTheme.getInt("userTheme", 0);

    Logger.log("mainactivity themeId:" + themeId + " 321");

    Logger.log("hour " + date.getHours());
    Drawable d;
    if (themeId == 0) {
      // The hour ranges are tested in order and together cover 0–23, so exactly one branch applies
      // for theme 0.
      if ((date.getHours() < 6)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4);
        iv_bg_c.setBackground(d);
      }
      else if ((date.getHours() >= 6) && (date.getHours() < 11)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_1_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_1);
        iv_bg_c.setBackground(d);
      }
      else if ((date.getHours() >= 11) && (date.getHours() < 18)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_2_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_2);
        iv_bg_c.setBackground(d);
      }
      else if ((date.getHours() >= 18) && (date.getHours() < 20)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_3_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_3);
        iv_bg_c.setBackground(d);
      }
      else if ((date.getHours() >= 20) && (date.getHours() < 23)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_5_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_5);
        iv_bg_c.setBackground(d);
      }
      else if ((date.getHours() >= 23)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4);
        iv_bg_c.setBackground(d);
      }
    }
    else if (themeId == 1) {

      try {
        // The first boundary lies in the previous year, so the first range covers the start of the
        // current year. The last branch reuses the theme2_8 pair for dates from the final boundary
        // on, so both ends of the year show the same images.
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

      // Each test covers one boundary (included through equals) up to the next one (excluded
      // through before), so consecutive ranges do not overlap.
      if ((date.after(cDate1) && date.before(cDate2)) || date.equals(cDate1)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8);
        iv_bg_c.setBackground(d);
      }
      else if ((date.after(cDate2) && date.before(cDate3)) || date.equals(cDate2)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_1_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_1);
        iv_bg_c.setBackground(d);
      }
      else if ((date.after(cDate3) && date.before(cDate4)) || date.equals(cDate3)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_2_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_2);
        iv_bg_c.setBackground(d);
      }
      else if ((date.after(cDate4) && date.before(cDate5)) || date.equals(cDate4)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_3_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_3);
        iv_bg_c.setBackground(d);
      }
      else if ((date.after(cDate5) && date.before(cDate6)) || date.equals(cDate5)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_4_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_4);
        iv_bg_c.setBackground(d);
      }
      else if ((date.after(cDate6) && date.before(cDate7)) || date.equals(cDate6)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_5_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_5);
        iv_bg_c.setBackground(d);
      }
      else if ((date.after(cDate7) && date.before(cDate8)) || date.equals(cDate7)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_6_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_6);
        iv_bg_c.setBackground(d);
      }
      else if ((date.after(cDate8) && date.before(cDate9)) || date.equals(cDate8)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_7_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_7);
        iv_bg_c.setBackground(d);
      }
      else if (date.after(cDate9) || date.equals(cDate9)) {
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8_b);
        bgRelative.setBackground(d);
        d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8);
        iv_bg_c.setBackground(d);
      }
    }
  }

  /**
   * Sets up the activity in order: bus registration and push-server registration; the shared
   * objects the static helpers need (dao, amapDel, mWristbandSyncData); the step-report timer; the
   * reused progress dialog; the profile request and upload timer; then the layout, side menu and
   * background; and finally the first page. changeThemeBg and walkingStartingAnimation look up
   * views, so they run only after setContentView.
   */
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    Logger.log("oncreate");

    // Registers this activity with the Otto bus so the @Subscribe methods below receive events;
    // onDestroy unregisters it.
    BusProvider.instance().register(this);

    // Without Google Play Services, the user and channel ids stored in PrefsHandler are registered
    // with the push server instead of a GCM registration id. Registration is attempted only when
    // the stored ids are non-empty.
    if (!GCMUtilities.instance().isGooglePlayServicesEnable()) {
      if (!PrefsHandler.instance().getPushBaiduUserId().isEmpty() && !PrefsHandler.instance().getPushBaiduChannelId().isEmpty()) {
        GCMHelper gcmHelper = new GCMHelper(this);
        gcmHelper.registerServer(PrefsHandler.instance().getPushBaiduUserId(), true, PrefsHandler.instance().getPushBaiduChannelId());
      }
    } else {
      if (!PrefsHandler.instance().getPushGCMRegId().isEmpty()) {
        GCMHelper gcmHelper = new GCMHelper(this);
        gcmHelper.registerServer(PrefsHandler.instance().getPushGCMRegId(), true);
      }
    }

    sp = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
    settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
    GCMRegistered();
    context = this;
    // dao and amapDel are static, so each new instance replaces them, and the static upload
    // helpers use the latest ones.
    dao = new SqliteDAO(this);
    amapDel = new AmapDeleteRouteTrackingAPI(MainActivity.this);

    // mWristbandSyncData is static and is read by syncData, the connect and disconnect handlers,
    // and syncDataHandler.
    mWristbandSyncData = new WristbandSyncData(this);

    wristbandDatabase = new WristbandDatabase(this);
    // Starts wristbandDatabase's timer, which posts to copyCurrentStepHandler; the seven-day
    // report is then refreshed once at startup.
    setCopyCurrentStepTime();
    WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());

    Logger.log("onCreate isServiceReady " + isServiceReady + " WristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser()
        + " GetOldDeviceInfo = " + mWristbandAppHelper.GetOldDeviceInfo());

    // The dialog is created and hidden at once, so showLoadingHUD finds it non-null and only needs
    // to show it.
    loadingProgressDialog = ProgressDialog.show(context, null, null);
    loadingProgressDialog.setContentView(R.layout.progress_dialog);
    loadingProgressDialog.setIndeterminate(true);
    loadingProgressDialog.hide();

    // getProfileData shows the dialog while its request runs and hides it on either response.
    getProfileData();
    setTimer();

    // The user id and session are copied into ApplicationController statics, which the upload
    // requests (for example uploadAmap and addRouteTracking) put into their parameters.
    ApplicationController.userID = settings.getString("userId", "");
    ApplicationController.userSession = settings.getString("session", "");

    setContentView(R.layout.activity_main);
    actionBar = (ViewGroup) findViewById(R.id.layout_top);
    // The side menu must exist before onClick, changePage or walkingStartingAnimation touch
    // resideMenu.
    setUpMenu();

    bgRelative = (RelativeLayout) findViewById(R.id.rl_bg);
    iv_bg_c = (ImageView) findViewById(R.id.bg_alpha);
    changeThemeBg();
    onClickSetup();

    Bundle extras = getIntent().getExtras();
    String pushFrom = "";
    if(extras != null) {
      // push notification
      pushFrom = extras.getString("push_from", "");
      if(!pushFrom.isEmpty()) {
        Logger.log("push from: " + pushFrom);
        openAppFromInvitePush(extras);
      }
    }

    // The startup fade to the walking page runs only when no push chose the page. Otherwise the
    // animation's end would replace the page that openAppFromInvitePush opened.
    if(pushFrom.isEmpty()) {
      walkingStartingAnimation();
    }
    // Registers what happens when a connection attempt times out; see setTimeOutCallBack.
    setTimeOutCallBack();

    // force turn off ota mode
    PreferenceManager.instance().setOTAMode(false);

    // Starts a database upload with no callback, so its result is not observed here.
    DBSyncHandler.instance().uploadDatabase(this, null);

    AlarmManagerHandler.instance().setApplicationContext(this);
    // Schedules DBSyncService through AlarmManagerHandler; the two 3600000 ms arguments each equal
    // one hour.
    AlarmManagerHandler.instance().setTaskAlarm(1, DBSyncService.class, 3600000, 3600000);
  }

  /**
   * Calls the invite-count API and reacts only to error code -7, which logs the user out through
   * LogoutActivity with the server's message. Other results and network errors are ignored.
   */
  public void getInviteNum() {
    GetInviteNumAPI inviteNumApi = new GetInviteNumAPI(this);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("lang", PrefsHandler.instance().getAppLanguage());
    params.put("device", "" + GsonConstant.Device);
    params.put("deviceVerNum", GsonConstant.DeviceVerNum);
    inviteNumApi.setParams(params);
    inviteNumApi.setApiDataResponeInterface(new APIDataResponeInterface() {

      @Override
      public void onResponse(String response) {
        Logger.log(response.toString());

        Gson gson = new Gson();
        UpdateResponse result = gson.fromJson(response, UpdateResponse.class);

        // The first test is implied by the second, so in effect only error code -7 leads to
        // logout.
        if (result.getErrorCode() != 0 && result.getErrorCode() == -7) {
          LogoutActivity.logout(MainActivity.this, result.getErrorMessage());
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
      }

    });
    inviteNumApi.getAPIData();
  }

  /**
   * Attaches the side menu to this activity with a 0.7 content scale and this activity as item
   * click listener, so every menu tap reaches onClick.
   */
  private void setUpMenu() {

    /******************** Side Menu **************************************/

    resideMenu = new ResideMenu(this);
    resideMenu.setShadowVisible(false);
    resideMenu.setBackground(R.drawable.sidemenu_bg);
    resideMenu.attachToActivity(this);
    resideMenu.setScaleValue(0.7f);
    resideMenu.setOnMenuClickListener(this);
    resideMenu.onStateChanged();
  }

  /**
   * Opening marks the menu as not on the main screen before opening the left side; closing needs
   * no such flag.
   */
  public void showSliderMenu(boolean isShow) {
    if (isShow) {
      resideMenu.isMain(false);
      resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
    }
    else {
      resideMenu.closeMenu();
    }

  }

  /**
   * Routes every touch event to ResideMenu instead of the default dispatch and returns its result
   * unchanged.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    return resideMenu.dispatchTouchEvent(ev);
  }

  /**
   * Index of the highlighted left-menu item, matching MenuItem.index; it starts at 1 (walking).
   * startWristband relies on selectedID == 1 to decide whether an IDT wristband is started.
   */
  private int selectedID = 1;
  /**
   * onClick's online community path clears it, so the menu stays open until the upload callback
   * closes it.
   */
  boolean closeMenu = true;
  /**
   * One-shot flag set by mustChange, so the next changeFragment runs even while the activity is
   * paused or stopped.
   */
  boolean mustChanged = false;

  /**
   * Handles every left-menu tap. The tapped view's tag holds its index: index 0 always opens the
   * profile page, and other pages are matched by the item's title against string resources. After
   * the branch, every item's selected state is rebuilt from selectedID, and the menu closes unless
   * closeMenu was cleared.
   */
  @Override
  public void onClick(View view) {
    // Views are looked up again and the theme reapplied on each tap, so an hour or date boundary
    // crossed since the last tap takes effect.
    bgRelative = (RelativeLayout) findViewById(R.id.rl_bg);
    iv_bg_c = (ImageView) findViewById(R.id.bg_alpha);
    changeThemeBg();
    // prevID lets the guest, offline and failed-upload paths restore the previous highlight.
    int prevID = selectedID;

    Boolean validLeft = true;

    closeMenu = true;
    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(false);

    context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
    // Every view passed here must carry an Integer tag; ResideMenu items carry their menu
    // position.
    final int index = (Integer) view.getTag();
    String title = "";
    if (view instanceof ResideMenuItem) {
      title = ((ResideMenuItem) view).getTitle();
    }
    selectedID = index;
    // Index 0 is handled before any title test, so the profile page does not depend on its item's
    // title text.
    if (index == 0) {
      changeFragment(new ProfileFragment(), MenuItem.Profile.name);
      selectedID = 0;

    }
    else if ((getResources().getString(R.string.sm_walking)).equals(title)) {
      // An empty fragment is shown first while the overlay fades; the real page is swapped in only
      // from onAnimationEnd.
      changeFragment(new EmptyFragment(), "toEmpty");

      ImageView iv = (ImageView) findViewById(R.id.bg_alpha);
      iv.clearAnimation();
      Animation am = new AlphaAnimation(1.0f, 0.0f);
      SharedPreferences sp1 = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
      // isBlur selects a 100 ms fade instead of blurTime and is also copied into
      // MyUtilities.haveAnimationDone.
      boolean isBlur = sp1.getBoolean("isBlur", false);
      MyUtilities.haveAnimationDone = isBlur;
      Logger.log("isBlurrrr " + isBlur);
      if (!isBlur)
        am.setDuration(blurTime);
      else
        am.setDuration(100);
      // setFillAfter keeps the overlay at alpha 0 after the animation instead of letting it return
      // to full opacity.
      am.setFillAfter(true);
      iv.startAnimation(am);
      am.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {

          // Posting to the main looper runs the fragment change after the animation callback has
          // returned.
          android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
          mainHandler.post(new Runnable() {
            @Override
            public void run() {

              // The walking fragment is created once and reused; an existing instance is refreshed
              // with updateValue before it is shown again.
              if (mWalking_fragment == null) {
                mWalking_fragment = new WalkingFragment();
              }
              else if (mWalking_fragment != null) {
                mWalking_fragment.updateValue();
              }

              changeFragment(mWalking_fragment, MenuItem.Walking_fragment.name);
              // Reassigned when the deferred change runs, so the highlight matches the page
              // finally shown even if selectedID changed during the fade.
              selectedID = index;

            }
          });

        }
      });
    }
    else if ((getResources().getString(R.string.amap_main_title)).equals(title)) {
      mAmap_main_fragment = new Amap_main_fragment();
      changeFragment(mAmap_main_fragment, "toAmap");
      selectedID = index;

    }
    else if ((getResources().getString(R.string.sm_sleeping)).equals(title)) {
      // Same fade sequence as the walking branch, except that a new SleepingFragment is created on
      // each selection.
      changeFragment(new EmptyFragment(), "toEmpty");

      ImageView iv = (ImageView) findViewById(R.id.bg_alpha);
      iv.clearAnimation();
      Animation am = new AlphaAnimation(1.0f, 0.0f);
      SharedPreferences sp1 = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
      boolean isBlur = sp1.getBoolean("isBlur", false);
      MyUtilities.haveAnimationDone = isBlur;
      if (!isBlur)
        am.setDuration(blurTime);
      else
        am.setDuration(100);
      am.setFillAfter(true);
      iv.startAnimation(am);
      am.setAnimationListener(new Animation.AnimationListener() {

        @Override
        public void onAnimationStart(Animation arg0) {
        }

        @Override
        public void onAnimationRepeat(Animation arg0) {
        }

        @Override
        public void onAnimationEnd(Animation arg0) {

          android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // Unlike the walking page, this tag makes changeFragment call stopWristband.
              changeFragment(new SleepingFragment(), MenuItem.Sleeping.name);
              selectedID = index;

            }
          });

        }
      });

    }
    else if ((getResources().getString(R.string.sm_ekg)).equals(title)) {

      MitacEKGFragment mMitacEKGFragment = new MitacEKGFragment();
      changeFragment(mMitacEKGFragment, "toMitacEKG");
      selectedID = index;

    }
    else if ((getResources().getString(R.string.sm_community)).equals(title)) {
      // Guests get a register prompt instead of the page; selectedID returns to the previous item.
      // Register opens OnboardingActivity with force_show; cancel only closes the dialog.
      if (UserStore.instance().isGuest()) {
        selectedID = prevID;
        validLeft = false;
        WristbandDialog.showDialog("", getString(R.string.guest_register_dialog_content), this, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            Intent intent = new Intent(MainActivity.this, OnboardingActivity.class);
            intent.putExtra("force_show", true);
            startActivity(intent);
          }
        }, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.cancel();
          }
        }, getString(R.string.register_now), getString(R.string.cancel), true);
      }
      else {

        // Before the community page opens, the current step report is refreshed and all pending
        // data is uploaded through upLoadDBToServer with backendUploadDB true. The page is shown
        // only from the upload callback, and only for an activated account (is_activated written
        // by getProfileData).
        if (NetworkManager.checkInternetConnected(this)) {
          validLeft = true;
          // Keeps the menu open during the upload; onFinish closes it on both of its paths.
          closeMenu = false;
          WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
          MainActivity.upLoadDBToServer(context, new FunctionCallBack() {

            @Override
            public void onFinish(String response) {
              // is_activated comes from the account status saved by getProfileData; any non-zero
              // status counts as activated.
              if (sp.getBoolean("is_activated", false)) {
                changeFragment(new CommunityMainPage(), MenuItem.CommunityMainpage.name);
                selectedID = index;
              }
              else {
                // fromProfile makes the next onResume reload the profile, so the account status
                // changed through RegisterReVerify is read again.
                SharedPreferences settings = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                SharedPreferences.Editor PE = settings.edit();
                PE.putBoolean("fromProfile", true);
                PE.commit();
                reActivate();
                selectedID = prevID;
              }
              resideMenu.closeMenu();
            }

            @Override
            public void onError(Exception e) {
              Logger.log("onError left menu upLoadDBToServer ");
              Logger.error(e);
              // Restores the previous highlight and reports the failure with a toast; the menu
              // stays open because closeMenu was cleared and this path does not close it.
              view.setSelected(false);
              selectedID = prevID;
              ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
              showToast(getString(R.string.community_upload_step_api_fail));
            }
          }, true);

        }
        else {
          // Without a network the tap is ignored and the previous page stays highlighted.
          selectedID = prevID;
          validLeft = false;
        }

      }
    }
    else if ((getResources().getString(R.string.sm_wristbancd)).equals(title)) {

      mWristbandSettingFragment = new WristbandSettingFragment();
      changeFragment(mWristbandSettingFragment, MenuItem.WristbandSettingFragment.name);
      selectedID = index;

    }
    else if ((getResources().getString(R.string.sm_alarm)).equals(title)) {
      changeFragment(new AlarmMainFragment(true), MenuItem.Alarm.name);
      selectedID = index;

    }
    else if ((getResources().getString(R.string.sm_setting)).equals(title)) {
      changeFragment(new SettingPage(), MenuItem.SettingPage.name);
      selectedID = index;
    }
    Logger.log("prev ID " + prevID + " " + selectedID);
    // Rebuilds the highlight so exactly one item shows as selected. For branches whose page change
    // is deferred (animation or upload), this uses the index assigned above.
    for (int i = 0; i < resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).size(); i++) {
      if (i == selectedID) {
        ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(i)).setSelected(true);

      }
      else {
        ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(i)).setSelected(false);
      }
    }

    // Skipped only on the online community path, whose callback closes the menu itself.
    if (closeMenu)
      resideMenu.closeMenu();

  }

  /**
   * A network that is still connecting also counts as connected; a missing ConnectivityManager or
   * no active network returns false.
   */
  public boolean hasInternetConnected() {
    ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (manager != null) {
      NetworkInfo network = manager.getActiveNetworkInfo();
      if (network != null && network.isConnectedOrConnecting())
        return true;
    }
    return false;
  }

  public void openWristband() {
    Intent intent = new Intent(this, WristbandSetupActivity.class);
    startActivity(intent);
  }

  /**
   * Arms the one-shot override read by changeFragment; openAppFromInvitePush uses it so a push can
   * switch pages before the activity resumes.
   */
  public void mustChange() {
    mustChanged = true;
  }

  /**
   * Replaces the content of R.id.main_fragment. It does nothing while the activity is stopped or
   * paused, unless mustChange armed the one-shot override, which is consumed here. Top-level page
   * tags first clear the whole back stack, so stacked screens (web view, QR screens, upgrade page)
   * are removed. Showing the walking page starts the wristband; any other tag calls stopWristband.
   */
  public void changeFragment(Fragment targetFragment, String tag) {
    if (mustChanged) {
      mustChanged = false;
    }
    else if (this.isActivityStop || isPause) {
      return;
    }

    // The list compares case-insensitively, so "toAMap" from MenuItem.Amap and the literal
    // "toAmap" both match; tags not listed, such as toHealth, keep the back stack.
    if (getFragmentManager().getBackStackEntryCount() > 0) {
      if (tag.equalsIgnoreCase("toProfile") || tag.equalsIgnoreCase("toEmpty") || tag.equalsIgnoreCase("toWalk")
          || tag.equalsIgnoreCase("toAmap") || tag.equalsIgnoreCase("toSleep") || tag.equalsIgnoreCase("toMitacEKG")
          || tag.equalsIgnoreCase("toCommunity") || tag.equalsIgnoreCase("toWristband")
          || tag.equalsIgnoreCase("toAlarm") || tag.equalsIgnoreCase("toSetting")) {
        while (getFragmentManager().getBackStackEntryCount() > 0) {
          getFragmentManager().popBackStackImmediate();
        }
      }
    }

    Logger.log("change fragment: " + tag);
    resideMenu.clearIgnoredViewList();
    // commit throws IllegalStateException once the activity state has been saved. The fallback
    // commits with commitAllowingStateLoss, so the change can be lost if the activity is restored,
    // and reports the exception to Crashlytics.
    try {
      getFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
    } catch (IllegalStateException e) {
      getFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, tag).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commitAllowingStateLoss();
      Crashlytics.logException(e);
    }
    // selectedID is forced to 1 so that startWristband's walking-page test passes for IDT
    // wristbands.
    if (tag.compareTo(MenuItem.Walking_fragment.name) == 0) {
      selectedID = 1;
      startWristband();
    }
    else {
      stopWristband();
    }
  }

  public ResideMenu getResideMenu() {
    return resideMenu;
  }

  /**
   * Startup transition: shows an empty fragment, fades the overlay out over blurTime (300 ms when
   * isBlur is set), then shows the walking fragment and highlights menu item 1 from the main
   * looper.
   */
  public void walkingStartingAnimation() {

    Logger.log("animation from activity");
    changeFragment(new EmptyFragment(), "toEmpty");
    ImageView iv = (ImageView) findViewById(R.id.bg_alpha);

    iv.setVisibility(View.VISIBLE);
    ViewPropertyAnimator am = iv.animate().alphaBy(1).alpha(0);

    // Same isBlur preference as onClick, but the short fade here is 300 ms instead of 100 ms.
    boolean isBlur = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("isBlur", false);

    settings.edit();
    if (!isBlur)
      am.setDuration(blurTime);
    else
      am.setDuration(300);
    am.setListener(new Animator.AnimatorListener() {

      @Override
      public void onAnimationCancel(Animator animation) {
      }

      @Override
      public void onAnimationEnd(Animator arg0) {
        // The fragment change is posted to the main looper so it runs after the animator's end
        // callback returns.
        android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
        mainHandler.post(new Runnable() {
          @Override
          public void run() {
            if (mWalking_fragment == null) {
              mWalking_fragment = new WalkingFragment();
            }

            changeFragment(mWalking_fragment, MenuItem.Walking_fragment.name);
            selectedID = 1;
            ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
          }
        });

      }

      @Override
      public void onAnimationRepeat(Animator animation) {
      }

      @Override
      public void onAnimationStart(Animator animation) {
      }

    });
    am.start();
  }

  /**
   * Back never pops fragments here, and the default back handling is not called. With the menu
   * closed it opens the menu; with the menu open it goes to the home screen and finishes the
   * activity. In OTA mode back is ignored entirely.
   */
  @Override
  public void onBackPressed() {

    if (!PreferenceManager.instance().isOTAMode()) {
      Logger.log("stack count: " + getFragmentManager().getBackStackEntryCount());

      // Opening the home screen before finish makes the app leave to the launcher instead of
      // showing another task's activity.
      if (resideMenu.isOpened()) {

        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();

      }
      else {
        resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
      }
    }

  }

  /**
   * Fetches the user's profile, showing the loading dialog during the request and hiding it on
   * success or network error. On error code 0 it writes the fields into the general preferences
   * (read by changeThemeBg, onClick and others) and dispatches an UPDATE action so that UserStore
   * holds the same data. Other error codes change nothing.
   */
  public void getProfileData() {
    showLoadingHUD();
    ProfileAPI profileData = new ProfileAPI(this);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("lang", PrefsHandler.instance().getAppLanguage());
    params.put("device", "" + GsonConstant.Device);
    params.put("deviceVerNum", GsonConstant.DeviceVerNum);

    profileData.setParams(params);
    profileData.setApiDataResponeInterface(new APIDataResponeInterface() {
      @Override
      public void onResponse(String response) {
        Logger.log("profile server response Here" + response.toString());
        Gson g = new Gson();
        Json_profile_receive j = g.fromJson(response.toString(), Json_profile_receive.class);
        Logger.log("response parse error " + j.getErrorCode() + "  ");

        // Only error code 0 writes anything; the HUD is still hidden on every response.
        if (j.getErrorCode() == 0) {
          Json_profile_result result = j.getResultInfo();
          final SharedPreferences sharedPref = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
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
          // isEmail is true for any non-empty email; is_activated is true for any non-zero account
          // status.
          PE.putBoolean("isEmail", !(result.getEmail().toString().equals("")));
          PE.putInt("avatar", result.getAvatar());
          PE.putBoolean("is_activated", result.getAccStatus() != 0 ? true : false);
          PE.commit();
          MyUtilities.updateUserProfile(context);

          Crashlytics.setUserIdentifier(ApplicationController.userID);
          Crashlytics.setUserName(result.getUserName());
          Crashlytics.setUserIdentifier(ApplicationController.userID);
          Crashlytics.setUserName(result.getUserName());

          // The same profile values go to the Flux dispatcher, so stores that listen for UPDATE
          // receive them alongside the preference copy.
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

  /**
   * Restarts what onPause stopped and refreshes data. It re-subscribes to the two stores and
   * applies pending store changes, fetches banners, uploads statistics, re-shows the walking page
   * if it is selected, re-registers both receivers, starts the wristband, reconnects if needed,
   * and finally handles a push that arrived while paused.
   */
  @Override
  public void onResume() {
    super.onResume();
    CheckForceUpdate();

    // Subscribe to product favor store and device pairing store change
    ProductFavorStore.instance().subscribe(this);
    DevicePairingStore.instance().subscribe(this);
    // Called once directly, because store changes made while unsubscribed would otherwise go
    // unseen until the next change.
    onStateChanged();

    Logger.log("onresume" + MyUtilities.haveAnimationDone);

    File file = new File(BannerData.bannerFilePath);

    // A missing banner file marks the banner cache as broken and downloads it; the second request
    // below runs in every case, with a listener that refreshes the walking page.
    if (!file.exists()) {
      BannerData.setFileIsCrashed(context, true);
      Logger.log("file not exists");
      BannerViaServer server = new BannerViaServer(context);
      server.getBannerFromServer(context);
    }
    else
      Logger.log("fileexists");

    UpdateStatisticsData(this, null);

    // This request's listener refreshes the banner on the walking page once new banner data
    // arrives.
    BannerViaServer server = new BannerViaServer(this, new BannerUpdatedListener() {

      @Override
      public void onBannerUpdated() {
        // After 50 ms, refreshes the banner only if the walking page is currently visible.
        new android.os.Handler().postDelayed(new Runnable() {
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

    // Re-showing the walking page goes through changeFragment, which starts the wristband again.
    if (selectedID == 1) {
      if (mWalking_fragment == null) {
        mWalking_fragment = new WalkingFragment();
      }

      changeFragment(mWalking_fragment, MenuItem.Walking_fragment.name);
      selectedID = 1;
      ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
    }

    SharedPreferences idtSP = MainActivity.this.getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
    idtSP.getString("WRISTBAND_SERIAL_NO", "fail");
    Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

    updateWrsitbandServerStatus();

    Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

    // Listens for the SDK's StepInfoBroadcastReceiver action; stepInfoReceiver handles each
    // reading.
    IntentFilter filter = new IntentFilter("com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
    // Android rejects unregistering a receiver that is not registered, so the quiet helper is used
    // before each registration; this keeps a second onResume from registering it twice.
    unregisterReceiverQuietly(stepInfoReceiver);
    this.registerReceiver(stepInfoReceiver, filter);

    // Outside IDT mode the source is marked as possibly changed.
    if (!mWristbandAppHelper.getWristbandIsIDTMode()) {
      isChangedDevcie = true;
    }

    startWristband();

    // fromProfile, set by onClick before reActivate, causes one profile reload and is cleared at
    // once.
    if (getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("fromProfile", false)) {
      SharedPreferences.Editor ED = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).edit();
      ED.putBoolean("fromProfile", false);
      ED.commit();
      getProfileData();
    }

    checkBluetoothIsEnable();

    // Only IDT mode starts the retry loop; retryConnectHandler keeps trying every 10 s while the
    // wristband is not connected.
    if (getConnectionState() != WristbandInterface.STATE_CONNECTED && mWristbandAppHelper.getWristbandIsIDTMode()) {
      retryConnectIfNeed();
    }

    unregisterReceiverQuietly(newDayUpdateReceiver);
    registerReceiver(newDayUpdateReceiver, new IntentFilter("new_day_update"));

    // When isSocialSinaAccLogin reports a linked account, its token is requested again on each
    // resume.
    if (SocialManager.instance().isSocialSinaAccLogin(this)) {
      SocialManager.instance().requestWeiboToken(this);
    }

    // Handles a push caught by onNotificationEventReceived exactly once, then clears it.
    if (_notificationBundle != null) {
      openAppFromInvitePush(_notificationBundle);
      _notificationBundle = null;
    }
  }

  /**
   * Removing the pending message first means repeated calls restart the loop instead of starting
   * parallel ones; the first attempt runs immediately.
   */
  public void retryConnectIfNeed() {
    retryConnectHandler.removeMessages(0);
    retryConnectHandler.sendEmptyMessage(0);
  }

  /**
   * Retry loop: each message calls connectToWristband and schedules the next attempt 10 * 1000 ms
   * (10 s) later. It stops once the activity is stopped or the state is STATE_CONNECTED, because
   * no new message is sent then.
   */
  private Handler retryConnectHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      if (!isActivityStop && getConnectionState() != WristbandInterface.STATE_CONNECTED) {
        connectToWristband();
        retryConnectHandler.sendEmptyMessageDelayed(0, 10 * 1000);
      }
    }

  };

  /**
   * Wraps the Bluetooth adapter state receiver; onDestroy unregisters it.
   */
  BluetoothManagerD bluetoothManager = new BluetoothManagerD();

  /**
   * Registers for adapter state changes on each resume. Each change goes to bluetoothHandler for
   * the UI work and to the bus, where onBluetoothStateChangeEvent notifies the listeners.
   */
  private void checkBluetoothIsEnable() {

    bluetoothManager.register(this, new BluetoothManagerD.BlueToothStateChanged() {

      @Override
      public void onBlueToothStateChanged(int state) {
        Logger.log("Bluetooth state = " + state);
        bluetoothHandler.sendEmptyMessage(state);
        // Inform State change
        BusProvider.instance().post(new BluetoothStateChangeEvent(state));
      }

    });

  }

  /**
   * Reacts to BluetoothAdapter states. Turning off cancels the connection timeout and any sync
   * dialog; turning on starts the retry loop in IDT mode. In both of these cases the
   * ConnectionStateHandler is told connecting (IDT mode) or disconnected (other modes). All four
   * handled states notify the listeners.
   */
  Handler bluetoothHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case BluetoothAdapter.STATE_OFF:
          Logger.log("Bluetooth off");
          setIsStateChanged();
          break;
        // In IDT mode a dropping adapter is shown as connecting rather than disconnected, since
        // the retry loop will reconnect once Bluetooth is back on.
        case BluetoothAdapter.STATE_TURNING_OFF:
          Logger.log("Turning Bluetooth off...");
          cancelTimeoutHandler();
          if (mWristbandAppHelper != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
            cancelSyncdataDailog();
            if (connectionStateHandler != null) {
              connectionStateHandler.onDeviceConnecting();
            }
          }
          else {
            if (connectionStateHandler != null) {
              connectionStateHandler.onDeviceDisconnected();
            }
          }
          setIsStateChanged();
          break;
        // In IDT mode Bluetooth coming back starts reconnecting at once instead of waiting for the
        // next resume.
        case BluetoothAdapter.STATE_ON:
          Logger.log("Bluetooth on");
          updateFragmentAlertStatus(true, false);
          if (mWristbandAppHelper != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
            retryConnectIfNeed();
            if (connectionStateHandler != null) {
              connectionStateHandler.onDeviceConnecting();
            }
          }
          else {
            if (connectionStateHandler != null) {
              connectionStateHandler.onDeviceDisconnected();
            }
          }
          setIsStateChanged();
          break;
        case BluetoothAdapter.STATE_TURNING_ON:
          Logger.log("Turning Bluetooth on...");
          setIsStateChanged();
          break;
      }
    }
  };

  boolean isRunConnect = false;
  boolean isConnect = false;

  /**
   * Undoes onResume's store subscriptions, clears the once-per-resume upload flag, saves the
   * current steps into the report, and stops the wristband when the selected device type is not
   * PHONE. Receivers stay registered until the next onResume or onDestroy.
   */
  @Override
  public void onPause() {
    super.onPause();

    // Unsubscribe to product favor store and device pairing store change
    ProductFavorStore.instance().unsubscribe(this);
    DevicePairingStore.instance().unsubscribe(this);

    // The next accepted step reading after resuming will upload statistics again.
    isUploadStepAfterResume = false;
    SharedPreferences idtSP = MainActivity.this.getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
    idtSP.getString("WRISTBAND_SERIAL_NO", "fail");
    Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));

    Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));
    if (context != null) {
      WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
    }

    // A null device type is treated like PHONE here and leaves the wristband running.
    DeviceType type = Util.getSelectedDeviceType(this);
    if (type != null && DeviceType.PHONE.ordinal() != type.ordinal()) {
      stopWristband();
    }

    setIsStateChanged();
    Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));
  }

  /**
   * Ignored in OTA mode. While a sync-triggered auto-connect is in progress, the
   * ConnectionStateHandler is not told about the connecting state.
   */
  @Override
  public void onDeviceConnectingHandle() {
    if (!PreferenceManager.instance().isOTAMode()) {
      super.onDeviceConnectingHandle();

      Logger.log("MainActivity onDeviceConnectingHandle");
      if (!mWristbandSyncData.isSyncAutoConnect()) {
        if (connectionStateHandler != null) {
          connectionStateHandler.onDeviceConnecting();
        }
      }
    }
  }

  /**
   * In OTA mode the event goes only to the upgrade fragment. Otherwise there are three cases. A
   * reconnect after a cancelled sync restarts the wristband and resumes a pending sync. A plain
   * connection updates the handler, dispatches SYNCHRONIZE_DEVICE with Dao or Qi for IDT or MITAC,
   * shows a toast and reloads a visible SettingPage. A connection awaited by a sync callback hands
   * over to afterConnected. The last two also fetch alarms for the device type.
   */
  @Override
  public void onDeviceConnectedHandle(String deviceAddress) {
    Logger.log(deviceAddress);
    cancelTimeoutHandler();
    updateFragmentAlertStatus(true, true);

    // During an upgrade the connection belongs to WristbandUpgradeFragment, so the base class and
    // the UI updates are bypassed.
    if (PreferenceManager.instance().isOTAMode()) {
      cancelTimeoutHandler();
      mWristbandUpgradeFragment.onDeviceConnected(deviceAddress);
    }
    else {
      super.onDeviceConnectedHandle(deviceAddress);


      Logger.log("MainActivity onDeviceConnectedHandle = " + deviceAddress);

      setIsStateChanged();

      // This flag was set by CANCEL_AND_RECONNECT_WRISTBAND; both it and the cancel flag are
      // cleared before the wristband is restarted.
      if (mWristbandSyncData.isCanncelReConnectWrisband()) {
        mWristbandSyncData.endIsCanncelReConnectWrisband();
        mWristbandSyncData.resetCancelSync();

        startWristband();

        if (connectionStateHandler != null) {
          connectionStateHandler.onDeviceConnected(deviceAddress);

        }
        if (mWristbandSyncData.getConnectedCallback() != null) {
          mWristbandSyncData.afterSyncData();

        }
      }
      else {
        // No sync is waiting for this connection, so it is treated as a normal connection shown to
        // the user.
        if (mWristbandSyncData.getConnectedCallback() == null) {
          updateFragmentAlertStatus(true, true);

          if (connectionStateHandler != null) {
            connectionStateHandler.onDeviceConnected(deviceAddress);
          }

          // connected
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

          showToast(MainActivity.this.getString(R.string.wristband_setting_state_connected));
          setIsStateChanged();
          SettingPage myFragment = (SettingPage) getFragmentManager().findFragmentByTag(MenuItem.SettingPage.name);
          if (myFragment != null && myFragment.isVisible()) {
            myFragment.loadsetting(true);
          }
        }
        else {
          // A sync that triggered this connection continues through its own callback instead of
          // the normal toast and store update.
          mWristbandSyncData.getConnectedCallback().afterConnected();
        }
        // Runs for both non-reconnect paths, so alarms are fetched for whichever device type is
        // now selected.
        AlarmMainFragment.getAlarmfromAPI(getApplicationContext(), getSelectedDeviceType());
      }
    }

  }

  public void updateFragmentAlertStatus(boolean isBluetoothEnable, boolean isConnect) {
    setIsStateChanged();
  }

  /**
   * Ignored in OTA mode. A disconnect caused by a cancelled sync schedules
   * CANCEL_AND_RECONNECT_WRISTBAND. A disconnect during sync auto-connect clears that flag and
   * connects to the latest device once. With a pending connected callback only the listeners are
   * updated. Otherwise the handler is told, and the app either calls startWristband and marks the
   * device as changed (non-IDT) or starts the retry loop (IDT).
   */
  @Override
  public void onDeviceDisconnectedHandle() {
    if (!PreferenceManager.instance().isOTAMode()) {
      super.onDeviceDisconnectedHandle();

      Logger.log("MainActivity onDeviceDisconnectedHandle getWristbandIsIDTMode = " + mWristbandAppHelper.getWristbandIsIDTMode() + " this.isServiceReady = " + isServiceReady
          + " WristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser());
      // Cancel button tapped in the sync dialog: the sync's disconnect is followed by a reconnect
      // through the handler.
      if (mWristbandSyncData.isCancelSync()) {
        mWristbandSyncData.resetCancelSync();
        syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.CANCEL_AND_RECONNECT_WRISTBAND, 0);
      }
      else if (mWristbandSyncData.isSyncAutoConnect()) {
        mWristbandSyncData.setSyncAutoConnect(false);
        Logger.log("MainActivity onDeviceDisconnectedHandle mWristbandSyncData.isSyncAutoConnect() == true");
        WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
        if (device != null) {
          doConnectAndSetTimeout(device.deviceAddress, "isSyncAutoConnect");
        }
      }
      else {
        // A sync is waiting for a connection, so the handler is not told about the disconnect.
        if (mWristbandSyncData.getConnectedCallback() != null) {
          updateFragmentAlertStatus(BluetoothManagerD.checkBluetoothIsEnable(), false);
        }
        else {
          Logger.log("MainActivity onDeviceDisconnectedHandle mWristbandSyncData.isSyncAutoConnect() == false");
          if (connectionStateHandler != null) {
            connectionStateHandler.onDeviceDisconnected();
          }

          // Outside IDT mode the phone or other source is restarted directly; IDT mode relies on
          // the 10 s retry loop.
          if (!mWristbandAppHelper.getWristbandIsIDTMode()) {
            Logger.log("MainActivity onDeviceDisconnectedHandle WristbandIsIDTMode == false doScan()");
            startWristband();
            isChangedDevcie = true;
            updateFragmentAlertStatus(BluetoothManagerD.checkBluetoothIsEnable(), false);
          }
          else {
            Logger.log("MainActivity onDeviceDisconnectedHandle WristbandIsIDTMode == true doScan()");
            retryConnectIfNeed();
            updateFragmentAlertStatus(BluetoothManagerD.checkBluetoothIsEnable(), false);
          }

        }
      }
    }
  }

  /**
   * In IDT mode the wristband is started only while the walking page (selectedID 1) is
   * highlighted; in any other mode it is always started.
   */
  public void startWristband() {
    if (mWristbandAppHelper.getWristbandIsIDTMode()) {
      if (selectedID == 1) {
        mWristbandAppHelper.StartWristband();
      }
    }
    else {
      mWristbandAppHelper.StartWristband();
    }
  }

  /**
   * Only IDT mode stops the wristband; other sources keep running across page changes.
   */
  public void stopWristband() {
    if (mWristbandAppHelper.getWristbandIsIDTMode()) {
      mWristbandAppHelper.StopWristband();
    }
  }

  public void showToast(String msg) {
    Toast toast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
  }

  /**
   * Android throws IllegalArgumentException when the receiver is not registered, as on the first
   * onResume; that case is only logged.
   */
  private void unregisterReceiverQuietly(BroadcastReceiver receiver) {
    try {
      unregisterReceiver(receiver);
    } catch (IllegalArgumentException e) {
      Logger.log("IllegalArgumentException on unregesiter");
    }
  }

  /**
   * On the new_day_update broadcast, reloads banners (refreshing a visible walking page 50 ms
   * after an update) and re-arms the PlayReceiver alarm through onClickSetup.
   */
  BroadcastReceiver newDayUpdateReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      BannerViaServer server = new BannerViaServer(context, new BannerUpdatedListener() {

        @Override
        public void onBannerUpdated() {

          new android.os.Handler().postDelayed(new Runnable() {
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
      MainActivity.this.onClickSetup();

    }
  };

  /**
   * Releases what onCreate and onResume set up: the progress dialog, both receivers and the
   * Bluetooth receiver, the step-report timer and the bus registration. It also stores the current
   * time in milliseconds under BlurTime. If unregistering the first receiver throws, the remaining
   * ones in the same try block are skipped.
   */
  @Override
  public void onDestroy() {
    super.onDestroy();

    if (loadingProgressDialog != null) {
      loadingProgressDialog.cancel();
      loadingProgressDialog.dismiss();
      loadingProgressDialog = null;

    }

    // Records when the activity was destroyed; the value is read under the BlurTime key.
    SharedPreferences.Editor ed = getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).edit();
    Logger.log("blur time set");
    ed.putLong("BlurTime", new Date().getTime());
    ed.commit();

    // stepInfoReceiver and newDayUpdateReceiver were registered in onResume.
    try {
      unregisterReceiver(stepInfoReceiver);

      unregisterReceiver(newDayUpdateReceiver);
      bluetoothManager.unregisterReceiver(this);
    } catch (IllegalArgumentException e) {
      Logger.log("IllegalArgumentException on unregesiter");
    }

    if (wristbandDatabase != null) {
      wristbandDatabase.stopTimer();
    }

    // force clear app property status
    ApplicationController.clearAppPropertyStatus();

    BusProvider.instance().unregister(this);
  }

  public static enum WristbandSyncMode {
    SLEEP, STEP
  }

  /**
   * Static sync state shared between instances. It holds the cancel, auto-connect and reconnect
   * flags and the pending connected callback that the connect and disconnect handlers check.
   */
  static WristbandSyncData mWristbandSyncData;

  /**
   * Message codes for syncDataHandler. SHOW_CANCEL_BUTTON_DELAYTIME is 60000 ms (one minute): how
   * long a sync runs before its loading dialog gains a cancel button.
   */
  static class SyncDataHandler {

    public static final int SHOW_CANCEL_BUTTON_DELAYTIME = 60000;

    public static final int SHOW_LOADING_DIALOG = 0;

    public static final int CANCEL_LOADING_DIALOG = 1;

    public static final int DISCONNECT_WRISTBAND = 2;

    public static final int UPDATE_LOADING_DIALOG = 3;

    public static final int CANCEL_AND_RECONNECT_WRISTBAND = 4;

  }

  /**
   * Runs the sync dialog and disconnect steps on the main thread. UPDATE_LOADING_DIALOG rebuilds
   * the dialog with a cancel button that marks the sync cancelled and disconnects.
   * onDeviceDisconnectedHandle then sees isCancelSync and sends CANCEL_AND_RECONNECT_WRISTBAND,
   * which sets the reconnect flag and connects to the latest device again.
   */
  @SuppressLint("HandlerLeak")
  Handler syncDataHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      if (msg.what == SyncDataHandler.SHOW_LOADING_DIALOG) {

        // Loading
        wristbandDialog.showLoadingDialog(context, getSyncDate(), false);
        Logger.log("showLoadingDialog");
      }
      else if (msg.what == SyncDataHandler.CANCEL_LOADING_DIALOG) {

        if (wristbandDialog != null) {
          wristbandDialog.cancelLoadingDialog();
        }
        Logger.log("showLoadingDialog cancel");
      }
      else if (msg.what == SyncDataHandler.DISCONNECT_WRISTBAND) {

        Logger.log("syncdata DISCONNECT_WRISTBAND doDisconnect");
        doDisconnect();
      }
      else if (msg.what == SyncDataHandler.UPDATE_LOADING_DIALOG) {
        // The cancel button sets the cancel flag before disconnecting, so the resulting disconnect
        // event is routed to the reconnect branch.
        wristbandDialog.updateLoadingDialog(context, "", getSyncDate(), getString(R.string.as_cancel), new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            mWristbandSyncData.setCancelSync();
            Logger.log("cancelsync doDisconnect");
            doDisconnect();
            dialog.cancel();
            dialog.dismiss();
          }
        }, getString(R.string.cancel), null, false);

      }
      else if (msg.what == SyncDataHandler.CANCEL_AND_RECONNECT_WRISTBAND) {
        Logger.log("MainActivity CANCEL_AND_RECONNECT_WRISTBAND cancel syncdata and reconnect device");
        WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
        if (device != null) {
          mWristbandSyncData.setIsCanncelReConnectWrisband();
          doConnectAndSetTimeout(device.deviceAddress, " CANCEL_AND_RECONNECT_WRISTBAND");
        }
      }
    }

  };

  /**
   * Posted by wristbandDatabase's timer; each message copies the walking fragment's current step
   * info into the step report.
   */
  Handler copyCurrentStepHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
    }
  };

  /**
   * Forgets the paired wristband completely: IDT mode off, serial and latest device cleared,
   * WristbandAppHelper.UNLOG_WRISTBANT sent to the server, and the whole wristbandapphelper_abc
   * preference file cleared before disconnecting. logoutDisconnectDevice, by contrast, keeps the
   * device for the same user.
   */
  public void disconnectDevice() {
    mWristbandAppHelper.SaveWristbandMode(false);
    mWristbandAppHelper.SaveSerialNo(null);
    mWristbandAppHelper.updateStatusToServer(MainActivity.this, WristbandAppHelper.UNLOG_WRISTBANT);
    mWristbandAppHelper.SaveLatestDeviceInfo(null);
    SharedPreferences idtSP = MainActivity.this.getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
    SharedPreferences.Editor PEIDT = idtSP.edit();
    PEIDT.clear();
    PEIDT.commit();

    Logger.log("disconnectDevice doDisconnect");
    doDisconnect();
  }

  /**
   * Disconnects on logout while remembering the user id and the device as the old device.
   * onDeviceFound and connectToWristband use them to reconnect automatically when the same user
   * signs in again. Steps are saved into the report first, while the device information is still
   * present.
   */
  public void logoutDisconnectDevice() {

    WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());

    mWristbandAppHelper.SaveWristbandLoutUser(ApplicationController.userID);
    mWristbandAppHelper.SaveOldDeviceInfo(mWristbandAppHelper.GetLatestDeviceInfo());
    mWristbandAppHelper.SaveWristbandMode(false);
    mWristbandAppHelper.StopWristband();
    mWristbandAppHelper.SaveLatestDeviceInfo(null);

    Logger.log("logoutDisconnectDevice doDisconnect");
    doDisconnect();
    Logger.log("mWristbandAppHelper.GetOldDeviceInfo() = " + mWristbandAppHelper.GetOldDeviceInfo() + "getWristbandLoutUser  = " + mWristbandAppHelper.getWristbandLoutUser());
  }

  private void setCopyCurrentStepTime() {
    wristbandDatabase.setTimer(copyCurrentStepHandler);
  }

  /**
   * updateTime is 1800000 ms (30 minutes) and delayTime 10000 ms (10 s); both go to
   * TimerTaskFunction.setTimer for the statistics upload.
   */
  int updateTime = 1800000;
  int delayTime = 10000;

  /**
   * Runs once from onCreate; timer messages arrive at taskUploadDBHandler.
   */
  private void setTimer() {
    timerTaskFunction = new TimerTaskFunction(this, taskUploadDBHandler);
    timerTaskFunction.setTimer(updateTime, delayTime);
    timerTaskFunction.startTimer();
  }

  /**
   * Timer callback: message 1 asks for a timer reset, and any other message uploads statistics
   * without a callback.
   */
  Handler taskUploadDBHandler = new Handler() {
    @Override
    public void handleMessage(Message msg) {

      if (msg.what == 1)
      {
        timerTaskFunction.resetTimer();
      }
      else if (context != null) {
        UpdateStatisticsData(context, null);
      }
    }

  };

  /**
   * Gate for upLoadDB; when false that method only logs.
   */
  static boolean UPLOAD_DB = true;

  /**
   * Static upload chain usable from any context. It runs route deletions and uploads (uploadAmap),
   * then the current step report and statistics (UpdateStatisticsData), then the database
   * (DBSyncHandler). With backendUploadDB false the HUD is hidden up front and the caller's
   * callback waits for the database upload. With true the callback fires right after statistics
   * and the database upload runs without it. Any failure calls onError and hides the HUD. A null
   * context does nothing.
   */
  public static void upLoadDBToServer(final Context c, final FunctionCallBack functionCallBack, final boolean backendUploadDB) {
    if (c != null) {
      Logger.log("upLoadDBToServer ");


      // This activity and the activity of the same name in the device42 package each own a loading
      // HUD, so the context is checked against both types.
      if (c != null && !backendUploadDB) {
        if (c instanceof com.ralbero.device42.MainActivity) {
          ((com.ralbero.device42.MainActivity) c).hideLoadingHUD();
        } else if (c instanceof MainActivity) {
          ((MainActivity) c).hideLoadingHUD();
        }
      }

      // Runs in order: routes first, then the current step report is copied and statistics sent,
      // then the database.
      uploadAmap(c, new FunctionCallBack() {

        @Override
        public void onFinish(String response) {
          Logger.log("uploadAmap complete");
          WristbandDatabase.updateCurrentStepReport(c, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());

          UpdateStatisticsData(c, new FunctionCallBack() {
            @Override
            public void onFinish(String response) {
              // For the background path the caller learns of success before the database upload,
              // which then runs without reporting back.
              if (backendUploadDB) {
                if (c != null) {
                  if (c instanceof com.ralbero.device42.MainActivity) {
                    ((com.ralbero.device42.MainActivity) c).hideLoadingHUD();
                  } else if (c instanceof MainActivity) {
                    ((MainActivity) c).hideLoadingHUD();
                  }
                }
                if (functionCallBack != null) {
                  functionCallBack.onFinish("");
                }

                DBSyncHandler.instance().uploadDatabase(c, null);
              } else {
                DBSyncHandler.instance().uploadDatabase(c, functionCallBack);
              }
            }

            @Override
            public void onError(Exception e) {
              if (functionCallBack != null) {
                functionCallBack.onError(e);
              }
              if (c != null) {
                if (c instanceof com.ralbero.device42.MainActivity) {
                  ((com.ralbero.device42.MainActivity) c).hideLoadingHUD();
                } else if (c instanceof MainActivity) {
                  ((MainActivity) c).hideLoadingHUD();
                }
              }
            }
          });

        }

        @Override
        public void onError(Exception e) {
          if (functionCallBack != null) {
            functionCallBack.onError(e);
          }
          if (c != null) {
            if (c instanceof com.ralbero.device42.MainActivity) {
              ((com.ralbero.device42.MainActivity) c).hideLoadingHUD();
            } else if (c instanceof MainActivity) {
              ((MainActivity) c).hideLoadingHUD();
            }
          }
        }
      });
    }
  }

  /**
   * Uploads the SDK database as the icon parameter of uploadDB.do. A result of 1 calls onFinish;
   * error code -7 logs out when the context is an Activity, without calling the callback; any
   * other failure calls onError.
   */
  private static void upLoadDB(Context c, final FunctionCallBack functionCallBack) {
    if (UPLOAD_DB) {

      WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN_API + "uploadDB.do");
      Logger.log("walkingSDKManager.getDB() = " + WalkingSdkManager.instance().getDB());
      Logger.log("DBManager2.getInstance(c).getDB() = " + DBManager2.instance().getDB());

      up.addParam("icon", WalkingSdkManager.instance().getDB());

      up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

        @Override
        public void onResponse(String response) {
          if (c != null) {
            if (c instanceof com.ralbero.device42.MainActivity) {
              ((com.ralbero.device42.MainActivity) c).hideLoadingHUD();
            } else if (c instanceof MainActivity) {
              ((MainActivity) c).hideLoadingHUD();
            }
          }

          Gson gson = new Gson();
          UpdateResponse result = gson.fromJson(response, UpdateResponse.class);

          if (result.getResult() == 1) {
            if (functionCallBack != null) {
              functionCallBack.onFinish(response);
            }
          }
          else {
            // With -7 neither onFinish nor onError runs, so a caller waiting on the callback gets
            // no answer.
            if (result.getErrorCode() == -7) {
              if (c instanceof Activity) {
                Activity act = (Activity) c;
                LogoutActivity.logout(act, result.getErrorMessage());
              }

            }
            else {
              if (functionCallBack != null) {
                functionCallBack.onError(null);
              }
            }
          }
        }

        @Override
        public void onErrorResponse(Exception error) {
          if (c != null) {
            if (c instanceof com.ralbero.device42.MainActivity) {
              ((com.ralbero.device42.MainActivity) c).hideLoadingHUD();
            } else if (c instanceof MainActivity) {
              ((MainActivity) c).hideLoadingHUD();
            }
          }
          if (functionCallBack != null) {
            functionCallBack.onError(error);
          }
        }

      });
      up.execute(c);

    }
    else {
      Logger.log("Disable Upload DB Funciton");

    }
  }

  public int connectionState() {
    return getConnectionState();
  }

  /**
   * Lets the application object load its app properties for this activity on each resume;
   * onDestroy clears them through clearAppPropertyStatus.
   */
  private void CheckForceUpdate() {
    ApplicationController application = (ApplicationController) getApplication();
    application.initAppProperty(this);
  }

  /**
   * Returns true only for STATE_CONNECTED. With showDialog set, a connecting state shows a
   * connecting toast; any other state shows noBluetooth when getHandModeIsRight returns
   * Profile.Hand.LEFT, and the not-connected text otherwise.
   */
  public boolean connectState(boolean showDialog) {
    boolean state = false;
    int connectState = connectionState();
    if (connectState == WristbandConnectionState.STATE_CONNECTED.getValue()) {
      state = true;
    }
    else if (connectState == WristbandConnectionState.STATE_CONNECTINT.getValue()) {

      if (showDialog) {
        MainActivity.this.showToast(MainActivity.this.getString(R.string.wristband_setting_state_connecting));
      }
    }
    else {
      if (showDialog) {
        if (mWristbandAppHelper != null) {
          if (mWristbandAppHelper.getHandModeIsRight() == Profile.Hand.LEFT) {
            MainActivity.this.showToast(MainActivity.this.getString(R.string.noBluetooth));
          }
          else {
            MainActivity.this.showToast(MainActivity.this.getString(R.string.wristband_setting_state_not_connected));
          }
        }
        else {
          MainActivity.this.showToast(MainActivity.this.getString(R.string.wristband_setting_state_not_connected));
        }

      }
    }
    return state;
  }

  /**
   * Syncs wristband data before a caller goes on, and ends in listener.callback on every path it
   * takes. When not connected it refreshes the reports locally and reports success with code 0.
   * When connected it skips the sync if (no date needs syncing and this is not the first sync and
   * im is false) or IDT mode is off, because && binds tighter than ||. Otherwise it shows the
   * loading dialog, schedules the cancel button after 60 s and runs mWristbandSyncData.syncData.
   */
  public void syncData(Context c, WristbandCallBack<Boolean> listener, boolean im, WristbandAppHelper.SyncType syncType) {
    if (c != null) {
      WristbandAppHelper wristband = new WristbandAppHelper(c);
      Logger.log("syncData check connectState");
      if (!connectState(false)) {
        // Even without a connection, a DAY result rebuilds the seven-day report from local data.
        switch (wristband.checkNeedSyncDate(syncType)) {
          case DAY:
            WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());
            break;
          default:
            break;
        }

        WristbandDatabase.updateCurrentStepReport(c, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
        listener.callback(0, true);

      }
      else {
        Logger.log("syncData check connectState connected ");
        Logger.log("wristband.checkNeedSyncDate() = " + wristband.checkNeedSyncDate(syncType) + " wristband.IsFirstTimeSync() = " + wristband.IsFirstTimeSync());
        // Example: with checkNeedSyncDate NULL, not the first sync, im true and IDT mode on, the
        // left side is false and the right side is false, so the sync runs.
        if (wristband.checkNeedSyncDate(syncType) == WristbandAppHelper.DateType.NULL && wristband.IsFirstTimeSync() == false && !im || !wristband.getWristbandIsIDTMode()) {
          WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
          listener.callback(0, true);
        }
        else {
          Logger.log("Start sync data");
          // Captured before the sync starts, because the sync itself changes what IsFirstTimeSync
          // and checkNeedSyncDate would return afterwards.
          final boolean isFirstTimeSync = wristband.IsFirstTimeSync();
          final WristbandAppHelper.DateType needSyncDate = wristband.checkNeedSyncDate(syncType);

          WristbandCallBack<Boolean> lis = new WristbandCallBack<Boolean>() {

            @Override
            public void callback(int errorCode, Boolean t) {

              Logger.log("Start sync data callback errorCode = " + errorCode + " successfully = " + t);
              // Clears the pending cancel-button message and every other queued syncDataHandler
              // message, including a pending delayed disconnect, before reporting.
              syncDataHandler.removeMessages(SyncDataHandler.UPDATE_LOADING_DIALOG);
              syncDataHandler.removeCallbacksAndMessages(null);

              // Reports are refreshed only for a successful result whose error code is not -1001;
              // a first sync always rebuilds the seven-day report.
              if (t && errorCode != -1001) {
                if (isFirstTimeSync) {
                  WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());
                }
                else {
                  switch (needSyncDate) {
                    case DAY:
                      WristbandDatabase.update7DayStepReport(context, WalkingSdkManager.instance());
                      break;
                    default:
                      break;
                  }
                }
                WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
              }

              // The caller hears the raw error code and success flag, whether or not the reports
              // were refreshed.
              listener.callback(errorCode, t);

              if (connectionStateHandler != null) {
                connectionStateHandler.onDeviceConnected("");
              }

              cancelSyncdataDailog();

            }
          };

          // The plain dialog appears at once; after 60 s without a result it is replaced by one
          // with a cancel button.
          syncDataHandler.sendEmptyMessage(SyncDataHandler.SHOW_LOADING_DIALOG);
          syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.UPDATE_LOADING_DIALOG, SyncDataHandler.SHOW_CANCEL_BUTTON_DELAYTIME);
          // A DISCONNECT result from syncData makes the handler disconnect the wristband 100 ms
          // later.
          switch (mWristbandSyncData.syncData(lis, syncType)) {
            case DISCONNECT:
              syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.DISCONNECT_WRISTBAND, 100);
              break;
            default:
              break;
          }

        }

      }
    }
  }

  /**
   * Cancels through syncDataHandler, so the dialog is closed on the handler's thread even when the
   * caller runs elsewhere.
   */
  public void cancelSyncdataDailog() {
    syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.CANCEL_LOADING_DIALOG, 0);

  }

  private void GCMRegistered() {
  }

  /**
   * message is only logged; the base class's connectWristband starts the connection.
   */
  public void doConnectAndSetTimeout(String device, String message) {
    Logger.log("doConnect " + device + " msg : " + message);

    connectWristband(device);

    Logger.log("connectTimeOutHandler start connect and set timeout");
  }

  /**
   * Formats the last sync time for the loading dialog from WristbandAppHelper's compact string. It
   * takes characters 0–3, 4–5 and 6–7, then from 8 up to the last character, and the final digit
   * as weekday, where 1 maps to R.string.sun through 7 to R.string.sta. For an 11-character value
   * the fourth part is two characters. A non-empty value needs at least nine characters. An empty
   * value falls back to wristband_setting_syncing.
   */
  private String getSyncDate() {

    String finalDate = mWristbandAppHelper.getSyncDateTimeForLoadingDialog();
    String week = null;

    if (finalDate.length() != 0) {
      String[] tempTime = new String[4];
      tempTime[0] = finalDate.substring(0, 4);
      tempTime[1] = finalDate.substring(4, 6);
      tempTime[2] = finalDate.substring(6, 8);
      tempTime[3] = finalDate.substring(8, finalDate.length() - 1);

      Logger.log("gey year " + tempTime[0] + tempTime[1] + tempTime[2] + tempTime[3]);

      // Only the last character is tested, so weekday digits 1–7 each pick one string resource.
      if (("1").equals(finalDate.substring(finalDate.length() - 1))) {
        week = getResources().getString(R.string.sun);
      }
      else if (("2").equals(finalDate.substring(finalDate.length() - 1))) {
        week = getResources().getString(R.string.mon);
      }
      else if (("3").equals(finalDate.substring(finalDate.length() - 1))) {
        week = getResources().getString(R.string.tue);
      }
      else if (("4").equals(finalDate.substring(finalDate.length() - 1))) {
        week = getResources().getString(R.string.web);
      }
      else if (("5").equals(finalDate.substring(finalDate.length() - 1))) {
        week = getResources().getString(R.string.thur);
      }
      else if (("6").equals(finalDate.substring(finalDate.length() - 1))) {
        week = getResources().getString(R.string.fri);
      }
      else if (("7").equals(finalDate.substring(finalDate.length() - 1))) {
        week = getResources().getString(R.string.sta);
      }

      finalDate = String.format(getResources().getString(R.string.wristband_updatedInfo), tempTime[0], tempTime[1], tempTime[2], tempTime[3], week);
    }

    // Also covers a format resource that produced an empty result.
    if (StringUtil.isNullOrEmpty(finalDate)) {
      finalDate = getString(R.string.wristband_setting_syncing);
    }

    return finalDate;

  }

  TimerTaskFunction backgroundToSyncWristBandTimer;

  /**
   * Auto-connects to a scanned device when its address matches a remembered one; nothing happens
   * in OTA mode. Addresses are compared with colons removed, so a formatted and an unformatted
   * form of the same address match. In IDT mode with a latest device, only that device is
   * connected. Otherwise, if the logged-out user is the current user and their old device matches,
   * it connects and restores that device as latest and old with IDT mode on.
   */
  @Override
  public void onDeviceFound(String deviceName, String deviceAddress, String deviceType, int rssi) {
    super.onDeviceFound(deviceName, deviceAddress, deviceType, rssi);
    if (!PreferenceManager.instance().isOTAMode()) {
      if (deviceAddress != null) {
        Logger.log("deviceName:" + deviceName);

        Logger.log("onDeviceFound " + deviceName);
        WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
        Logger.log("onDeviceFound device = " + device + " WristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser());
        if (device != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
          Logger.log("onDeviceFound GetLatestDeviceInfo");
          // Removing the colons makes the comparison independent of how each side was stored.
          String oldDevice = device.deviceAddress.replace(":", "");
          String currentDevice = deviceAddress.replace(":", "");
          Logger.log("MainActivity onDeviceFound deviceName " + deviceName + " deviceAddress " + deviceAddress + " oldDevice = " + oldDevice);
          Logger.log("MainActivity Current deviceName " + device.deviceName + " deviceAddress " + device.deviceAddress + " currentDevice = " + currentDevice);
          if (oldDevice.equals(currentDevice)) {
            Logger.log("connect old onDeviceFound " + deviceName);
            doConnectAndSetTimeout(deviceAddress, "autoconnect current user old device");
          }
        }
        else {
          // Only the user who logged out with a wristband gets it reconnected; another user
          // signing in on this phone does not.
          if (mWristbandAppHelper.getWristbandLoutUser() != null) {
            Logger.log("onDeviceFound getWristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser() + " ApplicationController.userID " + ApplicationController.userID);
            if (mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID)) {
              Logger.log("onDeviceFound getWristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser());
              WristbandDevice oldDeviceInfo = mWristbandAppHelper.GetOldDeviceInfo();
              Logger.log("onDeviceFound GetLatestDeviceInfo oldDeviceInfo " + oldDeviceInfo);
              if (oldDeviceInfo != null) {
                String oldDevice = oldDeviceInfo.deviceAddress.replace(":", "");
                String currentDevice = deviceAddress.replace(":", "");
                Logger.log("MainActivity onDeviceFound deviceName " + deviceName + " deviceAddress " + deviceAddress + " oldDevice = " + oldDevice);
                Logger.log("MainActivity Current deviceName " + oldDeviceInfo.deviceName + " deviceAddress " + oldDeviceInfo.deviceAddress + " currentDevice = " + currentDevice);

                if (oldDevice.equals(currentDevice)) {
                  Logger.log("connect old onDeviceFound old device " + deviceName);
                  doConnectAndSetTimeout(deviceAddress, "autoconnect logout user old device");
                  // Keeping the device as both latest and old lets later scans find it through the
                  // first branch.
                  mWristbandAppHelper.SaveLatestDeviceInfo(oldDeviceInfo);
                  mWristbandAppHelper.SaveOldDeviceInfo(oldDeviceInfo);
                  mWristbandAppHelper.SaveWristbandMode(true);

                }
              }
            }
          }
        }
      }
    }

  }

  /**
   * Called by the retry loop. In IDT mode it connects the latest device. Otherwise, for a
   * logged-out user matching the current user, it looks up the old device in the SDK device list
   * to switch to its DeviceType, connects it, makes it the latest device, clears the old entry and
   * turns IDT mode on. Because the old entry is cleared, the next retry takes the first branch.
   */
  private void connectToWristband() {
    WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
    Logger.log("connectWristband device = " + device + " WristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser());
    if (device != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
      Logger.log("connect Current deviceName " + device.deviceName + " deviceAddress " + device.deviceAddress);
      doConnectAndSetTimeout(device.getDeviceAddress(), "autoconnect current user old device");
    }
    else {
      if (mWristbandAppHelper.getWristbandLoutUser() != null) {
        Logger.log("connectWristband getWristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser() + " ApplicationController.userID " + ApplicationController.userID);
        WristbandDevice oldDeviceInfo = mWristbandAppHelper.GetOldDeviceInfo();
        if (mWristbandAppHelper.getWristbandLoutUser() == ApplicationController.userID || mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID)) {
          Logger.log("connectWristband getWristbandLoutUser " + oldDeviceInfo);
          if (oldDeviceInfo != null) {
            Logger.log("connect old device " + oldDeviceInfo.getDeviceName());
            // The first list entry whose address equals the old device's address decides the
            // DeviceType; entries with null fields are skipped, and the connect below runs even
            // when nothing matched.
            List<Device> list = WalkingSdkManager.instance().getDeviceList();
            if (list != null) {
              for (Device d : list) {
                if (d != null) {
                  if (d.getAddress() != null) {
                    if (d.getAddress().equals(oldDeviceInfo.getDeviceAddress())) {
                      if (d.getDeviceType() != null) {
                        Logger.log("switch device " + DeviceType.valueOf(d.getDeviceType().intValue()).toString());
                        switchDevice(DeviceType.valueOf(d.getDeviceType().intValue()));
                        break;
                      }
                    }
                  }

                }
              }
            }
            doConnectAndSetTimeout(oldDeviceInfo.getDeviceAddress(), "autoconnect logout user old device");
            mWristbandAppHelper.SaveLatestDeviceInfo(oldDeviceInfo);
            // Unlike onDeviceFound, the old entry is cleared here, so this logout fallback runs
            // once per logout.
            mWristbandAppHelper.SaveOldDeviceInfo(null);
            mWristbandAppHelper.SaveWristbandMode(true);
          }
        }
      }
    }
  }

  /**
   * Logs the new type with full logging switched on for just that line, then lets the base class
   * switch the step source.
   */
  @Override
  public void switchDevice(DeviceType type) {
    Logger.setFullLog(true);
    Logger.log(type.toString());
    Logger.setFullLog(false);
    super.switchDevice(type);
  }

  /**
   * Marks the source as changed and clears WalkingFragment's step-info cache.
   */
  public static void changeDeviceStatus() {
    isChangedDevcie = true;
    Logger.log("changeDeviceStatus()");
    WalkingFragment.clearStepInfoCache();
  }

  /**
   * Schedules a one-off check that, 2000 ms later, dispatches Disconnected to DevicePairingStore
   * if the wristband is still not connected. An AsyncTask can execute only once, so a finished
   * task is replaced by a new one; a running task is left alone.
   */
  private void checkDeviceConnection() {
    if (_checkDeviceTask.getStatus() == AsyncTask.Status.FINISHED) {
      Logger.log("finished");
      _checkDeviceTask = new AsyncTask<Void, Void, Void>() {
        @Override
        protected Void doInBackground(Void... params) {
          android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
          mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
              Logger.log("check");
              if(getConnectionState() != WristbandInterface.STATE_CONNECTED) {
                Logger.log("disconnected");
                Action action = new Action(Action.ActionType.UPDATE);
                action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Disconnected);
                Dispatcher.instance().dispatch(action);
              }
            }
          }, 2000);
          return null;
        }
      };
    }
    // Only a fresh, never-started task is executed, which limits this to one scheduled check per
    // task object.
    if (_checkDeviceTask.getStatus() == AsyncTask.Status.PENDING) {
      Logger.log("start now");
      _checkDeviceTask.execute(new Void[0]);
    }
  }

  /**
   * Leaves this activity through the base class's leaveActivity before opening the setup screen.
   */
  public void intentToWristbandSetupActivity() {
    leaveActivity();
    Intent intent = new Intent(this, WristbandSetupActivity.class);
    startActivity(intent);
  }

  /**
   * On a wristband timeout the app forgets the device through disconnectDevice and opens
   * WristbandSetupActivity. On a phone timeout it forgets the device and shows the wristband
   * settings. On an error it only shows the settings. All three close the sync dialog first.
   */
  private void setTimeOutCallBack() {
    setTimeOutCallback(new WristbandBaseActivity.TimeOutCallback() {

      @Override
      public void onWristband(String response) {
        cancelSyncdataDailog();
        changePage(MenuItem.WristbandSettingFragment);
        disconnectDevice();
        intentToWristbandSetupActivity();

      }

      @Override
      public void onPhone(String response) {
        cancelSyncdataDailog();
        disconnectDevice();
        changePage(MenuItem.WristbandSettingFragment);
      }

      @Override
      public void onError(Exception e) {
        cancelSyncdataDailog();
        changePage(MenuItem.WristbandSettingFragment);

      }
    });

  }

  /**
   * Otto bus handler. It only stores the push fields, with defaults of page 0 and empty strings,
   * so onResume can act on them once the activity is in front.
   */
  @Subscribe
  public void onNotificationEventReceived(NotificationEvent event) {
    _notificationBundle = new Bundle();
    JSONObject pushData = event.getPushData();
    _notificationBundle.putString("push_from", pushData.optString("push_from"));
    _notificationBundle.putInt("page", pushData.optInt("page", 0));
    _notificationBundle.putString("action", pushData.optString("action", ""));
    _notificationBundle.putString("url", pushData.optString("url", ""));
    _notificationBundle.putString("tracking_url", pushData.optString("tracking_url", ""));
  }

  /**
   * Routes a push. Page 1 opens the community page with inviteType friend and page 2 with
   * inviteType group, both saved in the login preferences; any other page opens the walking
   * fragment. An action of browser then stacks a web view for url on top, and a non-empty
   * tracking_url is fetched with a Volley GET whose outcome is logged to Google Analytics and
   * Flurry.
   */
  public void openAppFromInvitePush(Bundle extra) {
    // Arms the override so changeFragment runs even if the activity is paused, as when onCreate or
    // onNewIntent call this.
    mustChange();

    final SharedPreferences inviteType = getSharedPreferences("login", Context.MODE_PRIVATE);
    SharedPreferences.Editor ed = inviteType.edit();

    // Bundle.getInt returns 0 when page is missing, which falls through to the walking page.
    switch (extra.getInt("page")) {
      case 1:
        changeFragment(new CommunityMainPage(), MenuItem.CommunityMainpage.name);
        selectedID = 3;
        ed.putString("inviteType", "friend");
        ed.commit();
        Logger.log("to community invite friend");
        break;
      case 2:
        changeFragment(new CommunityMainPage(), MenuItem.CommunityMainpage.name);
        selectedID = 3;
        ed.putString("inviteType", "group");
        ed.commit();
        Logger.log("to community invite group");
        break;
      default:
        if (mWalking_fragment == null) {
          mWalking_fragment = new WalkingFragment();
        }
        changeFragment(mWalking_fragment, MenuItem.Walking_fragment.name);
        break;
    }

    // The web view is added on top of the page chosen above with a back-stack entry, so the next
    // top-level page change removes it.
    if (extra.getString("action") != null) {
      if (extra.getString("action").equals("browser")) {
        getFragmentManager().beginTransaction().add(R.id.main_fragment, new WristbandWebView(extra.getString("url"))).addToBackStack("toWebView").commit();
      }
    }

    // The tracking request's response body is not used; only success or failure is logged.
    if (extra.getString("tracking_url") != null && !extra.getString("tracking_url").isEmpty()) {
      Logger.log("found tracking url " + extra.getString("tracking_url"));
      String tempInputName = "";
      try {
        SharedPreferences sharedPref = getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        String countryCode = sharedPref.getString("areacode", "");
        String username = sharedPref.getString("userPhone", "");
        // Identifies the user for analytics as a plus sign, the area code, a space and the phone
        // number; if anything throws, the empty default is used.
        tempInputName = "+" + countryCode + " " + username;
      } catch (Exception e) {
      }
      final String inputName = tempInputName;

      StringRequest stringRequest = new StringRequest(Request.Method.GET, extra.getString("tracking_url"), new Response.Listener<String>() {
        @Override
        public void onResponse(String response) {
          GoogleAnalyticsHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL", "track", "success", null, "&cd2", inputName, "&uid", inputName);
          FlurryHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL", "track", "success", null);
          Logger.log("success track");
        }
      }, new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
          GoogleAnalyticsHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL", "track", "fail", null, "error", error.getMessage(), "&cd2", inputName, "&uid", inputName);
          FlurryHandler.instance().logEvent(MainActivity.this.getClass().getName(), "Access tracking URL", "track", "fail", null, "error", error.getMessage());
          Logger.log("error track");
          Logger.error(error);
        }
      });
      // The request goes through the application's shared Volley queue.
      ApplicationController.getInstance().addToRequestQueue(stringRequest);
    }
  }

  /**
   * First step of the upload chain. It opens the DAO and sends the ids of records flagged for
   * deletion as one comma-separated buId. Once the server returns error code 0, it deletes them
   * locally and then uploads each record that needs upload in turn. With nothing flagged it goes
   * straight to the uploads; with nothing at all it closes the DAO and finishes with a null
   * response.
   */
  private static void uploadAmap(final Context context, final FunctionCallBack functionCallBack) {

    dao.open();
    List<MapStep> report = dao.getDeletFlagRecord();
    Logger.log("" + report.size());
    if (report.size() > 0) {

      String routeId = "";
      // Ids are joined with commas and no trailing comma: ids 4, 9 and 12 give "4,9,12".
      for (MapStep step : report) {
        long path = step.getId();
        if (routeId.equals(""))
          routeId = String.valueOf(path);
        else
          routeId = routeId + ',' + String.valueOf(path);
      }

      HashMap<String, String> params = new HashMap<String, String>();
      params.put("lang", PrefsHandler.instance().getAppLanguage());
      params.put("device", "" + GsonConstant.Device);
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
          // Local records are deleted only after the server has confirmed their deletion; any
          // other error code keeps them for the next run.
          if (j.getErrorCode() == 0) {
            for (MapStep step : report) {
              dao.deleteRecord((int) step.getId());
            }
            // The upload list is read after the deletions, so deleted routes are not uploaded.
            List<MapStep> needUploadReport = dao.getNeedUpload();
            if (needUploadReport.size() > 0) {
              uploadRouteTrackingList(context, needUploadReport, 0, functionCallBack);
            }
            else {
              dao.close();
              if (functionCallBack != null)
                functionCallBack.onFinish(response);
            }
          }
          else {
            dao.close();
            if (functionCallBack != null)
              functionCallBack.onError(null);
          }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
          Logger.error(error);
          dao.close();
          if (functionCallBack != null)
            functionCallBack.onError(null);

        }
      });

      amapDel.getAPIData();
    }
    else {
      // No flagged deletions: the chain goes straight to uploading pending routes.
      List<MapStep> needUploadReport = dao.getNeedUpload();
      if (needUploadReport.size() > 0) {
        uploadRouteTrackingList(context, needUploadReport, 0, functionCallBack);
      }
      else {
        dao.close();
        if (functionCallBack != null)
          functionCallBack.onFinish(null);

      }
    }
  }

  /**
   * Uploads steps[index], then recurses on index + 1 from the success callback, so records go one
   * after another and the first failure stops the rest. With three records, indexes 0, 1 and 2
   * run, and after 2 succeeds 3 is not below 3, so onFinish is called. Callers pass a non-empty
   * list.
   */
  private static void uploadRouteTrackingList(final Context context, final List<MapStep> steps, final int index, final FunctionCallBack functionCallBack) {
    uploadRouteTracking(context, steps.get(index), new FunctionCallBack() {
      @Override
      public void onFinish(String response) {
        // addRouteTracking closes the DAO after each successful record, so it is reopened before
        // the next one reads its points.
        if (index + 1 < steps.size()) {
          dao.open();
          uploadRouteTrackingList(context, steps, index + 1, functionCallBack);
        }
        else if (functionCallBack != null) {
          functionCallBack.onFinish(response);
        }
      }

      // On failure the DAO is closed here, since addRouteTracking leaves it open on its error
      // paths.
      @Override
      public void onError(Exception e) {
        dao.close();
        if (functionCallBack != null) {
          functionCallBack.onError(e);
        }
      }
    });
  }

  /**
   * Sends totals over the whole step report plus the last eight step entries as a JSON array p,
   * with blindStatus 1 when getWristbandIsIDTModeRealTime is true. A result of 1 calls onFinish;
   * error code -7 logs out when the context is this activity, without calling the callback; any
   * other failure or network error calls onError(null).
   */
  private static void UpdateStatisticsData(final Context context, final FunctionCallBack functionCallBack) {
    // get(0) expects the sum query to return at least one row.
    StepInfo stepInfoTotal = DBManager2.instance().getSumDataByStepReport().get(0);
    WristbandAppHelper wristbandAppHelper = new WristbandAppHelper(context);
    // Up to eight of the latest step entries; fewer entries give a shorter array.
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
    // Gson serialises StatisticsDataInfo by field name, so the JSON keys are steps, calories,
    // kilometer, hour and date.
    JsonArray jsArray = gson.toJsonTree(infoList).getAsJsonArray();

    int blindStatus;
    // blindStatus reports to the server whether an IDT wristband is currently the live source.
    if (wristbandAppHelper.getWristbandIsIDTModeRealTime())
      blindStatus = 1;
    else
      blindStatus = 0;

    // The anonymous subclass builds the URL from GsonConstant.DOMAIN_API at call time, so a server
    // change applied by compareProductFavorStore is used by the next request.
    UpdateStatisticsData api = new UpdateStatisticsData(context) {
      @Override
      public String getAPIURL() {
        return GsonConstant.DOMAIN_API + getAPIPath();
      }
    };
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("allSteps", "" + stepInfoTotal.getSteps());
    params.put("allHours", "" + stepInfoTotal.getHour());
    params.put("allKiloMeters", "" + stepInfoTotal.getKilometer());
    params.put("allCalories", "" + stepInfoTotal.getCalories());
    params.put("blindStatus", "" + blindStatus);
    params.put("p", jsArray.toString());

    api.setParams(params);
    Logger.log("UpdateStatisticsData stepInfo.getSteps() = " + stepInfoTotal.getSteps() + " hour " + stepInfoTotal.getHour() + " Kilometer() = " + stepInfoTotal.getKilometer()
        + " Calories() " + stepInfoTotal.getCalories() + " blindStatus " + blindStatus + " p = " + jsArray.toString() + " lastStepInfoList size = " + lastStepInfoList.size());

    api.setApiDataResponeInterface(new APIDataResponeInterface() {

      @Override
      public void onResponse(String response) {
        Logger.log("UpdateStatisticsData " + response.toString());

        Gson gson = new Gson();
        UpdateResponse result = gson.fromJson(response, UpdateResponse.class);

        if (result.getResult() == 1) {
          if (functionCallBack != null)
            functionCallBack.onFinish(response);
        }
        else {
          // With -7 neither callback runs, and logout happens only when the context is
          // MainActivity.
          if (result.getErrorCode() == -7) {
            if (context instanceof MainActivity) {
              Activity act = (Activity) context;
              LogoutActivity.logout(act, result.getErrorMessage());
            }

          }
          else {
            if (functionCallBack != null)
              functionCallBack.onError(null);
          }
        }

      }

      @Override
      public void onErrorResponse(VolleyError error) {
        Logger.log("UpdateStatisticsData onErrorResponse");
        Logger.error(error);
        if (functionCallBack != null)
          functionCallBack.onError(null);

      }

    });

    api.getAPIData();

  }

  /**
   * One entry of the p array sent by UpdateStatisticsData; because Gson uses field names, renaming
   * a field changes the JSON key sent to the server.
   */
  static class StatisticsDataInfo {
    long steps;
    float calories;
    float kilometer;
    float hour;
    String date;

    public StatisticsDataInfo() {
    }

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

  /**
   * Created lazily on first request and then reused for the rest of the activity's life.
   */
  private MitacEKGHandler mitacEKGHandler = null;

  public MitacEKGHandler getMitacEKGHandler() {
    if (mitacEKGHandler == null) {
      mitacEKGHandler = new MitacEKGHandler(this);
    }
    return mitacEKGHandler;
  }

  public void skipToEKGMain() {
    MitacEKGFragment mMitacEKGFragment = new MitacEKGFragment();
    changeFragment(mMitacEKGFragment, "toMitacEKG");
  }

  /**
   * Uploads one route. Its points from the DAO are written as JSON to a file named userId_id in
   * external storage, zipped into MapLocationData.zip, renamed to the lowercase MD5 of the zip
   * plus .zip, and sent to uploadRouteTracking.do. When the server returns error code 0 and result
   * 1, addRouteTracking registers the summary. The three temporary files are deleted after any
   * response. Without an active device the callback gets onError(null) and nothing is written.
   */
  public static void uploadRouteTracking(final Context context, final MapStep summary, final FunctionCallBack functionCallBack) {

    Logger.log("Upload " + ApplicationController.userID);
    Gson g = new Gson();
    final ZipHelper mZipHelper = new ZipHelper();
    Amap_GsonMode_maplocation agm = new Amap_GsonMode_maplocation();
    // Reads the points while the DAO is open: uploadAmap opened it, or uploadRouteTrackingList
    // reopened it.
    List<MapLocation> locationReport = dao.getAllPoints((int) summary.getId());
    agm.setMapLocationData(locationReport);

    // The summary's file path uses the same userId_id name as the point file written below.
    summary.setFilePath(ApplicationController.userID + '_' + summary.getId());
    // The summary needs the active device's uuid; it is set only when a device connection is
    // returned.
    Device d = WalkingSdkManager.instance().requestActiveDeviceConnection();
    if (d != null) {
      summary.setUuid(d.getUuid());
      summary.setIsComplete(1);

      String message = g.toJson(agm);
      Logger.log("message " + message);

      File mFile1 = Environment.getExternalStorageDirectory(); // 獲得SD卡的路徑
      String fileName = ApplicationController.userID + '_' + summary.getId();
      final File mFile2 = new File(mFile1, "/" + fileName);

      try {
        // A write failure reports onError and returns before any zip or request exists.
        FileOutputStream outStream = new FileOutputStream(mFile2);
        outStream.write(message.getBytes());
        outStream.flush();
        outStream.close();
      } catch (IOException e1) {
        e1.printStackTrace();
        if (functionCallBack != null)
          functionCallBack.onError(e1);
        return;
      }

      // The zip always uses the same fixed name before renaming, so two uploads running at the
      // same time would share this path.
      final File outputFile = new File(mFile1, "MapLocationData.zip");

      try {
        mZipHelper.zip2(mFile2, outputFile);
      } catch (IOException e1) {
        e1.printStackTrace();
        mFile2.delete();
        outputFile.delete();
        if (functionCallBack != null)
          functionCallBack.onError(e1);
        return;
      }

      // getMd5OfFile returns upper-case hex; it is lowered here for the file name.
      String md5checkSum = getMd5OfFile(outputFile).toLowerCase();
      final File newFile = new File(mFile1, md5checkSum + ".zip");
      outputFile.renameTo(newFile);

      WalkingApiRequest up = new WalkingApiRequest(GsonConstant.DOMAIN_API + "uploadRouteTracking.do");

      // The renamed zip is sent as the fileName parameter.
      up.addParam("fileName", newFile);

      up.setWalkingApiResponeHandler(new WalkingApiResponeHandler() {

        @Override
        public void onResponse(String response) {
          Logger.log("response parse error " + response);

          Gson g = new Gson();

          Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_AddRouteTracking.class);
          Logger.log("response parse error " + j.getErrorCode() + "  ");
          if (j.getErrorCode() == 0) {

            // Only result 1 continues to addRouteTracking; any other result ends the chain with
            // onError.
            if (j.getResult() == 1) {
              addRouteTracking(context, summary, functionCallBack);
            }
            else {
              if (functionCallBack != null) {
                functionCallBack.onError(null);
              }
            }
            // Temporary files are removed once the server has answered, whether or not the route
            // was accepted.
            mFile2.delete();
            outputFile.delete();
            newFile.delete();
          }
          else {
            Logger.log("error code " + j.getErrorCode());
            Logger.log("error msg " + j.getErrorMessage());
            mFile2.delete();
            outputFile.delete();
            newFile.delete();

            if (functionCallBack != null)
              functionCallBack.onError(null);
          }
        }

        @Override
        public void onErrorResponse(Exception error) {
          mFile2.delete();
          outputFile.delete();
          newFile.delete();
          if (functionCallBack != null)
            functionCallBack.onError(null);
        }

      });
      up.execute(context);
    }
    else if (functionCallBack != null) {
      // No active device: nothing is written or sent.
      functionCallBack.onError(null);
    }
  }

  /**
   * Registers one route summary with the server as a one-element MAP_RECORD list in p. On error
   * code 0 it calls updateFlag for the record, closes the DAO and calls onFinish. Other codes and
   * network errors call onError(null) and leave closing the DAO to the caller.
   */
  public static void addRouteTracking(Context context, final MapStep summary, final FunctionCallBack functionCallBack) {

    AmapAddRouteTrackingAPI data = new AmapAddRouteTrackingAPI(context);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("lang", PrefsHandler.instance().getAppLanguage());
    params.put("device", "" + GsonConstant.Device);
    params.put("deviceVerNum", GsonConstant.DeviceVerNum);
    params.put("userId", ApplicationController.userID);
    params.put("session", ApplicationController.userSession);
    Amap_GsonMode_MAP_RECORD record = new Amap_GsonMode_MAP_RECORD();
    // The request format is a list, so the single summary is wrapped in a list of one.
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
        // updateFlag must run before close, since it uses the open DAO.
        if (j.getErrorCode() == 0) {
          dao.updateFlag((int) summary.getId());
          dao.close();

          if (functionCallBack != null)
            functionCallBack.onFinish(response);
        }
        else {
          Logger.log("error code " + j.getErrorCode());
          Logger.log("error msg " + j.getErrorMessage());

          if (functionCallBack != null)
            functionCallBack.onError(null);
        }
      }

      @Override
      public void onErrorResponse(VolleyError error) {
        Logger.error(error);
        if (functionCallBack != null)
          functionCallBack.onError(null);
      }
    });

    data.getAPIData();
  }

  /**
   * Reads the file in 1024-byte chunks into an MD5 digest and returns it as 32 upper-case hex
   * digits. Each byte is masked with & 0xFF, offset by 0x100 and its first digit dropped, which
   * keeps a leading zero: byte 0x0A gives 0x10A, "10a", then "0a"; byte -1 gives 0x1FF, then "ff".
   * Any Throwable leaves the result empty.
   */
  public static String getMd5OfFile(File file) {
    String returnVal = "";
    try {
      InputStream input = new FileInputStream(file);
      byte[] buffer = new byte[1024];
      MessageDigest md5Hash = MessageDigest.getInstance("MD5");
      int numRead = 0;
      // read returns -1 at end of stream, which ends the loop; a read of zero bytes adds nothing.
      while (numRead != -1) {
        numRead = input.read(buffer);
        if (numRead > 0) {
          md5Hash.update(buffer, 0, numRead);
        }
      }
      input.close();

      byte[] md5Bytes = md5Hash.digest();

      StringBuffer stringBuffer = new StringBuffer();
      for (int i = 0; i < md5Bytes.length; i++) {
        // Adding 0x100 forces three hex digits, so substring(1) always yields exactly two.
        stringBuffer.append(Integer.toString((md5Bytes[i] & 0xFF) + 0x100, 16).substring(1));
      }
      returnVal = stringBuffer.toString();
    } catch (Throwable t) {
      t.printStackTrace();
    }
    // Upper-cased here; uploadRouteTracking lowers it again for the file name.
    return returnVal.toUpperCase();
  }

  /**
   * Receives every step reading from the SDK. A wristband reading of -9999 starts a delayed
   * connection check and the retry loop instead of a display. Other readings cancel the pending
   * check, drop negative counts after reporting them to Crashlytics, and pass a source filter
   * before reaching the walking fragment, the map views, the once-per-resume upload and the step
   * cache.
   */
  StepInfoBroadcastReceiver stepInfoReceiver = new StepInfoBroadcastReceiver() {
    @Override
    public void onStep(String source, long steps, float distance, float time, float calories) {
      String logText = "MainActivity Receiver source " + source + " steps " + steps + " distance " + distance + " time " + time + " calories = " + calories + "  firstStepInfo = "
          + WalkingFragment.getFirstStepInfo();
      Logger.log(logText);

      // This exact source and value pair is handled apart from all other readings and never
      // reaches the display.
      if("wristband".equals(source) && steps == -9999) {
        checkDeviceConnection();
        retryConnectIfNeed();
        setIsStateChanged();
      } else {
        // app found device
        _checkDeviceTask.cancel(true);

        // Any other negative count is reported to Crashlytics with the full log text and then
        // ignored.
        if (steps < 0) {
          Crashlytics.setString("MainActivity onStep", logText);
          Crashlytics.logException(new Exception("Unexpected step value exception"));
          return; // do nothing
        }

        // set device type state
        if(source != null) {
          if(source.equals("wristband")) {
            _wristbandFound = true;
            if(DevicePairingStore.instance().getConnectionState() == DevicePairingStore.ConnectionState.Disconnected) {
              Action action = new Action(Action.ActionType.UPDATE);
              action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Connected);
              Dispatcher.instance().dispatch(action);
            }
            if(getSelectedDeviceType() == DeviceType.PHONE) return;
          } else if(source.equals("inapp")) {
            _inappFound = true;
            if(getSelectedDeviceType() != DeviceType.PHONE && WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.CONNECTED) return;
          }
        } else {
          // With neither flag set, a null-source reading passes through.
          if(_wristbandFound && _inappFound) {
            return;
          } else {
            if(_wristbandFound) {
              if(getSelectedDeviceType() != DeviceType.PHONE) return;
            } else {
              if(_inappFound) {
                if(getSelectedDeviceType() == DeviceType.PHONE) return;
              }
            }
          }
        }

        // Readings that pass the filter go to every view that exists; each target is checked for
        // null first.
        if (mWalking_fragment != null) {
          mWalking_fragment.displayData(steps, distance, time, calories);
        }

        // update in-street step information
        if (mAmap_GPS != null)
          mAmap_GPS.updateStep(steps);
        if (mAmap_RTS != null)
          mAmap_RTS.updateStep(steps);
        if (mAmap_main_fragment != null) {
        }

        // upload data to server once after resume
        if (!isUploadStepAfterResume) {
          // The report is refreshed before the statistics upload so the upload includes this
          // reading.
          WristbandDatabase.updateCurrentStepReport(context, WalkingFragment.getCurrentStepInfo(), WalkingSdkManager.instance());
          UpdateStatisticsData(MainActivity.this, null);
          isUploadStepAfterResume = true;
        }

        // cache step into shared preference
        if (steps > 0 && lastCacheSteps != steps) {
          // Caching happens only for a non-PHONE type with a known latest device, keyed by that
          // device's address.
          DeviceType type = getSelectedDeviceType();
          // A null type counts as PHONE here and skips caching.
          if (type != null ? type.ordinal() != DeviceType.PHONE.ordinal() : false) {
            WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
            if (device != null) {
              PreferenceManager.instance().saveWalkingDataToCache(device.getDeviceAddress(), steps, distance, time, calories);
              lastCacheSteps = steps;
            }
          }
        }
      }
    }
  };

  NetworkManager mNetworkManager = new NetworkManager();

  /**
   * Arms a one-shot RTC_WAKEUP alarm one hour from now that broadcasts to PlayReceiver with msg
   * play_hskay. onCreate and the new-day receiver both call it.
   */
  public void onClickSetup() {

    Calendar cal = Calendar.getInstance();
    Date date = new Date();
    cal.add(Calendar.HOUR, 1);
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    Logger.log("Alarm Next " + sdf.format(cal.getTime()));
    Intent intent = new Intent(this, PlayReceiver.class);
    intent.putExtra("msg", "play_hskay");
    // The PendingIntent uses request code 1 and an equal intent each time, so setting it again
    // replaces the earlier alarm instead of adding another.
    PendingIntent pi = PendingIntent.getBroadcast(this, 1, intent, 0);
    AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
    am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);

  }

  /**
   * Handles a picked image: it looks up the file path through MediaStore, decodes the file and
   * reads a QR code from it. Request code 100 expects a friend code and 300 a group code. No
   * usable id shows createDialog. Otherwise, without a network a Wi-Fi settings prompt appears,
   * and with one the friend profile or group info is fetched.
   */
  @Override
  public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    String frdUserId = "";
    String groupId = "", referralsId = "";
    Logger.log("requestCode " + String.valueOf(requestCode));
    // Only RESULT_OK results are handled; other result codes do nothing.
    if (resultCode == RESULT_OK) {
      Uri selectedImage = data.getData();
      String[] filePathColumn = { MediaStore.Images.Media.DATA };

      Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
      cursor.moveToFirst();

      int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
      String filePath = cursor.getString(columnIndex);
      cursor.close();

      Bitmap bitmap = BitmapFactory.decodeFile(filePath);
      imagePathQR = filePath;
      Logger.log("Alex filePath : " + filePath);

      if (filePath != null && !filePath.equals("")) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;

        Bitmap bitmap1 = BitmapFactory.decodeFile(filePath, options);

        // Request code 100 reads the image in friend mode (1); the returned string is used as the
        // friend's user id.
        if (requestCode == 100) {
          frdUserId = captureFragment.readQRImage(bitmap1, 1);

          Logger.log("frdUserId : " + frdUserId);
        }
        else if (requestCode == 300) {

          // Request code 300 reads in group mode (2).
          String groupIdNorSplit = captureFragment.readQRImage(bitmap1, 2);

          if (groupIdNorSplit != null) {
            if (groupIdNorSplit.contains("groupid")) {
              // A group payload such as "groupid=55&referralsid=7" yields groupId 55 and
              // referralsId 7; a payload without the second part gives an empty referral id.
              String[] parts = groupIdNorSplit.split("&");
              String part_1 = parts[0];
              String part_2 = parts.length > 1 ? parts[1] : "";

              groupId = part_1.replace("groupid=", "");
              referralsId = part_2.replace("referralsid=", "");
              Logger.log("groupid : " + groupId + "   /   " + groupIdNorSplit);
            }
          }
        }

        // Neither a friend id nor a group id was found, so the scan failed.
        if ((frdUserId == null || frdUserId.equals("")) && (groupId == null || groupId.equals(""))) {

          createDialog();

        }
        else {
          if (context != null) {

            // The positive button opens the system Wi-Fi picker; the negative one pops the current
            // back-stack entry.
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
                  if (this != null) {
                    getFragmentManager().popBackStack();
                  }
                }
              };
              MyAlertDialog.setPositiveButton(getResources().getString(R.string.wifiSetting), OkClick);
              MyAlertDialog.setNegativeButton(getResources().getString(R.string.cancel), OkClickCancel);
              MyAlertDialog.show();
            }
            else {

              // A friend id wins when both are set, although only one request code fills each.
              if (frdUserId != null && !frdUserId.equals("")) {
                getOtherUserProfile(frdUserId);

              }
              else if (groupId != null && !groupId.equals("")) {
                getGroupInfo(groupId, referralsId);

              }
            }

          }
        }
      }
    }
  }

  public String getImagePathQR() {
    return imagePathQR;
  }

  public void setImagePathQR(String imagePathQR) {
    this.imagePathQR = imagePathQR;
  }

  /**
   * Fetches the scanned friend's name and icon; on error code 0 with a result it stacks
   * AddFrdFromQrImageActivity on top of the current page. Error code -7 logs out, -101 shows the
   * server message as a toast, and others are only logged. The HUD is hidden in every case.
   */
  public void getOtherUserProfile(String frdUserId) {
    showLoadingHUD();
    GetOtherUserProfileAPI data = new GetOtherUserProfileAPI(this);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("targetUserId", frdUserId);
    data.setParams(params);

    final String _frdUserId = frdUserId;
    Logger.log("Alex qr params: " + params);

    data.setApiDataResponeInterface(new APIDataResponeInterface() {

      @Override
      public void onResponse(String response) {
        Logger.log("other user profile response:" + response);
        Gson gson = new Gson();
        OtherUserProfile result = gson.fromJson(response, OtherUserProfile.class);

        String frdUserName, frdUserIcon;
        Logger.log("Result code: ");
        // Error code 0 with a null result adds nothing and only hides the HUD.
        if (result.getErrorCode() == 0) {
          if (result.getResult() != null) {
            frdUserName = result.getResult().getUserName();
            frdUserIcon = result.getResult().getIcon();

            Logger.log("name : " + frdUserName);
            Logger.log("icon : " + frdUserIcon);
            getFragmentManager().beginTransaction().add(R.id.main_fragment, new AddFrdFromQrImageActivity(frdUserName, frdUserIcon, _frdUserId)).addToBackStack(null).commit();
          }
        }
        else {
          if (result.getErrorCode() == -7) {
            LogoutActivity.logout(MainActivity.this, result.getErrorMessage());
          }
          else if (result.getErrorCode() == -101) {
            Toast.makeText(context, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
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
   * Shows the QR failure dialog with centred message and title; it cannot be dismissed by tapping
   * outside.
   */
  public void createDialog() {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    builder.setMessage(getResources().getString(R.string.qr_fail_scan));
    builder.setTitle(getResources().getString(R.string.group_dialog_title_fail));
    builder.setCancelable(false);
    builder.setPositiveButton(getResources().getString(R.string.qr_scanner_dialog_btn_ok), new DialogInterface.OnClickListener() {
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
      }
    });
    AlertDialog dialog = builder.show();
    // for center
    TextView messageView = (TextView) dialog.findViewById(android.R.id.message);
    messageView.setGravity(Gravity.CENTER);

    // The title view is looked up by the alertTitle identifier in the android package.
    int titleId = getResources().getIdentifier("alertTitle", "id", "android");
    TextView titleView = (TextView) dialog.findViewById(titleId);
    titleView.setGravity(Gravity.CENTER);
  }

  /**
   * Fetches the group's name, icon and description for a scanned group code and stacks
   * JoinGroupActivity with them and the referral id. A null result shows the server message as a
   * toast, except error code -7, which logs out. Missing name or icon fields become empty strings.
   * The HUD is hidden on every path.
   */
  public void getGroupInfo(String groupId, String referralsId) {
    showLoadingHUD();

    GetGroupInfoAPI data = new GetGroupInfoAPI(this);
    HashMap<String, String> params = new HashMap<String, String>();
    params.put("groupId", groupId);
    data.setParams(params);

    final String group_id = groupId;
    final String referrals_id = referralsId;

    Logger.log("Alex get group Info params: " + params);

    data.setApiDataResponeInterface(new APIDataResponeInterface() {

      @Override
      public void onResponse(String response) {
        Logger.log("join get group Info response:" + response);
        Gson gson = new Gson();
        GetGroupInfo result = gson.fromJson(response, GetGroupInfo.class);

        // Success is judged by a non-null result rather than by the error code.
        if (result.getResult() != null) {

          String groupName = "", groupIcon = "", groupDescription = "";

          if (result.getResult().getGroupName() != null && !result.getResult().getGroupName().equals("")) {
            groupName = result.getResult().getGroupName();
          }

          if (result.getResult().getGroupIcon() != null && !result.getResult().getGroupIcon().equals("")) {
            groupIcon = result.getResult().getGroupIcon();
          }

          if (result.getResult().getGroupDiscription() != null) {
            groupDescription = result.getResult().getGroupDiscription();
          }
          getFragmentManager().beginTransaction().add(R.id.main_fragment, new JoinGroupActivity(group_id, referrals_id, groupName, groupIcon, groupDescription)).addToBackStack(null).commit();
        }
        else {
          if (result.getErrorCode() == -7) {
            LogoutActivity.logout(MainActivity.this, result.getErrorMessage());
          }
          else if (result.getErrorCode() == -101) {
            Toast.makeText(MainActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
          }
          else {
            Toast.makeText(MainActivity.this, result.getErrorMessage(), Toast.LENGTH_SHORT).show();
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
   * Pops back to and including the back-stack entry named backFromQR, removing the QR screens
   * above it; nothing happens when the back stack is empty.
   */
  public void backToCommunity() {
    if (this != null) {
      if (getFragmentManager().getBackStackEntryCount() > 0) {
        getFragmentManager().popBackStack("backFromQR", FragmentManager.POP_BACK_STACK_INCLUSIVE);
      }

    }
  }

  /**
   * Holds one handler at a time; registering replaces the previous one, and the connect,
   * disconnect and Bluetooth paths skip it when null.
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

  /**
   * Hides the settings page and adds the single reused upgrade fragment on top with a back-stack
   * entry, so the settings page keeps its state underneath.
   */
  public void toWristbnadUpgradeFragment(SettingPage page) {
    if (mWristbandUpgradeFragment == null) {
      mWristbandUpgradeFragment = new WristbandUpgradeFragment();
    }
    getFragmentManager().beginTransaction().hide(page).add(R.id.main_fragment, mWristbandUpgradeFragment).addToBackStack(null).commit();
  }

  /**
   * Prepares an upgrade: disconnects, enables auto-reconnect, tells the upgrade fragment, and
   * reconnects to the latest device after 1000 ms. toWristbnadUpgradeFragment must have created
   * the fragment first. While OTA mode is on, onDeviceConnectedHandle forwards the new connection
   * to that fragment.
   */
  public void readyUpgradeWristband() {
    // disconnect device
    doDisconnect();
    enableAutoReconnect(true);
    mWristbandUpgradeFragment.onDeviceDisconnected();
    // reconnect
    final WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
    if (device != null) {
      new Handler().postDelayed(new Runnable() {
        @Override
        public void run() {
          doConnect(device.deviceAddress);
        }
      }, 1000);
    }

  }

  /**
   * Shows or hides the red alert bar; INVISIBLE keeps its layout space. The message is set even
   * when hiding, and nothing happens if the layout has no alert_red view.
   */
  public void setAlertVisible(boolean ON, String message) {
    RelativeLayout alertView = (RelativeLayout) findViewById(R.id.alert_red);
    if (alertView != null) {
      TextView red_bar_tv = (TextView) alertView.findViewById(R.id.red_bar_tv);
      red_bar_tv.setText(message);

      if (ON)
        alertView.setVisibility(View.VISIBLE);
      else
        alertView.setVisibility(View.INVISIBLE);
    }
  }

  /**
   * doInBackground only posts a 2000 ms delayed check to the main looper and returns, so the task
   * finishes almost at once and the check itself runs on the UI thread.
   */
  private AsyncTask<Void, Void, Void> _checkDeviceTask = new AsyncTask<Void, Void, Void>() {
    @Override
    protected Void doInBackground(Void... params) {
      android.os.Handler mainHandler = new android.os.Handler(Looper.getMainLooper());
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          Logger.log("check");
          if(getConnectionState() != WristbandInterface.STATE_CONNECTED) {
            Logger.log("disconnected");
            Action action = new Action(Action.ActionType.UPDATE);
            action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Disconnected);
            Dispatcher.instance().dispatch(action);
          }
        }
      }, 2000);
      return null;
    }
  };

  /**
   * Static flags set by stepInfoReceiver when a source has delivered a reading; nothing in this
   * class clears them, so they persist for the process.
   */
  private static boolean _wristbandFound = false;
  private static boolean _inappFound = false;

  public static String STEPTAG = StepInfoBroadcastReceiver.class.getSimpleName();

  /**
   * Bus counterpart of the Bluetooth callback posted in checkBluetoothIsEnable; it only notifies
   * the listeners.
   */
  @Subscribe
  public void onBluetoothStateChangeEvent(BluetoothStateChangeEvent event) {
    Logger.log("receive event BT");

    for (int i = 0; i < _stateChangeListener.size(); i++) {
      if(_stateChangeListener.get(i) != null) {
        _stateChangeListener.get(i).onStateChanged();
      }
    }
  }

  /**
   * Turns a device connection event into a DevicePairingStore UPDATE. Any state other than
   * CONNECTED dispatches Disconnected and starts the retry loop. CONNECTED dispatches Connected
   * plus the external device type and NavigationMenuStore state: Dao and DaoPaired for IDT, Qi and
   * QiPaired for MITAC, Inapp for PHONE. Listeners are notified in both cases.
   */
  @Subscribe
  public void onDeviceConnectStateChangeEvent(final DeviceConnectStateChangeEvent event) {
    Logger.log("receive event device");

    // Only CONNECTED sets the flag to true; every other state leaves it false.
    switch(event.getState()) {
      case CONNECTED:
        _deviceConnected = true;
        break;
      case CONNECTING:
      case DISCONNECTED:
        _deviceConnected = false;
      default:
        _deviceConnected = false;
        break;
    }
    Action action = new Action(Action.ActionType.UPDATE);
    // The two branches are exclusive, so each event dispatches exactly one action.
    if(!_deviceConnected) {
      action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Disconnected);
      Dispatcher.instance().dispatch(action);
      retryConnectIfNeed();
    }
    if(_deviceConnected) {
      action.addData("DevicePairingStore_Connection_State", DevicePairingStore.ConnectionState.Connected);

      DeviceType deviceType = getSelectedDeviceType();
      switch(deviceType) {
        case IDT:
          action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Dao);
          action.addData("NavigationMenuStore_State", NavigationMenuStore.State.DaoPaired);
          break;
        case MITAC:
          action.addData("DevicePairingStore_External_Device_Type", DevicePairingStore.DeviceType.Qi);
          action.addData("NavigationMenuStore_State", NavigationMenuStore.State.QiPaired);
          break;
        case PHONE:
          action.addData("NavigationMenuStore_State", NavigationMenuStore.State.Inapp);
          break;
        default:
          break;
      }
      Dispatcher.instance().dispatch(action);
    }

    for (int i = 0; i < _stateChangeListener.size(); i++) {
      if(_stateChangeListener.get(i) != null) {
        _stateChangeListener.get(i).onStateChanged();
      }
    }
  }

  /**
   * Listeners told about Bluetooth and device state changes; null entries are skipped when
   * notifying.
   */
  private ArrayList<BluetoothDeviceStateChangeListener> _stateChangeListener = new ArrayList<BluetoothDeviceStateChangeListener>();
  private boolean _bluetoothOn = false;
  private boolean _deviceConnected = false;

  /**
   * Called from the connection and Bluetooth handlers to notify every non-null listener.
   */
  public void setIsStateChanged() {
    for (int i = 0; i < _stateChangeListener.size(); i++) {
      if(_stateChangeListener.get(i) != null) {
        _stateChangeListener.get(i).onStateChanged();
      }
    }
  }

  /**
   * Each page's fragment tag and its position in the left menu. changePage and onNewIntent tap the
   * item at index, and changeFragment compares tags with name, where the walking tag starts the
   * wristband.
   */
  public enum MenuItem {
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
     * Intent extra key that onNewIntent reads for the menu index to open.
     */
    public static String DEFAULTPAGE_KEY = "DEFAULTPAGE_KEY";
    public static String IS_FIRST_PARING = "IS_FIRST_PARING";
    public String name;
    public int index;

    MenuItem(String name, int index) {
      this.name = name;
      this.index = index;
    }
  }
}
