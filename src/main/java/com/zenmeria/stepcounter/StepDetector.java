/*
 * Counts steps from the magnitude of the accelerometer vector. Each sample goes into time-limited
 * lists. The standard deviation over the last 0.8 s decides whether the user is walking (at least
 * 0.6). A smoothed value is kept over 0.59 s, and its mean is the threshold for peak detection.
 * Steps collect in stepsInWindow while walking. After 800 ms without walking, walkingTimeout adds
 * them to totalSteps, but only if the count reaches round(maxDeviation) + 5. Every change is
 * announced with internal broadcasts, which CPStepCounter forwards.
 */
package com.zenmeria.stepcounter;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

import java.util.ArrayList;

class StepDetector implements SensorEventListener {

	private Context context;

	private boolean enabled;
	private boolean walking;
	/**
	 * Steps in the current walking bout that are not yet confirmed.
	 */
	private int stepsInWindow;
	private int totalSteps;
	/**
	 * Largest standard deviation seen in the current bout; it raises the count a bout needs to be
	 * accepted.
	 */
	private float maxDeviation;

	private Handler handler;
	/**
	 * True while waiting for the smoothed signal to reach the threshold; false while following a
	 * peak.
	 */
	private boolean searchingPeak;
	/**
	 * The peak of the last counted step, used to space steps apart.
	 */
	private Sample lastStepSample;
	private Sample peakSample;
	/**
	 * Set while walkingTimeout is queued, so it is posted only once.
	 */
	private boolean callbackPending;
	private SensorManager sensorManager;
	private ArrayList<Sample> accelWindow;
	private ArrayList<Sample> gravityWindow;
	private ArrayList<Sample> averageWindow;

	public StepDetector(Context context) {
		this.context = context;
		this.enabled = false;
		this.walking = false;
		this.stepsInWindow = 0;
		this.totalSteps = 0;
		this.maxDeviation = 0;

		// The Handler binds to the Looper of the thread that builds the detector, and
		// walkingTimeout runs there.
		this.handler = new Handler();
		this.searchingPeak = true;
		this.lastStepSample = new Sample(0, 0);
		this.peakSample = null;
		this.callbackPending = false;

		this.accelWindow = new ArrayList<Sample>();
		this.gravityWindow = new ArrayList<Sample>();
		this.averageWindow = new ArrayList<Sample>();
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent evt) {
		if (evt.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			float accelX = evt.values[0];
			float accelY = evt.values[1];
			float accelZ = evt.values[2];
			// The magnitude includes gravity, so a device at rest reads about 9.8 m/s².
			float magnitude = (float) Math.sqrt(accelX * accelX + accelY * accelY + accelZ * accelZ);
			long timestamp = System.currentTimeMillis();
			processSample(magnitude, timestamp);
		}
	}

	private void processSample(float magnitude, long timestamp) {
		Sample accelSample = new Sample(magnitude, timestamp);
		accelWindow.add(accelSample);
		// Trimming first keeps the standard deviation limited to roughly the last 0.8 s.
		trimWindow(accelWindow, (float) 0.8);
		float accelStdDev = stdDev(accelWindow, (float) 0.8);
		if (accelStdDev > maxDeviation)
			maxDeviation = accelStdDev;

		gravityWindow.add(accelSample);
		trimWindow(gravityWindow, (float) 0.31);
		float gravityAverage = average(accelWindow, (float) 0.31);

		Sample averageSample = new Sample(gravityAverage, timestamp);
		averageWindow.add(averageSample);
		trimWindow(averageWindow, (float) 0.59);

		boolean oldWalking = walking;
		walking = accelStdDev >= 0.6f;
		if (oldWalking != walking) {
			// broadcast private intent
			Intent intent = new Intent("stepsensor.isWalkingUpdate");
			context.sendBroadcast(intent);
		}
		// While walking, any pending timeout is cancelled, so a short pause does not end the bout.
		if (walking) {
			callbackPending = false;
			handler.removeCallbacks(walkingTimeout);
			detectStep();
		} else if (stepsInWindow > 0 && !callbackPending) {
			callbackPending = true;
			handler.postDelayed(walkingTimeout, 800);
		}
	}

	/**
	 * Drops the oldest samples while the span from oldest to newest exceeds windowLength seconds.
	 * For example, with 0.8 and samples at 0, 500 and 900 ms, the 0 is dropped; 500–900 spans 400
	 * ms and stays.
	 */
	private void trimWindow(ArrayList<Sample> window, float windowLength) {
		boolean windowTrimmed = false;
		while (!windowTrimmed) {
			if (window.size() > 0) {
				Sample firstSample = window.get(0);
				Sample lastSample = window.get(window.size() - 1);
				if ((lastSample.timestamp - firstSample.timestamp) > windowLength * 1000)
					window.remove(0);
				else
					windowTrimmed = true;
			} else
				windowTrimmed = true;
		}
	}

