package com.zenmeria.walking.sdk.inapp;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Runs the phone step counter: one {@link StepCounter} for the life of the service, started when
 * the service is created and stopped when it is destroyed.
 */
public class StepCounterService extends Service {
	private StepCounter stepCounter;

	@Override
	public void onCreate() {
		super.onCreate();
		stepCounter = new StepCounter(this);
		stepCounter.start();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (stepCounter != null) {
			stepCounter.stop();
			stepCounter = null;
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
