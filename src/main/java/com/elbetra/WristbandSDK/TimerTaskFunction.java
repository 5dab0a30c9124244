/*
 * Runs a java.util.Timer that, on each tick, switches to the activity's UI thread to log the
 * formatted current time and send an empty message with what 0 to the supplied Handler. The first
 * tick comes after delayTime ms and later ones every updateTime ms, 1000 and 1000 by default.
 * setTimer only stores new values, which take effect at the next startTimer or resetTimer.
 */
package com.elbetra.WristbandSDK;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskFunction {

	private Activity activity;
	private Handler handlerTimer;

	private Timer timer;
	private MyTimerTask myTimerTask;

	private int updateTime = 1000;
	private int delayTime = 1000;

	public TimerTaskFunction(Activity activity, Handler handler) {
		this.activity = activity;
		this.handlerTimer = handler;
		
	}

	public void startTimer() {
		timer = new Timer();
		myTimerTask = new MyTimerTask();
		timer.schedule(myTimerTask, delayTime, updateTime);
	}

	public void stopTimer() {
		if (timer != null)
		timer.cancel();
	}
	
	/**
	 * A cancelled Timer cannot be scheduled again, so the old one is cancelled and startTimer
	 * builds a fresh Timer and task.
	 */
	public void resetTimer() {
		if (timer != null)
		timer.cancel();
		startTimer();
	}

	public void setTimer(int updateTime, int delayTime) {
		this.updateTime = updateTime;
		this.delayTime = delayTime;
	}

	class MyTimerTask extends TimerTask {
		@Override
		public void run() {
			Calendar calendar = Calendar.getInstance();
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
					"dd:MMMM:yyyy HH:mm:ss a");
			final String strDate = simpleDateFormat
					.format(calendar.getTime());

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Log.i("", "" + strDate);
					if (handlerTimer != null) {
						Log.i("", "handlerTimer != null");
						handlerTimer.sendEmptyMessage(0);
					}else {
						Log.i("", "handlerTimer == null");
					}
				}
			});
		}
	};
}
