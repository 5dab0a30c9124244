/*
 * Shows today's walking progress (steps, distance, calories and active time) on an arc gauge and
 * three text fields, with share, info, refresh, banner and badge-flag actions on top. Step data
 * comes from LoadDataAsyncTask (started by refreshData) or from the loader callbacks. It then goes
 * into displayData, which caches it in the static currentStepInfo and copies it into the
 * WalkingData singleton through updateStepInfo. displayData then posts to displayDataHandler, so
 * updateValue paints the views on the main thread. The cache is dropped when getCurrentStepInfo
 * sees a new calendar day or after a wristband sync finishes, so the next load asks the SDK again.
 * onResume and onHiddenChanged reset the arc and reload each time the screen comes back, and views
 * stay null until onCreateView has run.
 */
package com.elbetra.IDT_Wristband;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.AsyncTaskLoader;
import android.content.Context;
import android.content.DialogInterface;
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
import android.os.Message;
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

import com.zenmeria.walking.sdk.ReportType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.wristband.idt.WristbandCallBack;
import com.example.seekarc_demo.SeekArc;
import com.google.analytics.tracking.android.EasyTracker;
import com.ralbero.R;
import com.elbetra.WristbandSDK.WristbandAppHelper;
import com.elbetra.tool.BluetoothManagerD;
import com.elbetra.tool.ImageUtil;
import com.elbetra.tool.NetworkManager;
import com.sina.weibo.sdk.utils.LogUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;

import ly.count.android.api.Countly;

