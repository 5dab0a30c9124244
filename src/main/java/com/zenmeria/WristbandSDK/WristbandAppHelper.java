/*
 * Keeps the wristband settings in one private SharedPreferences file and uses them to decide
 * whether step counting runs on the phone or on a wristband. StartWristband and StopWristband pick
 * the device from the selected type, the last saved device and the real-time mode flag, and then
 * call WalkingSdkManager. SaveSyncDate and checkNeedSyncDate record when sleep and step data were
 * last synced and compare the stored day with today. Binding-status uploads go through a Handler
 * to updateStatusToServer, which posts the serial number and status to the server, records pending
 * or success through WristbandStatus, and reports to the optional FunctionCallBack. The connection
 * state is static, so every instance shares it, and each change is posted to the event bus.
 */
package com.zenmeria.WristbandSDK;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.BlindWristBand;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.BlindWristBandAPI;
import com.zenmeria.tool.FunctionCallBack;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.google.gson.Gson;
import com.ralbero.bus.BusProvider;
import com.ralbero.bus.event.DeviceConnectStateChangeEvent;
import com.pelraro.libcore.Logger;
import com.pelraro.libcore.StringUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The updateStatusToServerHandler field uses the no-argument Handler constructor, so an instance
 * must be created on a thread that has a Looper, such as the main thread, or construction throws.
 */
public class WristbandAppHelper {


    private static String tag = "WristbandAppHelper";
    /**
     * The two public keys hold full getDate stamps ("yyyyMMddHH:mm:ss"), which getSyncDate
     * returns; they are not used to decide whether a sync is needed.
     */
    public static String WRISTBAND_SYNC_DATE_SLEEP = "WRISTBAND_SYNC_DATE_SLEEP";
    public static String WRISTBAND_SYNC_DATE_STEP = "WRISTBAND_SYNC_DATE_STEP";
    /**
     * The BY_TIME keys hold "yyyyMMdd" day stamps from getCurrentTime; checkNeedSyncDate compares
     * these, not the full stamps.
     */
    private static String WRISTBAND_SYNC_DATE_BY_TIME_SLEEP = "WRISTBAND_SYNC_DATE_BY_TIME_SLEEP";
    private static String WRISTBAND_SYNC_DATE_BY_TIME_STEP = "WRISTBAND_SYNC_DATE_BY_TIME_STEP";
    /**
     * Holds the getDisplayLoadingSyncDateTime stamp; it is written only by the Step and All syncs.
     */
    private static String WRISTBAND_SYNC_DATE_BY_WEEK_DAY = "WRISTBAND_SYNC_DATE_BY_WEEK_DAY";

    private static String WRISTBAND_HAND_MDOE = "WRISTBAND_HAND_MDOE";

    private static String WRISTBAND_SERIAL_NO = "WRISTBAND_SERIAL_NO";

    private static String WRISTBAND_FIRSTTIME_SYNC = "WRISTBAND_FIRSTTIME_SYNC";


    private static String WRISTBAND_OLD_USER_ID = "WRISTBAND_OLD_USER_ID";
    private static String WRISTBAND_OLD_ISWRISTBANDMODE = "WRISTBAND_OLD_ISWRISTBANDMODE";


    private static boolean isConnectedWristband = false;
    /**
     * This is static, so it is shared by every helper instance; it reads DISCONNECTED until
     * setIsConnectedWristbandStatus is first called.
     */
    private static WristbandConnectedType connectedWristbandStatus = WristbandConnectedType.DISCONNECTED;


    public static WristbandConnectedType getConnectedWristbandStatus() {
        return connectedWristbandStatus;
    }

    /**
     * Sets both static state fields and then posts a DeviceConnectStateChangeEvent on every call,
     * even when the state has not changed, so subscribers may see repeated events.
     */
    public static void setIsConnectedWristbandStatus(WristbandConnectedType type) {
        connectedWristbandStatus = type;

        // A null type makes the enum switch throw NullPointerException, so neither field changes
        // and no event is posted.
        switch (type) {
            case CONNECTED:
                isConnectedWristband = true;
                break;
            case CONNECTING:
            case DISCONNECTED:
                isConnectedWristband = false;
                break;
            default:
                isConnectedWristband = false;
                break;
        }

        //send event to bus
        BusProvider.instance().post(new DeviceConnectStateChangeEvent(type));
    }



