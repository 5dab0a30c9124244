/*
 * Shows the latest sleep record from the paired wristband and syncs records with the band and a
 * server. On attach it syncs again if none has been recorded or at least 30 minutes have passed. A
 * good sync posts message 0 to syncHandler, which redraws the data; a failed sync, or a "PHONE" or
 * missing device, posts message 1, which may open the sleep tutorial. After a sync, while the
 * fragment is still attached, it asks the server for its latest sleep date and uploads only newer
 * local records. displayData merges every device's day report, keeps one record per time and fills
 * the arc and labels from the newest one.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.SleepInfo;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.example.seekarc_demo.SeekArc;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.SleepingGetLatestSleepDataTimeAPI;
import com.elbetra.Network.SleepingSaveSleepDataAPI;
import com.elbetra.WristbandSDK.WristbandAppHelper;
import com.elbetra.tool.ImageUtil;
import com.elbetra.tool.LogUtil;
import com.elbetra.tool.NetworkManager;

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

import ly.count.android.api.Countly;

public class Sleeping extends BaseFragment{
	private static String tag = "Sleeping";
	  
	/**
	 * Set only in onCreateView; displayData and getAllRecord read it, so neither may run before
	 * the view exists.
	 */
	WalkingSdkManager mgr;	
	private View v;
	private TextView tv_nap;
	private TextView tv_night;
	private TextView tv_turn;
	private TextView tv_hiQuaHour;
	private TextView tv_hiQuaMin;
	private TextView tv_totalHour;
	private TextView tv_totalMin;
	private SeekArc mSeekArc;
	/**
	 * Created lazily by showLoadingDialog and kept, so later calls reuse the same dialog.
	 */
	private ProgressDialog dialog;
	/**
	 * Created in onAttach only when null, so the helper outlives a detach and reattach of the same
	 * fragment.
	 */
	WristbandAppHelper mWristbandAppHelper;
	/**
	 * Shown by message 0 of syncHandler and dismissed by message 1, posted two seconds later.
	 */
	private AlertDialog mAlert = null;
	
	
	@Override
	public void onCreate(Bundle instance) {
		super.onCreate(instance);
	}
	
	/**
	 * Decides whether to sync with the band. The time of the last sync is kept under
	 * "sleepSyncPTime" as "yyyy-MM-dd HH:mm:ss". No stored value means sync now; otherwise sync
	 * only when at least 1,800,000 ms have passed. For example, a sync at 10:00:00 blocks another
	 * until 10:30:00.
	 */
	@Override
	public void onAttach(Activity activity) {		
		super.onAttach(activity);	

		LogUtil.i("sleeping", "onAttach checkNeedSyncDate ");
		if(mWristbandAppHelper == null)
			mWristbandAppHelper = new WristbandAppHelper(activity);
		
		// getActivity() is already set here because super.onAttach ran first.
		SharedPreferences settings = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        settings.edit();
        Date current = new Date();
        String previousSync = settings.getString("sleepSyncPTime", "");
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

       
        // An empty value means no sync has been recorded yet.
        if (previousSync.equals(""))
        {
        	Log.e("previousSync", "Yes");
        	checkNeedSyncData();
        }
        else
        {
        	Log.e("previousSync", "No");
        	// If the stored time will not parse, the exception is only printed and no sync starts.
        	try {
				Date syncPTime = sdf.parse(previousSync);
				Log.e("previousSync", current.getTime() + "  " + syncPTime.getTime());
				// sync again once 30 minutes have passed since the last sync
				if (current.getTime() - syncPTime.getTime() >= 30 * 60 * 1000)
				{
					Log.e("previousSync", ">30");
					checkNeedSyncData();
				}
				
			} catch (ParseException e1) {
				e1.printStackTrace();
			}        	
        } 
        
	}
	 
	/**
	 * Builds the view, sizes the arc for the screen density, sets the banner for the band mode and
	 * wires the buttons. On the first visit the panels slide in before data is shown; on later
	 * visits data is shown at once.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mgr = WalkingSdkManager.getInstance(getActivity());		
		v = inflater.inflate(R.layout.sleeping_fragment_main, container, false);		
		tv_hiQuaHour = (TextView) v.findViewById(R.id.hi_qua_sleep_hour);
		tv_hiQuaMin = (TextView) v.findViewById(R.id.hi_qua_sleep_minute);
		tv_totalHour = (TextView) v.findViewById(R.id.total_sleep_hour);
		tv_totalMin = (TextView) v.findViewById(R.id.total_sleep_minute);

		

		// The action bar is hidden for this screen; onHiddenChanged hides it again when the
		// fragment comes back into view.
		if (getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity)getActivity();
			act.hideActionBar();
		}

		
		// Like the other handlers here, the back button does nothing while the shared
		// Walking_fragment.tutorClick flag is set.
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				if (!Walking_fragment.tutorClick)
				if (getActivity() instanceof MainActivity)
				{
					((MainActivity)getActivity()).showSliderMenu(true);
				}					
			}});
		ImageView btn_stat = (ImageView) v.findViewById(R.id.sleep_stat_icon);
        btn_stat.setOnClickListener(new OnClickListener()
        {

			@Override
			public void onClick(View v) {
				// The fragment is hidden rather than replaced, and the transaction goes on the
				// back stack, so Back shows this same instance again with its state intact.
				if (!Walking_fragment.tutorClick)
				getActivity().getFragmentManager()
		 		.beginTransaction()
		 		.hide(Sleeping.this)
				.add(R.id.main_fragment, new Sleeping_stat())
				.addToBackStack("toSleepStat")
		 		.commit();					
			}        	
        });
        mSeekArc = (SeekArc) v.findViewById(R.id.seekArc);
        tv_turn = (TextView) v.findViewById(R.id.tv_shakeTime);
        tv_nap = (TextView) v.findViewById(R.id.tv_nap);
        tv_night = (TextView) v.findViewById(R.id.tv_nightsleep_time);
        // The arc writes its progress and comment into these four views itself, so they must be in
        // the inflated layout.
        mSeekArc.setTextViews((TextView) v.findViewById(R.id.seekArcProgress),(LinearLayout)v.findViewById(R.id.tv_remaining_step),(TextView) v.findViewById(R.id.tv_steps),(TextView) v.findViewById(R.id.tv_comment));
        mSeekArc.setMax(100);
		
		// Arc and progress stroke widths grow in three steps with density: up to 2.0 gives 40/30,
		// up to 3.0 gives 60/50, above that 80/70. A density of 2.5, for example, takes the middle
		// step.
		float dpi = getResources().getDisplayMetrics().density;
		 if(dpi<=2.0){
			 Log.e("dpi","here2.0");
	   		  mSeekArc.setArcWidth(40);
	   		  mSeekArc.setProgressWidth(30);
      	  }
		 
	     else  if(dpi<=3.0){
	    	 Log.e("dpi","here3.0");
	         mSeekArc.setArcWidth(60);

	       	 mSeekArc.setProgressWidth(50);         
	         
	     } else{	    	 
	    	 Log.e("dpi","here4.0");
	           mSeekArc.setArcWidth(80);

	       	   mSeekArc.setProgressWidth(70);
	     }       


		// Sleep mode with start and end flags marks the sleep span on the arc; touch inside the
		// arc is turned off.
		mSeekArc.setRoundedEdges(true);
		mSeekArc.setTouchInSide(false);
		mSeekArc.setSleepMode(true);		
		mSeekArc.addEndFlag(getResources().getDrawable(R.drawable.sleeping_icon_z_red),getResources().getDrawable(R.drawable.sleeping_icon_z_red) );
		mSeekArc.addStartFlag(getResources().getDrawable(R.drawable.sleeping_icon_z_blue));
        
        

		
		// These three containers are the ones the first-visit animation slides in, one after
		// another.
		final View cSeekArc = v.findViewById(R.id.seekArcContainer);
		final View cInfo = v.findViewById(R.id.infoContainer);
		final View iv = v.findViewById(R.id.image_banner_container);
		final ImageView view = (ImageView) v.findViewById(R.id.banner_icon);
		final ImageView bannner_icon_over = (ImageView) v.findViewById(R.id.banner_icon_over);

		getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);

		// Click action for the banner outside IDT mode: with no network it offers the Wi-Fi
		// picker, otherwise it logs an analytics event and opens WristbandWebView on the back
		// stack.
		View.OnClickListener bannerAction = new OnClickListener() { 
	        	@Override 
	        	public void onClick(View v) { 
	        		if (!Walking_fragment.tutorClick)
	        		{
	        		MainActivity act = (MainActivity)getActivity();
	        		// The cast to MainActivity comes before this check, so the handler expects to
	        		// be hosted by MainActivity.
	        		if(!act.hasInternetConnected()){
		        		Log.d("internet", "no internet connection");
		        		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
		        		MyAlertDialog.setTitle(act.getResources().getString(R.string.noNetwork));
		        		DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener(){
		        			public void onClick(DialogInterface dialog, int which){
		        				startActivity(new Intent("android.net.wifi.PICK_WIFI_NETWORK"));
		        		  }};
		        		 MyAlertDialog.setPositiveButton(act.getResources().getString(R.string.wifiSetting), OkClick);
		                 MyAlertDialog.setNegativeButton(act.getResources().getString(R.string.cancel),null );
		        		  MyAlertDialog.show();
	        		} else {
	        			// The event is recorded only when a connection exists, so offline taps are
	        			// not counted.
	        			CGAConstant.setCountlyAndEvent("Sleeping", "button_press", "Sleeping_Tip_Click", getActivity());

	        			getActivity().getFragmentManager()
	        	 		.beginTransaction()
	        	 		.hide(Sleeping.this)
	    				.add(R.id.main_fragment, new WristbandWebView())
	    				.addToBackStack("toWebView")
	        	 		.commit();	
		        		}        		
	        		}
	        	} 
	        }; 
	        
		// In IDT mode the banner shows a random sleep tip and is not clickable; otherwise it shows
		// a fixed banner that opens the web view.
		if (mWristbandAppHelper.getWristbandIsIDTMode())//IDT
		{
			bannner_icon_over.setVisibility(View.VISIBLE);
			TextView tv_banner = (TextView) v.findViewById(R.id.tv_banner);
			ImageView iv_banner = (ImageView) v.findViewById(R.id.image_banner);
			iv_banner.setBackgroundResource(R.drawable.sleep_tips_banner);
			// Math.random() * 11 lies in [0, 11), so % 11 leaves it unchanged and + 1 gives [1,
			// 12); the int cast then yields 1 to 11, each with equal chance. For example, 0.5
			// gives 5.5 + 1 = 6.5, which casts to 6.
			double i = (Math.random() * 11 ) % 11 + 1;
			Log.d("SING VALUE RANDONUM", (int)i+"");
			switch ((int) i) {
			case 1:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_01);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_01));
				break;
			case 2:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_02);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_02));
				break;
			case 3:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_03);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_03));
				break;
			case 4:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_04);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_04));
				break;
			case 5:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_05);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_05));
				break;
			case 6:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_06);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_06));
				break;
			case 7:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_07);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_07));
				break;
			case 8:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_08);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_08));
				break;
			case 9:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_09);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_09));
				break;
			case 10:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_10);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_10));
				break;
			case 11:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_11);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_11));
				break;
			default:
				bannner_icon_over.setBackgroundResource(R.drawable.sleep_tips_01);
				tv_banner.setText(getResources().getString(R.string.banner_sleeping_tips_01));
				break;
			}
			// Clearing the listener makes the tip banner inert, even if an earlier listener had
			// been set.
			iv.setOnClickListener(null);
		}
		else
		{
			// Hidden here, so captureShareImage saves this visibility and restores it after the
			// snapshot.
			bannner_icon_over.setVisibility(View.INVISIBLE);
			ImageView iv_banner = (ImageView) v.findViewById(R.id.image_banner);
			iv_banner.setBackgroundResource(R.drawable.sleeping_greenbanner);
			TextView tv_banner = (TextView) v.findViewById(R.id.tv_banner);
			tv_banner.setText(getResources().getString(R.string.wbanner_4th));
			iv.setOnClickListener(bannerAction);
		}	
		
		// "isBlur" marks that the intro animation has played; it is saved before the animation
		// starts, so it plays only once.
		SharedPreferences settings2 = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
        Editor ed = settings2.edit();
        boolean isBlur = settings2.getBoolean("isBlur", false);  
		Log.e("isBlurrrr", isBlur + "");
		if(!isBlur){
			ed.putBoolean("isBlur", true);	
			ed.commit();
			// Each panel starts 1.2 of its own height below its place and slides up with a slight
			// overshoot over one second.
			Animation amSA = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float) 1.2,
					Animation.RELATIVE_TO_SELF, 0.0f);
			amSA.setDuration(1000);
			amSA.setInterpolator(new OvershootInterpolator(0.5f));
			cSeekArc.startAnimation(amSA);
			
			Animation amInfo = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float) 1.2,
					Animation.RELATIVE_TO_SELF, 0.0f);
			amInfo.setDuration(1000);
			// The one-second start offset runs the info panel after the arc; the banner follows at
			// two seconds.
			amInfo.setStartOffset(1000);
			amInfo.setInterpolator(new OvershootInterpolator(0.5f));
			cInfo.setAnimation(amInfo);
			amInfo.startNow();		
			
			final Animation amIV = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, (float) 1.2,
					Animation.RELATIVE_TO_SELF, 0.0f);
			amIV.setDuration(1000);
			amIV.setStartOffset(2000);
			amIV.setInterpolator(new OvershootInterpolator(0.5f));
			iv.setAnimation(amIV);
			// One animation object drives both the banner and its tip overlay, so they move
			// together and share the listener below.
			bannner_icon_over.setAnimation(amIV);
			amIV.startNow();

			// Data and the share button are set up only when the last slide ends, so values appear
			// once every panel is in place.
			amIV.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationEnd(Animation animation) {
					displayData();
					mSeekArc.invalidate();
					
					ImageButton btn_share = (ImageButton) v.findViewById(R.id.btn_share);
					btn_share.setOnClickListener(new OnClickListener(){

						@Override
						public void onClick(View v) {
							// Setting the shared flag blocks this fragment's other handlers; this
							// class sets it but does not clear it.
							if (!Walking_fragment.tutorClick) {
								Walking_fragment.tutorClick = true;
								if (NetworkManager.checkInternetConnected(getActivity())) {
									Bundle budle = new Bundle();
									// The snapshot is written first, so the file exists before the
									// path is put in the bundle.
									boolean written = captureShareImage();
									
									budle.putString("share_message_string", getString(R.string.share_sleep_content));
									budle.putInt("share_image_path", R.drawable.share_heha_icon);
							 
									File mFile1 = Environment.getExternalStorageDirectory();
									String fileName = "sleeping.jpg";
									// This path is the same external-storage file that
									// captureShareImage writes, "sleeping.jpg" at the root.
									String sdPath = mFile1.getAbsolutePath().toString()+"/"+fileName;
									if (written)
										budle.putString("share_file_path", sdPath);				
									// The file path is only added when the JPEG was written, so
									// the share sheet gets no path after a failed write.
									MyUtilities.showActionSheet(getActivity(), Sleeping.this, budle, 1);
								}
							}
							
						}
					});
					
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationStart(Animation animation) {
				}
				
			});
		}
		else{
			// Later visits skip the animation and fill the data at once; the share handler matches
			// the one set after the animation.
			displayData();
			mSeekArc.invalidate();		
			
			ImageButton btn_share = (ImageButton) v.findViewById(R.id.btn_share);
			btn_share.setOnClickListener(new OnClickListener(){
	
				@Override
				public void onClick(View v) {
					if (!Walking_fragment.tutorClick) {
						Walking_fragment.tutorClick = true;
						if (NetworkManager.checkInternetConnected(getActivity())) {
							Bundle budle = new Bundle();
							boolean written = captureShareImage();
							
							budle.putString("share_message_string", getString(R.string.share_sleep_content));
							budle.putInt("share_image_path", R.drawable.share_heha_icon);
					 
							File mFile1 = Environment.getExternalStorageDirectory();
							String fileName = "sleeping.jpg";
							String sdPath = mFile1.getAbsolutePath().toString()+"/"+fileName;
							if (written)
								budle.putString("share_file_path", sdPath);				
							MyUtilities.showActionSheet(getActivity(), Sleeping.this, budle, 1);
						}
					}
					
				}
			});
		}
		
        // Refresh restarts the band in IDT mode; in both modes it resets and redraws the arc, but
        // it does not reload the labels.
        ImageButton btn_ref = (ImageButton) v.findViewById(R.id.btn_refresh);
        btn_ref.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				if (mWristbandAppHelper.getWristbandIsIDTMode())//IDT
				{
					mWristbandAppHelper.StartWristband();  	
		        	if (mSeekArc != null)
		        	{
		        		mSeekArc.resetProgress();
		        		mSeekArc.invalidate();	
		        	}
				}
				else if (mSeekArc != null)
	        	{
	        		mSeekArc.resetProgress();
	        		mSeekArc.invalidate();	
	        	}
				
			}  	
        });
        ImageButton btn_info = (ImageButton) v.findViewById(R.id.btn_info);
        // A touch listener, not a click listener, so the flag is set at press time before any
        // click handler runs.
        btn_info.setOnTouchListener(new OnTouchListener() {
    		@Override
    		public boolean onTouch(View v, MotionEvent event) {            
    		    if(event.getAction()== MotionEvent.ACTION_DOWN){            	
    		    	Walking_fragment.tutorClick = true;
    		    }
    		    else if(event.getAction()== MotionEvent.ACTION_UP){    
    		    	Intent myIntent = new Intent(getActivity(), tutorial_sleeping.class);
    		        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    		        startActivity(myIntent);
    		    }
    		    // Returning false leaves the event unconsumed, so the button's normal press
    		    // handling still runs.
    		    return false;
    		}
        });
		return v;
	}
	
	/**
	 * Writes the date line for a record time, or for today when given an empty string. The value
	 * passed in is "yyyy-MM-dd HH:mm:ss", but the "yyyy-MM-dd" parse reads only the leading date
	 * and ignores the rest.
	 */
	private void dayInfo(String dateStr){
		// date - "yyyy-MM-dd"
		LogUtil.i(tag, "date = " + dateStr);
		int mouth;
		Calendar myCalendar = Calendar.getInstance(); 
		// If parsing fails, the calendar keeps the current time, so today's date is shown.
		if(!dateStr.equals("")){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			try{
				Date date = sdf.parse(dateStr);
				myCalendar.setTime(date); 
				// Calendar.MONTH counts from 0, hence the + 1.
				mouth = myCalendar.get(Calendar.MONTH)+1;
			} catch(ParseException e){
				e.printStackTrace();
				mouth = myCalendar.get(Calendar.MONTH)+1;
			}
		}else
			mouth = myCalendar.get(Calendar.MONTH)+1;
		TextView dayTV = (TextView) v.findViewById(R.id.day_info);
		int day= myCalendar.get(Calendar.DAY_OF_MONTH);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday; each number is swapped for its
		// localised weekday string.
		String week=String.valueOf(myCalendar.get(Calendar.DAY_OF_WEEK)); 
		Log.e("sleeping", day+"");
		if("1".equals(week)){

			week =getResources().getString(R.string.sun);
		}else if("2".equals(week)){
	
			week =getResources().getString(R.string.mon);
		}else if("3".equals(week)){

			week =getResources().getString(R.string.tue);
		}else if("4".equals(week)){

			week =getResources().getString(R.string.web);
		}else if("5".equals(week)){

			week =getResources().getString(R.string.thur);
		}else if("6".equals(week)){

			week =getResources().getString(R.string.fri);
		}else if("7".equals(week)){

			week =getResources().getString(R.string.sta);
		}
		// The language setting defaults to "cn"; only "en" gets the day, short month, year form
		// with the weekday appended after the trailing space.
		if (getActivity().getSharedPreferences(login.LANGUAGE, Context.MODE_PRIVATE).getString("lang", "cn").equals("en"))
		{    
		    SimpleDateFormat sdFormat = new SimpleDateFormat("d MMM yyyy "); 
		    dayTV.setText(sdFormat.format(myCalendar.getTime())+week);

		}
		else
		{
			// Other languages get month number, month suffix, day, day suffix, then weekday, with
			// no year.
			dayTV.setText(mouth+""+getResources().getString(R.string.actionbar_month)+day+""+getResources().getString(R.string.actionbar_day)+week);
		}

	}
	/**
	 * Sets the background used behind the share snapshot. Theme 0 picks by the hour now, theme 1
	 * by fixed date ranges; any other theme leaves the background as it is.
	 */
	public void changeThemeBg(ViewGroup bg)
	{
        Date date = new Date();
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
        // The theme comes from "userTheme" in the shared preferences and defaults to 0.
        int themeId = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE).getInt("userTheme", 0);
        System.out.println("mainactivity themeId:" + themeId);
        Log.e("hour", date.getHours() + "");
        if (themeId == 0)
        {
        	// Hour bands: before 6, and 23, use the same drawable; 6–10, 11–17, 18–19 and 20–22
        	// each use their own. For example, 19:30 falls in 18–19.
        	if (date.getHours() < 6)
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_4_b);
        		bg.setBackground(d);
        	}     
        	else if (date.getHours() >= 6 && date.getHours() < 11)     
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_1_b);
        		bg.setBackground(d);
        	}     
                                                                        
        	else if (date.getHours() >= 11 && date.getHours() < 18)       	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_2_b);
        		bg.setBackground(d);
        	}

        	else if (date.getHours() >= 18 && date.getHours() < 20)       	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_3_b);
        		bg.setBackground(d);
        	}        	        	
        	else if (date.getHours() >= 20 && date.getHours() < 23)       	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_5_b);
        		bg.setBackground(d);
        	}        	        	
        	else if (date.getHours() >= 23)       	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_4_b);
        		bg.setBackground(d);
        	}        	        	
        	
        }
        else if (themeId == 1)
        {

            // The nine boundary dates mark eight ranges; each range runs from its own boundary up
            // to but not including the next.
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
			} catch (Exception e1) {
				e1.printStackTrace();
			}
        	
        	// The current moment has a time of day, so it matches a range mostly through
        	// after/before; a date before the first boundary matches nothing and sets no
        	// background.
        	if ((date.after(cDate1) && date.before(cDate2)) || (date.equals(cDate1)))        	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_8_b);
        		bg.setBackground(d);
        	}     
        	else if ((date.after(cDate2) && date.before(cDate3)) || (date.equals(cDate2)))       	 
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_1_b);
        		bg.setBackground(d);
        	}     
                                                                        
        	else if ((date.after(cDate3) && date.before(cDate4)) || (date.equals(cDate3)))      	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_2_b);
        		bg.setBackground(d);
        	}

        	else if ((date.after(cDate4) && date.before(cDate5)) || (date.equals(cDate4)))      	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_3_b);
        		bg.setBackground(d);
        	}        	        	
        	else if ((date.after(cDate5) && date.before(cDate6)) || (date.equals(cDate5)))      	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_4_b);
        		bg.setBackground(d);
        	}        	        	
        	else if ((date.after(cDate6) && date.before(cDate7)) || (date.equals(cDate6)))     	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_5_b);
        		bg.setBackground(d);
        	}        	        
        	else if ((date.after(cDate7) && date.before(cDate8)) || (date.equals(cDate7)))    	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_6_b);
        		bg.setBackground(d);
        	}        	        
        	else if ((date.after(cDate8) && date.before(cDate9)) || (date.equals(cDate8)))     	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_7_b);
        		bg.setBackground(d);
        	}        	        
        	else if (date.after(cDate9) || (date.equals(cDate9)))    	
        	{
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_8_b);
        		bg.setBackground(d);
        	}        	
        }		
	}
	
	/**
	 * Builds the shared picture. It shows the themed background, hides the buttons, banner and
	 * action bar, snapshots the fragment view, crops it, writes sleeping.jpg to external storage,
	 * then restores the views. Write failures are only logged; returns whether the file was written.
	 */
	public boolean captureShareImage()
	{
		ViewGroup bg = (ViewGroup) v.findViewById(R.id.rl_bg);
		// The themed background is shown only for the snapshot and hidden again at the end.
		changeThemeBg(bg);
		bg.setVisibility(View.VISIBLE);
	

		ViewGroup image_banner_container = (ViewGroup) v.findViewById(R.id.image_banner_container);
		// Heights are read before the views are set to GONE; the crop below uses them.
		int image_banner_container_height = image_banner_container.getHeight();
		image_banner_container.setVisibility(View.GONE);

		ViewGroup info_btn_layout = (ViewGroup) v.findViewById(R.id.info_btn_layout);
		info_btn_layout.setVisibility(View.INVISIBLE);
		
		ViewGroup share_btn_layout = (ViewGroup) v.findViewById(R.id.share_btn_layout);
		share_btn_layout.setVisibility(View.INVISIBLE);
		
		ViewGroup refresh_btn_layout = (ViewGroup) v.findViewById(R.id.refresh_btn_layout);
		refresh_btn_layout.setVisibility(View.INVISIBLE);
		
		ImageView banner_icon_over = (ImageView) v.findViewById(R.id.banner_icon_over);
		// The overlay's visibility is saved because it differs by band mode, and it is restored
		// from this value.
		int isVisible = banner_icon_over.getVisibility();
		
		banner_icon_over.setVisibility(View.INVISIBLE);
		
		View action_bar = v.findViewById(R.id.action_bar);
		
		int action_bar_height = action_bar.getHeight();
		
		action_bar.setVisibility(View.GONE);

		v.setDrawingCacheEnabled(true);		
		// With the drawing cache on, getDrawingCache returns a bitmap of the whole fragment view
		// for cropping.
		Bitmap bitMap_full = getView().getDrawingCache();		
	    
		// crop away the action bar and the banner area
		Bitmap bitMap = Bitmap.createBitmap(bitMap_full, 0, action_bar_height, bitMap_full.getWidth(), bitMap_full.getHeight()-image_banner_container_height-action_bar_height);
		// The crop starts below the action bar and cuts the banner height off the bottom. For
		// example, a 1920-pixel view with a 150-pixel bar and a 300-pixel banner gives a strip
		// from y = 150, 1470 pixels tall.
		File mFile1 = Environment.getExternalStorageDirectory();
		String fileName = "sleeping.jpg";
		File mFile2 = new File(mFile1, fileName);
        FileOutputStream outStream = null;
        boolean written = false;
        try {
			outStream = new FileOutputStream(mFile2);
			// written follows what compress reports; any exception leaves it false, and the
			// finally block closes the stream if it is still open.
			written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);

			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (outStream != null) try { outStream.close(); } catch (IOException e) { e.printStackTrace(); }
		}				

		// Every view hidden for the snapshot is put back, so the screen looks unchanged after
		// sharing.
		bg.setVisibility(View.GONE);
		image_banner_container.setVisibility(View.VISIBLE);
		info_btn_layout.setVisibility(View.VISIBLE);
		share_btn_layout.setVisibility(View.VISIBLE);
		refresh_btn_layout.setVisibility(View.VISIBLE);
		banner_icon_over.setVisibility(isVisible);
		
		action_bar.setVisibility(View.VISIBLE);
		
		return written;
	}
	
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs when the fragment is shown again, such as after Back from the stats or web view, to
        // hide the action bar once more.
        if (!hidden && getActivity() instanceof MainActivity){
			((MainActivity)getActivity()).hideActionBar();
        }
        
    }
	/**
	 * Handles sync results: 0 follows a good band sync, 1 a failed sync or a "PHONE" or missing
	 * device. Message 0 can post 1 itself, two seconds later.
	 */
	final Handler syncHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after the fragment has left its activity are dropped, since
			// every branch needs the activity.
			if (getActivity() != null)
			{
			switch (msg.what) {
			case 0:
			{
				// The view may not exist yet, because a sync can start in onAttach before
				// onCreateView.
				if (mSeekArc != null)
				{
				displayData();	
        		mSeekArc.resetProgress();
        		mSeekArc.invalidate();	
				}			

				SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
				SharedPreferences.Editor PEs = ss.edit();
				boolean sleepTutor = ss.getBoolean("firstTimesleepWristband", false);
				// The one-off dialog needs both the MyUtilities.showDialog flag and
				// "firstTimesleepWristband" in the "gloabl" preferences; both are cleared so it is
				// shown once.
				if (MyUtilities.showDialog && sleepTutor)
				{
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());			
						alertDialog.setMessage(getActivity().getString(R.string.sleeping_dialog));	
					
					mAlert = alertDialog.create(); 
					
					mAlert.show();			        
					MyUtilities.showDialog = false;
					PEs.putBoolean("firstTimesleepWristband", false);
					PEs.commit();
					// Posting message 1 two seconds later closes the dialog and may then open the
					// tutorial.
					syncHandler.sendEmptyMessageDelayed(1, 2000);
				}

				break;
			}
			case 1:
			{
				
				// Dismisses the dialog shown by message 0, if one was shown.
				if (mAlert != null)
					mAlert.dismiss();
				
				Log.d("sing value", "1");
				
				SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
				SharedPreferences.Editor PEs = ss.edit();
		        // "sleepTutor" is cleared before the tutorial starts, so it opens at most once per
		        // setting of the flag.
		        boolean sleepTutor = ss.getBoolean("sleepTutor", false);
		        if (sleepTutor)
		        {
		        	PEs.putBoolean("sleepTutor", false);
		        	PEs.commit();
			        Intent myIntent = new Intent(getActivity(), tutorial_sleeping.class);
			        myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			        startActivity(myIntent);		        
		        }
				break;
			}
			default:
				break;
			}
			}
		}
	};  
	/**
	 * Resets and redraws the arc only when the fragment is not added to an activity; while added,
	 * messages do nothing.
	 */
	Handler syncWristBandDBHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {	
			
			if (!isAdded())
				if (mSeekArc != null)
				{
				mSeekArc.resetProgress();
        		mSeekArc.invalidate();				
				}
				
		}
	};
	
	/**
	 * Merges every device's day report, keeps one record per time, and shows the newest. With no
	 * records it shows today's date and puts the arc in its no-data state.
	 */
	public void displayData(){
		List<Device> deviceList = mgr.getDeviceList();
        List<SleepInfo> data = new ArrayList<SleepInfo>();
        // One list gathers records from all devices, so equal times from different devices meet in
        // the duplicate pass.
        for (Device device:deviceList) {
        	String uuid = device.getUuid();
        	List<SleepInfo> dataSet = mgr.requestDeviceSleepReport(ReportType.TYPE_DAY, uuid);
        		Log.e("sleepList", uuid);

        	for (SleepInfo record : dataSet) {
        		Log.e("sleepList", record.getTime() + "  " + record.getInbedDuration() + "   " + record.getQualitySleep());
                data.add(record);
            }
        }
        // Times are compared as strings; for the "yyyy-MM-dd HH:mm:ss" form parsed below, this
        // matches time order, so the last element is the newest.
        Collections.sort(data, new Comparator<SleepInfo>(){
            @Override
            public int compare(SleepInfo record1, SleepInfo record2) {
                return record1.getTime().compareTo(record2.getTime());
            }
        });
        // of records sharing the same time, keep the one with the longest in-bed duration
        int i = 0;
		    
		// After a removal i stays put, so a third record with the same time is compared too. For
		// example, two at one time with 7.0 h and 7.5 h in bed keep the 7.5 h one; a tie keeps the
		// earlier one.
		while(i<data.size()-1)	
		    {    
	    	SleepInfo previous = data.get(i);
	    	SleepInfo next = data.get(i+1);
	    	if (previous.getTime().equals(next.getTime()))
	    	{
	    		if (previous.getInbedDuration() < next.getInbedDuration())
	    			data.remove(i);
	    		else	    		
	    			data.remove(i+1);
	    	}
	    	else
	    		i++;
		    }	    
		    
        if (data.size()>0){
        	
        	SleepInfo info = data.get(data.size()-1);	   
        	
        	// MyUtilities.isSleepRun is false the first time a given newest record is shown and
        	// true on each later display of that same record.
        	if (!MyUtilities.previousDate.equals(info.getTime()))
        	{
        		MyUtilities.isSleepRun = false;   
        		MyUtilities.previousDate = info.getTime();
        	}
        	else
        	{
        		MyUtilities.isSleepRun = true;
        	} 

        	Log.e("sleep time", info.getTime());
        	// Hours and minutes are split from a fractional hour count. For example, 6.75 h rounds
        	// to 405 min, so it shows 6 h 45 min.
        	int hiQuaHour = Math.round(info.getQualitySleepHour()*60) / 60;
        	int hiQuaMin = Math.round(info.getQualitySleepHour()*60) % 60;
        	int totalHour = Math.round(info.getInbedDuration()*60) / 60;
        	int totalMin = Math.round(info.getInbedDuration()*60) % 60;
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            
            // This parse fills c, which nothing below reads; the labels use c2.
            try {
				c.setTime(sdf2.parse(info.getTime()));
			} catch (ParseException e2) {
				e2.printStackTrace();
			}
            Log.e("sleeping", info.getTime());
            // dayInfo reads just the date part of this time string.
            dayInfo(info.getTime());
            // The quality value is rounded onto the 0–100 arc range set in onCreateView.
            mSeekArc.setProgress(Math.round(info.getQualitySleep()));
            Log.e("sleeping getQualitySleep", info.getQualitySleep() + "");
            Log.e("sleeping getHour", info.getSleepHour() + "");
            tv_hiQuaHour.setText(hiQuaHour+"");
            tv_hiQuaMin.setText(hiQuaMin+"");
            // Clears any earlier no-data state now that a record exists.
            mSeekArc.setNoData(false);
            tv_totalHour.setText(totalHour+""); 
            tv_totalMin.setText(totalMin+"");
            tv_turn.setText(info.getTurns() + "");
            
            Log.e("sleep Hr", "time = " + info.getTime());
            Log.e("sleep Hr", "InbedDuration  = " + info.getInbedDuration());
                      
            TextView tvNap = (TextView) v.findViewById(R.id.tv_nap);
            String[] s = info.getTime().split(" ");
            TextView tvNT = (TextView) v.findViewById(R.id.tv_nightsleep_time);
            
            float inBedDuration = info.getInbedDuration();
            String avHr = String.format("%02d:%02d", (int) inBedDuration, (int) (inBedDuration*60%60));

            
            Calendar c2 = Calendar.getInstance();
	        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	        
	        SimpleDateFormat displayFormat = new SimpleDateFormat("HH:mm");
            

	        Log.e("sleeping", info.getTime() + " ");
            try {
            	
            	c2.setTime(sdf.parse(info.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
 
            // record time is the wake time; subtracting the in-bed duration gives the sleep start
            tvNT.setText(displayFormat.format(c2.getTime()));
            // For example, a 07:30 record with 7.75 h in bed gives 465 min, so 7 h 45 min back is
            // 23:45; Calendar rolls back into the day before.
            c2.add(Calendar.HOUR_OF_DAY, -totalHour);
            c2.add(Calendar.MINUTE, -totalMin);

            tvNap.setText(displayFormat.format(c2.getTime()));
        }else {
            // With no records, today's date is shown; the text labels are not changed here.
            dayInfo("");
            mSeekArc.setNoData(true);
        }
        
    }
    /**
     * Builds the syncing spinner once and keeps it in the dialog field.
     */
    private void showLoadingDialog(){
    	if(dialog==null){
        	dialog =  ProgressDialog.show(getActivity(), "", 
        			getActivity().getResources().getText(R.string.wristband_setting_syncing), true, false);
        	dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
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
     * Posts message 1 at once when the active device has no uuid or is "PHONE"; in IDT mode it
     * then syncs with the band. It gets its own SDK instance because mgr may not be set yet when
     * onAttach calls this.
     */
    private void checkNeedSyncData()
    {
    	WalkingSdkManager sdk = WalkingSdkManager.getInstance(getActivity());
		// Called twice; the null check on the first uuid guards the equals call on the second.
		if (sdk.requestActiveDeviceConnection().getUuid() != null)
		{
			if (sdk.requestActiveDeviceConnection().getUuid().equals("PHONE"))
				syncHandler.sendEmptyMessage(1);		
		}
		else
		{
			syncHandler.sendEmptyMessage(1);	
		}
		

		
		// Outside IDT mode no band sync starts and sleepSyncPTime is not updated.
		if (mWristbandAppHelper.getWristbandIsIDTMode())//IDT
		{
			// The activity is captured now because the callback may run after the fragment has
			// left it, when getActivity() would return null.
			final Activity syncActivity = getActivity();
			((MainActivity)getActivity()).syncData(getActivity(), new WristbandCallBack<Boolean>() {
				@Override
				public void callback(int errorCode, Boolean t) {
					Log.d("sing value", "syncHandler.sendEmptyMessage(t ? 0 : 1)");
					// A true result maps to message 0 (refresh and dialog), false to message 1
					// (tutorial check).
					syncHandler.sendEmptyMessage(t ? 0 : 1);
					// The sync time is saved whatever the result, so a failed sync also delays the
					// next one by 30 minutes.
					SharedPreferences settings = syncActivity.getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
			        Editor ed = settings.edit();					

			        Date current = new Date();
			        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");	
			        ed.putString("sleepSyncPTime", sdf.format(current));
			        ed.commit();	
			        
			        // The upload only starts while the fragment is still attached, since
			        // getLatestSleepDateTime needs the activity.
			        if (getActivity() != null)
			        	getLatestSleepDateTime();
				}

			}, true , WristbandAppHelper.SyncType.Sleeping);			
		}
		
    }
   
    /**
     * Asks the server for its latest stored sleep date and uploads local records newer than it.
     * Errors and non-zero codes are only logged; nothing is retried.
     */
    public void getLatestSleepDateTime()
    {
    	SleepingGetLatestSleepDataTimeAPI data = new SleepingGetLatestSleepDataTimeAPI(getActivity());
    	data.setApiDataResponeInterface(new APIDataResponeInterface(){

			@Override
			public void onResponse(String response) {
				Log.e("Latest Sleep Date Time", response.toString()); 

				Gson g = new Gson();
				Sleep_GsonModel_GetLatestSleep j = g.fromJson(response.toString(),Sleep_GsonModel_GetLatestSleep.class);
				Log.d("Latest Sleep Date Time", "ErrorCode" + j.getErrorCode() + "  ");
				// An error code of 0 is the only case that leads to an upload.
				if (j.getErrorCode() == 0)
				{
					List<Sleep_GsonModel_sleepData> sleepData = getAllRecord();
					final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");	
					// An empty result sends every local record; otherwise records are filtered by
					// date.
					String date = j.getResult();
					List<Sleep_GsonModel_sleepData> target;
					// upload only the records newer than the latest date on the server
					if (!date.equals(""))
					{					
						target = new ArrayList<Sleep_GsonModel_sleepData>();
						Date latest = null;					
						try {
							latest = sdf.parse(date);
						} catch (ParseException e1) {
							e1.printStackTrace();
						}					        
						for (Sleep_GsonModel_sleepData record : sleepData)
						{					
				        	Date recordDate = null;	
				        	
				        	try {
				        		// Sleep dates hold "yyyy-MM-dd HH:mm:ss", but this parse keeps
				        		// only the day, so records are compared at day precision.
				        		recordDate = sdf.parse(record.getSleepDate());
							} catch (ParseException e1) {
								e1.printStackTrace();
							}
				 
							// before() is strict, so a record on the server's latest day is
							// skipped and only later days are sent. For example, a record at 23:00
							// on that same day parses to its midnight and is not sent.
							if (latest.before(recordDate))
								target.add(record);													
						}					
					}
					else
					{
						target = sleepData;
					}
									
					// No request is sent when nothing is newer.
					if (target.size() > 0)
						saveSleepData(target);
				}
				else
				{
					Log.e("Latest Sleep Date Time error code", j.getErrorCode()+"");
					Log.e("Latest Sleep Date Timeerror msg", j.getErrorMessage());
				}			
			}

			@Override
			public void onErrorResponse(VolleyError error) {						
				Log.e("Latest Sleep Date Time", error.toString());
			}});   	
		data.getAPIData();
    }
    
    /**
     * Sends the given records to the server as one JSON array; failures are only logged.
     */
    public void saveSleepData(List<Sleep_GsonModel_sleepData> list)
    {
    	SleepingSaveSleepDataAPI data = new SleepingSaveSleepDataAPI(getActivity());
    	
    	HashMap<String, String> params = new HashMap<String, String>();
    	
    	Gson g = new Gson();
    	Sleep_GsonModel_SleepInfo sgs = new Sleep_GsonModel_SleepInfo();
    	sgs.setList(list);
    	
		// Gson turns the list into a JSON array, sent as form field "p".
		String str_list =  g.toJson(list);

		Log.e("Latest Sleep Date Time", str_list);
    	params.put("p", str_list);
    	data.setParams(params);
    	data.setApiDataResponeInterface(new APIDataResponeInterface(){

			@Override
			public void onResponse(String response) {
				Log.e("Latest Sleep Date Time", response.toString());  
				Gson g = new Gson();
				Sleep_GsonModel_GetLatestSleep j = g.fromJson(response.toString(),Sleep_GsonModel_GetLatestSleep.class);
				Log.d("Latest Sleep Date Time", "ErrorCode" + j.getErrorCode() + "  ");
				// The response reuses the latest-date model, read only for its error code and
				// message.
				if (j.getErrorCode() != 0)
				{
					Log.e("Latest Sleep Date Time error code", j.getErrorCode()+"");
					Log.e("Latest Sleep Date Timeerror msg", j.getErrorMessage());
				}	    	
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {	    						
				Log.e("Latest Sleep Date Time", error.toString());
			}});  

    	data.getAPIData();
    	
    }
    
    /**
     * Converts each device's day records into upload records tagged with the device uuid and
     * ApplicationController.userID, sorted by date with one record per date.
     */
    public List<Sleep_GsonModel_sleepData> getAllRecord()
	{
		mgr.requestActiveDeviceConnection();
		List<Device> deviceList = mgr.getDeviceList();
        List<Sleep_GsonModel_sleepData> sleepData = new ArrayList<Sleep_GsonModel_sleepData>();
        for (Device dh:deviceList) {
        	String uuid = dh.getUuid();
        	List<SleepInfo> dataSet = mgr.requestDeviceSleepReport(ReportType.TYPE_DAY, uuid);
        	Log.e("sleepList", uuid);
        	for (SleepInfo record : dataSet){
        		Log.e("sleepList", record.getTime() + "  " + record.getInbedDuration() + "   " + record.getQualitySleep());
        		Sleep_GsonModel_sleepData r = new Sleep_GsonModel_sleepData();
        		r.setQualitySleepHours(record.getQualitySleepHour());
        		r.setSleepDate(record.getTime());
        		// Efficiency is the quality value rounded to a whole number, the same rounding
        		// displayData uses for the arc.
        		r.setSleepEffciency(Math.round(record.getQualitySleep()));
        		r.setSleepHours(record.getInbedDuration());
        		r.setTurns(record.getTurns());
        		r.setWristbandId(uuid);
        		r.setUserId(ApplicationController.userID);
        		sleepData.add(r);
            }
        }
        // String order on the date text; the duplicate pass below depends on equal dates being
        // next to each other.
        Collections.sort(sleepData, new Comparator<Sleep_GsonModel_sleepData>(){
            @Override
            public int compare(Sleep_GsonModel_sleepData record1, Sleep_GsonModel_sleepData record2) {
                return record1.getSleepDate().compareTo(record2.getSleepDate());
            }
        });
        
        // of records sharing the same date, keep the one with the most sleep hours
        int i = 0;
        while(i<sleepData.size()-1)
        {
        	Sleep_GsonModel_sleepData previous = sleepData.get(i);
        	Sleep_GsonModel_sleepData next = sleepData.get(i+1);
        	// Like displayData, i stays put after a removal; the record with more sleep hours
        	// stays, and a tie keeps the earlier one.
        	if (previous.getSleepDate().equals(next.getSleepDate()))
        	{
        		if (previous.getSleepHours() < next.getSleepHours())
        			sleepData.remove(i);
        		else	    		
        			sleepData.remove(i+1);
        	}
        	else
        		i++;
        }

		return sleepData;		
	}
    
    /**
     * Short toast centred on screen, built from the application context.
     */
    public void showToast(String msg) {
		Toast toast = Toast.makeText(getActivity().getApplicationContext(), msg, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
    }
    
    /**
     * Starts the Countly and Google Analytics sessions and records the "Sleeping_Home" screen;
     * onStop ends both sessions.
     */
    @Override
    public void onStart() {

    	super.onStart();
    	Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
    	CGAConstant.setCountlyAndScreen("Sleeping_Home", getActivity());
	  }
	  @Override
	  public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());

	  }	
}
