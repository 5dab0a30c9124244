/*
 * Shows the newest sleep record from the local wristband database as an arc gauge with hour and
 * minute texts, and syncs sleep data with the wristband and a server. When the fragment is
 * attached, it checks the stored last-sync time; if there is none, or it is at least 30 minutes
 * old, checkNeedSyncData posts tutorial messages to syncHandler and, in IDT mode, starts a
 * wristband sync. The sync callback stores the new sync time and calls getLatestSleepDateTime,
 * which asks the server for its newest sleep date and passes saveSleepData only the getAllRecord
 * entries dated after it. onCreateView wires the buttons and, on the first run, slides the panels
 * in before displayData fills the view; captureShareImage renders the screen to a JPEG for
 * sharing. Static flags in MyUtilities and WalkingFragment.tutorClick are shared with other
 * screens and gate clicks, dialogs and the entrance animation.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.Banner.BannerMessage;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.SleepingGetLatestSleepDataTimeAPI;
import com.zenmeria.Network.SleepingSaveSleepDataAPI;
import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.tool.ImageUtil;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.SleepInfo;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.example.seekarc_demo.SeekArc;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SleepingFragment extends BaseFragment {
	private TextView tv_hiQuaHour;
	private TextView tv_hiQuaMin;
	private TextView tv_nap;
	private TextView tv_night;
	private TextView tv_totalHour;
	private TextView tv_totalMin;
	private TextView tv_turn;
	private SeekArc mSeekArc;
	private ProgressDialog dialog;

	/**
	 * Created in onAttach if it is still null, before checkNeedSyncData needs it; the refresh
	 * button and syncHandler's case 1 also read its IDT-mode flag.
	 */
	WristbandAppHelper mWristbandAppHelper;
	private static String tag = "SleepingFragment";
	/**
	 * Holds the same value as Activity.RESULT_OK, and onActivityResult compares the tutorial's
	 * result code against it.
	 */
	public static final int RESULT_OK = -1;
	BannerMessage message;
	BannerMessage.BannerMessageDetails details;

	/**
	 * Keeps the last alert built by syncHandler or onActivityResult, so that case 1 of syncHandler
	 * can dismiss the tip shown two seconds earlier by case 0.
	 */
	private AlertDialog mAlert = null;
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
	}
	
	@Override
	public void onAttach(Activity activity) {
		// Decides whether a sync is due; the helper has to exist first, because checkNeedSyncData
		// reads its IDT mode.
		super.onAttach(activity);
		Logger.log("onAttach checkNeedSyncDate ");
		if(mWristbandAppHelper == null){
			mWristbandAppHelper = new WristbandAppHelper(activity);
		}
		SharedPreferences settings = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		Editor ed = settings.edit();

		Date current = new Date();
		// The key is written by the sync callback in checkNeedSyncData in the same "yyyy-MM-dd
		// HH:mm:ss" pattern used below; the empty default means no sync has been recorded yet, so
		// a sync runs at once.
		String previousSync = settings.getString("sleepSyncPTime", "");
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date syncPTime;
		if(previousSync.equals("")){
			Logger.log("previousSync Yes");
			checkNeedSyncData();
		}else 
		{
			Logger.log("previousSync No");
			try {
				syncPTime = sdf.parse(previousSync);
				Logger.log("previousSync " + current.getTime()+"  "+syncPTime.getTime());
				// The threshold is 1000*60*30 = 1,800,000 ms, or 30 minutes. For example, a last
				// sync at 10:00:00 skips the sync at 10:29:59 and runs it at 10:30:00.
				if(current.getTime()-syncPTime.getTime()>=(1000*60*30))
				{
					Logger.log("previousSync >30");
					checkNeedSyncData();
				}
					
			} catch (ParseException e) {
				// If the stored time cannot be parsed, no sync is started on this attach.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Message 0 means the wristband sync reported success, and it redraws the data and may show a
	 * one-time tip. Message 1 comes from a failed sync, from a phone-only or unknown device, or
	 * from the delayed follow-up to message 0, and it drives the sleep tutorial.
	 */
	final Handler syncHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the fragment has left its activity, for example the 2000
			// ms delayed message; without an activity the whole switch is skipped, because every
			// branch needs getActivity().
			if(getActivity()!=null)
			switch (msg.what) {
			case 0:
				if (mSeekArc != null) {
					displayData();

					mSeekArc.resetProgress();
					mSeekArc.invalidate();
				}
					// These flags live in the "gloabl" preferences file, not in the
					// GENERAL_SHARE_PREF_KEY file used for the sync time.
					SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
					Editor PEs = ss.edit();
					boolean sleepTutor = ss.getBoolean("firstTimesleepWristband", false);
					// The tip is shown only when the static showDialog flag and the stored
					// firstTimesleepWristband flag are both set. Clearing both of them below makes
					// it appear once.
					if (MyUtilities.showDialog && sleepTutor) {
						AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setMessage(getActivity().getString(R.string.sleeping_dialog));
						mAlert = alertDialog.create();
						mAlert.show();
						MyUtilities.showDialog = false;
						PEs.putBoolean("firstTimesleepWristband", false);
						PEs.commit();
						// Case 1 dismisses this tip after two seconds and then goes on to the
						// tutorial logic.
						syncHandler.sendEmptyMessageDelayed(1, 2000);
					}
				break;
			case 1:
				 if(mAlert!=null){
						mAlert.dismiss();
					}
				Logger.log("1");
			 	ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
				PEs = ss.edit();
				sleepTutor = ss.getBoolean("sleepTutor", false);
				boolean sleepTutor3 = ss.getBoolean("firstTimesleepWristband", false);
				
				// In IDT mode, a tip dialog is shown whose positive button opens the tutorial if
				// sleepTutor is still set. Otherwise the tutorial opens directly when sleepTutor
				// is set. In both cases sleepTutor is cleared before launch, so the tutorial is
				// shown once.
				if(mWristbandAppHelper.getWristbandIsIDTMode()){
				 	if (MyUtilities.showDialog && sleepTutor3) {
				 		AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
						alertDialog.setMessage(getActivity().getString(R.string.sleeping_dialog));
						alertDialog.setPositiveButton(R.string.positiveBtn,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
											SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
									    	Editor PEs = ss.edit();
									    	
									    	
									    	boolean sleepTutor = ss.getBoolean("sleepTutor", false);
										 	if (sleepTutor) {
								    			PEs.putBoolean("sleepTutor", false);
										    	PEs.commit();	
										    	Intent myIntent = new Intent(getActivity(),
								  						TutorialSleepingActivity.class);
										    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								  				// Request code 1001 is matched in onActivityResult,
								  				// which shows the sleeping tip again when the
								  				// tutorial returns RESULT_OK.
								  				startActivityForResult(myIntent, 1001);	
								    		}
									}
								});
						mAlert = alertDialog.create();
						mAlert.show();
						
						MyUtilities.showDialog = false;
						PEs.putBoolean("firstTimesleepWristband", false);
						PEs.commit();
				 	}
				}
				else{
					if (sleepTutor) {
		    			PEs.putBoolean("sleepTutor", false);
				    	PEs.commit();	
				    	Intent myIntent = new Intent(getActivity(),
		  						TutorialSleepingActivity.class);
				    	myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		  				startActivityForResult(myIntent, 1001);	
		    		}
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Resets and redraws the arc only when the fragment is not currently added to an activity;
	 * other messages have no effect.
	 */
	Handler syncWristBandDBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				if (mSeekArc != null) {

					mSeekArc.resetProgress();
					mSeekArc.invalidate();
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Inflates the layout, caches the text views that displayData writes, and sets up the arc
		// before any data is drawn.
		parentView = inflater.inflate(R.layout.sleeping_fragment_main,container, false);
		tv_hiQuaHour = (TextView) parentView.findViewById(R.id.hi_qua_sleep_hour);
		tv_hiQuaMin = (TextView) parentView.findViewById(R.id.hi_qua_sleep_minute);
		tv_totalHour = (TextView) parentView.findViewById(R.id.total_sleep_hour);
		tv_totalMin = (TextView) parentView.findViewById(R.id.total_sleep_minute);
		ImageView back = (ImageView) parentView.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// While WalkingFragment.tutorClick is set by the info or share button, back
				// presses on this icon are ignored.
				if(!WalkingFragment.tutorClick)
					showSliderMenu(true);
			}
		});

		ImageView btn_stat = (ImageView) parentView.findViewById(R.id.sleep_stat_icon);
		btn_stat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The statistics screen is added on top and this fragment is hidden rather than
				// replaced, so Back returns to it unchanged. It also waits for haveAnimationDone,
				// which the entrance animation sets when it ends.
				if(!WalkingFragment.tutorClick&&MyUtilities.haveAnimationDone)
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(SleepingFragment.this)
						.add(R.id.main_fragment, new SleepingStatFragment())
						.addToBackStack("toSleepStat").commit();
			}
		});

		mSeekArc = (SeekArc) parentView.findViewById(R.id.seekArc);
		tv_turn = (TextView) parentView.findViewById(R.id.tv_shakeTime);
		tv_nap = (TextView) parentView.findViewById(R.id.tv_nap);
		tv_night = (TextView) parentView.findViewById(R.id.tv_nightsleep_time);
		mSeekArc.setTextViews(
					(TextView) parentView.findViewById(R.id.seekArcProgress),
					(LinearLayout) parentView.findViewById(R.id.tv_remaining_step),
					(TextView) parentView.findViewById(R.id.tv_steps),
					(TextView) parentView.findViewById(R.id.tv_comment));
		// A maximum of 100 fits the progress value, which displayData sets to the rounded
		// getQualitySleep() of the latest record.
		mSeekArc.setMax(100);
		
		float dpi = getResources().getDisplayMetrics().density;
		// Arc thickness scales with screen density. For example, density 1.5 gives widths 40/30,
		// 2.625 gives 60/50, and 3.5 gives 80/70.
		if( dpi <= 2.0 ){
			Logger.log("dpi here2.0");
			mSeekArc.setArcWidth(40);
			mSeekArc.setProgressWidth(30);
		}
		else if( dpi <= 3.0 ){
			Logger.log("dpi here3.0");
			mSeekArc.setArcWidth(60);
			mSeekArc.setProgressWidth(50);
		}
		else{
			Logger.log("dpi here4.0");
			mSeekArc.setArcWidth(80);
			mSeekArc.setProgressWidth(70);
		}
		mSeekArc.setRoundedEdges(true);
		
		mSeekArc.setTouchInSide(false);
		
		mSeekArc.setSleepMode(true);
		mSeekArc.addEndFlag(getResources().getDrawable(R.drawable.sleeping_icon_z_red), getResources().getDrawable(R.drawable.sleeping_icon_z_red) );
		mSeekArc.addStartFlag(getResources().getDrawable(R.drawable.sleeping_icon_z_blue));
		
		final View cSeekArc = parentView.findViewById(R.id.seekArcContainer);
		final View cInfo = parentView.findViewById(R.id.infoContainer);
		final View iv = parentView.findViewById(R.id.image_banner_container);
		final ImageView view = (ImageView) parentView.findViewById(R.id.banner_icon);
		final ImageView bannner_icon_over = (ImageView) parentView.findViewById(R.id.banner_icon_over) ;
		final SharedPreferences settings = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

		final OnClickListener bannerOnClick = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(!WalkingFragment.tutorClick){
				// With no connection, a dialog offers the system Wi-Fi picker through the
				// "android.net.wifi.PICK_WIFI_NETWORK" action. Otherwise an analytics event is
				// logged and the web view is pushed on the back stack above the hidden fragment.
				if (!hasInternetConnected()) {
					Logger.log("no internet connection");
					android.app.AlertDialog.Builder MyAlertDialog = new android.app.AlertDialog.Builder(
							getActivity());
					MyAlertDialog.setTitle(getActivity().getResources()
							.getString(R.string.noNetwork));
					DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int which) {

							 startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));

						}
					};
					MyAlertDialog.setPositiveButton(getActivity().getResources().getString(R.string.wifiSetting),OkClick);
					MyAlertDialog.setNegativeButton(getActivity().getResources().getString(R.string.cancel), null);
					MyAlertDialog.show();
				} else {
					CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Tip_Click",getActivity());
					getActivity()
							.getFragmentManager()
							.beginTransaction()
							.hide(SleepingFragment.this)
							.add(R.id.main_fragment,
									new WristbandWebView(
											))
							.addToBackStack("toWebView").commit();
				}
				}
				 
				
			}
		};
		view.setOnClickListener(bannerOnClick);

		setBanner();
		
		SharedPreferences settings2 = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		Editor ed = settings2.edit();
		boolean isBlur = settings2.getBoolean("isBlur", false);
		
		Logger.log("isBlurrrr "+isBlur);
		// The isBlur flag is set before the animation starts, so the slide-in plays only the first
		// time the stored preference is false. Later views take the else branch and show data at
		// once.
		if(isBlur == false){
			ed.putBoolean("isBlur", true);
			ed.commit();


			// Each panel starts 1.2 parent heights below its place and overshoots into position
			// over 1000 ms. The arc starts at once, the info panel after 1000 ms and the banner
			// after 2000 ms, so the sequence ends about 3 s after it begins.
			Animation amSA = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.2f,
					Animation.RELATIVE_TO_PARENT, 0.0f);

			amSA.setDuration(1000);

			amSA.setInterpolator(new OvershootInterpolator(0.5f));
			cSeekArc.startAnimation(amSA);

			Animation amInfo = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.2f,
					Animation.RELATIVE_TO_PARENT, 0.0f);

			amInfo.setDuration(1000);
			amInfo.setStartOffset(1000);
			amInfo.setInterpolator(new OvershootInterpolator(0.5f));
			cInfo.setAnimation(amInfo);

			amInfo.startNow();
			Animation amIV = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 1.2f,
					Animation.RELATIVE_TO_PARENT, 0.0f);

			amIV.setDuration(1000);
			amIV.setStartOffset(2000);
			amIV.setInterpolator(new OvershootInterpolator(0.5f));
			iv.setAnimation(amIV);
			bannner_icon_over.setAnimation(amIV);
			amIV.startNow();
			// Data display and share-button wiring wait for the last animation to end, so the
			// share button does nothing during the slide-in.
			amIV.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					MyUtilities.haveAnimationDone = true;
					displayData();

					mSeekArc.invalidate();
					ImageButton btn_share = (ImageButton) parentView
							.findViewById(R.id.btn_share);
					btn_share.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							if(!WalkingFragment.tutorClick){
							// Setting tutorClick blocks the other guarded buttons while the share
							// sheet is up. The file path matches the one captureShareImage writes,
							// and it is added only when that write succeeded.
							WalkingFragment.tutorClick = true;
							if (NetworkManager
									.checkInternetConnected(getActivity())) {

								Bundle budle = new Bundle();
								boolean written = captureShareImage();
								budle.putString("share_message_string",
										getString(R.string.share_sleep_content));
								budle.putInt("share_image_path",
										R.drawable.share_heha_icon);
								File mFile1 = Environment
										.getExternalStorageDirectory();
								String fileName = "sleeping.jpg";
								String sdPath = mFile1.getAbsolutePath()
										.toString() + "/" + fileName;
								if (written)
									budle.putString("share_file_path",
											sdPath);
								MyUtilities.showActionSheet(getActivity(),
										SleepingFragment.this, budle, CGAConstant.share_sleeping);
							}
							}

						}

					});

				}
			});
		}
		else{
			// On later views no animation plays, so the data and share button are ready at once.
			displayData();
			mSeekArc.invalidate();
			ImageButton btn_share = (ImageButton) parentView
					.findViewById(R.id.btn_share);
			btn_share.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if(!WalkingFragment.tutorClick){
					WalkingFragment.tutorClick = true;
					if (NetworkManager
							.checkInternetConnected(getActivity())) {

						Bundle budle = new Bundle();
						boolean written = captureShareImage();
						budle.putString("share_message_string",
								getString(R.string.share_sleep_content));
						budle.putInt("share_image_path",
								R.drawable.share_heha_icon);
						File mFile1 = Environment
								.getExternalStorageDirectory();
						String fileName = "sleeping.jpg";
						String sdPath = mFile1.getAbsolutePath()
								.toString() + "/" + fileName;
						if (written)
							budle.putString("share_file_path",
									sdPath);
						MyUtilities.showActionSheet(getActivity(),
								SleepingFragment.this, budle, CGAConstant.share_sleeping);
					}
					}

				}

			});
		}

		ImageButton btn_ref = (ImageButton) parentView
				.findViewById(R.id.btn_refresh);
		btn_ref.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// In IDT mode, refresh restarts the wristband before clearing the arc. Otherwise
				// it only clears and redraws the arc.
				if (mWristbandAppHelper.getWristbandIsIDTMode()) {
					mWristbandAppHelper.StartWristband();
					if (mSeekArc != null) {
						mSeekArc.resetProgress();
						mSeekArc.invalidate();
					}
				} else {
					if (mSeekArc != null) {
						mSeekArc.resetProgress();
						mSeekArc.invalidate();
					}
				}

			}

		});

		ImageButton btn_info = (ImageButton) parentView
				.findViewById(R.id.btn_info);
		btn_info.setOnTouchListener(new OnTouchListener() {
		
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// ACTION_DOWN sets tutorClick to block other buttons, and ACTION_UP calls
				// makeTesting and opens the tutorial. Returning false lets the button go on with
				// its normal touch handling.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					WalkingFragment.tutorClick = true;
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					DBManager2.instance().makeTesting();
					Intent myIntent = new Intent(getActivity(),
							TutorialSleepingActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
				}
				return false;
			}
		});
		
		return parentView;
	}

	/**
	 * Writes the header date for dateStr. Parse reads only the leading "yyyy-MM-dd" part, so a
	 * full "yyyy-MM-dd HH:mm:ss" record time from displayData also works. An empty or unparsable
	 * string leaves the calendar at the current time, so today is shown.
	 */
	private void dayInfo(String dateStr) {
		Logger.log("date = " + dateStr);
		Calendar myCalendar = Calendar.getInstance();
		int month;
		if(!dateStr.equals("")){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try {
				java.util.Date date = sdf.parse(dateStr);
				
				myCalendar.setTime(date);

				// Calendar.MONTH counts from zero, so January gives 0 + 1 = 1.
				month = myCalendar.get(myCalendar.MONTH) + 1;
			} catch (ParseException e) {
				e.printStackTrace();
				month = myCalendar.get(myCalendar.MONTH) + 1;
			}
			
		}else
			month = myCalendar.get(myCalendar.MONTH) + 1;
		
		TextView dayTV = (TextView) parentView.findViewById(R.id.day_info);

		int day = myCalendar.get(myCalendar.DAY_OF_MONTH);

		String week = String.valueOf(myCalendar
				.get(myCalendar.DAY_OF_WEEK));
		Logger.log("sleeping "+ day);
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), and each value maps to one string
		// resource.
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
		 // In English, the text is "d MMM yyyy " followed by the weekday. In other languages it is
		 // the month, the month label, the day, the day label and then the weekday.
		 if (LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage()))
		 {
			SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM yyyy ");
			dayTV.setText(sdFormat.format(myCalendar.getTime()) + week);
		 }
		 else
			dayTV.setText(month
					+ getResources().getString(R.string.actionbar_month) + day
					+ getResources().getString(R.string.actionbar_day) + week);
	}
	
	/**
	 * Picks the share-image background from the stored userTheme. With theme 0 it depends on the
	 * current hour, and with theme 1 on which of nine fixed calendar boundaries the current moment
	 * falls between. Any other theme id sets no background.
	 */
	public void changeThemeBg(ViewGroup bg){
		final Date date = new Date();
		Date cDate1 = null;
		Date cDate2 = null;
		Date cDate3 = null;
		Date cDate4 = null;
		Date cDate5 = null;
		Date cDate6 = null;
		Date cDate7 = null;
		Date cDate8 = null;
		Date cDate9 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		
		int themeId = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("userTheme", 0);
		Logger.log("mainactivity themeId:" +themeId);
		
		Logger.log("hour "+date.getHours());
		
		// Hours before 6 or from 23 on give theme1_4_b, 6–10 give theme1_1_b, 11–17 give
		// theme1_2_b, 18–19 give theme1_3_b and 20–22 give theme1_5_b. For example, 19:45 has hour
		// 19 and gets theme1_3_b.
		if(themeId==0){
			if (date.getHours() < 6) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme1_4_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 6&&date.getHours() < 11) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme1_1_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 11&&date.getHours() < 18) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme1_2_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 18&&date.getHours() < 20) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme1_3_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 20 && date.getHours() < 23) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme1_5_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 23) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme1_4_b);
				bg.setBackground(d);
			}
		}
		else if(themeId==1){
			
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
			// Each range includes its start boundary and excludes its end, checked in order.
			// Anything on or after the last boundary reuses theme2_8_b, as the first range does,
			// and a moment before the first boundary sets no background.
			if ((date.after(cDate1) && date.before(cDate2))||date.equals(cDate1)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_8_b);
				bg.setBackground(d);
			} else if ((date.after(cDate2) && date.before(cDate3))||date.equals(cDate2)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_1_b);
				bg.setBackground(d);
			} else if ((date.after(cDate3) && date.before(cDate4))||date.equals(cDate3)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_2_b);
				bg.setBackground(d);
			} else if ((date.after(cDate4) && date.before(cDate5))||date.equals(cDate4)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_3_b);
				bg.setBackground(d);
			} else if ((date.after(cDate5) && date.before(cDate6))||date.equals(cDate5)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_4_b);
				bg.setBackground(d);
			} else if ((date.after(cDate6) && date.before(cDate7))||date.equals(cDate6)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_5_b);
				bg.setBackground(d);
			} else if ((date.after(cDate7) && date.before(cDate8))||date.equals(cDate7)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_6_b);
				bg.setBackground(d);
			} else if ((date.after(cDate8) && date.before(cDate9))||date.equals(cDate8)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_7_b);
				bg.setBackground(d);
			} else if (date.after(cDate9)||date.equals(cDate9)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(),R.drawable.theme2_8_b);
				bg.setBackground(d);
			}
		}
	}
	
	// Returns whether the file was written.
	public boolean captureShareImage() {
		ViewGroup bg = (ViewGroup) parentView.findViewById(R.id.rl_bg);

		// The background is shown only while the screen is captured and is hidden again
		// afterwards.
		changeThemeBg(bg);

		bg.setVisibility(View.VISIBLE);		
		
		ViewGroup image_banner_container = (ViewGroup) parentView.findViewById(R.id.image_banner_container);
		
		// Heights are read before the views are hidden, because the crop below removes exactly
		// these bands from the captured bitmap.
		int image_banner_container_height = image_banner_container.getHeight();
		
		image_banner_container.setVisibility(View.GONE);
		
		ViewGroup info_btn_layout = (ViewGroup) parentView.findViewById(R.id.info_btn_layout);
		
		info_btn_layout.setVisibility(View.INVISIBLE);
		
		ViewGroup share_btn_layout = (ViewGroup) parentView.findViewById(R.id.share_btn_layout);
		
		share_btn_layout.setVisibility(View.INVISIBLE);
		
		
		ViewGroup refresh_btn_layout = (ViewGroup) parentView.findViewById(R.id.refresh_btn_layout);
		
		refresh_btn_layout.setVisibility(View.INVISIBLE);
		
		ImageView banner_icon_over = (ImageView) parentView.findViewById(R.id.banner_icon_over);
		RelativeLayout alertView = (RelativeLayout) getActivity().findViewById(R.id.alert_red);

		// The visibilities of the banner overlay and the red alert are saved, so that afterwards
		// they return to their earlier state instead of being forced visible.
		int bannerIconVisibility = banner_icon_over.getVisibility();
		int alertStatus = alertView.getVisibility();
		alertView.setVisibility(View.GONE);
		banner_icon_over.setVisibility(View.INVISIBLE);
		
		View action_bar = parentView.findViewById(R.id.action_bar);
		
		int action_bar_height = action_bar.getHeight();
		
		action_bar.setVisibility(View.GONE);
		
		parentView.setDrawingCacheEnabled(true);        
		Bitmap bitMap_full = getView().getDrawingCache();  

		
		
		// The crop drops the action bar from the top and the banner from the bottom. For example,
		// a 1080×1920 capture with a 150 px bar and a 300 px banner keeps rows 150 to 1619, a
		// height of 1470.
		Bitmap bitMap = Bitmap.createBitmap(bitMap_full, 0, action_bar_height, bitMap_full.getWidth(), bitMap_full.getHeight() - image_banner_container_height -action_bar_height);
		
		FileOutputStream outStream = null;
		File mFile1= Environment.getExternalStorageDirectory();  
		String fileName = "sleeping.jpg";
		File mFile2 = new File(mFile1, fileName);       
		boolean written = false;
		try {
			outStream = new FileOutputStream(mFile2);
			// The image is JPEG at quality 70. I/O errors are only logged, so the file may not be
			// written; the caller learns of it from the result.
			written = bitMap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			outStream.flush();
			outStream.close();
		}catch(FileNotFoundException e){
			e.printStackTrace();
		}catch(IOException e){
			e.printStackTrace();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Undoes the earlier hiding. The alert view becomes visible again only if it was visible
		// before the capture.
		bg.setVisibility(View.GONE);
		
		image_banner_container.setVisibility(View.VISIBLE);
	
		info_btn_layout.setVisibility(View.VISIBLE);
		
		share_btn_layout.setVisibility(View.VISIBLE);
		
		refresh_btn_layout.setVisibility(View.VISIBLE);
		
		banner_icon_over.setVisibility(bannerIconVisibility);
		
		action_bar.setVisibility(View.VISIBLE);

		if(alertStatus==View.VISIBLE)alertView.setVisibility(View.VISIBLE);
	    
		return written;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Uses the last entry from findTodaySleep as the latest record; with a null list, the header
	 * shows today and the arc shows its no-data state.
	 */
	public void displayData() {
		List<SleepInfo> sleepList = new ArrayList<SleepInfo>();
		sleepList = DBManager2.instance().findTodaySleep();
		if (sleepList != null) {
			SleepInfo latestSleep = sleepList.get(sleepList.size() - 1);
			// MyUtilities.previousDate remembers the last record time shown. isSleepRun becomes
			// true only when the same record is displayed again, and a new record time resets it
			// to false.
			if(!MyUtilities.previousDate.equals(latestSleep.getTime())){
				MyUtilities.isSleepRun = false;
				MyUtilities.previousDate = latestSleep.getTime();
			}else
				MyUtilities.isSleepRun = true;

			String sleepTime = latestSleep.getTime();
			
			Logger.log("sleep time "+ latestSleep.getTime());

			// The hours and minutes come from fractional hours. For example, 7.5 h rounds to 450
			// min, so it shows 7 h 30 min.
			int hiQuaHour = Math.round(latestSleep.getQualitySleepHour() * 60) / 60;
			int hiQuaMin = Math.round(latestSleep.getQualitySleepHour() * 60) % 60;

			int totalHour = Math.round(latestSleep.getInbedDuration() * 60) / 60;
			int totalMin = Math.round(latestSleep.getInbedDuration() * 60) % 60;

			Calendar c = Calendar.getInstance();
			SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				c.setTime(sdf2.parse(latestSleep.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Logger.log("sleeping "+ latestSleep.getTime());
			dayInfo(latestSleep.getTime());

			// The progress is the rounded quality value, on the arc's 0–100 scale set in
			// onCreateView.
			mSeekArc.setProgress(Math.round(latestSleep.getQualitySleep()));
			Logger.log("sleeping getQualitySleep "+ latestSleep.getQualitySleep());
			Logger.log("sleeping getHour "+ latestSleep.getSleepHour());

			tv_hiQuaHour.setText(hiQuaHour + "");
			tv_hiQuaMin.setText(hiQuaMin + "");

			mSeekArc.setNoData(false);
			tv_totalHour.setText(totalHour + "");
			tv_totalMin.setText(totalMin + "");

			tv_turn.setText(latestSleep.getTurns() + "");

			Logger.log("sleep Hr time = " + latestSleep.getTime());
			Logger.log("sleep Hr InbedDuration  = "+ latestSleep.getInbedDuration());

			TextView tvNap =(TextView)parentView.findViewById(R.id.tv_nap);

			sleepTime.split(" ");

			TextView tvNT =(TextView)parentView.findViewById(R.id.tv_nightsleep_time);
			
			float h = latestSleep.getInbedDuration();
			
			String timeFormat = String.format("%02d:%02d", (int)h,(int)(h*60%60));
			
			Calendar c2 = Calendar.getInstance();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
			Logger.log("sleeping "+ latestSleep.getTime() + " ");

			try {
				c2.setTime(sdf.parse(latestSleep.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// tvNT shows the record time, and tvNap shows that time minus the rounded in-bed
			// duration. For example, a record at 07:10 with 7.5 hours in bed gives 7 h 30 min and
			// shows 23:40.
			tvNT.setText(displayFormat.format(c2.getTime()));
			// Start time is the record time minus the total in-bed duration
			c2.add(Calendar.HOUR_OF_DAY, -totalHour);
			c2.add(Calendar.MINUTE, -totalMin);
			tvNap.setText(displayFormat.format(c2.getTime()));

		} else {
			dayInfo("");
			mSeekArc.setNoData(true);
		}
	}

	/**
	 * The dialog is built only once and reused. Its indeterminate flag is true and its cancelable
	 * flag is false, and its cancel listener only dismisses it.
	 */
	private void showLoadingDialog() {
		if (null == dialog) {
			dialog = ProgressDialog.show(getActivity(), "", getActivity()
					.getResources().getText(R.string.wristband_setting_syncing),
					true, false);
			dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			dialog.setOnCancelListener(new OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
	}

	@Override
	public void onResume() {

		super.onResume();

	}

	/**
	 * If the active device's uuid is null or "PHONE", message 1 is posted at once so the tutorial
	 * logic can run. Independently of that, a sleep sync is started when the helper is in IDT
	 * mode.
	 */
	private void checkNeedSyncData() {
		
		if(WalkingSdkManager.instance().requestActiveDeviceConnection().getUuid()!=null){
			if(WalkingSdkManager.instance().requestActiveDeviceConnection().getUuid().equals("PHONE"))
				syncHandler.sendEmptyMessage(1);
		}
		else
			syncHandler.sendEmptyMessage(1);
		
		if (mWristbandAppHelper.getWristbandIsIDTMode()) {
			syncData(getActivity(), new WristbandCallBack<Boolean>() {
				 
				@Override
				public void callback(int errorCode, Boolean t) {
					// Success posts message 0 and failure posts message 1. The sync time is then
					// stored and the server upload starts in either case, unless the fragment has
					// lost its activity.
					Logger.log("syncHandler.sendEmptyMessage(t ? 0 : 1)");
					syncHandler.sendEmptyMessage(t ? 0 : 1);
					if (getActivity() == null) {
						return;
					}
					
					SharedPreferences settings = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
					Editor ed = settings.edit();

					Date current = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					ed.putString("sleepSyncPTime", sdf.format(current));

					ed.commit();
					getLatestSleepDateTime();
					
				}
			}, true, WristbandAppHelper.SyncType.Sleeping);
		}
	}
	
	/**
	 * An errorCode of 0 means success, and the result is the server's newest sleep date as
	 * "yyyy-MM-dd". An empty result means the server has nothing yet, so every local record is
	 * sent. Otherwise only records dated strictly after it are kept, parsed by date only, so
	 * records from that same day are not sent again. A non-zero code or a network error is only
	 * logged.
	 */
	public void getLatestSleepDateTime() {

		SleepingGetLatestSleepDataTimeAPI data = new SleepingGetLatestSleepDataTimeAPI(
				getActivity());
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
					
					@Override
					public void onResponse(String response) {
						Logger.log("Latest Sleep Date Time "+response.toString());
						Gson g = new Gson();
						Sleep_GsonModel_GetLatestSleep j = g.fromJson(response.toString(), Sleep_GsonModel_GetLatestSleep.class);
						Logger.log("Latest Sleep Date Time ErrorCode"+j.getErrorCode()+"  ");
						if(j.getErrorCode()==0){
							List<Sleep_GsonModel_sleepData> records = getAllRecord();
							List<Sleep_GsonModel_sleepData> target;
							SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
							Date latest = null;
							Date recordDate = null;
							String date = j.getResult();
							if(!date.equals("")){
								
								target = new ArrayList<Sleep_GsonModel_sleepData>();
								
								try {
									latest = sdf.parse(date);
								} catch (ParseException e) {
									e.printStackTrace();
								}
								for(Sleep_GsonModel_sleepData record : records){
									recordDate = null;
									try {
										recordDate = sdf.parse(record.getSleepDate());
									} catch (ParseException e) {
										e.printStackTrace();
									}
									if(latest.before(recordDate)){
										target.add(record);
									}
								}
							}else{
								target = records;
							}

							// Nothing is uploaded when no record is newer than the server's date.
							if(target.size()>0)
								saveSleepData(target);
						}else{

							Logger.log(" Time error code " +j.getErrorCode());
							Logger.log(" Timeerror msg " + j.getErrorMessage());
							
						}
						
					}
					
					@Override
					public void onErrorResponse(VolleyError error) {
						Logger.log(" Time" + error.toString());
						
					}
				});
		data.getAPIData();
	}
	
	/**
	 * Sends the whole list as one JSON array in the "p" request parameter. The reply is read with
	 * the same model as the latest-date call, and a non-zero errorCode or a network failure is
	 * only logged, so a failed upload is not retried here.
	 */
	public void saveSleepData(List<Sleep_GsonModel_sleepData>list) {

		SleepingSaveSleepDataAPI data = new SleepingSaveSleepDataAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		Gson g = new Gson();
		Sleep_GsonModel_SleepInfo sgs = new Sleep_GsonModel_SleepInfo();
		sgs.setList(list);
		String str_list = g.toJson(list);
		Logger.log(" Time "+ str_list);

		params.put("p", str_list);
		data.setParams(params);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Logger.log(" Time " + response.toString());
				
				Gson g = new Gson();
				Sleep_GsonModel_GetLatestSleep j = g.fromJson(response.toString(), Sleep_GsonModel_GetLatestSleep.class);
				Logger.log("Latest Sleep Date Time ErrorCode"+j.getErrorCode()+"  ");
				if(j.getErrorCode()!=0){
					Logger.log(" Time error code " +j.getErrorCode());
					Logger.log(" Timeerror msg " + j.getErrorMessage());
					
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.log(" Time " + error.toString());

			}
		});
		data.getAPIData();
	}
	
	/**
	 * Collects day reports from every known device and turns each one into an upload model. Sleep
	 * efficiency is the rounded quality value, and each entry gets its device uuid and the current
	 * user id.
	 */
	public List<Sleep_GsonModel_sleepData> getAllRecord(){
		WalkingSdkManager.instance().requestActiveDeviceConnection();
		 
		List<Device>deviceList= WalkingSdkManager.instance().getDeviceList();
		List<SleepInfo>dataSet;
		List<Sleep_GsonModel_sleepData> sleepData = new ArrayList<Sleep_GsonModel_sleepData>();
		String uuid = "";
		for(Device dh :deviceList){
			uuid = dh.getUuid();
					
			dataSet = WalkingSdkManager.instance().requestDeviceSleepReport(ReportType.TYPE_DAY,uuid);
			Logger.log("sleepList "+ uuid);
			
			for(SleepInfo record : dataSet ){
				Logger.log("sleepList "+ record.getTime()+"  "+record.getInbedDuration()+"   "+ record.getQualitySleep());
				Sleep_GsonModel_sleepData r = new Sleep_GsonModel_sleepData();
				
				r.setQualitySleepHours(record.getQualitySleepHour());
				r.setSleepDate(record.getTime());
				r.setSleepEffciency(Math.round(record.getQualitySleep()));
				r.setSleepHours(record.getInbedDuration());
				r.setTurns(record.getTurns());
				r.setWristbandId(uuid);
				r.setUserId(ApplicationController.userID);
				sleepData.add(r);
			}
		}
		
		// The string comparison sorts in time order because the fixed-width "yyyy-MM-dd HH:mm:ss"
		// text orders the same way as the times it holds, and it puts equal dates next to each
		// other for the pass below.
		Collections.sort(sleepData, new Comparator<Sleep_GsonModel_sleepData>(){
			   @Override
			   public int compare(final Sleep_GsonModel_sleepData record1, final Sleep_GsonModel_sleepData record2) {
			       return record1.getSleepDate().compareTo(record2.getSleepDate());
			   }
		});
		
		// Keep only the record with the longest sleep for each date
		int i = 0;
		Sleep_GsonModel_sleepData previous;
		Sleep_GsonModel_sleepData next;
		while(i<sleepData.size()-1){
			previous = sleepData.get(i);
			next = sleepData.get(i+1);
			// Equal sleepDate strings are compared by sleep hours and the shorter entry is
			// removed; a tie keeps the earlier one. The index does not advance after a removal, so
			// a third duplicate is checked too. For example, hours 6, 8, 7 become 8, 7 and then 8.
			if(previous.getSleepDate().equals(next.getSleepDate())){
				if(previous.getSleepHours()<next.getSleepHours()){
					sleepData.remove(i);
				}else{
					sleepData.remove(i+1);
				}
				continue;
			}
			i++;
		}
		
		return sleepData;
	}


		@Override
		public void showToast(String msg) {
			Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
		    toast.setGravity(Gravity.CENTER, 0, 0);
		    toast.show();		

		}
		@Override
		public void onStart(){
			super.onStart();
			// Reports the "Sleeping_Home" screen to analytics each time the fragment starts.
			CGAConstant.setCountlyAndScreen("Sleeping_Home",getActivity());
		}

		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Handles the tutorial started with request code 1001. When it returns RESULT_OK, the
			// sleeping tip is shown with no buttons and kept in mAlert.
			if(requestCode==1001&&resultCode==RESULT_OK){
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
				alertDialog.setMessage(getActivity().getString(R.string.sleeping_dialog));
				mAlert = alertDialog.create();
				mAlert.show();
			}
		}
}