    /**
     * Names the helper's own preferences file; updateStatusToServer(Activity, int) opens the same
     * file by the literal name, so both must stay equal.
     */
    public static String SHARE_PREF_KEY = "wristbandapphelper_abc";
    public static int LOG_WRISTBANT = 1;
    public static int UNLOG_WRISTBANT = 0;

    Context context;
    /**
     * Every helper key is read from and written to this file; WristbandStatus uses a separate
     * general file.
     */
    final SharedPreferences settings;

    public String serialNo;



    // define an enum
    public enum WristbandConnectedType {
        CONNECTED, DISCONNECTED, CONNECTING
    }

    /**
     * checkNeedSyncDate only ever returns DAY or NULL; HOUR is never produced in this class.
     */
    public enum DateType {
        HOUR, DAY, NULL
    }

    /**
     * In getSync* and SaveSyncDate, All shares the step keys, and any unmatched type falls back to
     * them too.
     */
    public enum SyncType {
        Sleeping, Step, All,
    }

    /**
     * Optional and may stay null; every use checks for null first, so a missing callback just
     * skips the notification.
     */
    FunctionCallBack mFunctionCallBack;


    /**
     * Carries one binding upload's serial number and status, and stores the outcome in the general
     * preferences file under the KEY_ constants, so the result can be read later through
     * getWristbandStatusBySharePreference.
     */
    public static class WristbandStatus {
        public static final String KEY_SERIAL_NO = "KEY_SERIAL_NO";
        public static final String KEY_STATUS = "KEY_STATUS";
        public static final String KEY_SUCCESS = "KEY_SUCCESS";

        public String serialNo;
        public int status;
        /**
         * isProcessing is always the opposite of isSuccess after SaveWristbandStatus(boolean); it
         * lives only in memory and is not restored from preferences.
         */
        boolean isSuccess = false;
        boolean isProcessing = false;

        Activity activity;

        SharedPreferences settings;

        /**
         * The activity must be non-null because its preferences file is opened right away.
         */
        public WristbandStatus(Activity activity) {
            this.activity = activity;
            settings = activity.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

        }

        public WristbandStatus(String serialNo, int isBindToDevice, Activity activity) {
            this.serialNo = serialNo;
            this.status = isBindToDevice;
            this.activity = activity;
            settings = activity.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);


        }

        public String getSerialNo() {
            return serialNo;
        }

        public void setSerialNo(String serialNo) {
            this.serialNo = serialNo;
        }

        public int getStatus() {
            return status;
        }

        public boolean IsSuccess () {
            return isSuccess;
        }

        public boolean IsProcessing () {
            return isProcessing;
        }

        public void setStatus(int status) {
            this.status = status;
        }



        /**
         * Passing false marks the upload as pending (isProcessing true), and true marks it done.
         * The current serialNo and status are written in the same commit.
         */
        public void SaveWristbandStatus (boolean isSuccess) {
            Logger.log(" SaveWristbandStatus isSuccess = " + isSuccess);
            isProcessing = !isSuccess;
            this.isSuccess = isSuccess;
            SaveWristbandStatus(serialNo,status,isSuccess);
        }


        /**
         * commit writes synchronously, so a later read sees these values immediately.
         */
        private void SaveWristbandStatus (String serialNo, int status, boolean isSuccess) {
            SharedPreferences.Editor PE = settings.edit();
            PE.putString(KEY_SERIAL_NO,serialNo);
            PE.putInt(KEY_STATUS,status);
            PE.putBoolean(KEY_SUCCESS, isSuccess);
            PE.commit();
        }

