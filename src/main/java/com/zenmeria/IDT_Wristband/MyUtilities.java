/*
 * Static helpers for a wristband app: syncing the band with the phone, building step reports,
 * small view tricks, and a share sheet. updateWristbandData pushes the step target, then the
 * profile from shared preferences, then starts an asynchronous time check whose callback starts
 * WristbandAppHelper, and finally writes alarms for IDT or MITAC bands. getStepReport gathers
 * hourly entries from every known device, sorts them, settles same-hour clashes between device
 * codes 1 and 2, then folds them into one entry per day. showActionSheet builds a bottom dialog
 * whose buttons log an analytics event and open a share page. Public static fields hold state that
 * other classes read and write.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.format.Time;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.alarm.AlarmMainFragment;
import com.zenmeria.manager.SocialManager;
import com.zenmeria.share.ShareCommunityPageFragment;
import com.zenmeria.share.ShareContentPage;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

/**
 * Every member is static, so callers use the class directly, and the static fields below are
 * shared by the whole process.
 */
public class MyUtilities {


    private static String tag = MyUtilities.class.getSimpleName();

    /**
     * Plain static flags and values with no synchronization; whatever thread writes last wins, and
     * all readers see that value.
     */
    public static boolean haveAnimationDone = false;


    public static boolean isWalkRun = false;
    public static boolean isSleepRun = false;
    public static String previousDate = "";

    public static boolean showDialog = false;
    public static boolean gpsON = false;
    public static boolean rtsON = false;

    /**
     * Stays null until some caller stores a map position.
     */
    public static LatLng mSelectMarker = null;

    public static Timer timer = null;

    public static long mStartStep = 0;
    public static long mFinalStep = 0;
    public static long mTime = 0;

    public static TextView  tv_time = null;

    public static Activity gpsTimerActivity = null;

    public static boolean changeMode = false;

    /**
     * Lets touches near smallView reach it by giving bigView a TouchDelegate over smallView's hit
     * rect, grown by extraPadding on each side. The work is posted to bigView's queue so the hit
     * rect is read after layout, when it is no longer empty. getHitRect gives the rect in
     * smallView's parent coordinates, so bigView should be that parent for the area to line up.
     * For example, a rect of (20,20,60,60) with padding 10 becomes (10,10,70,70). A view holds one
     * delegate, so a second call on the same bigView replaces the first.
     */
    public static void expandTouchArea(final View bigView, final View smallView,
                                       final int extraPadding) {
        bigView.post(new Runnable() {
            public void run() {
                Rect bigRect = new Rect();
                smallView.getHitRect(bigRect);
                bigRect.top -= extraPadding;
                bigRect.left -= extraPadding;
                bigRect.right += extraPadding;
                bigRect.bottom += extraPadding;
                bigView.setTouchDelegate(new TouchDelegate(bigRect, smallView));
            }
        });
    }