	/**
	 * Mean of the samples less than windowLength seconds older than the newest. The newest always
	 * qualifies, so count is at least 1. An empty list returns standard gravity.
	 */
	private float average(ArrayList<Sample> window, float windowLength) {
		float sum = 0;
		int count = 0;
		float out = 0;
		if (window.size() > 0) {
			Sample newestSample = window.get(window.size() - 1);
			for (int i = 0; i < window.size(); i++) {
				if (i >= window.size()) { return 9.80665f; }
				Sample sample = window.get(i);
				if ((newestSample.timestamp - sample.timestamp) < windowLength * 1000) {
					sum += sample.magnitude;
					count++;
				}
			}
			out = sum / count;
		} else
			out = 9.80665f;
		return out;
	}

	/**
	 * Sample standard deviation with a count − 1 divisor. With a single sample this is 0/0, giving
	 * NaN; NaN fails both comparisons in processSample, so it counts as not walking.
	 */
	private float stdDev(ArrayList<Sample> window, float windowLength) {
		float average = average(window, windowLength);
		float sumOfSquares = 0;
		int count = 0;
		float out = 0;
		if (window.size() > 0) {
			Sample newestSample = window.get(window.size() - 1);
			for (int i = 0; i < window.size(); i++) {
				if (i >= window.size()) { return 0; }
				Sample sample = window.get(i);
				if ((newestSample.timestamp - sample.timestamp) < windowLength * 1000) {
					sumOfSquares += Math.pow(sample.magnitude - average, 2);
					count++;
				}
			}
			out = (float) Math.sqrt(sumOfSquares / (count - 1));
		}
		return out;
	}

	private void registerSensor() {
		Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
	}

	private void unregisterSensor() {
		sensorManager.unregisterListener(this);
	}

	/**
	 * A step is a rise of the smoothed signal to the threshold, followed by a fall below it. The
	 * highest sample in between is the peak.
	 */
	private void detectStep() {
		float threshold = average(averageWindow, (float) 0.59) + 0.0f;
		// Never empty here, because processSample adds to averageWindow before calling this
		// method.
		Sample latest = averageWindow.get(averageWindow.size() - 1);
		if (searchingPeak) {
			if (latest.magnitude >= threshold) {
				peakSample = latest;
				searchingPeak = false;
			}
		} else {
			if (latest.magnitude >= threshold) {
				if (latest.magnitude >= peakSample.magnitude) {
					peakSample = latest;
				}
			} else {
				long elapsedMillis = peakSample.timestamp - lastStepSample.timestamp;
				// Peaks closer than about 333 ms to the last counted peak are ignored, which caps
				// the rate near 3 steps/s. The search still restarts either way.
				if (elapsedMillis >= 333.333333f) {
					stepsInWindow += 1;
					lastStepSample = peakSample;
					// broadcast private intent
					Intent intent = new Intent("stepsensor.stepCountUpdate");
					context.sendBroadcast(intent);
				}
				searchingPeak = true;
			}
		}
	}

	/**
	 * A bout is kept only if it is long enough. For example, maxDeviation 2.4 rounds to 2, so at
	 * least 7 steps are needed; shorter bouts are discarded.
	 */
	private void finishWalking() {
		if (stepsInWindow >= Math.round(maxDeviation) + 5) {
			totalSteps += stepsInWindow;
		}
		stepsInWindow = 0;
		maxDeviation = 0;

		// broadcast private intent
		Intent intent = new Intent("stepsensor.stepCountUpdate");
		context.sendBroadcast(intent);
	}

	public boolean isEnabled() {
		return enabled;
	}

	public boolean isWalking() {
		return walking;
	}

	public int getStepCount() {
		int out = totalSteps;
		// Applies the same acceptance rule to the live bout, so pending steps appear only once
		// they would be kept.
		if (stepsInWindow >= Math.round(maxDeviation) + 5) {
			out = totalSteps + stepsInWindow;
		}
		return out;
	}

	public void enable() {
		// The guard prevents registering the listener twice.
		if (!enabled) {
			enabled = true;
			registerSensor();
		}
	}

	public void disable() {
		enabled = false;
		unregisterSensor();
	}

	/**
	 * Clears counts, windows and peak state but leaves the sensor registration as it is. Both
	 * updates are broadcast so listeners refresh.
	 */
	public void reset() {
		this.walking = false;
		this.stepsInWindow = 0;
		this.totalSteps = 0;
		this.maxDeviation = 0;
		this.searchingPeak = true;
		this.callbackPending = false;
		this.lastStepSample = new Sample(0, 0);
		this.accelWindow.clear();
		this.gravityWindow.clear();
		this.averageWindow.clear();

		// broadcast private intent
		Intent stepCountUpdate = new Intent("stepsensor.stepCountUpdate");
		context.sendBroadcast(stepCountUpdate);
		Intent isWalkingUpdate = new Intent("stepsensor.isWalkingUpdate");
		context.sendBroadcast(isWalkingUpdate);
	}

	private Runnable walkingTimeout = new Runnable() {
		@Override
		public void run() {
			finishWalking();
			// Cleared after finishing, so the next pause in walking can queue the timeout again.
			callbackPending = false;
		}
	};
}
