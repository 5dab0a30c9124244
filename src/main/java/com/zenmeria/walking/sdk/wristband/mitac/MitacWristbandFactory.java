/*
 * Connects the SDK's WristbandInterface to the MitacApi BLE library through one lazily built
 * singleton. setApplicationContext must run first on API 18 or higher, because it obtains the
 * MitacApi handle that nearly every method uses. Most public methods follow the same steps: an OS
 * level gate, then a connection check through getConnectionState, then one library request. That
 * request's callback turns library data into SDK types (Step, Sleep, Alarm, Profile, EKG results)
 * and posts the WristbandCallBack to the main thread through mHandler. The shared state is the
 * scan cache, the connected device and the realtime-steps flag that the EKG methods read.
 */
package com.zenmeria.walking.sdk.wristband.mitac;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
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
import com.crashlytics.android.Crashlytics;
import com.mitac.ble.MitacActivityData;
import com.mitac.ble.MitacAlarmData;
import com.mitac.ble.MitacApi;
import com.mitac.ble.MitacBleDevice;
import com.mitac.ble.MitacEKGData;
import com.mitac.ble.MitacSleepData;
import com.mitac.ble.SampleGattAttributes;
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

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Requests that must reach the library in sequence, such as the two chained alarm reads or the two
 * alarm writes, are ordered by nesting each library call inside the previous one's callback, not
 * by locks.
 */
public class MitacWristbandFactory implements WristbandInterface {
	private static final String TAG = "MitacWristbandFactory";
	/**
	 * Receives scan, connect and disconnect events. While it is null, startScan neither caches nor
	 * reports found devices, and connect and disconnect skip their notifications, so set it
	 * through setWristbandAdapter before scanning.
	 */
	private WristbandAdapter _wristbandAdapter;
	/**
	 * Created lazily by instance(). The constructor is private, so this is the only object of the
	 * class, which is why setApplicationContext can read _instance._context.
	 */
	private static MitacWristbandFactory _instance;
	/**
	 * Null until setApplicationContext runs on API 18 or higher. getConnectionState, startScan,
	 * stopScan, connect and disconnect check it for null, and getConnectionState then reports
	 * STATE_UNKNOW, which sends connection-checked requests down their no-connection path. Methods
	 * without a connection check, such as startRealTimeSteps, setTargetSettings, stopEkg and
	 * requestFirmwareRAMSize, dereference it directly and need that setup first.
	 */
	private MitacApi _mitacApi;
	private MitacScanCallback _mitacScanCallback;
	private MitacDidConnectCallback _mitacDidConnectCallback;
	/**
	 * Holds the last device reported by a successful connect, or whatever setConnectedDevice
	 * stored, and the disconnect callback sets it back to null. getConnectedDevice returns it
	 * without asking the library, so it can disagree with getConnectionState.
	 */
	private WristbandDevice _connectedDevice;
	/**
	 * Devices seen since the latest startScan. The clear, the adds from the scan callback and the
	 * copy in getScanDevices all hold this object's monitor, because adds come from the library's
	 * scan callback, which is not moved to the main thread, while callers may read from any
	 * thread. Being a HashSet, entries merge only when WristbandDevice's equals and hashCode say
	 * they match.
	 */
	private HashSet<WristbandDevice> _devicesCache = new HashSet<WristbandDevice>();
	/**
	 * True from startRealTimeSteps until stopRealTimeSteps. startHRVEkg and startCPCEkg read it to
	 * end the step stream before an EKG starts. Nothing restarts the stream afterward, so it stays
	 * stopped until startRealTimeSteps is called again.
	 */
	private boolean _runningRealtimeSteps = false;
	/**
	 * Two-decimal pattern with US symbols, so the separator is a dot whatever the default locale,
	 * and the text round() produces parses with Double.valueOf. DecimalFormat's default HALF_EVEN
	 * rounding applies: 12.3456 formats as "12.35", and 0.5 formats as ".50", which Double.valueOf
	 * still reads as 0.5.
	 */
	private DecimalFormat decimal = new DecimalFormat("#.00", new DecimalFormatSymbols(Locale.US));
	/**
	 * Year, month and day without zero padding, in the default locale and time zone. requestSteps
	 * compares two such strings to decide whether two records fall on the same calendar day,
	 * ignoring the time of day.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-M-d");
	/**
	 * Set only by the first call of setApplicationContext that finds it null. Once it holds a
	 * context, later calls leave both it and _mitacApi untouched.
	 */
	private Context _context;
	/**
	 * Bound to the main looper, so every Runnable posted here runs on the UI thread. Most results
	 * reach WristbandCallBack through it. The realtime-steps updates, the disconnect notification
	 * and the RAM-size answer instead run on whatever thread the library calls back on.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Private, so instance() is the only way to obtain the adapter.
	 */
	private MitacWristbandFactory() {
	}

	/**
	 * Synchronized so threads racing on the first call still share one object.
	 * setApplicationContext must follow before the library can be used.
	 */
	public static synchronized MitacWristbandFactory instance() {
		if (_instance == null)
			_instance = new MitacWristbandFactory();
		return _instance;
	}

