/*
 * Hosts the app's main screen, where a side menu built with ResideMenu swaps fragments into the
 * main container while the activity relays wristband connection, Bluetooth and step broadcasts to
 * the fragments it holds. onCreate sets up shared state in a fixed order: preferences, the static
 * SqliteDAO and delete API, the sync helpers, timers, layout, menu and theme. onResume registers
 * the step, day-change and Bluetooth listeners, and onPause releases the day-change one. Static
 * upload methods send route-tracking changes to the server first, then the step database, and
 * report the outcome through a FunctionCallBack. Menu items 2 and 5 wait on network calls before
 * switching pages; the other items switch at once or after a background fade.
 */
package com.elbetra.IDT_Wristband;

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
import android.graphics.drawable.Drawable;
import android.miun.app.ApplicationController;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.idt.WristbandDevice;
import com.example.jsonclass.Json_profile_receive;
import com.example.jsonclass.Json_profile_result;
import com.example.jsonclass.json_login_receive;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.ralbero.R;
import com.elbetra.CnyCampaignChallenge.CNYCampaignChallengeFragment;
import com.elbetra.CnyCampaignChallenge.CNYCampaignLandingFragment;
import com.elbetra.Community.GsonModel.CheckShareStatus;
import com.elbetra.Community.GsonModel.GetUserNianList;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.Community.GsonModel.UpdateUserNianStatus;
import com.elbetra.Community.MainPage.CommunityMainpage;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.AmapAddRouteTrackingAPI;
import com.elbetra.Network.AmapDeleteRouteTrackingAPI;
import com.elbetra.Network.AmapGetRouteTrackingAPI;
import com.elbetra.Network.CheckShareStatusAPI;
import com.elbetra.Network.GetInviteNumAPI;
import com.elbetra.Network.GetUserNianListAPI;
import com.elbetra.Network.ProfileAPI;
import com.elbetra.Network.UpdateStatisticsData;
import com.elbetra.Network.UpdateUserNianStatusAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.Setting.SettingPage;
import com.elbetra.WristbandSDK.DBManager2;
import com.elbetra.WristbandSDK.TimerTaskFunction;
import com.elbetra.WristbandSDK.WristbandAppHelper;
import com.elbetra.WristbandSDK.WristbandBaseActivity;
import com.elbetra.WristbandSDK.WristbandConnectionState;
import com.elbetra.WristbandSDK.WristbandDatabase;
import com.elbetra.WristbandSDK.WristbandSettingFragment;
import com.elbetra.WristbandSDK.WristbandSetupActivity;
import com.elbetra.WristbandSDK.WristbandSyncData;
import com.elbetra.alarm.Alarm_page;
import com.elbetra.amap.Amap_GPS;
import com.elbetra.amap.Amap_GsonMode_AddRouteTracking;
import com.elbetra.amap.Amap_GsonMode_DeleteRouteTracking;
import com.elbetra.amap.Amap_GsonMode_GetRouteTracking;
import com.elbetra.amap.Amap_GsonMode_MAP_RECORD;
import com.elbetra.amap.Amap_GsonMode_maplocation;
import com.elbetra.amap.Amap_main_fragment;
import com.elbetra.amap.Amap_route_tracking_start;
import com.elbetra.amap.MapLocation;
import com.elbetra.amap.MapStep;
import com.elbetra.amap.SqliteDAO;
import com.elbetra.model.UpdateResponse;
import com.elbetra.register.Register_varify2;
import com.elbetra.tool.BluetoothManagerD;
import com.elbetra.tool.FunctionCallBack;
import com.elbetra.tool.ImageUtil;
import com.elbetra.tool.LogUtil;
import com.elbetra.tool.NetworkManager;
import com.elbetra.tool.ZipHelper;
import com.special.ResideMenu.ResideMenu;
import com.special.ResideMenu.ResideMenuItem;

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

import ly.count.android.api.Countly;

/**
 * Extends WristbandBaseActivity and overrides its connection callbacks (onDeviceFound,
 * onDeviceConnectedHandle, onDeviceDisconnectedHandle and the connecting one). It is also the
 * click listener for every side-menu item.
 */
public class MainActivity extends WristbandBaseActivity implements View.OnClickListener {

    private static String tag = "MainActivity";
    static int DEVICE_CONNECT = 0;
    static int REAL_TIME_STEPS = 1;
    /**
     * Static switch read by upLoadDB. When it is false the step database upload is skipped, only a
     * log line is written, and the FunctionCallBack passed in is not called.
     */
    static boolean UPLOAD_DB = true;
    /**
     * Set true by onResume and onDeviceDisconnectedHandle when they call StartWristband outside
     * IDT mode, and by changeDeviceStatus. Nothing in this class sets it back to false.
     */
    public static boolean isChangedDevcie = true;
    
    public static String STEPTAG ="StepInfoBroadcastReceiver";
    private ResideMenu resideMenu;

    RelativeLayout bgRelative;
    ImageView iv_bg_c;
    /**
     * Created the first time the walking page is opened and reused after that. Step broadcasts and
     * red-bar updates reach it only once it exists.
     */
    Walking_fragment mWalking_fragment;
    Amap_main_fragment mAmap_main_fragment;
    /**
     * These two are never assigned in this class. stepInfoReceiver forwards each step count to
     * them whenever they are non-null.
     */
    public static Amap_GPS mAmap_GPS;
    public static Amap_route_tracking_start mAmap_RTS;
    TimerTaskFunction backgroundToSyncWristBandTimer;
    /**
     * Periodic timer started in setTimer. Its messages arrive at taskUploadDBHandler, which either
     * resets the timer or pushes statistics.
     */
    TimerTaskFunction timerTaskFunction;

    /**
     * Static so that checkActionBar can be static. It is assigned in onCreate, so checkActionBar
     * needs an activity that has already been created.
     */
    private static ViewGroup actionBar;
    /**
     * Index into the left menu items of the page currently shown. onClick clears that item's
     * highlight first and restores it when a page switch is refused or fails.
     */
    private int selectedID;
    /**
     * A single HUD instance created once in onCreate and reused. hideLoadingHUD only hides it;
     * onDestroy cancels, dismisses and clears it.
     */
    private ProgressDialog loadingProgressDialog;
    /**
     * Fade length in milliseconds for the background overlay when isBlur is false. When isBlur is
     * true the fade takes 100 ms instead.
     */
    private int blurTime = 2500;
    Context context;
    SharedPreferences sp;
    MotionEvent ev;

    /**
     * Filled by checkShareStatus from the first share-status entry. updateUserNianStatus sends
     * lastUserNianId, and lastNianId goes to the landing fragment.
     */
    String lastUserNianId = "";
    String lastNianId = "";
    
    /**
     * Campaign type saved by getUserNianList before it calls checkShareStatus. Type 1 leads to the
     * challenge page; types 0, 2 and 3 lead to checkDBForLastChallenge and the landing page.
     */
    int type = 0;

    private json_login_receive j;
    
     boolean api_loaded = false;
     
     /**
      * Created once in onCreate and kept, so step broadcasts keep updating it even while another
      * page is shown.
      */
     CNYCampaignChallengeFragment mCNYCampaignChallengeFragment;

    /**
     * Static so that the static upload methods can reach them. Both are created in onCreate, so
     * uploadAmap and the calls it makes need this activity to have been created. uploadAmap opens
     * dao, and the chain closes it when it reports its outcome.
     */
    private static AmapDeleteRouteTrackingAPI amapDel;
    private static SqliteDAO dao;

    /**
     * Preferences file "cny". It holds userNianId, written by getUserNianList and read by
     * checkDBForLastChallenge, and lastNianId, written by checkShareStatus.
     */
    SharedPreferences shareCNY;

    /**
     * Replaced each time menu item 6 is chosen and never cleared. Connection and Bluetooth
     * callbacks keep forwarding state to it while it is non-null, even after another page has
     * replaced it.
     */
    WristbandSettingFragment mWristbandSettingFragment;

    /**
     * Creates the dialog with the custom progress layout on first use. ProgressDialog.show already
     * displays it, and the show call below redisplays the reused instance after hideLoadingHUD.
     * context must be set first, which onCreate does before the first call.
     */
    public void showLoadingHUD() {

        if (loadingProgressDialog == null) {
            loadingProgressDialog = ProgressDialog.show(context, null, null);
            loadingProgressDialog.setContentView(R.layout.progress_dialog);
            loadingProgressDialog.setIndeterminate(true);
        }
        if (loadingProgressDialog != null) {
            loadingProgressDialog.show();
        }

    }

    /**
     * Hides rather than dismisses, so the same dialog can be shown again. A call before the dialog
     * exists does nothing.
     */
    public void hideLoadingHUD() {
        if (loadingProgressDialog != null) {
            loadingProgressDialog.hide();
        }

    }
     
    /**
     * Handles a relaunch of the running activity. The DEFAULTPAGE_KEY extra picks a menu index,
     * and a simulated click runs the normal onClick path for it. If the extras lack that key,
     * Bundle.getInt returns 0 and the profile item is clicked. The base class's
     * setIsDisConnectedWristbandStatus runs afterward in every case where the intent is non-null.
     */
    @Override
    protected void onNewIntent(Intent intent){
      
        if(intent!=null){
            super.onNewIntent(intent);
            Log.i("WristBand SDK","onNewIntent");
            Bundle b =intent.getExtras();
            if(b!=null){
                int index = b.getInt(MenuItem.DEFAULTPAGE_KEY);
                ((ResideMenuItem) resideMenu.getMenuItems(0).get(index)).performClick(); 
            }
            
            setIsDisConnectedWristbandStatus();
            
        }

    }
    
    public enum WristbandSyncMode{
        SLEEP,
        STEP
    }
    
    /**
     * Each constant's index must match the position of its entry in setUpMenu's title array,
     * because ChangePage and onNewIntent click the menu item at that index. For example, Amap has
     * index 3, which is the route item.
     */
    public enum MenuItem{
        
        Profile("toProfile",0),
        Walking_fragment("toWalk",1),
        CNYCampaign("toCNY",2),
        Amap("toAMap",3),
        Sleeping("toSleep",4),
        CommunityMainpage("toCommunity",5),
        WristbandSettingFragment("toWristband",6),
        Alarm("toAlarm",7),
        SettingPage("toSetting",8);
        
        /**
         * Intent extra key read by onNewIntent. Its int value is one of the indexes below.
         */
        public static String DEFAULTPAGE_KEY = "DEFAULTPAGE_KEY";
        
        public String name = "";
        public int index = 0;
        
        MenuItem(String n,int ind){
            name = n;
            index = ind;
        }
    }
    
    /**
     * Switches pages by clicking the menu item, so the same network checks, fades and selection
     * updates apply as for a user tap. For example, ChangePage(MenuItem.WristbandSettingFragment)
     * clicks item 6.
     */
    public void ChangePage(MenuItem index){
        ((ResideMenuItem) resideMenu.getMenuItems(0).get(index.index)).performClick(); 
    }

