/*
 * Links a wristband activity to a shared WristbandFactory. Scan results, connection events and
 * device replies are turned into SDK objects and handed to callbacks that the factory keeps under
 * string keys. initIDT sets up the helpers and installs the inner DataAdapter as the receiver of
 * device replies. It also registers a local receiver for firmware-upgrade progress and error
 * broadcasts, which may reconnect afterwards and poll the connection state. Lifecycle methods keep
 * two flags in step: isPause gates connection handling, and the adapter's cancel flag makes most
 * replies only mark their callback instead of delivering data. Step and sleep history arrive as
 * numbered packages: the adapter requests them one by one after onMemorySizeReceived reports how
 * many exist, collects records in the factory, then delivers a copy.
 */
package com.ralbero.device42;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;

import com.zenmeria.walking.sdk.OTAUpgradeCallBack;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.util.LogUtils;
import com.zenmeria.walking.sdk.util.Logger;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.wristband.Sleep;
import com.zenmeria.walking.sdk.wristband.Step;
import com.zenmeria.walking.sdk.wristband.WristabndException;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.dravelor.wristband2.api.BluetoothLeService;
import com.dravelor.wristband2.api.LKK.LKKWristbandHelper;
import com.dravelor.wristband2.api.Utilities;
import com.dravelor.wristband2.api.WristbandDataAdapter;
import com.dravelor.wristband2.api.WristbandHelper;
import com.dravelor.wristband2.api.WristbandProtocol;
import com.dravelor.wristband2.api.dfu.DfuService;
import com.dravelor.wristband2.api.dfu.GattError;
import com.dravelor.wristband2.api.model.Alarm;
import com.dravelor.wristband2.api.model.Memory;
import com.dravelor.wristband2.api.model.SleepMemory;
import com.dravelor.wristband2.api.model.StepMemory;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class IDTWristbandBaseActivity extends com.ralbero.device42.idt.WristbandBaseActivity {
    private static final String TAG = IDTWristbandBaseActivity.class.getSimpleName();
    /**
     * The scan code that the no-argument doScan passes to the base class scan.
     */
    private static final String ACCESS_CODE = "YOUR_ACCESS_CODE";
    /**
     * Static, so every instance of this activity shares it; initIDT replaces it with a new adapter
     * on each call.
     */
    private static DataAdapter dataAdapter;
    /**
     * Static and filled only while null, so later activities reuse the same factory with its found
     * devices, callbacks, cache and profile.
     */
    private static WristbandFactory wristbandFactory;
    /**
     * True from leaveActivity until the next onResume; while it is set, connect and disconnect
     * events leave the factory untouched.
     */
    protected boolean isPause = false;

    private WristbandHelper mWristbandHelper;
    /**
     * Address from the last onDeviceConnected, recorded even while paused; the upgrade receiver
     * reconnects to it after an upgrade ends or fails.
     */
    private String connectedDeviceAddress;
    /**
     * The current upgrade receiver, kept so that a repeated initIDT or onDestroy can unregister
     * exactly this instance.
     */
    private BroadcastReceiver dfuReceiver;


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIDT();
        // Auto-reconnect stays off after setup until doConnect turns it on for an actual
        // connection attempt; onPause turns it off again.
        enableAutoReconnect(false);
    }

    protected void initIDT() {
        // Both helpers are initialized on every call; the WristbandHelper singleton stored in
        // mWristbandHelper sends every request this class makes to the device.
        WristbandHelper.initialize(this);
        LKKWristbandHelper.initialize(this);
        mWristbandHelper = WristbandHelper.getInstance();
        // The factory is wired to a helper only on the first call in the process; later calls skip
        // this block and do not hand the new helper to the factory.
        if (wristbandFactory == null) {
            WristbandFactory.instance().setWristbandHelper(mWristbandHelper);
            wristbandFactory = WristbandFactory.instance();
            // The factory is registered with WristbandUtil and read back, so the static field
            // holds whatever WristbandUtil returns rather than the local instance directly.
            WristbandUtil.setWristbandFactory(wristbandFactory);
            wristbandFactory = WristbandUtil.getWristbandFactory();
        }
        // A new adapter starts with cancel false, both package indexes at 2, both memory sizes at
        // -1 and no cached step days.
        dataAdapter = new DataAdapter();
        setWristbandDataAdapter(dataAdapter);

        // Listens for the upgrade service's progress and error actions through
        // LocalBroadcastManager, so only broadcasts sent inside this process arrive.
        final IntentFilter filter1 = new IntentFilter();
        filter1.addAction("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_PROGRESS");
        filter1.addAction("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_ERROR");

        final LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        // initIDT runs again when the IDT type is chosen, so the receiver of the previous run goes.
        if (dfuReceiver != null) {
            broadcastManager.unregisterReceiver(dfuReceiver);
        }
        broadcastManager.registerReceiver(dfuReceiver = new BroadcastReceiver() {

            // Poll limit and counter for reConnect; the counter is set back to 1 each time a poll
            // starts.
            private int maxCount = 10;
            private int timerCount = 1;

            // Polls once a second after a reconnect attempt. The first check runs 1 s after the
            // call with timerCount 1; each check that is not yet connected reposts and counts up,
            // so counts 1 to 9 check the state and the run with count 10, about 10 s in, gives up
            // with doDisconnect and reConnect(false). Reaching STATE_CONNECTED earlier reports
            // reConnect(true). Either report, and the disconnect, happen only when a callback was
            // found.
            private void reConnect(final OTAUpgradeCallBack wristbandCallBack) {
                timerCount = 1;
                // The Handler binds to the calling thread's looper; local broadcasts are delivered
                // on the main thread, so the polling runs there too.
                final Handler handler = new Handler();
                final Runnable runable = new Runnable() {

                    @Override
                    public void run() {
                        if (timerCount >= maxCount) {
                            if (wristbandCallBack != null) {
                                doDisconnect();
                                wristbandCallBack.reConnect(false);
                            }
                            handler.removeCallbacks(this);
                        } else if (getConnectionState() == BluetoothLeService.STATE_CONNECTED) {
                            if (wristbandCallBack != null) {
                                wristbandCallBack.reConnect(true);
                            }
                            handler.removeCallbacks(this);
                        } else {
                            // The repost happens before the increment, but the next run comes a
                            // second later on the same thread and so sees the new count.
                            handler.postDelayed(this, 1000);
                            timerCount++;
                        }
                    }
                };
                handler.postDelayed(runable, 1000);
            }

            @Override
            public void onReceive(final Context context, final Intent intent) {
                final String action = intent.getAction();
                // The upgrade callback is looked up again on every broadcast and can be null when
                // nothing is registered under that key; the progress and error branches check it
                // before use.
                final OTAUpgradeCallBack wristbandCallBack = (OTAUpgradeCallBack) wristbandFactory
                        .geWristbandCallBack("call_back_key_oat_upgrade");
                if ("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_PROGRESS".equals(action)) {
                    // A missing extra reads as 0, which counts as ordinary progress.
                    final int progress = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DATA", 0);
                    // -6 marks a finished upgrade
                    if (progress == DfuService.PROGRESS_COMPLETED) {
                        // Completion work is posted rather than run inline, so it runs after
                        // onReceive has returned.
                        new Handler().post(new Runnable() {

                            @Override
                            public void run() {
                                // The cached version is dropped because the firmware has just
                                // changed; onVersionReceived stores a new value on the next
                                // version reply.
                                wristbandFactory.clearCacheValue("call_back_key_version");
                                if (wristbandCallBack != null) {
                                    wristbandCallBack.finish();
                                }
                                // Reconnecting happens only when the factory asks for it;
                                // doConnect uses the address saved in onDeviceConnected, and
                                // reConnect then waits up to about ten seconds for the link.
                                if (wristbandFactory.isReConnect()) {
                                    doConnect(connectedDeviceAddress);
                                    reConnect(wristbandCallBack);
                                }
                            }
                        });
                    } else if (progress >= 0) {
                        if (wristbandCallBack != null) {
                            wristbandCallBack.starting(progress);
                        }
                    }
                } else if ("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_ERROR".equals(action)) {
                    final int error = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DATA", 0);
                    // The numeric error is turned into text by GattError.parse before posting;
                    // after the failure is reported, the same reconnect step as on completion
                    // follows.
                    final String errorString = GattError.parse(error);
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            if (wristbandCallBack != null) {
                                wristbandCallBack.failure(errorString);
                            }
                            if (wristbandFactory.isReConnect()) {
                                doConnect(connectedDeviceAddress);
                                reConnect(wristbandCallBack);
                            }
                        }
                    });

                } else {
                    // Any other action reports failure with no message and then reconnects in the
                    // same way as the error branch.
                    new Handler().post(new Runnable() {

                        @Override
                        public void run() {
                            wristbandCallBack.failure(null);
                            if (wristbandFactory.isReConnect()) {
                                doConnect(connectedDeviceAddress);
                                reConnect(wristbandCallBack);
                            }
                        }
                    });
                }
            }
        }, filter1);
    }

    @Override
    public void onDestroy() {
        // leaveActivity runs first so the adapter stops delivering before the receiver is removed
        // and the base class tears down.
        leaveActivity();
        if (dfuReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
            dfuReceiver = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        // Auto-reconnect is turned off whenever the activity pauses; doConnect is the only place
        // in this class that turns it back on.
        enableAutoReconnect(false);
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Points the shared factory at the activity now in front, since the static factory
        // outlives any single activity.
        if (wristbandFactory != null) {
            wristbandFactory.setWristbandBaseActivity(this);
        }
        isPause = false;
        // Clearing the cancel flag lets device replies reach callbacks again after leaveActivity;
        // the cast expects the installed adapter to be this class's DataAdapter.
        if (mWristbandDataAdapter != null) {
            ((DataAdapter) mWristbandDataAdapter).reset();
        }
        super.onResume();
    }

    /**
     * Stops callback delivery. It sets isPause, which blocks the connect and disconnect handlers,
     * and the adapter's cancel flag, which makes most replies only set status 3 on their callback.
     * onResume undoes both.
     */
    public void leaveActivity() {
        isPause = true;
        if (mWristbandDataAdapter != null) {
            ((DataAdapter) mWristbandDataAdapter).cancel();
        }
    }

    @Override
    protected void doConnect(final String deviceAddress) {
        // Bluetooth is disable or no device address
        if (deviceAddress == null || !Util.isBluetoothEnabled()) {
            return;
        } else {
            // Scanning stops before connecting, and auto-reconnect is enabled for this target
            // before the base class starts the connection.
            stopScan();
            enableAutoReconnect(true);
            super.doConnect(deviceAddress);
        }
    }

    /**
     * Maps a protocol command byte to a readable name for log lines. A code with no case keeps the
     * text from String.valueOf, so since Java bytes are signed an unlisted high byte logs as a
     * negative decimal number.
     */
    private String getCommandByCode(final byte code) {
        String command = String.valueOf(code);
        switch (code) {
        case WristbandProtocol.CMD_REQ_INFORMATION: {
            command = "REQ_INFORMATION";
            break;
        }
        case WristbandProtocol.CMD_REQ_STREAMING: {
            command = "REQ_STREAMING";
            break;
        }
        case WristbandProtocol.CMD_SET_TIME: {
            command = "SET_TIME";
            break;
        }
        case WristbandProtocol.CMD_SET_USER_PROFILE: {
            command = "SET_USER_PROFILE";
            break;
        }
        case WristbandProtocol.CMD_SET_SLEEP_SETTING: {
            command = "SET_SLEEP_SETTING";
            break;
        }
        case WristbandProtocol.CMD_SET_TARGET_GOAL: {
            command = "SET_TARGET_GOAL";
            break;
        }
        case WristbandProtocol.CMD_REQ_MEMORY: {
            command = "REQ_MEMORY";
            break;
        }
        case WristbandProtocol.CMD_REQ_NEXT_DATA: {
            command = "REQ_NEXT_DATA";
            break;
        }
        case WristbandProtocol.CMD_REQ_CLR_OLD_RECORD: {
            command = "REQ_CLR_OLD_RECORD";
            break;
        }

        case WristbandProtocol.CMD_PROXIMITY_ENABLE: {
            command = "PROXIMITY_ENABLE";
            break;
        }
        case WristbandProtocol.CMD_PROXIMITY_ALERT_LEVEL: {
            command = "PROXIMITY_ALERT_LEVEL";
            break;
        }
        case WristbandProtocol.CMD_SET_USER_NAME: {
            command = "SET_USER_NAME";
            break;
        }
        case WristbandProtocol.CMD_SET_SLEEP_MONITOR: {
            command = "SET_SLEEP_MONITOR";
            break;
        }
        case WristbandProtocol.CMD_SET_ALARM_TIME: {
            command = "SET_ALARM_TIME";
            break;
        }
        case WristbandProtocol.CMD_ENABLE_KEY_MESSAGE: {
            command = "ENABLE_KEY_MESSAGE";
            break;
        }
        case WristbandProtocol.CMD_SET_SERIAL_NUMBER: {
            command = "SET_SERIAL_NUMBER";
            break;
        }

        case WristbandProtocol.CMD_SET_SHAKE_DISPLAY: {
            command = "SET_SHAKE_DISPLAY";
            break;
        }
        case WristbandProtocol.CMD_SET_DISPLAY: {
            command = "SET_DISPLAY";
            break;
        }

        case WristbandProtocol.CMD_SET_INACTIVE_REMINDER: {
            command = "SET_INACTIVE_REMINDER";
            break;
        }
        case WristbandProtocol.CMD_FUNCTION_TASK: {
            command = "FUNCTION_TASK";
            break;
        }
        case WristbandProtocol.CMD_FUNCTION_SET: {
            command = "FUNCTION_SET";
            break;
        }
        case WristbandProtocol.CMD_SET_SECOND_TIMER: {
            command = "SET_SECOND_TIMER";
            break;
        }
        case WristbandProtocol.CMD_SET_DEVICE_ID: {
            command = "SET_DEVICE_ID";
            break;
        }
        case WristbandProtocol.CMD_REQ_DEVICE_ID: {
            command = "REQ_DEVICE_ID";
            break;
        }
        case WristbandProtocol.CMD_GENERAL_RESPONSE: {
            command = "GENERAL_RESPONSE";
            break;
        }
        case WristbandProtocol.CMD_GET_STREAMING: {
            command = "GET_STREAMING";
            break;
        }
        case WristbandProtocol.CMD_GET_DATE_TIME: {
            command = "GET_DATE_TIME";
            break;
        }
        case WristbandProtocol.CMD_GET_USER_PROFILE: {
            command = "GET_USER_PROFILE";
            break;
        }
        case WristbandProtocol.CMD_GET_SLEEP_SETTING: {
            command = "GET_SLEEP_SETTING";
            break;
        }
        case WristbandProtocol.CMD_GET_TARGET_GOAL: {
            command = "GET_TARGET_GOAL";
            break;
        }
        case WristbandProtocol.CMD_GET_MEMORY_SIZE: {
            command = "GET_MEMORY_SIZE";
            break;
        }

        case WristbandProtocol.CMD_GET_HRM_DATA: {
            command = "GET_HRM_DATA";
            break;
        }
        case WristbandProtocol.CMD_GET_BATTERY_LEVEL: {
            command = "GET_BATTERY_LEVEL";
            break;
        }

        case WristbandProtocol.CMD_KEY_MESSAGE: {
            command = "KEY_MESSAGE";
            break;
        }
        case WristbandProtocol.CMD_STOP_FUNCTION: {
            command = "STOP_FUNCTION";
            break;
        }
        case WristbandProtocol.CMD_GET_VERSION: {
            command = "GET_VERSION";
            break;
        }

        case WristbandProtocol.CMD_GET_SHAKE_DISPLAY: {
            command = "GET_SHAKE_DISPLAY";
            break;
        }
        case WristbandProtocol.CMD_GET_DISPLAY: {
            command = "GET_DISPLAY";
            break;
        }

        case WristbandProtocol.CMD_GET_INACTIVE_REMINDER: {
            command = "GET_INACTIVE_REMINDER";
            break;
        }
        case WristbandProtocol.CMD_GET_SERIAL_NUMBER: {
            command = "GET_SERIAL_NUMBER";
            break;
        }
        case WristbandProtocol.CMD_FUNCTION_GET: {
            command = "FUNCTION_GET";
            break;
        }
        case WristbandProtocol.CMD_GET_ALARM_TIME: {
            command = "GET_ALARM_TIME";
            break;
        }

        case WristbandProtocol.CMD_GET_INTAKE_CALORIES: {
            command = "GET_INTAKE_CALORIES";
            break;
        }
        case WristbandProtocol.CMD_GET_DEVICE_ID: {
            command = "GET_DEVICE_ID";
            break;
        }
        default:
            break;
        }
        return command;
    }

    @Override
    protected void onServiceReady() {
        LogUtils.d(TAG, "onServiceReady start==>");
    }

    @Override
    public void doScan(final String accessCode) {
        // Devices from earlier scans are dropped first so that the factory's found list holds only
        // the results of this scan.
        wristbandFactory.cleanDevices();
        super.doScan(accessCode);
    }

    public void doScan() {
        doScan(ACCESS_CODE);
    }

    @Override
    protected void onDeviceConnecting() {
        // While paused the connecting event is ignored; the empty ...Handle methods beside these
        // callbacks are not called anywhere in this class.
        if (!isPause) {
            LogUtils.d(TAG, "onDeviceConnecting==>");
        }
    }

    public void onDeviceConnectingHandle() {

    }

    @Override
    protected void onDeviceFound(final String deviceName, final String deviceAddress, final String deviceType,
            final int rssi) {
        // Only devices whose advertised name starts with "P" are kept, and a null name is skipped.
        // Each match is stored with its address, type and signal strength in the factory's found
        // list.
        if (deviceName != null && deviceName.startsWith("P")) {
            final WristbandDevice wristbandDevice = new WristbandDevice();
            wristbandDevice.setDeviceName(deviceName);
            wristbandDevice.setDeviceAddress(deviceAddress);
            wristbandDevice.setDeviceType(deviceType);
            wristbandDevice.setRssi(rssi);
            wristbandFactory.addFoundDevices(wristbandDevice);
        }
    }

    @Override
    protected void onDeviceConnected(final String deviceAddress) {
        // Recorded before the pause check so that the upgrade receiver can reconnect to this
        // device even if the activity was left.
        connectedDeviceAddress = deviceAddress;
        if (!isPause) {
            // With no profile in the factory, the device's user profile is requested; the reply
            // lands in DataAdapter.onUserProfileReceived, which fills getUp().
            if (wristbandFactory.getUp() == null) {
                mWristbandHelper.requestInformation(WristbandProtocol.InformationType.USER_PROFILE);
            }

            // A cache is created when none exists, when it has no primary key, or when its key is
            // another address; reconnecting to the same address keeps the existing cache and its
            // values.
            if (wristbandFactory.getCache() == null) {
                wristbandFactory.createCache(deviceAddress);
            } else {
                final String chchePrimaryKey = wristbandFactory.getCachePrimarykey();
                if (chchePrimaryKey == null) {
                    wristbandFactory.createCache(deviceAddress);
                } else if (!chchePrimaryKey.equals(deviceAddress)) {
                    wristbandFactory.createCache(deviceAddress);
                }
            }
        }
    }

    public void onDeviceConnectedHandle(final String deviceAddress) {

    }

    @Override
    protected void onDeviceDisconnected() {
        // The factory's connected device is cleared only while not paused.
        if (!isPause) {
            wristbandFactory.setConnectedDevice(null);
        }
    }

    public void onDeviceDisconnectedHandle() {

    }

    /**
     * Receives device replies and routes them to factory callbacks. Step and sleep transfers carry
     * state: dayType, the package indexes and the memory sizes are set by onMemorySizeReceived and
     * advanced by each package reply, so a size reply must come before the packages of that day.
     */
    private final class DataAdapter
            extends WristbandDataAdapter {
        /**
         * Day of the transfer in progress; it decides whether a finished current-day transfer goes
         * on to request the past day.
         */
        private Memory.DayType dayType;
        /**
         * Next package number to request for sleep data; reset to 2 by every sleep size reply and
         * before each past-day request.
         */
        private int sleepPackageIndex = 2;
        private int stepPackageIndex = 2;
        /**
         * Set by leaveActivity and cleared by onResume; most reply handlers check it first.
         */
        private boolean cancel = false;
        /**
         * Step days received in TIME mode, keyed year-month-monthDay from each package's start
         * time; cleared on every memory-size reply and after delivery.
         */
        private Map<String, Map<String, Object>> cacheDataMaps = new HashMap<>();
        /**
         * Hourly steps for the TIME-mode target dates found so far; delivered when no targets
         * remain.
         */
        private List<Step> tempSteps = new ArrayList<>();
        /**
         * Package count from onMemorySizeReceived. At -1 any package reply ends the transfer at
         * once, since index 2 is already past it.
         */
        private int stepMemorySize = -1;
        private int sleepMemorySize = -1;

        public void cancel() {
            cancel = true;
        }

        public void reset() {
            cancel = false;
        }

        @Override
        public void onGeneralResponseReceived(final byte commandCode,
                final boolean success) {
            // Only failures are acted on: the factory's current callback gets status 3 and
            // ERROR_CODE_COMMAND_FAIL with no data, while successes are only logged.
            final String command = getCommandByCode(commandCode);
            LogUtils.d(TAG, "command:success==>" + command + ":" + success);
            Logger.instance()
                    .info("[method,command,success]:[onGeneralResponseReceived," + command + "," + success + "]");
            if (!success) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .getCurrentCallBack();
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                    wristbandCallBack.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
                }
            }
        }

        @Override
        public void onUserProfileReceived(final int gender,
                final Time birthday, final double weight,
                final int height, final int bmrType,
                final int unit, final int clock,
                final int hand,
                final int displayDirection,
                final boolean includeBMR) {
            // While cancelled, the reply only marks the profile callback with status 3, and the
            // factory's stored profile is not updated.
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_user_profile");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance()
                        .info("[method,command]:[onUserProfileReceived,"
                                + getCommandByCode(WristbandProtocol.CMD_GET_USER_PROFILE)
                                + "]");
                // Every queued profile request gets the same Profile object and is removed from
                // the queue, so each request is answered once; later replies find the queue empty.
                final LinkedList<WristbandCallBack<Profile>> wrstbandCallbackList = wristbandFactory
                        .getRequestWristbandUserProfileCallback();
                if (wrstbandCallbackList != null && !wrstbandCallbackList.isEmpty()) {
                    final Profile profile = new Profile();
                    profile.setGender(Profile.Gender.valueOf(gender));
                    // The birthday is converted with toMillis(false), so the isDst field of the
                    // device Time is taken into account.
                    final Date date = new Date(birthday.toMillis(false));
                    profile.setBirthday(date);
                    profile.setBmrType(Profile.BMRType.valueOf(bmrType));
                    profile.setHand(Profile.Hand.valueOf(hand));
                    profile.setHeight(height);
                    profile.setUnit(Profile.Unit.valueOf(unit));
                    profile.setWeight((float) weight);
                    profile.setClock(Profile.Clock.valueOf(clock));
                    while (!wrstbandCallbackList.isEmpty()) {
                        wrstbandCallbackList.poll().callback(0, profile);
                    }
                }
                // The factory's profile is created if missing and then overwritten field by field;
                // the step handlers read its gender, height and weight for distance and calories.
                if (wristbandFactory.getUp() == null) {
                    wristbandFactory.setUp(new Profile());
                }
                final Date date = new Date(birthday.toMillis(false));

                wristbandFactory.getUp().setGender(Profile.Gender.valueOf(gender));
                wristbandFactory.getUp().setBirthday(date);
                wristbandFactory.getUp().setWeight((float) weight);
                wristbandFactory.getUp().setHeight(height);
                wristbandFactory.getUp().setBmrType(Profile.BMRType.valueOf(bmrType));
                wristbandFactory.getUp().setUnit(Profile.Unit.valueOf(unit));
                wristbandFactory.getUp().setClock(Profile.Clock.valueOf(clock));
                wristbandFactory.getUp().setHand(Profile.Hand.valueOf(hand));
            }
        }

        @Override
        public void onVersionReceived(final String version) {
            // Stored before the cancel check, so the cached version is refreshed even when
            // delivery is cancelled; the upgrade receiver clears it after an upgrade.
            wristbandFactory.putCacheValue("call_back_key_version", version);
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_version");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance()
                        .info(
                                "[method,command]:[onVersionReceived,"
                                        + getCommandByCode(WristbandProtocol.CMD_GET_VERSION)
                                        + "]");
                @SuppressWarnings("unchecked")
                final WristbandCallBack<String> wristbandCallBack = (WristbandCallBack<String>) wristbandFactory
                        .geWristbandCallBack("call_back_key_version");
                // Here status 3 is set after the value is delivered; the other single-value
                // replies below only deliver.
                if (wristbandCallBack != null) {
                    wristbandCallBack.callback(0, version);
                    wristbandCallBack.setStatus(3);
                }
            }
        }

        @Override
        public void onBatteryLevelReceived(final int value) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_battery_level");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance()
                        .info("[method,command]:[onBatteryLevelReceived,"
                                + getCommandByCode(WristbandProtocol.CMD_GET_BATTERY_LEVEL)
                                + "]");
                @SuppressWarnings("unchecked")
                final WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) wristbandFactory
                        .geWristbandCallBack("call_back_key_battery_level");
                // The level is delivered only while the connection state is STATE_CONNECTED; a
                // reply arriving after a disconnect is dropped.
                if (mConnectionState == BluetoothLeService.STATE_CONNECTED && wristbandCallBack != null) {
                    wristbandCallBack.callback(0, value);
                }
            }
        }

        @Override
        public void onSleepMemoryReceived(final Map<String, Object> dataMap) {
            // While cancelled the package is neither stored nor followed by another request, so
            // the sleep transfer stops here.
            if (cancel) {
                LogUtils.i(TAG, "onSleepMemoryReceived cancel==>");
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_sleep_data");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                @SuppressWarnings("unchecked")
                WristbandCallBack<List<Sleep>> wristbandCallBack = (WristbandCallBack<List<Sleep>>) wristbandFactory
                        .geWristbandCallBack("call_back_key_sleep_data");
                if (wristbandCallBack != null) {
                    // Status 2 is set on each received package while the transfer is still
                    // running.
                    wristbandCallBack.setStatus(2);
                }
                LogUtils.i(TAG, "onSleepMemoryReceived start==>");
                String receivedDateString = "";
                // A null map still advances the transfer below; only a non-null map adds a Sleep
                // record to the factory.
                if (dataMap != null) {
                    final Sleep sleep = new Sleep();
                    sleep.setGoBedTime((Time) dataMap.get(SleepMemory.GO_BED_TIME));
                    sleep.setFallingAsleepTime((Integer) dataMap.get(SleepMemory.FALLING_ASLEEP_TIME));
                    sleep.setInBedDuration((Integer) dataMap.get(SleepMemory.IN_BED_DURATION));
                    sleep.setActualSleepDuration((Integer) dataMap.get(SleepMemory.ACTUAL_SLEEP_DURATION));
                    sleep.setActualWakenUpDuration((Integer) dataMap.get(SleepMemory.ACTUAL_WAKEN_UP_DURATION));
                    sleep.setSetWakeUpTime((Time) dataMap.get(SleepMemory.SET_WAKE_UP_TIME));
                    sleep.setTimesAwakened((Integer) dataMap.get(SleepMemory.TIMES_AWAKENED));
                    sleep.setSleepEfficient((Integer) dataMap.get(SleepMemory.SLEEP_EFFICIENT));

                    // Log text built from the go-to-bed Time fields as stored, so month is the
                    // zero-based Time month.
                    receivedDateString = sleep.getGoBedTime().year + "-" + sleep.getGoBedTime().month + "-" + sleep
                            .getGoBedTime().monthDay + " " + sleep.getGoBedTime().hour + ":" + sleep.getGoBedTime()
                            .minute + ":" + sleep.getGoBedTime().second;
                    wristbandFactory.addSleep(sleep);
                }
                Logger.instance()
                        .info(
                                "[method,command,receivedDate]:[onSleepMemoryReceived,REQ_MEMORY_SLEEP,"
                                        + receivedDateString + "]");
                // Packages from 2 up to the reported size are requested one per reply. With a size
                // of 3, replies trigger requests for 2 and then 3, and the next reply finds the
                // index at 4 and ends the day.
                if (sleepPackageIndex <= sleepMemorySize) {
                    LogUtils.i(TAG, "onSleepMemoryReceived packageIndex==>" + sleepPackageIndex);
                    mWristbandHelper.requestNextData(sleepPackageIndex);
                    sleepPackageIndex++;
                } else {
                    // After the current day, the index and size are reset and the past day is
                    // requested, whose size reply and packages return here; after the past day,
                    // every sleep record collected in the factory is delivered as a copy.
                    if (dayType == Memory.DayType.CURRENT_DAY) {
                        sleepPackageIndex = 2;
                        sleepMemorySize = -1;
                        mWristbandHelper.requestMemory(Memory.MemoryType.SLEEP, Memory.DayType.PAST_DAY);
                    } else {
                        if (wristbandCallBack != null) {
                            wristbandCallBack.setStatus(3);
                            wristbandCallBack
                                    .callback(0, cloneSleepList(wristbandFactory.getSleepList()));
                        }
                    }
                }
            }
        }

        /**
         * Copies each Sleep field by field into a new object so the list handed out is separate
         * from the factory's list; null or empty input gives null, not an empty list.
         */
        private List<Sleep> cloneSleepList(final List<Sleep> sleeps) {
            List<Sleep> cloneSleeps;
            if (sleeps != null && !sleeps.isEmpty()) {
                cloneSleeps = new ArrayList<>();
                for (final Sleep sleep : sleeps) {
                    final Sleep s = new Sleep();
                    s.setActualSleepDuration(sleep.getActualSleepDuration());
                    s.setActualWakenUpDuration(sleep.getActualWakenUpDuration());
                    s.setFallingAsleepTime(sleep.getFallingAsleepTime());
                    s.setGoBedTime(sleep.getGoBedTime());
                    s.setInBedDuration(sleep.getInBedDuration());
                    s.setSetWakeUpTime(sleep.getSetWakeUpTime());
                    s.setSleepEfficient(sleep.getSleepEfficient());
                    s.setTimesAwakened(sleep.getTimesAwakened());
                    cloneSleeps.add(s);
                }
            } else {
                cloneSleeps = null;
            }
            return cloneSleeps;
        }

        /**
         * Handles one step package outside TIME mode: turns the per-minute counts into hourly Step
         * records in the factory, then requests the next package, moves on to the past day, or
         * delivers.
         */
        private void onStepMemoryReceivedHandler(final Map<String, Object> dataMap) {
            @SuppressWarnings("unchecked")
            final WristbandCallBack<List<Step>> wristbandCallBack = (WristbandCallBack<List<Step>>) wristbandFactory
                    .geWristbandCallBack("call_back_key_step_data");
            if (wristbandCallBack != null) {
                wristbandCallBack.setStatus(2);
            }
            LogUtils.i(TAG, "onStepMemoryReceived start==>");
            // time stays null when the map or its start time is missing, which leaves the logged
            // date empty and adds no records.
            Time time = null;
            int totalSteps = 0;
            if (dataMap != null) {
                final Object startTime = dataMap.get(StepMemory.START_TIME);
                if (startTime != null) {
                    time = (Time) startTime;
                    @SuppressWarnings("unchecked")
                    final ArrayList<Integer> datas = (ArrayList<Integer>) dataMap.get(StepMemory.STEPS);

                    int steps = 0;
                    int activityMinutes = 0;
                    float distances = 0;
                    float calories = 0;
                    int gender = 0;
                    int height = 0;
                    float weight = 0;
                    // Profile values come from the factory, or else from the active profile in the
                    // database; with neither, gender, height and weight stay 0 for the distance
                    // and calorie formulas.
                    Profile up = wristbandFactory.getUp();
                    if (up == null) {
                        up = DBManager.instance().findActiveProfile();
                    }
                    if (up != null) {
                        gender = up.getGender().getValue();
                        height = up.getHeight();
                        weight = Double.valueOf(up.getWeight()).floatValue();
                    }

                    boolean isAdd = false;
                    boolean isEnter = false;
                    int rowIndex = 0;
                    // one entry per minute, grouped into hourly steps
                    for (final Integer sData : datas) {
                        totalSteps += sData;
                        isAdd = true;
                        // Minutes with zero or negative counts add to totalSteps but not to the
                        // hour's steps, distance, activity minutes or calories.
                        if (sData > 0) {
                            steps += sData;
                            final float distance = Utilities.getDistanceFromSteps(sData, gender,
                                    height);
                            activityMinutes += Utilities
                                    .getActivityMinute(sData);
                            distances += distance;
                            calories += Utilities
                                    .getCaloriesFromDistance(distance, weight);
                        }
                        rowIndex++;
                        // Every 60th entry closes an hour. With a start hour of 8 and 150 entries,
                        // entry 60 gives hour 8 + 0 = 8 and entry 120 gives hour 8 + 1 = 9; the
                        // other fields of the start Time, such as minute, are copied unchanged.
                        if (rowIndex % 60 == 0) {
                            isAdd = false;
                            isEnter = true;
                            final Time t = new Time(time);
                            t.hour = time.hour + ((rowIndex / 60) - 1);
                            // An hour with no positive steps creates no record, but its sums are
                            // reset either way before the next hour starts.
                            if (steps > 0) {
                                final Step step = new Step();
                                step.setTime(t);
                                step.setSteps(steps);
                                step.setActivityMinutes(activityMinutes);
                                step.setDistances(Float.valueOf(distances).doubleValue());
                                // Calories are truncated to an int, so 12.9 becomes 12; distance
                                // is widened to double as summed.
                                step.setCalories(Float.valueOf(calories).intValue());
                                wristbandFactory.addStep(step);
                            }

                            steps = 0;
                            activityMinutes = 0;
                            distances = 0;
                            calories = 0;
                        }
                    }
                    // isAdd is true only when entries follow the last full hour. In the 150-entry
                    // example the 30 leftover minutes become hour 8 + 150 / 60 = 10; with fewer
                    // than 60 entries isEnter stays false and the record keeps the start hour.
                    if (isAdd) {
                        final Time t = new Time(time);
                        if (isEnter) {
                            t.hour = time.hour + (rowIndex / 60);
                        }
                        if (steps > 0) {
                            final Step step = new Step();
                            step.setTime(t);
                            step.setSteps(steps);
                            step.setActivityMinutes(activityMinutes);
                            step.setDistances(Float.valueOf(distances).doubleValue());
                            step.setCalories(Float.valueOf(calories).intValue());
                            wristbandFactory.addStep(step);
                        }
                    }
                    LogUtils.i(TAG, "onStepMemoryReceived totalSteps==>" + totalSteps);
                }
                String receivedDateString = "";
                if (time != null) {
                    receivedDateString = time.year + "-" + time.month + "-" + time.monthDay + " " + time.hour + ":"
                            + time.minute + ":" + time.second;
                }
                Logger.instance()
                        .info(
                                "[method,command,receivedDate,totalData]:[onStepMemoryReceived,REQ_MEMORY_STEP,"
                                        + receivedDateString + "," + totalSteps + "]");
                Logger.instance().info(
                        "[method,command,receivedDate]:[onStepMemoryReceived,REQ_MEMORY_STEP,"
                                + receivedDateString + "]");
            }
            // Runs even for a null map, so an empty package still moves the transfer on to the
            // next package.
            if (stepPackageIndex <= stepMemorySize) {
                LogUtils.d(TAG, "onStepMemoryReceived packageIndex,dayType===>" + stepPackageIndex + "," + dayType);
                mWristbandHelper.requestNextData(stepPackageIndex);
                stepPackageIndex++;
            } else {
                // The past day is fetched only for StepType.ALL after the current day; every other
                // case delivers a copy of the factory's step list, which is null when no records
                // were collected.
                if (dayType == Memory.DayType.CURRENT_DAY && wristbandFactory.stepType == WristbandFactory.StepType.ALL) {
                    stepPackageIndex = 2;
                    stepMemorySize = -1;
                    mWristbandHelper.requestMemory(Memory.MemoryType.STEP, Memory.DayType.PAST_DAY);
                } else {
                    if (wristbandCallBack != null) {
                        wristbandCallBack.setStatus(3);
                        wristbandCallBack
                                .callback(0, cloneStepList(wristbandFactory.getStepList()));
                    }
                }
            }
        }

        /**
         * Groups one cached day into hourly Step records in the factory by the same rules as
         * onStepMemoryReceivedHandler, but sends no requests and touches no callback; the TIME
         * path calls it with a map taken from cacheDataMaps.
         */
        private void hourHandler(final Map<String, Object> dataMap) {
            Time time = null;
            if (dataMap != null) {
                time = (Time) dataMap.get(StepMemory.START_TIME);
                @SuppressWarnings("unchecked")
                final ArrayList<Integer> datas = (ArrayList<Integer>) dataMap.get(StepMemory.STEPS);

                int steps = 0;
                int activityMinutes = 0;
                float distances = 0;
                float calories = 0;
                int gender = 0;
                int height = 0;
                float weight = 0;
                Profile up = wristbandFactory.getUp();
                if (up == null) {
                    up = DBManager.instance().findActiveProfile();
                }
                if (up != null) {
                    gender = up.getGender().getValue();
                    height = up.getHeight();
                    weight = Double.valueOf(up.getWeight()).floatValue();
                }

                boolean isAdd = false;
                boolean isEnter = false;
                int rowIndex = 0;
                int totalSteps = 0;
                for (final Integer sData : datas) {
                    totalSteps += sData;
                    isAdd = true;
                    if (sData > 0) {
                        steps += sData;
                        final float distance = Utilities.getDistanceFromSteps(sData, gender, height);
                        activityMinutes += Utilities.getActivityMinute(sData);
                        distances += distance;
                        calories += Utilities.getCaloriesFromDistance(distance, weight);
                    }
                    rowIndex++;
                    if (rowIndex % 60 == 0) {
                        isAdd = false;
                        isEnter = true;
                        final Time t = new Time(time);
                        t.hour = time.hour + ((rowIndex / 60) - 1);
                        if (steps > 0) {
                            final Step step = new Step();
                            step.setTime(t);
                            step.setSteps(steps);
                            step.setActivityMinutes(activityMinutes);
                            step.setDistances(Float.valueOf(distances).doubleValue());
                            step.setCalories(Float.valueOf(calories).intValue());
                            wristbandFactory.addStep(step);
                        }
                        steps = 0;
                        activityMinutes = 0;
                        distances = 0;
                        calories = 0;
                    }
                }

                if (isAdd) {
                    final Time t = new Time(time);
                    if (isEnter) {
                        t.hour = time.hour + (rowIndex / 60);
                    }
                    if (steps > 0) {
                        final Step step = new Step();
                        step.setTime(t);
                        step.setSteps(steps);
                        step.setActivityMinutes(activityMinutes);
                        step.setDistances(Float.valueOf(distances).doubleValue());
                        step.setCalories(Float.valueOf(calories).intValue());
                        wristbandFactory.addStep(step);
                    }
                }
                LogUtils.i(TAG, "onStepMemoryReceived totalSteps==>" + totalSteps);
            }
            String receivedDateString = "";
            if (time != null) {
                receivedDateString = time.year + "-" + time.month + "-" + time.monthDay + " " + time.hour + ":"
                        + time.minute + ":" + time.second;
            }
            Logger.instance().info(
                    "[method,command,receivedDate]:[onStepMemoryReceived,REQ_MEMORY_STEP," + receivedDateString + "]");
        }

        /**
         * TIME mode collects hourly steps only for the dates in the factory's stepLastTime list,
         * taking its first entry as the current target. Packages are cached by date; a matching
         * cached day is converted and its Steps moved into tempSteps. A target is dropped once
         * found or once no package is left, and the method then calls itself with null to check
         * the next target against the cache alone.
         */
        private void onStepMemoryReceivedTimeHandler(final Map<String, Object> dataMap) {
            @SuppressWarnings("unchecked")
            final WristbandCallBack<List<Step>> wristbandCallBack = (WristbandCallBack<List<Step>>) wristbandFactory
                    .geWristbandCallBack("call_back_key_step_data");
            if (wristbandCallBack != null) {
                // Cancelling only takes effect when a step callback exists; without one the method
                // carries on.
                if (cancel) {
                    wristbandCallBack.setStatus(3);
                    return;
                }
                wristbandCallBack.setStatus(2);
            }
            // With no targets left, a copy of tempSteps is delivered.
            if (wristbandFactory.stepLastTime == null || wristbandFactory.stepLastTime.isEmpty()
                    || wristbandFactory.stepLastTime.size() == 0) {
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                    wristbandCallBack.callback(0, new ArrayList<Step>(tempSteps));
                }
                return;
            }
            LogUtils.i(TAG, "onStepMemoryReceived start==>");
            // cache each received day by its date
            if (dataMap != null) {
                final Object startTime = dataMap.get(StepMemory.START_TIME);
                if (startTime != null) {
                    final Time time = (Time) startTime;
                    // Only the first package for a date is kept; later packages with the same date
                    // do not replace it.
                    final String key = time.year + "-" + time.month + "-" + time.monthDay;
                    if (!cacheDataMaps.containsKey(key)) {
                        cacheDataMaps.put(key, dataMap);
                    }
                }
            }
            // The first remaining target drives this pass; a null target leaves lastTime empty,
            // which matches no cached key.
            final Time t = wristbandFactory.stepLastTime.get(0);
            boolean isFind = false;
            String lastTime = "";
            if (t != null) {
                lastTime = t.year + "-" + t.month + "-" + t.monthDay;
            }
            if (cacheDataMaps != null && !cacheDataMaps.isEmpty()) {
                final Iterator<Map.Entry<String, Map<String, Object>>> iterator = cacheDataMaps.entrySet().iterator();
                while (iterator.hasNext()) {
                    final Map.Entry<String, Map<String, Object>> map = iterator
                            .next();
                    final String key = map.getKey();
                    // Compares date keys for equality. On a match the factory list is emptied
                    // first so that only this day's hours are moved into tempSteps and the list is
                    // left empty again.
                    if (lastTime.compareTo(key) == 0) {
                        isFind = true;
                        wristbandFactory.getStepList().clear();
                        hourHandler(map.getValue());
                        if (wristbandFactory.getStepList() != null) {
                            tempSteps.addAll(wristbandFactory.getStepList());
                            wristbandFactory.getStepList().clear();
                        }
                    }
                    if (isFind) {
                        break;
                    }
                }
            }
            if (!wristbandFactory.stepLastTime.isEmpty()
                    && wristbandFactory.stepLastTime.size() != 0) {
                // Not found with packages left: request the next one, whose reply comes back here.
                // Otherwise drop the target and recurse. Example: with two targets, the first
                // cached and the second never received, the second is dropped once packages run
                // out and the callback gets only the first day's hours.
                if (!isFind) {
                    if (stepPackageIndex <= stepMemorySize) {
                        mWristbandHelper.requestNextData(stepPackageIndex);
                        stepPackageIndex++;
                    } else {
                        wristbandFactory.stepLastTime.remove(t);
                        onStepMemoryReceivedTimeHandler(null);
                    }
                } else {
                    wristbandFactory.stepLastTime.remove(t);
                    onStepMemoryReceivedTimeHandler(null);
                }
                return;
            } else {
                wristbandCallBack.setStatus(3);
                wristbandCallBack.callback(0, tempSteps);
                cacheDataMaps.clear();
            }
        }

        @Override
        public void onStepMemoryReceived(final Map<String, Object> dataMap) {
            // Cancelled replies only mark the step callback; otherwise the factory's stepType
            // chooses the date-targeted handler or the per-day one.
            if (cancel) {
                LogUtils.i(TAG, "onStepMemoryReceived cancel==>");
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_step_data");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                if (wristbandFactory.stepType == WristbandFactory.StepType.TIME) {
                    onStepMemoryReceivedTimeHandler(dataMap);
                } else {
                    onStepMemoryReceivedHandler(dataMap);
                }
            }
        }

        /**
         * Copies each Step field by field into a new object; null or empty input gives null, not
         * an empty list.
         */
        private List<Step> cloneStepList(final List<Step> steps) {
            List<Step> cloneSteps;
            if (steps != null && !steps.isEmpty()) {
                cloneSteps = new ArrayList<>();
                for (final Step step : steps) {
                    final Step s = new Step();
                    s.setActivityMinutes(step.getActivityMinutes());
                    s.setCalories(step.getCalories());
                    s.setDistances(step.getDistances());
                    s.setSteps(step.getSteps());
                    s.setTime(step.getTime());
                    cloneSteps.add(s);
                }
            } else {
                cloneSteps = null;
            }
            return cloneSteps;
        }

        @Override
        public void onCheckSleepModeEnablingReceived(final boolean enabled) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_check_sleep_mode");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance().info(
                        "[method,command]:[onCheckSleepModeEnablingReceived,CHECK_SLEEP_MODE]");
                @SuppressWarnings("unchecked")
                final WristbandCallBack<Boolean> wristbandCallBack = (WristbandCallBack<Boolean>) wristbandFactory
                        .geWristbandCallBack("call_back_key_check_sleep_mode");
                // The same connection gate as the battery reply applies: nothing is delivered
                // unless the state is STATE_CONNECTED.
                if (mConnectionState == BluetoothLeService.STATE_CONNECTED && wristbandCallBack != null) {
                    wristbandCallBack.callback(0, enabled);
                }
            }
        }

        @Override
        public void onMemorySizeReceived(final Memory.MemoryType memoryType,
                final Memory.DayType dayType,
                final int totalPacketSize) {
            LogUtils.i("onMemorySizeReceived", "onMemorySizeReceived totalPacketSize==>" + totalPacketSize);
            LogUtils.i("onMemorySizeReceived", "onMemorySizeReceived memoryType:dayType==>" + memoryType + ":"
                    + dayType);
            // Every size reply, step or sleep, clears the TIME-mode cache and tempSteps and
            // records the day type that the following packages belong to.
            cacheDataMaps.clear();
            tempSteps.clear();
            this.dayType = dayType;
            if (memoryType == Memory.MemoryType.STEP) {
                stepPackageIndex = 2;
                stepMemorySize = -1;
                // The index restarts at 2 and the reported size becomes the last package number
                // that the handlers will request.
                stepMemorySize = totalPacketSize;
                // An empty day has no package reply to wait for: under StepType.ALL the current
                // day goes straight to the past day, and otherwise the collected steps are
                // delivered now.
                if (totalPacketSize <= 0) {
                    if (dayType == Memory.DayType.CURRENT_DAY && wristbandFactory.stepType == WristbandFactory.StepType.ALL) {
                        mWristbandHelper.requestMemory(Memory.MemoryType.STEP, Memory.DayType.PAST_DAY);
                    } else {
                        @SuppressWarnings("unchecked")
                        final WristbandCallBack<List<Step>> wristbandCallBack = (WristbandCallBack<List<Step>>) wristbandFactory
                                .geWristbandCallBack("call_back_key_step_data");
                        if (wristbandCallBack != null) {
                            wristbandCallBack.setStatus(3);
                            wristbandCallBack
                                    .callback(0, cloneStepList(wristbandFactory.getStepList()));
                        }
                    }
                }
            } else if (memoryType == Memory.MemoryType.SLEEP) {
                sleepPackageIndex = 2;
                sleepMemorySize = -1;
                sleepMemorySize = totalPacketSize;
                // An empty sleep day of either type delivers the collected records at once; unlike
                // the package handler, no past-day request follows an empty current day.
                if (totalPacketSize <= 0) {
                    @SuppressWarnings("unchecked")
                    final WristbandCallBack<List<Sleep>> wristbandCallBack = (WristbandCallBack<List<Sleep>>) wristbandFactory
                            .geWristbandCallBack("call_back_key_sleep_data");
                    if (wristbandCallBack != null) {
                        wristbandCallBack.setStatus(3);
                        wristbandCallBack
                                .callback(0, cloneSleepList(wristbandFactory.getSleepList()));
                    }
                }
            }
        }

        @Override
        public void onDisplayReceived(final List<Byte> displayList) {
            // Only logs the display settings, one byte per line; nothing is passed to a callback.
            LogUtils.i("onDisplayReceived", "onDisplayReceived start==>" + displayList.toString());
            for (final Byte b : displayList) {
                LogUtils.i("onDisplayReceived", "byte==>" + b);
            }
        }

        @Override
        public void onTargetGoalReceived(final int activityMinute,
                final int step,
                final double distance,
                final int calorie) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_request_target");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance()
                        .info(
                                "[method,command]:[onCheckSleepModeEnablingReceived,"
                                        + getCommandByCode(WristbandProtocol.CMD_GET_TARGET_GOAL)
                                        + "]");
                @SuppressWarnings("unchecked")
                final WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) wristbandFactory
                        .geWristbandCallBack("call_back_key_request_target");
                // Only the step goal is passed to the callback, and only while connected.
                if (mConnectionState == BluetoothLeService.STATE_CONNECTED && wristbandCallBack != null) {
                    wristbandCallBack.callback(0, step);
                }
            }
        }

        @Override
        public void onSerialNumberReceived(final String serialNumber) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_request_serial_number");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance()
                        .info(
                                "[method,command]:[onSerialNumberReceived," + getCommandByCode(WristbandProtocol.CMD_GET_SERIAL_NUMBER) + "]");
                // Serial-number requests are queued; one reply answers and removes all of them,
                // skipping null entries in the queue.
                final LinkedList<WristbandCallBack<String>> wrstbandCallbackList = wristbandFactory
                        .getRequestWristbandSNCallback();
                if (wrstbandCallbackList != null && !wrstbandCallbackList.isEmpty()) {
                    while (!wrstbandCallbackList.isEmpty()) {
                        final WristbandCallBack<String> cb = wrstbandCallbackList.poll();
                        if (cb != null) {
                            cb.callback(0, serialNumber);
                        }
                    }
                }
            }
        }

        @Override
        public void onUIDReceived(final int UID) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_request_uid");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance().info("[method,command]:[onUIDReceived,GET_UID]");
                @SuppressWarnings("unchecked")
                final WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) wristbandFactory
                        .geWristbandCallBack("call_back_key_request_uid");
                if (mConnectionState == BluetoothLeService.STATE_CONNECTED && wristbandCallBack != null) {
                    wristbandCallBack.callback(0, UID);
                }
            }
        }

        @Override
        public void onDataTimeReceived(final Time time) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_request_current_date");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance()
                        .info(
                                "[method,command]:[onDataTimeReceived,"
                                        + getCommandByCode(WristbandProtocol.CMD_GET_DATE_TIME)
                                        + "]");
                @SuppressWarnings("unchecked")
                final WristbandCallBack<Time> wristbandCallBack = (WristbandCallBack<Time>) wristbandFactory
                        .geWristbandCallBack("call_back_key_request_current_date");
                // The device time is passed on as received, without conversion, and only while
                // connected.
                if (mConnectionState == BluetoothLeService.STATE_CONNECTED && wristbandCallBack != null) {
                    wristbandCallBack.callback(0, time);
                }
            }
        }

        @Override
        public void onRssiReceived(final int rssi) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_request_rssi");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance().info("[method,command]:[onRssiReceived,GET_RSSI]");
                @SuppressWarnings("unchecked")
                final WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) wristbandFactory
                        .geWristbandCallBack("call_back_key_request_rssi");
                if (mConnectionState == BluetoothLeService.STATE_CONNECTED && wristbandCallBack != null) {
                    wristbandCallBack.callback(0, rssi);
                }
            }
        }

        @Override
        public void onSilenceAlarmReceived(final List<Alarm> alarmList) {
            if (cancel) {
                final WristbandCallBack<?> wristbandCallBack = wristbandFactory
                        .geWristbandCallBack("call_back_key_request_alarm_profiles");
                if (wristbandCallBack != null) {
                    wristbandCallBack.setStatus(3);
                }
            } else {
                Logger.instance()
                        .info("[method,command]:[onSilenceAlarmReceived," + getCommandByCode((byte) 15) + "]");
                /** request alarm profiles **/
                final List<com.zenmeria.walking.sdk.wristband.Alarm> alarms = new ArrayList<>();
                // Each device alarm becomes an SDK Alarm with its hour and minute, and repeat is
                // true only when the repeat flags equal 1. A null or empty list still delivers an
                // empty list.
                if (alarmList != null && !alarmList.isEmpty()) {
                    for (final com.dravelor.wristband2.api.model.Alarm am : alarmList) {
                        final com.zenmeria.walking.sdk.wristband.Alarm alarm = new com.zenmeria.walking.sdk.wristband.Alarm();
                        alarm.setHour(am.getHour());
                        alarm.setMinute(am.getMinute());
                        alarm.setRepeatFlag(am.getRepeatFlags() == 1);
                        alarms.add(alarm);
                    }
                }
                @SuppressWarnings("unchecked")
                final WristbandCallBack<List<com.zenmeria.walking.sdk.wristband.Alarm>> wristbandCallBack = (WristbandCallBack<List<com.zenmeria.walking.sdk.wristband.Alarm>>) wristbandFactory
                        .geWristbandCallBack("call_back_key_request_alarm_profiles");
                if (mConnectionState == BluetoothLeService.STATE_CONNECTED && wristbandCallBack != null) {
                    wristbandCallBack.callback(0, alarms);
                }
            }
        }

        @Override
        public void onStreamingReceived(final int activityMinutes,
                final int step,
                final double distance,
                final int calorie,
                final int batteryLevel) {
            // Live values rather than stored history: each reply is wrapped in a new Step with no
            // time and delivered with status 3, with no cancel or connection check.
            @SuppressWarnings("unchecked")
            final WristbandCallBack<Step> wristbandCallBack = (WristbandCallBack<Step>) wristbandFactory
                    .geWristbandCallBack("call_back_key_syn_step");
            final Step s = new Step();
            s.setActivityMinutes(activityMinutes);
            s.setSteps(step);
            s.setDistances(distance);
            s.setCalories(calorie);
            if (wristbandCallBack != null) {
                wristbandCallBack.setStatus(3);
                wristbandCallBack.callback(0, s);
            }
        }

        @Override
        public void onStopFunctionReceived(final int function) {
            LogUtils.d(TAG, "onStopFunctionReceived function==>" + function);
        }
    }
}
