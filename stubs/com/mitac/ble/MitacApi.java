/*
 * Stand-in for the Mitac wristband SDK class com.mitac.ble.MitacApi (a vendor BLE SDK, served by
 * no registry). The wristband is a device and is not rebuilt: this plays one whose answers come
 * only from what a test or run hands it through the feed* methods (wristbands in range, battery,
 * firmware, serial number, activity and sleep history, real-time activity, EKG samples, an error
 * for the next answer) and from what the app itself writes to it (profile, target, date and time,
 * UID, alarms, time to sleep, sleep monitor). A value nobody handed it is answered with an Error,
 * and so is every request while no wristband is connected. Callbacks run on the calling thread.
 */
package com.mitac.ble;

import android.content.Context;

import com.mitac.ble.SampleGattAttributes.EConnectStatus;
import com.mitac.callback.MitacAlarmCallback;
import com.mitac.callback.MitacBatteryLevelCallback;
import com.mitac.callback.MitacDateTimeCallback;
import com.mitac.callback.MitacDidConnectCallback;
import com.mitac.callback.MitacDidDisconnectCallback;
import com.mitac.callback.MitacEKGCallback;
import com.mitac.callback.MitacFWRamSizeCallback;
import com.mitac.callback.MitacFWVersionCallback;
import com.mitac.callback.MitacGoalSettingCallback;
import com.mitac.callback.MitacHistorySleepCallback;
import com.mitac.callback.MitacOTAUpdateCallback;
import com.mitac.callback.MitacProfileCallback;
import com.mitac.callback.MitacRealtimeActivityCallback;
import com.mitac.callback.MitacScanCallback;
import com.mitac.callback.MitacSetInfoCallback;
import com.mitac.callback.MitacSevenDaysActivityCallback;
import com.mitac.callback.MitacSleepStatusCallback;
import com.mitac.callback.MitacTimeToSleepCallback;
import com.mitac.callback.MitacUIDCallback;
import com.mitac.callback.MitacUUIDCallback;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class MitacApi {

	private static MitacApi sharedInstance;

	private EConnectStatus connectStatus = EConnectStatus.STATE_DISCONNECTED;
	private final List<MitacBleDevice> devicesInRange = new ArrayList<MitacBleDevice>();
	private MitacBleDevice connectedDevice;
	private MitacScanCallback scanCallback;
	private MitacRealtimeActivityCallback realtimeCallback;
	private MitacEKGCallback ekgCallback;
	private boolean ekgStopped;
	private Error nextError;

	// fed by a test or run
	private Integer batteryLevel;
	private boolean charging;
	private String firmwareVersion;
	private Boolean largeRam;
	private String serialNumber;
	private MitacActivityData[] activityHistory;
	private MitacSleepData[] sleepHistory;

	// written by the app
	private Object[] profile;
	private Object[] target;
	private Long clockOffset;
	private TimeZone timeZone;
	private boolean daylightSaving;
	private String uid;
	private MitacAlarmData[] alarms;
	private MitacAlarmData[] timeToSleep;
	private Boolean sleepMonitorOn;

	private MitacApi() {
	}

	public static synchronized MitacApi getSharedInstance(Context context) {
		if (sharedInstance == null) {
			sharedInstance = new MitacApi();
		}
		return sharedInstance;
	}

	// ---- feed methods: what the wristband holds, handed in by a test or run ----

	/** Forgets everything fed and written; the wristband is disconnected and out of range. */
	public synchronized void reset() {
		connectStatus = EConnectStatus.STATE_DISCONNECTED;
		devicesInRange.clear();
		connectedDevice = null;
		scanCallback = null;
		realtimeCallback = null;
		ekgCallback = null;
		nextError = null;
		batteryLevel = null;
		charging = false;
		firmwareVersion = null;
		largeRam = null;
		serialNumber = null;
		activityHistory = null;
		sleepHistory = null;
		profile = null;
		target = null;
		clockOffset = null;
		timeZone = null;
		daylightSaving = false;
		uid = null;
		alarms = null;
		timeToSleep = null;
		sleepMonitorOn = null;
	}

	/** A wristband comes into range; a running scan reports it. */
	public synchronized void feedDevice(MitacBleDevice device) {
		devicesInRange.add(device);
		if (scanCallback != null) {
			scanCallback.didScanWristBand(device, null);
		}
	}

	/** The next answer (of any request, connect or update) is this error. */
	public synchronized void feedError(Error error) {
		nextError = error;
	}

	public synchronized void feedBatteryLevel(int level, boolean isCharging) {
		batteryLevel = level;
		charging = isCharging;
	}

	public synchronized void feedFirmwareVersion(String version) {
		firmwareVersion = version;
	}

	public synchronized void feedFirmwareRAMSize(boolean isLarge) {
		largeRam = isLarge;
	}

	public synchronized void feedSerialNumber(String serial) {
		serialNumber = serial;
	}

	public synchronized void feedActivityHistory(MitacActivityData[] history) {
		activityHistory = history;
	}

	public synchronized void feedSleepHistory(MitacSleepData[] history) {
		sleepHistory = history;
	}

	/** A real-time activity sample; reaches the app while real-time activity runs. */
	public synchronized void feedRealtimeActivity(MitacActivityData data) {
		if (realtimeCallback != null) {
			realtimeCallback.didActivityReceived(data, null);
		}
	}

	/** An EKG sample; reaches the app while an EKG runs. */
	public synchronized void feedEKGData(MitacEKGData data) {
		if (ekgCallback != null && !ekgStopped) {
			ekgCallback.didEKGDataReceived(data, null);
		}
	}

	/** The EKG's final analysis; reaches the app (also after stopEKG) and ends the EKG. */
	public synchronized void feedEKGFinalAnalysis(MitacEKGData data) {
		MitacEKGCallback callback = ekgCallback;
		ekgCallback = null;
		if (callback != null) {
			callback.didEKGDataFinalAnalysis(data, null);
		}
	}

	// ---- connection ----

	public synchronized EConnectStatus getConnectStatus() {
		return connectStatus;
	}

	public synchronized void scan(MitacScanCallback callback) {
		scanCallback = callback;
		if (connectStatus == EConnectStatus.STATE_DISCONNECTED) {
			connectStatus = EConnectStatus.STATE_SCANING;
		}
		for (MitacBleDevice device : new ArrayList<MitacBleDevice>(devicesInRange)) {
			if (scanCallback != null) {
				scanCallback.didScanWristBand(device, null);
			}
		}
	}

	public synchronized void stopScan() {
		scanCallback = null;
		if (connectStatus == EConnectStatus.STATE_SCANING) {
			connectStatus = EConnectStatus.STATE_DISCONNECTED;
		}
	}

	public synchronized void connectToDevice(String macAddress, MitacDidConnectCallback callback) {
		connectStatus = EConnectStatus.STATE_CONNECTING;
		MitacBleDevice found = null;
		for (MitacBleDevice device : devicesInRange) {
			if (device.mStrMacAddr != null && device.mStrMacAddr.equalsIgnoreCase(macAddress)) {
				found = device;
			}
		}
		Error error = takeError();
		if (error == null && found == null) {
			error = new Error("wristband " + macAddress + " is not in range");
		}
		if (error != null) {
			connectStatus = EConnectStatus.STATE_DISCONNECTED;
			found = null;
		} else {
			connectStatus = EConnectStatus.STATE_CONNECTED;
			connectedDevice = found;
		}
		if (callback != null) {
			callback.didConnectToWristBand(found, error);
		}
	}

	public synchronized void disconnect(MitacDidDisconnectCallback callback) {
		MitacBleDevice device = connectedDevice;
		connectedDevice = null;
		realtimeCallback = null;
		ekgCallback = null;
		connectStatus = EConnectStatus.STATE_DISCONNECTED;
		if (callback != null) {
			callback.didDisconnectFromWristBand(device,
					device == null ? new Error("no wristband connected") : null);
		}
	}

	// ---- device information and profile ----

	public synchronized void requestFirmwareVersion(MitacFWVersionCallback callback) {
		Error error = check(firmwareVersion, "firmware version");
		callback.didReceiveFirmwareVersion(error == null ? firmwareVersion : null, error);
	}

	public synchronized void requestFirmwareRAMSize(MitacFWRamSizeCallback callback) {
		Error error = check(largeRam, "firmware RAM size");
		callback.didReceiveFirmwareRAMSize(error == null && largeRam.booleanValue(), error);
	}

	public synchronized void requestUserProfile(MitacProfileCallback callback) {
		Error error = check(profile, "user profile");
		if (error != null) {
			callback.didReceiveUserProfile(0, 0f, 0f, false, error);
		} else {
			callback.didReceiveUserProfile((Integer) profile[0], (Float) profile[1], (Float) profile[2],
					(Boolean) profile[3], null);
		}
	}

	public synchronized void updateUserProfile(int age, int height, float weight, boolean isMale,
			MitacSetInfoCallback callback) {
		Error error = check(Boolean.TRUE, null);
		if (error == null) {
			profile = new Object[] { age, (float) height, weight, isMale };
		}
		answer(callback, error);
	}

	public synchronized void requestBatteryLevel(MitacBatteryLevelCallback callback) {
		Error error = check(batteryLevel, "battery level");
		callback.didReceiveBatteryLevel(error == null ? batteryLevel : 0, error == null && charging, error);
	}

	public synchronized void requestSerialNumber(MitacUUIDCallback callback) {
		Error error = check(serialNumber, "serial number");
		callback.didReceiveUUID(error == null ? serialNumber : null, error);
	}

	public synchronized void requestUID(MitacUIDCallback callback) {
		Error error = check(uid, "UID");
		callback.didReceiveUID(error == null ? uid : null, error);
	}

	public synchronized void updateUID(String newUid, MitacSetInfoCallback callback) {
		Error error = check(Boolean.TRUE, null);
		if (error == null) {
			uid = newUid;
		}
		answer(callback, error);
	}

	// ---- activity and targets ----

	public synchronized void requestSevenDaysActivityData(MitacSevenDaysActivityCallback callback) {
		Error error = check(activityHistory, "activity history");
		callback.didReceiveSevenDaysActivityData(error == null ? activityHistory : null, error);
	}

	public synchronized void startRealtimeActivity(MitacRealtimeActivityCallback callback) {
		Error error = check(Boolean.TRUE, null);
		if (error != null) {
			callback.didActivityReceived(null, error);
		} else {
			realtimeCallback = callback;
		}
	}

	public synchronized void stopRealtimeActivity() {
		realtimeCallback = null;
	}

	public synchronized void requestTargetSettings(MitacGoalSettingCallback callback) {
		Error error = check(target, "target");
		if (error != null) {
			callback.didReceiveTarget(0, 0, 0f, 0, error);
		} else {
			callback.didReceiveTarget((Integer) target[0], (Integer) target[1], (Float) target[2],
					(Integer) target[3], null);
		}
	}

	public synchronized void updateTarget(int activityTime, int steps, float distance, int calories,
			MitacSetInfoCallback callback) {
		Error error = check(Boolean.TRUE, null);
		if (error == null) {
			target = new Object[] { activityTime, steps, distance, calories };
		}
		answer(callback, error);
	}

	// ---- date and time: the wristband's clock runs on from the time last written ----

	public synchronized void requestCurrentDateTime(MitacDateTimeCallback callback) {
		Error error = check(clockOffset, "date and time");
		if (error != null) {
			callback.didReceiveDateTime(null, null, false, error);
		} else {
			callback.didReceiveDateTime(new Date(System.currentTimeMillis() + clockOffset), timeZone,
					daylightSaving, null);
		}
	}

	/** The reset flag leaves the stand-in's data as it is. */
	public synchronized void updateDateTime(Date date, TimeZone zone, boolean isDaylightSaving,
			boolean reset, MitacSetInfoCallback callback) {
		Error error = check(date, "date");
		if (error == null) {
			clockOffset = date.getTime() - System.currentTimeMillis();
			timeZone = zone;
			daylightSaving = isDaylightSaving;
		}
		answer(callback, error);
	}

	// ---- sleep and alarms ----

	public synchronized void requestHistorySleepData(MitacHistorySleepCallback callback) {
		Error error = check(sleepHistory, "sleep history");
		callback.didReceiveHistorySleep(error == null ? sleepHistory : null, error);
	}

	public synchronized void controlSleepMonitor(boolean on, MitacSetInfoCallback callback) {
		Error error = check(Boolean.TRUE, null);
		if (error == null) {
			sleepMonitorOn = on;
		}
		answer(callback, error);
	}

	public synchronized void requestSleepMonitorStatus(MitacSleepStatusCallback callback) {
		Error error = check(sleepMonitorOn, "sleep monitor status");
		callback.didReceiveSleepMonitorStatus(error == null && sleepMonitorOn.booleanValue(), error);
	}

	public synchronized void requestAlarm(MitacAlarmCallback callback) {
		Error error = check(alarms, "alarms");
		callback.didReceiveAlarm(error == null ? alarms.clone() : null, error);
	}

	public synchronized void updateAlarm(MitacAlarmData[] newAlarms, MitacSetInfoCallback callback) {
		Error error = check(newAlarms, "alarms");
		if (error == null) {
			alarms = newAlarms.clone();
		}
		answer(callback, error);
	}

	public synchronized void requestTimeToSleep(MitacTimeToSleepCallback callback) {
		Error error = check(timeToSleep, "time to sleep");
		callback.didReceiveTimeToSleep(error == null ? timeToSleep.clone() : null, error);
	}

	public synchronized void updateTimeToSleep(MitacAlarmData[] settings, MitacSetInfoCallback callback) {
		Error error = check(settings, "time to sleep");
		if (error == null) {
			timeToSleep = settings.clone();
		}
		answer(callback, error);
	}

	// ---- EKG and firmware update ----

	/** Samples and the final analysis are then fed through feedEKGData/feedEKGFinalAnalysis. */
	public synchronized void startEKG(int age, int mode, int type, int level, MitacEKGCallback callback) {
		Error error = check(Boolean.TRUE, null);
		if (error != null) {
			callback.didEKGDataFinalAnalysis(null, error);
		} else {
			ekgCallback = callback;
			ekgStopped = false;
		}
	}

	/** Ends the samples; the wristband's final analysis of the session still follows. */
	public synchronized void stopEKG() {
		ekgStopped = true;
	}

	/** True while an EKG runs, whose analysis then starts over. */
	public synchronized boolean restartEKGAlgorithm() {
		return ekgCallback != null && !ekgStopped;
	}

	/**
	 * Reads the firmware image and reports the share of it handed over, in percent, ending at
	 * exactly 100. A missing or unreadable file is an Error.
	 */
	public synchronized void startOTAUpdate(String fileName, MitacOTAUpdateCallback callback) {
		Error error = check(fileName, "firmware file");
		if (error != null) {
			callback.didOTAUpdating(0f, error);
			return;
		}
		File file = new File(fileName);
		long total = file.length();
		if (!file.isFile() || total == 0) {
			callback.didOTAUpdating(0f, new Error("cannot read firmware file " + fileName));
			return;
		}
		byte[] chunk = new byte[(int) Math.max(1, Math.min(64 * 1024, (total + 9) / 10))];
		long sent = 0;
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			int n;
			while ((n = in.read(chunk)) > 0) {
				sent += n;
				callback.didOTAUpdating(sent >= total ? 100.0f : 100.0f * sent / total, null);
			}
		} catch (IOException e) {
			callback.didOTAUpdating(100.0f * sent / total, new Error("firmware transfer failed", e));
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}

	// ---- helpers ----

	private Error takeError() {
		Error error = nextError;
		nextError = null;
		return error;
	}

	/** The error an answer carries: a fed error, no connection, or a value never handed in. */
	private Error check(Object value, String what) {
		Error error = takeError();
		if (error != null) {
			return error;
		}
		if (connectStatus != EConnectStatus.STATE_CONNECTED) {
			return new Error("no wristband connected");
		}
		if (value == null) {
			return new Error("the wristband has no " + what);
		}
		return null;
	}

	private static void answer(MitacSetInfoCallback callback, Error error) {
		if (callback != null) {
			callback.didReceiveSetInfoFeedback(error);
		}
	}
}