public class Walking_fragment extends BaseFragment implements
LoaderManager.LoaderCallbacks<StepInfo>{

	/**
	 * Log tag taken from the class name, shared by all instances because it is static.
	 */
	private static String				tag					= Walking_fragment.class.getSimpleName();
	/**
	 * Wristband mode helper, built in onAttach and built again in onCreateView; the refresh button
	 * and checkNeedSyncData read its mode flags.
	 */
	WristbandAppHelper appWristbandHelper;

    /**
     * Arc gauge whose maximum is set to 10000 steps in onCreateView; every progress update goes
     * through it.
     */
    private SeekArc mSeekArc;
    private TextView mSeekArcProgress;
    
	private TextView tv_distance,tv_calories,tv_time;
	private View parentView;
    /**
     * Static, so the last loaded steps outlive a recreated fragment and are shared by every
     * instance. It is set by cacheStepInfo. Null means the next LoadDataAsyncTask or loader run
     * queries the SDK instead of reusing a value.
     */
    private static StepInfo				currentStepInfo		= null;
    private static StepInfo				firstStepInfo		= null;
	/**
	 * Static flag set by a share tap and by pressing the info button. While it is true, share
	 * taps, the banner tip action and the loop over the 5000 and 8000 flags are skipped, but the
	 * end flag check still runs.
	 */
	public static boolean tutorClick=false;
	 SharedPreferences settings;
	 
	 /**for clearing the cached step info when the day changes**/
	private static SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd");
	/**
	 * Day string, in the dataFormat pattern, from the previous getCurrentStepInfo call; it stays
	 * null until the first call, so that call never clears the cache.
	 */
	private static String perDate = null;
	/**
	 * Day string of the current getCurrentStepInfo call, compared against perDate and then copied
	 * into it.
	 */
	private static String nowDate = null;
	
	/**
	 * On any message, asks MainActivity to sync step data from the wristband. The Boolean result
	 * is forwarded as what = 0 for success and 1 for failure. syncWristBandDBHandler ignores what,
	 * so either outcome leads to a reload.
	 */
	Handler syncWristBandDBDelayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
        	// Once the fragment is detached, getActivity() returns null, so the cast and the sync
        	// call are skipped.
        	if (!isAdded()) {
				return;
			}
        	((MainActivity)getActivity()).syncData(getActivity(), new WristbandCallBack<Boolean>(){
        	    @Override
        	    public void callback(int errorCode, Boolean t) {
        	        syncWristBandDBHandler.sendEmptyMessage(t?0:1);
        	    }
        	}, false , WristbandAppHelper.SyncType.Step);
        }
    };
    
	/**
	 * Runs after a wristband sync and redraws from fresh data: it empties the arc, drops the
	 * cached step info, then reloads.
	 */
	Handler syncWristBandDBHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (!isAdded()) {
				return;
			}
			
			if (mSeekArc!=null) {
				mSeekArc.resetProgress();
				mSeekArc.invalidate();
			}
		
			// The cache has to be cleared before refreshData, or LoadDataAsyncTask would hand back
			// the pre-sync cached values instead of asking the SDK.
			clearStepInfoCache();	
			
			LogUtil.i(MainActivity.STEPTAG, "syncWristBandDBHandler refreshData()");
			refreshData();
		} 
	};
	
	/**
	 * Created with the no-argument Handler constructor, so it runs on the looper of the thread
	 * that built the fragment. This lets displayData be called from a background callback while
	 * updateValue still touches the views on that thread.
	 */
	Handler displayDataHandler = new Handler(){
		@Override
			public void handleMessage(Message msg) {
				if (!isAdded()) {
					return;
				}
				
				updateValue();
			}
	};
	/**
	 * Seeds WalkingData from the cached step info, or zeros when nothing is cached, then empties
	 * the arc and paints it if attached. It reads currentStepInfo directly, so unlike
	 * getCurrentStepInfo it does not check for a day change.
	 */
	private void InitWrisbandData() {
		LogUtil.i(tag, "Step "+WalkingData.getInstance().step+" distance "+WalkingData.getInstance().distance);
		if (currentStepInfo!=null) {
			updateStepInfo(currentStepInfo.getSteps(),currentStepInfo.getKilometer(), currentStepInfo.getHour(),currentStepInfo.getCalories());
		}
		else {
			updateStepInfo(0, 0.0f, 0.0f,0.0f);
		}
		if(mSeekArc != null){
			mSeekArc.resetProgress();
		}
		if (isAdded()) {
				updateValue();
		}			
	}
	
	/**
	 * SDK manager used by setAlertVisible for the active device and by checkContinue for the
	 * weekly report.
	 */
	private WalkingSdkManager mgr = WalkingSdkManager.getInstance(getActivity());
	/**
	 * Shows or hides the activity's red alert bar with the given text. It returns without change
	 * when there is no activity, no active device, an active device whose uuid is "PHONE", or no
	 * bar in the layout. The text is set even when hiding.
	 */
	public void setAlertVisible(boolean ON, String msg) {
		RelativeLayout alertView;
		if(getActivity() != null){
		alertView = (RelativeLayout)getActivity().findViewById(R.id.alert_red);
		
		//check phone mode
		Device d = mgr.requestActiveDeviceConnection() ;
		if(d == null || d.getUuid().equals("PHONE") || alertView == null)return;
		
			TextView red_bar_tv = (TextView)alertView.findViewById(R.id.red_bar_tv);
			red_bar_tv.setText(msg);
			
		    if (ON) {
		        alertView.setVisibility(View.VISIBLE);
		    } else {
		        alertView.setVisibility(View.INVISIBLE);
		    }
		}
	}
	
    /**
     * Inflates the layout, configures the arc, then takes one of two paths. On first run it plays
     * a staggered slide-in and wires the controls only when the animation ends. Otherwise it wires
     * them at once. It finally loads the cached values and fills the banner according to IDT mode.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			MainActivity
			.checkActionBar();
		appWristbandHelper = new WristbandAppHelper(getActivity());
		
        
        parentView = inflater.inflate(R.layout.walking_fragment_layout, container, false);

        mSeekArc = (SeekArc) parentView.findViewById(R.id.seekArc);
        mSeekArcProgress = (TextView) parentView.findViewById(R.id.seekArcProgress);
        tv_distance = (TextView) parentView.findViewById(R.id.tv_distance);
        tv_calories = (TextView) parentView.findViewById(R.id.tv_calories);
        tv_time = (TextView) parentView.findViewById(R.id.tv_time);
        
        mSeekArc.setTextViews((TextView)parentView.findViewById(R.id.seekArcProgress),(TextView)parentView.findViewById(R.id.tv_remaining_step),(TextView)parentView.findViewById(R.id.tv_steps),(TextView)parentView.findViewById(R.id.tv_comment));
        // 10000 matches the end flag added below and the goal that checkContinue counts a day as
        // reaching.
        mSeekArc.setMax(10000);
        float x=getResources().getDisplayMetrics().density; //x is density of screen
        // With the density thresholds, for example, 1.5 gives arc 40 and progress 30, 2.5 gives 60
        // and 50, and 3.5 gives 80 and 70; the progress stroke is always 10 thinner than the arc.
        if(x<= 2.0){// arc widths grow with screen density
        Log.e("dpi", "here2.0");
        mSeekArc.setArcWidth(40);
        mSeekArc.setProgressWidth(30);
        }else if (x<=3.0){
        Log.e("dpi", "here3.0");
        mSeekArc.setArcWidth(60);
        mSeekArc.setProgressWidth(50);
        }else{
        Log.e("dpi", "here4.0");
        mSeekArc.setArcWidth(80);
        mSeekArc.setProgressWidth(70);}
        
        mSeekArc.setRoundedEdges(true);
        mSeekArc.setTouchInSide(false);
        mSeekArc.setSleepMode(false);
        
        View cSeekArc = parentView.findViewById(R.id.seekArcContainer);
        View cInfo = parentView.findViewById(R.id.infoContainer);
        View iv = parentView.findViewById(R.id.image_banner_container);
        
        ImageView bannner_icon_over = (ImageView) parentView.findViewById(R.id.banner_icon_over);
		SharedPreferences settings = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed=settings.edit();
		// The isBlur preference is false only until the first creation. It is then stored as true,
		// so the entrance animation plays once and later creations take the else branch.
		boolean isBlur = settings.getBoolean("isBlur", false);
		Log.e("isBlurrrr", ""+isBlur);
		if(isBlur==false){
			ed.putBoolean("isBlur", true);
			ed.commit();
			// Each container starts 1.2 parent heights below its place and slides up with a slight
			// overshoot. The arc runs from 0 to 1000 ms, the info block from 1000 to 2000 ms and
			// the banner from 2000 to 3000 ms.
			Animation amSA = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT ,0.0f, 
					Animation.RELATIVE_TO_PARENT, 1.2f,Animation.RELATIVE_TO_PARENT , 0.0f);
			amSA.setDuration(1000);
			amSA.setInterpolator(new OvershootInterpolator(0.5f));
			cSeekArc.startAnimation(amSA);
			
			
			Animation amInfo = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT ,0.0f, 
					Animation.RELATIVE_TO_PARENT, 1.2f,Animation.RELATIVE_TO_PARENT , 0.0f);
			amInfo.setDuration(1000);
			amInfo.setStartOffset(1000);
			amInfo.setInterpolator(new OvershootInterpolator(0.5f));
			// setAnimation followed by startNow starts the clock now, so the 1000 ms start offset
			// counts from this point rather than from the next draw.
			cInfo.setAnimation(amInfo);
			amInfo.startNow();
			
			
			Animation amIV = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT,0.0f,Animation.RELATIVE_TO_PARENT ,0.0f, 
					Animation.RELATIVE_TO_PARENT, 1.2f,Animation.RELATIVE_TO_PARENT , 0.0f);
			ImageView view = (ImageView) (parentView.findViewById(R.id.banner_icon));
			
			amIV.setDuration(1000);
			amIV.setStartOffset(2000);
			amIV.setInterpolator(new OvershootInterpolator(0.5f));
			iv.setAnimation(amIV);
			// The same animation instance is set on the banner container and the icon overlay, so
			// both move in step.
			bannner_icon_over.setAnimation(amIV);
			
	        amIV.startNow();
	        // Everything set up in onAnimationEnd exists only after the 3-second sequence ends.
	        // Until then the share button has no listener, the arc has no flags and the tutorial
	        // is not launched.
	        amIV.setAnimationListener(new Animation.AnimationListener(){
				public void onAnimationEnd(Animation animation) {
					ImageButton btn_share = (ImageButton) parentView.findViewById(R.id.btn_share);
					btn_share.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if(!tutorClick){
								tutorClick=true;
								Boolean internetConnected = NetworkManager.checkInternetConnected(getActivity());
								if (internetConnected) {	
								
										Bundle budle = new Bundle();
										// The snapshot is written first, and its path is added
										// only when writing succeeded. On failure the action sheet
										// gets just the message string and the drawable.
										boolean written = captureShareImage();
										budle.putString("share_message_string", getString(R.string.share_walk_content));
										budle.putInt("share_image_path", R.drawable.share_heha_icon);
										File mFile1 = Environment.getExternalStorageDirectory();
										String fileName ="walking.jpg";
										String sdPath = mFile1.getAbsolutePath().toString()+"/"+fileName;
										if (written)
											budle.putString("share_file_path", sdPath);
										
										MyUtilities.showActionSheet(getActivity(), Walking_fragment.this,budle,0);
										
								}
							}
						}
					});
					
			        
			        mSeekArc.setProgress((int)WalkingData.getInstance().step);
			        // setPrevious receives the 0 to 2 count of goal-reaching earlier days from
			        // checkContinue.
			        mSeekArc.setPrevious(checkContinue());
			        mSeekArc.invalidate();
			        // Flags are added at 5000 and 8000 steps; the 10000 end flag is added
			        // separately with its drawables in the opposite order.
			        mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_5000_inactivated), getResources().getDrawable(R.drawable.btn_5000_activated),5000);
			        mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_8000_inactivated), getResources().getDrawable(R.drawable.btn_8000_activated),8000);
			        mSeekArc.addEndFlag(getResources().getDrawable(R.drawable.btn_10000_acitivated), getResources().getDrawable(R.drawable.btn_10000_inactivated));
					mSeekArc.setOnTouchListener(new View.OnTouchListener(){
						
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// The position in this list is passed as the second award_main
							// argument, and the end flag always passes 2.
							ArrayList<SeekArc.Flag> mFlags = mSeekArc.getFlag();
							
							float x; // position of touch event on x axis
							float y; // position of touch event on y axis
							int mTranslateX; // translate x axis for canvas
							int mTranslateY; // translate y axis for canvas
							switch( event.getAction() )
							{
							case MotionEvent.ACTION_DOWN:
								
								x = event.getX();
								y = event.getY();
								mTranslateX = mSeekArc.getTranslatX();
								mTranslateY = mSeekArc.getTranslatY();
								if(!tutorClick){
									for(int i=0;i<mFlags.size();i++){
										SeekArc.Flag flag = mFlags.get(i);
										
										// Each hit box is a 150 by 150 square centred at the
										// canvas translation minus the flag point. For example, a
										// translation of (300,300) and a flag point of (-100,50)
										// give a centre of (400,250), so x must lie in (325,475)
										// and y in (175,325).
										if(    (x > mTranslateX - flag.flagsPoint.x - 75)
											&& (x < mTranslateX - flag.flagsPoint.x + 75)
											&& (y > mTranslateY - flag.flagsPoint.y - 75)
											&& (y < mTranslateY - flag.flagsPoint.y + 75)) {
											Log.e("trophy Click", "clickKKKKKKK"+i);
											
											getActivity().getFragmentManager()
											.beginTransaction()
											.hide(Walking_fragment.this)
											.add(R.id.main_fragment,
													new award_main(1,i))
											.addToBackStack(
													"toWalkBadge").commit();
										}
									}
								}
								// This check sits outside the tutorClick guard, so a tap on the
								// end flag opens the badge screen even after the share or info
								// button was used.
								SeekArc.Flag flag = mSeekArc.getEndFlag();
								
								if(    (x > mTranslateX - flag.flagsPoint.x - 75)
									&& (x < mTranslateX - flag.flagsPoint.x + 75)
									&& (y > mTranslateY - flag.flagsPoint.y - 75)
									&& (y < mTranslateY - flag.flagsPoint.y + 75)) {
									
									getActivity().getFragmentManager()
									.beginTransaction()
									.hide(Walking_fragment.this)
									.add(R.id.main_fragment,
											new award_main(1,2))
									.addToBackStack(
											"toWalkBadge").commit();
								}
								break;
							}
							// Returning false leaves the event unconsumed, so the SeekArc's own
							// touch handling still receives it.
							return false;
						}
						
					});
					// The walkTutor preference marks a pending tutorial. It is set back to false
					// before launching, so the tutorial opens once per time the flag is raised.
					SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
					SharedPreferences.Editor PEs=ss.edit();
					boolean walkTutor=ss.getBoolean("walkTutor", false);
					Log.e("walkTutor",""+walkTutor);
					if(walkTutor){
						PEs.putBoolean("walkTutor", false);
						PEs.commit();
						Intent myIntent= new Intent(getActivity(),tutorial_walking.class);
						myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		            	 startActivity(myIntent);
					}
				}

				public void onAnimationRepeat(Animation animation) {
					
				}

				public void onAnimationStart(Animation animation) {
					
				}
			});
			
		} else {
			// Same wiring as the animation-end path, minus the animation. Only this path's share
			// listener also records a Countly button event.
			cSeekArc.clearAnimation();
			ImageButton btn_share = (ImageButton) parentView.findViewById(R.id.btn_share);
			btn_share.setOnClickListener(new View.OnClickListener(){
				@Override 
				public void onClick(View v) {
					CGAConstant.setCountlyAndEvent("Walking", "button_press", "Walking_Share", getActivity());
					if(!tutorClick){
						tutorClick=true;
						Boolean internetConnected = NetworkManager.checkInternetConnected(getActivity());
						if (internetConnected) {	
								
								Bundle budle = new Bundle();
								boolean written = captureShareImage();
								budle.putString("share_message_string", getString(R.string.share_walk_content));
								budle.putInt("share_image_path", R.drawable.share_heha_icon);
								File mFile1 = Environment.getExternalStorageDirectory();
								String fileName ="walking.jpg";
								String sdPath = mFile1.getAbsolutePath().toString()+"/"+fileName;
								if (written)
									budle.putString("share_file_path", sdPath);		
								MyUtilities.showActionSheet(getActivity(), Walking_fragment.this,budle,0);
								
						}
					}
				}
			});
			
			
			
	        mSeekArc.setProgress((int)WalkingData.getInstance().step);
	        mSeekArc.setPrevious(checkContinue());
	        mSeekArc.invalidate();
	        mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_5000_inactivated), getResources().getDrawable(R.drawable.btn_5000_activated),5000);
	        mSeekArc.addFlags(getResources().getDrawable(R.drawable.btn_8000_inactivated), getResources().getDrawable(R.drawable.btn_8000_activated),8000);
	        mSeekArc.addEndFlag(getResources().getDrawable(R.drawable.btn_10000_acitivated), getResources().getDrawable(R.drawable.btn_10000_inactivated));
			mSeekArc.setOnTouchListener(new View.OnTouchListener(){
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					ArrayList<SeekArc.Flag> mFlags = mSeekArc.getFlag();
					
					float x; // position of touch event on x axis
					float y; // position of touch event on y axis
					int mTranslateX; // translate x axis for canvas
					int mTranslateY; // translate y axis for canvas
					switch( event.getAction() )
					{
					case MotionEvent.ACTION_DOWN:
						
						x = event.getX();
						y = event.getY();
						mTranslateX = mSeekArc.getTranslatX();
						mTranslateY = mSeekArc.getTranslatY();
						if(!tutorClick){
							for(int i=0;i<mFlags.size();i++){
								SeekArc.Flag flag = mFlags.get(i);
								
								if(    (x > mTranslateX - flag.flagsPoint.x - 75)
									&& (x < mTranslateX - flag.flagsPoint.x + 75)
									&& (y > mTranslateY - flag.flagsPoint.y - 75)
									&& (y < mTranslateY - flag.flagsPoint.y + 75)) {
									Log.e("trophy Click", "clickKKKKKKK"+i);
									
									getActivity().getFragmentManager()
									.beginTransaction()
									.hide(Walking_fragment.this)
									.add(R.id.main_fragment,
											new award_main(1,i))
									.addToBackStack(
											"toWalkBadge").commit();
								}
							}
						}
						SeekArc.Flag flag = mSeekArc.getEndFlag();
						
						if(    (x > mTranslateX - flag.flagsPoint.x - 75)
							&& (x < mTranslateX - flag.flagsPoint.x + 75)
							&& (y > mTranslateY - flag.flagsPoint.y - 75)
							&& (y < mTranslateY - flag.flagsPoint.y + 75)) {
							
							getActivity().getFragmentManager()
							.beginTransaction()
							.hide(Walking_fragment.this)
							.add(R.id.main_fragment,
									new award_main(1,2))
							.addToBackStack(
									"toWalkBadge").commit();
						}
						break;
					}
					return false;
				}
				
			});
			SharedPreferences ss = getActivity().getSharedPreferences("gloabl", Context.MODE_PRIVATE);
			SharedPreferences.Editor PEs=ss.edit();
			boolean walkTutor=ss.getBoolean("walkTutor", false);
			Log.e("walkTutor",""+walkTutor);
			if(walkTutor){
				PEs.putBoolean("walkTutor", false);
				PEs.commit();
				Intent myIntent= new Intent(getActivity(),tutorial_walking.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            	 startActivity(myIntent);
			}
		}

		ImageButton btn_info = (ImageButton) parentView.findViewById(R.id.btn_info);
		// On touch down it sets tutorClick, and on touch up it opens the tutorial. Returning false
		// lets the button still process the touch normally.
		btn_info.setOnTouchListener(new View.OnTouchListener(){
		
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_DOWN){
					tutorClick=true;
				}else if(event.getAction() == MotionEvent.ACTION_UP){
					Intent myIntent= new Intent(getActivity(),tutorial_walking.class);
					myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(myIntent);
				}
				
				return false;
			}

		});
		
		ImageButton btn_ref = (ImageButton) parentView.findViewById(R.id.btn_refresh);
		btn_ref.setOnClickListener(new View.OnClickListener(){

		@Override
			public void onClick(View v) {
				// Both branches reset the arc display; the non-real-time branch also reloads the data.
				if(appWristbandHelper.getWristbandIsIDTModeRealTime()){
					if (mSeekArc!=null) {
						mSeekArc.resetProgress();
						mSeekArc.invalidate();
					}
				}else{
					if (mSeekArc!=null) {
						mSeekArc.resetProgress();
						mSeekArc.invalidate();
					}
					LogUtil.i(tag, "refreshBtn refreshData()");
					refreshData();
				}
				
			}
			
		});
		
        View.OnClickListener bannerAction;
    		// Tip banner action, attached only outside IDT mode. Without a connection it offers a
    		// dialog that opens the Wi-Fi picker. Otherwise it hides this fragment and adds the
    		// web view on the back stack under toWebView.
    		bannerAction = new View.OnClickListener (){
     			public void onClick (View v){
     				CGAConstant.setCountlyAndEvent("Walking", "button_press", "Banner_Tip_Click", getActivity());
     				if(!tutorClick){
     					MainActivity act = (MainActivity) getActivity();
     					if (!act.hasInternetConnected()){
     						Log.d("internet", "no internet connection");
     						AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity()); 
     						MyAlertDialog.setTitle(act.getResources().getString(R.string.noNetwork));
     						DialogInterface.OnClickListener OkClick = new DialogInterface.OnClickListener() 
     						{ 
     							public void onClick(DialogInterface dialog, int which) 
     							{ 
     								startActivity(new Intent(android.net.wifi.WifiManager.ACTION_PICK_WIFI_NETWORK));
     							} 
     						}; 
     						MyAlertDialog.setPositiveButton(act.getResources().getString(R.string.wifiSetting), OkClick);
     						MyAlertDialog.setNegativeButton(act.getResources().getString(R.string.cancel), null);
     						MyAlertDialog.show();
     					} else{
     						getActivity().getFragmentManager()
     						.beginTransaction()
     						.hide(Walking_fragment.this)
     						.add(R.id.main_fragment, new WristbandWebView())
     						.addToBackStack("toWebView").commit();
     					}
     				}
     			}
     		};
        // Fills the arc and fields from the cached step info before the banner is set up, so the
        // first frame shows the last known values rather than empty text.
        InitWrisbandData();

		WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(getActivity());
		SharedPreferences sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY,
				Context.MODE_PRIVATE);
		sharedPref.getInt("profile_pic_plant_index", 1);
		
		
		// In IDT mode a random tip picture and text are shown and the banner is not clickable.
		// Otherwise one of three texts is shown and the tip action is attached.
		if(mWristbandAppHelper.getWristbandIsIDTMode()){
			TextView tv_banner = (TextView)parentView.findViewById(R.id.tv_banner);
			ImageView iv_banner = (ImageView)parentView.findViewById(R.id.image_banner);
			iv_banner.setBackgroundResource(R.drawable.walking_tips_banner);
			// Math.random() is below 1, so the value lies in [1,26) and the int cast yields 1 to
			// 25. For example, 0.5 gives 12.5 + 1 = 13.5, which selects tip 13.
			double randNum = Math.random()*25 % 25 + 1;
			Log.d("SING VALUE RANDONUM",""+((int)randNum));
			switch((int)randNum){
				case 1:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_01);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_01));
					break;
				case 2:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_02);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_02));
					break;
				case 3:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_03);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_03));
					break;
				case 4:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_04);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_04));
					break;
				case 5:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_05);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_05));
					break;
				case 6:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_06);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_06));
					break;
				case 7:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_07);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_07));
					break;
				case 8:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_08);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_08));
					break;
				case 9:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_09);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_09));
					break;
				case 10:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_10);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_10));
					break;
				case 11:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_11);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_11));
					break;
				case 12:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_12);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_12));
					break;
				case 13:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_13);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_13));
					break;
				case 14:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_14);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_14));
					break;
				case 15:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_15);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_15));
					break;
				case 16:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_16);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_16));
					break;
				case 17:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_17);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_17));
					break;
				case 18:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_18);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_18));
					break;
				case 19:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_19);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_19));
					break;
				case 20:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_20);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_20));
					break;
				case 21:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_21);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_21));
					break;
				case 22:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_22);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_22));
					break;
				case 23:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_23);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_23));
					break;
				case 24:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_24);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_24));
					break;
				case 25:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_25);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_25));
					break;
				default:
					bannner_icon_over.setBackgroundResource(R.drawable.walking_tips_01);
					tv_banner.setText(getResources().getString(R.string.banner_walking_tips_01));
					break;
			}
			bannner_icon_over.setVisibility(View.VISIBLE);
			iv.setOnClickListener(null);
		} else {
			// Three texts picked by probability: below 0.30 the first, below 0.60 the second, and
			// otherwise the third. For example, 0.45 picks the second.
			double randNum = Math.random();
			ImageView iv_banner = (ImageView)parentView.findViewById(R.id.image_banner);
			iv_banner.setBackgroundResource(R.drawable.sleeping_greenbanner);
			TextView tv_banner = (TextView)parentView.findViewById(R.id.tv_banner);
			Log.e("random NUM", ""+randNum);
			if (randNum<0.30f){
				tv_banner.setText(getResources().getString(R.string.wbanner_1st));
			}
			else if (randNum<0.60f) {
				tv_banner.setText(getResources().getString(R.string.wbanner_2nd));
			}
			else {
				tv_banner.setText(getResources().getString(R.string.wbanner_3rd));
			}
			bannner_icon_over.setVisibility(View.INVISIBLE);
			iv.setOnClickListener(bannerAction);
		}
		
		RelativeLayout layout = (RelativeLayout)parentView.findViewById(R.id.rl_bg);
        
        return parentView;
    }
    
    
	/**
	 * Badge and web screens are added with hide() on top of this fragment, so returning from them
	 * does not call onResume. This callback is the reload path when the fragment is shown again.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if(getActivity() instanceof MainActivity){
				((MainActivity) getActivity()).showActionbar();
			}
			LogUtil.i(tag, "onHiddenChanged refreshData()");
			if (mSeekArc!=null) {
				mSeekArc.resetProgress();
				mSeekArc.invalidate();
			}
			refreshData();
			checkNeedSyncData();
		} 
	}
	
	
	
	/**
	 * Sets the share background. With theme 0 it picks a picture by current hour, for example 19
	 * maps to theme1_3_b. With theme 1 it picks by which of nine fixed boundary dates the current
	 * moment falls after. Any other theme id leaves the background unchanged.
	 */
	public void changeThemeBg(ViewGroup bg){
		Date date = new Date();
		Date cDate1 = null,cDate2 = null,cDate3 = null,cDate4 = null,cDate5 = null,cDate6 = null,cDate7 = null,cDate8 = null,cDate9 = null;
		SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
		SharedPreferences sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		int themeId = sharedPref.getInt("userTheme", 0);
		System.out.println("mainactivity themeId:" + themeId);
		Log.e("hour", ""+date.getHours());
		if (themeId == 0) {

			if(date.getHours()<6){      //00:00~05:59 theme1_4_b
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_4_b);
				bg.setBackground(d);
			
			}else if(date.getHours()>=6 && date.getHours()<11){//06:00~10:59 theme1_1_b
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_1_b);
				bg.setBackground(d);
			
			}else if(date.getHours()>=11 && date.getHours()<18){       //11:00~17:59 theme1_2_b
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_2_b);
				bg.setBackground(d);
								
			}else if(date.getHours()>=18 && date.getHours()<20){       //18:00~19:59 theme1_3_b
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_3_b);
				bg.setBackground(d);
				
			}else if(date.getHours()>=20 && date.getHours()<23){       //20:00~22:59 theme1_5_b
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_5_b);
				bg.setBackground(d);
				
			}else if(date.getHours()>=23){       //23:00~23:59 theme1_4_b
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme1_4_b);
				bg.setBackground(d);
				
			}
			
			
		} else if (themeId == 1) {
			
			try {
				cDate1=sdf.parse("22/12/2014");
				cDate2=sdf.parse("21/03/2015");
				cDate3=sdf.parse("20/04/2015");
				cDate4=sdf.parse("23/07/2015");
				cDate5=sdf.parse("08/08/2015");
				cDate6=sdf.parse("08/10/2015");
				cDate7=sdf.parse("08/11/2015");
				cDate8=sdf.parse("07/12/2015");
				cDate9=sdf.parse("22/12/2015");
			} catch (Exception e1) {
				e1.printStackTrace();
			}

			// The parsed boundaries are at midnight while date carries the current time, so equals
			// matches only at that exact instant. The rest of a boundary day is caught by after()
			// of that boundary. Each range therefore includes its start day and excludes its end
			// day.
			if((date.after(cDate1)&&date.before(cDate2))||date.equals(cDate1)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_8_b);
				bg.setBackground(d);
				
			}else if((date.after(cDate2)&&date.before(cDate3))||date.equals(cDate2)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_1_b);
				bg.setBackground(d);
				
			}else if((date.after(cDate3)&&date.before(cDate4))||date.equals(cDate3)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_2_b);
				bg.setBackground(d);
				
			}else if((date.after(cDate4)&&date.before(cDate5))||date.equals(cDate4)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_3_b);
				bg.setBackground(d);
				
			}else if((date.after(cDate5)&&date.before(cDate6))||date.equals(cDate5)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_4_b);
				bg.setBackground(d);
				
			}else if((date.after(cDate6)&&date.before(cDate7))||date.equals(cDate6)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_5_b);
				bg.setBackground(d);
				
			}else if((date.after(cDate7)&&date.before(cDate8))||date.equals(cDate7)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_6_b);
				bg.setBackground(d);
				
			}else if((date.after(cDate8)&&date.before(cDate9))||date.equals(cDate8)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_7_b);
				bg.setBackground(d);
				
			}else if(date.after(cDate9)||date.equals(cDate9)){
				Drawable d = ImageUtil.bitmapToDrawable(getActivity(), R.drawable.theme2_8_b);
				bg.setBackground(d);
				
			}
		}
	}

	/**
	 * Temporarily switches the screen to a share layout. It shows the themed background and hides
	 * the banner, the three button layouts, the banner icon and the red alert bar. It then
	 * snapshots the view and restores them. The image goes to walking.jpg at the root of external
	 * storage, which is the path the share buttons pass along. Returns whether the file was written.
	 */
	public boolean captureShareImage(){
		
		// The themed background is made visible only for the snapshot and set back to GONE
		// afterwards.
		ViewGroup bg = (ViewGroup) parentView.findViewById(R.id.rl_bg);
		changeThemeBg(bg);
		bg.setVisibility(View.VISIBLE);
		
		ViewGroup image_banner_container = (ViewGroup) parentView.findViewById(R.id.image_banner_container);
		// The height is read before the banner is set to GONE, and later that many rows are
		// cropped from the bottom. For example, a 1920-pixel-tall view with a 300-pixel banner
		// keeps rows 0 to 1619.
		int image_banner_container_height = image_banner_container.getHeight();
		image_banner_container.setVisibility(View.GONE);
		
		ViewGroup info_btn_layout = (ViewGroup) parentView.findViewById(R.id.info_btn_layout);
		info_btn_layout.setVisibility(View.INVISIBLE);
		ViewGroup share_btn_layout = (ViewGroup) parentView.findViewById(R.id.share_btn_layout);
		share_btn_layout.setVisibility(View.INVISIBLE);
		ViewGroup refresh_btn_layout = (ViewGroup) parentView.findViewById(R.id.refresh_btn_layout);
		refresh_btn_layout.setVisibility(View.INVISIBLE);
		
		
		ImageView banner_icon_over = (ImageView) parentView.findViewById(R.id.banner_icon_over);
		RelativeLayout alertView = (RelativeLayout)getActivity().findViewById(R.id.alert_red);
		
		// The icon's prior visibility is saved so it is restored exactly. The alert bar is brought
		// back only if it was VISIBLE, so an INVISIBLE bar comes back as GONE.
		int isVisible = banner_icon_over.getVisibility();
		banner_icon_over.setVisibility(View.INVISIBLE);
		
		int alertStatus = alertView.getVisibility();
		alertView.setVisibility(View.GONE);
		
		View u = parentView;
        u.setDrawingCacheEnabled(true);
        u.buildDrawingCache(true);
        // The drawing cache is copied into a new bitmap before setDrawingCacheEnabled(false),
        // which discards the cache bitmap.
        Bitmap bitMap_full = Bitmap.createBitmap( getView().getDrawingCache());
        Bitmap bitMap = Bitmap.createBitmap(bitMap_full, 0, 0, bitMap_full.getWidth(), bitMap_full.getHeight()-image_banner_container_height);
        u.setDrawingCacheEnabled(false);
        
        //Attach a canvas to the cropped bitmap
        Canvas c= new Canvas(bitMap);
        
        File mFile1 = Environment.getExternalStorageDirectory();
		String fileName ="walking.jpg";
        File mFile2 = new File(mFile1,fileName);                

        FileOutputStream outStream = null;
        boolean written = false;
        try {
      	  outStream = new FileOutputStream(mFile2);        
            // Write to SD Card
             c.drawBitmap(bitMap,0,0, null);
             // Quality 100 JPEG; written is whatever compress reports, and it stays false if
             // opening or writing the stream threw.
             written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
             outStream.flush();
             outStream.close();    	  
        } catch (FileNotFoundException e) {    	  
            e.printStackTrace();
      	  
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The stream may already be closed in the try block, and closing a FileOutputStream a
            // second time has no effect.
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            }   
        
        // Restores the normal screen whether or not the file was written.
        bg.setVisibility(View.GONE);
        image_banner_container.setVisibility(View.VISIBLE);
        info_btn_layout.setVisibility(View.VISIBLE);
        share_btn_layout.setVisibility(View.VISIBLE);
        refresh_btn_layout.setVisibility(View.VISIBLE);
        banner_icon_over.setVisibility(isVisible);
        if (alertStatus == View.VISIBLE){
        	alertView.setVisibility(View.VISIBLE);
        }
        return written;
	}
	
	 
	 /**
	  * Puts the arc back to zero steps and redraws it, and logs whether the arc existed.
	  */
	 public void reset2Zero(){
		 if(mSeekArc != null){
			 Log.e("mSeekArc", "Not null");
			 mSeekArc.setProgress(0);
			 mSeekArc.resetProgress();
			 mSeekArc.invalidate();
		 }else{
			 Log.e("mSeekArc", "Is null");
		 }
	 }
	
    /**
     * Paints the WalkingData values. When the arc already shows more than the new count, for
     * example 8000 before a day change and 120 after, it is reset first so the progress can move
     * back down.
     */
    public void updateValue() {
        if (mSeekArc != null) {
        	int progress = (int)WalkingData.getInstance().step;
        	if (mSeekArc.getCurrentProgress()>progress) {
        		mSeekArc.resetProgress();
			}
            mSeekArc.setProgress(progress);
            mSeekArc.invalidate();
            
            Log.d("hereTAG", "YEESSSS step = "+ WalkingData.getInstance().step);
        } else {
        	Log.d("No seekarc", "no seekARC");
		}
        if (tv_distance != null) {
        	// Distance is shown with two decimals, for example 3.456 as "3.46"; calories are
        	// rounded to whole numbers, for example 123.6 as "124".
        	tv_distance.setText(""+String.format("%.2f", WalkingData.getInstance().distance));
		}else {
			Log.d("No seekarc", "tv_distance == null");
		}
        if (tv_calories!=null) {
			tv_calories.setText(""+String.format("%.0f", WalkingData.getInstance().calories));
		}
        if (tv_time!=null) {
			// Before updateStepInfo has ever run, time is null and the field shows "00:00".
			if (WalkingData.getInstance().time==null) {
				tv_time.setText("00:00");
			}
			else {
				tv_time.setText(""+WalkingData.getInstance().time);
			}
		}
    }
    
	@Override
	public void onPause() {
		super.onPause();
}
	
	/**
	 * Process-wide holder of the values on screen. updateStepInfo writes it, and updateValue and
	 * onCreateView read it. It is created lazily on first getInstance.
	 */
	public static class WalkingData { 
		static WalkingData instance;
		public long step = 0;
    	public float distance = 0;
    	public float calories = 0;
    	public String time;
    	public float timeValue;
	      
	      public static WalkingData getInstance() {
            if (instance == null)
               instance = new WalkingData();

	        return instance;
	      }
	} 
	
	/**
	 * Returns the cached step info, first clearing it when the day string differs from the
	 * previous call, so yesterday's totals are never reused after midnight. The first call only
	 * records the day.
	 */
	public static StepInfo getCurrentStepInfo(){
		nowDate = dataFormat.format(new Date());  
        if(perDate != null && nowDate.compareTo(perDate) != 0){
            clearStepInfoCache();
        }
        perDate = nowDate;
        
        return currentStepInfo;
	}
	
	public static StepInfo getFirstStepInfo(){		
		return firstStepInfo;
	}
	
	/**
	 * Drops the cached step info so the next load queries the SDK.
	 */
	public static void clearStepInfoCache(){
		currentStepInfo = null;
    }
     
	/**
	 * A new StepInfo is built on each call, so a previously returned cached object is not altered.
	 */
	private void cacheStepInfo(long steps, float distance, float time,  float calories) {
		currentStepInfo = new StepInfo();
		currentStepInfo.setSteps(steps);
        currentStepInfo.setKilometer(distance);
        currentStepInfo.setHour(time);
        currentStepInfo.setCalories(calories);
    }
	/**
	 * time is in hours. The hour part is the integer part, and the minutes are (time × 60) mod 60,
	 * truncated. For example, 1.75 gives "01:45" and 0.5 gives "00:30". Both the text and the raw
	 * value are stored.
	 */
	public static void updateStepInfo(long steps, float distance, float time, float calories ) {
    	float timeValue = time;
        String hr = String.format("%02d", (int) timeValue );
        String min = String.format("%02d", (int) ((timeValue * 60) % 60));
        String timeText = hr + ":" + min;
        WalkingData.getInstance().calories = calories;
        WalkingData.getInstance().distance = distance;
        WalkingData.getInstance().step = steps;
        WalkingData.getInstance().time = timeText;
        WalkingData.getInstance().timeValue = timeValue;
    }
	/**
	 * The data is always cached. The views are updated only when the fragment is visible, and a
	 * hidden fragment picks the cached values up later through onHiddenChanged and refreshData.
	 */
	public void displayData(long steps, float distance, float time, float calories) {
		cacheStepInfo(steps, distance, time,calories);
		if (!this.isHidden()) {
			updateStepInfo(steps, distance, time,calories);
			displayDataHandler.sendEmptyMessage(0);
		}
	}
    @Override
	public Loader<StepInfo> onCreateLoader(int id, Bundle args) {
    	 // The background load returns the cached info, or asks the SDK for the latest steps of
    	 // the active device when nothing is cached. This path reads currentStepInfo without the
    	 // day-change check.
    	 AsyncTaskLoader<StepInfo> loader = new AsyncTaskLoader<StepInfo>(getActivity()) {
			 @Override
             public StepInfo loadInBackground(){
            	LogUtil.i(MainActivity.STEPTAG, "loadInBackground() currentStepInfo = "+String.valueOf(currentStepInfo));
				StepInfo info;
				if (currentStepInfo==null) {
					WalkingSdkManager mgr = WalkingSdkManager.getInstance(getActivity());
		            Device d = mgr.requestActiveDeviceConnection() ;

		            info = mgr.requestLatestSteps(d.getUuid());
				}
				else {
					info = currentStepInfo;
				}
				return info;
			 }
    	 };
		return loader;
	}
	@Override
	public void onLoadFinished(Loader<StepInfo> loader, StepInfo data) {
			// Unlike LoadDataAsyncTask, a null result here leaves the display unchanged instead of
			// showing zeros.
			if(data!=null){
				displayData(data.getSteps(), data.getKilometer(), data.getHour(),data.getCalories());
			}
	}


	@Override
	public void onLoaderReset(Loader<StepInfo> loader) {
		
	}
	
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		LogUtil.i(tag, "onAttach refreshData()");
		// The helper is created as soon as the fragment is attached, before onCreateView builds it
		// again.
		appWristbandHelper = new WristbandAppHelper(getActivity());
	}
    @Override
    public void onResume() {
        super.onResume();
        // On every resume the arc is emptied and the data reloaded, so the gauge never keeps a
        // stale count. The activity's red bar then reflects whether Bluetooth is enabled and a
        // wristband is connected.
        MainActivity
		.checkActionBar();
        LogUtil.i(tag, "onResume refreshData()");
		if (mSeekArc!=null) {
			mSeekArc.resetProgress();
			mSeekArc.invalidate();
		}
		refreshData();
		checkNeedSyncData();
		if (getActivity() != null) {
			MainActivity activity = (MainActivity)getActivity();
			activity.updateWalkingPageRedBarStatus(BluetoothManagerD.checkBluetoothIsEnable(), WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.CONNECTED);
		}
			

	}
    
    /**
     * Loads step info off the main thread and hands it to displayData. The host activity is
     * captured when the task is constructed on the main thread, so the background step does not
     * depend on getActivity() at run time.
     */
    private class LoadDataAsyncTask extends AsyncTask<Void, Void, StepInfo>{
		private final MainActivity hostActivity = (MainActivity)getActivity();
		@Override
		protected StepInfo doInBackground(Void... params) {
			LogUtil.i(MainActivity.STEPTAG, "doInBackground loadInBackground() currentStepInfo = "+String.valueOf(currentStepInfo));
			MainActivity activity = hostActivity;
			StepInfo info;
			// Goes through getCurrentStepInfo, so a cache from a previous day is dropped and a
			// fresh SDK query is made.
			StepInfo cached = getCurrentStepInfo();
			if (cached==null) {
				info = activity.walkingSDKManager.requestLatestSteps();					
			}
			else {
				info = cached;
			}
			return info;
		}
		@Override
		protected void onPostExecute(StepInfo result) {
			if (result==null) {
				LogUtil.i("calTodySteps","onPostExecute result == null");
			}
			else {
				LogUtil.i("calTodySteps","onPostExecute result "+result);
			}
			
				if(result!=null){
					displayData(result.getSteps(), result.getKilometer(), result.getHour(),result.getCalories());
			}
		else {
			displayData(0, 0, 0,0);
		}
		}
    		
    }
    
    /**
     * Each call builds a new task because an AsyncTask instance can be executed only once.
     */
    private void refreshData(){
		LogUtil.i(tag, "refreshData()");
		new LoadDataAsyncTask().execute();
	}

    /**
     * Counts the two days before today that reached 10000 steps, giving 0 to 2. The steps are:
     * gather the weekly report of every device, sort it by day, sum duplicate days, then walk back
     * from the newest entry. Positions are matched to calendar days, so a day is counted only
     * while the newest entry is today and no day in between is missing.
     */
    public int checkContinue() {
    	Map<String, List<StepInfo>> AllDeviceData = mgr.requestAllDeviceStepReport(ReportType.TYPE_WEEKLY);
		List<StepInfo> data = new ArrayList<StepInfo>();
		for (Object key : AllDeviceData.keySet()) {
			for (StepInfo Record : AllDeviceData.get(key)) {
				data.add(Record);
			}
		}

		// Day values are compared as strings, the same yyyy-MM-dd form that the loop below
		// compares with.
		Collections.sort(data, new Comparator<Object>(){

			@Override
			public int compare(Object lhs, Object rhs) {
				StepInfo day1 = (StepInfo) lhs;
				StepInfo day2 = (StepInfo) rhs;
				return day1.getTime().compareTo(day2.getTime());
			}});
    	// After sorting, equal days sit next to each other, and their steps are folded into the
    	// first entry, which is modified in place. For example, a day with 3000 from one device
    	// and 4000 from another becomes one entry of 7000.
    	int i = 0;
    	while(i<data.size()-1){
			while(((i+1)<(data.size())) && data.get(i).getTime().compareTo(data.get(i+1).getTime())==0){
				data.get(i).setSteps(data.get(i).getSteps()+data.get(i+1).getSteps());

			data.remove(i+1);
			}
		    i=i+1;
		}
    	
		Calendar c = Calendar.getInstance();
	      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
	      c.setTime(new Date());
	      int time = 0;
	      // j = 0 checks today but never counts it; j = 1 and j = 2 count yesterday and the day
	      // before. The loop stops early when fewer entries exist.
	      for(int j=0;j<=2;j++){
	    	  if((data.size()-(1+j))<0){
	    		  break;
	    	  }
	    	  if(data.get(data.size()-(1+j)).getTime().equals(sdf.format(c.getTime()))){
	    		if(j!=0){
	    			if(data.get(data.size()-(1+j)).getSteps()>=10000){
	    			  time++;
	    			}
	    		}
	    	  }
	    	  c.add(Calendar.DAY_OF_MONTH, -1);
	      }
	      Log.e("time", ""+time);
	      return time;
    }
    
	private void checkNeedSyncData() {
		LogUtil.i("calTodySteps","checkNeedSyncData isIDT = "+appWristbandHelper.getWristbandIsIDTMode());
		appWristbandHelper.getWristbandIsIDTModeRealTime();
	}  
	
	/**
	 * Analytics sessions start here and end in onStop, and the Walking_Home screen is recorded on
	 * each start.
	 */
	@Override
	public void onStart() {
		super.onStart();
		Countly.sharedInstance().onStart();
		EasyTracker.getInstance(getActivity()).activityStart(getActivity());
		CGAConstant.setCountlyAndScreen("Walking_Home", getActivity());
	}

	/**
	 * Stops the Countly and EasyTracker sessions begun in onStart, keeping the calls paired.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Countly.sharedInstance().onStop();
		EasyTracker.getInstance(getActivity()).activityStop(getActivity());
	}

}
