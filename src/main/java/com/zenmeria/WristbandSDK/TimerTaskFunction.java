/*
 * Sends empty message 0 to the given Handler on a fixed schedule, posting each send to the
 * activity's UI thread after logging the current time. startTimer schedules a fresh Timer running
 * MyTimerTask, stopTimer cancels it, and resetTimer does both.
 */
package com.zenmeria.WristbandSDK;

import android.app.Activity;
import android.os.Handler;

import com.pelraro.libcore.Logger;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class TimerTaskFunction {
	private Activity activity;
	private Timer timer;
	private MyTimerTask myTimerTask; 
	private int updateTime = 1000;
	private int delayTime = 1000; 
	private Handler handlerTimer;

	public TimerTaskFunction(Activity activity, Handler handlerTimer) {
		this.activity = activity;
		this.handlerTimer = handlerTimer;
	}

	// 開啟計時器
	public void startTimer() {
		// Each call overwrites the field with a new Timer, so a timer started earlier keeps
		// running unless stopTimer or resetTimer ran first.
		timer = new Timer();
		      
		myTimerTask = new MyTimerTask(); 
		timer.schedule(myTimerTask, delayTime, updateTime);
	}

	// 停止計時器
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
		}
	}

	// 重新開始計時器
	public void resetTimer() {
		if(timer != null) {
			timer.cancel();
		}
		// A new Timer is needed because a cancelled java.util.Timer rejects any further
		// scheduling.
		startTimer();
	}
      
    public void setTimer(int updateTime, int delayTime) {
		// These values are read only when startTimer schedules, so set them before starting or
		// follow with resetTimer.
		this.updateTime = updateTime;
		this.delayTime = delayTime;
	}

	// TimerTask
	class MyTimerTask extends TimerTask {
		public MyTimerTask() {
		} 

		@Override
		public void run() { 
			Calendar calendar = Calendar.getInstance();

			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd:MMMM:yyyy HH:mm:ss a");
			final String strDate = simpleDateFormat.format(calendar.getTime());

			activity.runOnUiThread(new Runnable() {  

				@Override
				public void run() {
					Logger.log("" + strDate);
					if (handlerTimer != null) {
						Logger.log("handlerTimer != null");
						handlerTimer.sendEmptyMessage(0);  
					} else {
						Logger.log("handlerTimer == null");
					}
				}
			    
			});
		}

	}

	
}
