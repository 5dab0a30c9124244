/*
 * Bridges the wristband API's base activity to the SDK's callback layer for one wristband family:
 * scanning, connecting, firmware-upgrade broadcasts, and turning device replies into SDK objects
 * delivered to waiting callbacks. initIDT builds a process-wide factory once, installs a fresh
 * inner DataAdapter as the reply sink, and registers a local receiver for upgrade progress and
 * errors. The factory is the shared hub: it holds found devices, the cached user profile,
 * per-device cache, accumulated step and sleep lists, and the callbacks keyed by request name,
 * which the adapter looks up on every reply. Two flags gate work: isPause stops connection events
 * from touching the factory after leaveActivity, and the adapter's cancel flag makes replies only
 * mark their callback with status 3. Step and sleep memory are pulled packet by packet, and step
 * data is regrouped into hourly Step records.
 */
package com.zenmeria.walking.sdk.wristband.idt;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.Time;
import android.util.Log;

import com.zenmeria.walking.sdk.OTAUpgradeCallBack;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.util.LogUtils;
import com.zenmeria.walking.sdk.util.Logger;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.util.WristbandUtil;
import com.zenmeria.walking.sdk.wristband.Sleep;
import com.zenmeria.walking.sdk.wristband.Step;
import com.zenmeria.walking.sdk.wristband.WristabndException;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.dravelor.wristband2.api.BluetoothLeService;
import com.dravelor.wristband2.api.LKK.LKKWristbandHelper;
import com.dravelor.wristband2.api.Utilities;
import com.dravelor.wristband2.api.WristbandBaseActivity;
import com.dravelor.wristband2.api.WristbandDataAdapter;
import com.dravelor.wristband2.api.WristbandHelper;
import com.dravelor.wristband2.api.WristbandProtocol;
import com.dravelor.wristband2.api.WristbandService;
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

/**
 * Activities that talk to the wristband extend this class; onCreate must run first because it
 * calls initIDT, which every other callback here relies on for idtWristbandFactory and
 * mWristbandHelper.
 */
public class IDTWristbandBaseActivity extends WristbandBaseActivity {

