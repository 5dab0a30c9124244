/*
 * Shows an EKG warning screen whose title depends on isMeasure() and isGuestMode(), with cancel
 * and continue buttons. When isContinue is true the continue button starts disabled with a
 * countdown. onResume posts message 0 to ReadyHandler, which starts a java.util.Timer. Its
 * ReadyTimeTask posts message 1 each second to redraw the count, and finally message 2, which
 * stops the timer and the EKG and turns the button into an enabled retry. Cancel and back stop the
 * EKG and go to training or the EKG main screen, while continue stops the countdown and calls
 * continueShowEKGData.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.LoginActivity;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;

import java.util.Timer;
import java.util.TimerTask;

public class MitacEKGWarningFragment extends BaseFragment implements ConnectionStateHandler {
	/**
	 * Must be set through setIsContinue before onCreateView and onResume run. When false, no
	 * countdown starts, the continue button's text and enabled state are left as inflated, and
	 * onDetach leaves the timer alone.
	 */
	private boolean isContinue = true;
	private Timer timer;
	private Button cancelEKGView;
	private Button continueEKGView;
	private int totalCountTime = 5;
	private int currentCount = totalCountTime;
	private int READY_TIME_INTERVAL = 1 * 1000;
	private ReadyHandler readyHandler = new ReadyHandler();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.mitac_ekg_warning_fragment, container, false); 
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same exit as the cancel button, but the fragment is not removed and no analytics
				// event is logged.
				stopEKG(false);
				if(!isMeasure()) {
					startEKGTraining();
				} else {
					skipToEKGMain();
				}
			}
		});
	    
	    cancelEKGView = (Button) v.findViewById(R.id.cancel_ekg_tv);
	    continueEKGView = (Button) v.findViewById(R.id.continue_ekg_tv);
	    TextView tv = ((TextView) v.findViewById(R.id.app_topic));
	    tv.setText(R.string.ekg_qi);
	    if (isMeasure()) {
	    	GoogleAnalyticsHandler.instance().visitScreen("qi_heartrate_fail");
	    	if (isGuestMode()) {
	    		tv.setText(getString(R.string.ekg_measure)+getString(R.string.ekg_guest));
	    	} else {
	    		tv.setText(getActivity().getResources().getString( R.string.ekg_measure));
	    	}
		} else {
			tv.setText(getActivity().getResources().getString( R.string.ekg_training));
		}
	    
	    cancelEKGView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Either button leaves the warning: it takes itself off the screen.
				getFragmentManager().beginTransaction().remove(MitacEKGWarningFragment.this).commitAllowingStateLoss();
				if (isMeasure()) {
					// Falls back to an empty string if reading the preferences throws; missing
					// keys give "+ " because both default to empty. The result is sent as both the
					// &cd2 and &uid values.
					String inputName = "";
					try {
						SharedPreferences sharedPref =  getActivity().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
				        String countryCode = sharedPref.getString("areacode", "");
				        String username = sharedPref.getString("userPhone", "");
				        inputName = "+" + countryCode + " " + username;
					} catch (Exception e) {
					}
					GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_heartrate_fail", "click", "qi_heartrate_cancel", null, "&cd2", inputName, "&uid", inputName);
				}
				
				stopEKG(false);
				if(!isMeasure()) {
					startEKGTraining();
				} else {
					skipToEKGMain();
				}
			}
		});
	    
	    continueEKGView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getFragmentManager().beginTransaction().remove(MitacEKGWarningFragment.this).commitAllowingStateLoss();
				if (isMeasure()) {
					String inputName = "";
					try {
						SharedPreferences sharedPref =  getActivity().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
				        String countryCode = sharedPref.getString("areacode", "");
				        String username = sharedPref.getString("userPhone", "");
				        inputName = "+" + countryCode + " " + username;
					} catch (Exception e) {
					}
					GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_heartrate_fail", "click", "qi_heartrate_continue", null, "&cd2", inputName, "&uid", inputName);
				}
				
			    // Clearing the timer first makes any message 2 still queued return early in
			    // ReadyHandler, so it cannot stop the EKG that continueShowEKGData carries on.
			    stopTimer();
				continueShowEKGData();
			}
		});
	    
	    if (isContinue) {
		    // The label starts at the full count, 5 with totalCountTime 5; startTimer later resets
		    // currentCount to the same value without redrawing.
		    continueEKGView.setText(String.format(getResources().getString( R.string.ekg_continue), currentCount));
		    continueEKGView.setEnabled(false);
	    }

		return v;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (isContinue) {
			// ReadyHandler starts the timer only if the fragment is visible when this message
			// arrives 50 ms later. A later resume sends message 0 again, but startTimer reuses a
			// running timer and only resets the count.
			readyHandler.sendEmptyMessageDelayed(0, 50);
		}
	}
	
	@Override
	public void onDetach() {
		super.onDetach();
		if (isContinue) {
			stopTimer();
		}
	}
	
	private class ReadyTimeTask extends TimerTask {

        @Override        
        public void run() {
        	// Trace with totalCountTime 5: after the one-second start delay, the first four ticks
        	// show 4, 3, 2 and 1, and the fifth tick, with currentCount at 1, ends the countdown.
        	// A tick while the fragment is hidden ends it at once.
        	if (currentCount > 1 && isVisible()) {
        		currentCount--;
        		readyHandler.sendEmptyMessage(1);
        	} else {
        		// The timer and the EKG are stopped on the handler thread when message 2 arrives.
        		cancel();
        		readyHandler.sendEmptyMessage(2);
        	}
        }
      
    }
	
	 private class ReadyHandler extends Handler {     
         
	        @Override        
	        public void handleMessage(Message msg) { 
	        	// Message 2 first stops the timer and the EKG, unless the timer was already
	        	// stopped. Other than that, messages that arrive while the fragment is hidden are
	        	// dropped, including message 2's re-enabling of the button.
	        	if (msg.what == 2) {
	        		if (timer == null) {
	        			return;
	        		}
	        		stopTimer();
	        		stopEKG(false);
	        	}
	        	if (isVisible()) {
		        	if (msg.what == 0) {
		        		startTimer();
		        	} else if (msg.what == 1) {
		        		continueEKGView.setText(String.format(getResources().getString( R.string.ekg_continue), currentCount));
		        		continueEKGView.postInvalidate();
		        		
		        	} else if (msg.what == 2) {
		        		continueEKGView.setText(R.string.ekg_retry_ok);
		        		continueEKGView.setEnabled(true);
		        	} 
	        	}
	        	
			}
	 }
	 
	
	private void startTimer() {
		// Resets the count even when a timer is already running, so resuming mid-countdown
		// restarts it from totalCountTime.
		currentCount = totalCountTime;
		continueEKGView.setEnabled(false); 
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new ReadyTimeTask(), 1000, READY_TIME_INTERVAL);
		}
	}
	

	/**
	 * Nulling the field lets message 2 detect an already stopped countdown and lets startTimer
	 * build a fresh Timer, since a cancelled Timer cannot be scheduled again.
	 */
	private void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	public void setIsContinue(boolean isContinue) {
		this.isContinue = isContinue;
	}

	/**
	 * The ConnectionStateHandler callbacks are empty, so connection changes do not affect this
	 * screen.
	 */
	@Override
	public void onDeviceConnecting() {
		
	}

	@Override
	public void onDeviceDisconnected() {
		
	}

	@Override
	public void onDeviceConnected(String paramString) {
		
	}
 
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		
	}
}
