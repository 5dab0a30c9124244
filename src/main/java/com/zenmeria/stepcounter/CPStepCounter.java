/*
 * A single shared front end over StepDetector. start enables the detector and registers two
 * receivers for its internal broadcasts. Each receiver re-sends the broadcast under a public
 * ACTION_ constant, so outside listeners depend only on those names. The re-sent intents carry no
 * extras, so listeners read the values back through getStepCount and isWalking. stop unregisters
 * the receivers, so it must follow a start.
 */
package com.zenmeria.stepcounter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

public final class CPStepCounter {
	private static CPStepCounter instance;

	private Context context;
	private StepDetector stepDetector;

	private StepCountReceiver stepCountReceiver = new StepCountReceiver();
	private IsWalkingReceiver isWalkingReceiver = new IsWalkingReceiver();
	
	public static final String ACTION_STEP_COUNT_UPDATE = "com.zenmeria.stepcounter.stepCountUpdate";
	public static final String ACTION_IS_WALKING_UPDATE = "com.zenmeria.stepcounter.isWalkingUpdate";

	private CPStepCounter(Context context) {
		this.context = context;
		this.stepDetector = new StepDetector(context);
	}

	/**
	 * Locking on the class ensures only one instance is ever built. Only the context from the
	 * first call is kept; contexts passed later are ignored.
	 */
	public static CPStepCounter getInstance(Context context) {
		synchronized (CPStepCounter.class) {
			if (instance == null) {
				instance = new CPStepCounter(context);
			}
			return instance;
		}
	}
	
	public static String getVersion(){
		return "1.1c";
	}

	public int getStepCount() {
		return stepDetector.getStepCount();
	}

	public boolean isOn() {
		return stepDetector.isEnabled();
	}

	public boolean isWalking() {
		return stepDetector.isWalking();
	}

	public void reset() {
		stepDetector.reset();
	}

	public void start() {
		stepDetector.enable();
		// These internal action names must match the ones StepDetector broadcasts, or no update is
		// ever forwarded.
		context.registerReceiver(stepCountReceiver, new IntentFilter("stepsensor.stepCountUpdate"));
		context.registerReceiver(isWalkingReceiver, new IntentFilter("stepsensor.isWalkingUpdate"));
	}

	public void stop() {
		stepDetector.disable();
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so calling stop without start fails.
		context.unregisterReceiver(stepCountReceiver);
		context.unregisterReceiver(isWalkingReceiver);
	}

	private class StepCountReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Rebroadcasts the internal step-count signal under the public action.
			if (action.equals("stepsensor.stepCountUpdate")) {
				// broadcast public intent
				Intent newIntent = new Intent(ACTION_STEP_COUNT_UPDATE);
				context.sendBroadcast(newIntent);
			}
		}
	}

	private class IsWalkingReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Rebroadcasts the internal walking-state signal under the public action.
			if (action.equals("stepsensor.isWalkingUpdate")) {
				// broadcast public intent
				Intent newIntent = new Intent(ACTION_IS_WALKING_UPDATE);
				context.sendBroadcast(newIntent);
			}
		}
	}

}
