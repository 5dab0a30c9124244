/*
 * Adapts the SDK's wristband interface to a vendor WristbandHelper and a second LKK helper, held
 * together in a lazily created singleton. Most request methods first check the connection state.
 * They then store the caller's callback under a string key, or push it onto a list for serial
 * number and user profile, mark that key as current, and send the matching command. The protected
 * accessors let a response handler fetch the stored callback and fill the step and sleep buffers.
 * Step and sleep downloads are Runnables on Handlers that re-post every second until no step or
 * sleep download has status 2. Timed step requests queue up to five entries and are served newest
 * first.
 */
package com.zenmeria.walking.sdk.wristband.idt;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.zenmeria.walking.sdk.ConfigureLog4J;
import com.zenmeria.walking.sdk.OTAUpgradeCallBack;
import com.zenmeria.walking.sdk.data.Profile;
import com.dravelor.wristband2.api.LKK.LKKWristbandHelper;
import com.dravelor.wristband2.api.WristbandBaseActivity;
import com.dravelor.wristband2.api.WristbandHelper;
import com.dravelor.wristband2.api.WristbandProtocol;
import com.dravelor.wristband2.api.dfu.DfuService;
import com.dravelor.wristband2.api.model.Memory;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Singleton that forwards wristband requests to the IDT helper and keeps their callbacks.
 */
public final class WristbandFactory implements WristbandInterface {

    /**
     * Chooses how a step download is read. The factory-level stepType field is set when a download
     * starts. ALL and CURRENT both request current-day memory, while TIME requests past-day memory
     * and leaves the wanted times in stepLastTime.
     */
    protected enum StepType {

        /**
         * All steps.
         */
        ALL, /**
         * Current steps.
         */
        CURRENT, /**
         * Steps for the given times.
         */
        TIME
    }

    /**
     * Keys into hmWristbandCallBack, where each key holds at most one callback, so a new request
     * of the same kind replaces the earlier one. The serial-number and user-profile keys are only
     * ever used as currentCallBackMapKey; their callbacks live in the two lists instead.
     */
    public final static String CALL_BACK_KEY_VERSION = "call_back_key_version";
    public final static String CALL_BACK_KEY_USER_PROFILE = "call_back_key_user_profile";
    public final static String CALL_BACK_KEY_STEP_DATA = "call_back_key_step_data";
    public final static String CALL_BACK_KEY_SLEEP_DATA = "call_back_key_sleep_data";
    public final static String CALL_BACK_KEY_REQUEST_REALTIME_STEP = "call_back_key_syn_step";
    public final static String CALL_BACK_KEY_BATTERY_LEVEL = "call_back_key_battery_level";
    public final static String CALL_BACK_KEY_REQUEST_TARGET = "call_back_key_request_target";
    public final static String CALL_BACK_KEY_REQUEST_SERIAL_NUMBER="call_back_key_request_serial_number";
    public final static String CALL_BACK_KEY_REQUEST_CURRENT_DATE="call_back_key_request_current_date";
    public final static String CALL_BACK_KEY_REQUEST_RSSI="call_back_key_request_rssi";
    public final static String CALL_BACK_KEY_CHECK_SLEEP_MODE = "call_back_key_check_sleep_mode";
    public final static String CALL_BACK_KEY_REQUEST_ALARM_PROFILES = "call_back_key_request_alarm_profiles";
    public final static String CALL_BACK_KEY_UPDATE_ALARM_PROFILES = "call_back_key_update_alarm_profiles";
    public final static String CALL_BACK_KEY_REQUEST_UID = "call_back_key_request_uid";
    public final static String CALL_BACK_KEY_OAT_UPGRADE = "call_back_key_oat_upgrade";

    private final static String TAG = "WristbandFactory";
    /**
     * Created on the first getInstance call and shared by every later caller.
     */
    public static WristbandFactory wristbandFactory;
    /**
     * Overwritten on every getInstance call, so the helper passed last is the one all commands go
     * through.
     */
    private WristbandHelper wristbandHelper;
    private Profile up; // user profile
    private WristbandBaseActivity wristbandBaseActivity;
    /**
     * One callback per request kind. canRequestForKey reads the stored callback's status here, so
     * removing an entry also unblocks waiting step and sleep downloads.
     */
    private HashMap<String, WristbandCallBack<?>> hmWristbandCallBack = new HashMap<String, WristbandCallBack<?>>();
    /**
     * LinkedList.push adds at the head, so the newest serial-number callback comes first. Both
     * getDeviceIdentifierInString and requestSerialNumber feed this list.
     */
    private LinkedList<WristbandCallBack<String>> requestWristbandSNCallback = new LinkedList<WristbandCallBack<String>>();
    private LinkedList<WristbandCallBack<Profile>> requestWristbandUserProfileCallback = new LinkedList<WristbandCallBack<Profile>>();
    /**
     * Key of the latest request sent. getCurrentCallBack looks it up, so each new request
     * redirects it; stopRealTimeSteps sets it to null.
     */
    private String currentCallBackMapKey;
    /**
     * Keyed by deviceAddress, so a device found twice replaces its earlier entry rather than
     * appearing twice.
     */
    private HashMap<String, WristbandDevice> wristbandDevices = new HashMap<String, WristbandDevice>();
    private WristbandDevice connectedDevice;
    /**
     * Written by a step runnable just before its download request is sent.
     */
    protected StepType stepType;

