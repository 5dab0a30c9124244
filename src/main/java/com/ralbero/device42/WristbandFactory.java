/*
 * Connects the SDK's WristbandInterface to a band driven through WristbandHelper and
 * LKKWristbandHelper, as a singleton created lazily. Most request methods first check the link
 * through the attached base activity. They then store the caller's callback, in a map under a
 * string key or in a list for serial number and profile, record that key as current, and send one
 * command. Step and sleep downloads are posted as Runnables on Handlers and retried every second
 * until no step or sleep download has status 2. The protected accessors expose callbacks, result
 * lists and state to the code that handles replies. An optional AttributeCache, tied to a primary
 * key, holds values such as the firmware version.
 */
package com.ralbero.device42;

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
import com.dravelor.wristband2.api.WristbandHelper;
import com.dravelor.wristband2.api.WristbandProtocol;
import com.dravelor.wristband2.api.dfu.DfuService;
import com.dravelor.wristband2.api.model.Memory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public final class WristbandFactory implements WristbandInterface {
	private static final String TAG = "WristbandFactory";

	/**
	 * Keys into hmWristbandCallBack and the attribute cache. Each request type has one key, so a
	 * newer request of the same type replaces the callback stored by an older one.
	 */
	public static final String CALL_BACK_KEY_REQUEST_ALARM_PROFILES = "call_back_key_request_alarm_profiles";
	public static final String CALL_BACK_KEY_UPDATE_ALARM_PROFILES = "call_back_key_update_alarm_profiles";
	public static final String CALL_BACK_KEY_BATTERY_LEVEL = "call_back_key_battery_level";
	public static final String CALL_BACK_KEY_REQUEST_TARGET = "call_back_key_request_target";
	public static final String CALL_BACK_KEY_REQUEST_SERIAL_NUMBER = "call_back_key_request_serial_number";
	public static final String CALL_BACK_KEY_USER_PROFILE = "call_back_key_user_profile";
	public static final String CALL_BACK_KEY_REQUEST_CURRENT_DATE = "call_back_key_request_current_date";
	public static final String CALL_BACK_KEY_REQUEST_RSSI = "call_back_key_request_rssi";
	public static final String CALL_BACK_KEY_REQUEST_REALTIME_STEP = "call_back_key_syn_step";
	public static final String CALL_BACK_KEY_CHECK_SLEEP_MODE = "call_back_key_check_sleep_mode";
	public static final String CALL_BACK_KEY_REQUEST_UID = "call_back_key_request_uid";
	public static final String CALL_BACK_KEY_OAT_UPGRADE = "call_back_key_oat_upgrade";
	public static final String CALL_BACK_KEY_STEP_DATA = "call_back_key_step_data";
	public static final String CALL_BACK_KEY_SLEEP_DATA = "call_back_key_sleep_data";
	public static final String CALL_BACK_KEY_VERSION = "call_back_key_version";

	/**
	 * Singleton slot, public and filled lazily by instance().
	 */
	public static WristbandFactory _instance;
	/**
	 * When this is null, every connection check in this class passes and requests go straight to
	 * the helpers.
	 */
	private com.ralbero.device42.idt.WristbandBaseActivity wristbandBaseActivity;
	private AttributeCache _cache;
	private Profile up;
	/**
	 * Key of the request registered last. getCurrentCallBack looks it up, so each new request
	 * overwrites which callback counts as current.
	 */
	private String currentCallBackMapKey;
	/**
	 * stepLock guards stepRunnable, stepTimeRunnables and lastRunable, which the request methods
	 * and StepTimeRunnable.run both change; sleepLock guards sleepRunnable.
	 */
	private Object stepLock = new Object();
	private Object sleepLock = new Object();
	private HashMap<String, WristbandCallBack<?>> hmWristbandCallBack = new HashMap<>();
	/**
	 * Serial number and user profile callbacks are kept in these lists rather than the map; push
	 * adds each new callback at the head.
	 */
	private LinkedList<WristbandCallBack<String>> requestWristbandSNCallback = new LinkedList<>();
	private LinkedList<WristbandCallBack<Profile>> requestWristbandUserProfileCallback = new LinkedList<>();
	private HashMap<String, WristbandDevice> wristbandDevices = new HashMap<>();
	private WristbandDevice connectedDevice;
	private WristbandHelper wristbandHelper;
	private LKKWristbandHelper mlkkWristbandHelper;
	private List<Step> stepList = new ArrayList<>();
	private List<Sleep> sleepList = new ArrayList<>();
	/**
	 * No-argument Handlers bind to the Looper of the thread that creates the factory, so
	 * instance() has to run first on a thread with a Looper, and every queued step and sleep
	 * runnable then runs on that thread.
	 */
	private Handler stepHandler = new Handler();
	private Handler stepTimeHandler = new Handler();
	private Handler sleepHandler = new Handler();
	private StepRunnable stepRunnable;
	private SleepRunnable sleepRunnable;
	/**
	 * Capacity of the timed step queue; when it holds 5 entries, a new timed request evicts the
	 * newest pending one.
	 */
	private int requestTimeQuan = 5;
	private List<StepTimeRunnable> stepTimeRunnables = new ArrayList<>(requestTimeQuan);
	private StepTimeRunnable lastRunable;
	private String version;

	protected enum StepType {
		ALL,
		CURRENT,
		TIME
	}

	/**
	 * Records which kind of step download was sent last (set by the step runnables just before
	 * requestMemory); stepLastTime holds the times given to the latest timed request.
	 */
	protected StepType stepType;
	protected List<Time> stepLastTime;

	private WristbandFactory() {
	}

	/**
	 * Creates the singleton once and attaches the LKK helper. wristbandHelper is not set here, so
	 * setWristbandHelper has to be called before any command that uses it.
	 */
	public static WristbandFactory instance() {
		if (_instance == null) {
			_instance = new WristbandFactory();
			_instance.mlkkWristbandHelper = LKKWristbandHelper.getInstance_2();
		}
		return _instance;
	}

	public void setWristbandHelper(WristbandHelper wristbandHelper) {
		this.wristbandHelper = wristbandHelper;
	}

	AttributeCache getCache() {
		return _cache;
	}

	/**
	 * Does nothing while no cache exists; otherwise creates the value map on first use and stores
	 * the value.
	 */
	void putCacheValue(String key, Object value) {
		if (_cache != null) {
			if (_cache.getCache() == null)
				_cache.setCache(new HashMap<String, Object>());
			_cache.getCache().put(key, value);
		}
	}

	void clearCacheValue(String key) {
		if (_cache != null && _cache.getCache() != null)
			_cache.getCache().remove(key);
	}

	Object getCacheValue(String key) {
		if (_cache != null && _cache.getCache() != null)
			return _cache.getCache().get(key);
		else
			return null;
	}

	private void putCachePrimarykey(String primarykey) {
		if (_cache != null)
			_cache.setKey(primarykey);
	}

	String getCachePrimarykey() {
		return _cache != null ? _cache.getKey() : null;
	}

	/**
	 * Empties and drops the map, clears the key and detaches the cache, so every getter returns
	 * null until createCache runs again.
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
	 * Discards any existing cache and starts an empty one tied to primaryKey, so values stored
	 * under an earlier primary key are never visible under a new one.
	 */
	void createCache(String primaryKey) {
		clearCache();
		_instance._cache = new AttributeCache();
		putCachePrimarykey(primaryKey);
	}

	@Override
	public List<WristbandDevice> getScanDevices() {
		// Returns null, not an empty list, when nothing has been found; otherwise returns a fresh
		// list of the map values in HashMap order.
		List<WristbandDevice> result = null;
		if (wristbandDevices != null && !wristbandDevices.isEmpty()) {
			Logger.instance().info("[method]:[getScanDevices]");
			result = new ArrayList<>(wristbandDevices.values());
		}
		return result;
	}

	@Override
	public WristbandDevice getConnectedDevice() {
		return connectedDevice;
	}

	@Override
	public void requestUserProfile(WristbandCallBack<Profile> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestUserProfile,requestInformation(InformationType.USER_PROFILE)]");
			requestWristbandUserProfileCallback.push(wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_USER_PROFILE;
			wristbandHelper.requestInformation(WristbandProtocol.InformationType.USER_PROFILE);
		}
	}

	@Override
	public void updateUserProfile(Profile userProfile) throws WristabndException {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			throw new WristabndException(WristabndException.ERROR_CODE_NO_CONNECT);
		}
		if (userProfile != null) {
			Time birthday = null;
			if (userProfile.getBirthday() != null) {
				birthday = new Time();
				birthday.set(userProfile.getBirthday().getTime());
			}
			if (birthday == null)
				throw new WristabndException(WristabndException.ERROR_CODE_PARAMETERS_NULL, "birthday is null");
			Logger.instance().info("[method,command]:[updateUserProfile,setUserProfile]");
			wristbandHelper.setUserProfile(
					userProfile.getGender() == null ? Profile.Gender.MALE.getValue() : userProfile.getGender().getValue(),
					birthday,
					userProfile.getWeight() == null ? 0d : userProfile.getWeight().floatValue(),
					userProfile.getHeight() == null ? 0 : userProfile.getHeight().intValue(),
					userProfile.getBmrType() == null ? Profile.BMRType.TYPE_0.getValue() : userProfile.getBmrType().getValue(),
					userProfile.getUnit() == null ? Profile.Unit.IMPERIAL.getValue() : userProfile.getUnit().getValue(),
					userProfile.getClock() == null ? Profile.Clock.HOUR_24.getValue() : userProfile.getClock().getValue(),
					userProfile.getHand() == null ? Profile.Hand.LEFT.getValue() : userProfile.getHand().getValue(),
					userProfile.getOrientation() == null ? Profile.Orientation.HORIZONTAL.getValue() : userProfile.getOrientation().getValue(),
					userProfile.getIncludeCalorieBMR() == null ? false : userProfile.getIncludeCalorieBMR());
		}
	}

	@Override
	public void requestVersion(WristbandCallBack<String> wristbandCallBack) {
		if (wristbandCallBack == null) {
			return;
		} else if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestVersion,.requestInformation(InformationType.VERSION)]");
			if (getCacheValue(CALL_BACK_KEY_VERSION) != null) {
				wristbandCallBack.callback(0, (String) getCacheValue(CALL_BACK_KEY_VERSION));
			} else {
				hmWristbandCallBack.remove(CALL_BACK_KEY_VERSION);
				hmWristbandCallBack.put(CALL_BACK_KEY_VERSION, wristbandCallBack);
				currentCallBackMapKey = CALL_BACK_KEY_VERSION;
				wristbandCallBack.setStatus(2);
				wristbandHelper.requestInformation(WristbandProtocol.InformationType.VERSION);
			}
		}
	}

	@Override
	public void requestBatteryLevel(WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestBatteryLevel,requestInformation(InformationType.BATTERY_LEVEL)]");
			// The newest callback replaces any earlier one for this key, so an earlier battery
			// request still waiting no longer has a callback in the map.
			hmWristbandCallBack.remove(CALL_BACK_KEY_BATTERY_LEVEL);
			hmWristbandCallBack.put(CALL_BACK_KEY_BATTERY_LEVEL, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_BATTERY_LEVEL;
			wristbandHelper.requestInformation(WristbandProtocol.InformationType.BATTERY_LEVEL);
		}
	}

	@Override
	public void requestTargetSettings(WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestTargetSettings,requestInformation(InformationType.TARGET_GOAL)]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_TARGET);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_TARGET, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_TARGET;
			wristbandHelper.requestInformation(WristbandProtocol.InformationType.TARGET_GOAL);
		}
	}

	@Override
	public void setTargetSettings(int steps) {
		Logger.instance().info("[method,command]:[setTargetSettings,setTargetGoal]");
		// Only the step goal is sent; the other three goal values go as zero.
		wristbandHelper.setTargetGoal(0, steps, 0d, 0);
	}

	@Override
	public void getDeviceIdentifierInString(WristbandCallBack<String> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[getDeviceIdentifierInString,requestInformation(InformationType.SERIAL_NUMBER)]");
			requestWristbandSNCallback.push(wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_SERIAL_NUMBER;
			wristbandHelper.requestInformation(WristbandProtocol.InformationType.SERIAL_NUMBER);
		}
	}

	@Override
	public void requestSerialNumber(WristbandCallBack<String> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestSerialNumber,requestInformation(InformationType.SERIAL_NUMBER)]");
			requestWristbandSNCallback.push(wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_SERIAL_NUMBER;
			wristbandHelper.requestInformation(WristbandProtocol.InformationType.SERIAL_NUMBER);
		}
	}

	@Override
	public void requestUID(WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			Logger.instance().info("[method,command]:[requestUID,requestUID]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_UID);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_UID, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_UID;
			mlkkWristbandHelper.requestUID();
		}
	}

	@Override
	public void updateDeviceName(String name) {
		Logger.instance().info("[method,command]:[updateDeviceName,setName]");
		wristbandHelper.setName(name);
	}

	@Override
	public void requestCurrentDate(WristbandCallBack<Time> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED)
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		else {
			Logger.instance().info("[method,command]:[requestCurrentDate,requestInformation(InformationType.CURRENT_DATETIME)]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_CURRENT_DATE);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_CURRENT_DATE, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_CURRENT_DATE;
			wristbandHelper.requestInformation(WristbandProtocol.InformationType.CURRENT_DATETIME);
		}
	}

	@Override
	public void setTime(Time time, int secondTimeOffset, boolean isReset) {
		Logger.instance().info("[method,command]:[setTime,setTime]");
		wristbandHelper.setTime(time, secondTimeOffset);
	}

	@Override
	public void setUID(int UID)
	{
		Logger.instance().info("[method,command]:[setUID,setUID]");
		mlkkWristbandHelper.setUID(UID);
	}

	@Override
	public void requestRSSI(WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED)
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		else {
			Logger.instance().info("[method,command]:[requestRSSI,readRssi]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_RSSI);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_RSSI, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_RSSI;
			wristbandHelper.readRssi(0);
		}
	}

	@Override
	public void startSleepMonitor() {
		Logger.instance().info("[method,command]:[startSleepMonitor,enableSleepMonitor]");
		wristbandHelper.enableSleepMonitor(true);
	}

	@Override
	public void stopSleepMonitor() {
		Logger.instance().info("[method,command]:[stopSleepMonitor,enableSleepMonitor]");
		wristbandHelper.enableSleepMonitor(false);
	}

	@Override
	public void requestAlarmProfiles(WristbandCallBack<List<Alarm>> wristbandCallBack) {
		// Alarm profiles are read with the ALARM_TIME information request; the callback waits
		// under its own key.
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED)
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		else {
			Logger.instance().info("[method,command]:[requestAlarmProfiles,requestInformation]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_ALARM_PROFILES);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_ALARM_PROFILES, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_ALARM_PROFILES;
			wristbandHelper.requestInformation(WristbandProtocol.InformationType.ALARM_TIME);
		}
	}

	@Override
	public void updateAlarmProfiles(List<Alarm> alarms) {
		// Converts each SDK alarm to the helper's model, mapping a true repeat flag to 1 and false
		// to 0. A null or empty list sends nothing.
		if (alarms != null && !alarms.isEmpty()) {
			List<com.dravelor.wristband2.api.model.Alarm> alarmList = new ArrayList<>();
			for (Alarm sourceAlarm : alarms) {
				com.dravelor.wristband2.api.model.Alarm alarm = new com.dravelor.wristband2.api.model.Alarm(sourceAlarm.getHour(), sourceAlarm.getMinute(), sourceAlarm.getRepeatFlag() ? 1 : 0);
				alarmList.add(alarm);
			}
			Logger.instance().info("[method,command]:[updateAlarmProfiles,setSilenceAlarm]");
			wristbandHelper.setSilenceAlarm(alarmList);
		}
	}

	@Override
	public void requestSleepStatus(WristbandCallBack<Boolean> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED)
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		else {
			Logger.instance().info("[method,command]:[requestSleepStatus,checkSleepModeEnabling]");
			hmWristbandCallBack.remove(CALL_BACK_KEY_CHECK_SLEEP_MODE);
			hmWristbandCallBack.put(CALL_BACK_KEY_CHECK_SLEEP_MODE, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_CHECK_SLEEP_MODE;
			wristbandHelper.checkSleepModeEnabling();
		}
	}

	/**
	 * True when no callback is stored for the key or its status is anything but 2. Status 2 is set
	 * just before a memory, version or OTA command is sent, so the runnables use this to wait out
	 * a download still in progress.
	 */
	public boolean canRequestForKey(String key) {
		WristbandCallBack<?> wcb = hmWristbandCallBack.get(key);
		return wcb == null || wcb.getStatus() != 2;
	}


	/**
	 * Sets every stored callback's status to 1, so step and sleep runnables waiting on a status-2
	 * callback can proceed on their next retry.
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
		if (wcb != null)
			wcb.setStatus(1);
	}

	@Override
	public void init() {
	}

	@Override
	public void destory() {
	}

	@Override
	public int getConnectionState() {
		return 0;
	}

	@Override
	public void startScan() {
	}

	@Override
	public void connect(String macAddress) {
	}

	@Override
	public void enableAutoReconnect(boolean enable) {
	}

	@Override
	public void requestSteps(WristbandCallBack<List<Step>> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			synchronized (stepLock) {
				if (stepRunnable != null) {
					WristbandCallBack<List<Step>> callBack = stepRunnable.getWristbandCallBack();
					if (callBack != null && callBack.getStatus() == 1)
						callBack.callback(WristabndException.ERROR_CODE_COMMAND_CANCEL, null);
					stepHandler.removeCallbacks(stepRunnable);
				}
				stepRunnable = new StepRunnable(StepType.ALL, wristbandCallBack);
				stepHandler.post(stepRunnable);
			}
		}
	}

	@Override
	public void requestSteps(List<Time> times, WristbandCallBack<List<Step>> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			synchronized (stepLock) {
				// queue is full: cancel the most recent pending request
				if (stepTimeRunnables.size() == requestTimeQuan && lastRunable != null) {
					WristbandCallBack<List<Step>> callBack = lastRunable.getWristbandCallBack();
					if (callBack != null && callBack.getStatus() == 1)
						callBack.callback(WristabndException.ERROR_CODE_COMMAND_CANCEL, null);
					stepTimeHandler.removeCallbacks(lastRunable);
					stepTimeRunnables.remove(lastRunable);
					lastRunable = null;
				}
				// The new request becomes lastRunable and is posted at once, so timed requests run
				// newest first. With A and B queued and C added, C runs, then B, then A, each one
				// posted 1 s after the previous one is sent.
				StepTimeRunnable stepTimeRunnable = new StepTimeRunnable(times, wristbandCallBack);
				stepTimeRunnables.add(stepTimeRunnable);
				// Unposts the previous newest entry so that only the new one stays scheduled; the
				// older entries stay in the list and are posted later by StepTimeRunnable.run.
				stepTimeHandler.removeCallbacks(lastRunable);
				lastRunable = null;
				lastRunable = stepTimeRunnables.get(stepTimeRunnables.size() - 1);
				stepTimeHandler.post(lastRunable);
			}
		}
	}

	@Override
	public void requestCurrentSteps(WristbandCallBack<List<Step>> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			synchronized (stepLock) {
				if (stepRunnable != null) {
					WristbandCallBack<List<Step>> callBack = stepRunnable.getWristbandCallBack();
					if (callBack != null && callBack.getStatus() == 1)
						callBack.callback(WristabndException.ERROR_CODE_COMMAND_CANCEL, null);
					stepHandler.removeCallbacks(stepRunnable);
				}
				stepRunnable = new StepRunnable(StepType.CURRENT, wristbandCallBack);
				stepHandler.post(stepRunnable);
			}
		}
	}

	@Override
	public void requestSleeps(WristbandCallBack<List<Sleep>> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			synchronized (sleepLock) {
				if (sleepRunnable != null) {
					WristbandCallBack<List<Sleep>> callBack = sleepRunnable.getWristbandCallBack();
					if (callBack != null && callBack.getStatus() == 1)
						callBack.callback(WristabndException.ERROR_CODE_COMMAND_CANCEL, null);
					sleepHandler.removeCallbacks(sleepRunnable);
				}
				sleepRunnable = new SleepRunnable(wristbandCallBack);
				sleepHandler.post(sleepRunnable);
			}
		}
	}

	@Override
	public void startCPCEkg(int age, MitacCPCEKG.TrainingType trainingType, WristbandCallBack<MitacCPCEKG> processCallBack, WristbandCallBack<MitacCPCEKG> finalCallBack) {
	}

	@Override
	public void startHRVEkg(int age, WristbandCallBack<MitacHRVEKG> processCallBack, WristbandCallBack<MitacHRVEKG> finalCallBack) {
	}

	@Override
	public void stopEkg() {
	}

	@Override
	public DeviceType getDeviceType() {
		return DeviceType.IDT;
	}

	protected void setWristbandBaseActivity(com.ralbero.device42.idt.WristbandBaseActivity wristbandBaseActivity) {
		this.wristbandBaseActivity = wristbandBaseActivity;
	}

	/**
	 * Returns null when the current key has no map entry. That is the case for serial-number and
	 * profile requests, whose callbacks live in the lists, and after stopRealTimeSteps sets the
	 * key to null.
	 */
	protected WristbandCallBack<?> getCurrentCallBack() {
		return hmWristbandCallBack.get(currentCallBackMapKey);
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
	 * Entries accumulate across calls until the next step runnable clears the list before a new
	 * download.
	 */
	protected void addStep(Step step) {
		if (stepList == null)
			stepList = new ArrayList<>();
		stepList.add(step);
	}

	protected List<Sleep> getSleepList() {
		return sleepList;
	}

	protected void addSleep(Sleep sleep) {
		if (sleepList == null)
			sleepList = new ArrayList<>();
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
	 * Devices are keyed by deviceAddress, so finding the same device again replaces its earlier
	 * entry.
	 */
	protected void addFoundDevices(WristbandDevice wristbandDevice) {
		wristbandDevices.put(wristbandDevice.deviceAddress, wristbandDevice);
	}

	@Override
	public void setConnectedDevice(WristbandDevice connectedDevice) {
		this.connectedDevice = connectedDevice;
	}

	protected void cleanDevices() {
		if (wristbandDevices != null)
			wristbandDevices.clear();
	}

	protected void setVersion(String version) {
		this.version = version;
	}

	@Override
	public void startRealTimeSteps(WristbandCallBack<Step> wristbandCallBack) {
		if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
		} else {
			wristbandHelper.enableStreaming(true);
			hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_REALTIME_STEP);
			hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_REALTIME_STEP, wristbandCallBack);
			currentCallBackMapKey = CALL_BACK_KEY_REQUEST_REALTIME_STEP;
		}
	}

	@Override
	public void stopRealTimeSteps() {
		Logger.instance().info("[method,command]:[stopRealTimeSteps,enableStreaming(false)]");
		wristbandHelper.enableStreaming(false);
		hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_REALTIME_STEP);
		currentCallBackMapKey = null;
	}

	@Override
	public void stopScan() {
		if (wristbandBaseActivity == null)
			return;
	}

	@Override
	public void disconnect() {
		if (wristbandBaseActivity == null)
			return;
	}

	@Override
	public void setWristbandAdapter(WristbandAdapter wristbandAdapter) {

	}

	/**
	 * Deferred sleep download bound to one callback; the caller keeps it in sleepRunnable so a
	 * newer request can cancel it.
	 */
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
			// Step and sleep downloads both use requestMemory, so a sleep read is not sent while
			// either key has status 2; it retries every 1000 ms until both are free.
			if (canRequestForKey(CALL_BACK_KEY_SLEEP_DATA) && canRequestForKey(CALL_BACK_KEY_STEP_DATA)) {
				hmWristbandCallBack.remove(CALL_BACK_KEY_SLEEP_DATA);
				hmWristbandCallBack.put(CALL_BACK_KEY_SLEEP_DATA, wristbandCallBack);
				currentCallBackMapKey = CALL_BACK_KEY_SLEEP_DATA;
				sleepList.clear();
				wristbandCallBack.setStatus(2);
				// Sleep data is always read from PAST_DAY memory.
				wristbandHelper.requestMemory(Memory.MemoryType.SLEEP, Memory.DayType.PAST_DAY);
			} else {
				sleepHandler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * Deferred step download for ALL or CURRENT. Both types read CURRENT_DAY memory, and only the
	 * stepType recorded on the factory tells them apart.
	 */
	private class StepRunnable implements Runnable {
		private StepType stepType;
		private WristbandCallBack<List<Step>> wristbandCallBack;

		public StepRunnable(StepType stepType, WristbandCallBack<List<Step>> wristbandCallBack) {
			this.wristbandCallBack = wristbandCallBack;
			this.stepType = stepType;
		}

		public WristbandCallBack<List<Step>> getWristbandCallBack() {
			return wristbandCallBack;
		}

		@Override
		public void run() {
			// Waits, retrying every 1000 ms, until no step or sleep download has status 2. It then
			// clears stepList, which the reply handling refills, and marks the callback as in
			// flight.
			if (canRequestForKey(CALL_BACK_KEY_STEP_DATA) && canRequestForKey(CALL_BACK_KEY_SLEEP_DATA)) {
				WristbandFactory.this.stepType = stepType;
				hmWristbandCallBack.remove(CALL_BACK_KEY_STEP_DATA);
				hmWristbandCallBack.put(CALL_BACK_KEY_STEP_DATA, wristbandCallBack);
				currentCallBackMapKey = CALL_BACK_KEY_STEP_DATA;
				stepList.clear();
				wristbandCallBack.setStatus(2);
				wristbandHelper.requestMemory(Memory.MemoryType.STEP, Memory.DayType.CURRENT_DAY);
			} else {
				stepHandler.postDelayed(this, 1000);
			}
		}
	}

	/**
	 * Timed step download holding its own list of times, copied to stepLastTime when it runs.
	 */
	private class StepTimeRunnable implements Runnable {
		private WristbandCallBack<List<Step>> wristbandCallBack;
		private List<Time> times;

		public StepTimeRunnable(List<Time> times, WristbandCallBack<List<Step>> wristbandCallBack) {
			this.wristbandCallBack = wristbandCallBack;
			this.times = times;
		}

		public WristbandCallBack<List<Step>> getWristbandCallBack() {
			return wristbandCallBack;
		}

		@Override
		public void run() {
			if (canRequestForKey(CALL_BACK_KEY_STEP_DATA) && canRequestForKey(CALL_BACK_KEY_SLEEP_DATA)) {
				WristbandFactory.this.stepType = StepType.TIME;
				stepLastTime = times;
				hmWristbandCallBack.remove(CALL_BACK_KEY_STEP_DATA);
				hmWristbandCallBack.put(CALL_BACK_KEY_STEP_DATA, wristbandCallBack);
				currentCallBackMapKey = CALL_BACK_KEY_STEP_DATA;
				stepList.clear();
				wristbandCallBack.setStatus(2);
				// Timed requests read PAST_DAY memory, unlike the ALL and CURRENT requests.
				wristbandHelper.requestMemory(Memory.MemoryType.STEP, Memory.DayType.PAST_DAY);
				// After sending, drops the entry lastRunable points to and schedules the newest
				// remaining entry 1 s later, so the queue drains one request per send.
				synchronized (stepLock) {
					stepTimeRunnables.remove(lastRunable);
					lastRunable = null;
					if (stepTimeRunnables.size() > 0) {
						lastRunable = stepTimeRunnables.get(stepTimeRunnables.size() - 1);
						if (lastRunable != null)
							stepTimeHandler.postDelayed(lastRunable, 1000);
					}
				}
			} else {
				// While another download is in flight, re-posts lastRunable, the newest queued
				// request, which may not be this one.
				synchronized (stepLock) {
					if (lastRunable != null)
						stepTimeHandler.postDelayed(lastRunable, 1000);
				}
			}
		}
	}

	/**
	 * Does nothing when the LKK helper is absent.
	 */
	public void setATEMode() {
		if(mlkkWristbandHelper != null) {
			mlkkWristbandHelper.setATEMode();
		}
	}

	private void logConnectionState()
	{
		Log.d(TAG,"connection state: " + wristbandBaseActivity.getConnectionState());
	}

	@Override
	public void otaUpgrade(final Context context, final String targetFile, final boolean isReConnect, final OTAUpgradeCallBack otaUpgradeCallBack) {
		if (otaUpgradeCallBack == null) {
			return;
		} else if (wristbandBaseActivity != null && wristbandBaseActivity.getConnectionState() != STATE_CONNECTED) {
			logConnectionState();
			otaUpgradeCallBack.failure("no connect to wristband");
		} else {
			this.isReConnect = isReConnect;
			resetWristband();
			otaUpgradeCallBack.unStart();
			Handler handler = new Handler();
			// start the DFU service once the wristband has had time to reset
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					hmWristbandCallBack.remove(CALL_BACK_KEY_OAT_UPGRADE);
					hmWristbandCallBack.put(CALL_BACK_KEY_OAT_UPGRADE, otaUpgradeCallBack);
					currentCallBackMapKey = CALL_BACK_KEY_OAT_UPGRADE;
					otaUpgradeCallBack.setStatus(2);
					final Intent service = new Intent(context, DfuService.class);
					final Uri uri = Uri.parse("file://" + targetFile);
					service.putExtra("no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_URI", uri);
					context.startService(service);
				}
			}, 5000);
		}
	}

	/**
	 * The reset is sent through the LKK helper; otaUpgrade calls this before starting the update
	 * service.
	 */
	public void resetWristband() {
		mlkkWristbandHelper.resetWristband();
	}

	/**
	 * False until otaUpgrade stores the caller's choice; package code reads it through
	 * isReConnect().
	 */
	private boolean isReConnect = false;

	boolean isReConnect() {
		return isReConnect;
	}

	@Override
	public void requestFirmwareRAMSize(WristbandCallBack<String> wristbandCallBack) {

	}

	/**
	 * Pairs a primary key with a value map created on first use. The private constructor means
	 * only the enclosing class creates instances, through createCache.
	 */
	static class AttributeCache {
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

		private String key;

		private HashMap<String, Object> cache;
	}
}
