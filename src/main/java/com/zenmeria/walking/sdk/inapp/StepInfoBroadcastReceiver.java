/*
 * Base receiver for the totals StepCounter broadcasts: it unpacks source, steps, walking time,
 * distance and calories from the intent and passes them to the subclass's onStep. Missing steps or
 * time default to 0, and missing distance and calories are computed from the steps with fixed body
 * values.
 */
package com.zenmeria.walking.sdk.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenmeria.walking.sdk.util.Util;

public abstract class StepInfoBroadcastReceiver extends BroadcastReceiver {
	public static final String BROADCAST_ACTION = "com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver";
	public static final String EXTENDED_DATA_SOURCE = "sources";
	public static final String EXTENDED_DATA_STEPS = "steps";
	public static final String EXTENDED_DATA_TIME = "time";
	public static final String EXTENDED_DATA_DISTANCE = "distance";
	public static final String EXTENDED_DATA_CALORIES = "calories";

	@Override
	public void onReceive(Context context, Intent intent) {
		String sources = intent.getStringExtra(EXTENDED_DATA_SOURCE);
		long steps = intent.getLongExtra(EXTENDED_DATA_STEPS, 0L);
		float time = intent.getFloatExtra(EXTENDED_DATA_TIME, 0f);
		
		// The fallbacks use gender value 0, height 175 and weight 60.
		float distance = intent.getFloatExtra(EXTENDED_DATA_DISTANCE, Util.getDistanceFromSteps((int) steps, 0, 175));
		float calories = intent.getFloatExtra(EXTENDED_DATA_CALORIES, Util.getCaloriesFromDistance(distance, 60f));
		
		// onStep takes distance before time, unlike the order the extras are read in.
		this.onStep(sources, steps, distance, time, calories);
	}

	public abstract void onStep(String source, long steps, float distance, float time, float calories);
}