    private List<Step> stepList = new ArrayList<Step>(); // current step list
    private List<Sleep> sleepList = new ArrayList<Sleep>(); // current sleep list
    /**
     * Set only by StepTimeRunnable, to the caller's time list, when a TIME download starts.
     */
    protected List<Time> stepLastTime; // last time selected for step data
    /**
     * Guards stepRunnable, stepTimeRunnables and lastRunable, which both caller threads and the
     * Handler's thread touch.
     */
    private Object stepLock = new Object(); // guards step requests

    private Object sleepLock = new Object(); // guards sleep requests

    private String version;

    private boolean isConnected;

    private LKKWristbandHelper mlkkWristbandHelper;

	private Logger log4j;

    private StepRunnable stepRunnable;
    private SleepRunnable sleepRunnable;
    /**
     * The no-argument Handler binds to the Looper of the thread that constructs the factory. The
     * first getInstance call must therefore run on a Looper thread, and every queued step and
     * sleep runnable runs on that thread.
     */
    private Handler stepHandler = new Handler();
    private Handler stepTimeHandler = new Handler();
    private Handler sleepHandler = new Handler();
    /**
     * Maximum number of timed step requests held in stepTimeRunnables; it is also that list's
     * initial capacity.
     */
    private int requestTimeQuan = 5;
    private List<StepTimeRunnable> stepTimeRunnables = new ArrayList<StepTimeRunnable>(
            requestTimeQuan);
    /**
     * The timed step request currently posted; it is set to the last element of stepTimeRunnables
     * whenever one is posted.
     */
    private StepTimeRunnable lastRunable;
    /**
     * Stored by otaUpgrade and read back through isReConnect.
     */
    private boolean isReConnect = false;

    /**
     * The first call builds the singleton, configures log4j from the context and fetches the LKK
     * helper. Later calls ignore the context but still swap in the given helper. For example,
     * getInstance(h1, ctx) followed by getInstance(h2, ctx) returns the same object, now sending
     * through h2.
     */
    public static WristbandFactory getInstance(WristbandHelper wristbandHelper,Context context) {
        if (wristbandFactory == null) {
            wristbandFactory = new WristbandFactory();
            ConfigureLog4J.configure(context);
			// Logs under IDTWristbandBaseActivity's category rather than this class's.
			wristbandFactory.log4j = Logger
					.getLogger(IDTWristbandBaseActivity.class);
			wristbandFactory.mlkkWristbandHelper = LKKWristbandHelper.getInstance_2();
        }

        wristbandFactory.wristbandHelper = wristbandHelper;
        
        return wristbandFactory;
    }

    /**
     * Get scan devices after you started the search, the device list will be located in the receiver.
     *
     * @return a list of WristbandDevice, may be null.
     * @see WristbandFactory.getConnectedDevices(),WristbandDevice
     */
    @Override
    public List<WristbandDevice> getScanDevices() {
        // Returns null, not an empty list, when nothing has been found. A non-empty result is a
        // new ArrayList, so callers can change it without touching the device map.
        List<WristbandDevice> devices = null;
        if (wristbandDevices != null && !wristbandDevices.isEmpty()) {
        	log4jInfo("[method]:[getScanDevices]");
            devices = new ArrayList<WristbandDevice>(wristbandDevices.values());
        }
        
        return devices;
    }

    /**
     * Get connected device after you connected to a wristband,
     * only can call this method if you haven't disconnected it.
     *
     * @return a connected WristbandDevice, may be null.
     * @see WristbandFactory.getScanDevices()
     */
    public WristbandDevice getConnectedDevices() {
        return connectedDevice;
    }

