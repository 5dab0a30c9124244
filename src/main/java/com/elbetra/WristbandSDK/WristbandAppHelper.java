/*
 * Keeps wristband settings in a private SharedPreferences file and drives the walking SDK's
 * real-time step counting and the server bind/unbind call. Mode flags decide whether
 * StartWristband and StopWristband address the IDT wristband or the phone. Sync stamps written by
 * SaveSyncDate are read back by checkNeedSyncDate to decide whether a new day's sync is due.
 * Binding starts at the public updateStatusToServer, which takes a serial number from preferences
 * or from the active device and posts a WristbandStatus through a Handler; the private overload
 * then sends the request and reports through the FunctionCallBack set beforehand. Connection state
 * is static, so every instance shares it.
 */
package com.elbetra.WristbandSDK;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.android.volley.VolleyError;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.wristband.idt.WristbandDevice;
import com.google.gson.Gson;
import com.elbetra.Community.GsonModel.BlindWristBand;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.BlindWristBandAPI;
import com.elbetra.tool.FunctionCallBack;
import com.elbetra.tool.LogUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class WristbandAppHelper {
	private static String tag = "WristbandAppHelper";

	public static enum DateType {
		HOUR, DAY, NULL
	};

	public static enum SyncType {
		Sleeping, Step, All
	};
	
	public static enum WristbandConnectedType {
		CONNECTED, DISCONNECTED, CONNECTING
	}

	/**
	 * Preference keys in the helper's own file; the sleep and step pairs hold a full
	 * "yyyyMMddHH:mm:ss" stamp and a day-only "yyyyMMdd" stamp, and the week-day key holds the
	 * full stamp with a day-of-week digit appended.
	 */
	private static String WRISTBAND_SYNC_DATE_SLEEP = "WRISTBAND_SYNC_DATE_SLEEP";
	private static String WRISTBAND_SYNC_DATE_STEP = "WRISTBAND_SYNC_DATE_STEP";
	private static String WRISTBAND_SYNC_DATE_BY_TIME_SLEEP = "WRISTBAND_SYNC_DATE_BY_TIME_SLEEP";
	private static String WRISTBAND_SYNC_DATE_BY_TIME_STEP = "WRISTBAND_SYNC_DATE_BY_TIME_STEP";
	private static String WRISTBAND_SYNC_DATE_BY_WEEK_DAY = "WRISTBAND_SYNC_DATE_BY_WEEK_DAY";

	private static String WRISTBAND_HAND_MDOE = "WRISTBAND_HAND_MDOE";
	private static String WRISTBAND_SERIAL_NO = "WRISTBAND_SERIAL_NO";

	private static String WRISTBAND_FIRSTTIME_SYNC = "WRISTBAND_FIRSTTIME_SYNC";
	private static String WRISTBAND_OLD_USER_ID = "WRISTBAND_OLD_USER_ID";
	private static String WRISTBAND_OLD_ISWRISTBANDMODE = "WRISTBAND_OLD_ISWRISTBANDMODE";

	/**
	 * Static, so it is shared across all helper instances and is only kept in step through
	 * setIsConnectedWristbandStatus.
	 */
	private static boolean isConnectedWristband = false;
	
	private static WristbandConnectedType connectedWristbandStatus = WristbandConnectedType.DISCONNECTED;
	
	
	public static WristbandConnectedType getConnectedWristbandStatus() {
		return connectedWristbandStatus;
	}

	/**
	 * Stores the three-way state and derives the boolean from it: only CONNECTED gives true, while
	 * CONNECTING counts as not connected.
	 */
	public static void setIsConnectedWristbandStatus(
			WristbandConnectedType wristbandConnectedStatus) {
		WristbandAppHelper.connectedWristbandStatus = wristbandConnectedStatus;
		switch(wristbandConnectedStatus){
		case CONNECTED:
			isConnectedWristband = true;
			break;
		case DISCONNECTED:
			isConnectedWristband = false;
			break;
		case CONNECTING:
			isConnectedWristband = false;
			break;
		default:
			isConnectedWristband = false;
			break;
		}
	}

 

	/**
	 * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
	 * thread that created this helper; each message's obj must be a WristbandStatus or the cast
	 * fails.
	 */
	Handler updateStatusToServerHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			final WristbandStatus wristbandStatus = (WristbandStatus) msg.obj;

			updateStatusToServer(wristbandStatus);

		}
	};

	/**
	 * Bind-request state for one serial number, persisted in the activity's login preferences file
	 * rather than in the helper's own file.
	 */
	public static class WristbandStatus {
		public WristbandStatus(String sequenceNum, int status,
				Activity activity) {
			super();
			this.serialNo = sequenceNum;
			this.status = status;
			this.activity = activity;
			settings = activity.getSharedPreferences(
					login.SHARE_PREF_KEY, 0);
		}
		public WristbandStatus(Activity activity) {
			this.activity = activity;
			settings = activity.getSharedPreferences(
					login.SHARE_PREF_KEY, 0);
		}
		String serialNo;
		int status;
		public static final String KEY_SERIAL_NO = "KEY_SERIAL_NO";
		public static final String KEY_STATUS = "KEY_STATUS";
		public static final String KEY_SUCCESS = "KEY_SUCCESS";

		boolean isSuccess = false;
		boolean isProcessing = false;
		SharedPreferences settings;

		Activity activity;

		public String getSequenceNum() {
			return serialNo;
		}

		public void setSequenceNum(String sequenceNum) {
			this.serialNo = sequenceNum;
		}

		public int getStatus() {
			return status;
		}

		public boolean IsSuccess() {
			return isSuccess;
		}

		public boolean IsProcessing() {
			return isProcessing;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		/**
		 * Passing false marks the request as pending (isProcessing true); passing true clears it,
		 * so the two flags are always opposites after this call.
		 */
		public void SaveWristbandStatus(boolean isSuccess) {
			LogUtil.i(tag, " SaveWristbandStatus isSuccess = " + isSuccess);
			this.isProcessing = !isSuccess;
			this.isSuccess = isSuccess;
			SaveWristbandStatus(serialNo, status, isSuccess);
		}

		private void SaveWristbandStatus(String serialNo, int status,
				boolean isSuccess) {
			final SharedPreferences.Editor PE = settings.edit();
			PE.putString(KEY_SERIAL_NO, serialNo);
			PE.putInt(KEY_STATUS, status);
			PE.putBoolean(KEY_SUCCESS, isSuccess);
			PE.commit();
		}

		/**
		 * Reloads the last saved request; with nothing stored it yields an empty serial, status 0
		 * and isSuccess true, so a missing record reads as nothing outstanding.
		 */
		public void getWristbandStatusBySharePreference() {
			serialNo = settings.getString(KEY_SERIAL_NO, "");
			status = settings.getInt(KEY_STATUS, 0);
			isSuccess = settings.getBoolean(KEY_SUCCESS, true);

			LogUtil.i(tag, " getWristbandStatusBySharePreference isSuccess = "
					+ isSuccess + " serialNo " + serialNo + " status  " + status);

		}

	}

	public static void Log(String message) {
		Log.i("WristBand SDK", message);
	}

	Context context;

	final SharedPreferences settings;
	private static String SHARE_PREF_KEY = "wristbandapphelper_abc";
	public static int LOG_WRISTBANT = 1;
	public static int UNLOG_WRISTBANT = 0;

	/**
	 * Opens the helper's private preferences once; every getter and saver below uses this same
	 * file.
	 */
	public WristbandAppHelper(Context ctx) {
		context = ctx;
		settings = context.getSharedPreferences(SHARE_PREF_KEY,
				Context.MODE_PRIVATE);
	}
	
	/**
	 * Records the user together with the current persistent IDT mode, so getWristbandLoutUser can
	 * tell whether that user was on a wristband.
	 */
	public void SaveWristbandLoutUser(String userId) {
		final SharedPreferences.Editor PE = settings.edit();
		PE.putString(WRISTBAND_OLD_USER_ID, userId);
		PE.putBoolean(WRISTBAND_OLD_ISWRISTBANDMODE,
				getWristbandIsIDTMode());
		PE.commit();
	}
	
	/**
	 * Returns the saved user only when the stored mode was IDT and the id is non-empty; otherwise
	 * null, including when nothing was ever saved.
	 */
	public String getWristbandLoutUser() {
		settings.edit();
		String userId = settings.getString(WRISTBAND_OLD_USER_ID, "");
		boolean isWristband = settings.getBoolean(WRISTBAND_OLD_ISWRISTBANDMODE, false);
		LogUtil.i(tag, "userId  = " + userId + " isWristband "+isWristband);
		if (isWristband == false || userId.isEmpty()) {
			userId = null;
		}
		return userId;
	}

	/**
	 * Save Wristband Mode
	 * 
	 */

	public void SaveWristbandMode(boolean isWristbandMode) {
		// Writes the real-time flag first, so the mode used by StartWristband follows this choice,
		// then stores the persistent flag; both calls raise MainActivity.isChangedDevcie.
		SaveWristbandModeRealTime(isWristbandMode);
		MainActivity.isChangedDevcie = true; 
		final SharedPreferences.Editor PE = settings.edit();
		PE.putBoolean("WristbandPhoneOrDevice", isWristbandMode);
		PE.commit();
	}

	/**
	 * Reads the persistent mode; false, the default when unset, means the phone rather than the
	 * wristband.
	 */
	public boolean getWristbandIsIDTMode() {
		boolean isIDTMode = settings.getBoolean("WristbandPhoneOrDevice", false);
		LogUtil.i(tag, " isIDTMode " + isIDTMode);
		return isIDTMode;
	}
	
	/**
	 * Separate key from the persistent mode, so real-time counting can be switched without
	 * changing the saved choice.
	 */
	public void SaveWristbandModeRealTime(boolean isWristbandMode) {
		MainActivity.isChangedDevcie = true;
		final SharedPreferences.Editor PE = settings.edit();
		PE.putBoolean("WristbandPhoneOrDeviceRealTime", isWristbandMode);
		PE.commit();
		
		LogUtil.i(tag, " WristbandPhoneOrDeviceRealTime " + isWristbandMode);
	}
	
	public boolean getWristbandIsIDTModeRealTime() {
		boolean isIDTMode = settings.getBoolean("WristbandPhoneOrDeviceRealTime", false);
		LogUtil.i(tag, " isIDTMode realtime " + isIDTMode);
		return isIDTMode;
	}

	public com.zenmeria.walking.sdk.WalkingSdkManager getWalkingSdkManager() {
		WalkingSdkManager mgr = WalkingSdkManager.getInstance(context);
		return mgr;
	}

	/**
	 * Rewrites the real-time flag with the value just read, then starts real-time steps for IDT
	 * when it is true and for PHONE otherwise.
	 */
	public void StartWristband() {
		WalkingSdkManager mgr = WalkingSdkManager.getInstance(context);
		if (getWristbandIsIDTModeRealTime()) {
			SaveWristbandModeRealTime(true);
			mgr.startRealTimeSteps(DeviceType.IDT);
			android.util.Log.i("", "RealtimeSteps() start = IDT");
		} else {
			SaveWristbandModeRealTime(false);
			mgr.startRealTimeSteps(DeviceType.PHONE);
			android.util.Log.i("", "RealtimeSteps() start = PHONE");
		}

	}

	/**
	 * Stops whichever type the real-time flag names now; if the flag was changed after
	 * StartWristband, this targets the new type.
	 */
	public void StopWristband() {
		WalkingSdkManager mgr = WalkingSdkManager.getInstance(context);
		if (getWristbandIsIDTModeRealTime()) {
			mgr.stopRealTimeSteps(DeviceType.IDT);
			android.util.Log.i("", "RealtimeSteps() = stopRealTimeSteps IDT");
		} else {
			mgr.stopRealTimeSteps(DeviceType.PHONE);
			android.util.Log.i("", "RealtimeSteps() = stopRealTimeSteps PHONE");
		}
	}

	

	/**
	 * Save Wristband Address
	 * 
	 */

	public void SaveLatestDeviceInfo(WristbandDevice device) {

		// A null device clears the saved name and address and also empties the stored serial
		// number, so a later bind request must fetch the serial from the active device.
		if (device == null) {
			device = new WristbandDevice();
			device.deviceName = "";
			device.deviceAddress = "";

			SaveSerialNo("");
		}

		final SharedPreferences.Editor PE = settings.edit();
		PE.putString("WristbandDeviceName", device.deviceName);
		PE.putString("WristbandDeviceAddress", device.deviceAddress);
		PE.commit();
	}

	/**
	 * Returns null when no address is stored, which is also the result after saving a null device;
	 * the name alone is never enough.
	 */
	public WristbandDevice GetLatestDeviceInfo() {

		String name = settings.getString("WristbandDeviceName", "");
		String address = settings.getString("WristbandDeviceAddress", "");

		WristbandDevice device = null;

		if (address != null && !address.isEmpty()) {
			device = new WristbandDevice();
			device.deviceName = name;
			device.deviceAddress = address;
		}

		return device;
	}

	/**
	 * Same clearing rule as SaveLatestDeviceInfo, but under separate keys so the previous device
	 * survives a new latest device.
	 */
	public void SaveOldDeviceInfo(WristbandDevice device) {

		if (device == null) {
			device = new WristbandDevice();
			device.deviceName = "";
			device.deviceAddress = "";

			SaveSerialNo("");
		}

		final SharedPreferences.Editor PE = settings.edit();
		PE.putString("WristbandOldDeviceName", device.deviceName);
		PE.putString("WristbandOldDeviceAddress", device.deviceAddress);
		PE.commit();

		LogUtil.i(tag, "old device device.deviceName = " + device.deviceName
				+ " device.deviceAddress " + device.deviceAddress);
	}

	public WristbandDevice GetOldDeviceInfo() {

		String name = settings.getString("WristbandOldDeviceName", "");
		String address = settings.getString("WristbandOldDeviceAddress", "");

		WristbandDevice device = null;

		if (address != null && !address.isEmpty()) {
			device = new WristbandDevice();
			device.deviceName = name;
			device.deviceAddress = address;
		}

		return device;
	}

	/**
	 * Save Wristband Sync Date
	 * 
	 */

	public void SaveSyncDate(SyncType syncType) {

		final SharedPreferences.Editor PE = settings.edit();
		switch (syncType) {
		case Sleeping:

			PE.putString(WRISTBAND_SYNC_DATE_SLEEP, getDate());

			PE.putString(WRISTBAND_SYNC_DATE_BY_TIME_SLEEP, getCurrentTime());

			break;
		case Step:

			PE.putString(WRISTBAND_SYNC_DATE_STEP, getDate());

			PE.putString(WRISTBAND_SYNC_DATE_BY_TIME_STEP, getCurrentTime());

			PE.putString(WRISTBAND_SYNC_DATE_BY_WEEK_DAY,
					getDisplayLoadingSyncDateTime());
			break;
		case All:

			PE.putString(WRISTBAND_SYNC_DATE_SLEEP, getDate());

			PE.putString(WRISTBAND_SYNC_DATE_STEP, getDate());

			PE.putString(WRISTBAND_SYNC_DATE_BY_TIME_STEP, getCurrentTime());

			PE.putString(WRISTBAND_SYNC_DATE_BY_WEEK_DAY,
					getDisplayLoadingSyncDateTime());
			break;
		default:
			break;
		}
		PE.commit();

	}

	/**
	 * Returns only the day stamp yyyyMMdd, so comparisons built on it ignore the time of day.
	 */
	private String getCurrentTime() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
		String currentDateandTime = sdf.format(new Date());
		return currentDateandTime;
	}

	/**
	 * Full stamp followed by Calendar.DAY_OF_WEEK, a digit from 1 for Sunday to 7 for Saturday; on
	 * a Wednesday the string ends in "4".
	 */
	private String getDisplayLoadingSyncDateTime() {

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHH:mm:ss", Locale.US);
		String strDate = simpleDateFormat.format(calendar.getTime());

		return strDate + String.valueOf(calendar.get(Calendar.DAY_OF_WEEK));

	}

	/**
	 * All and any other value read the step key, so step sync dates stand for a full sync.
	 */
	public String getSyncDate(SyncType syncType) {
		String syncNeedDate = "";
		switch (syncType) {
		case Sleeping:

			syncNeedDate = settings.getString(WRISTBAND_SYNC_DATE_SLEEP, "");
			break;
		case Step:
		case All:
			syncNeedDate = settings.getString(WRISTBAND_SYNC_DATE_STEP, "");
			break;
		default:
			syncNeedDate = settings.getString(WRISTBAND_SYNC_DATE_STEP, "");
			break;
		}

		return syncNeedDate;
	}

	/**
	 * Returns a day stamp written by SaveSyncDate, or an empty string when that sync type was
	 * never saved.
	 */
	public String getSyncDateTime(SyncType syncType) {
		String syncDateTime = "";
		switch (syncType) {
		case Sleeping:

			syncDateTime = settings.getString(WRISTBAND_SYNC_DATE_BY_TIME_SLEEP,
					"");
			break;
		case Step:
		case All:
			syncDateTime = settings.getString(WRISTBAND_SYNC_DATE_BY_TIME_STEP,
					"");
			break;
		default:
			syncDateTime = settings.getString(WRISTBAND_SYNC_DATE_BY_TIME_STEP,
					"");
			break;
		}

		return syncDateTime;
	}

	public String getSyncDateTimeForLoadingDialog() {
		return settings.getString(WRISTBAND_SYNC_DATE_BY_WEEK_DAY, "");
	}

	/**
	 * Parses both stamps as numbers and returns true only when the difference exceeds 60; a
	 * difference of exactly 60 returns false and is logged.
	 */
	private boolean checkUpdateByHour(String syncTime, String currentTime) {

		long oldtime = Long.parseLong(syncTime);
		long curTime = Long.parseLong(currentTime);
		long different = curTime - oldtime;

		boolean result = false;

		if (different > 60) {
			result = true;
		} else {

			LogUtil.i(tag, "checkNeedSyncDate hour oldtime = " + oldtime
					+ " curTime = " + curTime + " different = " + different);
		}

		return result;
	}

	/**
	 * The decision uses string equality only; the parsed numbers feed the log, yet parsing still
	 * runs first, so both strings must be numeric.
	 */
	private boolean checkUpdateByDay(String syncTime, String currentTime) {
		long oldtime = Long.parseLong(syncTime);
		long curTime = Long.parseLong(currentTime);
		long different = curTime - oldtime;

		boolean result = false;

		if (!syncTime.equals(currentTime)) {
			result = true;
		} else {

			LogUtil.i(tag, "checkNeedSyncDate day oldtime = "
					+ String.valueOf(oldtime) + " curTime = "
					+ String.valueOf(curTime) + " different = "
					+ String.valueOf(different));
		}

		return result;

	}

	/**
	 * Starts from DAY, so a sync is requested when no day stamp is stored; with a stamp, an equal
	 * day gives NULL (nothing to do) and any other day gives DAY.
	 */
	public DateType checkNeedSyncDate(SyncType syncType) {

		DateType dateType = DateType.DAY;

		String syncTime = getSyncDateTime(syncType);
		String currentTime = getCurrentTime();
		if (syncTime != "") {

			dateType = checkUpdateByDay(syncTime, currentTime) ? DateType.DAY
					: DateType.NULL;
		}

		return dateType;
	}

	/**
	 * Date and time joined without a separator, as in the week-day string before its digit.
	 */
	public String getDate() {

		Calendar calendar = Calendar.getInstance();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyyMMddHH:mm:ss", Locale.US);
		String strDate = simpleDateFormat.format(calendar.getTime());

		return strDate;

	}

	/**
	 * Defaults to true until UpdateFirstTimeSync stores false.
	 */
	public boolean IsFirstTimeSync() {
		boolean isFirstTimeSync = settings.getBoolean(WRISTBAND_FIRSTTIME_SYNC,
				true);
		LogUtil.i(tag, "isFirstTimeSync = " + isFirstTimeSync);
		return isFirstTimeSync;
	}

	public void UpdateFirstTimeSync(boolean isFirstTimeSync) {
		final SharedPreferences.Editor PE = settings.edit();
		PE.putBoolean(WRISTBAND_FIRSTTIME_SYNC, isFirstTimeSync);
		LogUtil.i(tag, "WRISTBAND_FIRSTTIME_SYNC " + isFirstTimeSync);
		PE.commit();
	}

	/**
	 * A null serial is stored as an empty string, so getSerialNo never returns null.
	 */
	private void SaveSerialNo(String serialNo) {

		final SharedPreferences.Editor PE = settings.edit();
		android.util.Log.e("updateStatusToServer", " come here");
		if (serialNo == null) {

			PE.putString(WRISTBAND_SERIAL_NO, "");
		} else {
			PE.putString(WRISTBAND_SERIAL_NO, serialNo);
		}

		PE.commit();
	}

	private String getSerialNo() {
		return settings.getString(WRISTBAND_SERIAL_NO, "");
	}

	/**
	 * Update blind wristband to server
	 * 
	 */
	private void updateStatusToServer(final WristbandStatus wristbandStatus) {

		LogUtil.e("BlindWristBandAPI", "updateStatusToServer serialNo = "
				+ wristbandStatus.serialNo + " status = "
				+ wristbandStatus.status
				+ " status: 1-\u7ed1\u5b9a\u624b\u5e26 0-\u89e3\u9664\u7ed1\u5b9a\u624b\u5e26");

		SaveSerialNo(wristbandStatus.serialNo);

		wristbandStatus.SaveWristbandStatus(false);

		BlindWristBandAPI api = new BlindWristBandAPI(wristbandStatus.activity);
		HashMap<String, String> params = new HashMap<String, String>();
		// The serial is sent twice, under serialNo and blindSn, next to the device address, uuid
		// and status.
		params.put("serialNo", wristbandStatus.serialNo);

		WalkingSdkManager mgr = WalkingSdkManager.getInstance(context);
		// Without an active device connection, the callback reports onFinish("") and no request
		// is sent.
		Device d = mgr.requestActiveDeviceConnection();
		if (d == null) {
			if (mFunctionCallBack != null) {
				mFunctionCallBack.onFinish("");
			}
			return;
		}
		android.util.Log.e("blind wristband", d.getAddress() + "");
		params.put("address", d.getAddress());

		params.put("status", wristbandStatus.status + "");
		params.put("blindSn", wristbandStatus.serialNo);
		params.put("uuid",d.getUuid());

		api.setParams(params);
		api.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String json) {

				LogUtil.e("BlindWristBandAPI", "updateStatusToServer response:"
						+ json);

				// The callback receives the raw response before the outcome is saved; only a
				// parsed body with error code 0 marks the request successful.
				Gson gson = new Gson();
				BlindWristBand blindWristBand = gson.fromJson(json,
						BlindWristBand.class);

				if (mFunctionCallBack != null) {
					mFunctionCallBack.onFinish(json);
				}

				if (blindWristBand != null && blindWristBand.getErrorCode() == 0) {

					wristbandStatus.SaveWristbandStatus(true);

				} else {

					wristbandStatus.SaveWristbandStatus(false);

				}
			}

			// Network errors only reach the callback; the saved status stays pending.
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.e("BlindWristBandAPI", "updateStatusToServer error:"
						+ error.getMessage());

				if (mFunctionCallBack != null) {
					mFunctionCallBack.onError(error);
				}
			}
		});
		api.getAPIData();

	}

	/**
	 * @param activity
	 * @param status 1綁定 0 解除
	 */
	public void updateStatusToServer(Activity activity, int status) {

		if (activity != null) {

			SharedPreferences idtSP = context.getSharedPreferences(
					SHARE_PREF_KEY, Context.MODE_PRIVATE);

			idtSP.getString(WRISTBAND_SERIAL_NO, "fail");
			android.util.Log.e("updateStatusToServer", "SP"
					+ idtSP.getString(WRISTBAND_SERIAL_NO, "fail"));
			WalkingSdkManager mgr = WalkingSdkManager.getInstance(activity);

			// A serial kept from an earlier save takes priority over asking the active device.
			String serialNo = getSerialNo();

			android.util.Log.e("updateStatusToServer", "SerialNO" + serialNo);

			LogUtil.i("updateStatusToServer", "updateStatusToServer serialNo = "
					+ serialNo);

			// The request itself runs later in the Handler, on its thread, not inside this call.
			if (serialNo != null && !serialNo.isEmpty()) {

				Message msg = new Message();
				msg.obj = new WristbandStatus(serialNo, status, activity);
				LogUtil.i("updateStatusToServer",
						"updateStatusToServer serialNo!= null   device.getSerialNo() = "
								+ serialNo);

				updateStatusToServerHandler.sendMessage(msg);

			} else {

				// Without a saved serial, a pending record with an empty serial is written before
				// the device is queried.
				WristbandStatus wristbandStatus = new WristbandStatus("",
						status, activity);
				wristbandStatus.SaveWristbandStatus(false);

				com.zenmeria.walking.sdk.data.Device device = mgr
						.requestActiveDeviceConnection();
				LogUtil.i("updateStatusToServer", "updateStatusToServer device = " + device);
				if (device != null) {
					android.util.Log.e("updateStatusToServer", device.getSerialNo()+"  "+device.getDeviceType()+"  "+getWristbandIsIDTMode());
				}

				if (device != null) {

					LogUtil.i("updateStatusToServer", "updateStatusToServer serialNo device " + device+" device.getSerialNo() = "+device.getSerialNo()+" Type = "+device.getDeviceType());
					// Posts a request only for device type 1 with the persistent IDT mode on and a
					// non-null serial; every other case ends with onFinish("").
					if (device.getDeviceType() == 1 && getWristbandIsIDTMode() == true
							&& device.getSerialNo() != null) {

						LogUtil.i(tag, "device.getSerialNo() = "
								+ device.getSerialNo());

						Message msg = new Message();
						msg.obj = new WristbandStatus(device.getSerialNo(), status,
								activity);

						android.util.Log.e("updateStatusToServer", "disconnect "+status);
						updateStatusToServerHandler.sendMessage(msg);
					} else {

						android.util.Log.e("updateStatusToServer", "disconnect 234"+status);
						if (mFunctionCallBack != null) {
							mFunctionCallBack.onFinish("");
						}
					}

				}else{
					
					if (mFunctionCallBack != null) {
						mFunctionCallBack.onFinish("");
					}
				}

			}
		}
	}

	/**
	 * May be null; every use checks it. It receives the response text, an empty string when
	 * nothing was sent, or the Volley error.
	 */
	FunctionCallBack mFunctionCallBack;

	public void setFunctionCallBack(FunctionCallBack mFunctionCallBack) {
		this.mFunctionCallBack = mFunctionCallBack;
	}

	/**
	 * Both device and its deviceAddress must be non-null since they are dereferenced. Addresses
	 * are compared with colons removed, so the same hex digits with and without colons match; the
	 * first match returns true, and a null or empty scan list gives false.
	 */
	public boolean checkOldDeviceIsExist(Context ctx, WristbandDevice device) {

		WalkingSdkManager mgr = WalkingSdkManager.getInstance(ctx
				.getApplicationContext());
		ArrayList<WristbandDevice> wristbandDevices = (ArrayList<WristbandDevice>) mgr
				.getScanWristbandDevice();

		LogUtil.i(tag, "Old device name = " + device.deviceName + " Address "
				+ device.deviceAddress);
		if (wristbandDevices != null) {

			if (!wristbandDevices.isEmpty()) {

				String deviceA = device.deviceAddress.replace(":", "");

				for (WristbandDevice searchDevice : wristbandDevices) {

					LogUtil.i(tag, "Search device name = "
							+ searchDevice.deviceName + " address "
							+ searchDevice.deviceAddress);

					final String searchAddress = searchDevice.deviceAddress
							.replace(":", "");

					if (deviceA.equals(searchAddress)) {
						LogUtil.e(tag, "Check Old Device IsExist");
						return true;
					}

				}

			}

		}

		LogUtil.e(tag, "Not Check Old Device IsExist");
		return false;

	}

	/**
	 * Hand mode is Left or Right
	 * 
	 */
	public Profile.Hand getHandModeIsRight() {

		boolean isRight = settings.getBoolean(WRISTBAND_HAND_MDOE, true);
		LogUtil.i(tag, "hand getHandModeIsRight = " + isRight);
		return isRight ? Profile.Hand.RIGHT : Profile.Hand.LEFT;
	}

	/**
	 * Any value other than RIGHT, null included, is stored as left.
	 */
	public void saveHandModeIsRight(Profile.Hand hand) {

		final SharedPreferences.Editor PE = settings.edit();
		if (hand == Profile.Hand.RIGHT) {
			LogUtil.i(tag, "hand setHandModeIsRight = true");
			PE.putBoolean(WRISTBAND_HAND_MDOE, true);
		} else {

			LogUtil.i(tag, "hand setHandModeIsRight = false");
			PE.putBoolean(WRISTBAND_HAND_MDOE, false);

		}
		PE.commit();
	}

}
