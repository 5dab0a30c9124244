/*
 * Shows the EKG menu with tutorial, measurement, breathing training and records entries plus a
 * back button, all routed to onClick. Each entry logs an analytics click event tagged with a
 * "+code phone" name read from shared preferences, then opens its screen through methods inherited
 * from BaseFragment. The ConnectionStateHandler callbacks and onWindowFocusChanged have empty
 * bodies, so those events change nothing here.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.tool.NetworkManager;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;

public class MitacEKGFragment extends BaseFragment implements ConnectionStateHandler,View.OnClickListener{

	public static final String TAG = "MitacEKGFragment";

	/**
	 * Inflates the layout, records a screen visit, sets the title and makes this fragment the
	 * click listener for the back button and the four entries.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mitac_ekg_fragment, container, false);
		GoogleAnalyticsHandler.instance().visitScreen("qi_my_health");

        ((TextView) v.findViewById(R.id.app_topic)).setText(R.string.ekg_qi);

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(this);

        v.findViewById(R.id.ekg_tutorial).setOnClickListener(this);
        v.findViewById(R.id.ekg_measure).setOnClickListener(this);
        v.findViewById(R.id.ekg_training).setOnClickListener(this);
        v.findViewById(R.id.ekg_records).setOnClickListener(this);
		
		return v;
	}
	
	@Override
	public void onDeviceConnected(String deviceInfo) {
	}
	
	@Override
	public void onDeviceConnecting() {
	}
	
	@Override
	public void onDeviceDisconnected() {
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}


	@Override
	    public void onClick(View v) {
		// Built as "+", the area code, a space and the phone; if reading preferences throws, for
		// example when there is no activity, it stays empty.
		String inputName = "";
		try {
			SharedPreferences sharedPref = getActivity().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
			String countryCode = sharedPref.getString("areacode", "");
			String username = sharedPref.getString("userPhone", "");
			inputName =  "+" + countryCode + " " + username; 
		}catch (Exception e){}

		switch (v.getId()) {
		case R.id.backBtn:
            showSliderMenu(true);
			break;
		case R.id.ekg_tutorial:
			GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_my_health", "click", "qi_my_health_tutorial ", null, "&cd2", inputName, "&uid", inputName);

            // The tutorial opens only when a connection is reported; otherwise the click is only
            // logged.
            if(NetworkManager.checkInternetConnected(getActivity())) {
                GoogleAnalyticsHandler.instance().visitScreen("qi_tutorial");
                showMainFragment(new MitacEKGTutorialFragment(), "MitacEKGTutorialFragment");
            }
			break;
		case R.id.ekg_measure:
			GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_my_health", "click", "qi_my_health_heartrate", null, "&cd2", inputName, "&uid", inputName);
            // Guest mode is turned off before the device check, so it stays off even when
            // checkIsMitac fails and measuring does not start.
            setGuestMode(false);
            if(checkIsMitac()) {
                GoogleAnalyticsHandler.instance().visitScreen("qi_heartrate_start");
                startEKGMeasure();
            }
			break;
		case R.id.ekg_training:
			GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_my_health", "click", "qi_my_health_breath_training", null, "&cd2", inputName, "&uid", inputName);
            setGuestMode(false);
            if(checkIsMitac()) {
                GoogleAnalyticsHandler.instance().visitScreen("qi_my_health_breath_training_level");
                startEKGTraining();
            }
			break;
		case R.id.ekg_records:
			GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_my_health", "click", "qi_my_health_record ", null, "&cd2", inputName, "&uid", inputName);
            // Unlike measurement and training, the record list opens without the checkIsMitac
            // gate.
            setGuestMode(false);
            GoogleAnalyticsHandler.instance().visitScreen("qi_my_health_record_summary");
            showEKGRecordList("all_record_type");
			break;
	  }
	}
}