	/**
	 * On API 18 or higher, fetches the library's shared MitacApi for this context. Below that
	 * level it only logs a warning and records a non-fatal exception, so _mitacApi stays null and
	 * later calls stop at their own OS gate.
	 */
	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
				Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
				Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
			} else {
				// _instance is this same object, so this passes in the context just stored.
				_mitacApi = MitacApi.getSharedInstance(_instance._context);
			}
		}
	}

	@Override
	public void setWristbandAdapter(WristbandAdapter adapter) {
		_wristbandAdapter = adapter;
	}

	@Override
	public void init() {
	}

	@Override
	public void destory() {
	}

	/**
	 * Returns a fresh ArrayList copied under the monitor the scan callback also locks, so the
	 * caller may iterate or change it while scanning goes on. It holds the devices found since the
	 * latest startScan and is empty until one is found.
	 */
	@Override
	public List<WristbandDevice> getScanDevices() {
		synchronized (this) {
			return (_devicesCache != null) ? new ArrayList<WristbandDevice>(_devicesCache) : null;
		}
	}

	/**
	 * Reads the firmware version string. With a null callback nothing is sent. When not connected,
	 * the callback gets ERROR_CODE_NO_CONNECT and null. Otherwise it gets 0 with the version, or
	 * ERROR_CODE_BACKCALL_ERROR and null after setErrorMsg stores the library's message.
	 * requestUserProfile, requestBatteryLevel, requestSerialNumber, requestUID, requestCurrentDate
	 * and requestSleepStatus follow this same shape.
	 */
	@Override
	public void requestVersion(final WristbandCallBack<String> wristbandCallBack) {
        // API 18 (JELLY_BEAN_MR2) is the first Android level with the Bluetooth LE central API.
        // Below it the method only logs and records a non-fatal exception and never calls the
        // callback, so a caller waiting for an answer gets none. The same gate opens most methods
        // in this class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            // getConnectionState returns STATE_UNKNOW while _mitacApi is null, so an adapter that
            // was never given a context also lands in this branch.
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    // Posted instead of called inline, so the no-connection answer arrives
                    // asynchronously on the main thread, just as the library answers do.
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                // Whatever thread the library uses for this callback, the post below moves
                // delivery onto the main thread before the caller sees the result.
                _mitacApi.requestFirmwareVersion(new MitacFWVersionCallback() {
                    @Override
                    public void didReceiveFirmwareVersion(final String fv, final Error error) {
                        if (wristbandCallBack!= null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (error != null) {
                                        // The message is stored before callback() so the caller
                                        // can read it while it handles the error code.
                                        wristbandCallBack.setErrorMsg(error.getMessage());
                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR,
                                                null);
                                    }else {
                                        wristbandCallBack.callback(0, fv);
                                    }
                                }
                            });
                        }

                    }
                });
            }
        }
	}

	/**
	 * Reads age, height, weight and sex from the wristband and builds a Profile from them. The
	 * device reports an age, not a birth date, so the birthday is rebuilt as the current date
	 * minus that many years. updateUserProfile turns it back into an age by subtracting calendar
	 * years, so a round trip keeps the age.
	 */
	@Override
	public void requestUserProfile(final WristbandCallBack<Profile> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestUserProfile(new MitacProfileCallback() {
                    @Override
                    public void didReceiveUserProfile(final int age, final float height, final float weight, final boolean isMale, final Error error) {

                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null && wristbandCallBack != null) {
                                    wristbandCallBack.setErrorMsg(error.getMessage());
                                    wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                } else {
                                    Profile profile = new Profile();

                                    // Date.getYear counts from 1900, and subtracting the age keeps
                                    // the current month, day and time of day. An age of 30 gives a
                                    // birthday exactly 30 years before now.
                                    Date birthday = new Date();
                                    birthday.setYear(birthday.getYear() - age);
                                    profile.setBirthday(birthday);
                                    // Height is cut toward zero to whole units, so 175.9 becomes
                                    // 175, while weight stays a float.
                                    profile.setHeight((int) height);
                                    profile.setWeight(weight);
                                    profile.setGender(isMale ? Profile.Gender.MALE : Profile.Gender.FEMALE);
                                    wristbandCallBack.callback(0, profile);
                                }
                            }
                        });

                    }
                });
            }
        }
	}

	/**
	 * Reads the battery level. The charging flag the library also reports is dropped, and only the
	 * level reaches the caller, with code 0.
	 */
	@Override
	public void requestBatteryLevel(final WristbandCallBack<Integer> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestBatteryLevel(new MitacBatteryLevelCallback() {
                    @Override
                    public void didReceiveBatteryLevel(final int level, final boolean isCharging, final Error error) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null) {
                                    wristbandCallBack.setErrorMsg(error.getMessage());
                                    wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                }else {
                                    wristbandCallBack.callback(0, level);
                                }
                            }
                        });
                    }
                });
            }
        }
	}

	/**
	 * Rounds to two decimals by formatting with the dot-separated pattern and parsing the text
	 * back. 12.3456 gives 12.35, and 0.004 formats as ".00", which is read back as 0.0.
	 */
	private double round(double number) {
		return Double.valueOf(decimal.format(number));
	}

	/**
	 * Fetches the library's seven days of activity records and turns each into a Step. A record on
	 * the same calendar day as the one just before it is reported as the change from that record,
	 * so a day's cumulative totals become per-record increments, while the first record of each
	 * day keeps its own totals. Two same-day records with 1000 and then 1500 steps give Steps of
	 * 1000 and 500. Only the neighbouring record is compared, so increments come out right when a
	 * day's records are listed together and in time order.
	 */
	@Override
	public void requestSteps(final WristbandCallBack<List<Step>> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestSevenDaysActivityData(new MitacSevenDaysActivityCallback() {
                    @Override
                    public void didReceiveSevenDaysActivityData(final MitacActivityData[] mads, final Error error) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null) {
                                    Logger.instance().error("requestSteps(),requst steps failed!", error);
                                    if (wristbandCallBack != null) {
                                        wristbandCallBack.setErrorMsg(error.getMessage());
                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    }
                                } else {
                                    // A null array gives a null list with code 0, while an empty
                                    // array gives an empty list.
                                    List<Step> steps = null;
                                    if (mads != null) {
                                        steps = new ArrayList<Step>();
                                        for (int i = 0; i < mads.length; i++) {
                                            MitacActivityData mad = mads[i];
                                            MitacActivityData preMad = null;
                                            // Index 0 has no predecessor, so it always takes the
                                            // cumulative branch below.
                                            if (i >= 1) {
                                                preMad = mads[i - 1];
                                            }
                                            if (preMad != null) {
                                                Date preDate = preMad.mDate;
                                                Date date = mad.mDate;
                                                // Comparing formatted strings instead of Date values
                                                // ignores the time of day, so two records at
                                                // different hours of one day give equal strings.
                                                String preFormat = format.format(preDate);
                                                String format2 = format.format(date);
                                                Log.d(getClass().toString(), "pre: " + preMad.mDate + " " + preMad.mStep + " " + preMad.mActivityTime + " " + preMad.mDate + " " + preMad.mDistance + "\n" + "mad: " + mad.mDate + " " + mad.mStep + " " + mad.mActivityTime + " " + mad.mDate + " " + mad.mDistance);
                                                // same day as the previous record: report only the increment
                                                if (preFormat.compareTo(format2) == 0) {
                                                    Step step = new Step();
                                                    // Each measure is differenced the same way. With 120
                                                    // then 150 activity minutes and 40 then 55 calories,
                                                    // the Step gets 30 minutes and 15 calories.
                                                    step.setActivityMinutes(mad.mActivityTime - preMad.mActivityTime);
                                                    step.setCalories(mad.mCalorie - preMad.mCalorie);
                                                    // The distance difference is rounded after the
                                                    // subtraction, so 3.456 - 1.2 = 2.256 becomes 2.26.
                                                    step.setDistances(round(new Double(mad.mDistance - preMad.mDistance)));
                                                    step.setSteps(mad.mStep - preMad.mStep);
                                                    // A Time built with no zone uses the default time
                                                    // zone. Setting it from the record's epoch
                                                    // milliseconds gives the Step the record's own
                                                    // moment.
                                                    Time time = new Time();
                                                    time.set(mad.mDate.getTime());
                                                    step.setTime(time);
                                                    steps.add(step);
                                                    // Skips the cumulative Step built below, so each
                                                    // record yields exactly one Step.
                                                    continue;
                                                }

                                            }
                                            // This is the first record overall or the first of a
                                            // new day, so its totals are copied unchanged, with
                                            // distance rounded to two decimals.
                                            Step step = new Step();
                                            step.setActivityMinutes(mad.mActivityTime);
                                            step.setCalories(mad.mCalorie);
                                            step.setDistances(round(mad.mDistance));
                                            step.setSteps(mad.mStep);
                                            Time time = new Time();
                                            time.set(mad.mDate.getTime());
                                            step.setTime(time);
                                            steps.add(step);
                                        }
                                    }
                                    // The callback was checked for null before the request, so it
                                    // is called directly here. The list keeps the library's record
                                    // order.
                                    wristbandCallBack.callback(0, steps);
                                }
                            }
                        });
                    }
                });
            }
        }
	}

	/**
	 * Ignores the requested times and answers at once with code -1 and no data. The answer runs on
	 * the calling thread, not through mHandler.
	 */
	@Override
	@Deprecated
	public void requestSteps(List<Time> times, final WristbandCallBack<List<Step>> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            // 暫時不支援
            wristbandCallBack.callback(-1, null);
        }
	}

	/**
	 * Gives the same immediate, synchronous -1 answer as the time-list overload of requestSteps.
	 */
	@Override
	@Deprecated
	public void requestCurrentSteps(final WristbandCallBack<List<Step>> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            // 暫時不支援
            wristbandCallBack.callback(-1, null);
        }
	}

	/**
	 * Reads the stored sleep history and maps each library record to one Sleep, in the library's
	 * order. Unlike requestSteps, both a null and an empty array give code 0 with a null list, so
	 * null here means there is no sleep data.
	 */
	@Override
	public void requestSleeps(final WristbandCallBack<List<Sleep>> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {

                _mitacApi.requestHistorySleepData(new MitacHistorySleepCallback() {

                    @Override
                    public void didReceiveHistorySleep(final MitacSleepData[] msds, final Error error) {
                        mHandler.post(new Runnable() {
                            public void run() {

                                if (error != null) {
                                    Logger.instance().error("requestHistorySleepData(),requst sleep data failed!", error);
                                    if (wristbandCallBack != null) {
                                        wristbandCallBack.setErrorMsg(error.getMessage());
                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    }
                                } else {
                                    List<Sleep> sleeps = null;
                                    if (msds != null && msds.length > 0) {
                                        sleeps = new ArrayList<Sleep>();
                                        for (MitacSleepData msd : msds) {
                                            Log.d(TAG, String.format("start_time=%s,end_time=%s,latency=%s,sleep_duration=%s,total_bed_time=%s,efficiency=%s,awaken_count=%s,awaken_duration=%s",
                                                    msd.mStartTime, msd.mEndTime, msd.mLatency, msd.mSleepDuration, msd.mTotalBedTime,
                                                    msd.mEfficiency, msd.mAwakenCount, msd.mAwakenDuration));

                                            Sleep sleep = new Sleep();
                                            // mSleepDuration goes through Float.valueOf and is cut
                                            // toward zero, so 420.9 becomes 420. The other
                                            // durations and counts pass through unchanged.
                                            sleep.setActualSleepDuration(Float.valueOf(msd.mSleepDuration).intValue());
                                            sleep.setActualWakenUpDuration(msd.mAwakenDuration);
                                            sleep.setFallingAsleepTime(msd.mLatency);
                                            // mStartTime becomes the go-to-bed time and mEndTime
                                            // the wake-up time, each a default-zone Time built
                                            // from epoch milliseconds. mLatency becomes the
                                            // falling-asleep time.
                                            Time goBedTime = new Time();
                                            goBedTime.set(msd.mStartTime.getTime());
                                            sleep.setGoBedTime(goBedTime);
                                            sleep.setInBedDuration(msd.mTotalBedTime);
                                            Time wakeUpTime = new Time();
                                            wakeUpTime.set(msd.mEndTime.getTime());
                                            sleep.setSetWakeUpTime(wakeUpTime);
                                            sleep.setSleepEfficient(msd.mEfficiency);
                                            sleep.setTimesAwakened(msd.mAwakenCount);
                                            sleeps.add(sleep);
                                        }
                                    }
                                    if (wristbandCallBack != null) {
                                        wristbandCallBack.callback(0, sleeps);
                                    }
                                }
                            }
                        });
                    }
                });
            }
        }
	}

	/**
	 * Writes age, height, weight and sex to a connected wristband. When not connected it returns
	 * without checking the profile and without throwing. When connected, a null profile, birthday
	 * or gender throws WristabndException with ERROR_CODE_PARAMETERS_NULL before anything is sent.
	 */
	@Override
	public void updateUserProfile(final Profile userProfile) throws WristabndException {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            if (getConnectionState() == STATE_CONNECTED) {
                if (userProfile == null) {
                    throw new WristabndException(WristabndException.ERROR_CODE_PARAMETERS_NULL, "userProfile is null");
                } else {
                    if (userProfile.getBirthday() == null) {
                        throw new WristabndException(WristabndException.ERROR_CODE_PARAMETERS_NULL, "userProfile birthday is null");
                    } else if (userProfile.getGender() == null) {
                        throw new WristabndException(WristabndException.ERROR_CODE_PARAMETERS_NULL, "userProfile gender is null");
                    } else {
                        Date date = new Date();

                        // The age counts calendar years only, using Date.getYear on both sides. A
                        // birthday built by requestUserProfile for age 30 gives 30 back, and so
                        // does any birthday in the year 30 years ago, whether or not it has passed
                        // yet this year.
                        int age = date.getYear() - userProfile.getBirthday().getYear();
                        // Height is sent as an int cut by intValue. Sex is sent as a boolean that
                        // is true only for Profile.Gender.MALE, so any other gender value is sent
                        // as false.
                        _mitacApi.updateUserProfile(
                                age,
                                userProfile.getHeight().intValue(),
                                userProfile.getWeight(),
                                userProfile.getGender() == Profile.Gender.MALE,
                                new MitacSetInfoCallback() {
                                    @Override
                                    public void didReceiveSetInfoFeedback(Error error) {
                                    }
                                });
                    }
                }
            }
        }
	}

	/**
	 * Starts the library's realtime activity stream and turns each update into a Step with
	 * minutes, calories, distance and steps, but no time. Unlike the history reads, there is no
	 * connection check, distance is not rounded, and callback() runs directly inside the library's
	 * callback instead of through mHandler. With a null callback nothing starts.
	 */
	@Override
	public void startRealTimeSteps(final WristbandCallBack<Step> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            // Set before the stream starts so the EKG methods know to stop it. It stays true even
            // when the library later reports an error.
            _runningRealtimeSteps = true;
            _mitacApi.startRealtimeActivity(new MitacRealtimeActivityCallback() {
                @Override
                public void didActivityReceived(MitacActivityData mad, Error error) {
                    if (error == null) {
                        Step step = new Step();
                        step.setActivityMinutes(mad.mActivityTime);
                        step.setCalories(mad.mCalorie);
                        step.setDistances(mad.mDistance);
                        step.setSteps(mad.mStep);
                        wristbandCallBack.callback(0, step);
                    } else {
                        Logger.instance().error("startRealTimeSteps(),start real time steps failed!", error);
                        wristbandCallBack.setErrorMsg(error.getMessage());
                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                    }
                }
            });
        }
	}

	/**
	 * Clears the flag, then stops the library stream. startHRVEkg and startCPCEkg also call it.
	 * There is no connection check, so _mitacApi must already exist.
	 */
	@Override
	public void stopRealTimeSteps() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            _runningRealtimeSteps = false;
            _mitacApi.stopRealtimeActivity();
        }
	}

	/**
	 * Reads the goal settings from the wristband and posts the answer through mHandler, so the
	 * caller runs on the main thread.
	 */
	@Override
	public void requestTargetSettings(final WristbandCallBack<Integer> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            // Only the step target is passed on, with code 0, or -3001 on an error. Activity time,
            // distance and calories are dropped. This method has no connection check.
            _mitacApi.requestTargetSettings(new MitacGoalSettingCallback() {
                @Override
                public void didReceiveTarget(int iActivityTime, final int iSteps, float iDistance, int iCalories, final Error error) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            if (error != null) {
                                wristbandCallBack.setErrorMsg(error.getMessage());
                                wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                            } else {
                                wristbandCallBack.callback(0, iSteps);
                            }
                        }
                    });

                }
            });
        }
	}

	/**
	 * Writes a step goal and sends 0 for activity time, distance and calories alongside it. There
	 * is no connection check, and a failure only reaches the log through the error callback.
	 */
	@Override
	public void setTargetSettings(int steps) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            _mitacApi.updateTarget(0, steps, 0.0f, 0, new MitacSetInfoCallback() {
                @Override
                public void didReceiveSetInfoFeedback(Error error) {
                    if (error != null) {
                        Logger.instance().error("setTargetSettings(), set target failed!", error);
                    }
                }
            });
        }
	}

	/**
	 * Delegates to requestSerialNumber, so the identifier is the wristband's serial number string
	 * with the same error codes. As a result the OS gate runs twice.
	 */
	@Override
	public void getDeviceIdentifierInString(WristbandCallBack<String> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
		    requestSerialNumber(wristbandCallBack);
        }
	}

	/**
	 * The library hands the serial number to MitacUUIDCallback as its uuid argument, and it is
	 * passed on unchanged with code 0.
	 */
	@Override
	public void requestSerialNumber(final WristbandCallBack<String> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestSerialNumber(new MitacUUIDCallback() {
                    @Override
                    public void didReceiveUUID(final String uuid, final Error error) {
                        if (wristbandCallBack != null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (error != null) {
                                        wristbandCallBack.setErrorMsg(error.getMessage());
                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    } else {
                                        wristbandCallBack.callback(0, uuid);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
	}

	/**
	 * Reads the UID string and reports it as an int. Integer.parseInt expects a decimal string, so
	 * "1234" gives 1234. A value that fails to parse, including null, is logged and reported as 0
	 * with code 0, so a UID of 0 and an unreadable one look the same to the caller.
	 */
	@Override
	public void requestUID(final WristbandCallBack<Integer> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestUID(new MitacUIDCallback() {
                    @Override
                    public void didReceiveUID(final String uid, final Error error) {
                        if (wristbandCallBack != null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (error != null) {
                                        wristbandCallBack.setErrorMsg(error.getMessage());
                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    } else {

                                        Integer iUID = 0;
                                        try {
                                            iUID = Integer.parseInt(uid);
                                        }catch (Exception e) {
                                            Log.e(TAG,"UID parse to int error");
                                        }

                                        wristbandCallBack.callback(0, iUID);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
	}

	/**
	 * Writes the UID as its decimal string, for example 42 as "42" and -7 as "-7", the form
	 * requestUID parses back. It is sent only when connected; otherwise the call does nothing.
	 */
	@Override
	public void setUID(int UID) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (getConnectionState() == STATE_CONNECTED) {
            _mitacApi.updateUID(String.valueOf(UID), new MitacSetInfoCallback() {
                @Override
                public void didReceiveSetInfoFeedback(Error error) {
                }
            });
        }
	}

	@Override
	@Deprecated
	public void updateDeviceName(String name) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
			Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
		}
	}

	/**
	 * Reads the wristband's clock. The time zone and daylight-saving flag the library reports are
	 * dropped, and a null date is passed on as code 0 with null.
	 */
	@Override
	public void requestCurrentDate(final WristbandCallBack<Time> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestCurrentDateTime(new MitacDateTimeCallback() {
                    @Override
                    public void didReceiveDateTime(final Date date, TimeZone tz, boolean isDaylightSaving, final Error error) {
                        if (wristbandCallBack != null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (error != null) {
                                        wristbandCallBack.setErrorMsg(error.getMessage());
                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    } else if (date == null) {
                                        wristbandCallBack.callback(0, null);
                                    } else {
                                        // The Time is expressed in the GMT+8 zone whatever the
                                        // phone's own zone is, so its fields show that zone's wall
                                        // clock. An instant at midnight UTC reads as 08:00.
                                        Time time = new Time("GMT+8");
                                        time.set(date.getTime());
                                        wristbandCallBack.callback(0, time);
                                    }
                                }
                            });
                        }
                    }

                });
            }

        }
	}

	/**
	 * Sets the wristband clock from a Time, only when connected and only with a non-null time.
	 * normalize(false) turns the Time's fields into epoch milliseconds. The phone's default zone
	 * and a daylight-saving flag of false are sent along, and isReset is passed through as given.
	 */
	@Override
	public void setTime(Time time, int secondTimeOffset, boolean isReset) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (getConnectionState() == STATE_CONNECTED) {
            if (time != null) {
                Date date = new Date(time.normalize(false));
                _mitacApi.updateDateTime(date, TimeZone.getDefault(), false, isReset, new MitacSetInfoCallback() {
                    @Override
                    public void didReceiveSetInfoFeedback(Error error) {
                    }

                });
            }
        }
	}

	@Override
	@Deprecated
	public void requestRSSI(final WristbandCallBack<Integer> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        }
	}

	/**
	 * Turns on the wristband's sleep monitor when connected. stopSleepMonitor sends the opposite
	 * flag, and requestSleepStatus reads the state back. When not connected, no request is sent.
	 */
	@Override
	public void startSleepMonitor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (getConnectionState() == STATE_CONNECTED) {
            _mitacApi.controlSleepMonitor(true, new MitacSetInfoCallback() {
                @Override
                public void didReceiveSetInfoFeedback(Error error) {
                }
            });
        }
	}

	/**
	 * Same as startSleepMonitor but with the flag false.
	 */
	@Override
	public void stopSleepMonitor() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (getConnectionState() == STATE_CONNECTED) {
			_mitacApi.controlSleepMonitor(false, new MitacSetInfoCallback() {
				@Override
				public void didReceiveSetInfoFeedback(Error error) {
				}
			});
		}
	}

	/**
	 * Builds the full alarm list from two chained library reads: requestAlarm supplies the wake-up
	 * and step alarms, then requestTimeToSleep the go-to-sleep alarms. An error, a null array or
	 * an empty array at either stage gives ERROR_CODE_BACKCALL_ERROR and null. The fixed indexes
	 * below expect at least five alarm entries and four time-to-sleep entries, the sizes
	 * updateAlarmForType writes.
	 */
	@Override
	public void requestAlarmProfiles(final WristbandCallBack<List<Alarm>> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestAlarm(new MitacAlarmCallback() {
                    // Copies hour, minute and enable flag and tags the given type. A null library
                    // entry leaves a null slot in the returned list.
                    private Alarm transform(MitacAlarmData mad, Alarm.AlarmType type) {
                        Alarm alarm = null;
                        if (mad != null) {
                            alarm = new Alarm();
                            alarm.setHour(mad.mHr);
                            alarm.setMinute(mad.mMin);
                            alarm.setEnable(mad.mIsEnable);
                            alarm.setAlarmType(type);
                        }
                        return alarm;
                    }

                    @Override
                    public void didReceiveAlarm(final MitacAlarmData[] alarms, final Error error) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null) {
                                    Log.e(TAG, "requestAlarm error==>" + error.getMessage());
                                }
                                if (error != null || alarms == null || alarms.length == 0) {
                                    wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                } else {
                                    // The second read starts only after the first has returned
                                    // data, and it starts from the main thread, so the two
                                    // requests of one call do not overlap.
                                    _mitacApi.requestTimeToSleep(new MitacTimeToSleepCallback() {
                                        @Override
                                        public void didReceiveTimeToSleep(final MitacAlarmData[] smads, final Error error) {
                                            mHandler.post(new Runnable() {
                                                public void run() {

                                                    if (error != null) {
                                                        Log.e(TAG, "requestAlarm requestTimeToSleep==>" + error.getMessage());
                                                    }
                                                    if (error != null || smads == null || smads.length == 0) {
                                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                                    } else {
                                                        // Nine slots in a fixed order: afternoon wake-up,
                                                        // night wake-up, afternoon sleep, night sleep, then
                                                        // the holiday versions of those four, then the step
                                                        // alarm. The library indexes match
                                                        // updateAlarmForType: alarms 0 to 4 are afternoon,
                                                        // night, holiday afternoon, holiday night and step,
                                                        // and smads 0 to 3 are afternoon, night, holiday
                                                        // afternoon and holiday night.
                                                        List<Alarm> alarList = new ArrayList<Alarm>(9);
                                                        alarList.add(transform(alarms[0], Alarm.AlarmType.SLEEP_AFTERNOON_WAKEUP_ALARM));
                                                        alarList.add(transform(alarms[1], Alarm.AlarmType.SLEEP_NIGHT_WAKEUP_ALARM));
                                                        alarList.add(transform(smads[0], Alarm.AlarmType.SLEEP_AFTERNOON_ALARM));
                                                        alarList.add(transform(smads[1], Alarm.AlarmType.SLEEP_NIGHT_ALARM));
                                                        alarList.add(transform(alarms[2], Alarm.AlarmType.SLEEP_HOLIDAY_AFTERNOON_WAKEUP_ALARM));
                                                        alarList.add(transform(alarms[3], Alarm.AlarmType.SLEEP_HOLIDAY_NIGHT_WAKEUP_ALARM));
                                                        alarList.add(transform(smads[2], Alarm.AlarmType.SLEEP_HOLIDAY_AFTERNOON_ALARM));
                                                        alarList.add(transform(smads[3], Alarm.AlarmType.SLEEP_HOLIDAY_NIGHT_ALARM));
                                                        alarList.add(transform(alarms[4], Alarm.AlarmType.SETP_ALARM));//step alarm
                                                        wristbandCallBack.callback(0, alarList);
                                                    }
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                        });
                    }
                });
            }
        }
	}

	/**
	 * Disables every alarm. It builds one Alarm per AlarmType value with enable false and hour and
	 * minute -1, then writes them all through updateAlarmForType. Each type the switch there
	 * handles gets an explicit entry, so the 13:00 fill-in is not used, and the -1 times reach the
	 * library as given.
	 */
	public void closeAllAlarm() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            List<Alarm> listAlarm = new ArrayList<Alarm>();

            for (Alarm.AlarmType alarmType : Alarm.AlarmType.values()) {
                Alarm alarm = new Alarm();
                alarm.setHour(-1);
                alarm.setMinute(-1);
                alarm.setAlarmType(alarmType);
                alarm.setEnable(false);
                listAlarm.add(alarm);
            }

            updateAlarmForType(listAlarm);
        }
    }

    /**
     * Same as closeAllAlarm but with enable true. The hour and minute are again -1, so this also
     * sends -1 as each alarm's time instead of keeping the times read earlier.
     */
    public void openAllAlarm() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            List<Alarm> listAlarm = new ArrayList<Alarm>();
            for (Alarm.AlarmType alarmType : Alarm.AlarmType.values()) {

                Alarm alarm = new Alarm();
                alarm.setHour(-1);
                alarm.setMinute(-1);
                alarm.setAlarmType(alarmType);
                alarm.setEnable(true);
                listAlarm.add(alarm);
            }

            updateAlarmForType(listAlarm);
        }
    }

    /**
     * Sorts alarms by type into the library's two arrays and writes both. A null or empty list
     * sends nothing. A type left out of the list is not kept from the device but filled in below,
     * so a partial list resets every slot it omits. When a type appears twice, the later entry
     * wins. Every alarm needs a non-null type, because a switch on a null enum throws
     * NullPointerException. There is no connection check.
     */
    private void updateAlarmForType(List<Alarm> listAlarm) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            if (listAlarm != null && !listAlarm.isEmpty()) {

                // Five wake-up-and-step slots and four go-to-sleep slots, the same sizes
                // requestAlarmProfiles reads back by index.
                final MitacAlarmData[] alarmData = new MitacAlarmData[5];
                final MitacAlarmData[] alarmTimeToSleep = new MitacAlarmData[4];

                for (Alarm alarm : listAlarm) {
                    switch (alarm.getAlarmType()) {
                        case SLEEP_AFTERNOON_WAKEUP_ALARM:
                            alarmData[0] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SLEEP_NIGHT_WAKEUP_ALARM:
                            alarmData[1] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SLEEP_HOLIDAY_AFTERNOON_WAKEUP_ALARM:
                            alarmData[2] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SLEEP_HOLIDAY_NIGHT_WAKEUP_ALARM:
                            alarmData[3] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SETP_ALARM://step alarm
                            alarmData[4] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SLEEP_AFTERNOON_ALARM:
                            alarmTimeToSleep[0] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SLEEP_NIGHT_ALARM:
                            alarmTimeToSleep[1] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SLEEP_HOLIDAY_AFTERNOON_ALARM:
                            alarmTimeToSleep[2] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                        case SLEEP_HOLIDAY_NIGHT_ALARM:
                            alarmTimeToSleep[3] = new MitacAlarmData(alarm.getHour(), alarm.getMinute(), alarm.isEnable());
                            break;
                    }
                }

                // slots not given are filled with a disabled 13:00 alarm
                for (int i = 0; i < alarmData.length; i++) {
                    if (alarmData[i] == null) {
                        alarmData[i] = new MitacAlarmData(13, 0, false);
                    }
                }

                for (int i = 0; i < alarmTimeToSleep.length; i++) {
                    if (alarmTimeToSleep[i] == null) {
                        alarmTimeToSleep[i] = new MitacAlarmData(13, 0, false);
                    }
                }

                // wake-up and step alarms go to updateAlarm, go-to-sleep alarms then to updateTimeToSleep
                _mitacApi.updateAlarm(alarmData, new MitacSetInfoCallback() {
                    @Override
                    public void didReceiveSetInfoFeedback(final Error error) {
                        if (error != null) {
                            Logger.instance().error("Error on mitacApi.updateAlarm : " + error.toString());
                        }

                        // The second write is posted to the main thread after the first reports
                        // back, whether or not it failed. So the two writes never run at once, and
                        // a failure of the first does not stop the second.
                        mHandler.post(new Runnable() {
                            public void run() {
                                _mitacApi.updateTimeToSleep(alarmTimeToSleep, new MitacSetInfoCallback() {
                                    @Override
                                    public void didReceiveSetInfoFeedback(final Error error) {
                                        if (error != null) {
                                            Logger.instance().error("Error on mitacApi.updateAlarm : " + error.toString());
                                        }
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

	/**
	 * Writes the given alarms through updateAlarmForType. As there, any type left out of the list
	 * is overwritten with the disabled default.
	 */
	@Override
	public void updateAlarmProfiles(List<Alarm> alarms) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            updateAlarmForType(alarms);
        }
	}

	/**
	 * Reads whether the sleep monitor is on, as set by startSleepMonitor and stopSleepMonitor, and
	 * passes the boolean on with code 0.
	 */
	@Override
	public void requestSleepStatus(final WristbandCallBack<Boolean> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (wristbandCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (wristbandCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                _mitacApi.requestSleepMonitorStatus(new MitacSleepStatusCallback() {
                    @Override
                    public void didReceiveSleepMonitorStatus(final boolean status, final Error error) {
                        if (wristbandCallBack != null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    if (error != null) {
                                        wristbandCallBack.setErrorMsg(error.getMessage());
                                        wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    } else {
                                        wristbandCallBack.callback(0, status);
                                    }
                                }
                            });
                        }
                    }
                });
            }
        }
	}

	/**
	 * Turns the library's connection status into this interface's constants by comparing ordinals:
	 * connecting, connected, disconnected and scanning map to STATE_CONNECTING, STATE_CONNECTED,
	 * STATE_DISCONNECTED and STATE_SEARCHING. A null status, any other status, a null _mitacApi or
	 * an OS below API 18 all give STATE_UNKNOW.
	 */
	@Override
	public int getConnectionState() {
		int ret = STATE_UNKNOW;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (_mitacApi != null) {
            SampleGattAttributes.EConnectStatus connectStatus = _mitacApi.getConnectStatus();
            if (connectStatus != null) {
                if (connectStatus.ordinal() == SampleGattAttributes.EConnectStatus.STATE_CONNECTING.ordinal()) {
                    ret = STATE_CONNECTING;
                } else if (connectStatus.ordinal() == SampleGattAttributes.EConnectStatus.STATE_CONNECTED.ordinal()) {
                    ret = STATE_CONNECTED;
                } else if (connectStatus.ordinal() == SampleGattAttributes.EConnectStatus.STATE_DISCONNECTED.ordinal()) {
                    ret = STATE_DISCONNECTED;
                } else if (connectStatus.ordinal() == SampleGattAttributes.EConnectStatus.STATE_SCANING.ordinal()) {
                    ret = STATE_SEARCHING;
                }
            }
        }
		return ret;
	}

	/**
	 * Clears the device cache, then starts a library scan. Each reported device is cached and
	 * announced to the adapter on the main thread with an RSSI argument of 0. Reports with a null
	 * device, or that arrive while no adapter is set, are dropped, and the scan's error argument
	 * is not read. connect calls stopScan once a device connects.
	 */
	@Override
	public void startScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (_mitacApi != null) {
            synchronized (this) {
                // Cleared before the scan starts, so the cache holds only devices from this scan.
                _devicesCache.clear();
            }
            _mitacApi.scan(new MitacScanCallback() {
                @Override
                public void didScanWristBand(final MitacBleDevice device, Error error) {
                    if (device != null && _wristbandAdapter != null) {
                        // The cached WristbandDevice takes its address, name and type from the
                        // library's device, and the same three values go to onDeviceFound.
                        WristbandDevice wd = new WristbandDevice();
                        wd.setDeviceAddress(device.mStrMacAddr);
                        wd.setDeviceName(device.mStrName);
                        wd.setDeviceType(device.mStrType);
                        // MitacWristbandFactory.this is the monitor getScanDevices and startScan
                        // use. A plain synchronized(this) here would lock the anonymous callback
                        // object instead.
                        synchronized (MitacWristbandFactory.this) {
                            _devicesCache.add(wd);
                        }
                        mHandler.post(new Runnable() {
                            public void run() {
                                _wristbandAdapter.onDeviceFound(device.mStrName, device.mStrMacAddr, device.mStrType, 0);
                            }
                        });
                    }
                }
            });
        }
	}

	@Override
	public void stopScan() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (_mitacApi != null) {
            _mitacApi.stopScan();
        }
	}

	/**
	 * Asks the library to connect to the given MAC address. On success it stops scanning, records
	 * the connected device from the library's name, type and address, and tells the adapter on the
	 * main thread, passing the address the library reports. A callback with a null device changes
	 * nothing and reports nothing.
	 */
	@Override
	public void connect(final String macAddress) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (_mitacApi != null) {
            _mitacApi.connectToDevice(macAddress, new MitacDidConnectCallback() {
                @Override
                public void didConnectToWristBand(final MitacBleDevice device, Error error) {
                    if (device != null) {
                        stopScan();
                        _connectedDevice = new WristbandDevice();
                        _connectedDevice.setDeviceName(device.mStrName);
                        _connectedDevice.setDeviceType(device.mStrType);
                        _connectedDevice.setDeviceAddress(device.mStrMacAddr);
                        if (_wristbandAdapter != null) {
                            mHandler.post(new Runnable() {
                                public void run() {
                                    _wristbandAdapter.onDeviceConnected(device.mStrMacAddr);
                                }
                            });
                        }
                    }
                }
            });
        }
	}

	/**
	 * Asks the library to disconnect. When it answers, _connectedDevice is cleared and
	 * onDeviceDisconnected is called directly, not through mHandler, on whatever thread the
	 * library uses. The device and error arguments are not read.
	 */
	@Override
	public void disconnect() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (_mitacApi != null) {
            _mitacApi.disconnect(new MitacDidDisconnectCallback() {
                @Override
                public void didDisconnectFromWristBand(MitacBleDevice device, Error error) {
                    _connectedDevice = null;
                    if (_wristbandAdapter != null) {
                        _wristbandAdapter.onDeviceDisconnected();
                    }
                }
            });
        }
	}

	@Override
	@Deprecated
	public void enableAutoReconnect(boolean enable) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        }
	}

	/**
	 * Returns the cached device without asking the library. Below API 18 it logs first, then still
	 * returns the field.
	 */
	@Override
	public WristbandDevice getConnectedDevice() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        }
		return _connectedDevice;
	}

	/**
	 * Starts an HRV EKG session for the given age, and does nothing unless both callbacks are
	 * non-null. When not connected, only finalCallBack gets ERROR_CODE_NO_CONNECT. Otherwise each
	 * measurement arrives through processCallBack and the final analysis through finalCallBack,
	 * both on the main thread. Each arrives as a MitacHRVEKG copied field by field, or as null
	 * with code 0 when the library sends no data.
	 */
	@Override
	public void startHRVEkg(int age,
			final WristbandCallBack<MitacHRVEKG> processCallBack,
			final WristbandCallBack<MitacHRVEKG> finalCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (processCallBack != null && finalCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (finalCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            finalCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                // A running realtime step stream is stopped before the EKG begins and is not
                // restarted when the EKG ends.
                if (_runningRealtimeSteps) {
                    stopRealTimeSteps();
                }

                _mitacApi.startEKG(age, 1, 0, 0, new MitacEKGCallback() {
                    @Override
                    public void didEKGDataFinalAnalysis(final MitacEKGData ekgData, final Error error) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null) {
                                    finalCallBack.setErrorMsg(error.getMessage());
                                    finalCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    Logger.instance().error(error.getMessage(), error);
                                } else {
                                    MitacHRVEKG mitacHRVEKG = null;
                                    if (ekgData != null) {
                                        mitacHRVEKG = new MitacHRVEKG();
                                        mitacHRVEKG.setAnsAge(ekgData.mANSAge);
                                        mitacHRVEKG.setBalance(ekgData.mBalance);
                                        mitacHRVEKG.setEnergy(ekgData.mEnergy);
                                        mitacHRVEKG.setHeartRate(ekgData.mHeartRate);
                                        mitacHRVEKG.setLeadoff(ekgData.mIsLeadoff);
                                        mitacHRVEKG.setStress(ekgData.mStress);
                                        mitacHRVEKG.setSuccess(ekgData.mIsSuccess);
                                        mitacHRVEKG.setRrInterval(ekgData.mrrInterval);
                                        mitacHRVEKG.setFinalRRInterval(ekgData.mFinalRRInterval);
                                        mitacHRVEKG.setQi(ekgData.mQI);
                                    }
                                    finalCallBack.callback(0, mitacHRVEKG);
                                }
                            }
                        });
                    }

                    @Override
                    public void didEKGDataReceived(final MitacEKGData ekgData, final Error error) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null) {
                                    processCallBack.setErrorMsg(error.getMessage());
                                    processCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    Logger.instance().error(error.getMessage(), error);
                                } else {
                                    MitacHRVEKG mitacHRVEKG = null;
                                    if (ekgData != null) {
                                        // Logged only when data is present, on the main thread,
                                        // before the conversion.
                                        Log.d(TAG, String.format("EKG Data=> Leadoff:%s, Interval: %d, Heart Rate: %d", ekgData.mIsLeadoff, ekgData.mrrInterval, ekgData.mHeartRate));
                                        mitacHRVEKG = new MitacHRVEKG();
                                        mitacHRVEKG.setAnsAge(ekgData.mANSAge);
                                        mitacHRVEKG.setBalance(ekgData.mBalance);
                                        mitacHRVEKG.setEnergy(ekgData.mEnergy);
                                        mitacHRVEKG.setHeartRate(ekgData.mHeartRate);
                                        mitacHRVEKG.setLeadoff(ekgData.mIsLeadoff);
                                        mitacHRVEKG.setStress(ekgData.mStress);
                                        mitacHRVEKG.setSuccess(ekgData.mIsSuccess);
                                        mitacHRVEKG.setRrInterval(ekgData.mrrInterval);
                                        mitacHRVEKG.setFinalRRInterval(ekgData.mFinalRRInterval);
                                        mitacHRVEKG.setQi(ekgData.mQI);
                                    }
                                    processCallBack.callback(0, mitacHRVEKG);
                                }
                            }
                        });

                    }
                });
            }
        }
	}

	/**
	 * Starts a CPC EKG session. Callbacks, connection handling and the stopping of realtime steps
	 * work as in startHRVEkg. Results arrive as MitacCPCEKG objects, which also carry matching,
	 * score, count and catch-up values.
	 */
	@Override
	public void startCPCEkg(int age, MitacCPCEKG.TrainingType type,
			final WristbandCallBack<MitacCPCEKG> processCallBack,
			final WristbandCallBack<MitacCPCEKG> finalCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (processCallBack != null && finalCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                if (finalCallBack != null) {
                    mHandler.post(new Runnable() {
                        public void run() {
                            finalCallBack.callback(WristabndException.ERROR_CODE_NO_CONNECT, null);
                        }
                    });
                }
            } else
            {
                if (_runningRealtimeSteps) {
                    stopRealTimeSteps();
                }
                // The training type chooses the level argument. TRAINING_LEVEL_6 gives 2,
                // TRAINING_LEVEL_7 gives 1 and TRAINING_LEVEL_8 gives 0, while null or any other
                // type keeps the default of 2.
                int level = 2;
                if (type != null && type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_6) {
                    level = 2;
                } else if (type != null && type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_7) {
                    level = 1;
                } else if (type != null && type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_8) {
                    level = 0;
                }

                // Besides the level, this call differs from startHRVEkg's only in its third
                // argument, 2 instead of 0.
                _mitacApi.startEKG(age, 1, 2, level, new MitacEKGCallback() {
                    @Override
                    public void didEKGDataFinalAnalysis(final MitacEKGData ekgData, final Error error) {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null) {
                                    finalCallBack.setErrorMsg(error.getMessage());
                                    finalCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    Logger.instance().error(error.getMessage(), error);
                                } else {
                                    MitacCPCEKG mitacCPCEKG = null;
                                    if (ekgData != null) {
                                        mitacCPCEKG = new MitacCPCEKG();
                                        mitacCPCEKG.setAnsAge(ekgData.mANSAge);
                                        mitacCPCEKG.setBalance(ekgData.mBalance);
                                        mitacCPCEKG.setEnergy(ekgData.mEnergy);
                                        mitacCPCEKG.setHeartRate(ekgData.mHeartRate);
                                        mitacCPCEKG.setLeadoff(ekgData.mIsLeadoff);
                                        mitacCPCEKG.setStress(ekgData.mStress);
                                        mitacCPCEKG.setSuccess(ekgData.mIsSuccess);
                                        mitacCPCEKG.setInterval(ekgData.mrrInterval);
                                        mitacCPCEKG.setMatching(ekgData.mMatching);
                                        mitacCPCEKG.setPerfectCount(ekgData.mPerfectCount);
                                        mitacCPCEKG.setPoorCount(ekgData.mPoorCount);
                                        mitacCPCEKG.setScore(ekgData.mScore);
                                        mitacCPCEKG.setGoodCount(ekgData.mGoodCount);
                                        mitacCPCEKG.setCatchUp(ekgData.mCatchUp);
                                        mitacCPCEKG.setFinalRRInterval(ekgData.mFinalRRInterval);
                                        mitacCPCEKG.setQi(ekgData.mQI);
                                    }
                                    finalCallBack.callback(0, mitacCPCEKG);
                                }
                            }
                        });
                    }

                    @Override
                    public void didEKGDataReceived(final MitacEKGData ekgData, final Error error) {
                        // Logged on the library's callback thread before the post, and only when
                        // data is present.
                        if (ekgData != null) {
                            Log.d(TAG, String.format("EKG Data=> Age: %d, Heart Rate: %d", ekgData.mANSAge, ekgData.mHeartRate));
                        }
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (error != null) {
                                    processCallBack.setErrorMsg(error.getMessage());
                                    processCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                                    Logger.instance().error(error.getMessage(), error);
                                } else {
                                    MitacCPCEKG mitacCPCEKG = null;
                                    if (ekgData != null) {
                                        mitacCPCEKG = new MitacCPCEKG();
                                        mitacCPCEKG.setAnsAge(ekgData.mANSAge);
                                        mitacCPCEKG.setBalance(ekgData.mBalance);
                                        mitacCPCEKG.setEnergy(ekgData.mEnergy);
                                        mitacCPCEKG.setHeartRate(ekgData.mHeartRate);
                                        mitacCPCEKG.setLeadoff(ekgData.mIsLeadoff);
                                        mitacCPCEKG.setStress(ekgData.mStress);
                                        mitacCPCEKG.setSuccess(ekgData.mIsSuccess);
                                        mitacCPCEKG.setInterval(ekgData.mrrInterval);
                                        mitacCPCEKG.setMatching(ekgData.mMatching);
                                        mitacCPCEKG.setPerfectCount(ekgData.mPerfectCount);
                                        mitacCPCEKG.setPoorCount(ekgData.mPoorCount);
                                        mitacCPCEKG.setScore(ekgData.mScore);
                                        mitacCPCEKG.setGoodCount(ekgData.mGoodCount);
                                        mitacCPCEKG.setCatchUp(ekgData.mCatchUp);
                                        mitacCPCEKG.setFinalRRInterval(ekgData.mFinalRRInterval);
                                        mitacCPCEKG.setQi(ekgData.mQI);
                                    }
                                    processCallBack.callback(0, mitacCPCEKG);
                                }
                            }
                        });

                    }

                });
            }
        }
	}

	/**
	 * Stops the EKG session with no connection check, so _mitacApi must already exist.
	 */
	@Override
	public void stopEkg() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
		    _mitacApi.stopEKG();
        }
	}

	/**
	 * Asks the library to restart its EKG algorithm and returns the library's answer
	 * synchronously. Below API 18 it returns false without asking.
	 */
	public boolean restartEKGAlgorithm() {
        boolean result = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            result = _mitacApi.restartEKGAlgorithm();
        }
		return result;
	}

	/**
	 * Replaces the cached device without connecting or disconnecting. Below API 18 the value is
	 * ignored.
	 */
	@Override
	public void setConnectedDevice(WristbandDevice wd) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            _connectedDevice = wd;
        }
	}

	public MitacDidConnectCallback getMitacDidConnectCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        }
        return _mitacDidConnectCallback;
	}

	/**
	 * Below API 18 the callback is not stored, so getMitacDidConnectCallback keeps returning the
	 * earlier value.
	 */
	public void setMitacDidConnectCallback(MitacDidConnectCallback mitacDidConnectCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            this._mitacDidConnectCallback = mitacDidConnectCallback;
        }
	}

	public MitacScanCallback getMitacScanCallback() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        }
		return _mitacScanCallback;
	}

	public void setMitacScanCallback(MitacScanCallback mitacScanCallback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            this._mitacScanCallback = mitacScanCallback;
        }
	}

	/**
	 * Runs a firmware update from fileName, and starts nothing when the callback is null. When not
	 * connected, failure gets "ERROR_DISCONNECTED". Otherwise unStart is posted first, then each
	 * progress report is posted. An error calls failure with its message, progress above 100 calls
	 * failure, and any other value calls starting with the percentage cut to an int, so 99.7 gives
	 * 99.
	 */
	@Override
	public void otaUpgrade(Context context, String fileName, boolean isReConnect, final OTAUpgradeCallBack otaUpgradeCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else if (otaUpgradeCallBack != null) {
            if (getConnectionState() != STATE_CONNECTED) {
                mHandler.post(new Runnable() {
                    public void run() {
                        otaUpgradeCallBack.failure("ERROR_DISCONNECTED");
                    }
                });

            } else {
                mHandler.post(new Runnable() {
                    public void run() {
                        otaUpgradeCallBack.unStart();
                    }
                });

                _mitacApi.startOTAUpdate(
                        fileName,
                        new MitacOTAUpdateCallback() {
                            @Override
                            public void didOTAUpdating(final float process, final Error error) {
                                mHandler.post(new Runnable() {
                                    public void run() {
                                        if (error != null) {
                                            otaUpgradeCallBack.failure(error.getMessage());
                                        } else {
                                            if (process > 100) {
                                                otaUpgradeCallBack.failure("ota failure, read file process error!");
                                            } else {
                                                otaUpgradeCallBack.starting(Float.valueOf(process).intValue());
                                                // Only an exact 100.0 schedules finish, 2000 ms
                                                // after the starting(100) call, so a run that never
                                                // reports exactly 100 never reaches finish.
                                                if (process == 100.0f) {
                                                    mHandler.postDelayed(new Runnable() {
                                                        public void run() {
                                                            otaUpgradeCallBack.finish();
                                                        }
                                                    }, 2000);
                                                }
                                            }
                                        }
                                    }
                                });

                            }
                        }
                );
            }
        }
	}

	/**
	 * Asks for the firmware RAM size with no connection check. With a null callback the request is
	 * still sent, but its answer is dropped.
	 */
	@Override
	public void requestFirmwareRAMSize(final WristbandCallBack<String> wristbandCallBack) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        } else {
            _mitacApi.requestFirmwareRAMSize(new MitacFWRamSizeCallback() {
                @Override
                public void didReceiveFirmwareRAMSize(
                        final boolean flag,
                        final Error error) {
                    if (wristbandCallBack != null) {
                        // The library's flag chooses between the two RAM sizes: true is "32K",
                        // false is "16K". An error gives -3001 with no size. This callback is not
                        // posted to the main thread.
                        if (error != null) {
                            wristbandCallBack.setErrorMsg(error.getMessage());
                            wristbandCallBack.callback(WristabndException.ERROR_CODE_BACKCALL_ERROR, null);
                            return;
                        }
                        final String ramSize = (flag) ? "32K" : "16K";
                        wristbandCallBack.callback(0, ramSize);
                    }
                }
            });
        }
	}

	/**
	 * Returns the same DeviceType constant on every OS level; below API 18 it logs first.
	 */
	@Override
	public DeviceType getDeviceType() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            Logger.instance().warn("access Mitac with Device OS version " + Build.VERSION.SDK_INT);
            Crashlytics.logException(new Exception("Unexpected MitacWristbandFactory access"));
        }
		return DeviceType.MITAC;
	}

}
