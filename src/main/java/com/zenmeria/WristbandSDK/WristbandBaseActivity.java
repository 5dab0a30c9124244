/*
 * Base activity that tracks the wristband connection as a static status on WristbandAppHelper,
 * reacts to the SDK's connected, connecting and disconnected callbacks, and records the connected
 * wristband in the database and preferences. onCreate must run first, because it builds the
 * helper, the status holder and the context that the handlers and callbacks use. onDeviceConnected
 * chooses the connected WristbandDevice, writes it to the database, then calls
 * onDeviceConnectedHandle, which marks the status CONNECTED and posts a server status update
 * through a Handler. Leaving the foreground in onPause stops scanning and turns auto-reconnect
 * off.
 */
package com.zenmeria.WristbandSDK;

import android.app.Activity;
import android.app.ActivityManager;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Context;
import android.miun.app.ApplicationController;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.BaseActivity;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.pelraro.libcore.Logger;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class WristbandBaseActivity extends BaseActivity {
	public static String DIALOG_OK = "DialogOK";
	public static String DIALOG_CANCEL = "DialogCANCEL";
	private String tag = "WristbandBaseActivity";
	/**
	 * Assigned to this in onCreate and null before that, which is why the timeout handler checks
	 * it.
	 */
	Context context;
	private Timer backRunTimer;
	protected WristbandDialog wristbandDialog = new WristbandDialog();
	public WristbandAppHelper mWristbandAppHelper;
	WristbandAppHelper.WristbandStatus wristbandStatus;
	/**
	 * Set true in onServiceReady and cleared in onResume and on disconnect; within this class it
	 * only appears in log output.
	 */
	boolean isServiceReadyFirstTime = false;
	private TimeOutCallback mTimeOutCallback;
	NetworkManager mNetworkManager = new NetworkManager();

	/**
	 * Returns true only when the static status is DISCONNECTED and a latest device or a logged-out
	 * user is stored. For example, a CONNECTING status returns false whatever is stored.
	 */
	protected boolean checkScanWrisband() {
		WristbandDevice latestDevoceInfo = mWristbandAppHelper
				.GetLatestDeviceInfo();
		String WrisbandLogoutUser = mWristbandAppHelper.getWristbandLoutUser();

		// Any status other than DISCONNECTED ends the check here, before the stored values are
		// looked at.
		if (!(WristbandAppHelper.getConnectedWristbandStatus() == WristbandAppHelper.WristbandConnectedType.DISCONNECTED)) {
			return false;
		}

		if (latestDevoceInfo == null && WrisbandLogoutUser == null) {
			Logger.log("onResume check not connect wristband, latestDevoceInfo or WrisbandLogoutUser ! = null, then doScan() & enableAutoReconnect(true) -- WristbandAppHelper.IsConnectedWristband() = "
					+ WristbandAppHelper.getConnectedWristbandStatus());
			return false;
		} else {
			return true;
		}

	}

	@Override
	public void onServiceReady() {
		// The check result is only logged. The flag is raised after super.onServiceReady, so the
		// superclass still sees the earlier value.
		Logger.log("WristbandBaseActivity onServiceReady checkScanWrisband() = "
				+ checkScanWrisband()
				+ " isServiceReadyFirstTime "
				+ isServiceReadyFirstTime);
		super.onServiceReady();
		isServiceReadyFirstTime = true;
	}

	/**
	 * Each message it receives, whatever its content, runs TryConnectOldDevice on the thread that
	 * built this activity.
	 */
	Handler delayConnectWristbandHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("delayConnectWristbandHandler");
			TryConnectOldDevice();
		}
	};

	@Override
	protected void onResume() {
		super.onResume();
		Logger.log("WristbandBaseActivity onResume checkScanWrisband() = "
				+ checkScanWrisband() + " isServiceReadyFirstTime "
				+ isServiceReadyFirstTime + " isServiceReady " + isServiceReady);
		// Cleared after logging, so the flag records only whether onServiceReady ran since the
		// last resume.
		isServiceReadyFirstTime = false;
	}

	/**
	 * Reconnects the previously saved wristband when the logged-out user
	 * matches the current user.
	 */
	private void TryConnectOldDevice() {

		// Needs both a stored logged-out user and a ready service; otherwise nothing is
		// reconnected.
		if (mWristbandAppHelper.getWristbandLoutUser() != null
				&& isServiceReady == true) {
			Logger.log("WristbandBaseActivity TryConnectOldDevice isServiceReady "
					+ isServiceReady);

			// Proceeds when the stored user equals the current user ID by value, whether or not a
			// latest device is saved.
			if (mWristbandAppHelper.getWristbandLoutUser().equals(ApplicationController.userID)
					|| (mWristbandAppHelper.getWristbandLoutUser().equals(
							ApplicationController.userID) && mWristbandAppHelper
							.GetLatestDeviceInfo() == null))
			{
				Logger.log("onDeviceFound getWristbandLoutUser "
						+ mWristbandAppHelper.getWristbandLoutUser());
			} else {
				return;
			}
			// The address is passed on without colons, so "AA:BB:CC" becomes "AABBCC".
			WristbandDevice oldDeviceInfo = mWristbandAppHelper
					.GetOldDeviceInfo();
			if (oldDeviceInfo != null) {
				Logger.log("onDeviceFound GetLatestDeviceInfo oldDeviceInfo "
						+ oldDeviceInfo);
				if (oldDeviceInfo != null) {
					String oldDeviceAddress = oldDeviceInfo.deviceAddress.replace(":",
							"");
					Logger.log("MainActivity Current deviceName "
							+ oldDeviceInfo.deviceName + " deviceAddress "
							+ oldDeviceInfo.deviceAddress);
					Logger.log("connect old device " + oldDeviceAddress);
					// The old device moves into the latest slot and its own slot is cleared before
					// connecting. A second call then finds no old device and does not reconnect
					// again.
					mWristbandAppHelper.SaveLatestDeviceInfo(oldDeviceInfo);
					mWristbandAppHelper.SaveOldDeviceInfo(null);// 清除oldDeviceInfo
					mWristbandAppHelper.SaveWristbandMode(true);
					connectWristband(oldDeviceAddress);
				}
			}

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Logger.log("WristbandBaseActivity onPause checkScanWrisband() = "
				+ checkScanWrisband() + " isServiceReadyFirstTime "
				+ isServiceReadyFirstTime);
		// Scanning and auto-reconnect are switched off here and are not switched back on in this
		// class's onResume.
		stopScan();
		enableAutoReconnect(false);
	}

	/**
	 * On timeout, auto-reconnect is turned off, the setup dialog is dismissed, a timeout dialog is
	 * shown unless one is already showing, and LOG_WRISTBANT is reported to the server.
	 */
	Handler connectTimeOutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Logger.log("connectTimeOutHandler timeout");

			enableAutoReconnect(false);
			WristbandSetupActivity.dialogCancel();
			Logger.log("wristband checking");
			if (context != null && !wristbandDialog.isShow()) {
				wristbandDialog.showDialogLocal(
						getResources().getString(
								R.string.connection_time_out_message),
						context,
						getResources().getString(R.string.confirm));
			}

			// After onCreate, context is this activity, so the cast holds.
			if (context != null && context instanceof Activity) {
				mWristbandAppHelper.updateStatusToServer((Activity) context,
						WristbandAppHelper.LOG_WRISTBANT);
			}
		};
	};

	/**
	 * Any pending timeout is cancelled before the new connect starts, so an earlier timer cannot
	 * fire during this attempt.
	 */
	protected void connectWristband(String address) {
		Logger.log("connectWristband ");
		cancelTimeoutHandler();
		doConnect(address);
	}

	protected void setTimeOutCallback(TimeOutCallback mTimeOutCallback) {
		this.mTimeOutCallback = mTimeOutCallback;
	}

	public void cancelTimeoutHandler() {
		// Logs only when NetworkManager reports that a pending timeout was cancelled.
		if (mNetworkManager.cancelTimeoutHandler()) {
			Logger.log("connectTimeOutHandler cancel timeout");
		}
	}

	/**
	 * Stored through setTimeOutCallback; this class never calls its methods.
	 */
	public static interface TimeOutCallback {
		public void onWristband(String msg);

		public void onPhone(String msg);

		public void onError(Exception e);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mWristbandAppHelper = new WristbandAppHelper(this);
		// Built after the helper and before any Handler runs; updateWrsitbandServerStatusHandler
		// reads it from shared preferences.
		wristbandStatus = new WristbandAppHelper.WristbandStatus(null, 0, this);
		context = this;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling here keeps a pending timeout from firing after the activity is destroyed.
		cancelTimeoutHandler();
	}

	private void startBackRunTimer() {
		// stopBackRunTimer always leaves the field null, so the check below passes and one
		// one-shot disconnect is scheduled.
		stopBackRunTimer();
		if (backRunTimer == null) {
			backRunTimer = new Timer();
			backRunTimer.schedule(new BackRunTimerTimeTask(),
					backRunDisconnectTime);
		}
	}

	/**
	 * 30 * 1000 = 30000 ms, so the disconnect runs 30 seconds after scheduling.
	 */
	private long backRunDisconnectTime = 30 * 1000;

	/**
	 * timer task that disconnects the wristband
	 */
	private class BackRunTimerTimeTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, not the main thread.
			doDisconnect();
		}
	}

	public void stopBackRunTimer() {
		if (backRunTimer != null) {
			backRunTimer.cancel();
			backRunTimer = null;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Treats the app as backgrounded when the screen is off or the top running task belongs to
	 * another package. An empty task list returns false.
	 */
	private boolean isApplicationSentToBackground(final Context context) {
		if (!isInteractive(context)) {
			return true;
		}
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;
			}
		}

		return false;
	}

	public void leaveActivityStopWristbandEvent() {
		leaveActivity();
	}

	@Override
	public void onDeviceConnectedHandle(final String deviceAddress) {
		Logger.log("baseActivity onDeviceConnectedHandle");
		// The firmware version arrives asynchronously and is saved only when non-null; the error
		// code is ignored.
		WalkingSdkManager.instance().requestFirmwareVersion(
				new WristbandCallBack<String>() {

					@Override
					public void callback(int errorCode, final String t) {
						if (t != null) {

							PreferenceManager.instance()
									.saveWristbandFirmwareVersion(t);
						}
					}
				});

		WristbandAppHelper
				.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.CONNECTED);
		super.onDeviceConnectedHandle(deviceAddress);
		// Sent with no delay, unlike updateWrsitbandServerStatus, which waits 1000 ms.
		updateWrsitbandServerStatusHandler.sendEmptyMessage(0);
	}

	@Override
	public void onDeviceConnectingHandle() {
		Logger.log("baseActivity onDeviceConnectingHandle");

		WalkingSdkManager.instance().requestFirmwareVersion(
				new WristbandCallBack<String>() {

					@Override
					public void callback(int errorCode, final String t) {
						if (t != null) {

							PreferenceManager.instance()
									.saveWristbandFirmwareVersion(t);
						}
					}
				});

		// Connecting sets its own status but, unlike connected, posts no server update.
		WristbandAppHelper
				.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.CONNECTING);
		super.onDeviceConnectingHandle();
	}

	@Override
	public void onDeviceDisconnectedHandle() {
		Logger.log("baseActivity onDeviceDisconnectedHandle");
		setIsDisConnectedWristbandStatus();
		super.onDeviceDisconnectedHandle();
	}

	public void setIsDisConnectedWristbandStatus() {
		WristbandAppHelper
				.setIsConnectedWristbandStatus(WristbandAppHelper.WristbandConnectedType.DISCONNECTED);
		// Clearing the flag on disconnect means the next onServiceReady counts as a first time
		// again.
		isServiceReadyFirstTime = false;
	}

	Handler updateWrsitbandServerStatusHandler = new Handler() {
		public void handleMessage(Message msg) {
			wristbandStatus.getWristbandStatusBySharePreference();
			Logger.log("onAttach isSuccess\t "
					+ wristbandStatus.IsSuccess()
					+ " processing "
					+ wristbandStatus.IsProcessing() + " serialNo "
					+ wristbandStatus.serialNo);
			// The server is called only when the stored status is neither successful nor still
			// processing, so no second request goes out while one is pending.
			if (!wristbandStatus.IsSuccess()
					&& !wristbandStatus.IsProcessing()) {
				mWristbandAppHelper.updateStatusToServer(
						WristbandBaseActivity.this, wristbandStatus.status);

			}
		};
	};

	public void updateWrsitbandServerStatus() {
		updateWrsitbandServerStatusHandler.sendEmptyMessageDelayed(0, 1000);

	}

	public boolean isInteractive(final Context context) {
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		return pm.isScreenOn();

	}

	@Override
	public void onDeviceConnected(String deviceAddress) {
		// Nothing happens while paused. The superclass handler runs only for the IDT type, and the
		// rest needs wristbandFactory.
		if (!isPause) {
			DeviceType type = getSelectedDeviceType();
			if (type != null
					&& type.getValue() == DeviceType.IDT.getValue()) {
				super.onDeviceConnected(deviceAddress);
			}

			if (wristbandFactory != null) {
				List<WristbandDevice> scanDevices = wristbandFactory
						.getScanDevices();
				// With no scan results, the active database device is used unless its type is
				// PHONE. Otherwise the scan entry whose address matches is used, and the last
				// match wins.
				if (scanDevices == null || scanDevices.isEmpty()) {
					Device device = DBManager.instance().findActiveDevice();

					if (device != null) {
						if (device.getDeviceType().intValue() != DeviceType.PHONE
								.getValue()) {
							WristbandDevice wd = new WristbandDevice();
							wd.setDeviceAddress(device.getAddress());
							wd.setDeviceName(device.getDisplayName());
							wristbandFactory.setConnectedDevice(wd);
						}
					}
				} else {
					for (WristbandDevice wd : scanDevices) {
						if (wd.getDeviceAddress().equals(deviceAddress)) {
							wristbandFactory.setConnectedDevice(wd);
						}
					}
				}

				syncWristbandToDB(deviceAddress);

				// The chosen type is saved once and then cleared, so a later connection does not
				// apply it again.
				if (selectedDeviceType != null) {
					com.zenmeria.walking.sdk.util.PreferenceManager.instance().setSelectedDeviceType(
							selectedDeviceType);
					selectedDeviceType = null;
				}
				com.zenmeria.walking.sdk.util.PreferenceManager.instance().setWristbandStatus(true);
				onDeviceConnectedHandle(deviceAddress);
			}
		}
	}

	/**
	 * Asks the wristband for its serial number and continues only when errorCode is 0 and the
	 * serial is non-null.
	 */
	private void syncWristbandToDB(final String address) {
		com.zenmeria.walking.sdk.util.PreferenceManager.instance().setWristbandStatus(true);
		wristbandFactory
				.requestSerialNumber(new WristbandCallBack<String>() {

					@Override
					public void callback(int errorCode, final String sn) {

						if (errorCode == 0 && sn != null) {
							com.zenmeria.walking.sdk.util.PreferenceManager.instance().setConnectedWristbandUUID(
									sn);

							Device device = DBManager.instance()
									.findActiveDevice();
							BluetoothDevice bluetoothDevice = getConnectedBluetoothDevice(address);

							// With no active row, a new active row is inserted. A matching address
							// only reactivates the row if needed. A different address marks the
							// old row inactive and inserts a new active one.
							if (device == null) {
								device = new Device();
								if (bluetoothDevice != null) {
									device.setDisplayName(bluetoothDevice
											.getName());
									device.setMode(String
											.valueOf(bluetoothDevice.getType()));
								}

								// Only IDT and MITAC set a device type; any other selection leaves
								// it unset.
								DeviceType type = getSelectedDeviceType();
								if (type != null
										&& DeviceType.IDT.getValue() == type
												.getValue()) {
									device.setDeviceType(DeviceType.IDT
											.getValue());
								} else if (type != null
										&& DeviceType.MITAC.getValue() == type
												.getValue()) {
									device.setDeviceType(DeviceType.MITAC
											.getValue());
								}
								device.setSerialNo(sn);
								device.setUuid(sn);
								device.setAddress(address);
								device.setIsActive(1);
								device.setLastUpdated(new Date());
								DBManager.instance().insertDevice(device);
							} else {
								if (address.equals(device.getAddress())) {
									if (device.getIsActive().intValue() != 1) {
										device.setIsActive(1);
										device.setLastUpdated(new Date());
										DBManager.instance()
												.updateDevice(device);
									}
								} else {
									device.setIsActive(0);
									DBManager.instance().updateDevice(device);
									device = new Device();
									if (bluetoothDevice != null) {
										device.setDisplayName(bluetoothDevice
												.getName());
										device.setMode(String
												.valueOf(bluetoothDevice
														.getType()));
									}
									DeviceType type = getSelectedDeviceType();
									if (type != null
											&& DeviceType.IDT.getValue() == type
													.getValue()) {
										device.setDeviceType(DeviceType.IDT
												.getValue());
									} else if (type != null
											&& DeviceType.MITAC.getValue() == type
													.getValue()) {
										device.setDeviceType(DeviceType.MITAC
												.getValue());
									}
									device.setSerialNo(sn);
									device.setUuid(sn);
									device.setAddress(address);
									device.setIsActive(1);
									device.setLastUpdated(new Date());
									DBManager.instance().insertDevice(device);
								}
							}

							WristbandDevice wd = new WristbandDevice();
							wd.setDeviceAddress(device.getAddress());
							wd.setDeviceName(device.getDisplayName());
							wristbandFactory.setConnectedDevice(wd);

							// Other stores receive the active address under this key through the
							// Dispatcher.
							Action action = new Action(Action.ActionType.UPDATE);
							action.addData(
									"DevicePairingStore_Wristband_Mac_Address",
									device.getAddress());
							Dispatcher.instance().dispatch(action);

						}

					}
				});
	}
}