    /**
     * Renders a view that has not been laid out into a bitmap. It replaces the view's layout
     * params with WRAP_CONTENT, measures with UNSPECIFIED so the view takes its natural size, lays
     * it out at the origin, and returns the drawing cache. That bitmap belongs to the view's cache
     * and is not a separate copy made here.
     */
    public static Bitmap getViewBitmap(View view)
    {
        view.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT));
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        return view.getDrawingCache();
    }

    /**
     * Fills the given Profile from the four string preferences and returns that same object. It
     * returns null when no height is stored, which tells updateUserProfile to skip the SDK update.
     * Hand, 24-hour clock, BMR calories and metric units are always set to the same values
     * whatever the preferences hold.
     */
    public static Profile getUpdateProfile(Profile p, SharedPreferences sp) {
    	String birthday = sp.getString("birthday", "");
    	String height = sp.getString("height", "");
    	String weight = sp.getString("weight", "");
    	String gender = sp.getString("gender", "");
    	
    	if (height.isEmpty()) {
            return null;
        }

    	Logger.log("birthday = " + birthday);
    	Logger.log("height = " + height);
    	Logger.log("weight = " + weight);
        Logger.log("gender = " + gender);

        // Uses the default locale and time zone, so "1990-05-21" parses to midnight local time. If
        // parsing fails, the stack trace is printed, d stays null and the profile's birthday is
        // left as it was.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

        Date d = null;

        try {
            d = format.parse(birthday);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (d != null) {
            p.setBirthday(d);
        }
        // Only the exact value "F" gives FEMALE; any other value, including a missing gender,
        // gives MALE.
        p.setGender("F".equals(gender) ? Profile.Gender.FEMALE : Profile.Gender.MALE);
        p.setHand(Profile.Hand.LEFT);
        // Height must be a whole-number string, because Integer.valueOf throws
        // NumberFormatException on input like "170.5". Weight goes through Float.parseFloat, which
        // also throws if it is empty or not a number.
        p.setHeight(Integer.valueOf(height));
        p.setWeight(Float.parseFloat(weight));
        p.setClock(Profile.Clock.HOUR_24);
        p.setIncludeCalorieBMR(true);
        p.setUnit(Profile.Unit.METRIC);
        return p;
    }
    
    /**
     * Runs the band setup in a fixed order: step target, profile, time check, then alarms. Alarms
     * are written only when device is IDT or MITAC; a null device or any other type skips them.
     */
    public static void updateWristbandData(Context context, DeviceType device){
    	 Logger.log("updateWristbandData");

    	 setTargetSetting(context);
    	 updateUserProfile(context);
    	 updateTime(context);
    	if(null != device) {
	        if(device == DeviceType.IDT) {
	        	AlarmMainFragment.setAlarmToDao(context);
	        } else if (device == DeviceType.MITAC){
	        	AlarmMainFragment.setAlarmToQi(context);
	        }
    	}
     }

    /**
     * Reads the band's clock asynchronously and corrects it from the phone's clock inside the
     * callback. Both clocks are cut down to whole minutes before they are compared, so 10:03:59
     * against 10:04:05 counts as one minute apart and is synced, while 10:04:00 against 10:04:50
     * counts as zero and is not. When the band returns no time, the phone time is always written,
     * with the third setTime argument true instead of false. WristbandAppHelper is started after
     * either branch.
     */
    public static void updateTime(final Context context) {
        Logger.log("updateWristbandData updateTime Wristband Active");
        WalkingSdkManager.instance().requestCurrentDate(new WristbandCallBack<Time>() {
            Time time = null;
            // Threshold in minutes; with a value of 1, any whole-minute difference triggers a
            // resync.
            int TimeMax = 1;

            @Override
            public void callback(int errorCode, Time t) {
                if (t != null) {
                    time = new Time();
                    time.set(new Date().getTime());
                    time.toMillis(true);

                    Logger.log("Wristband Active Time = " + t + " time " + time + " errorCode = " + errorCode);

                    long oldMinutes = TimeUnit.MILLISECONDS.toMinutes(t.toMillis(true));
                    long newMinutes = TimeUnit.MILLISECONDS.toMinutes(time.toMillis(true));

                    long different = newMinutes - oldMinutes;

                    // Takes the absolute value, so a band running ahead is corrected just like one
                    // running behind.
                    if (different < 0) {
                        different = different * -1;
                    }

                    // Only resync the wristband clock when it is off by at least TimeMax minutes
                    if (different >= TimeMax) {
                        WalkingSdkManager.instance().setTime(time, 0, false);
                    }

                    Logger.log("t.toMillis true " + t.toMillis(true));
                    Logger.log("time.toMillis true " + time.toMillis(true));
                    Logger.log("different " + different + " oldMinutes = " + oldMinutes + " newMinutes = " + newMinutes);
                } else {
                    time = new Time();
                    time.set(new Date().getTime());
                    time.toMillis(true);
                    WalkingSdkManager.instance().setTime(time, 0, true);
                    Logger.log("Wristband Active Time = " + t + " time " + time + " errorCode = " + errorCode);
                }

                WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(context);
                mWristbandAppHelper.StartWristband();
            }
        });
    }
    
    /**
     * Sets a fixed daily step target of 10000, whatever the user has stored.
     */
    private static void setTargetSetting(Context context) {
        Logger.log("updateWristbandData setTargetSetting");
        WalkingSdkManager.instance().setTargetSettings(10000);
	}
    
    /**
     * Reads the general shared preferences through getUpdateProfile. If no height is stored, that
     * call returns null and the SDK profile is not updated.
     */
    static void updateUserProfile(Context context){
    	Logger.log("updateWristbandData updateUserProfile");
    	Profile p = new Profile();
    	SharedPreferences sharedPref = context.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
        p = MyUtilities.getUpdateProfile(p, sharedPref);

        if (p != null) {
        	WalkingSdkManager.instance().updateUserProfile(p);
        }
    }

    /**
     * Builds DailyStepReport entries from the SDK's weekly report for the active device, each
     * tagged with that device's type code. It returns null, not an empty list, when no device is
     * connected, so callers must check for null.
     */
    public static List<DailyStepReport> getOriDeviceStepReport(WalkingSdkManager walkingSdkManager, Context con){
        Device d = WalkingSdkManager.instance().requestActiveDeviceConnection();
        List<DailyStepReport> dReport = null;
        if (d == null) {
            Logger.log("requestActiveDeviceConnection device = null");
        }else{
            dReport = new ArrayList<DailyStepReport>();
            String deviceUUID = d.getUuid();
            List<StepInfo> report = WalkingSdkManager.instance().requestDeviceStepReport(ReportType.TYPE_WEEKLY, deviceUUID);

            for (StepInfo record : report) {
                // Loop over the collection.
                dReport.add(new DailyStepReport(d.getDeviceType().intValue(), record.getTime(), record.getSteps().longValue(), record.getHour().floatValue(), record.getCalories().floatValue(), record.getKilometer().floatValue()));
            }
        }
        return dReport;
    }

    /**
     * Builds reports from the daily rows stored through DBManager2 rather than from the SDK. The
     * active device is used only to tag each row with a type code. It returns an empty list when
     * no device is connected.
     */
    public static List<DailyStepReport> getDeviceStepReport(WalkingSdkManager walkingSdkManager, Context con) {
        DBManager2 db2 = DBManager2.instance();
        Device d = WalkingSdkManager.instance().requestActiveDeviceConnection();
        List<DailyStepReport> dReport = new ArrayList<DailyStepReport>();
        if (d != null) {
            d.getUuid();

            List<StepInfo> report = db2.findStepDailyData();

            for (StepInfo record : report) {
                dReport.add(new DailyStepReport(d.getDeviceType().intValue(), record.getTime(), record.getSteps().longValue(), record.getHour().floatValue(), record.getCalories().floatValue(), record.getKilometer().floatValue()));
            }

            for (int i = 0; i < dReport.size(); i++) {
                Logger.log("Date " + dReport.get(i).getDayRaw() + " step = " + dReport.get(i).getStep());
            }
        }
        return dReport;
    }


    /**
     * Combines the day reports of every registered device into one list. The list is sorted by day
     * and hour, clashes within the same hour are resolved, and the hourly entries are summed per
     * day. The Sync flag decides whether a clash between device codes 1 and 2 keeps one entry or
     * drops both.
     */
    public static List<DailyStepReport> getStepReport(WalkingSdkManager walkingSdkManager, boolean Sync) {
        List<Device> lst = WalkingSdkManager.instance().getDeviceList();


        List<DailyStepReport> dReport = new ArrayList<DailyStepReport>();

        for (Device d : lst) {
            List<StepInfo> report = WalkingSdkManager.instance().requestDeviceStepReport(ReportType.TYPE_DAY, d.getUuid());

            for (StepInfo record : report) {
                // Loop over the collection.
                dReport.add(new DailyStepReport(d.getDeviceType().intValue(), record.getTime(), record.getSteps().longValue(), record.getHour().floatValue(), record.getCalories().floatValue(), record.getKilometer().floatValue()));
            }
        }

        Logger.log("loading data");

        // Sort by day, then by hour
        Collections.sort(dReport, new Comparator() {
            public int compare(Object o1, Object o2) {
                DailyStepReport x1 = (DailyStepReport) o1;
                DailyStepReport x2 = (DailyStepReport) o2;
                // Day is compared first, so after sorting, all entries for one day are next to
                // each other, ordered by hour. Both merge passes below rely on this order.
                int sComp = x1.getDayRaw().compareTo(x2.getDayRaw());
                if (sComp == 0) {
                    sComp = x1.getHrRaw().compareTo(x2.getHrRaw());
                }
                return sComp;
            }
        });


        Logger.log("sorting finish");

        // Resolve entries of the same day and hour coming from different device types
        for (int i = 0; i < dReport.size() - 1; i++) {

            // Keeps comparing entry i with its new neighbour after each removal, so three or more
            // entries for the same day and hour are all reduced. Take [device 2, device 1] at one
            // hour: without Sync, the device-1 entry is dropped; with Sync, both are removed. The
            // order [1, 2] likewise keeps device 2 without Sync. Any other pair drops the earlier
            // entry.
            while ((i + 1) < dReport.size() && (dReport.get(i).getDayRaw().compareTo(dReport.get(i + 1).getDayRaw())) == 0 && ((dReport.get(i).getHr() == dReport.get(i + 1).getHr()))) {

                if ((dReport.get(i).getDevice() == 2) && (dReport.get(i + 1).getDevice() == 1)) {
                    if (!Sync) {
                        dReport.remove(i + 1);
                    } else {
                        dReport.remove(i + 1);
                        dReport.remove(i);
                    }
                } else if ((dReport.get(i).getDevice() == 1) && (dReport.get(i + 1).getDevice() == 2)) {
                    if (!Sync) {
                        dReport.remove(i);
                    } else {
                        dReport.remove(i + 1);
                        dReport.remove(i);
                    }
                } else {
                    dReport.remove(i);
                }

            }
        }
        Logger.log("remove same hr");

        // Merge the hourly entries of each day into a single daily entry
        for (int i = 0; i < dReport.size(); i++) {
            // Negative step counts are clamped to 0 before summing, so one bad hour cannot lower a
            // day's total.
            if (dReport.get(i).getStep() < 0) {
                dReport.get(i).setStep(0);
            }
            // Folds every later entry of the same day into entry i and removes it. For example,
            // hours with 300, 500 and -20 steps become one entry of 800 steps, with hour, distance
            // and calories summed too. The surviving entry keeps the first hour's other fields,
            // and the list stays ordered by day.
            while ((i + 1) < dReport.size() && (dReport.get(i).getDayRaw().compareTo(dReport.get(i + 1).getDayRaw())) == 0) {
                if (dReport.get(i + 1).getStep() < 0){
                    dReport.get(i + 1).setStep(0);
                }
                dReport.get(i).setStep(dReport.get(i).getStep() + dReport.get(i + 1).getStep());
                dReport.get(i).setHour(dReport.get(i).getHour() + dReport.get(i + 1).getHour());
                dReport.get(i).setDistance(dReport.get(i).getDistance() + dReport.get(i + 1).getDistance());
                dReport.get(i).setCalories(dReport.get(i).getCalories() + dReport.get(i + 1).getCalories());
                dReport.remove(i + 1);
            }
        }
        return dReport;

    }

    /**
     * Shows a full-width share dialog at the bottom of the screen with Weibo, community, QQ and
     * WeChat rows plus cancel. Every handler dismisses the dialog and clears
     * WalkingFragment.tutorClick, and type selects the analytics event. ctx must be an Activity,
     * because it is cast for the fragment manager and the window metrics.
     */
    public static void showActionSheet(final Context ctx, final Fragment fragment, final Bundle shareBundle, final int type)
    {
        final Dialog myDialog = new Dialog(ctx, R.style.CustomTheme);

        myDialog.setContentView(R.layout.action_sheet);
        RelativeLayout weibo = (RelativeLayout)myDialog.findViewById(R.id.tvWeiboContainer);
        weibo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String temp;

                // Get the original message

                String original = shareBundle.getString("share_message_string");

                Logger.log("original : "+ original);


                // Picks the link suffix by matching the message text: the sleep share text gets
                // the sleep link, and the listed trophy texts get the plain site link. Any other
                // text, including walking, QR and Luckwalk messages, gets add_heha_website.
                if (original.equals(ctx.getResources().getString(R.string.share_sleep_content))) {

                    temp  = (shareBundle.getString("share_message_string") + ctx.getResources().getString(R.string.add_heha_website_sleep));

                    Logger.log("weibo sleep  : "+temp);
                }

                else if (original.equals(ctx.getResources().getString(R.string.trophy_5k)) || original.equals(ctx.getResources().getString(R.string.trophy_8k))) {

                    temp  = (shareBundle.getString("share_message_string") + ctx.getResources().getString(R.string.heha_website));
                    Logger.log("weibo 5000/8000 : "+temp);

                }

                else if (original.equals(ctx.getResources().getString(R.string.trophy_10K))) {
                    temp  = (shareBundle.getString("share_message_string") + ctx.getResources().getString(R.string.heha_website));
                    Logger.log("weibo 10000 : "+temp);
                }

                else if (original.equals(ctx.getResources().getString(R.string.trophy_3day)) ||original.equals(ctx.getResources().getString(R.string.trophy_7day)) ||original.equals(ctx.getResources().getString(R.string.trophy_30day)) ||original.equals(ctx.getResources().getString(R.string.trophy_60day))) {
                    temp  = (shareBundle.getString("share_message_string") + ctx.getResources().getString(R.string.heha_website));
                    Logger.log("weibo 3day/7day/30day/60day : "+temp);
                }

                else{
                    temp = shareBundle.getString("share_message_string") + ctx.getResources().getString(R.string.add_heha_website);
                    Logger.log("Yick else : "+ temp);
                }


                // The suffixed text is written back into shareBundle, the same bundle object that
                // is later passed to the share page.
                shareBundle.putString("share_message_string",temp);

                if(shareBundle.getString("share_message_string")!= null){
                    Logger.log( shareBundle.getString("share_message_string"));
                }


                //*************************** Countly Tracking
                switch(type){
                    case CGAConstant.share_walking: // Walking
                        CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Share_WeiBo",ctx);
                        break;
                    case CGAConstant.share_sleeping: // Sleeping
                        shareBundle.putString("share_message_string", ctx.getString(R.string.share_sleep_content2));

                        CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Share_Weibo", ctx);
                        break;
                    case CGAConstant.share_awardBoard: // Trophy
                        CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Trophy_Weibo", ctx);
                        break;
                    case CGAConstant.share_qr: // QR Code
                        CGAConstant.setCountlyAndEvent("QR_Code", "button_press", "QR_Code_Share_Weibo", ctx);
                        break;
                    // Last case, so no break is needed; it changes the message but records no
                    // analytics event.
                    case CGAConstant.share_Luckwalk:
                        shareBundle.putString("share_message_string", ctx.getResources().getString(R.string.route_tracking_luckwalk_share_msg));
                }
                //*************************** Countly Tracking

                myDialog.dismiss();
                WalkingFragment.tutorClick = false;
                // Without a connection, the tap only dismisses the dialog and logs the event.
                if(NetworkManager.checkInternetConnected(fragment.getActivity()) ){

                    // A Sina account that is already logged in opens the share page at once.
                    // Otherwise the page opens only after a successful login; a failed login is
                    // ignored.
                    if(SocialManager.instance().isSocialSinaAccLogin(fragment.getActivity())){
                        ((Activity)ctx).getFragmentManager().beginTransaction().add(R.id.main_fragment,new ShareContentPage(ShareContentPage.ShareType.SINA,shareBundle)).addToBackStack(null).commit();
                    }else{
                        SocialManager.instance().requestLoginSinaWeiboBinding(ctx,new SocialManager.SocialManagerLoginListener() {
                            public void LoginSuccess(String userInfo) {
                                ((Activity)ctx).getFragmentManager().beginTransaction().add(R.id.main_fragment,new ShareContentPage(ShareContentPage.ShareType.SINA,shareBundle)).addToBackStack(null).commit();
                            }
                            public void LoginFailure(SocialManager.SocialLoginFailureType socialLoginFailureType) {}
                        });
                    }
                }
            }
        });

        // Unlike the Weibo path, the community page replaces the current main fragment instead of
        // being added on top of it, and the message is not changed.
        RelativeLayout community = (RelativeLayout)myDialog.findViewById(R.id.tvCommunityContainer);
        community.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //*************************** Countly Tracking
                switch(type){
                    case CGAConstant.share_walking: // Walking
                        CGAConstant.setCountlyAndEvent("Walking","button_press", "Walking_Share_HeHa_Group", ctx);
                        break;
                    case CGAConstant.share_sleeping: // Sleeping
                        CGAConstant.setCountlyAndEvent("Sleeping","button_press", "Sleeping_Share_Group", ctx);
                        break;
                    case CGAConstant.share_awardBoard: // Trophy
                        CGAConstant.setCountlyAndEvent("Walking","button_press", "Walking_Trophy_Share_HeHa_Group", ctx);
                        break;
                    case CGAConstant.share_qr: // QR Code
                        CGAConstant.setCountlyAndEvent("QR_Code", "button_press", "QR_Code_Share_HeHa_Group", ctx);
                        break;

                }
                //*************************** Countly Tracking

                myDialog.dismiss();
                WalkingFragment.tutorClick = false;

                if (NetworkManager.checkInternetConnected(fragment.getActivity()) ) {
                    ((Activity)ctx).getFragmentManager().beginTransaction().replace(R.id.main_fragment,new ShareCommunityPageFragment(shareBundle)).addToBackStack(null).commit();
                }
            }
        });

        // The QQ row only closes the dialog; it neither shares nor logs an event.
        RelativeLayout qq = (RelativeLayout)myDialog.findViewById(R.id.tvQQContainer);
        qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                WalkingFragment.tutorClick = false;
            }
        });

        // WeChat sharing is not gated on the network check. The file path is read only for
        // logging, and the whole bundle is passed on to shareToWeChat.
        RelativeLayout wechat= (RelativeLayout)myDialog.findViewById(R.id.tvWeChatContainer);
        wechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //*************************** Countly Tracking
                switch(type){
                    case CGAConstant.share_walking: // Walking
                        CGAConstant.setCountlyAndEvent("Walking","button_press", "Walking_Share_WeChat", ctx);
                        break;
                    case CGAConstant.share_sleeping: // Sleeping
                        CGAConstant.setCountlyAndEvent("Sleeping","button_press","Sleeping_Share_WeChat",ctx);
                        break;
                    case CGAConstant.share_awardBoard: // Trophy
                        CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Trophy_WeChat", ctx);
                        break;
                    case CGAConstant.share_qr: // QR Code
                        CGAConstant.setCountlyAndEvent("QR_Code","button_press", "QR_Code_Share_WeChat", ctx);
                        break;
                }
                //*************************** Countly Tracking
                myDialog.dismiss();
                WalkingFragment.tutorClick = false;

                String pngFile = shareBundle.getString("share_file_path", "nothing");
                Logger.log("before go into wechart22" + pngFile);
                SocialManager.instance().shareToWeChat(shareBundle, ctx);
            }
        });

        TextView tvCancel = (TextView)myDialog.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                myDialog.dismiss();
                WalkingFragment.tutorClick = false;
            }
        });
        // Sets the dialog width to the display width in pixels, so the sheet spans the screen.
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)ctx).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        myDialog.getWindow().getAttributes().width = metrics.widthPixels;
        myDialog.getWindow().getAttributes().windowAnimations = R.anim.slide_up;
        myDialog.show();
        // Gravity is applied after show(), when the window is displayed, and places the sheet at
        // the bottom.
        myDialog.getWindow().setGravity(Gravity.BOTTOM);
    }
    
    /**
     * Static holder for a single response listener; it is null until some caller assigns one.
     */
    public static baiduResponseInterface baiduResponse = null;

    /**
     * Callback pair for a request: onResponse receives the response text and onErrorResponse
     * receives the error text.
     */
    public interface baiduResponseInterface {
        public void onResponse(String response);
        public void onErrorResponse(String error);
    }
}