        /**
         * Before the first save this yields serialNo "", status 0 and isSuccess true, so "never
         * uploaded" reads as success.
         */
        public void getWristbandStatusBySharePreference() {
            serialNo = settings.getString(KEY_SERIAL_NO,"");
            status = settings.getInt(KEY_STATUS,0);
            isSuccess = settings.getBoolean(KEY_SUCCESS, true);
            Logger.log(" getWristbandStatusBySharePreference isSuccess = " + isSuccess + " serialNo "
            + serialNo + " status  " + status);
        }


    }

    /**
     * The context is also given to Util.getSelectedDeviceType and checked for two MainActivity
     * types in StartWristband.
     */
    public WristbandAppHelper(Context c) {
        this.context = c;
        settings = c.getSharedPreferences(WristbandAppHelper.SHARE_PREF_KEY, Context.MODE_PRIVATE);
    }


    /**
     * Stores the user id together with the persistent wristband-mode flag as it is at this moment;
     * getWristbandLoutUser needs both.
     */
    public void SaveWristbandLoutUser(String mLoutUserId) {
        SharedPreferences.Editor PE = settings.edit();
        PE.putString(WRISTBAND_OLD_USER_ID, mLoutUserId);
        PE.putBoolean(WRISTBAND_OLD_ISWRISTBANDMODE, getWristbandIsIDTMode());
        PE.commit();
    }

    /**
     * Returns null unless the stored mode flag was true and the stored id is non-empty. For
     * example, an id saved while in phone mode comes back as null.
     */
    public String getWristbandLoutUser() {
        SharedPreferences.Editor PE = settings.edit();
        String loutUserId = settings.getString(WRISTBAND_OLD_USER_ID, "");
        boolean isIDTwristbandMode = settings.getBoolean(WRISTBAND_OLD_ISWRISTBANDMODE, false);
        Logger.log("userId  = " + loutUserId + " isWristband " + isIDTwristbandMode);

        if (!isIDTwristbandMode || StringUtil.isNullOrEmpty(loutUserId)) {
            return null;
        }

        return loutUserId;
    }



    /*
    * Set Wristband mode or phones mode
    * */
    public void SaveWristbandMode(boolean isIDTMode) {
        // The real-time key is written first and then the persistent key, so both flags agree
        // after this call. SaveWristbandModeRealTime alone changes only the real-time one.
        SaveWristbandModeRealTime(isIDTMode);
        MainActivity.isChangedDevcie = true;
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("WristbandPhoneOrDevice", isIDTMode);
        PE.commit();
    }

    /**
     * Defaults to false, which means phone mode, until SaveWristbandMode stores a value.
     */
    public boolean getWristbandIsIDTMode() {
        boolean isIDTMode = settings.getBoolean("WristbandPhoneOrDevice", false);
        Logger.log( " isIDTMode " + isIDTMode);
        return isIDTMode;
    }

    /**
     * StartWristband reads only this key; its fallback writes false here and leaves the persistent
     * choice from SaveWristbandMode unchanged.
     */
    public void SaveWristbandModeRealTime(boolean isIDTMode) {
        MainActivity.isChangedDevcie = true;
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean("WristbandPhoneOrDeviceRealTime", isIDTMode);
        PE.commit();
        Logger.log(" WristbandPhoneOrDeviceRealTime " + isIDTMode);
    }

    public boolean getWristbandIsIDTModeRealTime() {
        boolean isIDTMode = settings.getBoolean("WristbandPhoneOrDeviceRealTime", false);
        Logger.log( " isIDTMode realtime " + isIDTMode);
        return isIDTMode;
    }

    /**
     * start wristband
     * */

    public void StartWristband() {
        // wristbands are not supported on this Android version, use the phone
        if (!canEnableWristband()) {
            // The real-time flag is forced to false so that later reads of the real-time mode
            // agree with the phone counter that is started here.
            SaveWristbandModeRealTime(false);
            WalkingSdkManager.instance().startRealTimeSteps(DeviceType.PHONE);
            return;
        }

        // A null result means no type is selected yet; the saved latest device is then looked up
        // in the SDK device list.
        DeviceType dt = Util.getSelectedDeviceType(context);

        if (dt == null) {
            WristbandDevice d = GetLatestDeviceInfo();
            if (d != null) {
                List<Device> devices = WalkingSdkManager.instance().getDeviceList();
                if (devices != null) {
                    for (Device wd : devices) {
                        // Addresses are compared exactly, colons included, unlike
                        // checkOldDeviceIsExist, which strips colons first.
                        if (d.getDeviceAddress().equals(wd.getAddress())) {
                            // The SDK device's integer type is mapped back to a DeviceType, and
                            // the loop stops at the first address match.
                            dt = DeviceType.valueOf(wd.getDeviceType().intValue());

                            // The matched type is passed to switchDevice on whichever of the two
                            // MainActivity types the context is; any other context is left
                            // unchanged.
                            if (context instanceof  com.ralbero.device42.MainActivity) {
                                ((com.ralbero.device42.MainActivity)context).switchDevice(dt);
                            }

                            if (context instanceof MainActivity) {
                                ((MainActivity)context).switchDevice(dt);
                            }

                            break;
                        }
                    }
                }
            }
        }

        // A wristband is started only when a type was resolved and the real-time mode flag is
        // true. For example, a matched device with the real-time flag false still starts the phone
        // counter.
        if (dt == null || !getWristbandIsIDTModeRealTime()) {
            SaveWristbandModeRealTime(false);
            WalkingSdkManager.instance().startRealTimeSteps(DeviceType.PHONE);
            Logger.log("RealtimeSteps() start = PHONE");
        }
        else {
            WalkingSdkManager.instance().startRealTimeSteps(dt);
            Logger.log("RealtimeSteps() start = Wristband");
        }

    }

    /**
     * stop wristband
     * */

    public void StopWristband() {

        // On Android versions older than canEnableWristband allows, this returns without stopping
        // any counter.
        if (!canEnableWristband()) {
            return;
        }

        DeviceType dt = Util.getSelectedDeviceType(context);

        // Types are compared by ordinal; a null or PHONE selection stops the phone counter, and
        // any other type stops that device.
        if (dt == null || DeviceType.PHONE.ordinal() == dt.ordinal() ) {
            WalkingSdkManager.instance().stopRealTimeSteps(DeviceType.PHONE);
            Logger.log("RealtimeSteps() = stopRealTimeSteps PHONE");
        }
        else {
            WalkingSdkManager.instance().stopRealTimeSteps(dt);
            Logger.log("RealtimeSteps() = stopRealTimeSteps Wristband");
        }

    }


    public void SaveLatestDeviceInfo (WristbandDevice device) {

        // Null means "forget the device": name and address become "" and the shared serial-number
        // key is cleared too, so GetLatestDeviceInfo then returns null.
        if (device == null) {
            device = new WristbandDevice();
            device.deviceName = "";
            device.deviceAddress = "";

            SaveSerialNo("");
        }


        SharedPreferences.Editor PE = settings.edit();
        PE.putString("WristbandDeviceName", device.deviceName);
        PE.putString("WristbandDeviceAddress", device.deviceAddress);
        PE.commit();
    }


    /**
     * Builds a new WristbandDevice from the two stored strings on each call.
     */
    public WristbandDevice GetLatestDeviceInfo() {

        String deviceName;
        String deviceAddress;

        WristbandDevice device;

        deviceName = settings.getString("WristbandDeviceName","");
        deviceAddress = settings.getString("WristbandDeviceAddress","");

        // An empty address counts as no saved device, whatever name is stored.
        if (StringUtil.isNullOrEmpty(deviceAddress)) {
            device = null;
        }
        else {
            device = new WristbandDevice();
            device.deviceName = deviceName;
            device.deviceAddress = deviceAddress;
        }

        return device;
    }

    // Old User Device


    public void SaveOldDeviceInfo (WristbandDevice device) {

        // Like SaveLatestDeviceInfo, but under separate "Old" keys. A null device still clears the
        // same serial-number key that the latest-device path uses.
        if (device == null) {
            device = new WristbandDevice();
            device.deviceName = "";
            device.deviceAddress = "";

            SaveSerialNo("");
        }


        SharedPreferences.Editor PE = settings.edit();
        PE.putString("WristbandOldDeviceName", device.deviceName);
        PE.putString("WristbandOldDeviceAddress", device.deviceAddress);
        PE.commit();

        Logger.log("old device device.deviceName = " + device.deviceName + " device.deviceAddress " + device.deviceAddress);
    }

    /**
     * Returns null when the stored old address is empty, otherwise a new WristbandDevice built
     * from the stored values.
     */
    public WristbandDevice GetOldDeviceInfo() {

        String deviceName;
        String deviceAddress;

        WristbandDevice device;

        deviceName = settings.getString("WristbandOldDeviceName","");
        deviceAddress = settings.getString("WristbandOldDeviceAddress","");

        if (StringUtil.isNullOrEmpty(deviceAddress)) {
            device = null;
        }
        else {
            device = new WristbandDevice();
            device.deviceName = deviceName;
            device.deviceAddress = deviceAddress;
        }

        return device;
    }



    /**
     * A Sleeping sync writes the sleep date and the sleep day used by checkNeedSyncDate, not a
     * week-day value. Step and All also write the step day and the loading-dialog stamp.
     */
    public void SaveSyncDate(SyncType type) {
        SharedPreferences.Editor PE = settings.edit();
        switch (type) {
            case Sleeping:
                PE.putString(WRISTBAND_SYNC_DATE_SLEEP, getDate());
                PE.putString(WRISTBAND_SYNC_DATE_BY_TIME_SLEEP, getCurrentTime());
                break;
            case Step:
                PE.putString(WRISTBAND_SYNC_DATE_STEP, getDate());
                PE.putString(WRISTBAND_SYNC_DATE_BY_TIME_STEP, getCurrentTime());
                PE.putString(WRISTBAND_SYNC_DATE_BY_WEEK_DAY, getDisplayLoadingSyncDateTime());
                break;
            // All writes both full stamps but not WRISTBAND_SYNC_DATE_BY_TIME_SLEEP, so the sleep
            // day checked by checkNeedSyncDate(Sleeping) changes only through a Sleeping sync.
            case All:
                PE.putString(WRISTBAND_SYNC_DATE_SLEEP, getDate());
                PE.putString(WRISTBAND_SYNC_DATE_STEP, getDate());
                PE.putString(WRISTBAND_SYNC_DATE_BY_TIME_STEP, getCurrentTime());
                PE.putString(WRISTBAND_SYNC_DATE_BY_WEEK_DAY, getDisplayLoadingSyncDateTime());
                break;

            default:
                break;
        }
        PE.commit();


    }


    /**
     * Produces an eight-digit day stamp in local time with US digits, so two calls on the same day
     * return equal strings and Long.parseLong can read it.
     */
    private String getCurrentTime() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
        return sdf.format(new Date());
    }

    /**
     * Builds the same 16-character "yyyyMMddHH:mm:ss" text as getDate and then appends one more
     * digit, giving 17 characters.
     */
    private  String getDisplayLoadingSyncDateTime() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US);
        String strDate = simpleDateFormat.format(calendar.getTime());

        // Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so a stamp taken on a
        // Monday ends in "2".
        strDate += String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));
        return strDate;
    }

    /**
     * Returns "" before the matching SaveSyncDate has run; All and unknown types read the step
     * stamp.
     */
    public String getSyncDate(SyncType type) {

        switch (type) {
            case Sleeping:
                return settings.getString(WRISTBAND_SYNC_DATE_SLEEP, "");
            case Step:
                return settings.getString(WRISTBAND_SYNC_DATE_STEP, "");
            case All:
                return settings.getString(WRISTBAND_SYNC_DATE_STEP, "");

            default:
                return settings.getString(WRISTBAND_SYNC_DATE_STEP, "");
        }


    }

    /**
     * For Sleeping this returns the day of the last sleep sync, or "" before the first one.
     */
    public String getSyncDateTime(SyncType type) {

        switch (type) {
            case Sleeping:
                return settings.getString(WRISTBAND_SYNC_DATE_BY_TIME_SLEEP, "");
            case Step:
                return settings.getString(WRISTBAND_SYNC_DATE_BY_TIME_STEP, "");
            case All:
                return settings.getString(WRISTBAND_SYNC_DATE_BY_TIME_STEP, "");

            default:
                return settings.getString(WRISTBAND_SYNC_DATE_BY_TIME_STEP, "");
        }


    }

    /**
     * Returns "" until a Step or All sync has been saved, because a Sleeping sync never writes
     * this key.
     */
    public String getSyncDateTimeForLoadingDialog() {

        return settings.getString(WRISTBAND_SYNC_DATE_BY_WEEK_DAY, "");


    }




    private boolean checkUpdateByHour(String oldTmie, String currentTime) {
        boolean isNeedToUpdate = false;
        long oldtime = Long.parseLong(oldTmie);
        long curTime = Long.parseLong(currentTime);
        long different = curTime - oldtime;

        if (different > 60) {
            isNeedToUpdate = true;
        }
        else {
            Logger.log("checkNeedSyncDate hour oldtime = " + oldtime + " curTime = " + curTime + " different = " + different);
        }

        return isNeedToUpdate;
    }

    /**
     * Both arguments must be digit strings, because Long.parseLong throws NumberFormatException
     * otherwise. The parsed values and their difference are only logged.
     */
    private boolean checkUpdateByDay(String oldTmie, String currentTime) {
        boolean isNeedToUpdate = false;
        long oldtime = Long.parseLong(oldTmie);
        long curTime = Long.parseLong(currentTime);
        long different = curTime - oldtime;

        // The decision is plain string inequality, so any day other than the stored one, earlier
        // or later, counts as needing an update.
        if (!oldTmie.equals(currentTime)) {
            isNeedToUpdate = true;
        }
        else {
            Logger.log("checkNeedSyncDate day oldtime = " + oldtime + " curTime = " + curTime + " different = " + different);
        }

        return isNeedToUpdate;
    }


    /**
     * Returns DAY when there is no stored day stamp for the type, or when it differs from today's
     * "yyyyMMdd" stamp; otherwise it returns NULL, meaning today's sync is already recorded.
     */
    public DateType checkNeedSyncDate(SyncType type) {
        DateType dateType = DateType.NULL;

        String SyncDate = getSyncDateTime(type);
        String currentTime = getCurrentTime();

        // The empty default from getSyncDateTime is handled here, before the parse in
        // checkUpdateByDay could fail on "".
        if (StringUtil.isNullOrEmpty(SyncDate)) {
            dateType = DateType.DAY;
        }
        else {

            if (checkUpdateByDay(SyncDate, currentTime)) {
                dateType = DateType.DAY;
            }

        }


        return dateType;
    }




    /**
     * Local time formatted with Locale.US, so the digits stay ASCII whatever the device language.
     */
    public String getDate() {

        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHH:mm:ss", Locale.US);
        return simpleDateFormat.format(calendar.getTime());
    }



    /**
     * Defaults to true, so a fresh install reports a first sync until UpdateFirstTimeSync(false)
     * is saved.
     */
    public boolean IsFirstTimeSync() {
        boolean isFirstTimeSync = settings.getBoolean(WRISTBAND_FIRSTTIME_SYNC, true);

        Logger.log("isFirstTimeSync = " + isFirstTimeSync);

        return  isFirstTimeSync;
    }

    public void UpdateFirstTimeSync( boolean isFirstTimeSync) {
        SharedPreferences.Editor PE = settings.edit();
        PE.putBoolean(WRISTBAND_FIRSTTIME_SYNC, isFirstTimeSync);
        Logger.log("WRISTBAND_FIRSTTIME_SYNC " + isFirstTimeSync);
        PE.commit();
    }

    /**
     * Null and "" are both stored as "", so getSerialNo never returns null and callers test for
     * emptiness with StringUtil.isNullOrEmpty.
     */
    public void SaveSerialNo(String serialNumber) {
        SharedPreferences.Editor PE = settings.edit();
        Logger.log(" come here");
        if (serialNumber != null && !serialNumber.equals("")) {
            PE.putString(WRISTBAND_SERIAL_NO, serialNumber);
        }
        else {
            PE.putString(WRISTBAND_SERIAL_NO, "");
        }
        PE.commit();

    }

    private String getSerialNo() {
        return settings.getString(WRISTBAND_SERIAL_NO, "");
    }

    /**
     * sendMessage queues the work on this Handler's Looper, so updateStatusToServer runs later on
     * that thread rather than inside the caller.
     */
    Handler updateStatusToServerHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be a WristbandStatus; every sender in this class builds one.
            WristbandStatus w = (WristbandStatus) msg.obj;
            updateStatusToServer(w);
        }
    };

    /**
     * Stores the serial number, marks the status as pending, and then asks the SDK for the active
     * device again before building the request.
     */
    private void updateStatusToServer( final WristbandStatus wristbandStatus) {
        Logger.log("updateStatusToServer serialNo = " + wristbandStatus.serialNo + " status = " + wristbandStatus.status
        + " status: 1-绑定手环 0-解除绑定手环");

        // A serial number that came from the device is kept here, so the next call to the public
        // updateStatusToServer finds it in preferences.
        SaveSerialNo(wristbandStatus.serialNo);

        wristbandStatus.SaveWristbandStatus(false);
        BlindWristBandAPI api = new BlindWristBandAPI(wristbandStatus.activity);
        HashMap<String, String> params = new HashMap<String, String>();

        Device d = WalkingSdkManager.instance().requestActiveDeviceConnection();
        // With no active device, no request is sent; the callback gets an empty response and the
        // stored status stays pending.
        if (d == null) {
            if (mFunctionCallBack != null) {
                mFunctionCallBack.onFinish("");
            }
            return;
        }
        // The phone pseudo-device is recognised by its "PHONE" uuid and is sent with an empty
        // address.
        if(d.getUuid().equals("PHONE")){
            Logger.log("PHONE");
            params.put("address", "");
        }else {
            params.put("address", d.getAddress());
        }
        // The same serial number fills both serialNo and blindSn, and status is sent as its
        // decimal text.
        params.put("serialNo", wristbandStatus.serialNo);
        params.put("status", wristbandStatus.status+"");
        params.put("blindSn", wristbandStatus.serialNo);
        params.put("uuid",d.getUuid());

        api.setParams(params);

        api.setApiDataResponeInterface(new APIDataResponeInterface() {

            @Override
            public void onResponse(String response) {
                Logger.log("updateStatusToServer response:"+response);
                Gson gson = new Gson();
                // A body that is not valid JSON makes fromJson throw before the callback and the
                // status save below run.
                BlindWristBand blindWristBand = gson.fromJson(response, BlindWristBand.class);

                // The callback gets the raw response before the success flag is saved, so code run
                // from it still sees the pending status.
                if (mFunctionCallBack != null) {
                    mFunctionCallBack.onFinish(response);
                }

                // Only errorCode 0 counts as success; a null parse result or any other code keeps
                // isSuccess false.
                if (blindWristBand != null && blindWristBand.getErrorCode() == 0) {
                    wristbandStatus.SaveWristbandStatus(true);
                }
                else {
                    wristbandStatus.SaveWristbandStatus(false);
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A network error only reaches the callback; the WristbandStatus stays at the
                // pending state saved before the request.
                Logger.log("updateStatusToServer error:"+error.getMessage());

                if (mFunctionCallBack != null) {
                    mFunctionCallBack.onError(error);
                }
            }
        });
        api.getAPIData();
    }


    /**
     * A null activity returns at once without calling the callback. Otherwise the stored serial
     * number is used if present; if not, the active device's serial number is used, and that value
     * is saved once the request is built.
     */
    public void updateStatusToServer(Activity activity, int status) {
        if (activity == null) {
            return;
        }
        // Reads the helper's own file by its literal name and key only to log the stored serial
        // number; the value is not used.
        SharedPreferences idtSP = context.getSharedPreferences("wristbandapphelper_abc", Context.MODE_PRIVATE);
        idtSP.getString("WRISTBAND_SERIAL_NO","fail");
        Logger.log("SP" + idtSP.getString("WRISTBAND_SERIAL_NO","fail"));

        String serialNo = getSerialNo();
        Logger.log("SerialNO" + serialNo);

        Logger.log("updateStatusToServer serialNo = " + serialNo);
        // A stored serial number is enough to queue the upload without asking the SDK for a device
        // here.
        if (!StringUtil.isNullOrEmpty(serialNo)) {
            Message msg = new Message();
            msg.obj = new WristbandStatus(serialNo, status, activity);
            Logger.log("updateStatusToServer serialNo!= null   device.getSerialNo() = " + serialNo);
            updateStatusToServerHandler.sendMessage(msg);
        }
        else {
            // Without a stored serial number, a pending entry with an empty serial number is
            // written to the general file first.
            WristbandStatus wristbandStatus = new WristbandStatus("", status, activity);
            wristbandStatus.SaveWristbandStatus(false);

            Device device = null;
            device = WalkingSdkManager.instance().requestActiveDeviceConnection();
            if (device != null) {
                Logger.log( "updateStatusToServer serialNo device " +  device + " device.getSerialNo() = " +  device.getSerialNo() + " Type = " + device.getDeviceType());
                // Both this branch and the one below queue a message with the device's serial
                // number, which may be null; SaveSerialNo then stores a null as "".
                if (device.getDeviceType().intValue() == DeviceType.IDT.getValue() && getWristbandIsIDTMode() && device.getSerialNo() != null) {
                    Logger.log( "device.getSerialNo() = " + device.getSerialNo());
                    Message msg = new Message();
                    msg.obj = new WristbandStatus(device.getSerialNo(), status, activity);
                    Logger.log( "disconnect " + status);
                    updateStatusToServerHandler.sendMessage(msg);
                }
                else {
                    Logger.log( "disconnect 234" + status);
                    Message msg = new Message();
                    msg.obj = new WristbandStatus(device.getSerialNo(), status, activity);

                    updateStatusToServerHandler.sendMessage(msg);
                }
            }
            else {

                // With no stored serial number and no active device, nothing is sent and the
                // callback receives an empty response.
                if (mFunctionCallBack != null) {
                    mFunctionCallBack.onFinish("");
                }

            }


        }
    }

    /**
     * Replaces any earlier callback; passing null turns notifications off.
     */
    public void setFunctionCallBack(FunctionCallBack functionCallBack) {
        this.mFunctionCallBack = functionCallBack;
    }


    /**
     * Returns true when the given device's address appears in the SDK's latest scan results. The
     * device must be non-null because its fields are read at once, and the Context argument is not
     * used.
     */
    public boolean checkOldDeviceIsExist(Context c, WristbandDevice latestConnectedDevice) {
        boolean isIsExist = false;


        // The scan result is cast to ArrayList, so the SDK must return that concrete type or the
        // cast throws ClassCastException.
        ArrayList<WristbandDevice> deviceArrayList = (ArrayList<WristbandDevice>) WalkingSdkManager.instance().getScanWristbandDevice();

        Logger.log("Old device name = " +  latestConnectedDevice.deviceName + " Address " + latestConnectedDevice.deviceAddress);
        if (deviceArrayList != null && !deviceArrayList.isEmpty()) {

            // Colons are stripped from both sides, so "1A:2B" matches "1A2B". The match stays
            // case-sensitive, so "1a:2b" does not match "1A:2B".
            String deviceA = latestConnectedDevice.deviceAddress.replace(":","");

            for (WristbandDevice d : deviceArrayList) {
                Logger.log("Search device name = " + d.deviceName + " address " + d.deviceAddress);
                String deviceB = d.deviceAddress.replace(":","");

                if (deviceA.equals(deviceB)) {
                    isIsExist = true;
                    break;
                }
            }


            if (isIsExist) {
                Logger.log("Check Old Device IsExist");
            }
            else {
                Logger.log("Not Check Old Device IsExist");
            }

        }
        else {
            Logger.log("Not Check Old Device IsExist");
        }

        return isIsExist;
    }


    /**
     * Defaults to true, so the right hand is reported until saveHandModeIsRight stores LEFT.
     */
    public Profile.Hand getHandModeIsRight() {
        boolean isHandModeIsRight = settings.getBoolean(WRISTBAND_HAND_MDOE, true);

        Logger.log("hand getHandModeIsRight = " + isHandModeIsRight);

        return isHandModeIsRight ? Profile.Hand.RIGHT : Profile.Hand.LEFT;
    }

    public void saveHandModeIsRight(Profile.Hand hand) {
        SharedPreferences.Editor PE = settings.edit();
        // Only RIGHT stores true; LEFT and null both store false and read back as LEFT.
        if (hand == Profile.Hand.RIGHT) {
            Logger.log("hand setHandModeIsRight = true");
            PE.putBoolean(WRISTBAND_HAND_MDOE, true);
        }
        else {
            Logger.log("hand setHandModeIsRight = false");
            PE.putBoolean(WRISTBAND_HAND_MDOE, false);
        }
        PE.commit();
    }



    /**
     *
     * can enable wrist band for android 4.3 or later
     * */

    public boolean canEnableWristband() {

        // StartWristband and StopWristband both check this first, so on older versions they never
        // touch a wristband device.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;

    }

}
