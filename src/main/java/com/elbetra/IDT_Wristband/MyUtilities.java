/*
 * Groups static helpers for the wristband app. Some enlarge a child view's touch area or capture a
 * view as a bitmap. Others push settings to the band through the walking SDK manager: a step
 * target, a profile read from shared preferences, the alarms and a clock resync. Daily step
 * reports are built from the active device, from the local database, or by merging hourly records
 * from every paired device into one record per day. A bottom share sheet sends the caller to a
 * Weibo or community share page, and public static fields hold state shared across screens.
 */
package com.elbetra.IDT_Wristband;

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
import android.util.Log;
import android.view.Gravity;
import android.view.TouchDelegate;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.Profile.Clock;
import com.zenmeria.walking.sdk.data.Profile.Gender;
import com.zenmeria.walking.sdk.data.Profile.Hand;
import com.zenmeria.walking.sdk.data.Profile.Unit;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.ralbero.R;
import com.elbetra.WristbandSDK.DBManager2;
import com.elbetra.alarm.Alarm_page;
import com.elbetra.manager.SocialManager;
import com.elbetra.share.ShareContentPage;
import com.elbetra.share.ShareCommunityPage;
import com.elbetra.tool.LogUtil;
import com.elbetra.tool.NetworkManager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.TimeUnit;

public class MyUtilities {
	private static String tag = "MyUtilities";

	/**
	 * Use this function to expand a view's hit area.
	 * @param bigView the big user view
	 * @param smallView the small underlying view
	 * @param size extra pixels to expand
	 */
	public static void expandTouchArea(final View bigView, final View smallView, final int size) {

		// Posting defers the work until after the next layout pass. getHitRect reads the small
		// view's position in its parent, which is only valid once layout has run. The rect is in
		// the parent's coordinates, so bigView should be smallView's direct parent.
		bigView.post(new Runnable() {
			@Override
			public void run() {

				// Create a new rect object for the small view
				Rect touchHitRect = new Rect();

				// Gets the small view's rect
				smallView.getHitRect(touchHitRect);

				// Expand, change to bigger size.
				touchHitRect.top -= size;
				// Each side grows by size, so a 40x40 hit rect with size 10 becomes 60x60, centred
				// on the same spot.
				touchHitRect.left -= size;
				touchHitRect.right += size;
				touchHitRect.bottom += size;

				// Set the big view's touch delegate to the newly expanded rect object.
				bigView.setTouchDelegate(new TouchDelegate(touchHitRect, smallView));
			}
		});

	}

