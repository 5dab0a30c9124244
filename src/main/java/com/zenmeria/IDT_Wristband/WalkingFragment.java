/*
 * Shows one day's walking totals (steps on a 10,000-step arc, plus distance, calories and active
 * time) and lets the user page back and forward through stored days. Loaded records flow through
 * displayData or updateStepInfo into the shared WalkingData singleton, and updateValue copies that
 * singleton onto the arc and text views. displayDataHandler does that copy only while isToday is
 * set, so live data does not overwrite a past day being browsed. Today's latest record is cached
 * in the static currentStepInfo, which getCurrentStepInfo clears once the calendar day changes.
 * onResume reloads data, calls startWristband and schedules a reload at the next midnight, which
 * onPause cancels; onCreateView wires the buttons and the tappable goal flags on the arc,
 * animating the panels in on the first run only.
 */
package com.zenmeria.IDT_Wristband;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.FragmentTransaction;
import android.app.LoaderManager;
import android.app.PendingIntent;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.Intent;
import android.content.Loader;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.miun.app.BaseFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenmeria.Banner.BannerMessage;
import com.zenmeria.WristbandSDK.DBManager2;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.tool.ImageUtil;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.crashlytics.android.Crashlytics;
import com.example.seekarc_demo.SeekArc;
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
import java.util.Map;

import org.json.JSONObject;

/**
 * As LoaderManager callbacks, a StepInfo produced by onCreateLoader's loader reaches displayData
 * through onLoadFinished, which is the same entry point LoadDataAsyncTask uses.
 */
public class WalkingFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<StepInfo> {

	@NonNull private static String tag = "WalkingFragment";
	WristbandAppHelper appWristbandHelper;
	private SeekArc mSeekArc;
	private TextView tv_distance;
	private TextView tv_calories;
	private TextView tv_time;
	/**
	 * The earliest date the back button may reach. It is the first of the month holding the oldest
	 * stored record, or the first of the current month when there is none. getLastDateBtnValue
	 * sets it.
	 */
	Date lastDateForBtn;
    SharedPreferences settings;
	/**
	 * True while the shown date is today. refreshActionBar sets it, and displayDataHandler checks
	 * it so that live updates are not drawn over a past day picked with the record buttons.
	 */
	private boolean isToday = true;

	/**
	 * Day strings in yyyy-MM-dd form that getCurrentStepInfo compares to notice a day change
	 * between calls. They are static, so every instance shares them along with currentStepInfo.
	 */
	@Nullable private static String previousDate = null;
	@Nullable private static String nowDate = null;
	@NonNull private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Set by a press on the info button or the first share tap. While it is true, share,
	 * goal-flag, badge, statistics and back-menu taps are ignored. It is static, so its value is
	 * shared by every instance.
	 */
	public static boolean tutorClick = false;
	/**
	 * Cache of today's latest totals, shared across instances. cacheStepInfo and LoadDataAsyncTask
	 * write it; clearStepInfoCache empties it, and so does getCurrentStepInfo on a new day. Null
	 * means nothing is cached, which makes the loaders query the device or the SDK.
	 */
	@Nullable private static StepInfo currentStepInfo;
	private static StepInfo firstStepInfo;
	BannerMessage message;
	BannerMessage.BannerMessageDetails bannerMessageDetails;

	/**
	 * Lazily created single holder of the totals being displayed. updateStepInfo writes it, and
	 * updateValue and the arc setup read it, so the values outlive any one view. time holds the
	 * HH:MM text and timeValue holds the same duration in hours.
	 */
	public static class WalkingData {

		static WalkingData instance;
		public long step = 0;
		public float distance = 0;
		public float calories = 0;
		public String time;
		public float timeValue;

		public static WalkingData getInstance() {
			if (instance == null) {
				instance = new WalkingData();
			}
			return instance;
		}
	}

	/**
	 * Restores today's view. It copies the cached totals (or zeros when nothing is cached) into
	 * WalkingData, resets the arc and redraws. refreshActionBar calls it only after setting
	 * isToday to true, so the handler message posted here is not dropped.
	 */
	private void InitWrisbandData()
	{


		Logger.log("Step " + WalkingData.getInstance().step + " distance " + WalkingData.getInstance().distance);



		if(currentStepInfo != null){
			updateStepInfo(currentStepInfo.getSteps(),currentStepInfo.getKilometer(),currentStepInfo.getHour(),currentStepInfo.getCalories());

		}else{
			updateStepInfo(0,0,0,0);
		}


		if (mSeekArc != null) {
			mSeekArc.resetProgress();
		}

		// get data when app initial app or change date
		displayDataHandler.sendEmptyMessage(0);
		// The posted message redraws later on the main loop. This direct call redraws at once when
		// the fragment is attached, because the message itself is also gated by isAdded and
		// isToday.
		if (isAdded()) {
			updateValue();
		}
	}


	/**
	 * The date currently shown by the record buttons. switchRecord creates it at the present
	 * moment, and the back and next listeners move it one day at a time.
	 */
	private Calendar c;
	/**
	 * Binds the back and next buttons that step c through stored days. Each move looks the day up
	 * in DBManager2 by its yyyy-MM-dd key, writes the record or zeros into WalkingData, refreshes
	 * the header and redraws. A move outside the allowed range is undone, so c stays on a valid
	 * day. Calling this again, as the midnight runnable does, replaces c with the present moment.
	 */
	public void switchRecord(){

		ImageView btn_recordback = (ImageView)parentView.findViewById(R.id.btn_recordBack);
		ImageView btn_recordNext = (ImageView)parentView.findViewById(R.id.btn_recordNext);
		 c = Calendar.getInstance();
		btn_recordback.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The step happens first and is undone below if the new day falls before
				// lastDateForBtn.
				c.add(Calendar.DAY_OF_YEAR, -1);

				Logger.log(sdf.format(c.getTime()));

				if(lastDateForBtn != null)
				getLastDateBtnValue();

				// A day on or after the bound is allowed. Example: with the oldest record on the
				// 17th, the bound is midnight on the 1st of that month, so days 1 to 16 can still
				// be shown, as zeros; the last day of the previous month fails the test and the
				// step is undone.
				if (lastDateForBtn.compareTo(c.getTime()) <= 0  ) {
					StepInfo result = DBManager2.instance().findStepInfo(sdf.format(c.getTime()));
					if (result != null) {
						Logger.log(result.getTime() + "  " + result.getSteps() + "  ");
						updateStepInfo(result.getSteps(),result.getKilometer(),result.getHour(),result.getCalories());
					} else {
						Logger.log("not found");
						updateStepInfo(0,0,0,0);
					}
					// refreshActionBar also sets isToday, so stepping back onto today reloads the
					// cached live totals through InitWrisbandData.
					refreshActionBar(c.getTime());
					updateValue();
				}else{
					// Undoes the step so that c never rests before the bound.
					c.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
		});
		 btn_recordNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				c.add(Calendar.DAY_OF_YEAR, 1);