	/**
	 * Static, so one factory and its caches, callbacks and found devices outlive any single
	 * activity; it is created only while this field is still null.
	 */
	private static IdtWristbandFactory idtWristbandFactory;
	/**
	 * Set by leaveActivity and cleared in onResume; while true, onDeviceConnecting,
	 * onDeviceConnected and onDeviceDisconnected leave the factory untouched.
	 */
	protected boolean isPause = false;
	// IDT
	private static final String ACCESS_CODE = "NTETLWAAUBFXZZHB";
	private WristbandHelper mWristbandHelper;
	/**
	 * Static, but reassigned with a new adapter on every initIDT call, so only the newest
	 * activity's adapter is the installed one.
	 */
	private static DataAdapter dataAdapter;
	private static final String TAG = "IDTWristbandBaseActivit";
	/**
	 * Address of the most recent onDeviceConnected call, used to reconnect after a firmware
	 * upgrade ends or fails.
	 */
	private String connectedDeviceAddress;
	/**
	 * Kept so that a second initIDT call or onDestroy can unregister exactly the receiver that was
	 * registered.
	 */
	private BroadcastReceiver dfuReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initIDT();
		// Auto-reconnect stays off until doConnect turns it on for an explicit connection.
		enableAutoReconnect(false);
	}

	/**
	 * Detects a running WristbandService by scanning every running service for an exact class-name
	 * match; returns false when none matches.
	 */
	@Override
	protected boolean isServiceRunning() {
		boolean runing = false;
		ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (WristbandService.class.getName().equals(
					service.service.getClassName())) {
				runing = true;
				break;
			}
		}
		return runing;
	}

	/**
	 * Initialises both helper singletons before use, sets up the shared factory on first call,
	 * installs a new data adapter and (re)registers the upgrade broadcast receiver.
	 */
	protected void initIDT() {
		WristbandHelper.initialize(this);
		LKKWristbandHelper.initialize(this);
		
		mWristbandHelper = WristbandHelper.getInstance();
		
		// Only the first activity to reach here wires the helper into the factory; later
		// activities reuse the static factory as is.
		if (idtWristbandFactory == null) {
			IdtWristbandFactory.instance().setWristbandHelper(mWristbandHelper);
			idtWristbandFactory = IdtWristbandFactory.instance();
			
			// The factory is registered with WristbandUtil and then read back from it, so this
			// field and WristbandUtil refer to whatever WristbandUtil hands out.
			WristbandUtil.setWristbandFactory(idtWristbandFactory);
			idtWristbandFactory = WristbandUtil.getWristbandFactory();
		}
		
		// The adapter is replaced each time, which also discards any in-progress packet indexes
		// and buffered step data held by the previous one.
		dataAdapter = new DataAdapter();
		setWristbandDataAdapter(dataAdapter);
		// Listens for the two upgrade broadcasts: progress reports and errors, both carrying an
		// int in the same extra key.
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_PROGRESS");
		intentFilter
				.addAction("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_ERROR");

		final LocalBroadcastManager bm = LocalBroadcastManager
				.getInstance(this);
		// initIDT runs again when the IDT type is chosen, so the receiver of the previous run goes.
		if (dfuReceiver != null) {
			bm.unregisterReceiver(dfuReceiver);
		}
		// The receiver is local to this process, and LocalBroadcastManager delivers on the main
		// thread, so the Handler instances created inside bind to the main looper.
		bm.registerReceiver(dfuReceiver = new BroadcastReceiver() {

			// maxCount and timerCount drive the post-upgrade reconnect poll; timerCount is reset
			// on each reConnect call.
			private int maxCount = 10;
			private int timerCount = 1;

			// Polls the connection state once per second after a reconnect attempt. Trace: the
			// first run comes 1 s after the call with timerCount 1; each unconnected run reposts
			// and increments, so the run with timerCount 10 (about 10 s in) gives up, disconnects
			// and reports false, after 9 checks.
			private void reConnect(final OTAUpgradeCallBack wristbandCallBack) {
				timerCount = 1;
				final Handler handler = new Handler();
				Runnable runable = new Runnable() {

					@Override
					public void run() {
						// Give-up path: the disconnect and the false report happen only when a
						// callback exists, but polling stops either way.
						if (timerCount >= maxCount) {
							if (wristbandCallBack != null) {
								doDisconnect();
								wristbandCallBack.reConnect(false);
							}
							handler.removeCallbacks(this);
						} else {

							// As soon as the base class reports connected, the callback hears true
							// and no further run is scheduled.
							if (getConnectionState() == WristbandInterface.STATE_CONNECTED) {
								if (wristbandCallBack != null) {
									wristbandCallBack.reConnect(true);
								}
								handler.removeCallbacks(this);
							} else {
								handler.postDelayed(this, 1000);
								timerCount++;
							}

						}

					}
				};
				handler.postDelayed(runable, 1000);
			}

			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();

				// Looked up fresh on each broadcast, so a callback registered after initIDT is
				// still found; it may be null and most uses below check for that.
				final OTAUpgradeCallBack wristbandCallBack = (OTAUpgradeCallBack) idtWristbandFactory
						.geWristbandCallBack("call_back_key_oat_upgrade");

				// Progress values of zero or more are forwarded as they arrive; negative values
				// other than -6 are ignored.
				if ("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_PROGRESS".equals(action)) {
					final int progress = intent.getIntExtra(
							"no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DATA", 0);
					
					// -6: upgrade completed
					if(progress == -6){
						// Posting defers the finish and reconnect until after the current
						// broadcast dispatch returns.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								// Drops the cached version written by onVersionReceived, so the
								// next version request reaches the device.
								idtWristbandFactory.clearCacheValue("call_back_key_version");
								if (wristbandCallBack != null) {
									wristbandCallBack.finish();
								}
								// Reconnection to the last connected address happens only when the
								// factory asks for it; reConnect then reports whether it succeeded
								// within its polling window.
								if (idtWristbandFactory.isReConnect()) {
									doConnect(connectedDeviceAddress);
									reConnect(wristbandCallBack);
								}
							}
						});
					}else if(progress >= 0){
						if(wristbandCallBack != null){
							wristbandCallBack.starting(progress);
						}
					}

				} else if ("no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_ERROR".equals(action)) {
					int errorCode = intent.getIntExtra("no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DATA",
							0);
					// GattError turns the numeric error extra into the text passed to failure.
					final String errorString = GattError.parse(errorCode);

					new Handler().post(new Runnable() {

						@Override
						public void run() {
							if (wristbandCallBack != null) {
								wristbandCallBack.failure(errorString);
							}
							if (idtWristbandFactory.isReConnect()) {
								doConnect(connectedDeviceAddress);
								reConnect(wristbandCallBack);
							}

						}
					});
				} else {
					// others
					new Handler().post(new Runnable() {

						@Override
						public void run() {
							// Any other action reports a failure with no message and follows the
							// same reconnect rule as an error.
							wristbandCallBack
									.failure(null);
							if (idtWristbandFactory.isReConnect()) {
								doConnect(connectedDeviceAddress);
								reConnect(wristbandCallBack);
							}

						}
					});
				}
			}
		}, intentFilter);

	}

	/**
	 * leaveActivity runs first so the adapter is cancelled before the receiver is removed and the
	 * base class tears down.
	 */
	@Override
	public void onDestroy() {
		leaveActivity();
		if (dfuReceiver != null) {
			LocalBroadcastManager.getInstance(this).unregisterReceiver(dfuReceiver);
			dfuReceiver = null;
		}

		Log.d(TAG, getClass().getSimpleName() + " destory...");
		super.onDestroy();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Turns auto-reconnect off whenever the activity leaves the foreground; doConnect turns it
	 * back on.
	 */
	@Override
	public void onPause() {
		enableAutoReconnect(false);
		super.onPause();
	}

	/**
	 * Makes this activity the factory's current one, clears isPause and re-enables the adapter
	 * before the base class resumes.
	 */
	@Override
	protected void onResume() {
		
		if (idtWristbandFactory != null) {
			idtWristbandFactory.setWristbandBaseActivity(this);
		}

		isPause = false;
		
		// mWristbandDataAdapter is the base-class field set through setWristbandDataAdapter in
		// initIDT, so the cast holds for adapters installed here.
		if (mWristbandDataAdapter != null) {
			((DataAdapter) mWristbandDataAdapter).reset();
		}
		
		super.onResume();
	}

	/**
	 * Marks the activity as leaving: connection events stop updating the factory and every adapter
	 * reply after this only sets status 3 on its callback.
	 */
	public void leaveActivity() {
		isPause = true;

		if (mWristbandDataAdapter != null) {
			((DataAdapter) mWristbandDataAdapter).cancel();
		}
	}


	/**
	 * Silently does nothing when the address is null or Bluetooth is off, so no connection attempt
	 * and no callback follow.
	 */
	@Override
	protected void doConnect(String deviceAddress) {
		
		if (deviceAddress == null || Util.isBluetoothEnabled() == false) {
            return;
        }
		
		// Scanning is stopped before connecting, and auto-reconnect is enabled only for a
		// connection started here.
		stopScan();
		enableAutoReconnect(true);
		super.doConnect(deviceAddress);
	}

	/**
	 * Maps a protocol command byte to a readable name for logs. Codes without a case fall back to
	 * their signed decimal value, so 0x1A gives "26" and 0x8B gives "-117".
	 */
	private String getCommandByCode(byte commandCode) {
		String command = String.valueOf(commandCode);
		switch (commandCode) {
		case (byte) 0x80:
			command = "GENERAL_RESPONSE";
			break;
		case (byte) 0x81:
			command = "GET_STREAMING";
			break;
		case (byte) 0x82:
			command = "GET_DATE_TIME";
			break;
		case (byte) 0x83:
			command = "GET_USER_PROFILE";
			break;
		case (byte) 0x84:
			command = "GET_SLEEP_SETTING";
			break;
		case (byte) 0x85:
			command = "GET_TARGET_GOAL";
			break;
		case (byte) 0x86:
			command = "GET_MEMORY_SIZE";
			break;
		case (byte) 0x87:
			command = "GET_HRM_DATA";
			break;
		case (byte) 0x88:
			command = "GET_BATTERY_LEVEL";
			break;
		case (byte) 0x8A:
			command = "KEY_MESSAGE";
			break;
		case (byte) 0x8C:
			command = "STOP_FUNCTION";
			break;
		case (byte) 0x8D:
			command = "GET_VERSION";
			break;
		case (byte) 0x8F:
			command = "GET_SHAKE_DISPLAY";
			break;
		case (byte) 0x90:
			command = "GET_DISPLAY";
			break;
		case (byte) 0x92:
			command = "GET_INACTIVE_REMINDER";
			break;
		case (byte) 0x93:
			command = "GET_SERIAL_NUMBER";
			break;
		case (byte) 0x94:
			command = "FUNCTION_GET";
			break;
		case (byte) 0x95:
			command = "GET_ALARM_TIME";
			break;
		case (byte) 0x96:
			command = "GET_INTAKE_CALORIES";
			break;
		case (byte) 0x97:
			command = "GET_DEVICE_ID";
			break;
		case (byte) 0x00:
			command = "REQ_INFORMATION";
			break;
		case (byte) 0x01:
			command = "REQ_STREAMING";
			break;
		case (byte) 0x02:
			command = "SET_TIME";
			break;
		case (byte) 0x03:
			command = "SET_USER_PROFILE";
			break;
		case (byte) 0x04:
			command = "SET_SLEEP_SETTING";
			break;
		case (byte) 0x05:
			command = "SET_TARGET_GOAL";
			break;
		case (byte) 0x06:
			command = "REQ_MEMORY";
			break;
		case (byte) 0x07:
			command = "REQ_NEXT_DATA";
			break;
		case (byte) 0x08:
			command = "REQ_CLR_OLD_RECORD";
			break;
		case (byte) 0x09:
			command = "PROXIMITY_ENABLE";
			break;
		case (byte) 0x0A:
			command = "PROXIMITY_ALERT_LEVEL";
			break;
		case (byte) 0x0D:
			command = "SET_USER_NAME";
			break;
		case (byte) 0x0E:
			command = "SET_SLEEP_MONITOR";
			break;
		case (byte) 0x0F:
			command = "SET_ALARM_TIME";
			break;
		case (byte) 0x10:
			command = "ENABLE_KEY_MESSAGE";
			break;
		case (byte) 0x11:
			command = "SET_SERIAL_NUMBER";
			break;
		case (byte) 0x13:
			command = "SET_SHAKE_DISPLAY";
			break;
		case (byte) 0x14:
			command = "SET_DISPLAY";
			break;
		case (byte) 0x16:
			command = "SET_INACTIVE_REMINDER";
			break;
		case (byte) 0x17:
			command = "FUNCTION_TASK";
			break;
		case (byte) 0x18:
			command = "FUNCTION_SET";
			break;
		case (byte) 0x19:
			command = "SET_SECOND_TIMER";
			break;
		case (byte) 0x1B:
			command = "SET_DEVICE_ID";
			break;
		case (byte) 0x1C:
			command = "REQ_DEVICE_ID";
			break;
		}

		return command;
	}

	@Override
	protected void onServiceReady() {
		LogUtils.d(TAG, "onServiceReady start==>");
	}

	/**
	 * Clears the factory's found-device list so each scan starts empty; onDeviceFound refills it.
	 */
	@Override
	public void doScan(String accessCode) {
		idtWristbandFactory.cleanDevices();
		super.doScan(accessCode);
	}
	/**
	 * Scans with the class's own access code.
	 */
	public void doScan(){
		doScan(ACCESS_CODE);
	}
	
	public void onDeviceConnectingHandle() {}
	/**
	 * Only logs, and only while the activity is not paused.
	 */
	@Override
	protected void onDeviceConnecting() {
		if (isPause == false) {
			LogUtils.d(TAG, "onDeviceConnecting==>");


		}
	}

	/**
	 * Keeps only devices whose advertised name starts with "P"; unnamed devices are dropped, and
	 * each kept one is added to the factory as a WristbandDevice.
	 */
	@Override
	protected void onDeviceFound(String deviceName, String deviceAddress,
			String deviceType, int rssi) {
		if (deviceName != null && deviceName.startsWith("P")) {

			WristbandDevice wristbandDevice = new WristbandDevice();
			wristbandDevice.setDeviceName(deviceName);
			wristbandDevice.setDeviceAddress(deviceAddress);
			wristbandDevice.setDeviceType(deviceType);
			wristbandDevice.setRssi(rssi);

			idtWristbandFactory.addFoundDevices(wristbandDevice);
		}
	}
	
	
	
	public void onDeviceConnectedHandle(String deviceAddress) {}
	@Override
	protected void onDeviceConnected(String deviceAddress) {
		// Stored even when paused, so a later firmware-upgrade reconnect uses the latest address.
		this.connectedDeviceAddress = deviceAddress;
				
		if (isPause == false) {
			
			// Asks the device for its user profile only when the factory has none cached; the
			// reply lands in onUserProfileReceived.
			if(idtWristbandFactory.getUp() == null){
				mWristbandHelper.requestInformation(WristbandProtocol.InformationType.USER_PROFILE);
			}

			// The per-device cache is rebuilt when there is none, when it has no primary key, or
			// when its key differs from this address, so switching devices never reuses another
			// device's cache.
			if (idtWristbandFactory.getCache() == null) {
				idtWristbandFactory.createCache(deviceAddress);
			} else {
				String chchePrimaryKey = idtWristbandFactory
						.getCachePrimarykey();
				if (chchePrimaryKey == null) {
					idtWristbandFactory.createCache(deviceAddress);
				} else {

					if (!chchePrimaryKey.equals(deviceAddress)) {
						idtWristbandFactory.createCache(deviceAddress);
					}
				}
			}
		}

	}
	
	
	
	public void onDeviceDisconnectedHandle() {}
	/**
	 * Clears the factory's connected device only while not paused.
	 */
	@Override
	protected void onDeviceDisconnected() {

		if (isPause == false) {
			idtWristbandFactory.setConnectedDevice(null);
		}
	}
	
	/**
	 * Receives every parsed reply from the wristband API and routes it to the callback the factory
	 * holds under the matching key. Step and sleep memory are fetched as numbered packets: the
	 * size reply sets the count and each received packet requests the next until the count is
	 * reached.
	 */
	private final class DataAdapter extends WristbandDataAdapter {

		/**
		 * Next packet number to request. It starts at 2 because requesting begins only once a
		 * packet is already being handled, so that packet counts as number 1.
		 */
		private int sleepPackageIndex = 2;
		private int stepPackageIndex = 2;
		/**
		 * Set through leaveActivity and cleared through onResume; when true, handlers mark their
		 * callback with status 3 and deliver nothing.
		 */
		private boolean cancel = false;
		/**
		 * Step packets buffered by day key "year-month-monthDay" for the time-based step mode;
		 * only the first packet per day is kept.
		 */
		private Map<String,Map<String,Object>> cacheDataMaps = new HashMap<String,Map<String,Object>>();
		/**
		 * Day type from the latest memory-size reply; decides whether the current-day pass is
		 * followed by a past-day pass.
		 */
		private Memory.DayType dayType;
		/**
		 * Hourly steps collected across days in the time-based step mode and delivered once all
		 * requested days are handled.
		 */
		private List<Step> tempSteps = new ArrayList<Step>();
		/**
		 * Packet counts from the latest size reply; -1 until one arrives, which makes the index
		 * check below fail and takes the finish path.
		 */
		private int stepMemorySize = -1,sleepMemorySize = -1;
		public void cancel() {
			cancel = true;
		}

		public void reset() {
			cancel = false;
		}

		/**
		 * Only failures matter here: the current callback gets status 3 and the command-failure
		 * error code with no data.
		 */
		@Override
		public void onGeneralResponseReceived(byte commandCode, boolean success) {
			String command = getCommandByCode(commandCode);
			LogUtils.d(TAG, "command:success==>" + command + ":" + success);
			Logger.instance().info(
					"[method,command,success]:[onGeneralResponseReceived,"
							+ command + "," + success + "]");
			if (!success) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.getCurrentCallBack();
				if (wristbandCallBack != null) {
					wristbandCallBack.setStatus(3);
					wristbandCallBack
							.callback(WristabndException.ERROR_CODE_COMMAND_FAIL, null);
				}
			}
		}

		/**
		 * When not cancelled, answers every queued profile request with one Profile built from the
		 * reply, then mirrors the same values into the factory's cached profile.
		 */
		@Override
		public void onUserProfileReceived(int gender, Time birthday,
				double weight, int height, int bmrType, int unit, int clock,
				int hand, int displayDirection, boolean includeBMR) {

			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_user_profile");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				Logger.instance().info(
						"[method,command]:[onUserProfileReceived,"
								+ getCommandByCode(WristbandProtocol.CMD_GET_USER_PROFILE) + "]");

				// The queue is drained with poll, so each waiting caller is answered once and the
				// queue ends empty; all callers receive the same Profile instance.
				LinkedList<WristbandCallBack<Profile>> wrstbandCallbackList = idtWristbandFactory
						.getRequestWristbandUserProfileCallback();

				if (wrstbandCallbackList != null
						&& !wrstbandCallbackList.isEmpty()) {

					Profile profile = new Profile();
					profile.setGender(Profile.Gender.valueOf(gender));
					Date date = new Date(birthday.toMillis(false));
					profile.setBirthday(date);
					
					profile.setBmrType(Profile.BMRType.valueOf(bmrType));
					profile.setHand(Profile.Hand.valueOf(hand));
					profile.setHeight(height);
					profile.setUnit(Profile.Unit.valueOf(unit));
					profile.setWeight((float) weight);
					profile.setClock(Profile.Clock.valueOf(clock));

					while (!wrstbandCallbackList.isEmpty()) {
						wrstbandCallbackList.poll().callback(
								0, profile);
					}

				}

				// The cached profile is created on first reply; later replies overwrite its fields
				// in place.
				if (idtWristbandFactory.getUp() == null) {
					idtWristbandFactory.setUp(new Profile());
				}

				Date date = new Date(birthday.toMillis(false));
				idtWristbandFactory.getUp().setGender(
						Profile.Gender.valueOf(gender));
				idtWristbandFactory.getUp().setBirthday(date);
				idtWristbandFactory.getUp().setWeight((float) weight);
				idtWristbandFactory.getUp().setHeight(height);
				idtWristbandFactory.getUp().setBmrType(
						Profile.BMRType.valueOf(bmrType));
				idtWristbandFactory.getUp().setUnit(Profile.Unit.valueOf(unit));

				idtWristbandFactory.getUp().setClock(
						Profile.Clock.valueOf(clock));
				idtWristbandFactory.getUp().setHand(Profile.Hand.valueOf(hand));

			}

		}

		/**
		 * The version is cached before the cancel check, so it is stored even when the reply is
		 * not delivered.
		 */
		@Override
		public void onVersionReceived(String version) {
			idtWristbandFactory.putCacheValue(
					"call_back_key_version", version);

			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_version");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				Logger.instance().info(
						"[method,command]:[onVersionReceived,"
								+ getCommandByCode(WristbandProtocol.CMD_GET_VERSION) + "]");
				WristbandCallBack<String> wristbandCallBack = (WristbandCallBack<String>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_version");
				if (wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, version);
					wristbandCallBack
							.setStatus(3);
				}
			}

		}

		/**
		 * Battery, RSSI, UID, target, date, alarm and sleep-mode replies share one pattern: status
		 * 3 when cancelled, otherwise delivery only while the base class reports the connection as
		 * connected.
		 */
		@Override
		public void onBatteryLevelReceived(int value) {
			
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_battery_level");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				Logger.instance().info(
						"[method,command]:[onBatteryLevelReceived,"
								+ getCommandByCode(WristbandProtocol.CMD_GET_BATTERY_LEVEL) + "]");
				WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_battery_level");
				if (mConnectionState == BluetoothLeService.STATE_CONNECTED
						&& wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, value);
				}
			}

		}

		@Override
		public void onRssiReceived(int rssi) {
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_rssi");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				Logger.instance().info(
						"[method,command]:[onRssiReceived,GET_RSSI]");
				WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_rssi");
				if (mConnectionState == BluetoothLeService.STATE_CONNECTED
						&& wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, rssi);
				}
			}

		}

		@Override
		public void onUIDReceived(int UID) {
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_uid");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				Logger.instance().info("[method,command]:[onUIDReceived,GET_UID]");
				WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_uid");
				if (mConnectionState == BluetoothLeService.STATE_CONNECTED
						&& wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, UID);
				}
			}

		}

		/**
		 * Handles one sleep packet: converts it to a Sleep, adds it to the factory's list, then
		 * requests the next packet or finishes the day pass.
		 */
		@Override
		public void onSleepMemoryReceived(Map<String, Object> dataMap) {

			if (cancel) {

				LogUtils.i(TAG, "onSleepMemoryReceived cancel==>");

				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_sleep_data");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				WristbandCallBack<List<Sleep>> wristbandCallBack = (WristbandCallBack<List<Sleep>>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_sleep_data");

				// Status 2 is set before processing this packet; the finishing branch below
				// switches it to 3.
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(2);
				}

				LogUtils.i(TAG, "onSleepMemoryReceived start==>");

				// A null packet adds no record but still advances the packet sequence below.
				Sleep sleep = null;
				String receivedDateString = "";
				if (dataMap != null) {
					 sleep = new Sleep();
					sleep.setGoBedTime((Time) dataMap
							.get(SleepMemory.GO_BED_TIME));
					sleep.setFallingAsleepTime((Integer) dataMap
							.get(SleepMemory.FALLING_ASLEEP_TIME));
					sleep.setInBedDuration((Integer) dataMap
							.get(SleepMemory.IN_BED_DURATION));
					sleep.setActualSleepDuration((Integer) dataMap
							.get(SleepMemory.ACTUAL_SLEEP_DURATION));
					sleep.setActualWakenUpDuration((Integer) dataMap
							.get(SleepMemory.ACTUAL_WAKEN_UP_DURATION));
					sleep.setSetWakeUpTime((Time) dataMap
							.get(SleepMemory.SET_WAKE_UP_TIME));
					sleep.setTimesAwakened((Integer) dataMap
							.get(SleepMemory.TIMES_AWAKENED));
					sleep.setSleepEfficient((Integer) dataMap
							.get(SleepMemory.SLEEP_EFFICIENT));
					// Built only for the log line below; it assumes the packet carried a go-bed
					// time.
					receivedDateString = sleep.getGoBedTime().year + "-"
							+ sleep.getGoBedTime().month + "-"
							+ sleep.getGoBedTime().monthDay + " "
							+ sleep.getGoBedTime().hour + ":"
							+ sleep.getGoBedTime().minute + ":"
							+ sleep.getGoBedTime().second;

					idtWristbandFactory.addSleep(sleep);

				}

				Logger.instance().info(
						"[method,command,receivedDate]:[onSleepMemoryReceived,REQ_MEMORY_SLEEP,"
								+ receivedDateString + "]");

				// Example: with a size of 3, handling packet 1 requests 2, packet 2 requests 3,
				// and packet 3 finds index 4 greater than 3 and finishes.
				if (sleepPackageIndex <= sleepMemorySize) {
					LogUtils.i(TAG, "onSleepMemoryReceived packageIndex==>" + sleepPackageIndex);
					mWristbandHelper.requestNextData(sleepPackageIndex);
					sleepPackageIndex++;
				} else {
					// After the current day's packets, a past-day request follows with the
					// counters reset; after the past day, the callback receives a copy of
					// everything collected.
					if (dayType == Memory.DayType.CURRENT_DAY) {
						
						sleepPackageIndex = 2;
	 					sleepMemorySize = -1;
	 					
						mWristbandHelper.requestMemory(Memory.MemoryType.SLEEP,
								Memory.DayType.PAST_DAY);
					} else {
						
						if(wristbandCallBack != null){
							wristbandCallBack
									.setStatus(3);
							wristbandCallBack.callback(
									0,
									cloneSleepList(idtWristbandFactory.getSleepList()));
						}
						
						
					}
				}

			}

		}
		
		/**
		 * Copies each Sleep field by field into a new list so the caller gets its own list;
		 * returns null for a null or empty input rather than an empty list.
		 */
		private List<Sleep> cloneSleepList(List<Sleep> sleeps){
			List<Sleep> cloneSleeps = null;
			if(sleeps != null && !sleeps.isEmpty()){
				cloneSleeps = new ArrayList<Sleep>();
				for(Sleep sleep : sleeps){
					Sleep s = new Sleep();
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
			}
			return cloneSleeps;
		}
		
		/**
		 * Same as cloneSleepList for steps: a new list of new Step objects, or null when the input
		 * is null or empty.
		 */
		private List<Step> cloneStepList(List<Step> steps){
			List<Step> cloneSteps = null;
			if(steps != null && !steps.isEmpty()){
				cloneSteps = new ArrayList<Step>();
				for(Step step : steps){
					Step s = new Step();
					s.setActivityMinutes(step.getActivityMinutes());
					s.setCalories(step.getCalories());
					s.setDistances(step.getDistances());
					s.setSteps(step.getSteps());
					s.setTime(step.getTime());
					cloneSteps.add(s);
				}
			}
			return cloneSteps;
		}

		/**
		 * Handles one step packet in the all-steps flow: groups per-minute counts into hourly Step
		 * records added to the factory, then requests the next packet or finishes.
		 */
		private void onStepMemoryReceivedHandler(Map<String, Object> dataMap){
			
			WristbandCallBack<List<Step>> wristbandCallBack = (WristbandCallBack<List<Step>>) idtWristbandFactory
					.geWristbandCallBack("call_back_key_step_data");

			if (wristbandCallBack != null) {
				wristbandCallBack.setStatus(2);
			}

			LogUtils.i(TAG, "onStepMemoryReceived start==>");

			Time time = null;
			int totalSteps = 0;
			if (dataMap != null) {
				Object startTime = dataMap.get(StepMemory.START_TIME);
				if(startTime != null){
					time = (Time) startTime;
					ArrayList<Integer> datas = (ArrayList) dataMap
							.get(StepMemory.STEPS);

					int steps = 0;
					int activityMinutes = 0;
					float distances = 0;
					float calories = 0;

					int gender = 0;
					int height = 0;
					float weight = 0;

					// Distance and calories need gender, height and weight; the factory profile is
					// preferred, then the active stored profile, and zeros are used if neither
					// exists.
					Profile up = idtWristbandFactory.getUp();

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
					
					// one entry per minute; every 60 entries make one hourly Step
					for (Integer sData : datas) {

						// totalSteps counts every entry, including those that are zero or below,
						// and is only logged.
						totalSteps += sData;

						isAdd = true;
						if (sData > 0) {

							steps += sData;
							float distance = Utilities
									.getDistanceFromSteps(sData, gender, height);
							activityMinutes += Utilities
									.getActivityMinute(sData);
							distances += distance
									;
							calories += Utilities.getCaloriesFromDistance(
									distance, weight);

						}

						rowIndex++;
						// Closes an hour every 60 entries. Example with 150 entries from hour 8:
						// entry 60 gives hour 8+0, entry 120 gives hour 8+1; hours with no
						// positive steps produce no record.
						if (rowIndex % 60 == 0) {
							isAdd = false;
							isEnter = true;
							Time t = new Time(time);

							// Each hour copies the packet start time and only shifts the hour
							// field; minutes and seconds stay those of the start time.
							t.hour = time.hour + ((rowIndex / 60) - 1);
							if (steps > 0) {
								Step step = new Step();
								step.setTime(t);
								step.setSteps(steps);
								step.setActivityMinutes(activityMinutes);
								step.setDistances(Float.valueOf(distances)
										.doubleValue());
								step.setCalories(Float.valueOf(calories)
										.intValue());

								idtWristbandFactory.addStep(step);
							}
							
							steps = 0;
							activityMinutes = 0;
							distances = 0;
							calories = 0;

						}
					}

					// isAdd is true only if entries followed the last full hour; in the 150-entry
					// example the last 30 entries become hour 8+150/60 = 10. With only 45 entries
					// isEnter stays false and they keep the start hour 8.
					if (isAdd == true) {

						
						Time t = new Time(time);

						if (isEnter == true) {
							t.hour = time.hour + (rowIndex / 60);
						}

						if (steps > 0) {
							Step step = new Step();
							step.setTime(t);
							step.setSteps(steps);
							step.setActivityMinutes(activityMinutes);
							step.setDistances(Float.valueOf(distances)
									.doubleValue());
							step.setCalories(Float.valueOf(calories).intValue());

							idtWristbandFactory.addStep(step);
						}

					}
					LogUtils.i(TAG, "onStepMemoryReceived totalSteps==>" + totalSteps);
				}
				

				String receivedDateString = "";
				if(time != null){
					receivedDateString = time.year + "-"
							+ time.month + "-" + time.monthDay + " "
							+ time.hour + ":" + time.minute + ":"
							+ time.second;
				}
				

				Logger.instance()
						.info("[method,command,receivedDate,totalData]:[onStepMemoryReceived,REQ_MEMORY_STEP,"
								+ receivedDateString + "," + totalSteps + "]");

				Logger.instance()
						.info("[method,command,receivedDate]:[onStepMemoryReceived,REQ_MEMORY_STEP,"
								+ receivedDateString + "]");

			}
			// Requests the next packet while any remain; a null packet or one without a start time
			// still advances the sequence.
			if (stepPackageIndex <= stepMemorySize) {
				LogUtils.d(TAG, "onStepMemoryReceived packageIndex,dayType===>"
						+stepPackageIndex + "," + dayType);
				mWristbandHelper.requestNextData(stepPackageIndex);
				stepPackageIndex++;
			} else {
				// The past-day pass follows the current day only in the ALL step mode; otherwise
				// the callback receives a copy of the factory's step list.
				if (dayType == Memory.DayType.CURRENT_DAY && idtWristbandFactory.stepType == IdtWristbandFactory.StepType.ALL) {
					
					stepPackageIndex = 2;
					stepMemorySize = -1;
					
					mWristbandHelper.requestMemory(Memory.MemoryType.STEP,
							Memory.DayType.PAST_DAY);

				}else{
					if(wristbandCallBack != null){
						wristbandCallBack.setStatus(3);
						wristbandCallBack.callback(0, cloneStepList(idtWristbandFactory.getStepList()));
					}
				}
			}
		}
		
		
		/**
		 * Same hourly grouping as onStepMemoryReceivedHandler, without touching callbacks or the
		 * packet sequence; used by the time-based flow on a cached day's packet.
		 */
		private void hourHandler(Map<String, Object> dataMap){
			Time time = null;
			if (dataMap != null) {
				time = (Time) dataMap.get(StepMemory.START_TIME);
				ArrayList<Integer> datas = (ArrayList) dataMap
						.get(StepMemory.STEPS);

				int steps = 0;
				int activityMinutes = 0;
				float distances = 0;
				float calories = 0;

				int gender = 0;
				int height = 0;
				float weight = 0;

				Profile up = idtWristbandFactory.getUp();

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
				// Unlike onStepMemoryReceivedHandler, there is no start-time check, so a packet
				// without one reaches new Time(null).
				for (Integer sData : datas) {

					totalSteps += sData;

					isAdd = true;
					if (sData > 0) {

						steps += sData;
						float distance = Utilities
								.getDistanceFromSteps(sData, gender, height);
						activityMinutes += Utilities
								.getActivityMinute(sData);
						distances += distance
								;
						calories += Utilities.getCaloriesFromDistance(
								distance, weight);

					}

					rowIndex++;
					if (rowIndex % 60 == 0) {
						isAdd = false;
						isEnter = true;
						
						Time t = new Time(time);

						// Same hour arithmetic as above: entry 60 maps to the start hour, entry
						// 120 to the next.
						t.hour = time.hour + ((rowIndex / 60) - 1);
						if (steps > 0) {
							Step step = new Step();
							step.setTime(t);
							step.setSteps(steps);
							step.setActivityMinutes(activityMinutes);
							step.setDistances(Float.valueOf(distances)
									.doubleValue());
							step.setCalories(Float.valueOf(calories)
									.intValue());

							idtWristbandFactory.addStep(step);
						}
						
						steps = 0;
						activityMinutes = 0;
						distances = 0;
						calories = 0;

					}
				}

				if (isAdd == true) {

					
					Time t = new Time(time);

					if (isEnter == true) {
						// Trailing entries after at least one full hour land on the hour after the
						// last full one; without a full hour they keep the start hour.
						t.hour = time.hour + (rowIndex / 60);
					}

					if (steps > 0) {
						Step step = new Step();
						step.setTime(t);
						step.setSteps(steps);
						step.setActivityMinutes(activityMinutes);
						step.setDistances(Float.valueOf(distances)
								.doubleValue());
						step.setCalories(Float.valueOf(calories).intValue());

						idtWristbandFactory.addStep(step);
					}

				}
				LogUtils.i(TAG, "onStepMemoryReceived totalSteps==>" + totalSteps);
			}
			

			String receivedDateString = "";
			if(time != null){
				receivedDateString = time.year + "-"
						+ time.month + "-" + time.monthDay + " "
						+ time.hour + ":" + time.minute + ":"
						+ time.second;
			}
			

			Logger.instance()
					.info("[method,command,receivedDate]:[onStepMemoryReceived,REQ_MEMORY_STEP,"
							+ receivedDateString + "]");

		}
		
		/**
		 * Serves the time-based step mode: the factory's stepLastTime lists the days wanted, and
		 * packets are read until one matches the first wanted day, which is converted to hourly
		 * steps and removed. It then calls itself with null to move to the next day, and packets
		 * already cached are matched without a new request.
		 */
		private void onStepMemoryReceivedTimeHandler(Map<String, Object> dataMap){
			WristbandCallBack<List<Step>> wristbandCallBack = (WristbandCallBack<List<Step>>) idtWristbandFactory
					.geWristbandCallBack("call_back_key_step_data");
			// Cancellation is checked only when a callback exists; with no callback the walk
			// continues.
			if(wristbandCallBack != null){
				if(cancel){
					wristbandCallBack.setStatus(3);
					return;
				}else{
					wristbandCallBack.setStatus(2);
				}
			}
			
			// When no days are left, a copy of tempSteps is delivered.
			if (idtWristbandFactory.stepLastTime == null || idtWristbandFactory.stepLastTime.isEmpty() || idtWristbandFactory.stepLastTime.size() == 0) {
				if(wristbandCallBack != null){
					wristbandCallBack.setStatus(3);
					wristbandCallBack.callback(0,new ArrayList<Step>(tempSteps));
				}
				return;
			}
			LogUtils.i(TAG, "onStepMemoryReceived start==>");
			// cache received packets by day so that the requested days can be matched
			if(dataMap != null){
				// Packets without a start time are not cached, but they still advance the packet
				// sequence below.
				Object startTime = dataMap.get(StepMemory.START_TIME);
				if(startTime != null){
					Time time = (Time) startTime;
					String key = time.year + "-" + time.month + "-" + time.monthDay;
					
					if(!cacheDataMaps.containsKey(key)){
						cacheDataMaps.put(key, dataMap);
					}
				}
			}
			
			
			
			// Only the first wanted day is matched per call; a null entry gives an empty key that
			// matches no cached day.
			Time t = idtWristbandFactory.stepLastTime.get(0);
			
			boolean isFind = false;
			String lastTime = "";
			if(t != null){
				lastTime = t.year + "-" + t.month + "-" + t.monthDay;
			}
			if(cacheDataMaps != null && !cacheDataMaps.isEmpty()){
				Iterator<Map.Entry<String, Map<String, Object>>> entryIterator = cacheDataMaps.entrySet().iterator();
				while(entryIterator.hasNext()){
					Map.Entry<String, Map<String, Object>> entry = entryIterator.next();
					String key = entry.getKey();
					Log.i("IDTWristbandBaseActivity", "memoryTime====================>" + key);
					// Keys are compared as whole strings, so a match needs the same year, month
					// and day digits.
					if(lastTime.compareTo(key) == 0){
						isFind = true;
						
						// The factory's step list is used as scratch space: cleared, filled by
						// hourHandler for this day, copied into tempSteps and cleared again.
						idtWristbandFactory.getStepList().clear();
						hourHandler(entry.getValue());
						if(idtWristbandFactory.getStepList() != null){
							tempSteps.addAll(idtWristbandFactory.getStepList());
							idtWristbandFactory.getStepList().clear();
						}
						
						break;
					}
				}
			}
			// The else branch is reached only if stepLastTime became empty after the check at the
			// top of this call.
			if(!idtWristbandFactory.stepLastTime.isEmpty() && idtWristbandFactory.stepLastTime.size() != 0){
				if(!isFind){
					if (stepPackageIndex <= stepMemorySize) {
						mWristbandHelper.requestNextData(stepPackageIndex);
						stepPackageIndex++;
					}else{
						// When all packets are read and the day never appeared, the day is dropped
						// and the next one is tried against the cache.
						idtWristbandFactory.stepLastTime.remove(t);
						onStepMemoryReceivedTimeHandler(null);
					}
				}else{
					// A matched day is removed and the recursive call handles the next day, or
					// delivers tempSteps once none remain.
					idtWristbandFactory.stepLastTime.remove(t);
					onStepMemoryReceivedTimeHandler(null);
				}
			}else{
				
				wristbandCallBack.setStatus(3);
				wristbandCallBack.callback(0,tempSteps);
				cacheDataMaps.clear();
			}
			
			
			
		}
		
		/**
		 * Routes step packets by the factory's step mode: TIME goes through the day-matching flow,
		 * any other mode through the all-steps flow.
		 */
		@Override
		public void onStepMemoryReceived(Map<String, Object> dataMap) {
			
			if (cancel) {
				LogUtils.i(TAG, "onStepMemoryReceived cancel==>");
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_step_data");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

				return;
			} else if (idtWristbandFactory.stepType == IdtWristbandFactory.StepType.TIME) {
				onStepMemoryReceivedTimeHandler(dataMap);
				return;
			}
			
			onStepMemoryReceivedHandler(dataMap);

		}

		/**
		 * Only the step target is delivered; activity minutes, distance and calories are ignored.
		 */
		@Override
		public void onTargetGoalReceived(int activityMinute, int step,
				double distance, int calorie) {
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_target");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}
				return;
			} else {
				Logger.instance().info(
						"[method,command]:[onCheckSleepModeEnablingReceived,"
								+ getCommandByCode((byte) 0x85) + "]");
				WristbandCallBack<Integer> wristbandCallBack = (WristbandCallBack<Integer>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_target");
				if (mConnectionState == BluetoothLeService.STATE_CONNECTED
						&& wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, step);
				}
			}
		}

		@Override
		public void onDataTimeReceived(Time time) {
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_current_date");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

				return;
			} else {
				Logger.instance().info(
						"[method,command]:[onDataTimeReceived,"
								+ getCommandByCode(WristbandProtocol.CMD_GET_DATE_TIME) + "]");
				WristbandCallBack<Time> wristbandCallBack = (WristbandCallBack<Time>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_current_date");
				
				if (mConnectionState == BluetoothLeService.STATE_CONNECTED
						&& wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, time);
				}
			}

		}

		@Override
		public void onDisplayReceived(List<Byte> displayList) {
			LogUtils.i("onDisplayReceived", "onDisplayReceived start==>" + displayList.toString());

			for (Byte b : displayList) {
				LogUtils.i("onDisplayReceived", "byte==>" + b);
			}
		}

		/**
		 * Starts a new memory transfer: clears the day cache and tempSteps, records the day type
		 * and resets the packet counter for the given memory type.
		 */
		@Override
		public void onMemorySizeReceived(Memory.MemoryType memoryType,
				Memory.DayType dayType, int totalPacketSize) {
			
			LogUtils.i("onMemorySizeReceived", "onMemorySizeReceived totalPacketSize==>" + totalPacketSize);
			LogUtils.i("onMemorySizeReceived", "onMemorySizeReceived memoryType:dayType==>" + memoryType + ":" + dayType);
			cacheDataMaps.clear();
			tempSteps.clear();
			
			this.dayType = dayType;
			if (memoryType == Memory.MemoryType.STEP) {
				stepPackageIndex = 2;
				stepMemorySize = -1;
				// The count replaces the -1 placeholder set just above, and the next packet to
				// request is 2.
				stepMemorySize = totalPacketSize;
				// An empty current day in ALL mode moves straight to the past day; any other empty
				// result delivers a copy of the steps collected so far, which is null if none.
				if (totalPacketSize <= 0) {
					if (dayType == Memory.DayType.CURRENT_DAY && idtWristbandFactory.stepType == IdtWristbandFactory.StepType.ALL) {
						mWristbandHelper.requestMemory(Memory.MemoryType.STEP,
								Memory.DayType.PAST_DAY);
					}else{
						WristbandCallBack<List<Step>> wristbandCallBack = (WristbandCallBack<List<Step>>) idtWristbandFactory
								.geWristbandCallBack("call_back_key_step_data");
						if(wristbandCallBack != null){
							wristbandCallBack.setStatus(3);
							wristbandCallBack.callback(0, cloneStepList(idtWristbandFactory.getStepList()));
						}
					}
				}
			} else if (memoryType == Memory.MemoryType.SLEEP) {
				sleepPackageIndex = 2;
				sleepMemorySize = -1;
				sleepMemorySize = totalPacketSize;
				// With no sleep packets there is no past-day request, and the callback receives a
				// copy of the sleep list collected so far.
				if (totalPacketSize <= 0) {
					WristbandCallBack<List<Sleep>> wristbandCallBack = (WristbandCallBack<List<Sleep>>) idtWristbandFactory
							.geWristbandCallBack("call_back_key_sleep_data");
					if (wristbandCallBack != null) {
						wristbandCallBack
								.setStatus(3);
						wristbandCallBack.callback(
								0,
								cloneSleepList(idtWristbandFactory.getSleepList()));
					}
				}
			}

		}

		/**
		 * Converts each API alarm into an SDK Alarm; a missing or empty list yields an empty list,
		 * not null.
		 */
		@Override
		public void onSilenceAlarmReceived(List<Alarm> alarmList) {
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_alarm_profiles");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				
				Logger.instance().info(
						"[method,command]:[onSilenceAlarmReceived,"
								+ getCommandByCode((byte) 0x0F) + "]");
				List<com.zenmeria.walking.sdk.wristband.Alarm> alarms = new ArrayList<com.zenmeria.walking.sdk.wristband.Alarm>();

				if (alarmList != null && !alarmList.isEmpty()) {

					for (Alarm am : alarmList) {
						com.zenmeria.walking.sdk.wristband.Alarm alarm = new com.zenmeria.walking.sdk.wristband.Alarm();
						alarm.setHour(am.getHour());
						// Only a repeat value of exactly 1 counts as repeating; every other value
						// becomes false.
						alarm.setMinute(am.getMinute());
						alarm.setRepeatFlag(am.getRepeatFlags() == 1 ? true
								: false);

						alarms.add(alarm);
					}

				}

				WristbandCallBack<List<com.zenmeria.walking.sdk.wristband.Alarm>> wristbandCallBack = (WristbandCallBack<List<com.zenmeria.walking.sdk.wristband.Alarm>>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_alarm_profiles");

				if (mConnectionState == BluetoothLeService.STATE_CONNECTED
						&& wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, alarms);
				}
			}

		}

		@Override
		public void onCheckSleepModeEnablingReceived(boolean enabled) {
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_check_sleep_mode");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				Logger.instance().info(
						"[method,command]:[onCheckSleepModeEnablingReceived,"
								+ "CHECK_SLEEP_MODE" + "]");
				WristbandCallBack<Boolean> wristbandCallBack = (WristbandCallBack<Boolean>) idtWristbandFactory
						.geWristbandCallBack("call_back_key_check_sleep_mode");

				if (mConnectionState == BluetoothLeService.STATE_CONNECTED
						&& wristbandCallBack != null) {
					wristbandCallBack.callback(
							0, enabled);
				}
			}

		}

		/**
		 * Answers every queued serial-number request with the same value, draining the queue and
		 * skipping null entries.
		 */
		@Override
		public void onSerialNumberReceived(String serialNumber) {
			if (cancel) {
				WristbandCallBack<?> wristbandCallBack = idtWristbandFactory
						.geWristbandCallBack("call_back_key_request_serial_number");
				if (wristbandCallBack != null) {
					wristbandCallBack
							.setStatus(3);
				}

			} else {
				Logger.instance().info(
						"[method,command]:[onSerialNumberReceived,"
								+ getCommandByCode(WristbandProtocol.CMD_GET_SERIAL_NUMBER) + "]");
				LinkedList<WristbandCallBack<String>> wrstbandCallbackList = idtWristbandFactory
						.getRequestWristbandSNCallback();

				if (wrstbandCallbackList != null
						&& !wrstbandCallbackList.isEmpty()) {
					while (!wrstbandCallbackList.isEmpty()) {
						WristbandCallBack<String> cb = wrstbandCallbackList
								.poll();
						if (cb != null) {
							cb.callback(0,
									serialNumber);
						}
					}
				}

			}

		}

		/**
		 * Live streaming values are wrapped in a Step with no time and delivered without a cancel
		 * or connection check; the battery level is not used.
		 */
		@Override
		public void onStreamingReceived(int activityMinutes, int step,
				double distance, int calorie, int batteryLevel) {

			WristbandCallBack<Step> wristbandCallBack = (WristbandCallBack<Step>) idtWristbandFactory
					.geWristbandCallBack("call_back_key_syn_step");

			Step s = new Step();
			s.setActivityMinutes(activityMinutes);
			s.setSteps(step);
			s.setDistances(distance);
			s.setCalories(calorie);
			// Status 3 is set before delivery, since no further packet follows a streaming reply.
			if (wristbandCallBack != null) {

				wristbandCallBack.setStatus(3);
				wristbandCallBack.callback(0, s);

			}
		}

		/**
		 * Only logs the function code; nothing is delivered.
		 */
		@Override
		public void onStopFunctionReceived(int function) {
			LogUtils.d(TAG, "onStopFunctionReceived function==>" + function);
		}

	}
}