	/**
	 * Measures with UNSPECIFIED on both axes so the view takes the size it wants, then lays it out
	 * at the origin so the drawing cache has real bounds, even for a view that is not attached.
	 * The returned bitmap belongs to the view's drawing cache.
	 */
	public static Bitmap  getViewBitmap(View v) {
		v.measure(
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		v.layout(0, 0, v.getMeasuredWidth(), v.getMeasuredHeight());


		v.buildDrawingCache();
		Bitmap cacheBitmap = v.getDrawingCache();
		return cacheBitmap;
	}

	/**
	 * Copies the stored birthday, height, weight and gender strings into the given profile and
	 * fixes hand, clock, BMR and unit. It returns null when height was never stored, and
	 * updateUserProfile then skips the SDK update entirely.
	 */
	private static Profile getUpdateProfile(Profile profile, SharedPreferences sharedPref ){

		String bday = sharedPref.getString("birthday", "");
		String h = sharedPref.getString("height", "");
		String w = sharedPref.getString("weight", "");
		String g = sharedPref.getString("gender", "");
		if("".equals(h)){
			return null;
		}

		LogUtil.i(tag, "birthday = "+bday);
		LogUtil.i(tag, "height = "+h);
		LogUtil.i(tag, "weight = "+w);
		LogUtil.i(tag, "gender = "+g);

		//set data for bday 
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// An empty or non "yyyy-MM-dd" birthday throws a ParseException, which is caught, so dob
		// stays null and the profile's birthday is left untouched. "1990-05-12" parses normally.
		Date dob = null;

		try {
			dob = sdf.parse(bday);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// set the Birthday
		if(dob != null) {
			profile.setBirthday(dob);
		}

		//set data for gender
		Gender gder = "F".equals(g) ? Profile.Gender.FEMALE : Profile.Gender.MALE;
		profile.setGender(gder);

		//hand
		Hand dominantHand = Hand.LEFT; // set the Hand
		profile.setHand(dominantHand);

		// Height is stored as text, so "170" becomes 170.
		profile.setHeight(Integer.valueOf(h)); // set the Height

		profile.setWeight(Float.parseFloat(w)); // set the Weight

		profile.setClock(Clock.HOUR_24); // set the Clock, AM/PM / 24-HR

		profile.setIncludeCalorieBMR(true); // set the included Calorie BMR

		// set the User Profile unit
		profile.setUnit(Unit.METRIC);

		return profile;
	}

	/**
	 * Runs four steps in order: step target, user profile, alarms, then clock check. Only the
	 * clock check is asynchronous, so it may finish after this method returns.
	 */
	public static void updateWristbandData(Context context){
		LogUtil.i(tag, "updateWristbandData");

		setTargetSetting(context);
		updateUserProfile(context);
		LogUtil.i(tag, " updateWristbandData setAlarmToSDKD");
		Alarm_page.setAlarmToSDKD(context);
		updateTime(context);
	}
	
	

	/**
	 * Asks the band for its current time. The callback compares it to the phone's time in whole
	 * minutes and writes the phone time to the band when they differ by TimeMax or more.
	 */
	private static void updateTime(final Context context){
		LogUtil.i(tag, "updateWristbandData updateTime Wristband Active");
		final WalkingSdkManager walkingSDKManager = WalkingSdkManager.getInstance(context);
		walkingSDKManager.requestCurrentDate(new WristbandCallBack<Time>() {
			// time holds the phone's time once a non-null band time arrives. TimeMax is the resync
			// threshold in minutes.
			Time time = null;
			int TimeMax = 5; // 5 minutes 
			@SuppressWarnings("deprecation")
			@Override
			public void callback(int errorCode, Time t) {
				if(t != null){
					time = new Time();
					time.set(new Date().getTime());
					time.toMillis(true);
					LogUtil.i(tag, "Wristband Active Time = "+t+" time "+time+" errorCode = "+errorCode);
					// Both times are truncated to whole minutes since the epoch. A band at
					// 10:02:59 and a phone at 10:07:00 give minutes 602 and 607, a difference of
					// 5, so a resync happens. A band at 10:03:00 and a phone at 10:07:59 differ by
					// 4 and are left alone.
					long oldMinutes =TimeUnit.MILLISECONDS.toMinutes(t.toMillis(true));
					long newMinutes =TimeUnit.MILLISECONDS.toMinutes(time.toMillis(true));
					long different = newMinutes - oldMinutes;
					// Takes the absolute value so a band running ahead counts the same as one
					// running behind.
					if(different < 0){
						different *= -1;
					}
					
					// resync the wristband clock when it drifts too far
					if(different >= TimeMax){
						walkingSDKManager.setTime(time);
					}
					
					LogUtil.i(tag, "t.toMillis true "+t.toMillis(true));
					LogUtil.i(tag, "time.toMillis true "+time.toMillis(true));
					LogUtil.i(tag, "different "+different+" oldMinutes = "+oldMinutes+" newMinutes = "+newMinutes);
				}else{
					LogUtil.i(tag, "Wristband Active Time = "+t+" time "+time+" errorCode = "+errorCode);
				}

			}
		});
	}

	private static void setTargetSetting(Context context){
		LogUtil.i(tag, "updateWristbandData setTargetSetting");
		WalkingSdkManager walkingSDKManager = WalkingSdkManager.getInstance(context);
		// The target is always the fixed value 10000, whatever the user has stored.
		walkingSDKManager.setTargetSettings(10000);
	}

	private static void updateUserProfile(Context context){
		LogUtil.i(tag, "updateWristbandData updateUserProfile");
		WalkingSdkManager mgr = WalkingSdkManager.getInstance(context);
		SharedPreferences sharedPref = context.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);

		// Starts from a fresh Profile, so any field that getUpdateProfile does not set keeps the
		// Profile default.
		Profile p = getUpdateProfile(new Profile(), sharedPref);

		if(p != null){
			mgr.updateUserProfile(p);
		}
	}

	/**
	 * Fetches a weekly report for the active device straight from the SDK, tagging each record
	 * with that device's type. Returns null, not an empty list, when no device is actively
	 * connected.
	 */
	public static List<DailyStepReport> getOriDeviceStepReport(WalkingSdkManager mgr, Context c){
		List<DailyStepReport> dReport;

		Device d = mgr.requestActiveDeviceConnection();
		if(d == null){
			LogUtil.e(tag, "requestActiveDeviceConnection device = null");
			return null;
		}else{

			dReport = new ArrayList<DailyStepReport>();
			String mac = d.getUuid();
			List<StepInfo> report = mgr.requestDeviceStepReport(ReportType.TYPE_WEEKLY,mac);
			for(StepInfo record : report){
				DailyStepReport tmp = new DailyStepReport(d.getDeviceType().intValue(), record.getTime(), record.getSteps().longValue(),
						record.getHour().floatValue(), record.getCalories().floatValue(), record.getKilometer().floatValue());
				dReport.add(tmp);
			}
			return dReport;
		}
	}

	/**
	 * Reads daily step records from the local database instead of the SDK. An active device is
	 * still required for its type, and without one an empty list is returned.
	 */
	public static List<DailyStepReport> getDeviceStepReport(WalkingSdkManager mgr, Context c){
		DBManager2 db2 = DBManager2.getInstance(c);
		List<DailyStepReport> dReport;
		Device d = mgr.requestActiveDeviceConnection();
		dReport = new ArrayList<DailyStepReport>();
		if(d == null){
			return dReport;
		}else{
			d.getUuid();
			List<StepInfo> report = db2.findStepDailyData();
			for(StepInfo record : report){
				DailyStepReport tmp = new DailyStepReport(d.getDeviceType().intValue(), record.getTime(), record.getSteps().longValue(),
						record.getHour().floatValue(), record.getCalories().floatValue(), record.getKilometer().floatValue());
				dReport.add(tmp);
			}

			for(int i = 0; i < dReport.size(); i++){
				Log.e("debug value dReport", "Date " + dReport.get(i).getDayRaw() + " step = " + dReport.get(i).getStep());
			}
			return dReport;
		}
	}

	//filter
	//false: when device types 1 and 2 both report the same hour, keep the device type 2 record
	//true: delete both records with same time stamp
	public static List<DailyStepReport> getStepReport(WalkingSdkManager mgr, boolean filter){

		// Collects TYPE_DAY records from every known device into one list, each tagged with its
		// device type. Two devices reporting the same hour therefore produce colliding records
		// that the passes below resolve.
		List<Device> lst = mgr.getDeviceList();

		List<DailyStepReport> dReport = new ArrayList<DailyStepReport>();

		for(Device d : lst){
			List<StepInfo> report = mgr.requestDeviceStepReport(ReportType.TYPE_DAY, d.getUuid());
			for(StepInfo record : report){
				DailyStepReport tmp = new DailyStepReport(d.getDeviceType().intValue(), record.getTime(), record.getSteps().longValue(),
						record.getHour().floatValue(), record.getCalories().floatValue(), record.getKilometer().floatValue());
				dReport.add(tmp);
			}
		}

		Log.e("process", "loading data");

		// Sorts by raw day, then raw hour, so records of the same day and hour sit next to each
		// other. Both passes below only compare neighbours and rely on this order.
		Collections.sort(dReport, new Comparator<DailyStepReport>(){
			@Override
			public int compare(DailyStepReport ds1, DailyStepReport ds2){
				int flag = ds1.getDayRaw().compareTo(ds2.getDayRaw());
				if(flag == 0){
					flag = ds1.getHrRaw().compareTo(ds2.getHrRaw());
				}
				return flag;
			}
		});

		Log.e("process", "sorting finish");
		//remove duplicates
		//checking hour
		for(int i = 0;i < dReport.size() - 1; i++){

			// i stays fixed while its neighbour matches on day and getHr, so a run of three or
			// more equal records is collapsed one pair at a time. The (i+1) bound check comes
			// first, so removing both records at the end of the list cannot read past it.
			while(((i+1)<dReport.size() && dReport.get(i).getDayRaw().compareTo(dReport.get(i+1).getDayRaw()) == 0)
					&& (dReport.get(i).getHr() == dReport.get(i+1).getHr())){
				// A type 2 record followed by a type 1 keeps the type 2 record, or drops both when
				// filter is true.
				if(dReport.get(i).getDevice() == 2 && dReport.get(i+1).getDevice() == 1){
					if(!filter){
						dReport.remove(i+1);
					}else{
						dReport.remove(i+1);
						dReport.remove(i);
					}
				}
				else if (dReport.get(i).getDevice() == 1 && dReport.get(i+1).getDevice() == 2){
					if(!filter){
						dReport.remove(i);
					}else{
						dReport.remove(i+1);
						dReport.remove(i);
					}
				}
				else{
					//for item i+1 does not affect anymore.
					dReport.remove(i);
				}
			}
		}
		Log.e("process", "remove same hr");
		//remove redundant date
		//merge the records of the same date.

		for(int i = 0; i < dReport.size()-1; i++){
			if(dReport.get(i).getStep() < 0){
				dReport.get(i).setStep(0);
			}
			while((i+1) < dReport.size() && dReport.get(i).getDayRaw().compareTo(dReport.get(i+1).getDayRaw()) == 0){
				if(dReport.get(i+1).getStep()< 0){
					dReport.get(i+1).setStep(0);
				}
				dReport.get(i).setStep(dReport.get(i).getStep() + dReport.get(i+1).getStep());
				dReport.get(i).setHour(dReport.get(i).getHour() + dReport.get(i+1).getHour());
				dReport.get(i).setDistance(dReport.get(i).getDistance() + dReport.get(i+1).getDistance());
				dReport.get(i).setCalories(dReport.get(i).getCalories() + dReport.get(i+1).getCalories());

				dReport.remove(i+1);
			}
		}

		return dReport;
	}

	/**
	 * Static, so each value is shared by the whole process and outlives any single screen.
	 */
	public static boolean isWalkRun = false, isSleepRun = false;
	public static String previousDate = "";
	
	/**
	 * Shows a full-width dialog docked at the bottom with Weibo, community, QQ and cancel rows.
	 * context must be an Activity because it is cast for fragment transactions and display
	 * metrics. shareFlag picks the analytics event or, for 2, the share text.
	 */
	public static void showActionSheet(final Context context, final Fragment fragment, final Bundle shareBundle,final int shareFlag){
		final Dialog myDialog = new Dialog(context, R.style.CustomTheme);
		myDialog.setContentView(R.layout.action_sheet);

		RelativeLayout tvWeibo = (RelativeLayout)myDialog.findViewById(R.id.tvWeiboContainer);
		tvWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The website text is appended to the message in the caller's own bundle, so the
				// change is visible to anyone holding that bundle. For shareFlag 2 the message is
				// then replaced outright by the route tracking text.
				String temp = shareBundle.getString("share_message_string") + context.getResources().getString(R.string.add_heha_website) ;
				shareBundle.putString("share_message_string", temp);
				if(shareBundle.getString("share_message_string") != null){
					Log.d("debug value", shareBundle.getString("share_message_string"));
				}
				
				switch (shareFlag) {
				case 0:
					CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Share_WeiBo", context);
					break;
				case 1:
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Share_Weibo", context);
					break;
				case 2:
					temp = context.getResources().getString(R.string.route_tracking_luckwalk_share_msg);
					shareBundle.putString("share_message_string", temp);
					break;
				case 3:
					CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Trophy_Weibo", context);
					break;
				}	
				
				myDialog.dismiss();
				Walking_fragment.tutorClick = false;
				// Sharing needs a connection. A logged-in Sina account opens the share page at
				// once; otherwise the page opens only after a successful login, and a failed login
				// does nothing.
				if(NetworkManager.checkInternetConnected(fragment.getActivity())){
					if(SocialManager.getInstance().isSocialSinaAccLogin(fragment.getActivity())){
						((Activity)context).getFragmentManager().beginTransaction()
						.hide(fragment)
						.add(R.id.main_fragment, new ShareContentPage(ShareContentPage.ShareType.SINA, shareBundle))
						.addToBackStack(null)
						.commit();
					}else{
						SocialManager.getInstance().requestLoginSinaWeiboBinding((Activity)context,
								new SocialManager.SocialManagerLoginListener() {

									@Override
									public void LoginSuccess(String response) {

										((Activity)context).getFragmentManager().beginTransaction()
										.hide(fragment)
										.add(R.id.main_fragment, new ShareContentPage(ShareContentPage.ShareType.SINA, shareBundle))
										.addToBackStack(null)
										.commit();
									}

									@Override
									public void LoginFailure(SocialManager.SocialLoginFailureType failType) {
									}
								});   
					}
				}	
			}
		});
		RelativeLayout tvCommunity = (RelativeLayout)myDialog.findViewById(R.id.tvCommunityContainer);
		tvCommunity.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				switch (shareFlag) {
				case 0:
					CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Share_HeHa_Group", context);
					break;
				case 1:
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Share_Group", context);
					break;
				case 3:
					CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Trophy_Share_HeHa_Group", context);
					break;
				}	
				
				myDialog.dismiss();
				Walking_fragment.tutorClick = false;
				// The community page gets the bundle without the website suffix, and shareFlag 2
				// logs no event here.
				if(NetworkManager.checkInternetConnected(fragment.getActivity())){
					((Activity)context).getFragmentManager().beginTransaction()
					.hide(fragment)
					.add(R.id.main_fragment, new ShareCommunityPage(shareBundle))
					.addToBackStack(null)
					.commit();
				}
			}
		});
		// The QQ row only closes the sheet and clears the tutorial flag, like cancel.
		RelativeLayout tvQQ = (RelativeLayout)myDialog.findViewById(R.id.tvQQContainer);
		tvQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				Walking_fragment.tutorClick = false;
			}
		});
		TextView tvCancel = (TextView)myDialog.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				myDialog.dismiss();
				Walking_fragment.tutorClick = false;
			}
		});
		
		
		DisplayMetrics metrics = new DisplayMetrics();
		((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// The width is set to the full screen width before show, and gravity is applied afterwards
		// to dock the sheet at the bottom.
		myDialog.getWindow().getAttributes().width = metrics.widthPixels;
		myDialog.getWindow().getAttributes().windowAnimations = R.anim.slide_up;
		myDialog.show();
		myDialog.getWindow().setGravity(Gravity.BOTTOM);
	}
	
	/**
	 * Process-wide static state: a map position, a Timer, step and time counters, and references
	 * to an Activity and a TextView.
	 */
	public static boolean showDialog = false, gpsON = false, rtsON = false;
	public static LatLng mSelectMarker = null;
	public static Timer timer = null;
	public static long mStartStep = 0, mFinalStep = 0, mTime = 0;
	public static TextView tv_time = null;
	public static Activity gpsTimerActivity = null;
	public static boolean changeMode = false;
	
	
	/**
	 * A single static slot for a listener that takes a success string or an error string.
	 */
	public static baiduResponseInterface baiduResponse = null;
	public interface baiduResponseInterface {
		void onResponse(String response);
		void onErrorResponse(String error);
	}
}
