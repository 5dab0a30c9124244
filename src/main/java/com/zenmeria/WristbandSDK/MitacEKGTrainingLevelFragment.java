/*
 * Lets the user pick one of three breathing-training levels or go back to the EKG main screen.
 * Each level click builds a user identifier from the saved area code and phone number and checks
 * checkIsMitac. Only if the check passes does it log an analytics event with that identifier and
 * start training. Levels 1, 2 and 3 map to training types 8, 7 and 6.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.content.SharedPreferences;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;

public class MitacEKGTrainingLevelFragment extends BaseFragment implements
		ConnectionStateHandler,View.OnClickListener {
	public static final String TAG = "MitacEKGTrainingLevelFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.mitac_ekg_training_level_fragment,
				container, false);

		((TextView) v.findViewById(R.id.app_topic))
				.setText(R.string.ekg_training_menu);
		// The fragment is the single click listener for all four buttons and dispatches on the
		// view id in onClick.
		v.findViewById(R.id.backBtn).setOnClickListener(this);
		v.findViewById(R.id.training_level1).setOnClickListener(this);
		v.findViewById(R.id.training_level2).setOnClickListener(this);
		v.findViewById(R.id.training_level3).setOnClickListener(this);
		

		return v;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDeviceConnected(String paramString) {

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
		
		// The identifier is "+" + area code + " " + phone, so area code "1" and phone "100" give
		// "+1 100". Missing keys give "+ ", and only an exception while reading leaves it empty.
		String userIdentify = "";
		try {
			SharedPreferences sharedPref = getActivity().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, Context.MODE_PRIVATE);
			String areacode = sharedPref.getString("areacode", "");
			String userName = sharedPref.getString("userPhone", "");
			userIdentify = "+" + areacode + " " + userName;
		} catch (Exception e) {
			
		}
		
		// Back needs no device check. Each level first passes checkIsMitac, and nothing is logged
		// or started when the check fails.
		switch (v.getId()) {
		case R.id.backBtn:
			skipToEKGMain();
			break;
		case R.id.training_level1:
			if (checkIsMitac()) {
				GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_my_health_breath_training_level", "click", "breath_training_beginner", null, "&cd2", userIdentify, "&uid", userIdentify);
				startEKGTraining(MitacCPCEKG.TrainingType.TRAINING_LEVEL_8);
			}
			break;
		case R.id.training_level2:
			if (checkIsMitac()) {
				GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_my_health_breath_training_level", "click", "breath_training_intermediate", null, "&cd2", userIdentify, "&uid", userIdentify);
				startEKGTraining(MitacCPCEKG.TrainingType.TRAINING_LEVEL_7);
			}
			break;
		case R.id.training_level3:
			if (checkIsMitac()) {
				GoogleAnalyticsHandler.instance().logEvent(getClass().getName(), "qi_my_health_breath_training_level", "click", "breath_training_advanced", null, "&cd2", userIdentify, "&uid", userIdentify);
				startEKGTraining(MitacCPCEKG.TrainingType.TRAINING_LEVEL_6);
			}
			break;
		}
	}
}