    /**
     * Start a data request for user profile, including gender,birthday.weight,height,units etc.
     *
     * @param wristbandCallBack WristbandCallBack for return the user's profile
     * @see Profile
     */
    @Override
    public void requestUserProfile(WristbandCallBack<Profile> wristbandCallBack) {
		// Only a known activity reporting a state other than 3 counts as not connected; with no
		// activity set, the request goes ahead. Most request methods below open with this same
		// guard, failing with code -1001.
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

		log4jInfo("[method,command]:[requestUserProfile,requestInformation(InformationType.USER_PROFILE)]");
        // The callback goes onto the profile list, not the map, so a handler has to read it
        // through getRequestWristbandUserProfileCallback.
        requestWristbandUserProfileCallback.push(wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_USER_PROFILE;
        wristbandHelper.requestInformation(WristbandProtocol.InformationType.USER_PROFILE);
    }

    /**
     * update user's profile to wristband, all values are default if you didn't set them before
     *
     * @param userProfile required,UserProfile,user profile instance.
     */
    @Override
    public void updateUserProfile(Profile userProfile) throws WristabndException {
		// Unlike the request methods, a connection-state failure here is reported by throwing code
		// -1001 rather than through a callback.
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            throw new WristabndException(-1001);
		}

        // A null profile is ignored without error. A profile without a birthday throws -2004
        // before anything is sent.
        if (userProfile != null) {
        	Time birthday = null;
            if (userProfile.getBirthday() != null) {
            	birthday = new Time();
            	// Calendar and Time both count months from zero, and Time.set takes day, month,
            	// year in that order. So 5 March 1990 becomes set(5, 2, 1990).
            	Calendar c = Calendar.getInstance();
            	c.setTime(userProfile.getBirthday());
            	birthday.set(c.get(Calendar.DAY_OF_MONTH), c.get(Calendar.MONTH), c.get(Calendar.YEAR));
            }
            if (birthday == null) {
            	throw new WristabndException(-2004, "birthday is null");
            }
            
			log4jInfo("[method,command]:[updateUserProfile,setUserProfile]");
			// Each missing field falls back to a fixed default: male, weight 0, height 0, BMR
			// TYPE_0, imperial units, 24-hour clock, left hand, horizontal orientation, and
			// calorie BMR excluded. Height goes through intValue, so a fractional 175.8 would be
			// sent as 175.
			wristbandHelper
					.setUserProfile(
							userProfile.getGender() == null ? Profile.Gender.MALE
									.getValue() : userProfile.getGender()
									.getValue(),
							birthday,
							userProfile.getWeight() == null ? 0.0F : userProfile
									.getWeight().floatValue(),
							userProfile.getHeight() == null ? 0 : userProfile
									.getHeight().intValue(),
							userProfile.getBmrType() == null ? Profile.BMRType.TYPE_0
									.getValue() : userProfile.getBmrType()
									.getValue(),
							userProfile.getUnit() == null ? Profile.Unit.IMPERIAL
									.getValue() : userProfile.getUnit()
									.getValue(),
							userProfile.getClock() == null ? Profile.Clock.HOUR_24
									.getValue() : userProfile.getClock()
									.getValue(),
							userProfile.getHand() == null ? Profile.Hand.LEFT
									.getValue() : userProfile.getHand()
									.getValue(),
							userProfile.getOrientation() == null ? Profile.Orientation.HORIZONTAL
									.getValue() : userProfile.getOrientation()
									.getValue(),
							userProfile.getIncludeCalorieBMR() != null ? userProfile
									.getIncludeCalorieBMR().booleanValue() : false);
        }
    }

