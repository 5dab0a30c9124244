package com.zenmeria.IDT_Wristband;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hourly tick set by MainActivity.onClickSetup and WalkingFragment.onClickSetup (one-shot alarm an
 * hour ahead). It refreshes the walking page while one is shown and sets the next tick.
 */
public class PlayReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WalkingFragment walking = MainActivity.mWalking_fragment;
		if (walking != null && walking.isAdded()) {
			walking.updateValue();
			walking.onClickSetup();
		}
	}
}
