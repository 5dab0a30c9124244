package com.dravelor.wristband2.api;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Time;

import com.dravelor.wristband2.api.model.Alarm;
import com.dravelor.wristband2.api.model.Memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class WristbandReceiver extends BroadcastReceiver {
	private Context mContext;

	public WristbandReceiver(Context context) {
		mContext = context;
	}

	public void start() {
		final IntentFilter intentFilter = new IntentFilter(mContext.getPackageName() + "." + "BluetoothLeService_result");
		mContext.registerReceiver(this, intentFilter, mContext.getPackageName() + "." + BluetoothLeService.PERMISSION_BLE_SERVICE, null);
	}
	
	public void stop() {
		mContext.unregisterReceiver(this);
	}

	// ******************************************* Callback methods definition ************************************************************
	/**
	 * Called when {@link WristbandService} is ready to operate and device scanning can be started.
	 */
	protected void onServiceReady() {
	}

	/**
	 * Called when a device supporting wristband is found.
	 * 
	 * @param name
	 *            - the Bluetooth Low Energy device name
	 * @param macAddress
	 *            - the device address
	 * @param serviceUUID
	 *            - the device type
	 * @param rssi
	 *            - the RSSI value advertised
	 */
	protected void onDeviceFound(String name, String macAddress, String serviceUUID, int rssi) {
	}

	/**
	 * Called when BLE Service has connected to a wristband
	 * 
	 * @param address
	 *            - the device address
	 */
	protected void onDeviceConnected(String address) {
	}

	/**
	 * Called when the BLE Service is disconnected from a wristband.
	 */
	protected void onDeviceDisconnected() {
	}
	
	/**
	 * Called when BLE Service has connecting to a wristband.
	 */
	protected void onDeviceConnecting() {
	}

	/**
	 * Called to send the rssi value.
	 * 
	 * @param rssi
	 *            - the rssi value
	 */
	protected void onRssiReceived(int rssi) {
	}

	/**
	 * Called when a BLE characteristic change has been received for a connected wristband.
	 * 
	 * @param shortUUID
	 *            - The short UUID of the characteristic
	 * @param data
	 *            - the raw data received from the device
	 */
	protected void onDataReceived(String shortUUID, byte[] data) {
	}

	/**
	 * Called when a general response is received from the wristband.
	 * 
	 * @param cmd
	 *            - the wristband command code that set earlier
	 * @param success
	 *            - whether the wristband processed the request (true) or not (false)
	 */
	protected void onGeneralResponseReceived(byte cmd, boolean success) {
	}

	/**
	 * Called when update of raw data is received from the wristband.
	 * 
	 * @param minute
	 *            - minute of exercise activity
	 * @param step
	 *            - step count
	 * @param distance
	 *            - distance
	 * @param calories
	 *            - calories burned
	 * @param batteryLevel
	 *            - battery level in percentage
	 */
	protected void onStreamingReceived(int minute, int step, double distance, int calories, int batteryLevel) {
	}

	/**
	 * Called when the wristband date and time is received.
	 * 
	 * @param currentTime
	 *            - the current Time received from the wristband
	 */
	protected void onDataTimeReceived(Time currentTime) {
	}

	/**
	 * Called when a user profile of a wristband is received.
	 * 
	 * @param gender
	 *            - Gender : <code>0</code> for male; <code>1</code> for female
	 * @param birthday
	 *            - Birthday
	 * @param weight
	 *            - Weight
	 * @param height
	 *            - Height
	 * @param BMRType
	 *            - BMR type
	 * @param uiUnit
	 *            - Unit : <code>0</code> for metric; <code>1</code> for imperial
	 * @param uiClock
	 *            - Clock : <code>0</code> for 24-hour; <code>1</code> for 12-hour
	 * @param uiHand
	 *            - Hand : <code>0</code> for left; <code>1</code> for right
	 * @param uiDiaplay
	 *            - Display : <code>0</code> for vertical; <code>1</code> for horizontal
	 * @param bInclBMR
	 *            - Include BMR : <code>false</code> for off; <code>true</code> for on
	 */
	protected void onUserProfileReceived(int gender, Time birthday, double weight, int height, int BMRType, int uiUnit, int uiClock, int uiHand, int uiDiaplay, boolean bInclBMR) {
	}

	/**
	 * Called when the wake up time received from the wristband.
	 * 
	 * @param weekdayWakeUpTime
	 *            - Wakeup time for weekday
	 * @param weekdayOn
	 *            - Whether the weekday function is enable (true) or not (false)
	 * @param weekendWakeUpTime
	 *            - Wakeup time for weekend
	 * @param weekendOn
	 *            = Whether the weekend function is enable (true) or not (false)
	 */
	protected void onWakeupSettingReceived(Time weekdayWakeUpTime, boolean weekdayOn, Time weekendWakeUpTime, boolean weekendOn) {
	}

	/**
	 * Called when the daily target received from the wristband.
	 * 
	 * @param minute
	 *            - Target for activity minutes
	 * @param step
	 *            - Target for step
	 * @param distance
	 *            - Target for distance
	 * @param calories
	 *            - Target for calories
	 */
	protected void onTargetGoalReceived(int minute, int step, double distance, int calories) {
	}

	/**
	 * Called when the size of memory received from the wristband.
	 * 
	 * @param memoryType
	 *            - whether the memory is step memory or sleep memory
	 * @param dayType
	 *            - Either current uploading day or last uploading day
	 * @param totalPacketSize
	 *            - memory size
	 */
	protected void onMemorySizeReceived(Memory.MemoryType memoryType, Memory.DayType dayType, int totalPacketSize) {
	}

	/**
	 * Called when the heart rate monitor value received from the wristband.
	 * 
	 * @param time
	 *            - timestamp
	 * @param hrm
	 *            - HMR value
	 */
	protected void onHRMDataReceived(Time time, int hrm) {
	}

	/**
	 * Called when the battery level received from the wristband.
	 * 
	 * @param batteryLevel
	 *            - value of battery level
	 */
	protected void onBatteryLevelReceived(int batteryLevel) {
	}

	/**
	 * Called when a key press action is captured by the wristband.
	 * 
	 * @param key
	 *            - input key
	 */
	protected void onKeyMessageReceived(int key) {
	}

	/**
	 * Called when the received data has triggered the stop of function.
	 * 
	 * @param flag
	 *            - the flag that identify the stop of function
	 */
	protected void onStopFunctionReceived(int flag) {
	}

	/**
	 * Called when the version of wristband is received.
	 * 
	 * @param version
	 *            - the version in string
	 */
	protected void onVersionReceived(String version) {
	}

	/**
	 * Called when the list of display is received when the wristband is shook.
	 * 
	 * @param displayList
	 *            - the list of display item set by user
	 */
	protected void onShakeDisplayReceived(List<Byte> displayList) {
	}

	/**
	 * Called when the list of display item is received from the the wristband.
	 * 
	 * @param displayList
	 *            - the list of display item set by user
	 */
	protected void onDisplayReceived(List<Byte> displayList) {
	}

	/**
	 * Called when the serial number of the wristband is received.
	 * 
	 * @param serialNumber
	 *            - serial number
	 */
	protected void onSerialNumberReceived(String serialNumber) {
	}

	/**
	 * Called when the inactive reminder setting is received from the wristband.
	 * 
	 * @param interval
	 *            - reminder interval in minutes
	 * @param startTime
	 *            - start time
	 * @param endTime
	 *            - end time
	 */
	protected void onInactiveReminderReceived(int interval, Time startTime, Time endTime) {
	}

	/**
	 * Called when the status - enabled or disabled - is received when checking the notification.
	 * 
	 * @param enabled
	 *            - whether the Notification is enabled (true) or not (false)
	 */
	protected void onCheckNotificationEnablingReceived(boolean enabled) {
	}

	/**
	 * Called when the button hold feature is received.
	 * 
	 * @param feature
	 *            - user set feature
	 */
	protected void onButtonHoldFeatureReceived(int feature) {
	}

	/**
	 * Called when status of sleep mode - enabled or disabled - is received when checking the notification.
	 * 
	 * @param enabled
	 *            - whether the sleep mode is enabled (true) or not (false)
	 */
	protected void onCheckSleepModeEnablingReceived(boolean enabled) {
	}

	/**
	 * Called when the step memory is received.
	 * 
	 * @param map
	 *            - map containing Date and memory
	 */
	protected void onStepMemoryReceived(Map<String, Object> map) {
	}

	/**
	 * Called when the sleep memory is received.
	 * 
	 * @param map
	 *            - map containing Date and memory
	 */
	protected void onSleepMemoryReceived(Map<String, Object> map) {
	}

	/**
	 * Called when the device ID is received.
	 * 
	 * @param id
	 *            - the device ID
	 */
	protected void onUIDReceived(int id) {
	}

	/**
	 * Called when the silence alarms are received from the wristband.
	 * 
	 * @param alarm
	 *            - the list of alarms set on the wristband
	 */
	protected void onSilenceAlarmReceived(List<Alarm> alarm) {
	}

	private Memory.MemoryType currentMemoryType;
	private Memory tempMemory = null;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		int returnedActionId = -1;

		// ***************************** Handle the callback events from the Bluetooth LE service. *****************************
		returnedActionId = intent.getIntExtra("ACTION_ID", -1);
		switch (returnedActionId) {
		case BluetoothLeService.ACTION_SERVICE_READY:
			onServiceReady();
			break;

		case BluetoothLeService.ACTION_REQUEST_WRISTBAND_CONNECTION_STATUS: {
			// Connection status update
			int status = intent.getIntExtra("VALUE_WRISTBAND_CONNCETION_STATUS", 0);
			if (status == BluetoothLeService.STATE_CONNECTED) {
				if (intent.hasExtra("VALUE_DEVICE_ADDRESS")) {
					String address = intent.getStringExtra("VALUE_DEVICE_ADDRESS");
					onDeviceConnected(address);
				}
			} else if (status == BluetoothLeService.STATE_CONNECTING) {
				onDeviceConnecting();
			} else if (status == BluetoothLeService.STATE_DISCONNECTED) {
				onDeviceDisconnected();
			}
		}
			break;
			
		case BluetoothLeService.ACTION_GATT_CONNECTED: {
			String address = intent.getStringExtra("VALUE_DEVICE_ADDRESS");
			onDeviceConnected(address);
		}
			break;

		case BluetoothLeService.ACTION_GATT_DISCONNECTED:
			onDeviceDisconnected();
			break;

		case BluetoothLeService.ACTION_GATT_CONNECTING:
			onDeviceConnecting();
			break;

		case BluetoothLeService.ACTION_REQUEST_RSSI: {
			int rssi = intent.getIntExtra("VALUE_RSSI_VALUE", 0);
			onRssiReceived(rssi);
		}
			break;

		case BluetoothLeService.ACTION_DATA_AVAILABLE: {
			// Handle the data received
			byte[] data = intent.getByteArrayExtra("VALUE_CHARACTERISTIC_DATA");
			if (data != null) {
				String shortUUID = intent.getStringExtra("VALUE_CHARACTERISTIC_SHORT_UUID");

				// Keep the memory type accessed
				if (WristbandService.EE08.equals(shortUUID)) {
					if (Utilities.getCommandCodeFromDataArray(data) == WristbandProtocol.CMD_GET_MEMORY_SIZE) {
						currentMemoryType = Memory.getMemoryTypeFromByte(data[2]);
					}
				}

				if (!WristbandService.EE03.equals(shortUUID)) {
					switch (data[1]) {
					case WristbandProtocol.CMD_GENERAL_RESPONSE:
						onGeneralResponseReceived(data[2], data[3] == WristbandProtocol.GENERAL_RESPONSE_OK);
						break;

					case WristbandProtocol.CMD_GET_STREAMING: {
						int stepCount = Utilities.getIntFromByteArray(data, 2, 3);
						int activityMin = Utilities.getIntFromByteArray(data, 11, 2);
						double distance = Utilities.getIntFromByteArray(data, 8, 2) / 10.0;
						int calories = Utilities.getIntFromByteArray(data, 5, 3);
						int batteryLevel = Utilities.getIntFromByteArray(data, 13, 1);
						onStreamingReceived(activityMin, stepCount, distance, calories, batteryLevel);
					}
						break;

					case WristbandProtocol.CMD_GET_DATE_TIME: {
						final Time receivedTime = Utilities.getTimeFromByteArray(data, 2, Memory.YEAR_OFFSET);
						onDataTimeReceived(receivedTime);
					}
						break;

					case WristbandProtocol.CMD_GET_USER_PROFILE: {
						boolean includeBMR;

						// flag bits: gender, unit, clock, hand, display, BMR excluded
						int gender, uiUnit, uiClock, uiHand, uiDisplay;
						int flag = Utilities.getIntFromByteArray(data, 2, 1);
						gender = Utilities.getBitFromInt(flag, 0) ? 1 : 0;
						uiUnit = Utilities.getBitFromInt(flag, 1) ? 1 : 0;
						uiClock = Utilities.getBitFromInt(flag, 2) ? 1 : 0;
						uiHand = Utilities.getBitFromInt(flag, 3) ? 1 : 0;
						uiDisplay = Utilities.getBitFromInt(flag, 4) ? 1 : 0;
						includeBMR = Utilities.getBitFromInt(flag, 5) ? false : true;

						int height = Utilities.getIntFromByteArray(data, 7, 1);
						int weight = Utilities.getIntFromByteArray(data, 6, 1);
						int BMRType = Utilities.getIntFromByteArray(data, 8, 1);
						Time birthday = Utilities.getTimeFromByteArray(data, 3, 1900);
						birthday.hour = 0;
						birthday.minute = 0;
						birthday.second = 0;
						onUserProfileReceived(gender, birthday, weight, height, BMRType, uiUnit, uiClock, uiHand, uiDisplay, includeBMR);
					}
						break;

					case WristbandProtocol.CMD_GET_SLEEP_SETTING: {
						Time weekdayWakeUpTime;
						boolean weekdayOn;
						boolean weekendOn;
						Time weekendWakeUpTime;
						weekdayWakeUpTime = Utilities.getHourAndMinuteOnlyFromByteArray(data, 2);
						weekendWakeUpTime = Utilities.getHourAndMinuteOnlyFromByteArray(data, 4);
						int flag = Utilities.getIntFromByteArray(data, 6, 1);
						weekdayOn = Utilities.getBitFromInt(flag, 0);
						weekendOn = Utilities.getBitFromInt(flag, 1);
						onWakeupSettingReceived(weekdayWakeUpTime, weekdayOn, weekendWakeUpTime, weekendOn);
					}
						break;

					case WristbandProtocol.CMD_GET_TARGET_GOAL: {
						int minute = Utilities.getIntFromByteArray(data, 2, 1);
						int step = Utilities.getIntFromByteArray(data, 3, 3);
						double distance = Utilities.getIntFromByteArray(data, 6, 1);
						int calories = Utilities.getIntFromByteArray(data, 7, 3);
						onTargetGoalReceived(minute, step, distance, calories);
					}
						break;

					case WristbandProtocol.CMD_GET_MEMORY_SIZE: {
						Memory.MemoryType type = Memory.getMemoryTypeFromByte(data[2]);
						Memory.DayType dayType = Memory.getDayTypeFromByte(data[3]);
						int totalSize = Utilities.getIntFromByteArray(data, 8, 2);
						onMemorySizeReceived(type, dayType, totalSize);
					}
						break;

					case WristbandProtocol.CMD_GET_HRM_DATA: {
						Time receivedTime = Utilities.getTimeFromByteArray(data, 2, Memory.YEAR_OFFSET);
						int hrm = Utilities.getIntFromByteArray(data, 8, 1);
						onHRMDataReceived(receivedTime, hrm);
					}
						break;

					case WristbandProtocol.CMD_GET_BATTERY_LEVEL: {
						int batteryLevel = Utilities.getIntFromByteArray(data, 2, 1);
						onBatteryLevelReceived(batteryLevel);
					}
						break;

					case WristbandProtocol.CMD_KEY_MESSAGE: {
						int keyMessage = Utilities.getIntFromByteArray(data, 2, 1);
						onKeyMessageReceived(keyMessage);
					}
						break;

					case WristbandProtocol.CMD_STOP_FUNCTION: {
						int function = Utilities.getIntFromByteArray(data, 2, 1);
						onStopFunctionReceived(function);
					}
						break;

					case WristbandProtocol.CMD_GET_VERSION: {
						String version = new String(data);
						int versionEnd = Math.min(data[0] + 1, version.length());
						version = versionEnd > 2 ? version.substring(2, versionEnd) : "";// +1 because the string stored at 0 ~ length,
																	// need to have the substring length + 1 to exclude
																	// the command code
						onVersionReceived(version.trim());
					}
						break;

					case WristbandProtocol.CMD_GET_SHAKE_DISPLAY: {
						int dataLength = Math.min(Utilities.getIntFromByteArray(data, 0, 1) - 1, data.length - 2);
						List<Byte> displayList = new ArrayList<Byte>();
						for (int i = 0; i < dataLength; i++) {
							displayList.add(data[2 + i]);
						}
						onShakeDisplayReceived(displayList);
					}
						break;

					case WristbandProtocol.CMD_GET_DISPLAY: {
						int dataLength = Math.min(Utilities.getIntFromByteArray(data, 0, 1) - 1, data.length - 2);
						List<Byte> displayList = new ArrayList<Byte>();
						for (int i = 0; i < dataLength; i++) {
							displayList.add(data[2 + i]);
						}
						onDisplayReceived(displayList);
					}
						break;

					case WristbandProtocol.CMD_GET_INACTIVE_REMINDER: {
						int interval = Utilities.getIntFromByteArray(data, 2, 1);
						Time startTime = Utilities.getHourAndMinuteOnlyFromByteArray(data, 3);
						Time endTime = Utilities.getHourAndMinuteOnlyFromByteArray(data, 5);
						onInactiveReminderReceived(interval, startTime, endTime);
					}
						break;

					case WristbandProtocol.CMD_GET_SERIAL_NUMBER:
						String serialNumber = new String(data);
						int serialEnd = Math.min(data[0] + 1, serialNumber.length());
						serialNumber = serialEnd > 2 ? serialNumber.substring(2, serialEnd) : "";// +1 because the string stored at 0 ~ length,
																				// need to have the substring length + 1
																				// to exclude the command code
						onSerialNumberReceived(serialNumber);
						break;

					case WristbandProtocol.CMD_FUNCTION_GET: {
						int feature = Utilities.getIntFromByteArray(data, 2, 1);
						boolean enableCheck;
						enableCheck = (Utilities.getIntFromByteArray(data, 3, 1) == 1) ? true : false;

						switch (feature) {
						case WristbandProtocol.FUNCTION_SET_ITEM_NOTIFICATION:
							onCheckNotificationEnablingReceived(enableCheck);
							break;

						case WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_KEY:
							onButtonHoldFeatureReceived(Utilities.getIntFromByteArray(data, 3, 1));
							break;

						case WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_MODE:
							onCheckSleepModeEnablingReceived(enableCheck);
							break;

						default:
							break;
						}
					}
						break;

					case WristbandProtocol.CMD_GET_ALARM_TIME: {
						int numberOfAlarm = (data.length - 2) / 3;
						int hour = 0;
						int minute = 0;
						List<Alarm> alarmList = new ArrayList<Alarm>();
						for (int i = 0; i < numberOfAlarm; i++) {
							hour = Utilities.getIntFromByteArray(data, i * 3 + 2, 1);
							minute = Utilities.getIntFromByteArray(data, i * 3 + 3, 1);
							alarmList.add(new Alarm(hour, minute, data[i * 3 + 4]));
						}
						onSilenceAlarmReceived(alarmList);
					}
						break;

					case WristbandProtocol.CMD_GET_DEVICE_ID: {
						int uid = Utilities.getIntFromByteArray(data, 2, 4);
						onUIDReceived(uid);
					}
						break;
					default:
						break;
					}
				}
			}
			break;
		}
		default:
			break;
		}
	}
}