				// c keeps the time of day it was created with. One step past today therefore lands
				// after now and is undone, while today itself passes because its stored time is
				// earlier than now.
				if (c.getTime().after(new Date())) {
					c.add(Calendar.DAY_OF_YEAR, -1);
				}else{
					Logger.log(sdf.format(c.getTime()));
					StepInfo result = DBManager2.instance().findStepInfo(sdf.format(c.getTime()));
					if (result != null) {
						Logger.log("Fuck" + result.getTime() + "  " + result.getSteps() + "  ");
						updateStepInfo(result.getSteps(),result.getKilometer(),result.getHour(),result.getCalories());
					} else {
						Logger.log("not found");
						updateStepInfo(0,0,0,0);
					}
					refreshActionBar(c.getTime());
					updateValue();
				}
			}
		});
	}

	/**
	 * Day key format shared by the DBManager2 lookups, getLastDateBtnValue and the today test in
	 * refreshActionBar.
	 */
	@NonNull private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		/**
		 * Sets lastDateForBtn from DBManager2's oldest step date, moved back to the first of that
		 * month. A parse failure is only printed and leaves the previous value in place.
		 */
		private void getLastDateBtnValue(){

		// query most old date	
		String lastDate = DBManager2.instance().findOldestStep();
			if (lastDate != null) {
				try {
					Date date = sdf.parse(lastDate);
					Calendar c = Calendar.getInstance();
					c.setTime(date);
					// The parsed day string is midnight, so the result is midnight on the 1st.
					// Example: an oldest date on the 17th becomes the 1st of the same month.
					c.set(Calendar.DATE, 1);
					lastDateForBtn = c.getTime();
					Logger.log("date" + lastDateForBtn.toString() );

				}catch (ParseException e) {
					e.printStackTrace();
				}

			}else {
				// With no stored records, the bound is midnight on the first of the current month,
				// so browsing can still go back within this month.
				Calendar c = Calendar.getInstance();
				c.set(Calendar.DATE, 1);
				c.set(Calendar.HOUR_OF_DAY, 0);
				c.set(Calendar.MINUTE, 0);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				lastDateForBtn = c.getTime();
			}
	}
	/**
	 * Inflates the layout, sizes the arc for the screen density and wires every control. The
	 * isBlur preference chooses between two paths. On the first run, the panels fly in and the
	 * share, info and arc handlers are bound only once the banner animation ends. On later runs,
	 * the handlers are bound at once. Both paths end by showing today's header, scheduling the
	 * hourly alarm and binding the record buttons.
	 */
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_state = new JSONObject();
       // Runs before switchRecord binds the back button, so the lower bound already exists on the
       // first tap.
       getLastDateBtnValue();

	appWristbandHelper = new WristbandAppHelper(getActivity());
	// Inflate Layout
	parentView = inflater.inflate(R.layout.walking_fragment_layout, container, false);
	mSeekArc = (SeekArc) parentView.findViewById(R.id.seekArc);
	tv_distance = (TextView) parentView.findViewById(R.id.tv_distance);
	tv_calories = (TextView) parentView.findViewById(R.id.tv_calories);
	tv_time = (TextView) parentView.findViewById(R.id.tv_time);
	mSeekArc.setTextViews((TextView) parentView.findViewById(R.id.seekArcProgress),
	(TextView) parentView.findViewById(R.id.tv_remaining_step),
	(TextView) parentView.findViewById(R.id.tv_steps),
	(TextView) parentView.findViewById(R.id.tv_comment));
	// A full arc equals 10,000 steps. The flags added later mark 5,000, 8,000 and the end of the
	// arc.
	mSeekArc.setMax(10000);
	// Denser screens get thicker arcs: density up to 2.0 gets arc and progress widths of 40 and
	// 30, up to 3.0 gets 60 and 50, and anything higher gets 80 and 70.
	if (getResources().getDisplayMetrics().density <= 2.0) {
		Logger.log("dpi here2.0");
		mSeekArc.setArcWidth(40);
		mSeekArc.setProgressWidth(30);
	} else if (getResources().getDisplayMetrics().density <= 3.0) {
		Logger.log("dpi here3.0");
		mSeekArc.setArcWidth(60);
		mSeekArc.setProgressWidth(50);
	} else {
		Logger.log("dpi here4.0");
		mSeekArc.setArcWidth(80);
		mSeekArc.setProgressWidth(70);
	}
	mSeekArc.setRoundedEdges(true);
	mSeekArc.setTouchInSide(false);
	mSeekArc.setSleepMode(false);
	final View cSeekArc = parentView.findViewById(R.id.seekArcContainer);
	final View cInfo = parentView.findViewById(R.id.infoContainer);
	final View iv = parentView.findViewById(R.id.image_banner_container);
	final ImageView banner_icon_over = (ImageView) parentView.findViewById(R.id.banner_icon_over);
	SharedPreferences settings = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
	final SharedPreferences.Editor ed = settings.edit();
	boolean isBlur = settings.getBoolean("isBlur", false);
	// First run only. The flag is committed at once, so every later creation takes the else branch
	// and skips the entrance.
	if (!isBlur) {
        ed.putBoolean("isBlur", true);
		ed.commit();
		// Seekarc flying anime
		final Animation amSA = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
		amSA.setDuration(1000);
		amSA.setInterpolator(new OvershootInterpolator(0.5f));
		cSeekArc.startAnimation(amSA);
		// info block flying anime
		final Animation amInfo = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
		amInfo.setDuration(1000);
		// The panels are staggered: the info block starts one second after the arc and the banner
		// two seconds after it, so they arrive one after another.
		amInfo.setStartOffset(1000);
		amInfo.setInterpolator(new OvershootInterpolator(0.5f));
		cInfo.setAnimation(amInfo);
		// start info flying anime, delayed by its start offset
		amInfo.startNow();
		// banner and banner button flying anime
		final Animation amIV = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
		amIV.setDuration(1000);
		amIV.setStartOffset(2000);
		amIV.setInterpolator(new OvershootInterpolator(0.5f));
		iv.setAnimation(amIV);
		// The banner and its overlay icon share one Animation object, so they move together under
		// one listener.
		banner_icon_over.setAnimation(amIV);
		// start banner flying anime later
		amIV.startNow();
		// set up action after banner flying anime finished
		amIV.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(@NonNull Animation animation) {
				// haveAnimationDone gates the back, badge and statistics buttons, so they stay
				// inert while the panels are still flying in.
				MyUtilities.haveAnimationDone = true;

				final ImageButton btn_share = (ImageButton) parentView.findViewById(R.id.btn_share);
				final ImageButton btn_info = (ImageButton) parentView.findViewById(R.id.btn_info);
				// A press sets tutorClick so other taps are blocked, and a release opens the
				// walking tutorial. Returning false leaves the event to the button's normal
				// handling.
				btn_info.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, @NonNull MotionEvent event) {
						if (event.getAction() == MotionEvent.ACTION_DOWN) {
							tutorClick = true;


						} else if (event.getAction() == MotionEvent.ACTION_UP) {
							Intent myIntent = new Intent(getActivity(), TutorialWalkingActivity.class);
							myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(myIntent);

						}

						return false;
					}
				});
				btn_share.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The first tap sets tutorClick, so further share taps are ignored while
						// it stays set.
						if (!tutorClick) {
							tutorClick = true;
							if (NetworkManager.checkInternetConnected(getActivity())) {
								Bundle budle = new Bundle();
								// The capture runs first, so the file path is added only when
								// captureShareImage reports that the file was written. The
								// drawable id and the message go in either way.
								boolean written = captureShareImage();
								budle.putString("share_message_string", getString(R.string.share_walk_content));
								budle.putInt("share_image_path", R.drawable.share_heha_icon);
								File mFile1 = Environment.getExternalStorageDirectory();
								String fileName = "walking.jpg";
								// This must match the file that captureShareImage writes:
								// walking.jpg directly under external storage.
								String sdPath = mFile1.getAbsolutePath().toString() + "/" + fileName;
								if (written)
									budle.putString("share_file_path", sdPath);
								MyUtilities.showActionSheet(getActivity(), WalkingFragment.this, budle, CGAConstant.share_walking);
							}
						}
					}
				});

				// Draws the current WalkingData steps and passes the arc checkContinue's count of
				// recent 10,000-step days.
				mSeekArc.setProgress((int) WalkingData.getInstance().step);
				mSeekArc.setPrevious(checkContinue());
				mSeekArc.invalidate();

				// The order of these calls fixes each goal flag's index in getFlag(), which the
				// touch handler passes to AwardMainFragment: 5,000 becomes index 0 and 8,000
				// becomes index 1.
				mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_5000_inactivated), getResources().getDrawable(R.drawable.btn_5000_activated), 5000);
				mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_8000_inactivated), getResources().getDrawable(R.drawable.btn_8000_activated), 8000);
				mSeekArc.addEndFlag(getResources().getDrawable(R.drawable.btn_10000_acitivated), getResources().getDrawable(R.drawable.btn_10000_inactivated));
				// Flag hit test. A flag's centre on screen is the arc's translation minus the flag
				// point, and a touch counts when it falls inside a 150-pixel square around that
				// centre. Example: translation (540, 540) and flag point (200, -100) give centre
				// (340, 640), so x must lie in (265, 415) and y in (565, 715).
				mSeekArc.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, @NonNull MotionEvent event) {
						ArrayList<SeekArc.Flag> mFlags = mSeekArc.getFlag();
						switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:

								float x = event.getX();
								float y = event.getY();

								int mTranslatX = mSeekArc.getTranslatX();
								int mTranslatY = mSeekArc.getTranslatY();

								if (!tutorClick) {
									for (int i = 0; i < mFlags.size(); i++) {
										SeekArc.Flag flag = mFlags.get(i);
										if ((x > mTranslatX - flag.flagsPoint.x - 75 && x < mTranslatX - flag.flagsPoint.x + 75) && (y > mTranslatY - flag.flagsPoint.y - 75 && y < mTranslatY - flag.flagsPoint.y + 75)) {
											Logger.log("trophy Click clickKKKKKKK" + i);
											getActivity().getFragmentManager().beginTransaction().replace(R.id.main_fragment, new AwardMainFragment(0,i), "toWalkBadge").addToBackStack("toWalkBadge").commit();

										}
									}
								}

								// The end flag is tested on its own and opens the award screen
								// with index 2, after the goal flags' indexes 0 and 1.
								SeekArc.Flag endFlag = mSeekArc.getEndFlag();
								if ((x > mTranslatX - endFlag.flagsPoint.x - 75 && x < mTranslatX - endFlag.flagsPoint.x + 75) && (y > mTranslatY - endFlag.flagsPoint.y - 75 && y < mTranslatY - endFlag.flagsPoint.y + 75)) {
									getActivity().getFragmentManager().beginTransaction().hide(WalkingFragment.this).add(R.id.main_fragment, new AwardMainFragment(0,2)).addToBackStack("toWalkBadge").commit();
								}

								break;
							case MotionEvent.ACTION_MOVE:
								break;
							case MotionEvent.ACTION_UP:
								break;
						}

						// Returning false lets the touch continue to the arc's own handling.
						return false;
					}
				});

				SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
				SharedPreferences.Editor PEs = ss.edit();
				// A one-shot request to show the tutorial. It is cleared before the activity
				// starts, so the tutorial opens once per request.
				final boolean walkTutor = ss.getBoolean("walkTutor", false);
				Logger.log("walkTutor " + walkTutor);
				if (walkTutor) {

					PEs.putBoolean("walkTutor", false);
					PEs.commit();
					Intent myIntent = new Intent(WalkingFragment.this.getActivity(), TutorialWalkingActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);


				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
	} else {
		// Later runs have no entrance animation, so the buttons are enabled straight away.
		MyUtilities.haveAnimationDone = true;
		// seekarc flying anime clear
		cSeekArc.clearAnimation();
		// set btns set actions
		final ImageButton btn_share = (ImageButton) parentView.findViewById(R.id.btn_share);
		final ImageButton btn_info = (ImageButton) parentView.findViewById(R.id.btn_info);
		btn_info.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, @NonNull MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					tutorClick = true;
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					Intent myIntent = new Intent(getActivity(), TutorialWalkingActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
					
				}
				
				return false;
			}
		});
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Share", getActivity());
				
				if (!tutorClick) {
					tutorClick = true;

					if (NetworkManager.checkInternetConnected(getActivity())) {
						Bundle bundle = new Bundle();
						boolean written = captureShareImage();
						bundle.putString("share_message_string", getString(R.string.share_walk_content));
						bundle.putInt("share_image_path", R.drawable.share_heha_icon);
						File mFile1 = Environment.getExternalStorageDirectory();
						String fileName = "walking.jpg";
						String sdPath = mFile1.getAbsolutePath().toString() + "/" + fileName;
						if (written)
							bundle.putString("share_file_path", sdPath);
						MyUtilities.showActionSheet(getActivity(), WalkingFragment.this, bundle, CGAConstant.share_walking);
					}
				}
			}
		});

		// Same arc setup as the first-run path, done immediately because no animation has to
		// finish first.
		mSeekArc.setProgress((int) WalkingData.getInstance().step);
		mSeekArc.setPrevious(checkContinue());
		mSeekArc.invalidate();

		mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_5000_inactivated), getResources().getDrawable(R.drawable.btn_5000_activated), 5000);
		mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_8000_inactivated), getResources().getDrawable(R.drawable.btn_8000_activated), 8000);
		mSeekArc.addEndFlag(getResources().getDrawable(R.drawable.btn_10000_acitivated), getResources().getDrawable(R.drawable.btn_10000_inactivated));
		mSeekArc.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, @NonNull MotionEvent event) {
				ArrayList<SeekArc.Flag> mFlags = mSeekArc.getFlag();
				switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:

						float x = event.getX();
						float y = event.getY();

						int mTranslatX = mSeekArc.getTranslatX();
						int mTranslatY = mSeekArc.getTranslatY();

						if (!tutorClick) {
							for (int i = 0; i < mFlags.size(); i++) {
								SeekArc.Flag flag = mFlags.get(i);
								if ((x > mTranslatX - flag.flagsPoint.x - 75 && x < mTranslatX - flag.flagsPoint.x + 75) && (y > mTranslatY - flag.flagsPoint.y - 75 && y < mTranslatY - flag.flagsPoint.y + 75)) {
									Logger.log("trophy Click " + i);
									getActivity().getFragmentManager().beginTransaction().hide(WalkingFragment.this).add(R.id.main_fragment, new AwardMainFragment(1,i)).addToBackStack("toWalkBadge").commit();
								
								}
							}
						}

						SeekArc.Flag endFlag = mSeekArc.getEndFlag();
						if ((x > mTranslatX - endFlag.flagsPoint.x - 75 && x < mTranslatX - endFlag.flagsPoint.x + 75) && (y > mTranslatY - endFlag.flagsPoint.y - 75 && y < mTranslatY - endFlag.flagsPoint.y + 75)) {
							getActivity().getFragmentManager().beginTransaction().hide(WalkingFragment.this).add(R.id.main_fragment, new AwardMainFragment(1,2)).addToBackStack("toWalkBadge").commit();
						
						}

						break;
					case MotionEvent.ACTION_MOVE:
						break;
					case MotionEvent.ACTION_UP:
						break;
				}

				return false;
			}
		});

		SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
		ss.edit();
		final SharedPreferences.Editor finalPEs = ss.edit();
		final boolean walkTutor = ss.getBoolean("walkTutor", false);
		Logger.log("walkTutor " + walkTutor);
		if (walkTutor) {
			// Here the tutorial launch is delayed by 500 ms instead of waiting for an animation
			// end. The editor is final so the Runnable can use it.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				public void run() {

					finalPEs.putBoolean("walkTutor", false);
					finalPEs.commit();
					Intent myIntent = new Intent(WalkingFragment.this.getActivity(), TutorialWalkingActivity.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
					
				}
			}, 500);

		}
	}

		// The menu opens only once the entrance has finished and no tutorial press is pending. The
		// badge and statistics buttons below use the same guard.
		parentView.findViewById(R.id.backBtn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (!tutorClick && MyUtilities.haveAnimationDone) {

					showSliderMenu(true);
				}
			}
		});
		
		setBanner();
		ImageView btn_badge = (ImageView) parentView.findViewById(R.id.badge_btn);
		btn_badge.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!tutorClick && MyUtilities.haveAnimationDone) {

					// replace with a back-stack entry lets the back key return to this fragment.
					getFragmentManager().beginTransaction().replace(R.id.main_fragment, new AwardMainFragment(), "toWalkBadge").addToBackStack("toWalkBadge").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
				
				}
			}
		});

		ImageView btn_stat = (ImageView) parentView.findViewById(R.id.title_bar_stat);
		btn_stat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!tutorClick && MyUtilities.haveAnimationDone) {

					getFragmentManager().beginTransaction().replace(R.id.main_fragment, new WalkingStatFragment(), "toWalkStat").addToBackStack("toWalkStat").setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
					
				}
			}
		});
		// Shows today's header. Because the date is today, this also runs InitWrisbandData and
		// loads the cached totals.
		refreshActionBar(new Date());

		// Schedules the hourly alarm each time the view is created.
		onClickSetup();
		switchRecord();
		return parentView;
	}

	/**
	 * Hide and show transactions, such as the award screens added over this hidden fragment, do
	 * not call onResume. The reload is therefore done here when the fragment becomes visible
	 * again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);

		if (!hidden) {
			// fragment is not hidden, do something or refresh data
			Logger.log("onHiddenChanged refreshData()");
			if (mSeekArc != null) {
				mSeekArc.resetProgress();
				mSeekArc.invalidate();
			}
			refreshData();
			checkNeedSyncData();
		}

	}

	/**
	 * Picks the share-image background from the userTheme preference. Theme 0 goes by hour: hours
	 * before 6 and from 23 on share one image, and 6–10, 11–17, 18–19 and 20–22 each have their
	 * own. Theme 1 goes by the calendar ranges parsed below. Any other theme leaves the background
	 * unchanged.
	 */
	public void changeThemeBg(@NonNull ViewGroup bg){
		Date date = new Date();
		Date cDate1 = null, cDate2 = null, cDate3 = null, cDate4 = null, cDate5 = null, cDate6 = null, cDate7 = null, cDate8 = null,  cDate9 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		int themeId = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("userTheme", 0);
		if (themeId == 0) {
			// Example: at 19:30, getHours returns 19, which falls in the 18–19 bucket.
			if (date.getHours() < 6) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_4_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 6 && date.getHours() < 11) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_1_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 11 && date.getHours() < 18) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_2_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 18 && date.getHours() < 20) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_3_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 20 && date.getHours() < 23) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_5_b);
				bg.setBackground(d);
			} else if (date.getHours() >= 23) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_4_b);
				bg.setBackground(d);
			}
		} else if (themeId == 1) {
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
			// && binds tighter than ||, so each test reads as (after start and before end) or
			// exactly at start. Each range therefore includes its start date and excludes its end.
			if (date.after(cDate1) && date.before(cDate2) || date.equals(cDate1)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_8_b);
				bg.setBackground(d);
			} else if (date.after(cDate2) && date.before(cDate3) || date.equals(cDate2)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_1_b);
				bg.setBackground(d);
			} else if (date.after(cDate3) && date.before(cDate4) || date.equals(cDate3)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_2_b);
				bg.setBackground(d);
			} else if (date.after(cDate4) && date.before(cDate5) || date.equals(cDate4)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_3_b);
				bg.setBackground(d);
			} else if (date.after(cDate5) && date.before(cDate6) || date.equals(cDate5)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_4_b);
				bg.setBackground(d);
			} else if (date.after(cDate6) && date.before(cDate7) || date.equals(cDate6)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_5_b);
				bg.setBackground(d);
			} else if (date.after(cDate7) && date.before(cDate8) || date.equals(cDate7)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_6_b);
				bg.setBackground(d);
			} else if (date.after(cDate8) && date.before(cDate9) || date.equals(cDate8)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_7_b);
				bg.setBackground(d);
			} else if (date.after(cDate9) || date.equals(cDate9)) {
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_8_b);
				bg.setBackground(d);
			}
		}
	}
	/**
	 * Builds the share image. Overlays are hidden, a theme background is shown, the view is
	 * captured, and everything is put back afterwards. Returns whether the file was written.
	 */
	public boolean captureShareImage() {
		
		// bg is the themed backdrop. It is made visible only for the capture and hidden again
		// afterwards.
		ViewGroup bg = (ViewGroup)parentView.findViewById(R.id.rl_bg);

		changeThemeBg(bg);
		bg.setVisibility(View.VISIBLE);
		
		ViewGroup image_banner_container = (ViewGroup) parentView.findViewById(R.id.image_banner_container);
		// The banner's height is read so that the same number of rows can be cut from the bottom
		// of the captured bitmap.
		int image_banner_container_height = image_banner_container.getHeight();
		image_banner_container.setVisibility(ViewGroup.GONE);
		
		ViewGroup info_btn_layout = (ViewGroup) parentView.findViewById(R.id.info_btn_layout);
		info_btn_layout.setVisibility(ViewGroup.INVISIBLE);
		ViewGroup share_btn_layout = (ViewGroup) parentView.findViewById(R.id.share_btn_layout);
		share_btn_layout.setVisibility(ViewGroup.INVISIBLE);
		ImageView banner_icon_over = (ImageView) parentView.findViewById(R.id.banner_icon_over);
		RelativeLayout alertView = (RelativeLayout) getActivity().findViewById(R.id.alert_red);
		// The prior visibilities are saved so the overlay icon and the activity's alert view can
		// be restored as they were.
		int bannerIconVisibility = banner_icon_over.getVisibility();
		banner_icon_over.setVisibility(View.INVISIBLE);
		int alertStatus = alertView.getVisibility();
		alertView.setVisibility(View.GONE);
		// buildDrawingCache draws the view tree now, with the visibility changes above applied.
		parentView.setDrawingCacheEnabled(true);
		parentView.buildDrawingCache(true);
		
		Bitmap bitMap_full = Bitmap.createBitmap(getView().getDrawingCache());
		// The crop keeps the full width and drops the banner rows. Example: a 1080x1920 view with
		// a 300-pixel banner gives a 1080x1620 image taken from the top.
		Bitmap bitMap = Bitmap.createBitmap(bitMap_full, 0, 0, bitMap_full.getWidth(), bitMap_full.getHeight() - image_banner_container_height);
		
		parentView.setDrawingCacheEnabled(false);
		Canvas c = new Canvas(bitMap);

		File mFile1 = Environment.getExternalStorageDirectory();
		String fileName = "walking.jpg";
		File mFile2 = new File(mFile1, fileName);
		FileOutputStream outStream = null;
		boolean written = false;
		try {
			outStream = new FileOutputStream(mFile2);
			c.drawBitmap(bitMap, 0, 0, null);
			// Written as JPEG at quality 70 to walking.jpg on external storage, overwriting any
			// earlier capture. Write errors are only printed, and the views are restored either
			// way; the caller learns of them from the result.
			written = bitMap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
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

		// All views are restored whether or not the write succeeded. The alert view is shown again
		// only if it was visible before the capture.
		bg.setVisibility(ViewGroup.GONE);
		image_banner_container.setVisibility(ViewGroup.VISIBLE);
		info_btn_layout.setVisibility(ViewGroup.VISIBLE);
		share_btn_layout.setVisibility(ViewGroup.VISIBLE);
		banner_icon_over.setVisibility(bannerIconVisibility);
		if (alertStatus == View.VISIBLE) {
			alertView.setVisibility(View.VISIBLE);
		}

		return written;
	}

	/**
	 * Empties the arc without touching WalkingData, so the next updateValue draws the stored
	 * totals again.
	 */
	public void reset2Zero() {
		if (mSeekArc != null) {
			Logger.log("mSeekArc Not null");
			mSeekArc.setProgress(0);
			mSeekArc.resetProgress();
			mSeekArc.invalidate();
		} else {
			Logger.log("mSeekArc Is null");
		}

	}

	// UI
	public void updateValue() {
		if (mSeekArc != null) {
			int progress=(int) WalkingData.getInstance().step;
			int oldProgress = mSeekArc.getCurrentProgress();
			// A smaller count, such as 3,000 after 8,000 when moving to an earlier day, resets the
			// arc before the new value is set.
			if (oldProgress > progress) {
				mSeekArc.resetProgress();

			}

			mSeekArc.setProgress(progress);

			mSeekArc.invalidate();
		}

		if (tv_distance != null) {


			// Example: 2.345 shows as 2.35. String.format uses the default locale, so the decimal
			// mark follows the device language.
			tv_distance.setText("" + String.format("%.2f", WalkingData.getInstance().distance));

		} else {
			Logger.log("tv_distance == null");
		}
		if (tv_calories != null) {
			tv_calories.setText("" + String.format("%.0f", WalkingData.getInstance().calories));
		}

		if (tv_time != null) {
			if (WalkingData.getInstance().time == null) {
				tv_time.setText("00:00");
			} else {
				tv_time.setText("" + WalkingData.getInstance().time);
			}

		}

	}

	/**
	 * Stops the wristband when the helper reports IDT mode, and cancels the pending midnight
	 * refresh posted by onResume; onResume posts a fresh one.
	 */
	@Override
	public void onPause() {

		super.onPause();

		if (appWristbandHelper.getWristbandIsIDTMode()) {
			appWristbandHelper.StopWristband();
		}

		refreshHandler.removeCallbacks(refreshDataAndScreenRunnable);
	}

	/**
	 * Returns the cached totals, but first compares today's day string with the one seen on the
	 * previous call and clears the cache when they differ. Example: the first call after midnight
	 * sees a new day and returns null, so the loaders fetch fresh data. The very first call only
	 * records the day.
	 */
	@Nullable
	public static StepInfo getCurrentStepInfo() {

		nowDate = dateFormat.format(new Date());
		if (previousDate != null) {
			if (nowDate.compareTo(previousDate) != 0) {
				clearStepInfoCache();
			}
		}
		previousDate = nowDate;
		return currentStepInfo;

	}

	public static StepInfo getFirstStepInfo() {
		return firstStepInfo;
	}

	public static void clearStepInfoCache() {
		currentStepInfo = null;
	}

	/**
	 * Replaces the shared cache with a new record. Only steps, distance, hours and calories are
	 * set on it.
	 */
	private void cacheStepInfo(long steps, float distance, float time, float calories) {
		currentStepInfo = new StepInfo();
		currentStepInfo.setSteps(steps);
		currentStepInfo.setKilometer(distance);
		currentStepInfo.setHour(time);
		currentStepInfo.setCalories(calories);

	}
	/**
	 * Writes the totals into WalkingData and turns the duration in hours into HH:MM text. It is
	 * static so it can run without a fragment instance, and it does not redraw; updateValue does
	 * that. Example: 1.75 hours gives hour 1 and (105 % 60) = 45 minutes, shown as 01:45, with
	 * fractions of a minute dropped.
	 */
	public static void updateStepInfo(long steps, float distance, float time, float calories) {
		String hr = String.format("%02d", (int) time);
		String min = String.format("%02d", (int) ((time * 60) % 60));
		String timeText = hr + ":" + min;

		WalkingData.getInstance().calories = calories;
		WalkingData.getInstance().distance = distance;
		WalkingData.getInstance().step = steps;
		WalkingData.getInstance().time = timeText;
		WalkingData.getInstance().timeValue = time;

	}


	/**
	 * 
	 * @param time
	 *            duration in hours
	 */
	public void displayData(long steps, float distance, float time, float calories) {

		cacheStepInfo(steps, distance, time, calories);

		if (!isHidden()) {
			updateStepInfo(steps, distance, time, calories);
			displayDataHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Chooses today's totals off the main thread and hands them to displayData on it. In the old
	 * wristband mode, read from the helper's preferences, it takes the device's cached data when
	 * the shared cache is empty or the device shows more steps. Otherwise it calls
	 * requestLatestSteps only when nothing is cached. getCurrentStepInfo is called before
	 * currentStepInfo is read because it clears a cache left from an earlier day.
	 */
	private class LoadDataAsyncTask extends AsyncTask<Void, Void, StepInfo> {
		@Override
		protected StepInfo doInBackground(Void... params) {
			StepInfo result = null;
			Boolean mode = false;
			if (getActivity() != null) {
				mode = getActivity().getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE).getBoolean("WRISTBAND_OLD_ISWRISTBANDMODE", false);
			}

			if (mode) {
				WristbandDevice device = appWristbandHelper.GetLatestDeviceInfo();
				if (device != null && device.getDeviceAddress() != null) {

					StepInfo stepInfo = PreferenceManager.instance().getWalkingDataFromCache(device.getDeviceAddress());
					// Keeps the larger count. Example: with 4,200 cached, a device record of 4,350
					// replaces it and one of 4,100 is ignored. When the cache is empty, the device
					// record is taken even if it is null.
					if (getCurrentStepInfo() == null || (stepInfo != null && stepInfo.getSteps() > currentStepInfo.getSteps())) {
						currentStepInfo = stepInfo;
					}
				}
				result = currentStepInfo;
			} else {
				if (getCurrentStepInfo() == null && getActivity() != null) {
					result = requestLatestSteps();
				} else {
					result = currentStepInfo;
				}
			}
			
			return result;

		}

		@Override
		protected void onPostExecute(@Nullable StepInfo result) {
			// A null result still reaches displayData as zeros, so the cache is replaced rather
			// than left as it was.
			if (result == null) {
				Logger.log("onPostExecute Result == null");

			} else {
				Logger.log("onPostExecute Result " + result);
			}

			if (result != null) {
				displayData(result.getSteps(), result.getKilometer(), result.getHour(), result.getCalories());
			} else {
				displayData(0, 0, 0, 0);
			}

		}
	}




	@Override
	@Nullable
	public Loader<StepInfo> onCreateLoader(int id, Bundle args) {
		return new AsyncTaskLoader<StepInfo>(getActivity()) {
			@Override
			@Nullable
			public StepInfo loadInBackground() {
				Logger.log("loadInBackground() currentStepInfo = " + currentStepInfo);
				StepInfo res = null;
				if (currentStepInfo == null) {
					Device d = WalkingSdkManager.instance().requestActiveDeviceConnection();
					res = WalkingSdkManager.instance().requestLatestSteps(d.getUuid());
				} else {
					res = currentStepInfo;
				}

				return res;
			}
		};
	}

	@NonNull
	private StepInfo fakeStepInfo() {

		StepInfo stepInfo = new StepInfo();
		stepInfo.setSteps(123);
		stepInfo.setHour((float) 0.1);
		stepInfo.setCalories((float) 1);
		stepInfo.setKilometer((float) 0.2);
		stepInfo.setTime("");

		Crashlytics.log(Log.ERROR, tag, "fakeStepInfo get called");
		try {
			throw new Exception("fakeStepInfo");
		} catch (Exception e) {
			Crashlytics.logException(e);
		}

		return stepInfo;
	}

	@Override
	public void onLoadFinished(Loader<StepInfo> loader, @Nullable StepInfo data) {
		if (data != null) {
			displayData(data.getSteps(), data.getKilometer(), data.getHour(), data.getCalories());
		}
	}

	@Override
	public void onLoaderReset(Loader<StepInfo> loader) {
	}

	/**
	 * Creates the wristband helper as soon as an activity is available.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.log("onAttach refreshData()");
		appWristbandHelper = new WristbandAppHelper(getActivity());


	}

	@Override
	public void onResume() {

		super.onResume();
		Logger.log("onResume refreshData()");
		final View cSeekArc = parentView.findViewById(R.id.seekArcContainer);
		final View cInfo = parentView.findViewById(R.id.infoContainer);
		final View iv = parentView.findViewById(R.id.image_banner_container);
		final ImageView banner_icon_over = (ImageView) parentView.findViewById(R.id.banner_icon_over);
		SharedPreferences settings = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = settings.edit();
		boolean isBlur = settings.getBoolean("isBlur", false);
		Logger.log("isBlur: " + isBlur);
		// The flag is stored after the old value has been read, so every later resume takes the
		// isBlur branch.
		ed.putBoolean("isBlur", true);
		ed.commit();
		if (isBlur) {
			onStateChanged();
		} else {
			// Posted with zero delay, so the animations start on a later pass of the main loop
			// rather than inside this callback.
			new Handler().postDelayed(new Runnable() {

				public void run() {
					// Seekarc flying anime
					Animation amSA = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
					amSA.setDuration(1000);
					amSA.setInterpolator(new OvershootInterpolator(0.5f));
					cSeekArc.startAnimation(amSA);
					// info block flying anime
					Animation amInfo = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
					amInfo.setDuration(1000);
					amInfo.setStartOffset(1000);
					amInfo.setInterpolator(new OvershootInterpolator(0.5f));
					cInfo.setAnimation(amInfo);
					// start info flying anime, delayed by its start offset
					amInfo.start();
					// banner and banner button flying anime
					Animation amIV = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, 1.2f, Animation.RELATIVE_TO_PARENT, 0.0f);
					amIV.setDuration(1000);
					amIV.setStartOffset(2000);
					amIV.setInterpolator(new OvershootInterpolator(0.5f));
					iv.setAnimation(amIV);
					banner_icon_over.setAnimation(amIV);
					// set up action after banner flying anime finished
					amIV.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationEnd(@NonNull Animation animation) {
							Logger.log("animation finished");
							MyUtilities.haveAnimationDone = true;

							// onStateChanged runs here only after the entrance finishes, matching
							// the immediate call in the isBlur branch.
							onStateChanged();

							final ImageButton btn_share = (ImageButton) parentView.findViewById(R.id.btn_share);
							final ImageButton btn_info = (ImageButton) parentView.findViewById(R.id.btn_info);
							btn_info.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, @NonNull MotionEvent event) {
									if (event.getAction() == MotionEvent.ACTION_DOWN) {
										tutorClick = true;

									} else if (event.getAction() == MotionEvent.ACTION_UP) {

										Intent myIntent = new Intent(getActivity(), TutorialWalkingActivity.class);
										myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
										startActivity(myIntent);

									}

									return false;
								}
							});
							btn_share.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									if (!tutorClick) {
										tutorClick = true;
										if (NetworkManager.checkInternetConnected(getActivity())) {
											Bundle budle = new Bundle();
											boolean written = captureShareImage();
											budle.putString("share_message_string", getString(R.string.share_walk_content));
											budle.putInt("share_image_path", R.drawable.share_heha_icon);
											File mFile1 = Environment.getExternalStorageDirectory();
											String fileName = "walking.jpg";
											String sdPath = mFile1.getAbsolutePath().toString() + "/" + fileName;
											if (written)
												budle.putString("share_file_path", sdPath);
											MyUtilities.showActionSheet(getActivity(), WalkingFragment.this, budle, CGAConstant.share_walking);
										}
									}
								}
							});

							// Same arc and flag setup as in onCreateView, done again after this
							// entrance.
							mSeekArc.setProgress((int) WalkingData.getInstance().step);
							mSeekArc.setPrevious(checkContinue());
							mSeekArc.invalidate();

							mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_5000_inactivated), getResources().getDrawable(R.drawable.btn_5000_activated), 5000);
							mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_8000_inactivated), getResources().getDrawable(R.drawable.btn_8000_activated), 8000);
							mSeekArc.addEndFlag(getResources().getDrawable(R.drawable.btn_10000_acitivated), getResources().getDrawable(R.drawable.btn_10000_inactivated));
							mSeekArc.setOnTouchListener(new View.OnTouchListener() {
								@Override
								public boolean onTouch(View v, @NonNull MotionEvent event) {
									ArrayList<SeekArc.Flag> mFlags = mSeekArc.getFlag();
									switch (event.getAction()) {
										case MotionEvent.ACTION_DOWN:

											float x = event.getX();
											float y = event.getY();

											int mTranslatX = mSeekArc.getTranslatX();
											int mTranslatY = mSeekArc.getTranslatY();

											if (!tutorClick) {
												for (int i = 0; i < mFlags.size(); i++) {
													SeekArc.Flag flag = mFlags.get(i);
													if ((x > mTranslatX - flag.flagsPoint.x - 75 && x < mTranslatX - flag.flagsPoint.x + 75) && (y > mTranslatY - flag.flagsPoint.y - 75 && y < mTranslatY - flag.flagsPoint.y + 75)) {
														Logger.log("trophy Click clickKKKKKKK" + i);
														getActivity().getFragmentManager().beginTransaction().replace(R.id.main_fragment, new AwardMainFragment(1,i), "toWalkBadge").addToBackStack("toWalkBadge").commit();
													
													}
												}
											}

											SeekArc.Flag endFlag = mSeekArc.getEndFlag();
											if ((x > mTranslatX - endFlag.flagsPoint.x - 75 && x < mTranslatX - endFlag.flagsPoint.x + 75) && (y > mTranslatY - endFlag.flagsPoint.y - 75 && y < mTranslatY - endFlag.flagsPoint.y + 75)) {
												getActivity().getFragmentManager().beginTransaction().hide(WalkingFragment.this).add(R.id.main_fragment, new AwardMainFragment(1,2)).addToBackStack("toWalkBadge").commit();
											
											}

											break;
										case MotionEvent.ACTION_MOVE:
											break;
										case MotionEvent.ACTION_UP:
											break;
									}

									return false;
								}
							});

							SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
							SharedPreferences.Editor PEs = ss.edit();
							boolean walkTutor = ss.getBoolean("walkTutor", false);
							Logger.log("walkTutor " + walkTutor);
							if (walkTutor) {

								PEs.putBoolean("walkTutor", false);
								PEs.commit();
								Intent myIntent = new Intent(WalkingFragment.this.getActivity(), TutorialWalkingActivity.class);
								myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								startActivity(myIntent);
								
							}

						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}

						@Override
						public void onAnimationStart(Animation animation) {
						}
					});
					// start banner flying anime later
					amIV.start();

				}
			}, 0);
		}

		if (mSeekArc != null) {
			mSeekArc.resetProgress();
			mSeekArc.invalidate();
		}
		refreshData();
		checkNeedSyncData();
		Calendar now = Calendar.getInstance();
		Calendar cal = Calendar.getInstance();
		cal.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
		// Milliseconds until the next midnight: one day's length minus the time since today's
		// 00:00:00. Example: at 18:00, that is 86,400,000 − 64,800,000 = 21,600,000 ms, or six
		// hours.
		long timeLeftToTomorrow = 24 * 60 * 60 * 1000 - (System.currentTimeMillis() - cal.getTimeInMillis());
		refreshHandler.postDelayed(refreshDataAndScreenRunnable, timeLeftToTomorrow);
	}

	/**
	 * Starts a background load and then the wristband. The load's result arrives later through
	 * onPostExecute.
	 */
	private void refreshData() {
		Logger.log("refreshData()");
		new LoadDataAsyncTask().execute();
		startWristband();
	}

	/**
	 * Bound to the main looper so the midnight runnable updates views on the UI thread. onPause
	 * removes the runnable.
	 */
	private final Handler refreshHandler = new Handler(Looper.getMainLooper());

	/**
	 * At midnight, reloads data, resets the record buttons to the new day and shows its header. It
	 * is skipped when the fragment is detached, and exceptions are sent to Crashlytics instead of
	 * crashing.
	 */
	private Runnable refreshDataAndScreenRunnable = new Runnable() {
		@Override
		public void run() {
			if (isAdded()) {
				try {
					refreshData();
					switchRecord();
					refreshActionBar(new Date());
				} catch (Exception e) {
                    Crashlytics.logException(e);
				}
			}
		}
	};

	/**
	 * Counts how many of the two days before today reached 10,000 steps, so the result is 0, 1 or
	 * 2. It merges the weekly reports of all devices, sorts them by day string and sums entries
	 * that share a day. It then walks back from the newest entry, where the i-th entry from the
	 * end counts only if it falls exactly on today minus i days. Today itself (i = 0) is never
	 * counted.
	 */
	public int checkContinue() {

		HashMap<String, List<StepInfo>> allDeviceData = new HashMap<String, List<StepInfo>>();
		allDeviceData = (HashMap<String, List<StepInfo>>) WalkingSdkManager.instance().requestAllDeviceStepReport(ReportType.TYPE_WEEKLY);

		List<StepInfo> data = new ArrayList<StepInfo>();
		for (Map.Entry<String, List<StepInfo>> map : allDeviceData.entrySet()) {
			for (StepInfo record : map.getValue()) {
				data.add(record);
			}
		}
		// The day strings are matched against yyyy-MM-dd text below; in that form, text order is
		// the same as date order.
		Collections.sort(data, new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				StepInfo day1 = (StepInfo) lhs;
				StepInfo day2 = (StepInfo) rhs;
				return day1.getTime().compareTo(day2.getTime());
			}
		});
		int i;
		// Merges adjacent entries with the same day into the first one by summing their steps.
		// This changes the StepInfo objects taken from the report. Example: [A 3000, A 4000, B
		// 5000] becomes [A 7000, B 5000].
		for (i = 0; i < data.size() - 1; i++) {
			while (i + 1 < data.size()) {
				if (data.get(i).getTime().compareTo(data.get(i + 1).getTime()) == 0) {
					data.get(i).setSteps(data.get(i).getSteps() + data.get(i + 1).getSteps());
					data.remove(i + 1);
				} else {
					break;
				}
			}

		}

		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		c.setTime(new Date());

		// Entries for today and the two days before it are examined, with i running 0, 1, 2.
		final int CONSECUTIVE_DAYS = 2;
		int time = 0;
		// Example with today D and newest entries D-2 12,000, D-1 11,000, D 3,000: i = 0 is
		// skipped, i = 1 matches D-1 and counts, i = 2 matches D-2 and counts, so the result is 2.
		// If today has no entry, every entry sits one position off and none match.
		for (i = 0; i <= CONSECUTIVE_DAYS; i++) {
			if (data.size() - 1 - i >= 0) {
				if (data.get(data.size() - 1 - i).getTime().equals(sdf.format(c.getTime())) && i != 0) {
					if (data.get(data.size() - 1 - i).getSteps() >= 10000) {
						time++;
					}
				}
				// c moves back one day for each entry examined, whether it matched or not.
				c.add(Calendar.DATE, -1);
			} else {
				break;
			}
		}
		Logger.log("time " + time);
		return time;
	}

	private void checkNeedSyncData() {
		Logger.log("checkNeedSyncData isIDT = " + appWristbandHelper.getWristbandIsIDTMode());
		if (appWristbandHelper.getWristbandIsIDTModeRealTime()) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		CGAConstant.setCountlyAndScreen("Walking_Home", getActivity());
	}

	@Nullable
	Handler syncWristBandDBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAdded()) {
				if (mSeekArc != null) {
					mSeekArc.resetProgress();
					mSeekArc.invalidate();
				}

				clearStepInfoCache();
				Logger.log("syncWristBandDBHandler refreshData()");
				refreshData();
			}
		}
	};

	@NonNull
	Handler syncWristBandDBDelayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAdded()) {

				syncData(getActivity(), new WristbandCallBack<Boolean>() {
					@Override
					public void callback(int errorCode, @NonNull Boolean t) {
						syncWristBandDBHandler.sendEmptyMessage(t == true ? 0 : 1);
					}
				}, false, WristbandAppHelper.SyncType.Step);

			}
		}
	};

	/**
	 * Writes the title and the date line for d. When d is today's date, it sets isToday and
	 * reloads today's cached totals through InitWrisbandData. For any other day it only clears
	 * isToday and leaves WalkingData to the caller.
	 */
	public void refreshActionBar(@NonNull Date d) {
		TextView topic = (TextView) parentView.findViewById(R.id.app_topic);
		TextView dayTV = (TextView) parentView.findViewById(R.id.day_info);
		topic.setText(getResources().getString(R.string.app_topic));

		Calendar myCalendar = Calendar.getInstance();
		myCalendar.setTime(d);
		if (sdf.format(d).equals(sdf.format(new Date()))) {
			isToday = true;
			InitWrisbandData();
		}else{
			isToday = false;
		}

		// Calendar months count from 0, hence the +1. DAY_OF_WEEK runs from 1 for Sunday to 7 for
		// Saturday and is mapped to the weekday strings below.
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



		// English shows the day, the short month name and the year, then the weekday. Other
		// languages join month, day and weekday using the localized suffix strings.
		if (LocaleManagement.isEnglish(PrefsHandler.instance().getAppLanguage())) {
			SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM yyyy ");
			dayTV.setText(sdFormat.format(myCalendar.getTime()) + week);
		} else {


			dayTV.setText(mouth + getResources().getString(R.string.actionbar_month) + day + getResources().getString(R.string.actionbar_day) + week);

		}


	}


	@NonNull
	Handler displayDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isAdded() && isToday) {
				updateValue();
			}
		}
	};


	/**
	 * Schedules one wake-up broadcast to PlayReceiver an hour from now. Each call uses request
	 * code 1 and the same intent, so AlarmManager replaces any earlier alarm set here instead of
	 * adding another.
	 */
	public void onClickSetup() {

		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.HOUR, 1);

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Logger.log("Alarm Next " + sdf.format(cal.getTime()));


		Intent intent = new Intent(getActivity(), PlayReceiver.class);
		PendingIntent pi = PendingIntent.getBroadcast(getActivity(), 1, intent, 0);
		// Get the AlarmManager service
		AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);

		am.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pi);
	}
}
