/*
 * Counts phone steps and turns them into today's totals of steps, distance, calories and walking
 * hours. The counts come from one of three sources: the TYPE_STEP_COUNTER sensor, the
 * TYPE_STEP_DETECTOR sensor, or CP counter update broadcasts. The totals live in static fields
 * shared by every instance and by the static reset and restoreData calls, and each source sets
 * steps to baseSteps plus its own count since it started. Two timers work on those totals: a
 * one-minute task adds distance, calories and walking time for new steps, and a two-second task
 * writes the deltas into the day's StepDaily row and rolls everything over when the date changes.
 * Every update is broadcast to StepInfoBroadcastReceiver listeners, and start must follow
 * construction so that today's saved totals are loaded before counting resumes.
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
import android.os.Build;
import android.util.Log;

import com.zenmeria.stepcounter.CPStepCounter;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.StepDaily;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.util.Logger;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.util.Util;
import com.crashlytics.android.Crashlytics;
import com.dravelor.wristband2.api.Utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class StepCounter extends BroadcastReceiver implements SensorEventListener {
	/**
	 * Per instance, so only the first negative CP count seen by this instance is sent to
	 * Crashlytics.
	 */
	private boolean isNegativeStepFoundReported = false;

	private static final String TAG = "StepCounter";

	/**
	 * Save task period in ms. Each one-minute calc run that saw more than ignoreStep new steps
	 * credits CALC_TASK_TIME_INTERVAL, that is 1/60 hour, of walking time.
	 */
	private static final int SAVE_TASK_TIME_INTERVAL = 2000;
	private static final int CALC_TASK_TIME_INTERVAL = 60000;

	public static boolean wasScreenOn = true;
	/**
	 * Today's running total, shared across instances and threads; it is what getSteps returns and
	 * what each broadcast carries.
	 */
	public static long steps = 0l;

	private static Context context = null;
	private static Profile profile = null;

	/**
	 * Values of steps at the last save and at the last calc run; the timer tasks work on the
	 * difference between these and steps.
	 */
	private static long lastSaveSteps = 0l;
	private static long lastCalcSteps = 0l;
	/**
	 * Offset added to the active source's count since it (re)started, so that count continues
	 * today's total: restored 1200 plus a sensor count of 35 gives steps 1235.
	 */
	private static long baseSteps = 0l;

	private static float walkingHours = 0f;
	/**
	 * Each last* field holds its total as of the last save, so saveData stores only the growth
	 * since then.
	 */
	private static float lastWalkingHours = 0f;
	private static float distance = 0f;
	private static float lastDistance = 0f;
	private static float calories = 0f;
	private static float lastCalories = 0f;

	/**
	 * A calc minute counts as walking time only when more than this many steps were added during
	 * it.
	 */
	private static int ignoreStep = 10;
	/**
	 * Static flag checked by the sensor and broadcast callbacks, which return early while it is
	 * set; stopped is the instance flag the save task also checks.
	 */
	private static boolean STOP_FLAG = false;
	private volatile boolean stopped = false;
	/**
	 * Day key compared with the stored preference date to detect a new day; the same static
	 * formatter is used by the timer thread and by restoreData.
	 */
	private static SimpleDateFormat timeFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	private Timer mSaveDataTimer;
	private Timer mCalculateTimer;

	private static Logger log;

	private CPStepCounter stepCounter;

	/**
	 * Guards steps and the derived totals between the source callbacks and the two timer tasks.
	 */
	private Object locker = new Object();

	/**
	 * Ring buffer state for sensor events. _steps is the source count since registration, and a
	 * _previousTotalSteps of -1 means the counter baseline is not yet taken.
	 */
	private int _bufferSize = 60;
	private float _eventDelays[];
	private float _time = 0;
	private int _steps = 0;
	private int _previousTotalSteps = -1;
	private int _nextEventNumber = 0;

	/**
	 * Ignores ctx and only writes an info log line.
	 */
	private static void initLog(Context ctx) {
		Logger.instance().info("StepCounter(),countr init.");
	}

	/**
	 * Keeps ctx in the static context, loads the profile and stops then resets the CP counter; no
	 * step source is registered until start.
	 */
	public StepCounter(Context ctx) {
		super();

		context = ctx;
		stepCounter = CPStepCounter.getInstance(ctx);
		profile = StepCounter.getProfile(context);

		StepCounter.initLog(ctx);
		if (stepCounter != null) {
			try {
				// stop may throw, and catching it here lets reset still run.
				stepCounter.stop();
			} catch (Exception err) {
				Logger.instance().error(err.getMessage());
			}
			stepCounter.reset();
		}


		_eventDelays = new float[_bufferSize];
		_time = 0;
		_steps = 0;
		_previousTotalSteps = -1;
		_nextEventNumber = 0;
	}

	/**
	 * Registers one step source, starts both timers and restarts the CP counter from zero.
	 */
	public void start() {
		Logger.instance().info("start(),counter started.");


		// restoreData sets baseSteps to today's stored total before any source registers, so the
		// first event yields that total plus the new count.
		StepCounter.updateActiveDevice(context);
		StepCounter.restoreData(context);

		STOP_FLAG = false;
		stopped = false;

		// startTimer only creates timers that are null, so calling start again does not add
		// duplicate tasks.
		this.startTimer();

		// The cumulative counter sensor is preferred, then the detector, then CP broadcasts; below
		// KitKat the CP broadcasts are always used, because both step sensor types begin at API
		// 19.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
			if(sm.getSensorList(Sensor.TYPE_STEP_COUNTER).size() > 0){
				Logger.instance().info("use native stepcount");
				Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
				// A max report latency of 0 asks for events without batching.
				sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL , 0);

				// Clearing the baseline makes the first counter event after registration the new
				// zero point.
				_eventDelays = new float[_bufferSize];
				_time = 0;
				_steps = 0;
				_previousTotalSteps = -1;
				_nextEventNumber = 0;
			}
			else if (sm.getSensorList(Sensor.TYPE_STEP_DETECTOR).size() > 0){
				Logger.instance().info("use native stepcount");
				Sensor sensor = sm.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
				sm.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL , 0);

				_eventDelays = new float[_bufferSize];
				_time = 0;
				_steps = 0;
				_previousTotalSteps = -1;
				_nextEventNumber = 0;
			}
			else {
				Logger.instance().info("use cp stepcount");
				IntentFilter intentFilter = new IntentFilter("com.zenmeria.stepcounter.stepCountUpdate");
				context.registerReceiver(this, intentFilter);
			}
		}
		else {
			Logger.instance().info("use cp stepcount");
			IntentFilter intentFilter = new IntentFilter("com.zenmeria.stepcounter.stepCountUpdate");
			context.registerReceiver(this, intentFilter);
		}


		// The CP counter is restarted in every branch, but its count reaches steps only through
		// onReceive, which needs the receiver registered.
		if (stepCounter != null) {
			try {
				stepCounter.stop();
			} catch (Exception err) {
				Logger.instance().error(err.getMessage());
			}
			stepCounter.reset();
			stepCounter.start();
		}
	}

	/**
	 * Unregisters both kinds of source and sets the flags. The timers are not cancelled here; the
	 * save task cancels them on its next run, after one more save.
	 */
	public void stop() {
		Logger.instance().info("stop(),counter stopped.");

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				sm.unregisterListener(this);

				_eventDelays = new float[_bufferSize];
				_time = 0;
				_steps = 0;
				_previousTotalSteps = -1;
				_nextEventNumber = 0;

				// Both are unregistered because the source may be a sensor, the receiver or the
				// fallback receiver. unregisterReceiver throws IllegalArgumentException when the
				// receiver was never registered, and the empty catch absorbs it.
				context.unregisterReceiver(this);
			}
			else {
				context.unregisterReceiver(this);
			}
		}
		catch (Exception e) {
		}

		try {
			if (stepCounter != null) {
				stepCounter.stop();
				stepCounter.reset();
			}
		} catch (Exception err) {
			Logger.instance().error(err.getMessage());
		}

		STOP_FLAG = true;
		stopped = true;
	}

	/**
	 * Zeroes today's totals while keeping the source counting. baseSteps becomes baseSteps minus
	 * steps: with base 1000 and steps 1250 (a source count of 250), base becomes -250, so a next
	 * source value of 260 gives steps 10. STOP_FLAG is held set during the update so the callbacks
	 * return early, and only if it was clear beforehand.
	 */
	public static void reset(Context ctx) {
		StepCounter.initLog(ctx);
		Logger.instance().info("reset(),counter reset");

		boolean counterStarted = !STOP_FLAG;
		if (counterStarted) {
			STOP_FLAG = true;
		}

		baseSteps = baseSteps - steps;
		steps = 0;
		lastSaveSteps = 0;
		lastCalcSteps = 0;

		walkingHours = 0f;
		lastWalkingHours = 0f;
		calories = 0f;

		distance = 0f;
		lastDistance = 0;
		lastCalories = 0;

		if (counterStarted) {
			STOP_FLAG = false;
		}
	}

	/**
	 * Broadcasts the current totals tagged with source "inapp", limited to this app's package; it
	 * does nothing until context has been set.
	 */
	private static void sendData() {
		if (context != null) {
			Intent localIntent = new Intent(StepInfoBroadcastReceiver.BROADCAST_ACTION);
			localIntent.setPackage(context.getPackageName());
			localIntent.putExtra(StepInfoBroadcastReceiver.EXTENDED_DATA_SOURCE, "inapp");
			localIntent.putExtra(StepInfoBroadcastReceiver.EXTENDED_DATA_STEPS, steps);
			localIntent.putExtra(StepInfoBroadcastReceiver.EXTENDED_DATA_TIME, walkingHours);
			localIntent.putExtra(StepInfoBroadcastReceiver.EXTENDED_DATA_DISTANCE, distance);
			localIntent.putExtra(StepInfoBroadcastReceiver.EXTENDED_DATA_CALORIES, calories);
			context.sendBroadcast(localIntent);
		}
	}

	public static long getSteps() {
		return steps;
	}

	/**
	 * With no row for today it inserts a new one holding the deltas; otherwise it adds the deltas
	 * to the existing row. Negative distance or calorie deltas are stored as 0, and the last*
	 * values then advance so each increase is written once. lastSaveSteps is advanced by the
	 * caller.
	 */
	private synchronized void saveData(StepDaily psd, long psteps) {
		if (psd == null) {
			psd = this.getStepDaily();
			psd.setSteps(psteps);
			psd.setHour(walkingHours - lastWalkingHours);
			psd.setDeviceType(DeviceType.PHONE.getValue());

			float deltaDistance = distance - lastDistance;
			float deltaCalories = calories - lastCalories;
			psd.setKilometer(deltaDistance < 0f ? 0f : deltaDistance);
			psd.setCalories(deltaCalories < 0f ? 0f : deltaCalories);

			DBManager.instance().insertStepDaily(psd);

			lastWalkingHours = walkingHours;
			lastDistance = distance;
			lastCalories = calories;
		}
		else {
			psd.setSteps(psd.getSteps() + psteps);
			psd.setHour(psd.getHour() + (walkingHours - lastWalkingHours));

			float deltaDistance = distance - lastDistance;
			float deltaCalories = calories - lastCalories;
			psd.setKilometer(psd.getKilometer() + (deltaDistance < 0f ? 0f : deltaDistance));
			psd.setCalories(psd.getCalories() + (deltaCalories < 0f ? 0f : deltaCalories));
			DBManager.instance().updateStepDaily(psd);

			lastDistance = distance;
			lastCalories = calories;

			lastWalkingHours = walkingHours;
		}
	}

	/**
	 * Loads today's "PHONE" row into the totals and sets each last* value equal to its total, so
	 * the next save writes only new growth. With no row, every total starts at 0.
	 */
	public static void restoreData(Context ctx) {
		StepCounter.initLog(ctx);
		Logger.instance().info("restoreData(),counter restore data from DB.");
		context = ctx;

		StepInfo stepInfo = DBManager.instance().findStepDailyByDay("PHONE", new Date());
		if (stepInfo != null) {
			walkingHours = stepInfo.getHour();
			lastWalkingHours = walkingHours;

			Log.d(TAG, String.format("Steps in memory: %s", steps));
			steps = stepInfo.getSteps();
			calories = stepInfo.getCalories();
			distance = stepInfo.getKilometer();

			lastDistance = distance;
			lastCalories = calories;

			Logger.instance().info(String.format("restoreData(),steps:%s,hours:%s,calories:%s,distance:%s.", steps, walkingHours, calories, distance));

			String latestStepUpdatedDate = PreferenceManager.instance().getInAppCounterLatestUpdatedDate();
			// Seeding a missing date keeps the save task from treating its first run as a day
			// change; this happens only when a row exists.
			if (latestStepUpdatedDate == null) {
				Date date = new Date();
				String d = timeFmt.format(date);
				PreferenceManager.instance().updateInAppCounterLatestUpdatedDate(d);
			}

			sendData();
		}
		else {
			steps = 0;
			walkingHours = 0f;
			lastWalkingHours = 0f;
			calories = 0f;

			distance = 0f;
			lastDistance = 0;
			lastCalories = 0;
		}

		// Calc, save and source offsets all start from the restored total, so restored steps are
		// neither recounted nor saved again.
		lastSaveSteps = steps;
		lastCalcSteps = steps;

		baseSteps = steps;
	}

	/**
	 * Makes the active device the "PHONE" entry: it inserts one if none is active, reactivates the
	 * phone entry if it is inactive, and otherwise deactivates the other device and inserts a new
	 * active phone entry.
	 */
	public static void updateActiveDevice(Context ctx) {
		Device activeDevice = DBManager.instance().findActiveDevice();

		String currentPhoneUUID = "PHONE";

		if (activeDevice == null) {
			activeDevice = new Device();
			activeDevice.setDeviceType(DeviceType.PHONE.getValue());
			activeDevice.setUuid(currentPhoneUUID);
			activeDevice.setIsActive(1);
			activeDevice.setLastUpdated(new Date());

			DBManager.instance().insertDevice(activeDevice);
		}
		else if (currentPhoneUUID.equals(activeDevice.getUuid())) {
			if (activeDevice.getIsActive() != 1) {
				activeDevice.setIsActive(1);
				activeDevice.setLastUpdated(new Date());

				DBManager.instance().updateDevice(activeDevice);
			}
		}
		else {
			// clear to inactive mode
			activeDevice.setIsActive(0);
			DBManager.instance().updateDevice(activeDevice);

			// insert a new active phone device
			Device newActiveDevice = new Device();
			newActiveDevice.setDeviceType(DeviceType.PHONE.getValue());
			newActiveDevice.setUuid(currentPhoneUUID);
			newActiveDevice.setIsActive(1);
			newActiveDevice.setLastUpdated(new Date());

			DBManager.instance().insertDevice(newActiveDevice);
		}
	}

	/**
	 * Both tasks run at once (delay 0) and then at their period, each on its own Timer thread.
	 */
	private void startTimer() {
		Logger.instance().info("startTimer(),start save and calculate timer.");

		try {
			if (mSaveDataTimer == null) {
				mSaveDataTimer = new Timer();
				mSaveDataTimer.schedule(new SaveDataTimeTask(), 0, SAVE_TASK_TIME_INTERVAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mCalculateTimer == null) {
				mCalculateTimer = new Timer();
				mCalculateTimer.schedule(new CalculateTimeTask(), 0, CALC_TASK_TIME_INTERVAL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancels the timers and nulls them so a later startTimer creates fresh ones.
	 */
	private void stopTimer() {
		Logger.instance().info("stopTimer(),stop save and calculate timer.");

		try {
			if (mSaveDataTimer != null) {
				mSaveDataTimer.cancel();
				mSaveDataTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			if (mCalculateTimer != null) {
				mCalculateTimer.cancel();
				mCalculateTimer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Template for a new daily row dated now, with step type 0.
	 */
	private StepDaily getStepDaily() {
		StepDaily psd = new StepDaily();

		psd.setUuid("PHONE");
		psd.setDeviceType(DeviceType.PHONE.getValue());
		psd.setStepType(0);
		psd.setDate(new Date());

		return psd;
	}

	/**
	 * Zero steps returns 0 before any profile lookup. The profile is loaded lazily through the
	 * static context rather than ctx, and steps are cast to int.
	 */
	private static float getDistance(Context ctx, long steps) {
		if (steps == 0l)
			return 0f;

		if (profile == null) {
			profile = StepCounter.getProfile(context);
		}

		return Util.getDistanceFromSteps((int) steps, profile.getGender().getValue(), profile.getHeight());
	}

	private static float getCalories(Context ctx, float distance) {
		if (profile == null) {
			profile = StepCounter.getProfile(context);
		}

		// use iDT library to calculate calories information
		return Utilities.getCaloriesFromDistance(distance, profile.getWeight());
	}

	private static float getBMR(Context ctx) {
		if (profile == null) {
			profile = StepCounter.getProfile(context);
		}

		// Age 20 is used when the profile has no birthday.
		int age = 20;
		if (profile.getBirthday() != null) {
			age = Util.getAge(profile.getBirthday());
		}

		return Utilities.getBMR(age, profile.getGender().getValue(), profile.getWeight(), profile.getHeight());
	}

	/**
	 * Converts ms to hours, so 60000 gives about 0.0167.
	 */
	private float getHour(int ms) {
		return (float) (ms / 3600000d);
	}

	/**
	 * Also sets the static context. Missing values are filled with male, height 170 and weight 60,
	 * and a blank Profile is used when none is active.
	 */
	private static Profile getProfile(Context ctx) {
		context = ctx;

		Profile profile = DBManager.instance().findActiveProfile();
		if (profile == null) {
			profile = new Profile();
		}

		if (profile.getGender() == null) {
			profile.setGender(Profile.Gender.MALE);
		}

		if (profile.getHeight() == null) {
			profile.setHeight(170);
		}

		if (profile.getWeight() == null) {
			profile.setWeight(60f);
		}

		return profile;
	}

	@Override
	public void onReceive(Context arg0, Intent intent) {
		Logger.instance().info("HeHa CpStepCount");
		
		if (STOP_FLAG)
		{
			return;
		}
		
		if (stepCounter != null && intent.getAction().equals("com.zenmeria.stepcounter.stepCountUpdate"))
		{
			synchronized (locker) {
				int stepCountFromCP = stepCounter.getStepCount();
				// A negative CP count is not applied. The first one is reported.
				if(stepCountFromCP < 0) {
					if (!isNegativeStepFoundReported) {
						isNegativeStepFoundReported = true;
						Crashlytics.logException(new Exception("Negative steps found from CPStepCounter: " + stepCountFromCP));
					}
				} else {
					steps = this.baseSteps + stepCountFromCP;
					sendData();
				}
			}
		}
	}

	/**
	 * Once a minute, turns the steps since the last run into distance and then calories. For
	 * example, 120 new steps also add 1/60 hour of walking, while 8 new steps add distance and
	 * calories but no time. The broadcast is sent outside the lock.
	 */
	private class CalculateTimeTask extends TimerTask {
		@Override
		public void run() {

			synchronized (locker) {

				long deltaSteps = steps - lastCalcSteps;
				float deltaDistance = 0f;
				float deltaCalories = 0f;

				deltaDistance += StepCounter.this.getDistance(context, deltaSteps);
				deltaCalories += StepCounter.this.getCalories(context, deltaDistance);
				distance += deltaDistance;
				calories += deltaCalories;

				if (deltaSteps > ignoreStep) {
					walkingHours += StepCounter.this.getHour(CALC_TASK_TIME_INTERVAL);
				}

				lastCalcSteps = steps;
			}
			sendData();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		Logger.instance().info("HeHa NativeStepCount Step:" + _steps + " Time:" + _time);

		if (STOP_FLAG)
		{
			return;
		}

		// event.timestamp is in nanoseconds; dividing by 1000000 gives ms.
		_eventDelays[_nextEventNumber] = System.currentTimeMillis() - (event.timestamp / 1000000);
		_time += _eventDelays[_nextEventNumber];
		// The index wraps at _bufferSize, so after 60 events the oldest slot is overwritten.
		_nextEventNumber = (++_nextEventNumber) % this._bufferSize;

		String stepDetectType = "";
		int sensorStep = 0;

		synchronized (locker) {
			if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
				// Each detector event adds values.length to _steps, so every event counts as
				// steps.
				_steps += event.values.length;
				stepDetectType = "TYPE_STEP_DETECTOR";
				sensorStep = (int)event.values[0];
			} else if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
				// the first reading is the baseline for the cumulative counter
				if (this._previousTotalSteps <= 0) {
					this._previousTotalSteps = (int) event.values[0];
				}
				// The count is the reading minus the baseline: a baseline of 5000 and a reading of
				// 5042 give 42.
				_steps = (int) (event.values[0] - this._previousTotalSteps);
				stepDetectType = "TYPE_STEP_COUNTER";
				sensorStep = (int)event.values[0];
			}

			// A negative reading switches this run to CP broadcasts and records the sensor state
			// in Crashlytics; steps are not updated for that event.
			if(sensorStep < 0) {
				Logger.instance().info("Sensor get:" + _steps + " shutdown previous stepcount & use cp stepcount");
				SensorManager sm = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
				sm.unregisterListener(this);

				IntentFilter intentFilter = new IntentFilter("com.zenmeria.stepcounter.stepCountUpdate");
				context.registerReceiver(this, intentFilter);

				Crashlytics.setString("Sensor type", stepDetectType);
				Crashlytics.setInt("Sensor step", sensorStep);
				Crashlytics.setInt("_previousTotalSteps", _previousTotalSteps);
				Crashlytics.logException(new Exception("Negative steps found from native step Counter: " + _steps));
			}
			else {

				synchronized (locker) {
					steps = this.baseSteps + _steps;
					sendData();
				}
			}
		}
	}

	/**
	 * Every two seconds, saves the growth since the last save and handles the day rollover. On a
	 * new day the CP counter and the sensor baseline restart from zero, and the unsaved deltaSteps
	 * carry into the new day as its starting total. For example, with lastSaveSteps 5000 and steps
	 * 5030 at midnight, the new day starts at 30, which the save below writes to the new day's
	 * row.
	 */
	private class SaveDataTimeTask extends TimerTask {
		@Override
		public void run() {
			Logger.instance().info("run save data task");

			synchronized (locker) {

				long deltaSteps = steps - lastSaveSteps;

				Date now = new Date();
				String d = timeFmt.format(now);
				String latestStepUpdatedDate = PreferenceManager.instance().getInAppCounterLatestUpdatedDate();
				boolean isDayChaged = latestStepUpdatedDate == null || !latestStepUpdatedDate.equals(d);

				if (isDayChaged) {
					if (stepCounter != null) {
						try {
							stepCounter.stop();
						} catch (Exception err) {
							Logger.instance().error(err.getMessage());
						}
						stepCounter.reset();
						stepCounter.start();
						Logger.instance().info("SaveDataTimeTask.run(),stop and reset step counter.");
					}
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
						StepCounter.this._eventDelays = new float[_bufferSize];
						StepCounter.this._time = 0;
						StepCounter.this._steps = 0;
						StepCounter.this._previousTotalSteps = -1;
						StepCounter.this._nextEventNumber = 0;
					}

					steps = deltaSteps;
					distance = 0;
					calories = 0;

					walkingHours = 0f;
					lastWalkingHours = 0f;
					lastDistance = 0;
					lastCalories = 0;

					// Setting baseSteps to the carried steps makes the restarted source count
					// continue from them.
					baseSteps = steps;
					lastCalcSteps = 0l;
					lastSaveSteps = 0l;

					PreferenceManager.instance().updateInAppCounterLatestUpdatedDate(d);
				}

				// only save when something changed
				if (deltaSteps > 0l || distance > lastDistance || calories > lastCalories || walkingHours > lastWalkingHours) {
					// The profile is reloaded on each save, so profile edits take effect at the
					// next calc run.
					StepCounter.profile = StepCounter.getProfile(context);
					StepDaily psdLocal = DBManager.instance().findStepDaily("PHONE", now);
					StepCounter.this.saveData(psdLocal, deltaSteps);

					lastSaveSteps = steps;
				}
			}

			// The timers are stopped only here, after the final save, once stop has set the flags.
			if (STOP_FLAG || stopped) {
				StepCounter.this.stopTimer();
			}
		}
	}
}