    /**
     * Get firmware's version after you connected a wristband
     *
     * @param wristbandCallBack a WristbandCallBack for return the firmware's version
     */
    @Override
    public void requestVersion(WristbandCallBack<String> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestVersion,.requestInformation(InformationType.VERSION)]");
        // A version request still at status 2 blocks a new one, and the new callback is then
        // neither stored nor called. Otherwise the callback replaces the old entry and is marked 2
        // before the command goes out, which blocks further version requests until its status is
        // reset or the entry removed.
        if (canRequestForKey(CALL_BACK_KEY_VERSION)) {
            hmWristbandCallBack.remove(CALL_BACK_KEY_VERSION);
            hmWristbandCallBack.put(CALL_BACK_KEY_VERSION, wristbandCallBack);
            currentCallBackMapKey = CALL_BACK_KEY_VERSION;
            wristbandCallBack.setStatus(2);
            wristbandHelper.requestInformation(WristbandProtocol.InformationType.VERSION);
        }
    }

    /**
     * Request battery's leve from connected wristband
     *
     * @param wristbandCallBack a WristbandCallBack for return the battery's level in integer
     */
    @Override
    public void requestBatteryLevel(WristbandCallBack<Integer> wristbandCallBack) {
		if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestBatteryLevel,requestInformation(InformationType.BATTERY_LEVEL)]");
        // No in-flight check is made here. A second call just replaces the stored callback, and
        // only the latest one can be found under this key.
        hmWristbandCallBack.remove(CALL_BACK_KEY_BATTERY_LEVEL);
        hmWristbandCallBack.put(CALL_BACK_KEY_BATTERY_LEVEL, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_BATTERY_LEVEL;
        wristbandHelper.requestInformation(WristbandProtocol.InformationType.BATTERY_LEVEL);
    }

    /**
     * Request target goal settings
     *
     * @param wristbandCallBack a WristbandCallBack for return the target goal
     */
    @Override
    public void requestTargetSettings(
            WristbandCallBack<Integer> wristbandCallBack) {

        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestTargetSettings,requestInformation(InformationType.TARGET_GOAL)]");
        hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_TARGET);
        hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_TARGET, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_TARGET;
        wristbandHelper.requestInformation(WristbandProtocol.InformationType.TARGET_GOAL);

    }

    /**
     * Set stride goal settings
     *
     * @param steps target goal in steps.
     */
    @Override
    public void setTargetSettings(int steps) {
        log4jInfo("[method,command]:[setTargetSettings,setTargetGoal]");
        // Only the step count is passed; the other three goal arguments are always sent as zero.
        wristbandHelper.setTargetGoal(0, steps, 0.0, 0);
    }

    /**
     * Request the wristband's serial number as identifier after you connected to the wristband
     *
     * @param wristbandCallBack.callback - wristband's serial number
     */
    @Override
    public void getDeviceIdentifierInString(WristbandCallBack<String> wristbandCallBack) {

        // This guard returns -1001 without logging the state, as do the serial-number, UID, date,
        // RSSI, alarm and sleep-status requests.
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[getDeviceIdentifierInString,requestInformation(InformationType.SERIAL_NUMBER)]");
        // Uses the same list and key as requestSerialNumber, so both methods share one response
        // path.
        requestWristbandSNCallback.push(wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_SERIAL_NUMBER;
        wristbandHelper.requestInformation(WristbandProtocol.InformationType.SERIAL_NUMBER);

    }

    /**
     * Request the wristband's serialNumber
     *
     * @param wristbandCallBack.callback - wristband's serialNumber
     */
    @Override
    public void requestSerialNumber(WristbandCallBack<String> wristbandCallBack) {

        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestSerialNumber,requestInformation(InformationType.SERIAL_NUMBER)]");
        requestWristbandSNCallback.push(wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_SERIAL_NUMBER;
        wristbandHelper.requestInformation(WristbandProtocol.InformationType.SERIAL_NUMBER);

    }
    
    @Override
    public void requestUID(WristbandCallBack<Integer> wristbandCallBack) {

        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestUID,requestUID]");
        hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_UID);
        hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_UID, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_UID;
        // Sent through the LKK helper rather than wristbandHelper, although the callback still
        // sits in the shared map.
        mlkkWristbandHelper.requestUID();

    }    

    /**
     * Update wristband's name
     *
     * @param name String
     */
    @Override
    public void updateDeviceName(String name) {
        log4jInfo("[method,command]:[updateDeviceName,setName]");
        wristbandHelper.setName(name);
    }

    /**
     * Request wristband's device current date
     *
     * @param wristbandCallBack a WristbandCallBack for return the wristband's device current time
     */
    @Override
    public void requestCurrentDate(WristbandCallBack<Time> wristbandCallBack) {

        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestCurrentDate,requestInformation(InformationType.CURRENT_DATETIME)]");
        hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_CURRENT_DATE);
        hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_CURRENT_DATE, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_CURRENT_DATE;
        wristbandHelper.requestInformation(WristbandProtocol.InformationType.CURRENT_DATETIME);
    }


    /**
     * Update wristband's internal Time
     *
     * @param time
     */
    @Override
    public void setTime(Time time) {
        log4jInfo("[method,command]:[setTime,setTime]");
        wristbandHelper.setTime(time);
    }
    
    @Override
    public void setUID(int UID) {
        log4jInfo("[method,command]:[setUID,setUID]");
        // Goes through the LKK helper, with no connection check and no callback.
        mlkkWristbandHelper.setUID(UID);
    }

    /**
     * Get wristband's RSSI
     *
     * @param wristbandCallBack a WristbandCallBack for return the wristband's RSSI
     */
    @Override
    public void requestRSSI(WristbandCallBack<Integer> wristbandCallBack) {
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestRSSI,readRssi]");
        hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_RSSI);
        hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_RSSI, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_RSSI;
        // Uses readRssi rather than requestInformation; the result is expected under the RSSI key
        // set just above.
        wristbandHelper.readRssi(0);
    }

    /**
     * Start wristband's sleep status monitor
     */
    @Override
    public void startSleepMonitor() {
        log4jInfo("[method,command]:[startSleepMonitor,enableSleepMonitor]");
        wristbandHelper.enableSleepMonitor(true);
    }

    /**
     * Stop wristband's sleep status monitor
     */
    @Override
    public void stopSleepMonitor() {
        log4jInfo("[method,command]:[stopSleepMonitor,enableSleepMonitor]");
        wristbandHelper.enableSleepMonitor(false);
    }

    /**
     * Request wristband alarms back
     *
     * @param wristbandCallBack a WristbandCallBack for return the wristband's alarm list
     */
    @Override
    public void requestAlarmProfiles(
            WristbandCallBack<List<Alarm>> wristbandCallBack) {
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestAlarmProfiles,requestInformation]");
        hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_ALARM_PROFILES);
        hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_ALARM_PROFILES, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_ALARM_PROFILES;
        wristbandHelper.requestInformation(WristbandProtocol.InformationType.ALARM_TIME);
    }

    /**
     * update wristband's alarm list
     *
     * @param alarms alarms to write to the wristband, ignored if null or empty
     */
    @Override
    public void updateAlarmProfiles(final List<Alarm> alarms
    ) {

        // Nothing is sent to the band for a null or empty list.
        if (alarms == null || alarms.isEmpty()) {
            return;
        }

        List<com.dravelor.wristband2.api.model.Alarm> list = new ArrayList<com.dravelor.wristband2.api.model.Alarm>();
        for (Alarm alarm : alarms) {
            // Each SDK alarm becomes a vendor model alarm, with its repeat flag sent as 1 for true
            // and 0 for false. The list order is kept.
            com.dravelor.wristband2.api.model.Alarm a = new com.dravelor.wristband2.api.model.Alarm(alarm.getHour(), alarm.getMinute(), alarm.getRepeatFlag() ? 1 : 0);
            list.add(a);
        }
        log4jInfo("[method,command]:[updateAlarmProfiles,setSilenceAlarm]");
        wristbandHelper.setSilenceAlarm(list);
    }

    /**
     * check whether wristband's sleep mode is enabled
     *
     * @param wristbandCallBack.callback - boolean
     */
    @Override
    public void requestSleepStatus(WristbandCallBack<Boolean> wristbandCallBack) {
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
            wristbandCallBack.callback(-1001, null);
			return;
		}

        log4jInfo("[method,command]:[requestSleepStatus,checkSleepModeEnabling]");
        hmWristbandCallBack.remove(CALL_BACK_KEY_CHECK_SLEEP_MODE);
        hmWristbandCallBack.put(CALL_BACK_KEY_CHECK_SLEEP_MODE, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_CHECK_SLEEP_MODE;
        wristbandHelper.checkSleepModeEnabling();
    }

    /**
     * check whether you can request for wristband key
     *
     * @param key String for hashmap key.
     * @return boolean true is requestable else false
     */
    public boolean canRequestForKey(String key) {
        // True when no callback is stored or its status is anything other than 2. For example,
        // once resetStatusForkey sets a status of 1, the key becomes requestable again.
        WristbandCallBack<?> wcb = hmWristbandCallBack.get(key);

        return wcb == null || wcb.getStatus() != 2;
    }

    /**
     * reset all wristband request status for wristband request
     */
    public void resetAllStatus() {
    	// Sets every stored callback to status 1, which unblocks all canRequestForKey checks at
    	// once, including any step or sleep runnable waiting to retry.
    	if (hmWristbandCallBack != null) {
    		Set<String> keys = hmWristbandCallBack.keySet();
    		for (String key : keys) {
    			resetStatusForkey(key);
    		}
    	}
    }

    /**
     * reset the value for key of hash map
     *
     * @param key String for the key of hashmap
     */
    public void resetStatusForkey(String key) {

        WristbandCallBack<?> wcb = hmWristbandCallBack.get(key);

        if (wcb != null) {
            wcb.setStatus(1);
        }
    }

    /**
     * Get step data from wristband
     *
     * @param wristbandCallBack - callback step list back to application layer
     *
     */
    @Override
    public void requestSteps(final WristbandCallBack<List<Step>> wristbandCallBack) {
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        // Only one all/current step request is kept pending. A pending one whose callback has
        // status 1 is told -2005, then its queued post is cancelled and the new runnable is
        // posted. A runnable that has already run and sent its request is untouched by
        // removeCallbacks.
        synchronized (stepLock) {
            if (stepRunnable != null) {
                WristbandCallBack<List<Step>> wcb = stepRunnable.getWristbandCallBack();
                if (wcb != null && wcb.getStatus() == 1) {
                    wcb.callback(-2005, null);
                }
                stepHandler.removeCallbacks(stepRunnable);
            }

            stepRunnable = new StepRunnable(StepType.ALL, wristbandCallBack);
            stepHandler.post(stepRunnable);
        }

    }

    /**
     * Get step data from wristband
     *
     * @param wristbandCallBack - callback step list back to application layer
     *
     */
    @Override
    public void requestSteps(final List<Time> times,
                             final WristbandCallBack<List<Step>> wristbandCallBack) {
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        synchronized (stepLock) {
            // With five timed requests queued, the currently posted one is dropped and told -2005
            // if its status is 1. For example, with [A..E] queued and E posted, a sixth request F
            // leaves [A, B, C, D, F] with F posted.
            if (stepTimeRunnables.size() == requestTimeQuan && lastRunable != null) {
                WristbandCallBack<List<Step>> wcb = lastRunable.getWristbandCallBack();
                if (wcb != null && wcb.getStatus() == 1) {
                    wcb.callback(-2005, null);
                }

                stepTimeHandler.removeCallbacks(lastRunable);
                stepTimeRunnables.remove(lastRunable);
                lastRunable = null;
            }

            // The new request is appended and becomes lastRunable, replacing any earlier pending
            // post, so the newest is served first. For example, A, B and C in a row leave [A, B,
            // C] with only C posted; once C starts its download, B is posted a second later, then
            // A.
            StepTimeRunnable runnable = new StepTimeRunnable(times,
                    wristbandCallBack);
            stepTimeRunnables.add(runnable);
            stepTimeHandler.removeCallbacks(lastRunable);
            lastRunable = null;
            lastRunable = stepTimeRunnables.get(stepTimeRunnables.size() - 1);
            stepTimeHandler.post(lastRunable);
        }
    }

    /**
     * Get CURRENT step data from wristband
     *
     * @param wristbandCallBack - callback step list back to application layer
     *
     */
    @Override
    public void requestCurrentSteps(
            final WristbandCallBack<List<Step>> wristbandCallBack) {
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        // Same replacement rule as requestSteps. Both share stepRunnable, so a current-steps call
        // cancels a pending all-steps call and the reverse.
        synchronized (stepLock) {
            if (stepRunnable != null) {
                WristbandCallBack<List<Step>> wcb = stepRunnable.getWristbandCallBack();
                if (wcb != null && wcb.getStatus() == 1) {
                    wcb.callback(-2005, null);
                }
                stepHandler.removeCallbacks(stepRunnable);
            }

            stepRunnable = new StepRunnable(StepType.CURRENT,
                    wristbandCallBack);
            stepHandler.post(stepRunnable);
        }

    }

    /**
     * Get sleep data from wristband
     *
     * @param wristbandCallBack - callback sleep list back to application layer
     *
     */
    @Override
    public void requestSleeps(final WristbandCallBack<List<Sleep>> wristbandCallBack) {
        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        // Only one sleep request is pending at a time. A replaced one whose callback has status 1
        // is told -2005 before its post is cancelled.
        synchronized (sleepLock) {
            if (sleepRunnable != null) {
                WristbandCallBack<List<Sleep>> wcb = sleepRunnable.getWristbandCallBack();
                if (wcb != null && wcb.getStatus() == 1) {
                    wcb.callback(-2005, null);
                }

                sleepHandler.removeCallbacks(sleepRunnable);
            }

            sleepRunnable = new SleepRunnable(wristbandCallBack);
            sleepHandler.post(sleepRunnable);
        }
    }

    protected void setWristbandBaseActivity(
            WristbandBaseActivity wristbandBaseActivity) {
        this.wristbandBaseActivity = wristbandBaseActivity;
    }

    /**
     * Returns null when the current key is null or has no map entry, as after stopRealTimeSteps or
     * a serial-number or profile request.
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
     * Recreates the buffer if it has been set to null. The step runnables clear it before each
     * download, so it holds records of the latest download only.
     */
    protected void addStep(Step step) {
        if (stepList == null)
            stepList = new ArrayList<Step>();
        stepList.add(step);
    }

    protected List<Sleep> getSleepList() {
        return sleepList;
    }

    /**
     * Same lazy rebuild as addStep; SleepRunnable clears this buffer before each sleep download.
     */
    protected void addSleep(Sleep sleep) {
        if (sleepList == null)
            sleepList = new ArrayList<Sleep>();
        sleepList.add(sleep);
    }

    /**
     * Unlike getCurrentCallBack, this looks up any key, so a handler can still reach a callback
     * after a newer request has moved the current key.
     */
    protected WristbandCallBack<?> geWristbandCallBack(String key) {
        return hmWristbandCallBack.get(key);
    }

    /**
     * Returns the live list, not a copy, so a handler that pops from it consumes the stored
     * callbacks.
     */
    protected LinkedList<WristbandCallBack<String>> getRequestWristbandSNCallback() {
        return requestWristbandSNCallback;
    }

    protected LinkedList<WristbandCallBack<Profile>> getRequestWristbandUserProfileCallback() {
        return requestWristbandUserProfileCallback;
    }

    protected void addFoundDevices(WristbandDevice device
    ) {
        // A device whose address is already present replaces the earlier entry.
        wristbandDevices.put(device.deviceAddress, device);
    }

    protected void setConnectedDevice(WristbandDevice device) {
        connectedDevice = device;
    }

    /**
     * Empties the scan results, so getScanDevices returns null until new devices are added.
     */
    protected void cleanDevices() {
        if (wristbandDevices != null) {
            wristbandDevices.clear();
        }
    }

    protected void setVersion(String version) {
        this.version = version;
    }

    /**
     * Start real time step data stream from wristband
     *
     * @param wristbandCallBack - WristbandCallBack back to application layer
     */
    @Override
    public void startRealTimeSteps(WristbandCallBack<Step> wristbandCallBack) {

        if (wristbandBaseActivity != null
				&& wristbandBaseActivity.getConnectionState() != 3) {
			logConnectionState();
            wristbandCallBack.callback(-1001, null);
			return;
		}

        // Streaming is enabled before the callback is stored. The callback stays in the map until
        // stopRealTimeSteps removes it.
        wristbandHelper.enableStreaming(true);
        hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_REALTIME_STEP);
        hmWristbandCallBack.put(CALL_BACK_KEY_REQUEST_REALTIME_STEP, wristbandCallBack);
        currentCallBackMapKey = CALL_BACK_KEY_REQUEST_REALTIME_STEP;
    }

    /**
     * Stop real time step data stream from wristband
     *
     */
    @Override
    public void stopRealTimeSteps() {
        log4jInfo("[method,command]:[stopRealTimeSteps,enableStreaming(false)]");
        // Removing the entry and nulling the current key means any further streaming data finds no
        // callback through getCurrentCallBack.
        wristbandHelper.enableStreaming(false);
        hmWristbandCallBack.remove(CALL_BACK_KEY_REQUEST_REALTIME_STEP);
        currentCallBackMapKey = null;
    }

    /**
     * Stop scanning and connection
     *
     */
    public void stopScan() {
        // Does nothing when no activity is set. Otherwise it broadcasts an intent with action
        // "BluetoothLeService" and ACTION_ID 105, the same channel doDisconnect uses with 102.
        if (wristbandBaseActivity != null) {
            Intent intent = new Intent("BluetoothLeService");
            intent.putExtra("ACTION_ID", 105);
            wristbandBaseActivity.sendBroadcast(intent);
        }
    }

    public void doDisconnect() {
        if (wristbandBaseActivity != null) {
            Intent intent = new Intent("BluetoothLeService");
            intent.putExtra("ACTION_ID",
                    102);
            wristbandBaseActivity.sendBroadcast(intent);
        }
    }

    public void setATEMode() {
        if (wristbandHelper != null) {
            mlkkWristbandHelper.setATEMode();
        }
    }

    public void resetWristband() {
        // No connection check is made here; otaUpgrade calls this before scheduling the DFU
        // service.
        mlkkWristbandHelper.resetWristband();
    }

    public void otaUpgrade(final Context context, final String fileName, boolean isReConnect, final OTAUpgradeCallBack otaUpgradeCallBack) {
        // Without a callback, the upgrade is not started and nothing is reported.
        if (otaUpgradeCallBack == null) return;
        if (wristbandBaseActivity != null
                && wristbandBaseActivity.getConnectionState() != 3) {
            logConnectionState();
            otaUpgradeCallBack.failure("no connect to wristband");
            return;
        }
        // The order is: store the flag, reset the band, then report unStart at once. Registration
        // and the service start follow 5000 ms later.
        this.isReConnect = isReConnect;
        resetWristband();
        otaUpgradeCallBack.unStart();
        //延迟5秒在进行升级
        Handler handler = new Handler();
        // This Handler is created on the calling thread, so otaUpgrade must be called from a
        // thread with a Looper, and the delayed block runs there.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The callback is stored and marked 2 only when the delay expires, so during the
                // wait canRequestForKey for this key still reflects any earlier upgrade.
                hmWristbandCallBack.remove(CALL_BACK_KEY_OAT_UPGRADE);
                hmWristbandCallBack.put(CALL_BACK_KEY_OAT_UPGRADE, otaUpgradeCallBack);
                currentCallBackMapKey = CALL_BACK_KEY_OAT_UPGRADE;
                otaUpgradeCallBack.setStatus(2);
                Intent service = new Intent(context, DfuService.class);
                Uri uri;
                uri = Uri.parse("file://" + fileName);
                service.putExtra("no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_URI", uri);
                context.startService(service);
            }
        }, 5000);
    }

    boolean isReConnect(){
        return isReConnect;
    }

    private void logConnectionState() {
        // Reads the activity without a null check; every caller has already checked that it is
        // non-null.
        Log.d(TAG, "connection state: " + wristbandBaseActivity.getConnectionState());
    }

	/**
	 * Log4j info, won't throw exception to caller if failed
	 * 
	 * @param info
	 */
	private void log4jInfo(String info) {
		// Any exception, including one from a null logger, is swallowed, so logging cannot break
		// the request that called it.
		try {
			log4j.info(info);
		} catch (Exception e) {
		}
	}

    /**
     * One queued sleep download; it holds its callback until it can start.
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
            // Waits until neither the sleep nor the step download has status 2, retrying every
            // 1000 ms. Then it stores its callback, clears the shared sleepList, marks status 2
            // and requests past-day sleep memory. That status holds back later step and sleep
            // downloads until it is reset or the entry is removed.
            if (canRequestForKey(CALL_BACK_KEY_SLEEP_DATA) && canRequestForKey(CALL_BACK_KEY_STEP_DATA)) {
                hmWristbandCallBack.remove(CALL_BACK_KEY_SLEEP_DATA);
                hmWristbandCallBack.put(CALL_BACK_KEY_SLEEP_DATA, wristbandCallBack);
                currentCallBackMapKey = CALL_BACK_KEY_SLEEP_DATA;
                sleepList.clear();
                wristbandCallBack.setStatus(2);
                wristbandHelper.requestMemory(Memory.MemoryType.SLEEP, Memory.DayType.PAST_DAY);
            } else {
                sleepHandler.postDelayed(this, 1000);
            }
        }
    }

    /**
     * One queued all-steps or current-steps download.
     */
    private class StepRunnable implements Runnable {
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
            // Uses the same gate on both keys as SleepRunnable, so step and sleep downloads never
            // overlap. ALL and CURRENT both request current-day step memory; the chosen type is
            // copied to the factory's stepType.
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
     * One timed step request; it stays in stepTimeRunnables until its download starts.
     */
    private class StepTimeRunnable implements Runnable {
        private WristbandCallBack<List<Step>> wristbandCallBack;
        @SuppressWarnings("unused")
        private StepType stepType;
        private List<Time> times;

        public StepTimeRunnable(List<Time> times,
                                WristbandCallBack<List<Step>> wristbandCallBack) {
            this.wristbandCallBack = wristbandCallBack;
            this.stepType = stepType;
            this.times = times;
        }

        public WristbandCallBack<List<Step>> getWristbandCallBack() {
            return wristbandCallBack;
        }

        @Override
        public void run() {
            // Once both keys are free, it records TIME and the wanted times and starts a past-day
            // step download. It then drops lastRunable from the queue and posts the newest
            // remaining request after 1000 ms; that request will itself wait while this download
            // is at status 2.
            if (canRequestForKey(CALL_BACK_KEY_STEP_DATA) && canRequestForKey(CALL_BACK_KEY_SLEEP_DATA)) {
                WristbandFactory.this.stepType = StepType.TIME;
                stepLastTime = times;
                hmWristbandCallBack.remove(CALL_BACK_KEY_STEP_DATA);
                hmWristbandCallBack.put(CALL_BACK_KEY_STEP_DATA, wristbandCallBack);
                currentCallBackMapKey = CALL_BACK_KEY_STEP_DATA;
                stepList.clear();
                wristbandCallBack.setStatus(2);
                wristbandHelper.requestMemory(Memory.MemoryType.STEP, Memory.DayType.PAST_DAY);
                synchronized (stepLock) {
                    stepTimeRunnables.remove(lastRunable);
                    lastRunable = null;

                    // 取得下一个等待队列
                    if (stepTimeRunnables.size() > 0) {
                        lastRunable = stepTimeRunnables
                                .get(stepTimeRunnables.size() - 1);
                        if (lastRunable != null) {
                            stepTimeHandler.postDelayed(lastRunable, 1000);
                        }
                    }
                }
            } else {
                //放入队列中等待
                synchronized (stepLock) {
                    // Only lastRunable is re-posted. Since this runnable is normally lastRunable,
                    // it retries itself, and a newer request arriving meanwhile takes over.
                    if (lastRunable != null)
                        stepTimeHandler.postDelayed(lastRunable, 1000);
                }
            }
        }
    }

    /**
     * Turns a command byte into a readable name for logs. Codes without a case, such as 11, come
     * back as their decimal text "11". The negative cases are bytes with the high bit set, because
     * Java bytes are signed, so 0x80 reads as -128.
     */
    private String getCommandByCode(byte code) {
        String output = String.valueOf(code);
        switch (code) {
            case 0:
                output = "REQ_INFORMATION";
                break;
            case 1:
                output = "REQ_STREAMING";
                break;
            case 2:
                output = "SET_TIME";
                break;
            case 3:
                output = "SET_USER_PROFILE";
                break;
            case 4:
                output = "SET_SLEEP_SETTING";
                break;
            case 5:
                output = "SET_TARGET_GOAL";
                break;
            case 6:
                output = "REQ_MEMORY";
                break;
            case 7:
                output = "REQ_NEXT_DATA";
                break;
            case 8:
                output = "REQ_CLR_OLD_RECORD";
                break;
            case 9:
                output = "PROXIMITY_ENABLE";
                break;
            case 10:
                output = "PROXIMITY_ALERT_LEVEL";
                break;
            case 13:
                output = "SET_USER_NAME";
                break;
            case 14:
                output = "SET_SLEEP_MONITOR";
                break;
            case 15:
                output = "SET_ALARM_TIME";
                break;
            case 16:
                output = "ENABLE_KEY_MESSAGE";
                break;
            case 17:
                output = "SET_SERIAL_NUMBER";
                break;
            case 19:
                output = "SET_SHAKE_DISPLAY";
                break;
            case 20:
                output = "SET_DISPLAY";
                break;
            case 22:
                output = "SET_INACTIVE_REMINDER";
                break;
            case 23:
                output = "FUNCTION_TASK";
                break;
            case 24:
                output = "FUNCTION_SET";
                break;
            case 25:
                output = "SET_SECOND_TIMER";
                break;
            case 27:
                output = "SET_DEVICE_ID";
                break;
            case 28:
                output = "REQ_DEVICE_ID";
                break;
            case -128:
                output = "GENERAL_RESPONSE";
                break;
            case -127:
                output = "GET_STREAMING";
                break;
            case -126:
                output = "GET_DATE_TIME";
                break;
            case -125:
                output = "GET_USER_PROFILE";
                break;
            case -124:
                output = "GET_SLEEP_SETTING";
                break;
            case -123:
                output = "GET_TARGET_GOAL";
                break;
            case -122:
                output = "GET_MEMORY_SIZE";
                break;
            case -121:
                output = "GET_HRM_DATA";
                break;
            case -120:
                output = "GET_BATTERY_LEVEL";
                break;
            case -118:
                output = "KEY_MESSAGE";
                break;
            case -116:
                output = "STOP_FUNCTION";
                break;
            case -115:
                output = "GET_VERSION";
                break;
            case -113:
                output = "GET_SHAKE_DISPLAY";
                break;
            case -112:
                output = "GET_DISPLAY";
                break;
            case -110:
                output = "GET_INACTIVE_REMINDER";
                break;
            case -109:
                output = "GET_SERIAL_NUMBER";
                break;
            case -108:
                output = "FUNCTION_GET";
                break;
            case -107:
                output = "GET_ALARM_TIME";
                break;
            case -106:
                output = "GET_INTAKE_CALORIES";
                break;
            case -105:
                output = "GET_DEVICE_ID";
                break;
        }
        return output;
    }

}