    /**
     * Confirming starts Register_varify2; cancel only closes the dialog. The community menu path
     * calls this when the stored profile says is_activated is false.
     */
    public void reActivate() {
        new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setMessage(R.string.need_reActivate)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(MainActivity.this, Register_varify2.class);
                        startActivity(i);
                    }
                }).setNegativeButton(R.string.cancel, null).show();

    }

    /**
     * Chooses a background pair from the userTheme preference. Each branch puts the "_b" drawable
     * on bgRelative and the plain one on the overlay iv_bg_c, which onClick fades out. Theme 0
     * follows the hour of day, theme 1 follows fixed calendar boundaries, and any other id leaves
     * both backgrounds unchanged. bgRelative and iv_bg_c must be looked up before this runs.
     */
    public void changeThemeBg() {
        Date date = new Date();
        Date cDate1 = null,cDate2 = null,cDate3 = null,cDate4 = null,cDate5 = null,cDate6 = null,cDate7 = null,
        cDate8 = null,cDate9 = null;
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");

        //App theme
        SharedPreferences spTheme = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        int themeId = spTheme.getInt("userTheme", 0);
        Log.e("mainactivity themeId:" , themeId + " 321");

        Log.e("hour" , date.getHours()+ "");
        // Hour bands are: below 6 and from 23 onward use theme1_4, 6 to 10 theme1_1, 11 to 17
        // theme1_2, 18 to 19 theme1_3, and 20 to 22 theme1_5. For example, at 19:45 getHours
        // returns 19, which falls in the 18 to 20 band, so theme1_3 is used.
        if (themeId == 0) {
            if (date.getHours() < 6) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4);
                iv_bg_c.setBackground(d);
            }
            else if (date.getHours() >= 6 && date.getHours() < 11) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_1_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_1);
                iv_bg_c.setBackground(d);
            }
            else if (date.getHours() >= 11 && date.getHours() < 18) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_2_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_2);
                iv_bg_c.setBackground(d);
            }
            else if (date.getHours() >= 18 && date.getHours() < 20) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_3_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_3);
                iv_bg_c.setBackground(d);
            }
            else if (date.getHours() >= 20 && date.getHours() < 23) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_5_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_5);
                iv_bg_c.setBackground(d);
            }
            else if (date.getHours() >= 23) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme1_4);
                iv_bg_c.setBackground(d);
            }
        } else if (themeId == 1) {
            // Nine boundaries split the calendar into eight ranges, each including its start and
            // excluding its end. The range from the first boundary and the range from the last
            // both use theme2_8. A date before the first boundary matches no branch, so the
            // background stays unchanged.
            try {
                cDate1 = sdf.parse("22/12/2014");
                cDate2 = sdf.parse("21/03/2015");
                cDate3 = sdf.parse("20/04/2015");
                cDate4 = sdf.parse("23/07/2015");
                cDate5 = sdf.parse("08/08/2015");
                cDate6 = sdf.parse("08/10/2015");
                cDate7 = sdf.parse("08/11/2015");
                cDate8 = sdf.parse("07/12/2015");
                cDate9 = sdf.parse("22/12/2015");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if ((date.after(cDate1) && date.before(cDate2)) || date.equals(cDate1)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8);
                iv_bg_c.setBackground(d);
            }
            else if ((date.after(cDate2) && date.before(cDate3)) || date.equals(cDate2)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_1_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_1);
                iv_bg_c.setBackground(d);
            }
            else if ((date.after(cDate3) && date.before(cDate4)) || date.equals(cDate3)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_2_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_2);
                iv_bg_c.setBackground(d);
            }
            else if ((date.after(cDate4) && date.before(cDate5)) || date.equals(cDate4)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_3_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_3);
                iv_bg_c.setBackground(d);
            }
            else if ((date.after(cDate5) && date.before(cDate6)) || date.equals(cDate5)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_4_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_4);
                iv_bg_c.setBackground(d);
            }
            else if ((date.after(cDate6) && date.before(cDate7)) || date.equals(cDate6)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_5_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_5);
                iv_bg_c.setBackground(d);
            }
            else if ((date.after(cDate7) && date.before(cDate8)) || date.equals(cDate7)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_6_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_6);
                iv_bg_c.setBackground(d);
            }
            else if ((date.after(cDate8) && date.before(cDate9)) || date.equals(cDate8)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_7_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_7);
                iv_bg_c.setBackground(d);
            }
            else if (date.after(cDate9) || date.equals(cDate9)) {
                Drawable d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8_b);
                bgRelative.setBackground(d);
                d = ImageUtil.bitmapToDrawable(this, R.drawable.theme2_8);
                iv_bg_c.setBackground(d);
            }
        }
    }

    SharedPreferences settings;

    /**
     * The order in onCreate matters. context must be set before getProfileData calls
     * showLoadingHUD, wristbandDatabase must exist before setCopyCurrentStepTime, and the layout
     * must be set before any findViewById. setUpMenu must run before changeFragment touches
     * resideMenu, and the two background views must be found before changeThemeBg.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        // sp and settings both point at the login preferences here. refreshActionBar later
        // reassigns settings to the language file.
        sp = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        settings = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        
        GCMRegistered();
        
        context = this;
        dao = new SqliteDAO(this);
        amapDel = new AmapDeleteRouteTrackingAPI(this);

        shareCNY = context.getSharedPreferences("cny", Context.MODE_PRIVATE);
        mWristbandSyncData = new WristbandSyncData(this);
        wristbandDatabase = new WristbandDatabase(this);
        // Needs wristbandDatabase from the line above, because it hands copyCurrentStepHandler to
        // that object's timer.
        setCopyCurrentStepTime();
        WristbandDatabase.update7DayStepReport(context, walkingSDKManager);
        
        LogUtil.i(tag, "onCreate onCreate isServiceReady "+ isServiceReady +" WristbandLoutUser "+ mWristbandAppHelper.getWristbandLoutUser() +" GetOldDeviceInfo = "+mWristbandAppHelper.GetOldDeviceInfo());

        // Creates the shared HUD and hides it at once, so the showLoadingHUD call inside
        // getProfileData reuses this instance instead of creating another.
        loadingProgressDialog = ProgressDialog.show(context, null, null);
        loadingProgressDialog.setContentView(R.layout.progress_dialog);
        loadingProgressDialog.setIndeterminate(true);
        loadingProgressDialog.hide();
        getProfileData();
        
        // Starts the statistics timer whose messages go to taskUploadDBHandler.
        setTimer();
        
        // The session values are read from the login preferences before refreshActionBar reassigns
        // settings. The static upload, route and campaign requests send them as userId and
        // session.
        ApplicationController.userID =  settings.getString("userId", "");
        ApplicationController.userSession =  settings.getString("session", "");
        
         
        setContentView(R.layout.activity_main);
        
        actionBar = (ViewGroup) findViewById(R.id.layout_top);
        
        setUpMenu();

        if(mCNYCampaignChallengeFragment == null){
        	mCNYCampaignChallengeFragment = new CNYCampaignChallengeFragment();
        }
        
        Alarm_page.getAlarmfromAPI(getApplicationContext());
        bgRelative = (RelativeLayout) findViewById(R.id.rl_bg);
        iv_bg_c = (ImageView) findViewById(R.id.bg_alpha);

        // Draws the theme only after both background views are found. onClick repeats the lookup
        // and redraw on every menu tap.
        changeThemeBg();
        refreshActionBar();
        
        onClickSetup();
        
        // comeFromPush defaults to "" when the extra is missing. Values "1" and "2" open the
        // community page through openAppFromInvitePush and skip the starting fade. Any other
        // value, including the default, runs walkingStartingAnimation, which ends on the walking
        // page.
        Bundle extras = getIntent().getExtras(); // get the bundle from getIntent
        String comeFromPush = "";

        if (extras != null) {
            comeFromPush = extras.getString("COME_FORM_PUSH", ""); // check the value passed from push

            if (comeFromPush != null) {
                openAppFromInvitePush(comeFromPush);   
                Log.d("kelly", "kelly comeFromPush step 2 :"+comeFromPush);
            }
            else{
                Log.d("kelly", "kelly comeFromPush step 3 :"+comeFromPush);
            }
        }
        
        if(comeFromPush!= null && !comeFromPush.equals("1") && !comeFromPush.equals("2")){
        	walkingStartingAnimation();
        } 

        // Both title-bar buttons push a page onto the back stack under its own tag, and
        // onBackPressed checks those tags to show the action bar again. Taps are ignored while
        // Walking_fragment.tutorClick is true.
        ImageView btn_badge = (ImageView)findViewById(R.id.badge_btn);
        btn_badge.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!Walking_fragment.tutorClick){
					getFragmentManager().beginTransaction().replace(R.id.main_fragment, new award_main(), "toWalkBadge").addToBackStack("toWalkBadge")
					.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();  
				}
			}
				
        });
        
        ImageView btn_stat = (ImageView)findViewById(R.id.title_bar_stat);
        btn_stat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(!Walking_fragment.tutorClick){
					getFragmentManager().beginTransaction().replace(R.id.main_fragment, new Walking_fragment_stat(), "toWalkStat").addToBackStack("toWalkStat")
					.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				}
			}
        	
        });

        CheckForceUpdate();
        setTimeOutCallBack();
    }
    
    /**
     * Writes the title and today's date into the action bar. Calendar.MONTH counts from 0, hence
     * the +1 (March gives 2, shown as 3). DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday and
     * is mapped to the string resources below. This method also reassigns settings to the
     * login.LANGUAGE file, so any later use of settings in this class reads and writes that file.
     */
    public void refreshActionBar(){
        TextView topic = (TextView) findViewById(R.id.app_topic);
        TextView dayTV = (TextView) findViewById(R.id.day_info);
        topic.setText(this.getResources().getString(R.string.app_topic));
        Calendar myCalendar = Calendar.getInstance();
        int mouth = myCalendar.get(Calendar.MONTH) + 1;
        int day = myCalendar.get(Calendar.DAY_OF_MONTH);
        String week = String.valueOf(myCalendar.get(Calendar.DAY_OF_WEEK));
        if ("1".equals(week)) {
            week = getResources().getString(R.string.sun);
        } else if ("2".equals(week)) {
            week = getResources().getString(R.string.mon);
        } else if ("3".equals(week)) {
            week = getResources().getString(R.string.tue);
        } else if ("4".equals(week)) {
            week = getResources().getString(R.string.web);
        } else if ("5".equals(week)) {
            week = getResources().getString(R.string.thur);
        } else if ("6".equals(week)) {
            week = getResources().getString(R.string.fri);
        } else if ("7".equals(week)) {
            week = getResources().getString(R.string.sta);
        }
        settings = this.getSharedPreferences(login.LANGUAGE, Context.MODE_PRIVATE);
        Log.d("KIM VALUE language", new StringBuilder().append(settings.getString("lang","cn")).toString());
        
        // English uses a formatted day, month and year string. Any other lang value, including the
        // default "cn", builds month, month suffix, day, day suffix and weekday from resources.
        if(settings.getString("lang","cn").equals("en")){
            SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM yyyy ");
            dayTV.setText(sdFormat.format(myCalendar.getTime())+week);
        }else{
            dayTV.setText(mouth + getResources().getString(R.string.actionbar_month) + day + getResources().getString(R.string.actionbar_day) + week);
        }
    }
    
    /**
     * Sends the invite-number request with the common lang, device and version parameters. The
     * response is used only for its error code: -7 calls Logout.logout with the server message,
     * and other codes and transport errors are ignored.
     */
    public void getInviteNum(){
        GetInviteNumAPI inviteNumApi = new GetInviteNumAPI(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", GsonConstant.Language);
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);


        inviteNumApi.setParams(params);
        inviteNumApi.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Log.d("server response", response.toString());
                Gson gson = new Gson();
                UpdateResponse result = gson.fromJson(response, UpdateResponse.class);

                if (result.getErrorCode() != 0) {
                    if (result.getErrorCode() == -7) {
                        Logout.logout(MainActivity.this, result.getErrorMessage());
                    }

                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });

        inviteNumApi.getAPIData();
    }

    /**
     * Builds nine left-menu items in the order the MenuItem indexes assume. Item 0 shows the
     * username from the "login" preferences file and has icon 0, because icon[0] keeps the array
     * default. Every item uses this activity as its click listener. Swiping is disabled in both
     * directions, so in this class the menu opens only through backBtn, onBackPressed or
     * showSliderMenu.
     */
    private void setUpMenu() {

        resideMenu = new ResideMenu(this);
        resideMenu.setShadowVisible(false);
        resideMenu.setBackground(R.drawable.sidemenu_bg);
        resideMenu.attachToActivity(this);
        resideMenu.setScaleValue(0.7f);

        SharedPreferences sharedPref = this.context.getSharedPreferences("login", Context.MODE_PRIVATE);

        String[] titles = new String[] { sharedPref.getString("username", ""),
                getResources().getString(R.string.sm_walking), 
                getResources().getString(R.string.sm_cny_campaign), 
                getResources().getString(R.string.amap_main_title),
                getResources().getString(R.string.sm_sleeping),
                getResources().getString(R.string.sm_community), 
                getResources().getString(R.string.sm_wristbancd),
                getResources().getString(R.string.sm_alarm),
                getResources().getString(R.string.sm_setting) };

        int[] icon = new int[9];
        icon[1] = R.drawable.icon_walking;
        icon[2] = R.drawable.luck_icon;
        icon[3] = R.drawable.icon_route;
        icon[4] = R.drawable.icon_sleeping;
        icon[5] = R.drawable.icon_community;
        icon[6] = R.drawable.icon_wristband;
        icon[7] = R.drawable.icon_alarm;
        icon[8] = R.drawable.icon_setting;

        for (int i = 0; i < titles.length; i++) {
            ResideMenuItem item = new ResideMenuItem(this, icon[i], titles[i]);
            item.setOnClickListener(this);
            resideMenu.addMenuItem(item, ResideMenu.DIRECTION_LEFT);
        }

        // isMain(true) is set only while the action bar is visible, whereas showSliderMenu passes
        // false. Taps are ignored while the walking tutorial flag is set.
        findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Walking_fragment.tutorClick){
                	if(actionBar.getVisibility()!= View.GONE){
                		resideMenu.isMain(true);
                	}
                	resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);   
                }
            }
        });
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_RIGHT);
        resideMenu.setSwipeDirectionDisable(ResideMenu.DIRECTION_LEFT);
    }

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
     * Every touch is handed to ResideMenu's dispatchTouchEvent and its result is returned. Touch
     * delivery for the whole window therefore depends on that method.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return resideMenu.dispatchTouchEvent(ev);
    }

    /**
     * Handles every menu item. The previous item's highlight is cleared first; afterward reSelect
     * decides whether the tapped item or the old selectedID is highlighted, and closeMenu decides
     * whether the menu closes now. Items 2 and 5 clear closeMenu because their network callbacks
     * close the menu later. Without a connection they set reSelect to false, so the old page stays
     * highlighted. Items 1 and 4 show an empty fragment while the overlay fades, then swap in the
     * real page when the animation ends.
     */
    @Override
    public void onClick(final View view) {
        // The background views are looked up again and the theme is redrawn on every tap, so the
        // hour-based background keeps up with the clock.
        bgRelative = (RelativeLayout) findViewById(R.id.rl_bg);
        iv_bg_c = (ImageView) findViewById(R.id.bg_alpha);
        changeThemeBg();

        int prevID = selectedID;
        Boolean reSelect = true;
        closeMenu = true;

        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(false);

        this.context.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        
        if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(0)) {
            changeFragment(new Profile(), "toProfile");
            selectedID = 0;
        } else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(1)) {
            changeFragment(new empty(), "toEmpty");
            final ImageView iv = (ImageView) findViewById(R.id.bg_alpha);
            iv.clearAnimation();
            // Fades the overlay from fully opaque to transparent, and setFillAfter keeps it
            // transparent after the fade ends. With isBlur true the fade is 100 ms; otherwise it
            // is blurTime, 2500 ms.
            Animation am = new AlphaAnimation(1.0f, 0.0f);

            boolean isBlur = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("isBlur", false);
            Log.e("isBlurrrr", isBlur+"");

            if (isBlur == false) {
                am.setDuration(blurTime);
            }
            else {
                am.setDuration(100);
            }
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
                    // The walking fragment is created once. On later visits updateValue refreshes
                    // the kept instance before it is shown again.
                    if (mWalking_fragment == null) {
                        mWalking_fragment = new Walking_fragment();
                    }
                    else if (mWalking_fragment != null) {
                        mWalking_fragment.updateValue();
                    }
                    changeFragment(mWalking_fragment, "toWalk");
                    selectedID = 1;

                }

            });

        } else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(3)) {

            // firstTimeAmap defaults to true. On the first visit getRouteTracking downloads the
            // routes and only opens the page and sets selectedID after a successful response.
            // Later visits open a new Amap_main_fragment at once.
            boolean firstTime = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("firstTimeAmap", true);

            if (firstTime) {
                getRouteTracking();
            }
            else {
                Log.e("firstTimeAmap", "Nooo");
                mAmap_main_fragment = new Amap_main_fragment();
                changeFragment(mAmap_main_fragment, "toAmap");
                selectedID = 3;
            }
        } 
        else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(4)) {
            changeFragment(new empty(), "toEmpty");
            final ImageView iv = (ImageView) findViewById(R.id.bg_alpha);
            iv.clearAnimation();
            Animation am = new AlphaAnimation(1.0f, 0.0f);

            boolean isBlur = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("isBlur", false);

            if (isBlur == false) {
                am.setDuration(blurTime);
            }
            else {
                am.setDuration(100);
            }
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
                    changeFragment(new Sleeping(), "toSleep");
                    selectedID = 4;

                }

            });
        } 
        else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(5)) {
            // Needs a connection. The current step report is saved locally, then the route and
            // step uploads run with backendUploadDB true, so upLoadDBToSetver shows no HUD itself.
            // A successful upload opens the community page, or the reactivation prompt if
            // is_activated is false. An error restores the old highlight and shows a toast. The
            // menu stays open until onFinish runs.
            if (NetworkManager.checkInternetConnected(this)) {
                reSelect = true;
                closeMenu = false;
                
                WristbandDatabase.updateCurrentStepReport(context, Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
                
                upLoadDBToSetver(context, new FunctionCallBack(){

                    @Override
                    public void onFinish(String response) {
                        
                        if (sp.getBoolean("is_activated", false)) {
                            changeFragment(new CommunityMainpage(), "toCommunity");
                            selectedID = 5;
                        }
                        else {
                            // fromProfile makes the next onResume clear the flag and reload the
                            // profile, which rewrites is_activated after reactivation.
                            SharedPreferences settings = MainActivity.this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
                            SharedPreferences.Editor PE = settings.edit();
                            PE.putBoolean("fromProfile", true);
                            PE.commit();
                            reActivate();
                        }
                        
                        resideMenu.closeMenu();
                    }

                    @Override
                    public void onError(Exception e) {
                        LogUtil.e(tag, "onError left menu upLoadDBToSetver ");
                        view.setSelected(false);  
                        ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true); 
                        showToast(getString(R.string.community_upload_step_api_fail));
                    }
                    
                } ,true);

               
            }
            else {
                reSelect = false;
            }

        } else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(6)) {
            // A new settings fragment is created on every visit and kept in
            // mWristbandSettingFragment for the connection callbacks.
            mWristbandSettingFragment = new WristbandSettingFragment();
            changeFragment(mWristbandSettingFragment, "toWristband");
            selectedID = 6;
        } else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(7)) {
            changeFragment(new Alarm_page(true), "toAlarm");
            selectedID = 7;
        } else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(8)) {
            changeFragment(new SettingPage(), "toSetting");
            selectedID = 8;
        }
        else if (view == (ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(2)) {
        	// Needs a connection. getUserNianList starts the campaign chain, which picks the page
        	// and closes the menu. Without a connection nothing changes and the previous item is
        	// highlighted again.
        	if (NetworkManager.checkInternetConnected(this)) {
        	    reSelect = true;
        	    closeMenu = false;
        	    getUserNianList();
        	    selectedID = 2;
        }else{
            reSelect = false;   
        }
        }
        Log.d("prev ID",prevID+" "+selectedID);
        // Example: tapping item 5 offline sets reSelect to false, so item selectedID, still the
        // old page, is highlighted again instead of item 5.
        if (reSelect) {
            view.setSelected(true);
        }
        else {
            ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
        }

        if (closeMenu) {
            resideMenu.closeMenu();
        }
    }
    
    /**
     * A network that is still connecting counts as well as a connected one. A missing
     * ConnectivityManager or no active network returns false.
     */
    public boolean hasInternetConnected() {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo networkinfo = manager.getActiveNetworkInfo();
            if (networkinfo != null && networkinfo.isConnectedOrConnecting()) {
                return true;
            }
        }
        return false;
    }
    
    public void openWristband() {
        Intent intent = new Intent(this, WristbandSetupActivity.class);

        startActivity(intent);
    }

    public void hideActionBar() {
        ViewGroup v = (ViewGroup) findViewById(R.id.layout_top);
        v.setVisibility(View.GONE);
    }

    /**
     * Static helper that makes the bar visible again if it was hidden. It uses the static
     * actionBar assigned in onCreate.
     */
    public static void checkActionBar() {
        if (actionBar.getVisibility() == View.GONE)
            actionBar.setVisibility(View.VISIBLE);
    }

    public void showActionbar() {
        ViewGroup v = (ViewGroup) findViewById(R.id.layout_top);
        v.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces the main container without adding to the back stack, so pressing Back from these
     * pages reaches onBackPressed's empty-stack branch. ResideMenu's ignored-view list is cleared
     * before the swap. Passing the walking-page tag also shows the action bar.
     */
    public void changeFragment(Fragment targetFragment, String tag) {
        System.out.println("change fragment: " + tag);
        resideMenu.clearIgnoredViewList();

        getFragmentManager().beginTransaction().replace(R.id.main_fragment, targetFragment, tag)
                .setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();

        if (tag == "toWalk") {
            showActionbar();
        }
    }

    public ResideMenu getResideMenu() {
        return resideMenu;
    }

    /**
     * Starts the Countly and EasyTracker sessions along with the activity; onStop ends them.
     */
    @Override
    protected void onStart() {
        super.onStart();
        Countly.sharedInstance().onStart();
        EasyTracker.getInstance(this).activityStart(this);

    }

    /**
     * Any exception from Countly's onStop is caught and dropped, so stopping the activity carries
     * on.
     */
    @Override
    public void onStop() {
        super.onStop();
        EasyTracker.getInstance(this).activityStop(this);
        try {
            Countly.sharedInstance().onStop();
        }
        catch (Exception e) {

        }
    }
    
    /**
     * Same fade-then-swap as menu item 1, used at launch: an empty fragment covers the fade and
     * the walking fragment appears in onAnimationEnd. isBlur is read through settings, which
     * already points at the language file at this point because refreshActionBar runs earlier in
     * onCreate.
     */
    public void walkingStartingAnimation(){
        changeFragment(new empty(), "toEmpty");
        final ImageView iv = (ImageView)findViewById(R.id.bg_alpha);
        Animation am = new AlphaAnimation(1.0f, 0.0f);
        
        boolean isBlur = settings.getBoolean("isBlur", false);
        settings.edit();
        
        if(isBlur==false){
            am.setDuration(blurTime);
        }
        else{
            am.setDuration(100);
        }
        am.setFillAfter(true);
        iv.startAnimation(am);
        
        am.setAnimationListener(new Animation.AnimationListener(){

            @Override
            public void onAnimationEnd(Animation arg0) {
                if(mWalking_fragment == null)
                    mWalking_fragment = new Walking_fragment();
                changeFragment(mWalking_fragment, "toWalk");
                selectedID = 1;
                
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
                
            }

            @Override
            public void onAnimationStart(Animation arg0) {
                
            }
            
        });
    }
    
    /**
     * With an empty back stack, Back first opens the menu. A second Back while the menu is open
     * asks for confirmation, then launches the home screen and finishes. With entries on the
     * stack, the top one is popped, and popping the badge or stat page also shows the action bar.
     */
    @Override
    public void onBackPressed() {
        System.out.println("stack count: " + this.getFragmentManager().getBackStackEntryCount());

        if (this.getFragmentManager().getBackStackEntryCount() == 0) {
        	if(resideMenu.isOpened()){
    	        AlertDialog.Builder adb =new AlertDialog.Builder(MainActivity.this);
    	        adb.setTitle(getResources().getString(R.string.pop_up_Title));
    	        adb.setPositiveButton(getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener(){
    
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					Intent intent = new  Intent(Intent.ACTION_MAIN);
    					intent.addCategory(Intent.CATEGORY_HOME);
    					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    					startActivity(intent);
    					finish();
    				}
				});
    	        adb.setNegativeButton(getResources().getString(R.string.cacnel_btn), new DialogInterface.OnClickListener(){
    
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					
    				}
    	        });
    	        adb.show();		
        	}else{
        		resideMenu.openMenu(ResideMenu.DIRECTION_LEFT);
        	}
        } else {
            FragmentManager.BackStackEntry backEntry = this.getFragmentManager().getBackStackEntryAt(
                    this.getFragmentManager().getBackStackEntryCount() - 1);
            String name = backEntry.getName();

            if(name!= null && (name.equals("toWalkBadge")||name.equals("toWalkStat"))){
            	showActionbar();
            }
            this.getFragmentManager().popBackStack();
        }
    }

    /**
     * Fetches the profile with the HUD shown. On error code 0 it copies the fields into the login
     * preferences: isEmail is true when the email is non-empty, and is_activated is true when
     * accStatus is non-zero. changeThemeBg reads userTheme and the community menu reads
     * is_activated from what is stored here. Other error codes leave the stored profile unchanged,
     * and every outcome hides the HUD.
     */
    public void getProfileData() {
        showLoadingHUD();
        
        ProfileAPI profileData = new ProfileAPI(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", GsonConstant.Language);
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);
        profileData.setParams(params);
        profileData.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Log.d("profile server response", "Here"+response.toString());
                Gson g = new Gson();
                
                
                Json_profile_receive j = g.fromJson(response.toString(), Json_profile_receive.class);

                Log.d("response parse error", j.getErrorCode() + "  ");
                int errorCode = j.getErrorCode();
                
                if(errorCode == 0){

                    Json_profile_result result = j.getResultInfo();
                    
                    SharedPreferences sharedPref = MainActivity.this.context.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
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
                    Boolean b = !result.getEmail().toString().equals("");
                    PE.putBoolean("isEmail", b);
                    PE.putInt("avatar", result.getAvatar());
                    PE.putBoolean("is_activated", result.getAccStatus() != 0 ? true : false);
    
                    PE.commit();
                }

                MainActivity.this.hideLoadingHUD();
                
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MainActivity.this.hideLoadingHUD();
            }
        });

        profileData.getAPIData();
    }


    /**
     * Pushes statistics and calls the base class's updateWrsitbandServerStatus. It registers
     * stepInfoReceiver, which onDestroy unregisters, and broadcastA, which onPause unregisters.
     * Outside IDT mode it restarts the wristband stream and marks the device as changed. A pending
     * fromProfile flag is cleared and triggers a profile reload. Bluetooth listening and the date
     * header are refreshed last.
     */
    @Override
    public void onResume() {
        super.onResume();
        UpdateStatisticsData(this, null);
        LogUtil.i(tag, "onResume");
        SharedPreferences idtSP = getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
        idtSP.getString("WRISTBAND_SERIAL_NO", "fail");
        
        Log.e("updateStatusToServer", "SP"+idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));
        
        updateWrsitbandServerStatus();
        
        Log.e("updateStatusToServer", "SP"+idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));
        
        IntentFilter filter = new IntentFilter("com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
        this.registerReceiver(stepInfoReceiver, filter);

        if(!mWristbandAppHelper.getWristbandIsIDTMode()){
            mWristbandAppHelper.StartWristband();
            isChangedDevcie = true;
        }
        
        SharedPreferences reg = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        boolean came_from_profile = reg.getBoolean("fromProfile", false);
        if (came_from_profile) {
            SharedPreferences.Editor ED = this.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE).edit();
            ED.putBoolean("fromProfile", false);
            ED.commit();
            getProfileData();
        }

        checkBluetoothIsEnable();
        
        registerReceiver(broadcastA, new IntentFilter("new_day_update"));
        refreshActionBar();
    }
    
    /**
     * Registers with BluetoothManagerD so that each adapter state change is posted to
     * bluetoothHandler as a message whose what field is the BluetoothAdapter state. onDestroy
     * unregisters it.
     */
    private void checkBluetoothIsEnable() {
        bluetoothManager.register(this, new BluetoothManagerD.BlueToothStateChanged() {
            @Override
            public void onBlueToothStateChanged(int state) {
                LogUtil.i(BluetoothManagerD.tag, "Bluetooth state = " + state);
                bluetoothHandler.sendEmptyMessage(state);
            }
        });

        
    }
    
    BluetoothManagerD bluetoothManager = new BluetoothManagerD();
    
    /**
     * Reacts to Bluetooth adapter states. Turning off cancels the connect timeout and shows the
     * no-Bluetooth alert. Turning on clears that alert (or shows the not-nearby text in IDT mode)
     * and rescans in IDT mode. In both cases the settings page is told it is connecting in IDT
     * mode and disconnected otherwise. STATE_OFF and STATE_TURNING_ON only log.
     */
    Handler bluetoothHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case BluetoothAdapter.STATE_OFF:
                LogUtil.i(BluetoothManagerD.tag, "Bluetooth off");
                break;
            case BluetoothAdapter.STATE_TURNING_OFF:
                LogUtil.i(BluetoothManagerD.tag, "Turning Bluetooth off...");
                cancelTimeoutHandler();
                updateWalkingPageRedBarStatus(false, false);

                if (mWristbandAppHelper != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
                    // In IDT mode any sync loading dialog is closed when the adapter turns off.
                    cancelSyncdataDailog();
                    if (mWristbandSettingFragment != null) {
                        mWristbandSettingFragment.onDeviceConnecting();
                    }
                }
                else {
                    if (mWristbandSettingFragment != null) {
                        mWristbandSettingFragment.onDeviceDisconnected();
                    }
                }

                break;

            case BluetoothAdapter.STATE_TURNING_ON:
                LogUtil.i(BluetoothManagerD.tag, "Turning Bluetooth on...");
                break;

            case BluetoothAdapter.STATE_ON:
                LogUtil.i(BluetoothManagerD.tag, "Bluetooth on");
                updateWalkingPageRedBarStatus(true, false);

                if (mWristbandAppHelper != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
                    doScan();
                    if (mWristbandSettingFragment != null) {
                        mWristbandSettingFragment.onDeviceConnecting();
                    }
                }
                else {
                    if (mWristbandSettingFragment != null) {
                        mWristbandSettingFragment.onDeviceDisconnected();
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    boolean isRunConnect = false;
    boolean isConnect = false;
    
    /**
     * Unregisters broadcastA, which onResume registered, and saves the current step report. The
     * wristband serial preference is only read for logging.
     */
    @Override
    public void onPause() {
        super.onPause();
        SharedPreferences idtSP = getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
        idtSP.getString("WRISTBAND_SERIAL_NO", "fail");
        
        Log.e("updateStatusToServer", "SP"+idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));
       
        unregisterReceiver(broadcastA);
        
        if(context != null){
            WristbandDatabase.updateCurrentStepReport(context, Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
        }

        Log.e("updateStatusToServer", "SP"+idtSP.getString("WRISTBAND_SERIAL_NO", "fail"));
        
    }
    
    /**
     * Handles the "new_day_update" broadcast. It refreshes the date header, zeroes the walking
     * page display, and schedules the next midnight alarm through onClickSetup.
     */
    BroadcastReceiver broadcastA = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            refreshActionBar();
            if(mWalking_fragment!=null){
                mWalking_fragment.displayData(0, 0, 0, 0);
                mWalking_fragment.reset2Zero();
            }
            onClickSetup();
            Log.e("Timer", " herrrrrreeeee");
        }
    };
    
    /**
     * Shows the connecting state on the settings page unless
     * mWristbandSyncData.IsSyncAutoConnect() is true.
     */
    @Override
    public void onDeviceConnectingHandle() {
        super.onDeviceConnectingHandle();
        LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceConnectingHandle");
        if (!mWristbandSyncData.IsSyncAutoConnect() && mWristbandSettingFragment != null) {
            mWristbandSettingFragment.onDeviceConnecting();
        }
    }

    /**
     * Cancels the connect timeout and then takes one of three routes. After a cancel-and-reconnect
     * it clears those flags, restarts the stream, informs the settings page, and resumes the sync
     * through afterSyncData if a connected callback is pending. Otherwise, with no pending
     * callback, it handles a normal connection: red bar cleared, stream started, data updated, a
     * toast shown and setATEMode called. With a pending callback it only calls that callback's
     * afterConnected.
     */
    @Override
    public void onDeviceConnectedHandle(String deviceAddress) {
        super.onDeviceConnectedHandle(deviceAddress);
        LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceConnectedHandle = "+ deviceAddress);
        cancelTimeoutHandler();
        
        if (mWristbandSyncData.IsCanncelReConnectWrisband()) {
            mWristbandSyncData.endIsCanncelReConnectWrisband();
            mWristbandSyncData.resetCancelSync();
            mWristbandAppHelper.StartWristband();
            if (mWristbandSettingFragment != null) {
                mWristbandSettingFragment.onDeviceConnected(deviceAddress);
            }
            if(mWristbandSyncData.getConnectedCallback() != null)
            {
                mWristbandSyncData.afterSyncData();
            }
        }
        else {
            if(mWristbandSyncData.getConnectedCallback() == null)
            {
                updateWalkingPageRedBarStatus(true, true);
                mWristbandAppHelper.StartWristband();
                  if (mWristbandSettingFragment != null) {
                      mWristbandSettingFragment.onDeviceConnected(deviceAddress);
                  }
                  MyUtilities.updateWristbandData(context); 
                  showToast(getString(R.string.wristband_setting_state_connected));
                  
                  walkingSDKManager.setATEMode();
                  

            }
            else{
                mWristbandSyncData.getConnectedCallback().afterConnected();
            }

        }
    }

    /**
     * A disconnect after a cancelled sync posts CANCEL_AND_RECONNECT_WRISTBAND to reconnect the
     * latest device. A disconnect during sync auto-connect clears that flag and reconnects
     * directly. Otherwise, when no connected callback is pending, the settings page is told. The
     * app then restarts the stream outside IDT mode or scans again in IDT mode, and updates the
     * red bar from the current Bluetooth state.
     */
    @Override
    public void onDeviceDisconnectedHandle() {
        super.onDeviceDisconnectedHandle();
        LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceDisconnectedHandle getWristbandIsIDTMode = " + mWristbandAppHelper.getWristbandIsIDTMode() + " this.isServiceReady = "+ isServiceReady + " WristbandLoutUser "+ mWristbandAppHelper.getWristbandLoutUser());
        if (mWristbandSyncData.IsCancelSync()) {
            mWristbandSyncData.resetCancelSync();
            syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.CANCEL_AND_RECONNECT_WRISTBAND, 0);
        }
        else {
            if (mWristbandSyncData.IsSyncAutoConnect()) {
                mWristbandSyncData.IsSyncAutoConnect(false);
                LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceDisconnectedHandle mWristbandSyncData.IsSyncAutoConnect() == true");
                WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
                if (device != null) {
                    doConnectAndSetTimeout(device.deviceAddress, "IsSyncAutoConnect");
                }
            }
            else {
                if(mWristbandSyncData.getConnectedCallback() == null)
                {

                LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceDisconnectedHandle mWristbandSyncData.IsSyncAutoConnect() == false");
                if (mWristbandSettingFragment != null) {
                    mWristbandSettingFragment.onDeviceDisconnected();
                }

                if (!mWristbandAppHelper.getWristbandIsIDTMode()) {
                    LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceDisconnectedHandle WristbandIsIDTMode == false doScan()");
                    mWristbandAppHelper.StartWristband();
                    isChangedDevcie = true;
                    updateWalkingPageRedBarStatus(BluetoothManagerD.checkBluetoothIsEnable(), false);

                }
                else {
                    LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceDisconnectedHandle WristbandIsIDTMode == true doScan()");
                    doScan();
                    updateWalkingPageRedBarStatus(BluetoothManagerD.checkBluetoothIsEnable(), false);
    
                }
                 }
            }
             }
    }

    public void startWristband() {
        mWristbandAppHelper.StartWristband();
    }

    public void stopRealtimeSteps() {
        mWristbandAppHelper.StopWristband();
    }

    /**
     * Short toast centred on screen, built with the application context.
     */
    public void showToast(String msg) {
        Toast mToast = Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT);
        mToast.setGravity(Gravity.CENTER, 0, 0);
        mToast.show();

    }

    private void GCMRegistered() {
    }

    /**
     * Releases the HUD and records the current time as BlurTime in the file settings points to,
     * which is the language file once refreshActionBar has run. It then unregisters
     * stepInfoReceiver and the Bluetooth listener, stops the step-copy timer, and clears the
     * application properties initialised in CheckForceUpdate.
     */
    @Override
    public void onDestroy() {
        WristbandAppHelper.Log("onDestroy1");
        super.onDestroy();

        if (loadingProgressDialog != null) {
            loadingProgressDialog.cancel();
            loadingProgressDialog.dismiss();
            loadingProgressDialog = null;
        }

        SharedPreferences.Editor ed = settings.edit();
        ed.putLong("BlurTime", new Date().getTime());
        ed.commit();
        this.unregisterReceiver(stepInfoReceiver);
        bluetoothManager.unregisterReceiver(this);
        
        if(wristbandDatabase != null)
            wristbandDatabase.stopTimer();
        
        ApplicationController.clearAppPropertyStatus();
    }

    /**
     * Formats the last sync time from WristbandAppHelper for the loading dialog. The string is cut
     * by position into characters 0–3, 4–5, 6–7, and from 8 up to but not including the last
     * character. The last character, 1 to 7 starting with Sunday, picks the weekday. For a
     * 13-character string the fourth piece is characters 8–11. An empty string yields the syncing
     * message instead.
     */
    private String getSyncDate() {
        String finalDate = mWristbandAppHelper.getSyncDateTimeForLoadingDialog();
        String week = null;

        if (finalDate.length() != 0) {
            String[] tempTime = { finalDate.substring(0, 4), finalDate.substring(4, 6), finalDate.substring(6, 8), finalDate.substring(8, finalDate.length() - 1) };

            Log.d("KIM VALUE gey year", new StringBuilder().append(tempTime[0]).append(tempTime[1]).append(tempTime[2]).append(tempTime[3]).toString());
            if ("1".equals(finalDate.substring(finalDate.length() - 1))) {
                week = getResources().getString(R.string.sun);
            }
            else if ("2".equals(finalDate.substring(finalDate.length() - 1))) {
                week = getResources().getString(R.string.mon);
            }
            else if ("3".equals(finalDate.substring(finalDate.length() - 1))) {
                week = getResources().getString(R.string.tue);
            }
            else if ("4".equals(finalDate.substring(finalDate.length() - 1))) {
                week = getResources().getString(R.string.web);
            }
            else if ("5".equals(finalDate.substring(finalDate.length() - 1))) {
                week = getResources().getString(R.string.thur);
            }
            else if ("6".equals(finalDate.substring(finalDate.length() - 1))) {
                week = getResources().getString(R.string.fri);
            }
            else if ("7".equals(finalDate.substring(finalDate.length() - 1))) {
                week = getResources().getString(R.string.sta);
            }

            finalDate = String.format(getResources().getString(R.string.wristband_updatedInfo), tempTime[0], tempTime[1], tempTime[2], tempTime[3], week);
        }
        if (finalDate == "" || finalDate == null) {
            finalDate = getString(R.string.wristband_setting_syncing);
        }
        return finalDate;
    }

    /**
     * Posts CANCEL_LOADING_DIALOG so that syncDataHandler closes the dialog.
     */
    public void cancelSyncdataDailog() {
        syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.CANCEL_LOADING_DIALOG, 0);
    }

    /**
     * Decides whether a sync is needed and reports the result through listener. A null c does
     * nothing, not even a listener call. When not connected, local reports are refreshed (the
     * 7-day one only when checkNeedSyncDate returns DAY) and listener receives (0, true). When
     * connected, the sync either runs with a loading dialog or is skipped, in which case only the
     * current report is saved.
     */
    public void syncData(Context c, final WristbandCallBack<Boolean> listener, boolean im, final WristbandAppHelper.SyncType syncType) {
        final WristbandAppHelper wristband = new WristbandAppHelper(c);
        if (c != null) {
            LogUtil.i(WristbandSyncData.tag, "syncData check connectState");
            // ConnectState(false) checks the state without showing toasts.
            if (!ConnectState(false)) {
                switch (wristband.checkNeedSyncDate(syncType)) {
                case DAY:
                    WristbandDatabase.update7DayStepReport(context, walkingSDKManager);
                    break;
                default:
                    break;
                }
                WristbandDatabase.updateCurrentStepReport(c, Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
                listener.callback(0, true);
            }
            else {
                LogUtil.i(WristbandSyncData.tag, "syncData check connectState connected ");
                LogUtil.i(WristbandSyncData.tag, "wristband.checkNeedSyncDate() = " + wristband.checkNeedSyncDate(syncType)
                        + " wristband.IsFirstTimeSync() = " + wristband.IsFirstTimeSync());
                // By Java precedence the skip test reads: (nothing to sync and not the first sync
                // and not im) or not IDT mode. Example: im true on a later sync with nothing due
                // still syncs in IDT mode, because the first group fails and the right side is
                // false.
                if (wristband.checkNeedSyncDate(syncType) == WristbandAppHelper.DateType.NULL
                        && !wristband.IsFirstTimeSync() && !im || !wristband.getWristbandIsIDTMode()) {
                    WristbandDatabase.updateCurrentStepReport(context, Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
                    listener.callback(0, true);
                }
                else {
                    LogUtil.i(WristbandSyncData.tag, "Start sync data");
                    // Wraps listener. It drops every pending syncDataHandler message, including
                    // the delayed cancel-button update. Reports are refreshed only when t is true
                    // and errorCode is not -1001: the 7-day report on a first or DAY sync, and the
                    // current report in either case. The result is then passed on, the settings
                    // page is updated, and the dialog is closed.
                    WristbandCallBack<Boolean> lis = new WristbandCallBack<Boolean>() {

                        @Override
                        public void callback(int errorCode, Boolean t) {
                            LogUtil.i(WristbandSyncData.tag, "Start sync data callback errorCode = " + errorCode + " successfully = " + t);
                            syncDataHandler.removeMessages(SyncDataHandler.UPDATE_LOADING_DIALOG);
                            syncDataHandler.removeCallbacksAndMessages(null);
                            if (t && errorCode != -1001) {
                                if (wristband.IsFirstTimeSync()) {
                                    WristbandDatabase.update7DayStepReport(context, walkingSDKManager);
                                }
                                else {
                                    switch (wristband.checkNeedSyncDate(syncType)) {
                                    case DAY:
                                        WristbandDatabase.update7DayStepReport(context, walkingSDKManager);
                                        break;
                                    default:
                                        break;
                                    }
                                }
                                WristbandDatabase.updateCurrentStepReport(context, Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
                            }
                            listener.callback(errorCode, t);
                            if (mWristbandSettingFragment != null) {
                                mWristbandSettingFragment.onDeviceConnected("");
                            }
                            cancelSyncdataDailog();
                        }
                    };
                    syncDataHandler.sendEmptyMessage(SyncDataHandler.SHOW_LOADING_DIALOG);
                    // The cancel option appears only if the sync is still running after the delay;
                    // the wrapper above removes this message when the sync ends.
                    syncDataHandler.sendEmptyMessageDelayed(SyncDataHandler.UPDATE_LOADING_DIALOG, SyncDataHandler.SHOW_CANCEL_BUTTON_DELAYTIME);
                    switch (mWristbandSyncData.SyncData(lis, syncType)) {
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
     * Holds only the message codes for syncDataHandler and the cancel-button delay.
     */
    class SyncDataHandler {

        public static final int SHOW_LOADING_DIALOG = 0;
        public static final int CANCEL_LOADING_DIALOG = 1;
        public static final int DISCONNECT_WRISTBAND = 2;
        public static final int UPDATE_LOADING_DIALOG = 3;
        public static final int CANCEL_AND_RECONNECT_WRISTBAND = 4;

        /**
         * Passed to sendEmptyMessageDelayed, so 60000 ms means the cancel button appears after one
         * minute of syncing.
         */
        public static final int SHOW_CANCEL_BUTTON_DELAYTIME = 60000;
    }

    /**
     * Runs the dialog and connection steps posted by syncData, by the disconnect path and by the
     * cancel button. The cancel button marks the sync as cancelled and disconnects.
     * onDeviceDisconnectedHandle then sees IsCancelSync and posts CANCEL_AND_RECONNECT_WRISTBAND.
     */
    Handler syncDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == SyncDataHandler.SHOW_LOADING_DIALOG) {
                wristbandDialog.showLoadingDialog(context, getSyncDate(), false);
                LogUtil.i(tag, "showLoadingDialog");

            }
            else if (msg.what == SyncDataHandler.CANCEL_LOADING_DIALOG) {

                if (wristbandDialog != null) {
                    wristbandDialog.cancelLoadingDialog();
                }

                LogUtil.i(tag, "showLoadingDialog cancel");
            }
            else if (msg.what == SyncDataHandler.DISCONNECT_WRISTBAND) {
                LogUtil.i("ConnectDevice", tag + " syncdata DISCONNECT_WRISTBAND doDisconnect");
                doDisconnect();
            }
            else if (msg.what == SyncDataHandler.UPDATE_LOADING_DIALOG) {

                wristbandDialog.updateLoadingDialog(context, "", getSyncDate(), getString(R.string.as_cancel), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mWristbandSyncData.setCancelSync();
                        LogUtil.i("ConnectDevice", tag + " cancelsync doDisconnect");
                        doDisconnect();

                                dialog.cancel();
                                dialog.dismiss();
                            }
                        }, getString(R.string.cancel), null, false);
                
               
            }
            else if (msg.what == SyncDataHandler.CANCEL_AND_RECONNECT_WRISTBAND) {
                // Reconnects only when a latest device is saved. The flag set here makes
                // onDeviceConnectedHandle take its resume-sync branch.
                LogUtil.i(WristbandSyncData.tag, "MainActivity CANCEL_AND_RECONNECT_WRISTBAND cancel syncdata and reconnect device");
                WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
                if (device != null) {
                    mWristbandSyncData.setIsCanncelReConnectWrisband();
                    doConnectAndSetTimeout(device.deviceAddress, " CANCEL_AND_RECONNECT_WRISTBAND");
                }
            }

        }
    };

    /**
     * Returns the base class's raw state value, which ConnectState compares against
     * WristbandConnectionState values.
     */
    public int ConnectionState() {
        return getConnectionState();
    }

    /**
     * Casts the application object to ApplicationController, so the app's application class must
     * be that type. It then asks it to initialise its properties with this activity.
     */
    private void CheckForceUpdate() {

        ApplicationController application = (ApplicationController) getApplication();

    	application.InitAppProperty(this);
     
    }

    /**
     * Static hook that marks the device as changed and clears Walking_fragment's cached step info.
     */
    public static void changeDeviceStatus(){
    	isChangedDevcie = true;
    	LogUtil.i(STEPTAG,"changeDeviceStatus()");
    	Walking_fragment.clearStepInfoCache();
    }
    
    /**
     * Reconnects automatically only to a known device. In IDT mode with a latest device saved, it
     * connects when the found address matches that device. Otherwise, if a logout user id is saved
     * and equals the current userID, it compares against the old device saved at logout. On a
     * match it connects, restores that device as both latest and old, and turns IDT mode back on.
     * Addresses are compared with colons removed, so "AA:BB:CC" matches "AABBCC".
     */
    @Override
    protected void onDeviceFound(String deviceName, String deviceAddress, String deviceType, int rssi) {

        super.onDeviceFound(deviceName, deviceAddress, deviceType, rssi);
        if (deviceAddress != null) {

            Log.e("onDeviceFound ", "deviceName:" + deviceName);
            LogUtil.i(WristbandSyncData.tag, "onDeviceFound " + deviceName);

            WristbandDevice device = mWristbandAppHelper.GetLatestDeviceInfo();
            LogUtil.i(WristbandSyncData.tag, "onDeviceFound device = " + device + " WristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser() );
            
            if (device != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
                

                LogUtil.i(WristbandSyncData.tag, "onDeviceFound GetLatestDeviceInfo");

                String oldDevice = device.deviceAddress.replace(":", "");
                String currentDevice = deviceAddress.replace(":", "");

                LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceFound deviceName " + deviceName + " deviceAddress " + deviceAddress + " oldDevice = " + oldDevice );
                LogUtil.i(WristbandSyncData.tag, "MainActivity Current deviceName " + device.deviceName + " deviceAddress " + device.deviceAddress + " currentDevice = " + currentDevice);
                
                if (oldDevice.equals(currentDevice)) {
                    LogUtil.i(WristbandSyncData.tag, "connect old onDeviceFound " + deviceName);
                    doConnectAndSetTimeout(deviceAddress, "autoconnect current user old device");
                }

            }else if(mWristbandAppHelper.getWristbandLoutUser() != null){
                LogUtil.i(WristbandSyncData.tag, "onDeviceFound getWristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser()   + " ApplicationController.userID " + ApplicationController.userID);

            
            if (mWristbandAppHelper.getWristbandLoutUser() == ApplicationController.userID || mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID)) {

                LogUtil.i(WristbandSyncData.tag, "onDeviceFound getWristbandLoutUser " + mWristbandAppHelper.getWristbandLoutUser());

                WristbandDevice oldDeviceInfo = mWristbandAppHelper.GetOldDeviceInfo();

                LogUtil.i(WristbandSyncData.tag, "onDeviceFound GetLatestDeviceInfo oldDeviceInfo " + oldDeviceInfo);

                if (oldDeviceInfo != null) {
                    String oldDevice = oldDeviceInfo.deviceAddress.replace(":", "");
                    String currentDevice = deviceAddress.replace(":", "");

                    LogUtil.i(WristbandSyncData.tag, "MainActivity onDeviceFound deviceName " + deviceName + " deviceAddress " + deviceAddress + " oldDevice = " + oldDevice );
                    LogUtil.i(WristbandSyncData.tag, "MainActivity Current deviceName " + oldDeviceInfo.deviceName + " deviceAddress " + oldDeviceInfo.deviceAddress + " currentDevice = " + currentDevice);
                    
                    if (oldDevice.equals(currentDevice)) {
                        LogUtil.i(WristbandSyncData.tag, "connect old onDeviceFound old device " + deviceName);
                        doConnectAndSetTimeout(deviceAddress, "autoconnect logout user old device");
                        mWristbandAppHelper.SaveLatestDeviceInfo(oldDeviceInfo);
                        mWristbandAppHelper.SaveOldDeviceInfo(oldDeviceInfo);
                        mWristbandAppHelper.SaveWristbandMode(true);
                    }
                }
            }
            }

        }

    }

    String sequenceNum = "";

    /**
     * Fans each step broadcast out to every receiver that currently exists. The walking page gets
     * all four values; the two map objects and the challenge page get the step count only.
     */
    StepInfoBroadcastReceiver stepInfoReceiver = new StepInfoBroadcastReceiver() {

        @Override
		public void onStep(final long steps, final float distance, final float time, final float calories) {

            LogUtil.i(STEPTAG, "MainActivity Receiver steps "
            				+ steps +" distance "+ distance +" time "+ time +" calories = "+ calories 
            				+"  firstStepInfo = "+ Walking_fragment.getFirstStepInfo());

        	if(mWalking_fragment != null){
        		mWalking_fragment.displayData(steps, distance, time, calories);
        		
        	}


        	if(mAmap_GPS != null){
        		mAmap_GPS.updateStep(steps);
        		
        	}
        	
        	if(mAmap_RTS != null){
        		mAmap_RTS.updateStep(steps);
        		
        	}
        	
        	if(mCNYCampaignChallengeFragment != null){
        		mCNYCampaignChallengeFragment.updateCurrentStep(steps);
        	}
        }
    };

    NetworkManager mNetworkManager = new NetworkManager();

    /**
     * Logs the reason and calls the base class's connectWristband. The message only appears in the
     * log line.
     */
    public void doConnectAndSetTimeout(String device, String message) {
        LogUtil.i("ConnectDevice", tag + " doConnect " + device + " msg : " + message);
        connectWristband(device);
        LogUtil.i(tag, "connectTimeOutHandler start connect and set timeout");
    }

    public void IntentToWristbandSetupActivity() {
        Intent intent = new Intent(this, WristbandSetupActivity.class);
        startActivity(intent);
    }

    /**
     * Sets how the base activity's timeouts are handled. All three callbacks close the sync dialog
     * and open the wristband settings page. onWristband and onPhone also unbind the device, and
     * onWristband then opens WristbandSetupActivity.
     */
    private void setTimeOutCallBack() {
        setTimeOutCallback(new WristbandBaseActivity.TimeOutCallback() {

            @Override
            public void onWristband(String response) {
                MainActivity.this.cancelSyncdataDailog();
                MainActivity.this.ChangePage(MenuItem.WristbandSettingFragment);
                MainActivity.this.DisConnectDevice();
                MainActivity.this.IntentToWristbandSetupActivity();
            }

            @Override
            public void onPhone(String response) {
                MainActivity.this.cancelSyncdataDailog();
                MainActivity.this.DisConnectDevice();
                MainActivity.this.ChangePage(MenuItem.WristbandSettingFragment);
            }

            @Override
            public void onError(Exception e) {
                MainActivity.this.cancelSyncdataDailog();
                MainActivity.this.ChangePage(MenuItem.WristbandSettingFragment);
            }
        });
    }
    
    /**
     * Any message saves the walking page's current step info into the step report.
     * setCopyCurrentStepTime hands this handler to wristbandDatabase's timer, which onDestroy
     * stops.
     */
    Handler copyCurrentStepHandler = new Handler(){
        
        @Override
        public void handleMessage(Message msg){
            WristbandDatabase.updateCurrentStepReport(context, Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
        }
    };

    WristbandDatabase wristbandDatabase;
    private void setCopyCurrentStepTime(){
        wristbandDatabase.setTimer(copyCurrentStepHandler);
    }
    
    /**
     * Interval and initial delay passed to TimerTaskFunction.setTimer.
     */
    int updateTime = 1800000;
    int delayTime = 10000;
    
    private void setTimer(){
    	timerTaskFunction = new TimerTaskFunction(this, taskUploadDBHandler);
    	timerTaskFunction.setTimer(updateTime, delayTime);
    	timerTaskFunction.startTimer();
    }
    
    /**
     * Message what 1 resets the timer. Any other message pushes statistics without a callback,
     * provided context is set.
     */
    Handler taskUploadDBHandler = new Handler(){
    
    	@Override
    	public void handleMessage(Message msg){
    		if(msg.what==1){
    			timerTaskFunction.resetTimer();
    		}else{  			
    			if(context != null){
        			UpdateStatisticsData(context, null); 

    			}
    		}

    	}
    };

    /**
     * Static so the static code paths can see it; each onCreate replaces it.
     */
    static WristbandSyncData mWristbandSyncData;

    /**
     * Runs the route-tracking chain first and the step database upload second. c must be a
     * MainActivity, because it is cast without a check. The HUD is shown only when backendUploadDB
     * is false. After a successful route chain the database upload runs only if a callback was
     * given; after a failed one it runs either way, so a route failure does not block the step
     * upload.
     */
    public static void upLoadDBToSetver(final Context c , final FunctionCallBack functionCallBack , boolean backendUploadDB) {
    	 if(c != null){
    		 
    	    LogUtil.i(tag, "upLoadDBToSetver ");

    	    MainActivity act = (MainActivity) c;
    		if (act != null && backendUploadDB == false) {
    			act.showLoadingHUD();
    		}

    		uploadAmap(c ,new FunctionCallBack(){

				@Override
				public void onFinish(String response) {
					if(functionCallBack != null){

						upLoadDB(c, functionCallBack);
					
					}
				}

				@Override
				public void onError(Exception e) {
					upLoadDB(c, functionCallBack);
				}
    			
    		});
    	}
    }

    /**
     * Uploads the walking SDK database under the "icon" field to uploadDB.do, and hides the HUD on
     * any response. Result 1 reports onFinish. Error code -7 calls Logout.logout when c is a
     * MainActivity and calls no callback. Anything else reports onError(null), and a transport
     * failure passes its exception.
     */
    static void upLoadDB(final Context c, final FunctionCallBack functionCallBack) {

    	final MainActivity act = (MainActivity) c;
    	WalkingSdkManager walkingSDKManager = WalkingSdkManager.getInstance(c);

        if(UPLOAD_DB){
	        LogUtil.i(UploadFileAPIController.tag, "upLoadDBToSetver 1 ");
	        UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN_API + "uploadDB.do");
	        LogUtil.i(tag, "walkingSDKManager.getDB() = " + walkingSDKManager.getDB());
	        LogUtil.i(tag, "DBManager2.getInstance(c).getDB() = " + DBManager2.getInstance(c).getDB());
	
	    
	        up.addParam("icon", walkingSDKManager.getDB());
	        LogUtil.i(UploadFileAPIController.tag, "upLoadDBToSetver 2 ");
	        up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
	
	            @Override
	            public void onResponse(String response) {
	
		    	    if (act != null) {
		    			act.hideLoadingHUD();
		    		}
	                LogUtil.i(UploadFileAPIController.tag, "Main Activity upLoadDBToSetver onResponse " + response);
	
	                Gson gson = new Gson();
	                UpdateResponse result = gson.fromJson(response, UpdateResponse.class);
	
	                if (result.getResult() == 1) {
	                	if(functionCallBack != null)
	                		functionCallBack.onFinish(response);
	                }
	                else if (result.getErrorCode() == -7) {
	
	                    if (c instanceof MainActivity) {
	                        MainActivity act1 = (MainActivity) c;
	                        Logout.logout(act1, result.getErrorMessage());
	                    }
	
	                }else{
	                	if(functionCallBack != null)
	                		functionCallBack.onError(null);
	                }
	
	            }
	
	            @Override
	            public void onErrorResponse(Exception error) {
	
		    	    if (act != null) {
		    			act.hideLoadingHUD();
		    		}
	
	               LogUtil.i(UploadFileAPIController.tag, "Main Activity upLoadDBToSetver onErrorResponse "+ error);
	                
	               if(functionCallBack != null){
	            	   functionCallBack.onError(error);
	               }

	            }
	        });
	
	        up.upload(c);
        }else{
            LogUtil.i(UploadFileAPIController.tag, "Disable Upload DB Funciton");
        }
    }

    /**
     * Unbinds the current wristband: IDT mode off, status UNLOG_WRISTBANT sent, latest device
     * cleared, then disconnect. Unlike LogOutDisConnectDevice, it saves neither a logout user nor
     * the device as the old device.
     */
    public void DisConnectDevice(){
        mWristbandAppHelper.SaveWristbandMode(false);
        mWristbandAppHelper.updateStatusToServer(this, WristbandAppHelper.UNLOG_WRISTBANT);
        mWristbandAppHelper.SaveLatestDeviceInfo(null);
        LogUtil.i("ConnectDevice", tag + " disconnectDevice doDisconnect");
        doDisconnect();

    }

    /**
     * Saves the current step report, then records the current user id as the logout user and the
     * latest device as the old device before clearing IDT mode and the latest device.
     * onDeviceFound checks those two records to reconnect automatically once the current userID
     * equals the recorded one.
     */
    public void LogOutDisConnectDevice(){
        WristbandDatabase.updateCurrentStepReport(context, Walking_fragment.getCurrentStepInfo(), walkingSDKManager);
        mWristbandAppHelper.SaveWristbandLoutUser(ApplicationController.userID);
        mWristbandAppHelper.SaveOldDeviceInfo(mWristbandAppHelper.GetLatestDeviceInfo());
        mWristbandAppHelper.SaveWristbandMode(false);
        mWristbandAppHelper.StopWristband();
        mWristbandAppHelper.SaveLatestDeviceInfo(null);
        mWristbandAppHelper.updateStatusToServer(this, WristbandAppHelper.UNLOG_WRISTBANT);
        LogUtil.i("ConnectDevice", tag + " LogOutDisConnectDevice doDisconnect");
        doDisconnect();
        LogUtil.i(tag, "mWristbandAppHelper.GetOldDeviceInfo() = "+mWristbandAppHelper.GetOldDeviceInfo()+"getWristbandLoutUser  = "+ mWristbandAppHelper.getWristbandLoutUser());
    }

    /**
     * Returns true only in STATE_CONNECTED. Connecting and every other state return false, with a
     * toast naming the state when showDialog is true.
     */
    public boolean ConnectState(boolean showDialog) {
        boolean z = false;

        int connectState = this.ConnectionState();
        if (connectState == WristbandConnectionState.STATE_CONNECTED.getValue()) {
            z = true;
        }
        else if (connectState == WristbandConnectionState.STATE_CONNECTINT.getValue() ) {
            if (showDialog)
                showToast(getString(R.string.wristband_setting_state_connecting));
        }
        else {
            if (showDialog)
                showToast(getString(R.string.wristband_setting_state_not_connected));
        }
        
        return z;
    }

    /**
     * Types "1" and "2" both open the community page, set selectedID to 5 and store inviteType
     * "friend"; other values change nothing. The write goes through settings, which by this point
     * in onCreate refers to the language preferences file.
     */
    public void openAppFromInvitePush(String type) {
        
        SharedPreferences.Editor ed = settings.edit();
        
        if(type.equals("1")){
            changeFragment(new CommunityMainpage(), "toCommunity");
            selectedID = 5;
            ed.putString("inviteType", "friend");
            ed.commit();
            Log.d("kelly", "kelly hi 1");
        }
    
        if(type.equals("2")){
            changeFragment(new CommunityMainpage(), "toCommunity");
            selectedID = 5;
            ed = settings.edit();
            ed.putString("inviteType", "friend");
            ed.commit();
            Log.d("kelly", "kelly hi 2");
        }
    
        if(type.equals("1")){
    
        }
    
        if(type.equals("2")){
    
        }
    }
    
    /**
     * Sets the walking page alert. When connected it is hidden. When not connected, it shows the
     * no-Bluetooth text if Bluetooth is off, the not-nearby text if Bluetooth is on in IDT mode,
     * and nothing otherwise. For example, (true, false) in IDT mode shows the not-nearby text.
     * Nothing happens before the walking page exists.
     */
    public void updateWalkingPageRedBarStatus(boolean isBluetoothEnable, boolean isConnect) {

        LogUtil.i(tag, "BluetoothManagerD.checkBluetoothIsEnable() isConnect = " + isConnect + " isBluetoothEnable = "
                + isBluetoothEnable + " mWristbandAppHelper.getWristbandIsIDTMode() = "
                + mWristbandAppHelper.getWristbandIsIDTMode());

        if (mWalking_fragment != null) {

            if (isConnect) {
                mWalking_fragment.setAlertVisible(false, "");
            }
            else {
                if (isBluetoothEnable) {
                    if (mWristbandAppHelper != null && mWristbandAppHelper.getWristbandIsIDTMode()) {
                        mWalking_fragment.setAlertVisible(true, getString(R.string.wristband_setting_not_arround_wristband));
                    }
                    else {
                        mWalking_fragment.setAlertVisible(false, "");
                    }
                }
                else {
                    mWalking_fragment.setAlertVisible(true, getString(R.string.noBluetooth));
                }
            }

        }

    }
    
    /**
     * Syncs local route changes with the server using the static dao, which it opens here. Records
     * flagged for deletion go first: their ids are joined with commas (ids 4, 7 and 9 give
     * "4,7,9") and sent in one delete request. On error code 0 those records are removed locally
     * and the pending uploads follow. Pending uploads all start at once and share one
     * routeCountDown callback. With nothing to delete or upload, dao is closed and onFinish(null)
     * is reported.
     */
    private static void uploadAmap(final Context context, final FunctionCallBack functionCallBack) {

        dao.open();

        final List<MapStep> report = dao.getDeletFlagRecord();
        Log.e("deletet Flag", report.size() + "");
        if (report.size() > 0) {
            String routeId = "";
            for(MapStep step : report){
                long path = step.getId();
                if(routeId.equals("")){
                    routeId = String.valueOf(path);
                }else{
                    routeId+=","+String.valueOf(path);
                }
            }
            
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("lang", GsonConstant.Language);
            params.put("device", GsonConstant.Device + "");
            params.put("deviceVerNum", GsonConstant.DeviceVerNum);
            params.put("userId", ApplicationController.userID);
            params.put("session", ApplicationController.userSession);

            params.put("buId", routeId);

            amapDel.setParams(params);
            Log.e("UserId", ApplicationController.userID + "");
            amapDel.setApiDataResponeInterface(new APIDataResponeInterface() {

                @Override
                public void onResponse(String response) {

                    Log.e("server get Route Tracking response", response.toString());
                    Gson g = new Gson();

                    Amap_GsonMode_DeleteRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_DeleteRouteTracking.class);

                    Log.d("response parse error", j.getErrorCode() + "  ");
                    if (j.getErrorCode() == 0) {

                        for(MapStep step : report){
                            dao.deleteRecord((int) step.getId());
                        }
                        
                        final List<MapStep> needUploadReport = dao.getNeedUpload();
                        if (needUploadReport.size() > 0) {
                            FunctionCallBack routeCallBack = routeCountDown(needUploadReport.size(), functionCallBack);
                            for (MapStep step : needUploadReport) {
                                uploadRouteTracking(context , step,routeCallBack);
                            }
                        }
                        else {
                            dao.close();
                            if(functionCallBack != null)
                                functionCallBack.onFinish(response);
                            
                        }

                    }
                    else {
                        dao.close();
                        if(functionCallBack != null)
                            functionCallBack.onError(null);
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    Log.e("ERROR", "" + error);
                    dao.close();
                    if(functionCallBack != null)
                        functionCallBack.onError(null);
                }
            });
            amapDel.getAPIData();
            // Returning here stops the upload loop below from running alongside the delete
            // request; the uploads start from the delete response instead.
            return;
        }

        final List<MapStep> needUploadReport = dao.getNeedUpload();
        if (needUploadReport.size() > 0) {
            FunctionCallBack routeCallBack = routeCountDown(needUploadReport.size(), functionCallBack);
            for (MapStep step : needUploadReport) {
                uploadRouteTracking(context , step , routeCallBack);
            }
        }else{
            dao.close();
            if(functionCallBack != null)
                functionCallBack.onFinish(null);        
        }
    }
    
    /**
     * Counts down by one for each finished upload and reports once, after the last. It reports
     * onError if any upload failed and onFinish otherwise. For total 3, two successes and one
     * failure in any order bring remaining to 0 on the third call and produce onError(null). dao
     * is closed before reporting, while addRouteTracking still uses it before each call arrives.
     */
    private static FunctionCallBack routeCountDown(final int total, final FunctionCallBack functionCallBack) {
        return new FunctionCallBack() {
            int remaining = total;
            boolean failed = false;

            @Override
            public void onFinish(String response) {
                done();
            }

            @Override
            public void onError(Exception e) {
                failed = true;
                done();
            }

            private void done() {
                if (--remaining > 0)
                    return;
                dao.close();
                if (functionCallBack != null) {
                    if (failed)
                        functionCallBack.onError(null);
                    else
                        functionCallBack.onFinish(null);
                }
            }
        };
    }

    /**
     * Sends all-time totals and recent days to the statistics API. The all-time sums come from the
     * first row of getSumDataByStepReport, and the list requested with 8 from
     * getLastDataByStepReport becomes the "p" JSON array. blindStatus is 1 when the real-time IDT
     * mode check is true and 0 otherwise. Response handling matches upLoadDB: result 1 succeeds,
     * -7 logs out through a MainActivity context, and other outcomes call onError(null).
     */
    static void UpdateStatisticsData(final Context context , final FunctionCallBack functionCallBack){

        // get(0) requires getSumDataByStepReport to return at least one row.
        StepInfo stepInfoTotal = (StepInfo) DBManager2.getInstance(context).getSumDataByStepReport().get(0);
        WristbandAppHelper wristbandAppHelper = new WristbandAppHelper(context);

        List<StepInfo> lastStepInfoList = DBManager2.getInstance(context).getLastDataByStepReport(8);

        List<StatisticsDataInfo> infoList = new ArrayList<StatisticsDataInfo>();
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
        // Gson turns each StatisticsDataInfo into a JSON object keyed by its field names: date,
        // steps, kilometer, hour and calories.
        JsonArray jsArray = gson.toJsonTree(infoList).getAsJsonArray();
        
        
        int blindStatus;
       if ( wristbandAppHelper.getWristbandIsIDTModeRealTime() ) {
            blindStatus = 1;
       }else{
            blindStatus = 0;
       }

       // An anonymous subclass builds the URL from GsonConstant.DOMAIN_API plus the class's API
       // path.
       UpdateStatisticsData api =  new UpdateStatisticsData(context) {
            @Override
            public String getAPIURL() {
                return (GsonConstant.DOMAIN_API + getAPIPath());
            }
       };
        
       HashMap<String, String> params = new HashMap<String, String>();
       params.put("allSteps", "" +stepInfoTotal.getSteps());
       params.put("allHours", "" +stepInfoTotal.getHour());
       params.put("allKiloMeters", "" +stepInfoTotal.getKilometer());
       params.put("allCalories", "" +stepInfoTotal.getCalories());
       params.put("blindStatus", ""+blindStatus);
       params.put("p", jsArray.toString());
       
       api.setParams(params);
       
       LogUtil.i("UpdateStatisticsData", "UpdateStatisticsData stepInfo.getSteps() = "+ stepInfoTotal.getSteps() +" hour "+ stepInfoTotal.getHour()
    		   +" Kilometer() = "+ stepInfoTotal.getKilometer() +" Calories() "+ stepInfoTotal.getCalories() 
    		   +" blindStatus "+ blindStatus +" p = "+ jsArray.toString()+" lastStepInfoList size = "+ lastStepInfoList.size());

       api.setApiDataResponeInterface(new APIDataResponeInterface() {

           @Override
           public void onResponse(String response) {   
               LogUtil.e("KIM VALUE UpdateStatisticsData", "UpdateStatisticsData "+response.toString());
               
               Gson gson = new Gson();
               UpdateResponse result = gson.fromJson(response, UpdateResponse.class);

               if (result.getResult() == 1) {
                   if(functionCallBack != null)
                       functionCallBack.onFinish(response);
               }
               else if (result.getErrorCode() == -7) {
                   if(context instanceof MainActivity){
                       MainActivity act = (MainActivity)context;
                       Logout.logout(act, result.getErrorMessage());
                   }

               }
               else {
                   if(functionCallBack != null)
                       functionCallBack.onError(null);
                   
               }

           }

           @Override
           public void onErrorResponse(VolleyError error) {
               LogUtil.e("UpdateStatisticsData23", "UpdateStatisticsData onErrorResponse");
               if(functionCallBack != null)
                   functionCallBack.onError(null);
           }
       });

         api.getAPIData();
    }
    
    /**
     * Plain holder serialised by Gson. Its field names become the JSON keys, so renaming a field
     * changes what the server receives.
     */
    static class StatisticsDataInfo {

        String date;
        long steps ;
        float kilometer ;
        float hour ;
        float calories ;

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
     * When requestActiveDeviceConnection returns null, nothing is uploaded and
     * functionCallBack.onError is called. This relies on the static dao opened by uploadAmap.
     */
    public static void uploadRouteTracking(final Context context , final MapStep summary , final FunctionCallBack functionCallBack){

        Log.e("Upload", ApplicationController.userID + "");

        
        Gson g = new Gson();

        ZipHelper z = new ZipHelper();
        
        Amap_GsonMode_maplocation agm = new Amap_GsonMode_maplocation();

        // Collects every point for the route and sets filePath to userId_routeId; for example,
        // user 15 and route 42 give "15_42". The same string names the temporary JSON file below.
        List<MapLocation> locationReport = dao.getAllPoints((int) summary.getId());
        agm.setMapLocationData(locationReport);
        
        summary.setFilePath(ApplicationController.userID+"_"+ summary.getId());

        WalkingSdkManager mgr = WalkingSdkManager.getInstance(context);
        Device d =mgr.requestActiveDeviceConnection();
        if(d==null && functionCallBack != null)
            functionCallBack.onError(null);

        // When a device exists, its uuid and isComplete 1 are stored on the summary, which
        // addRouteTracking later sends.
        if(d!=null){
            String uuid = d.getUuid();
            summary.setUuid(uuid);
            summary.setIsComplete(1);
            
            String message = g.toJson(agm);

            Log.e("message", message);

            File mFile1 = Environment.getExternalStorageDirectory();// 获得SD卡根目录

            // Three temporary files are used: the JSON file named userId_routeId, the zip
            // MapLocationData.zip, and that zip renamed to its MD5 hex. Every failure path deletes
            // what exists so far before reporting onError(null) once.
            final String fileName = ApplicationController.userID+"_"+ summary.getId();

            final File mFile2 = new File(mFile1, "/"+fileName);
            
            try {
                FileOutputStream outStream = new FileOutputStream(mFile2);
                // The JSON is written as bytes in the platform default charset.
                outStream.write(message.getBytes());
                outStream.flush();
                outStream.close();

            }
            catch (FileNotFoundException e1) {
                e1.printStackTrace();
                mFile2.delete();
                if(functionCallBack != null)
                    functionCallBack.onError(null);
                return;
            }
            catch (IOException e1) {
                e1.printStackTrace();
                mFile2.delete();
                if(functionCallBack != null)
                    functionCallBack.onError(null);
                return;
            }
            
            final File outputFile = new File(mFile1, "MapLocationData.zip");

            try {
                z.zip2(mFile2, outputFile);
            }
            catch (IOException e1) {
                e1.printStackTrace();
                mFile2.delete();
                outputFile.delete();
                if(functionCallBack != null)
                    functionCallBack.onError(null);
                return;
            }
            
            // getMd5OfFile returns upper-case hex, so the checksum is lowered before it names the
            // file.
            String md5checkSum =getMd5OfFile(outputFile).toLowerCase();
            
            // rename to the checksum
            final File newFile = new File(mFile1, md5checkSum+".zip");
            outputFile.renameTo(newFile);
            
            UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN_API + "uploadRouteTracking.do");
            
            up.addParam("fileName", newFile);
            
            
            // Error code 0 with result 1 continues to addRouteTracking, which reports to the
            // callback. Error code 0 with any other result reports onError. All three temporary
            // files are deleted on every outcome.
            up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {

                @Override
                public void onResponse(String response) {

                    Log.e("response parse error" , response);
                    Gson g = new Gson();
                    
                    Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_AddRouteTracking.class);

                    Log.e("response parse error", j.getErrorCode() + "  ");
                    if (j.getErrorCode() == 0) {
                        if(j.getResult() == 1){
                            addRouteTracking(context , summary , functionCallBack);
                        }
                        else if(functionCallBack != null)
                                functionCallBack.onError(null);
                        
                        mFile2.delete();
                        outputFile.delete();
                        newFile.delete();
                    }else{
                        Log.e("error code", j.getErrorCode() + "");
                        Log.e("error msg", j.getErrorMessage());
                        mFile2.delete();
                        outputFile.delete();
                        newFile.delete();
                        if(functionCallBack != null)
                            functionCallBack.onError(null);
                    }
                }

                @Override
                public void onErrorResponse(Exception error) {
                    
                    mFile2.delete();
                    outputFile.delete();
                    newFile.delete();
                    if(functionCallBack != null)
                        functionCallBack.onError(null);
                }
            });

            up.upload(context);
            
        }
    }
    

    /**
     * Registers an uploaded route's summary. The MapStep is wrapped in a one-element list inside
     * Amap_GsonMode_MAP_RECORD and sent as JSON in "p". On error code 0 the record's flag is
     * updated through the static dao, which uploadAmap keeps open until its countdown ends, and
     * then onFinish is called.
     */
    public static void addRouteTracking(final Context context , final MapStep summary , final FunctionCallBack functionCallBack){
        AmapAddRouteTrackingAPI data = new AmapAddRouteTrackingAPI(context);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", GsonConstant.Language);
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);

        params.put("userId", ApplicationController.userID);
        params.put("session", ApplicationController.userSession);  

        Amap_GsonMode_MAP_RECORD record = new Amap_GsonMode_MAP_RECORD();
        List<MapStep> list = new ArrayList<MapStep>();
        list.add(summary);
        record.setMapStepData(list);

        Gson g = new Gson();
        String s = g.toJson(record);
        Log.e("p GSON",s+"");

        params.put("p", s);

        data.setParams(params);
        Log.e("UserId", ApplicationController.userID + "");
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {

                Log.e("server get Route Tracking response", response.toString());
                Gson g = new Gson();

                Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_AddRouteTracking.class);

                Log.d("response parse error", j.getErrorCode() + "  ");
                if (j.getErrorCode() == 0) {
                    
                    dao.updateFlag((int) summary.getId());

                    if(functionCallBack != null)
                        functionCallBack.onFinish(response);
                    

                }else{
                    Log.e("error code", j.getErrorCode() + "");
                    Log.e("error msg", j.getErrorMessage());
                    if(functionCallBack != null)
                        functionCallBack.onError(null);
                }

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ERROR", "" + error);
                if(functionCallBack != null)
                    functionCallBack.onError(null);
            }
        });

        data.getAPIData();

        
    }

    /**
     * Streams the file in 1024-byte chunks into an MD5 digest and returns uppercase hex, two
     * digits per byte. Adding 0x100 before toString keeps a leading zero: byte 0x0A gives 0x10A,
     * "10a", then "0a"; byte -1 masks to 0xFF, gives "1ff", then "ff". Any error is printed and
     * the string built so far is returned, which is empty if the failure came before the digest.
     */
    public static String getMd5OfFile(File file){

        String returnVal = "";
        try   {
            InputStream   input   =   new   FileInputStream(file); 
           byte[]                      buffer    =   new   byte[1024]; 
           MessageDigest   md5Hash   =   MessageDigest.getInstance("MD5"); 
           int                            numRead   =   0; 
           while   (numRead   !=   -1)   { 
                numRead   =   input.read(buffer); 
                            if   (numRead   >   0) 
                     md5Hash.update(buffer,   0,   numRead); 
           } 
           input.close(); 

            byte [] md5Bytes   =   md5Hash.digest(); 
            for   (int   i=0;   i   <   md5Bytes.length;   i++)   { 
                returnVal   +=   Integer.toString(   (   md5Bytes[i]   &   0xff   )   +   0x100,   16).substring(   1   ); 
             } 
       }catch(Throwable   t){t.printStackTrace();} 

        return   returnVal.toUpperCase(); 
    }
    
    /**
     * Schedules a PlayReceiver broadcast for the next midnight by adding one day and zeroing the
     * time fields, so a call at 15:30 targets 00:00:00.000 of the next day. Request code 1 with
     * flags 0 makes every call get the same PendingIntent, so AlarmManager.set replaces the
     * earlier alarm. RTC_WAKEUP wakes the device for it.
     */
    public void onClickSetup(){
    	
    	Calendar cal = Calendar.getInstance();
		Date dt = new Date();
		cal.add(Calendar.DATE, 1); 
		cal.set(Calendar.HOUR_OF_DAY, 00);
		cal.set(Calendar.MINUTE, 00);
		cal.set(Calendar.SECOND, 00);
		cal.set(Calendar.MILLISECOND,0);
		
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

		Log.e("Alarm Next",sdf.format(cal.getTime()));
		
		Intent intent = new Intent(this, PlayReceiver.class);
        intent.putExtra("msg","play_hskay");
        PendingIntent pi = PendingIntent.getBroadcast(this, 1, intent, 0);

        AlarmManager am = (AlarmManager)getSystemService(Context.ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
    }
    
    /**
     * Downloads the server's route summaries on the first map visit. On error code 0 the local
     * tables are rebuilt and each summary is stored with its upload and delete flags cleared.
     * firstTimeAmap is then set false and the map page opens with selectedID 3. Other codes and
     * transport errors only log, and firstTimeAmap stays true, so the next tap tries again. This
     * method uses its own SqliteDAO rather than the static one.
     */
    public void getRouteTracking(){
        AmapGetRouteTrackingAPI data = new AmapGetRouteTrackingAPI(this);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", GsonConstant.Language);
        params.put("device", GsonConstant.Device + "");
        params.put("deviceVerNum", GsonConstant.DeviceVerNum);

        params.put("userId", ApplicationController.userID);
        params.put("session", ApplicationController.userSession);    

        data.setParams(params);
        Log.e("UserId", ApplicationController.userID + "");
        data.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                
                SqliteDAO dao = new SqliteDAO(MainActivity.this);
                dao.open();

                Log.e("Get Route", response.toString());
                Gson g = new Gson();

                Amap_GsonMode_GetRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_GetRouteTracking.class);

                Log.d("response parse error", j.getErrorCode() + "  ");
                if (j.getErrorCode() == 0) {
                    

                	dao.rebuild();
                    
                    List<MapStep> sList  = j.getResult().getMapStepData();
                    
                    for (int i = 0 ; i< sList.size() ; i++){
                        MapStep step = sList.get(i);
                        step.setUploadFlag(false);
                        step.setDeleteFlag(false);
                        dao.writeSummaryToDB(step);
                    }
                    
                    
                    SharedPreferences settings = MainActivity.this.getSharedPreferences(login.SHARE_PREF_KEY,Context.MODE_PRIVATE);
                    SharedPreferences.Editor PE = settings.edit();
                    
                    PE.putBoolean("firstTimeAmap", false);
                    PE.commit();
                       Log.e("firstTimeAmap","Yessss");
                       mAmap_main_fragment = new Amap_main_fragment();
                       changeFragment(mAmap_main_fragment, "toAmap");
                       selectedID = 3;


                }else{
                    Log.e("error code", j.getErrorCode() + "");
                    Log.e("error msg", j.getErrorMessage());
                }
                dao.close();

            }

            @Override
            public void onErrorResponse(VolleyError error) {

                Log.e("ERROR", "" + error);
            }
        });

        data.getAPIData();

    }
    

    
    /**
     * Set by onClick on every tap. Items 2 and 5 clear it so their callbacks can close the menu
     * after the network work.
     */
    boolean closeMenu = true;
    
    
    /**
     * First step of the campaign chain started by menu item 2. For every entry with status 1 the
     * userNianId is stored in the cny preferences, so when several match the last one wins. When a
     * result exists, type is saved and checkShareStatus continues the chain; otherwise the server
     * message is shown. The HUD is hidden either way.
     */
    private void getUserNianList() {
        showLoadingHUD();
        GetUserNianListAPI data = new GetUserNianListAPI(this);

        HashMap<String, String> param = new HashMap<String, String>();

        param.put("lang", GsonConstant.Language);
        param.put("device", GsonConstant.Device + "");
        param.put("deviceVerNum", GsonConstant.DeviceVerNum);

        param.put("userId", ApplicationController.userID);
        param.put("session", ApplicationController.userSession);

        data.setParams(param);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                Log.i("Robin", "response getUserNianList in side menu:" + response);

                Gson gson = new Gson();
                GetUserNianList result1 = gson.fromJson(response, GetUserNianList.class);
                SharedPreferences.Editor PE = shareCNY.edit();
                
                if (result1.getResult() != null) {
                    if (result1.getResult().getUserNain().size() > 0) {
                        for (int i = 0; i < result1.getResult().getUserNain().size(); i++) {
                            if (result1.getResult().getUserNain().get(i).getStatus() == 1) {
                                int userNianId = result1.getResult().getUserNain().get(i).getUserNianId();
                                PE.putInt("userNianId", userNianId);
                                PE.commit();
                                Log.i("Robin", "userNianId in side menu : " + userNianId);
                            }
                        }
                    }
                    type = result1.getResult().getType();
                    checkShareStatus();
                } else {
                	showToast(result1.getErrorMessage());
                }
                MainActivity.this.hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                MainActivity.this.hideLoadingHUD();
            }
        });

        data.getAPIData();
        
    }

    /**
     * Reads the latest share status. From the first entry it keeps the date, status, userNianId
     * and nianId, and stores lastNianId in cny. Type 0, 2 or 3 goes on to checkDBForLastChallenge
     * with that date and status; type 1 opens the kept challenge fragment. With no entries, the
     * date and status stay empty strings. A transport error restores the old highlight and leaves
     * the menu open.
     */
    public void checkShareStatus() {
        showLoadingHUD();
        CheckShareStatusAPI data = new CheckShareStatusAPI(this);

        HashMap<String, String> param = new HashMap<String, String>();

        param.put("lang", GsonConstant.Language);
        param.put("device", GsonConstant.Device + "");
        param.put("deviceVerNum", GsonConstant.DeviceVerNum);

        param.put("userId", ApplicationController.userID);
        param.put("session", ApplicationController.userSession);
        data.setParams(param);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                String lastDate = "";
                String shareStatus = "";
                Log.i("Robin", "response checkShareStatusAPI in main:" + response);
                Gson gson = new Gson();
                CheckShareStatus result = gson.fromJson(response, CheckShareStatus.class);

                if (result.getResult() != null) {
                    if (result.getResult().size() > 0) {
                        lastDate = result.getResult().get(0).getDate();
                        shareStatus = result.getResult().get(0).getStatus();
                        lastUserNianId = result.getResult().get(0).getUserNianId();
                        lastNianId = result.getResult().get(0).getNianId();
                        
                        // keep the last nian id for the landing page
                        SharedPreferences.Editor PE = shareCNY.edit();
                        
                        PE.putString("lastNianId", lastNianId);
                        PE.commit();
                        
                    }
                }
                if(type == 0 || type == 2 || type == 3) {
                    checkDBForLastChallenge(lastDate, shareStatus);
                } else if(type == 1) {
                    changeFragment(mCNYCampaignChallengeFragment, "toCNYChallenge");
                    selectedID = 2;
                }
                resideMenu.closeMenu();
                MainActivity.this.hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e(tag, "onError left menu upLoadDBToSetver ");
                ((ResideMenuItem) resideMenu.getMenuItems(ResideMenu.DIRECTION_LEFT).get(selectedID)).setSelected(true);
                MainActivity.this.hideLoadingHUD();
            }
        });

        data.getAPIData();
    }

    /**
     * Reports the challenge for lastUserNianId. A reply with error code 0 shows its message as a
     * toast.
     */
    private void updateUserNianStatus() {
        showLoadingHUD();
        UpdateUserNianStatusAPI data = new UpdateUserNianStatusAPI(this);

        HashMap<String, String> param = new HashMap<String, String>();

        param.put("lang", GsonConstant.Language);
        param.put("device", GsonConstant.Device + "");
        param.put("deviceVerNum", GsonConstant.DeviceVerNum);

        param.put("userId", ApplicationController.userID);
        param.put("session", ApplicationController.userSession);
        param.put("userNianId", lastUserNianId);

        data.setParams(param);
        data.setApiDataResponeInterface(new APIDataResponeInterface() {
            
            @Override
            public void onResponse(String response) {
                Log.i("Robin", "response updateUserNianStatus in mainActivity:" + response);

                Gson gson = new Gson();
                UpdateUserNianStatus result = gson.fromJson(response, UpdateUserNianStatus.class);

                if (result.getErrorCode() == 0) {
                    showToast(result.getErrorMessage());
                }
                
                MainActivity.this.hideLoadingHUD();
            }

            @Override
            public void onErrorResponse(VolleyError error) {

                MainActivity.this.hideLoadingHUD();
            }
        });

        data.getAPIData();
        
    }

    /**
     * Decides whether the last challenge was met, using local step data for lastDate. shareStatus
     * "1" doubles each day's steps, "0" uses them as stored, and any other value leaves them at 0.
     * Each entry reaching 10000 triggers its own updateUserNianStatus call. Example: 6000 steps
     * with status "1" count as 12000, so the update is sent. For type 0, 2 or 3 the landing page
     * then opens with type, lastNianId and lastDate.
     */
    public void checkDBForLastChallenge(String lastDate, String shareStatus) {
        
        // A missing userNianId reads as 0, which passes the -1 check below, so the step check
        // runs.
        int userNianId = shareCNY.getInt("userNianId", 0);
        if(!String.valueOf(userNianId).equals("")) {
            Log.d("Robin", "userNianId ! = -1 needs to check db :" + userNianId);
            if (userNianId != -1) {  // userNianId == -1 means the current challenge status needs no update
                List<StepInfo> lastStepInfoList = DBManager2.getInstance(this).findLastStepsDaily(lastDate);
                Log.d("Robin", "Robin lastDate : " + lastDate);
                List<LastStepToday> lastStepList = new ArrayList<LastStepToday>();
                Log.d("Robin", "lastStepInfoList.size() : " + lastStepInfoList.size());
                for(int i = 0; i < lastStepInfoList.size(); i++) {
                    StepInfo s = lastStepInfoList.get(i);
                    LastStepToday step = new LastStepToday();
                    if(shareStatus.equals("0")) {
                        step.setSteps(s.getSteps());
                        Log.d("Robin", "Robin get last step at DB 0 : " + step.getSteps());
                    } else if (shareStatus.equals("1")) {
                        step.setSteps(s.getSteps() * 2);
                        Log.d("Robin", "Robin get last step at DB *2 : " + step.getSteps());
                    } else if (shareStatus.equals("")){
                        Log.d("Robin", "Robin get last step at DB empty : ");
                    }
                    if(lastStepInfoList.size() == 0) {
                        step.setSteps(0);
                        Log.d("Robin", "Robin no record in DB : " + step.getSteps());
                    }
                    lastStepList.add(step);
                    
                    if(step.getSteps() >= 10000) {
                        updateUserNianStatus();
                        Log.d("Robin", "last challenge is over 10000 steps Challenge success :" + step.getSteps());
                    }
                    else {
                        Log.d("Robin", "last challenge is not over 10000 steps Challenge fail :" + step.getSteps());
                    }  
                }
            }
           
        }
        if(type == 0 || type == 2 || type == 3) {
            changeFragment(new CNYCampaignLandingFragment(type, lastNianId, lastDate), "toCNYLanding");
        } 
    }
    /**
     * Holds one day's adjusted step count while checkDBForLastChallenge compares it with 10000.
     */
    static class LastStepToday {
        long steps;

        public long getSteps() {
            return steps;
        }

        public void setSteps(long steps) {
            this.steps = steps;
        }

    }
}
