package com.elbetra.CnyCampaignChallenge;

import android.content.Context;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbero.R;

/**
 * The running nian challenge: the chosen nian (lastNianId in the "cny" preferences) and today's
 * steps against the 10000 that win it (the threshold the campaign host checks when a challenge
 * ends). CNYCampaignMainFragment opens it once a nian is taken; step counts come in through
 * updateCurrentStep, which the campaign's host calls on each step update.
 */
public class CNYCampaignChallengeFragment extends BaseFragment {

	static final long TARGET_STEPS = 10000;

	private View v;
	private TextView tv_steps;
	private long currentStep = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.cny_campaign_challenge, container, false);
		tv_steps = (TextView) v.findViewById(R.id.tv_steps);
		ImageView iv_nian = (ImageView) v.findViewById(R.id.iv_nian);
		String nianId = getActivity().getSharedPreferences("cny", Context.MODE_PRIVATE).getString("lastNianId", "");
		// 0 when the id names no nian: the image then stays as the layout sets it.
		int img = getResources().getIdentifier("drawable/cny_nian_" + nianId + "_unlocked", null, getActivity().getPackageName());
		if (img != 0) {
			iv_nian.setImageResource(img);
		}
		showSteps();
		return v;
	}

	/**
	 * Takes the latest step count; shown at once if the page is on screen, else when it is built.
	 */
	public void updateCurrentStep(long steps) {
		currentStep = steps;
		if (tv_steps != null) {
			showSteps();
		}
	}

	private void showSteps() {
		tv_steps.setText(getString(R.string.cny_challenge_steps, currentStep, TARGET_STEPS));
	}
}
