/*
 * Implements the wristband interface for one device type by forwarding each call to a shared
 * WristbandHelper or LKKWristbandHelper and parking the caller's callback until the device
 * answers. Most one-shot requests put their callback in hmWristbandCallBack under a fixed key and
 * record that key in currentCallBackMapKey. The package's protected accessors then let
 * answer-handling code find the pending callback and fill the step and sleep lists. Step and sleep
 * memory reads go through Handler runnables that retry every 1000 ms while either memory key holds
 * a callback with status 2, so such transfers do not overlap. Before requests are sent,
 * setWristbandHelper and setWristbandBaseActivity must be called on the lazily created singleton.
 */
package com.zenmeria.walking.sdk.wristband.idt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.OTAUpgradeCallBack;
import com.zenmeria.walking.sdk.WristbandAdapter;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.util.Logger;
import com.zenmeria.walking.sdk.wristband.Alarm;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;
import com.zenmeria.walking.sdk.wristband.Sleep;
import com.zenmeria.walking.sdk.wristband.Step;
import com.zenmeria.walking.sdk.wristband.WristabndException;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.dravelor.wristband2.api.LKK.LKKWristbandHelper;
import com.dravelor.wristband2.api.WristbandBaseActivity;
import com.dravelor.wristband2.api.WristbandHelper;
import com.dravelor.wristband2.api.WristbandProtocol;
import com.dravelor.wristband2.api.dfu.DfuService;
import com.dravelor.wristband2.api.model.Memory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class IdtWristbandFactory implements WristbandInterface {

	/**
	 * Keys for the slots in hmWristbandCallBack, also written to currentCallBackMapKey when a
	 * request is sent; CALL_BACK_KEY_VERSION doubles as the AttributeCache key for a cached
	 * version string.
	 */
	public final static String CALL_BACK_KEY_REQUEST_CURRENT_DATE = "call_back_key_request_current_date";
	public final static String CALL_BACK_KEY_REQUEST_SERIAL_NUMBER = "call_back_key_request_serial_number";
	public final static String CALL_BACK_KEY_REQUEST_REALTIME_STEP = "call_back_key_syn_step";
	public static final String CALL_BACK_KEY_USER_PROFILE = "call_back_key_user_profile";
	public static final String CALL_BACK_KEY_VERSION = "call_back_key_version";
	public static final String CALL_BACK_KEY_BATTERY_LEVEL = "call_back_key_battery_level";
	public static final String CALL_BACK_KEY_OAT_UPGRADE = "call_back_key_oat_upgrade";
	public static final String CALL_BACK_KEY_STEP_DATA = "call_back_key_step_data";
	public static final String CALL_BACK_KEY_SLEEP_DATA = "call_back_key_sleep_data";
	public static final String CALL_BACK_KEY_REQUEST_TARGET = "call_back_key_request_target";
	public static final String CALL_BACK_KEY_CHECK_SLEEP_MODE = "call_back_key_check_sleep_mode";
	public static final String CALL_BACK_KEY_UPDATE_ALARM_PROFILES = "call_back_key_update_alarm_profiles";
	public static final String CALL_BACK_KEY_REQUEST_ALARM_PROFILES = "call_back_key_request_alarm_profiles";
	public static final String CALL_BACK_KEY_REQUEST_UID = "call_back_key_request_uid";
	public static final String CALL_BACK_KEY_REQUEST_RSSI = "call_back_key_request_rssi";
	private static final String TAG = "WristbandFactory";

	/**
	 * Created on the first instance() call; the constructor is private, so instance() is the only
	 * way to obtain the factory.
	 */
	public static IdtWristbandFactory _instance;
	/**
	 * Null until createCache runs; every cache helper checks for null and then does nothing or
	 * returns null.
	 */
	private AttributeCache _cache;

	private WristbandBaseActivity wristbandBaseActivity;
	private WristbandHelper wristbandHelper;
	private LKKWristbandHelper mlkkWristbandHelper;
	private WristbandDevice connectedDevice;
	private boolean isConnected;
	/**
	 * Key of the most recently issued request; getCurrentCallBack resolves it, so a newer request
	 * replaces the older one as current even if the older one has not been answered.
	 */
	private String currentCallBackMapKey;
	private String version;
	private Profile up;
	/**
	 * stepLock guards stepRunnable, stepTimeRunnables and lastRunable; sleepLock guards
	 * sleepRunnable.
	 */
	private Object stepLock = new Object();
	private Object sleepLock = new Object();

	private HashMap<String, WristbandCallBack<?>> hmWristbandCallBack = new HashMap<String, WristbandCallBack<?>>();
	/**
	 * These two kinds of requests use LinkedList.push, which adds at the front, so several callers
	 * can wait at once, unlike map slots where a new callback replaces the old one.
	 */
	private LinkedList<WristbandCallBack<String>> requestWristbandSNCallback = new LinkedList<WristbandCallBack<String>>();
	private LinkedList<WristbandCallBack<Profile>> requestWristbandUserProfileCallback = new LinkedList<WristbandCallBack<Profile>>();
	private HashMap<String, WristbandDevice> wristbandDevices = new HashMap<String, WristbandDevice>();

	/**
	 * Filled record by record through addStep and addSleep; each runnable clears its list just
	 * before it asks the device for memory.
	 */
	private List<Step> stepList = new ArrayList<Step>();
	private List<Sleep> sleepList = new ArrayList<Sleep>();
	private StepRunnable stepRunnable;
	private SleepRunnable sleepRunnable;
	/**
	 * Set by whichever step runnable fires, so the code handling the answer can tell an ALL,
	 * CURRENT or TIME read apart.
	 */
	protected StepType stepType;

	/**
	 * The no-argument Handler binds to the Looper of the constructing thread, so instance() must
	 * first run on a thread that has a Looper, or construction throws.
	 */
	private Handler stepHandler = new Handler();
	private Handler stepTimeHandler = new Handler();
	private Handler sleepHandler = new Handler();
	/**
	 * Cap on queued timed step requests: when the list already holds 5, the newest one is
	 * cancelled and dropped before the new one is added.
	 */
	private int requestTimeQuan = 5;
	private List<StepTimeRunnable> stepTimeRunnables = new ArrayList<IdtWristbandFactory.StepTimeRunnable>(
			requestTimeQuan);
	/**
	 * The timed runnable currently posted on stepTimeHandler, kept as the last list element, so
	 * queued timed requests are served newest first.
	 */
	private StepTimeRunnable lastRunable;
	/**
	 * The time list of the timed step read in progress, copied from the StepTimeRunnable when it
	 * fires.
	 */
	protected List<Time> stepLastTime;

	private boolean isReConnect = false;

	private IdtWristbandFactory() {
	}

	/**
	 * Binds the LKK helper at creation; the WristbandHelper and the activity are not set here and
	 * stay null until their setters run.
	 */
	public static IdtWristbandFactory instance() {
		if (_instance == null) {
			_instance = new IdtWristbandFactory();
			_instance.mlkkWristbandHelper = LKKWristbandHelper.getInstance_2();
		}
		return _instance;
	}
	
	public void setWristbandHelper(WristbandHelper wristbandHelper){
		this.wristbandHelper = wristbandHelper;
	}

	AttributeCache getCache() {
		return _cache;
	}

	/**
	 * Silently ignored when no cache exists; the inner map is created on the first put.
	 */
	void putCacheValue(String key, Object value) {
		if (_cache != null) {
			if (_cache.getCache() == null) {
				_cache.setCache(new HashMap<String, Object>());
			}
			_cache.getCache().put(key, value);
		}
	}

	void clearCacheValue(String key) {
		if (_cache != null && _cache.getCache() != null) {
			_cache.getCache().remove(key);
		}
	}

	Object getCacheValue(String key) {
		return _cache != null && _cache.getCache() != null ? _cache.getCache()
				.get(key) : null;
	}

	private void putCachePrimarykey(String key) {
		if (_cache != null) {
			_cache.setKey(key);
		}
	}

	/**
	 * Returns the key given to createCache, or null when no cache exists.
	 */
	String getCachePrimarykey() {
		return _cache != null ? _cache.getKey() : null;
	}

	/**
	 * Drops the map and the cache object itself, so later getCacheValue calls return null until
	 * createCache runs again.
	 */
	void clearCache() {
		if (_cache != null) {
			if (_cache.getCache() != null) {
				_cache.getCache().clear();
				_cache.setCache(null);
			}
			_cache.key = null;
			_cache = null;
		}
	}

	/**
	 * Any earlier cache and its values are discarded first, so each primary key starts with an
	 * empty cache.
	 */
	void createCache(String primaryKey) {
		clearCache();
		_instance._cache = new AttributeCache();
		putCachePrimarykey(primaryKey);
	}

	@Override
	public void init() {
	}

	@Override
	public void destory() {

	}

	/**
	 * Returns 0 in every case; the connection guards read the state from wristbandBaseActivity
	 * instead.
	 */
	@Override
	public int getConnectionState() {
		return 0;
	}

	@Override
	public void startScan() {
	}

	@Override
	public void stopScan() {
		// Without an activity nothing is sent; otherwise a broadcast with action
		// "BluetoothLeService" carries ACTION_ID 105.
		if (wristbandBaseActivity != null) {
			final Intent localIntent = new Intent(
					"BluetoothLeService");
			localIntent.putExtra("ACTION_ID", 105);
			wristbandBaseActivity.sendBroadcast(localIntent);
		}
	}

	@Override
	public List<WristbandDevice> getScanDevices() {
		// Returns a copy of the devices keyed by address, or null rather than an empty list when
		// none have been found.
		if (wristbandDevices != null && !wristbandDevices.isEmpty()) {
			Logger.instance().info("[method]:[getScanDevices]");
			return new ArrayList<WristbandDevice>(wristbandDevices.values());
		}
		return null;
	}

	@Override
	public void connect(String macAddress) {
	}

	@Override
	public void enableAutoReconnect(boolean autoReconnect) {
	}

	@Override
	public WristbandDevice getConnectedDevice() {
		return connectedDevice;
	}

	@Override
	public void disconnect() {
		// Same broadcast as stopScan but with ACTION_ID 102; nothing is sent without an activity.
		if (wristbandBaseActivity != null) {
			final Intent localIntent = new Intent(
					"BluetoothLeService");
			localIntent.putExtra("ACTION_ID", 102);
			wristbandBaseActivity.sendBroadcast(localIntent);
		}
	}

	@Override
	public void otaUpgrade(final Context context, final String fileName,
			boolean isReConnect, final OTAUpgradeCallBack otaUpgradeCallBack) {
		// With no callback there is no way to report progress, so the upgrade is not started at
		// all.
		if (otaUpgradeCallBack == null) {
			return;
		}
		// The guard fails only when an activity exists and reports a state other than
		// STATE_CONNECTED; with no activity set the upgrade proceeds.
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			otaUpgradeCallBack.failure("no connect to wristband");
		} else {
			// The flag is kept for isReConnect(); the reset is sent and unStart reported at once,
			// while the DFU service starts after 5000 ms.
			this.isReConnect = isReConnect;
			resetWristband();
			otaUpgradeCallBack.unStart();
			// Give the wristband time to reset before starting the DFU service
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// The callback is registered with status 2 only when the delay ends, so
					// canRequestForKey reports the OTA key free during the wait.
					hmWristbandCallBack.remove(CALL_BACK_KEY_OAT_UPGRADE);
					hmWristbandCallBack.put(CALL_BACK_KEY_OAT_UPGRADE,
							otaUpgradeCallBack);
					currentCallBackMapKey = CALL_BACK_KEY_OAT_UPGRADE;
					otaUpgradeCallBack
							.setStatus(2);

					final Intent service = new Intent(context,
							DfuService.class);
					final Uri uri = Uri.parse("file://" + fileName);
					service.putExtra(
							"no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_URI", uri);
					context.startService(service);
				}
			}, 5000);

		}
	}

	boolean isReConnect() {
		return isReConnect;
	}

	@Override
	public void requestUserProfile(
			WristbandCallBack<Profile> wristbandCallBack) {
		// The callback must be non-null, since the not-connected branch calls it directly; the
		// same holds for the other request methods that lack a null check.
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[requestUserProfile,requestInformation(InformationType.USER_PROFILE)]");
			// The callback goes to the front of the profile stack; the answer side reads it
			// through getRequestWristbandUserProfileCallback.
			requestWristbandUserProfileCallback.push(wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_USER_PROFILE;
			wristbandHelper
					.requestInformation(WristbandProtocol.InformationType.USER_PROFILE);
		}
	}

	@Override
	public void updateUserProfile(Profile up) throws WristabndException {
		// Unlike the request methods, a missing connection is reported by throwing rather than
		// through a callback.
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			throw new WristabndException(
					WristabndException.ERROR_CODE_NO_CONNECT);
		}

		// A null profile is ignored without error, but a non-null one must carry a birthday or
		// ERROR_CODE_PARAMETERS_NULL is thrown.
		if (up != null) {
			Time birthday = null;
			if (up.getBirthday() != null) {
				birthday = new Time();
				birthday.set(up.getBirthday().getTime());
			}
			if (birthday == null) {
				throw new WristabndException(
						WristabndException.ERROR_CODE_PARAMETERS_NULL,
						"birthday is null");
			}
			Logger.instance()
					.info("[method,command]:[updateUserProfile,setUserProfile]");
			// Each null field falls back to a fixed default: MALE, weight 0, height 0, TYPE_0,
			// IMPERIAL, HOUR_24, LEFT, HORIZONTAL and false; intValue drops any fractional height.
			wristbandHelper.setUserProfile(
					up.getGender() == null ? Profile.Gender.MALE.getValue() : up
							.getGender().getValue(), birthday,
					(up.getWeight() == null ? 0 : up.getWeight().floatValue()),
					(up.getHeight() == null ? 0 : up.getHeight().intValue()),
					up.getBmrType() == null ? Profile.BMRType.TYPE_0.getValue() : up
							.getBmrType().getValue(),
					up.getUnit() == null ? Profile.Unit.IMPERIAL.getValue() : up
							.getUnit().getValue(),
					up.getClock() == null ? Profile.Clock.HOUR_24.getValue() : up
							.getClock().getValue(),
					up.getHand() == null ? Profile.Hand.LEFT.getValue() : up.getHand()
							.getValue(),
					up.getOrientation() == null ? Profile.Orientation.HORIZONTAL
							.getValue() : up.getOrientation().getValue(),
					up.getIncludeCalorieBMR() == null ? false : up
							.getIncludeCalorieBMR());
		}
	}

	@Override
	public void requestVersion(WristbandCallBack<String> wristbandCallBack) {
		// A null callback makes the call a no-op, unlike the sibling request methods.
		if (wristbandCallBack != null) {
			if (wristbandBaseActivity != null
					&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
				logConnectionState();
				wristbandCallBack.callback(
						WristabndException.ERROR_CODE_NO_CONNECT, null);
			} else {
				Logger.instance()
						.info("[method,command]:[requestVersion,.requestInformation(InformationType.VERSION)]");
				// A version stored in the cache is returned at once with code 0 and no device
				// command; this needs createCache to have run and a value to be stored under this
				// key.
				if (getCacheValue(CALL_BACK_KEY_VERSION) != null) {
					wristbandCallBack
							.callback(
									0,
									(String) getCacheValue(CALL_BACK_KEY_VERSION));
				} else {
					// Replacing the slot means an earlier callback still waiting on this key is
					// dropped without being called; status 2 marks the new one as waiting.
					hmWristbandCallBack.remove(CALL_BACK_KEY_VERSION);
					hmWristbandCallBack.put(CALL_BACK_KEY_VERSION,
							wristbandCallBack);
					currentCallBackMapKey = CALL_BACK_KEY_VERSION;
					wristbandCallBack
							.setStatus(2);
					wristbandHelper
							.requestInformation(WristbandProtocol.InformationType.VERSION);
				}
			}
		}
	}

	@Override
	public void requestFirmwareRAMSize(
			WristbandCallBack<String> wristbandCallBack) {

	}

	@Override
	public void requestBatteryLevel(
			WristbandCallBack<Integer> wristbandCallBack) {
		// Follows the common pattern: guard, replace the slot, make it current, then send the
		// command; the callback is not given status 2 here.
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[requestBatteryLevel,requestInformation(InformationType.BATTERY_LEVEL)]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_BATTERY_LEVEL);
			hmWristbandCallBack.put(CALL_BACK_KEY_BATTERY_LEVEL,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_BATTERY_LEVEL;
			wristbandHelper
					.requestInformation(WristbandProtocol.InformationType.BATTERY_LEVEL);
		}
	}

	@Override
	public void requestTargetSettings(
			WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[requestTargetSettings,requestInformation(InformationType.TARGET_GOAL)]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_TARGET);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_TARGET,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_TARGET;
			wristbandHelper
					.requestInformation(WristbandProtocol.InformationType.TARGET_GOAL);
		}
	}

	@Override
	public void setTargetSettings(int target) {
		Logger.instance()
				.info("[method,command]:[setTargetSettings,setTargetGoal]");
		// Only the second argument carries the caller's value; the other three are fixed at zero.
		wristbandHelper.setTargetGoal(0, target, 0.0, 0);
	}

	@Override
	public void getDeviceIdentifierInString(
			WristbandCallBack<String> wristbandCallBack) {
		// This method and requestSerialNumber send the same command and share one callback stack,
		// so their answers are taken from the same list.
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[getDeviceIdentifierInString,requestInformation(InformationType.SERIAL_NUMBER)]");
			requestWristbandSNCallback.push(wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_SERIAL_NUMBER;
			wristbandHelper
					.requestInformation(WristbandProtocol.InformationType.SERIAL_NUMBER);
		}
	}

	@Override
	public void requestSerialNumber(
			WristbandCallBack<String> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[requestSerialNumber,requestInformation(InformationType.SERIAL_NUMBER)]");
			requestWristbandSNCallback.push(wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_SERIAL_NUMBER;
			wristbandHelper
					.requestInformation(WristbandProtocol.InformationType.SERIAL_NUMBER);
		}
	}

	@Override
	public void requestUID(WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestUID,requestUID]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_UID);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_UID,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_UID;
			// UID reads go through the LKK helper rather than the WristbandHelper.
			mlkkWristbandHelper.requestUID();
		}
	}

	/**
	 * Also called by otaUpgrade before the DFU service is started.
	 */
	public void resetWristband() {
		mlkkWristbandHelper.resetWristband();
	}

	@Override
	public void updateDeviceName(String deviceName) {
		Logger.instance().info("[method,command]:[updateDeviceName,setName]");
		wristbandHelper.setName(deviceName);
	}

	@Override
	public void requestCurrentDate(
			WristbandCallBack<Time> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[requestCurrentDate,requestInformation(InformationType.CURRENT_DATETIME)]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_CURRENT_DATE);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_CURRENT_DATE,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_CURRENT_DATE;
			wristbandHelper
					.requestInformation(WristbandProtocol.InformationType.CURRENT_DATETIME);
		}
	}

	@Override
	public void setTime(Time time, int offsetMinute, boolean imperial) {
		Logger.instance().info("[method,command]:[setTime,setTime]");
		wristbandHelper.setTime(time, offsetMinute);
	}

	@Override
	public void setUID(int UId) {
		Logger.instance().info("[method,command]:[setUID,setUID]");
		mlkkWristbandHelper.setUID(UId);
	}

	@Override
	public void requestRSSI(WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestRSSI,readRssi]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_RSSI);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_RSSI,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_RSSI;
			// The request goes to readRssi with argument 0 instead of requestInformation.
			wristbandHelper.readRssi(0);
		}
	}

	@Override
	public void startSleepMonitor() {
		Logger.instance().info(
				"[method,command]:[startSleepMonitor,enableSleepMonitor]");
		wristbandHelper.enableSleepMonitor(true);
	}

	@Override
	public void stopSleepMonitor() {
		Logger.instance().info(
				"[method,command]:[stopSleepMonitor,enableSleepMonitor]");
		wristbandHelper.enableSleepMonitor(false);
	}

	@Override
	public void requestAlarmProfiles(
			WristbandCallBack<List<Alarm>> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[requestAlarmProfiles,requestInformation]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_ALARM_PROFILES);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_ALARM_PROFILES,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_ALARM_PROFILES;
			wristbandHelper
					.requestInformation(WristbandProtocol.InformationType.ALARM_TIME);
		}
	}

	@Override
	public void updateAlarmProfiles(List<Alarm> alarms) {
		// A null or empty list sends nothing, so it cannot be used to clear alarms.
		if (alarms == null || alarms.isEmpty()) {
			return;
		}
		List<com.dravelor.wristband2.api.model.Alarm> rAlarms = new ArrayList<com.dravelor.wristband2.api.model.Alarm>();
		// Each alarm becomes (hour, minute, repeat flag as 1 or 0); a repeating 7:30 alarm becomes
		// (7, 30, 1).
		for (Alarm alarm : alarms) {
			com.dravelor.wristband2.api.model.Alarm alarm2 = new com.dravelor.wristband2.api.model.Alarm(
					alarm.getHour(), alarm.getMinute(),
					alarm.getRepeatFlag() ? 1 : 0);
			rAlarms.add(alarm2);
		}
		Logger.instance().info(
				"[method,command]:[updateAlarmProfiles,setSilenceAlarm]");
		wristbandHelper.setSilenceAlarm(rAlarms);
	}

	@Override
	public void requestSleepStatus(
			WristbandCallBack<Boolean> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance()
					.info("[method,command]:[requestSleepStatus,checkSleepModeEnabling]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_CHECK_SLEEP_MODE);
			hmWristbandCallBack.put(CALL_BACK_KEY_CHECK_SLEEP_MODE,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_CHECK_SLEEP_MODE;
			wristbandHelper.checkSleepModeEnabling();
		}
	}

	/**
	 * A key is free when no callback is registered or its status is anything but 2; status 1 or an
	 * unset status both count as free.
	 */
	public boolean canRequestForKey(String key) {
		WristbandCallBack<?> wcb = hmWristbandCallBack.get(key);
		return (wcb == null || wcb.getStatus() != 2) ? true
				: false;
	}

	/**
	 * Setting every registered callback to status 1 frees all keys, which lets the waiting step
	 * and sleep runnables proceed on their next retry.
	 */
	public void resetAllStatus() {
		if (hmWristbandCallBack != null) {
			Set<String> keys = hmWristbandCallBack.keySet();
			for (String key : keys) {
				resetStatusForkey(key);
			}
		}
	}

	public void resetStatusForkey(String key) {
		WristbandCallBack<?> wcb = hmWristbandCallBack.get(key);
		if (wcb != null) {
			wcb.setStatus(1);
		}
	}

	@Override
	public void requestSteps(WristbandCallBack<List<Step>> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			// A still-queued request is replaced: its callback gets ERROR_CODE_COMMAND_CANCEL if
			// its status is 1 and it is unposted; one already sent with status 2 is left to
			// finish.
			synchronized (stepLock) {
				if (stepRunnable != null) {
					WristbandCallBack<List<Step>> oldCallBack = stepRunnable
							.getWristbandCallBack();
					if (oldCallBack != null
							&& oldCallBack.getStatus() == 1) {
						oldCallBack.callback(
								WristabndException.ERROR_CODE_COMMAND_CANCEL, null);
					}
					stepHandler.removeCallbacks(stepRunnable);
				}
				// requestSteps and requestCurrentSteps share stepRunnable, so either one replaces
				// a pending request from the other.
				stepRunnable = new StepRunnable(StepType.ALL, wristbandCallBack);
				stepHandler.post(stepRunnable);
			}

		}
	}

	@Override
	public void requestSteps(final List<Time> times,
			WristbandCallBack<List<Step>> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			synchronized (stepLock) {
				// With 5 queued, the newest one is cancelled and removed: queue [A,B,C,D,E] plus F
				// gives [A,B,C,D,F].
				if (stepTimeRunnables.size() == requestTimeQuan) {
					if (lastRunable != null) {
						WristbandCallBack<List<Step>> oldCallBack = lastRunable
								.getWristbandCallBack();
						if (oldCallBack != null
								&& oldCallBack.getStatus() == 1) {
							oldCallBack
									.callback(
											WristabndException.ERROR_CODE_COMMAND_CANCEL,
											null);
						}
						stepTimeHandler.removeCallbacks(lastRunable);
						stepTimeRunnables.remove(lastRunable);
						lastRunable = null;
					}
				}
				StepTimeRunnable stepTimeRunnable = new StepTimeRunnable(times,
						wristbandCallBack);
				stepTimeRunnables.add(stepTimeRunnable);
				// Unposts the previous newest runnable without cancelling it; it stays in the list
				// and runs later. For A, B, C in a row only C is posted, and B and A follow after
				// C fires.
				stepTimeHandler.removeCallbacks(lastRunable);
				lastRunable = null;
				lastRunable = stepTimeRunnables
						.get(stepTimeRunnables.size() - 1);
				stepTimeHandler.post(lastRunable);
			}
		}

	}

	@Override
	public void requestCurrentSteps(
			WristbandCallBack<List<Step>> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			synchronized (stepLock) {
				if (stepRunnable != null) {
					WristbandCallBack<List<Step>> oldCallBack = stepRunnable
							.getWristbandCallBack();
					if (oldCallBack != null
							&& oldCallBack.getStatus() == 1) {
						oldCallBack.callback(
								WristabndException.ERROR_CODE_COMMAND_CANCEL, null);
					}
					stepHandler.removeCallbacks(stepRunnable);
				}
				// Same replacement as requestSteps; the only difference is StepType.CURRENT, which
				// the answer side reads.
				stepRunnable = new StepRunnable(StepType.CURRENT,
						wristbandCallBack);
				stepHandler.post(stepRunnable);
			}

		}
	}

	@Override
	public void requestSleeps(WristbandCallBack<List<Sleep>> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			// Mirrors the step replacement under sleepLock with its own handler and runnable.
			synchronized (sleepLock) {
				if (sleepRunnable != null) {
					WristbandCallBack<List<Sleep>> oldCallBack = sleepRunnable
							.getWristbandCallBack();
					if (oldCallBack != null
							&& oldCallBack.getStatus() == 1) {
						oldCallBack.callback(
								WristabndException.ERROR_CODE_COMMAND_CANCEL, null);
					}
					sleepHandler.removeCallbacks(sleepRunnable);
				}
				sleepRunnable = new SleepRunnable(wristbandCallBack);
				sleepHandler.post(sleepRunnable);
			}
		}
	}

	@Override
	public void startRealTimeSteps(
			WristbandCallBack<Step> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(
					WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			// Streaming is switched on before the callback is registered; the slot stays until
			// stopRealTimeSteps removes it, and no status is set.
			wristbandHelper.enableStreaming(true);
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_REALTIME_STEP);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_REALTIME_STEP,
					wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_REALTIME_STEP;
		}
	}

	@Override
	public void stopRealTimeSteps() {
		Logger.instance().info(
				"[method,command]:[stopRealTimeSteps,enableStreaming(false)]");
		wristbandHelper.enableStreaming(false);
		hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_REALTIME_STEP);
		// currentCallBackMapKey is cleared even if another request became current after streaming
		// started, so getCurrentCallBack then returns null.
		currentCallBackMapKey = null;
	}

	public void setATEMode() {
		if (mlkkWristbandHelper != null) {
			mlkkWristbandHelper.setATEMode();
		}
	}

	/**
	 * Callers reach this only after checking that wristbandBaseActivity is non-null.
	 */
	private void logConnectionState() {
		Log.d(TAG, "connection state: "
				+ wristbandBaseActivity.getConnectionState());
	}

	protected void setWristbandBaseActivity(
			WristbandBaseActivity wristbandBaseActivity) {
		this.wristbandBaseActivity = wristbandBaseActivity;
	}

	/**
	 * Returns null when no request is current or its slot has been removed.
	 */
	protected WristbandCallBack<?> getCurrentCallBack() {
		return hmWristbandCallBack.get(currentCallBackMapKey);
	}

	protected enum StepType {
		ALL, CURRENT, TIME
	}

	protected Profile getUp() {
		return up;
	}

	protected void setUp(Profile up) {
		this.up = up;
	}

	protected void removeWristbandCallBack(String key) {
		hmWristbandCallBack.remove(key);
	}

	protected List<Step> getStepList() {
		return stepList;
	}

	/**
	 * Recreates the list if it was set to null, so callers can add without checking.
	 */
	protected void addStep(Step step) {
		if (stepList == null) {
			stepList = new ArrayList<Step>();
		}
		stepList.add(step);
	}

	protected List<Sleep> getSleepList() {
		return sleepList;
	}

	protected void addSleep(Sleep sleep) {
		if (sleepList == null) {
			sleepList = new ArrayList<Sleep>();
		}
		sleepList.add(sleep);
	}

	protected WristbandCallBack<?> geWristbandCallBack(String key) {
		return hmWristbandCallBack.get(key);
	}

	protected LinkedList<WristbandCallBack<String>> getRequestWristbandSNCallback() {
		return requestWristbandSNCallback;
	}

	protected LinkedList<WristbandCallBack<Profile>> getRequestWristbandUserProfileCallback() {
		return requestWristbandUserProfileCallback;
	}

	/**
	 * Devices are keyed by deviceAddress, so a repeat sighting of the same address replaces the
	 * earlier entry.
	 */
	protected void addFoundDevices(WristbandDevice wristbandDevice) {
		wristbandDevices.put(wristbandDevice.deviceAddress, wristbandDevice);
	}

	@Override
	public void setConnectedDevice(WristbandDevice wristbandDevice) {
		connectedDevice = wristbandDevice;
	}

	protected void cleanDevices() {
		if (wristbandDevices != null) {
			wristbandDevices.clear();
		}
	}

	protected void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void startHRVEkg(int age, final WristbandCallBack<MitacHRVEKG> processCallBack,
			WristbandCallBack<MitacHRVEKG> finalCallBack) {
	}

	@Override
	public void startCPCEkg(int age, MitacCPCEKG.TrainingType type, WristbandCallBack<MitacCPCEKG> processCallBack, WristbandCallBack<MitacCPCEKG> finalCallBack) {
	}
	

	@Override
	public void setWristbandAdapter(WristbandAdapter wristbandAdapter) {

	}

	@Override
	public void stopEkg() {

	}

	/** 内部类，用于封装取步数的请求 */
	private class StepRunnable implements Runnable {

		/**
		 * The callback is handed to hmWristbandCallBack only when run() gets past the gate; until
		 * then it is reachable only through this runnable.
		 */
		private WristbandCallBack<List<Step>> wristbandCallBack;
		private StepType stepType;

		public StepRunnable(StepType stepType,
				WristbandCallBack<List<Step>> wristbandCallBack) {
			this.wristbandCallBack = wristbandCallBack;
			this.stepType = stepType;
		}

		public WristbandCallBack<List<Step>> getWristbandCallBack() {
			return wristbandCallBack;
		}

		@Override
		public void run() {
			// Waits until neither the step nor the sleep key is busy, since both memory reads
			// share the device; otherwise it retries every 1000 ms until a status change frees
			// them.
			if (canRequestForKey(CALL_BACK_KEY_STEP_DATA)
					&& canRequestForKey(CALL_BACK_KEY_SLEEP_DATA)) {
				IdtWristbandFactory.this.stepType = this.stepType;
				hmWristbandCallBack.remove(CALL_BACK_KEY_STEP_DATA);
				hmWristbandCallBack.put(CALL_BACK_KEY_STEP_DATA,
						wristbandCallBack);
				currentCallBackMapKey = CALL_BACK_KEY_STEP_DATA;
				// The list is emptied before the request so records from an earlier read are not
				// mixed in; both ALL and CURRENT read CURRENT_DAY memory.
				stepList.clear();
				wristbandCallBack
						.setStatus(2);
				wristbandHelper.requestMemory(Memory.MemoryType.STEP,
						Memory.DayType.CURRENT_DAY);
			} else {
				stepHandler.postDelayed(this, 1000);
			}
		}
	}

	private class StepTimeRunnable implements Runnable {

		private WristbandCallBack<List<Step>> wristbandCallBack;
		private List<Time> times;

		public StepTimeRunnable(List<Time> times,
				WristbandCallBack<List<Step>> wristbandCallBack) {
			this.wristbandCallBack = wristbandCallBack;
			this.times = times;
		}

		public WristbandCallBack<List<Step>> getWristbandCallBack() {
			return wristbandCallBack;
		}

		@Override
		public void run() {
			// The same gate as StepRunnable; once free, the stored times become stepLastTime and
			// PAST_DAY step memory is requested.
			if (canRequestForKey(CALL_BACK_KEY_STEP_DATA)
					&& canRequestForKey(CALL_BACK_KEY_SLEEP_DATA)) {
				IdtWristbandFactory.this.stepType = StepType.TIME;
				IdtWristbandFactory.this.stepLastTime = this.times;
				hmWristbandCallBack.remove(CALL_BACK_KEY_STEP_DATA);
				hmWristbandCallBack.put(CALL_BACK_KEY_STEP_DATA,
						wristbandCallBack);
				currentCallBackMapKey = CALL_BACK_KEY_STEP_DATA;
				stepList.clear();
				wristbandCallBack
						.setStatus(2);
				wristbandHelper.requestMemory(Memory.MemoryType.STEP, Memory.DayType.PAST_DAY);
				// After firing, the entry is removed and the next newest queued one is posted 1000
				// ms later; the step key now has status 2, so that one keeps retrying until the
				// read completes and the status changes.
				synchronized (stepLock) {
					stepTimeRunnables.remove(lastRunable);
					lastRunable = null;

					if (stepTimeRunnables.size() > 0) {
						lastRunable = stepTimeRunnables
								.get(stepTimeRunnables.size() - 1);
						if (lastRunable != null) {
							stepTimeHandler.postDelayed(lastRunable, 1000);
						}
					}
				}
			} else {
				// On a busy gate the current lastRunable is reposted rather than this one, so a
				// newer request that arrived in between takes over the retry.
				synchronized (stepLock) {
					if (lastRunable != null) {
						stepTimeHandler.postDelayed(lastRunable, 1000);
					}
				}
			}
		}
	}

	/** 内部类，用于封装取睡眠数据的请求 */
	private class SleepRunnable implements Runnable {

		private WristbandCallBack<List<Sleep>> wristbandCallBack;

		public SleepRunnable(WristbandCallBack<List<Sleep>> wristbandCallBack) {
			this.wristbandCallBack = wristbandCallBack;
		}

		public WristbandCallBack<List<Sleep>> getWristbandCallBack() {
			return wristbandCallBack;
		}

		@Override
		public void run() {
			// Checks the same two keys as the step runnables so that sleep and step memory reads
			// do not overlap.
			if (canRequestForKey(CALL_BACK_KEY_SLEEP_DATA)
					&& canRequestForKey(CALL_BACK_KEY_STEP_DATA)) {
				hmWristbandCallBack.remove(CALL_BACK_KEY_SLEEP_DATA);
				hmWristbandCallBack.put(CALL_BACK_KEY_SLEEP_DATA,
						wristbandCallBack);
				currentCallBackMapKey = CALL_BACK_KEY_SLEEP_DATA;
				sleepList.clear();
				wristbandCallBack
						.setStatus(2);
				// Unlike the current-steps path, sleep data is read from PAST_DAY memory.
				wristbandHelper.requestMemory(Memory.MemoryType.SLEEP,
						Memory.DayType.PAST_DAY);
			} else {
				sleepHandler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * Holds a primary key and a lazily created value map; the private constructor means instances
	 * come only from createCache.
	 */
	static class AttributeCache {
		private String key;

		private HashMap<String, Object> cache;

		private AttributeCache() {

		}

		public String getKey() {
			return key;
		}

		public void setKey(String key) {
			this.key = key;
		}

		public HashMap<String, Object> getCache() {
			return cache;
		}

		public void setCache(HashMap<String, Object> cache) {
			this.cache = cache;
		}
	}

	@Override
	public DeviceType getDeviceType() {
		// Identifies this implementation as the IDT device type.
		return DeviceType.IDT;
	}

}
