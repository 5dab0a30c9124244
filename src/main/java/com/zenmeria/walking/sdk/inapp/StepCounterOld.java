/*
 * Counts steps from the phone accelerometer and keeps daily totals in the database. start writes
 * the PHONE device row and restores today's count. It then starts a one-minute save timer and
 * registers for accelerometer and screen on/off events. onSensorChanged adds to the static step
 * count when the normalised acceleration falls below a threshold picked from the axis values and
 * the screen state, then broadcasts steps, hours, distance and calories. The timer task adds the
 * steps gained since the last save to today's StepDaily row. Counters, context, database and
 * profile are static, so every instance and the static methods share them.
 */
package com.zenmeria.walking.sdk.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.Log;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.StepDaily;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.util.Util;
import com.dravelor.wristband2.api.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StepCounterOld extends BroadcastReceiver  implements SensorEventListener {
	private static final String TAG = "StepCounter";
	/**
	 * Today's running count, incremented under the class lock and overwritten by restoreData and
	 * by the timer at a day change.
	 */
	public static long steps = 0;
	/**
	 * Value of steps at the last save; steps minus this is what the timer adds to the database.
	 */
	private static long lastSteps = 0;
	private static float walkingHours = 0;

	private SensorManager sensorManager;
	/**
	 * STOP_FLAG is static and makes onSensorChanged ignore events; stopped belongs to the
	 * instance. The timer cancels itself when either is set.
	 */
	private static boolean STOP_FLAG = false;
	private volatile boolean stopped = false;

	/**
	 * Thresholds compared with value = |a|²/g² − 1, where a step counts only when value is below
	 * the threshold. IGNORE_MODE is −1 and value can never be below it, because |a|² is never
	 * negative.
	 */
	private float POCKET_MODE = (float) -0.32;
	private float HANDLE_USE_MODE = (float) -0.323;
	private float HANDLE_SWING_MODE = (float) -0.23;
	private float IGNORE_MODE = -1;

	/**
	 * Minimum gap between two counted steps; lastTime moves only when a step is counted.
	 */
	private int CAL_TIME_INTERVAL = 300;		// 300 ms delay
	private static Context context;
	private static DBManager db;
	private static Profile profile;
	
	private static long lastTime;
	
	private PreferenceManager preferenceManager;
	
	/**
	 * Stores the context, database and profile in static fields, so the most recently constructed
	 * instance supplies them to the static methods.
	 */
	public StepCounterOld(Context ctx) {
		context = ctx;
		db = DBManager.getInstance(context);
		StepCounterOld.profile = StepCounterOld.getProfile(context);
		preferenceManager = PreferenceManager.getInstance(context);
	}

	public void start() {
		Log.i(TAG, "[StepCounter] started");

		// update active device
		updateActiveDevice(context);
		// restore steps and walking hours
		restoreData(context);
		STOP_FLAG = false;
		stopped = false;
		// start timer to save data
		startTimer();

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		Sensor sonser = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		try {
			// Unregistering first keeps a repeated start from registering this listener twice.
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
		}

		sensorManager.registerListener(this, sonser, SensorManager.SENSOR_DELAY_FASTEST);

		//screen on/off
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		context.registerReceiver(this, filter);
	}

	public void stop() {
		Log.i(TAG, "[StepCounter] stopped");

		try {
			sensorManager.unregisterListener(this);
		} catch (Exception e) {
		}
		
		try {
			context.unregisterReceiver(this);
		} catch (Exception e) {
		}
		STOP_FLAG = true;
		stopped = true;
	}

	/**
	 * While counting is active, STOP_FLAG is raised during the zeroing so that onSensorChanged
	 * returns early, and it is lowered again afterwards.
	 */
	public static void reset() {
		boolean isStarted = !STOP_FLAG;
		if (isStarted) STOP_FLAG = true;
		steps = 0;
		lastSteps = 0;
		walkingHours = 0;
		
		if (isStarted) STOP_FLAG = false;
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (STOP_FLAG)
			return;
		
		Sensor source = event.sensor;
		if (source.getType() == Sensor.TYPE_ACCELEROMETER) {
			float x = event.values[0];
			float y = event.values[1];
			float z = event.values[2];

			// Example: at rest |a| equals g, so value is 0 and no mode counts. If |a|² drops to
			// 0.6·g², value is −0.4, which is below the pocket threshold of −0.32.
			float accelationSquareRoot = (x * x + y * y + z * z) / (SensorManager.GRAVITY_EARTH * SensorManager.GRAVITY_EARTH);
			float value = (accelationSquareRoot - 1);

			long actualTime = System.currentTimeMillis();
			long intervalTime = actualTime - lastTime;
			if (intervalTime > CAL_TIME_INTERVAL) {
				float mode = POCKET_MODE;

				// Checked in order: |x| in (6,13) selects swing, else |y| in (4,13) selects
				// pocket. Otherwise z in (0,6) selects handle use only when the screen is on and y
				// > 3. Anything else never counts.
				if (Math.abs(x) > 6 && Math.abs(x) < 13) {
					mode = HANDLE_SWING_MODE;
				} else if (Math.abs(y) > 4 && Math.abs(y) < 13) {
					mode = POCKET_MODE;
				} else if (z > 0 && z < 6) {
					if (wasScreenOn && y > 3) {
						mode = HANDLE_USE_MODE;
					} else {
						mode = IGNORE_MODE; // no cal
					}
				} else {
					mode = IGNORE_MODE;
				}

				boolean valid = value < mode ? true : false;
				if (valid) {
					synchronized (StepCounterOld.class) {
						steps++;
					}
					
					// update last time
					lastTime = actualTime;
					
					sendData();
				}
			}
		}
	}

	/**
	 * Distance is derived from the step count, and calories are derived from that distance using
	 * the profile.
	 */
	private static void sendData() {
		if (context != null) {
			Intent intent = new Intent(
					"com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
			intent.putExtra("steps", steps);
			intent.putExtra("time", walkingHours);
			
			float distance = getDistance(context, steps);
			intent.putExtra("distance", distance);
			float calories = getCalories(context, distance);
			intent.putExtra("calories", calories);
			context.sendBroadcast(intent);
		}
	}
	
	public static long getSteps(){
		return steps;
	}
	
	private Timer mTimer;
	final private int TASK_TIME_INTERVAL = (1 * 60 * 1000);	// 1 min save data
	
	private static SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	/**
	 * Each call credits one timer interval of walking time. With no row for today, a new row holds
	 * just the delta. Otherwise the delta is added to the stored steps, and distance and calories
	 * are recomputed from the row's total.
	 */
	private synchronized void saveData(StepDaily stepDaily, long lastSteps) {
		
		// 60000 ms / 3600000 gives about 0.0167 hours per save.
		float hour = getHour(TASK_TIME_INTERVAL);
		walkingHours += hour;
		
		if (stepDaily == null) {
			stepDaily = getStepDaily();
			stepDaily.setSteps(lastSteps);
			stepDaily.setHour(hour);
			stepDaily.setDeviceType(DeviceType.PHONE.getValue());
			
			float distance = getDistance(context,lastSteps);
			
			stepDaily.setKilometer(distance);
			
			float calories = getCalories(context,stepDaily.getKilometer());
			stepDaily.setCalories(calories);
			
			db.insertStepDaily(stepDaily);
		} else {
			stepDaily.setSteps(stepDaily.getSteps() + lastSteps);
			stepDaily.setHour(stepDaily.getHour() + hour);
			
			float distance = getDistance(context, stepDaily.getSteps());
			stepDaily.setKilometer(distance);
			
			float calories = getCalories(context, stepDaily.getKilometer());
			stepDaily.setCalories(calories);
			
			db.updateStepDaily(stepDaily);
		}
	}
	
	/**
	 * Loads today's PHONE row and keeps the larger of the in-memory and stored step counts. It
	 * seeds the last-updated date preference if it is missing. Setting lastSteps to steps at the
	 * end keeps restored steps from being saved again as new ones.
	 */
	public static void restoreData(Context ctx) {
		Log.d(TAG, "restore data from DB");
		if (db == null) {
			context = ctx;
			db = DBManager.getInstance(ctx);
		}
		
		StepInfo stepInfo = db.findStepDailyByDay("PHONE", new Date());

		if (stepInfo != null) {
			walkingHours = stepInfo.getHour();
			Log.d(TAG, String.format("Steps in memory: %s", steps));
			if (steps < stepInfo.getSteps()) {
				steps = stepInfo.getSteps();
			}
			
			PreferenceManager pm = PreferenceManager.getInstance(ctx);
			String time = pm.getInAppCounterLatestUpdatedDate();
			if (time == null) {
				Date now = new Date();
				time = timeFmt.format(now);
				pm.updateInAppCounterLatestUpdatedDate(time);
			}
			
			sendData();
			
		} else {
			steps = 0;
			walkingHours = 0;
		}
		
		lastSteps = steps;
	}
	
	/**
	 * Leaves the PHONE row as the active device. A different active device is deactivated and a
	 * new PHONE row is inserted; no active device at all also inserts one.
	 */
	public static void updateActiveDevice(Context ctx) {
		DBManager db = DBManager.getInstance(ctx);
		
		Device dbDevice = db.findActiveDevice();
		
		if (dbDevice == null) {
			dbDevice = new Device();
			dbDevice.setDeviceType(DeviceType.PHONE.getValue());
			dbDevice.setUuid("PHONE");
			dbDevice.setIsActive(1);
			dbDevice.setLastUpdated(new Date());
			db.insertDevice(dbDevice);
		} else {
			
			if ("PHONE".equals(dbDevice.getUuid())) {
				// update active status
				if (dbDevice.getIsActive() != 1) {
					dbDevice.setIsActive(1);
					dbDevice.setLastUpdated(new Date());
					db.updateDevice(dbDevice);
				}
			} else {
				dbDevice.setIsActive(0);
				db.updateDevice(dbDevice);
				
				Device phoneDevice = new Device();
				phoneDevice.setDeviceType(DeviceType.PHONE.getValue());
				phoneDevice.setUuid("PHONE");
				phoneDevice.setIsActive(1);
				phoneDevice.setLastUpdated(new Date());
				db.insertDevice(phoneDevice);
			}
		}
	}
		
	private void startTimer() {
		if (mTimer == null) {
			mTimer = new Timer();
			// A delay of 0 runs the first save at once, then once a minute; the null check keeps
			// this to a single timer.
			mTimer.schedule(new SaveDataTimeTask(), 0, TASK_TIME_INTERVAL);
		}
	}
	
	private void stopTimer() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	private StepDaily getStepDaily() {
		StepDaily stepDaily = new StepDaily();
		stepDaily.setUuid("PHONE");
		stepDaily.setDeviceType(DeviceType.PHONE.getValue());
		stepDaily.setDate(new Date());
	
		return stepDaily;
	}
	
	/**
	 * The delta is taken under the class lock. If the preference date differs from today, steps
	 * becomes just the delta, so the new day starts counting from the steps gained since the last
	 * save. Example: steps 1200 and lastSteps 1150 give 50, and at a new day steps becomes 50. The
	 * database write happens outside the lock.
	 */
	private class SaveDataTimeTask extends TimerTask {

		@Override
		public void run() {
			long lastSteps;

			Date now = new Date();
			
			synchronized (StepCounterOld.class) {
			lastSteps = (steps - StepCounterOld.lastSteps);
			if (lastSteps > 0) {
				String day = timeFmt.format(now);
				
				String latestDay = preferenceManager.getInAppCounterLatestUpdatedDate();
				
				if (latestDay == null || !latestDay.equals(day)) {
					steps = lastSteps;
					walkingHours = 0;
					
					preferenceManager.updateInAppCounterLatestUpdatedDate(day);
				}
				
				StepCounterOld.lastSteps = steps;
			}
			}
			
			if (lastSteps > 0) {
				profile = StepCounterOld.getProfile(context);
				
				StepDaily stepDaily = db.findStepDaily("PHONE", now);
				saveData(stepDaily, lastSteps);
			}
				
			// After stop, the timer ends at its next run, once any remaining steps are saved.
			if (STOP_FLAG || stopped) stopTimer();
		}
	}
	
	private static float getDistance(Context ctx, long steps) {
		// Zero steps skip the profile lookup and give zero distance.
		if (steps == 0)
			return 0;

		if (profile == null) {
			StepCounterOld.profile = getProfile(context);
		}
		return Util.getDistanceFromSteps((int) steps, StepCounterOld.profile.getGender().getValue(), StepCounterOld.profile.getHeight());
	}

	private static float getCalories(Context ctx, float distance) {
		if (profile == null) {
			StepCounterOld.profile = getProfile(context);
		}
		return Utilities.getCaloriesFromDistance(distance, StepCounterOld.profile.getWeight());
	}

	private static float getBMR(Context ctx) {
		if (profile == null) {
			StepCounterOld.profile = getProfile(context);
		}
		
		// Age defaults to 20 when the profile has no birthday.
		int age = 20;
		
		if (StepCounterOld.profile.getBirthday() != null) {
			age = Util.getAge(StepCounterOld.profile.getBirthday());
		}
		return Utilities.getBMR(age, StepCounterOld.profile.getGender().getValue(),
				StepCounterOld.profile.getWeight(), StepCounterOld.profile.getHeight());
	}

	private float getHour(int timeIntervalInMSeconds) {
		double interval = timeIntervalInMSeconds/3600000d;
		return (float) interval;
	}
	
	/**
	 * Reads the active profile and fills missing values with male, height 170 and weight 60. It
	 * always returns a non-null profile, which is also cached in the static field.
	 */
	private static Profile getProfile(Context ctx) {
		if (db == null) {
			context = ctx;
			db = DBManager.getInstance(ctx);
		}
		
		StepCounterOld.profile = db.findActiveProfile();

		if (StepCounterOld.profile == null) {
			StepCounterOld.profile = new Profile();
		}

		if (StepCounterOld.profile.getGender() == null) {
			StepCounterOld.profile.setGender(Profile.Gender.MALE);
		}
		if (StepCounterOld.profile.getHeight() == null) {
			StepCounterOld.profile.setHeight(170);
		}
		if (StepCounterOld.profile.getWeight() == null) {
			StepCounterOld.profile.setWeight(60f);
		}

		return StepCounterOld.profile;
	}

	/**
	 * Starts as true and is updated by onReceive; only the handle-use mode reads it.
	 */
	public static boolean wasScreenOn = true;

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			wasScreenOn = false;
		} else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			wasScreenOn = true;
		}
	}
}
