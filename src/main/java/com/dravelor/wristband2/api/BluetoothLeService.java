/*
 * Runs a Bluetooth LE link to one wristband as an Android service that other components drive only
 * through broadcasts tagged with ACTION_ID and answered on the package-prefixed result action. A
 * scan matches advertised service UUIDs against registered device types, and a connect request
 * starts a retry loop that opens a GATT link every 30 seconds until connected. After service
 * discovery, each supported characteristic is enabled one at a time, and each descriptor-write or
 * read callback triggers the next, until an ACTION_GATT_CONNECTED broadcast marks the link ready.
 * Write requests then go through a static queue guarded by the class lock, so only one
 * characteristic write is in flight; the next is sent after a reply, a multi-part write completion
 * or a 5 second timeout.
 */
package com.dravelor.wristband2.api;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;

public abstract class BluetoothLeService extends Service {
	private final String TAG = getClass().getSimpleName();

	/**
	 * Device lists keyed by the hashCode of an access code; getDeviceType reads this and
	 * onServicesDiscovered reads the short UUID list below, but neither is filled here, so both
	 * must hold data before a scan or connect.
	 */
	protected static SparseArray<ArrayList<Device>> mDeviceListArray;
	private static LinkedList<Command> commandQueue;
	/**
	 * Bytes still to be written for the current multi-part command; it is set from a command's
	 * first byte and reduced by each write's length.
	 */
	private static int remainingCommandSize;
	/**
	 * True when no write chain is running, so the next queued write must be started by the request
	 * handler rather than by a callback.
	 */
	private static boolean isAllCommandProcessed;

	protected static ArrayList<String> mSupportedCharaShortUUIDList;
	private Iterator<BluetoothGattCharacteristic> characteristicIterator;

	/**
	 * Holds the application package name, which prefixes every broadcast action and the receiver
	 * permission.
	 */
	public static String mServiceClassName;
	/**
	 * Seconds between repeated RSSI reads; 0 means read once.
	 */
	private int rssiRefreshRate = 0;
	private BluetoothManager mBluetoothManager;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	private BluetoothDevice mDevice;
	private HashMap<String, BluetoothGattCharacteristic> mShortUUIDCharaMap;
	public static final int STATE_DISCONNECTED = 0;
	public static final int STATE_SEARCHING = 1;
	public static final int STATE_CONNECTING = 2; // wait for onServicesDiscovered
	public static final int STATE_CONNECTED = 3; // all supported characteristics enabled
	public static final int STATE_SYNCING = 4;
	private int mConnectionState = STATE_DISCONNECTED;
	private Handler mUiThreadHandler;
	private final Handler rssiRefreshHandler = new Handler();
	protected static String mAccessCode;
	private boolean mScanning;
	private String mBluetoothDeviceAddress;
	private HashMap<String, BluetoothDevice> mAddressDeviceMap;
	/**
	 * Device type found for each address during scanning, sent back in the connected broadcast.
	 */
	private HashMap<String, String> mAddressTypeMap = new HashMap<String, String>();
	protected static boolean mAutoReconnect;
	protected static boolean mRequireAccessCode;
	public final static String ACTION_SCAN_RESULT = "BluetoothLeService_scan_result";
	public final static String ACTION_BLE_SERVICE = "BluetoothLeService";
	public final static String ACTION_BLE_SERVICE_RESULT = "BluetoothLeService_result";
	public final static String PERMISSION_BLE_SERVICE = "permission.BLE_SERVICE";

	public final static int ACTION_REQUEST_DEVICE_STATUS = 0;
	public final static int ACTION_REQUEST_WRISTBAND_CONNECTION_STATUS = 1;
	public final static int ACTION_REQUEST_SCAN = 100;
	public final static int ACTION_REQUEST_CONNECT = 101;
	public final static int ACTION_REQUEST_DISCONNECT = 102;
	public final static int ACTION_REQUEST_WRITE = 103;
	public final static int ACTION_REQUEST_RSSI = 104;
	public final static int ACTION_REQUEST_STOP_SCAN = 105;
	public final static int ACTION_SET_AUTO_RECONNECT = 106;
	public final static int ACTION_GATT_CONNECTED = 200;
	public final static int ACTION_GATT_DISCONNECTED = 201;
	public final static int ACTION_GATT_SERVICES_DISCOVERED = 202;
	public final static int ACTION_DATA_AVAILABLE = 203;
	public final static int ACTION_GATT_CONNECTING = 204;
	public final static int ACTION_SERVICE_READY = 300;

	public final static String ACTION_ID = "ACTION_ID";
	public final static String VALUE_AUTO_RECONNECT_ENABLE = "VALUE_AUTO_RECONNECT_ENABLE";
	public final static String VALUE_DEVICE_TYPE = "VALUE_DEVICE_TYPE";
	public final static String VALUE_DEVICE_NAME = "VALUE_DEVICE_NAME";
	public final static String VALUE_DEVICE_ADDRESS = "VALUE_DEVICE_ADDRESS";
	public final static String VALUE_ACCESS_CODE = "VALUE_ACCESS_CODE";
	public final static String VALUE_WRISTBAND_CONNCETION_STATUS = "VALUE_WRISTBAND_CONNCETION_STATUS";
	public final static String VALUE_CHARACTERISTIC_DATA = "VALUE_CHARACTERISTIC_DATA";
	public final static String VALUE_CHARACTERISTIC_SHORT_UUID = "VALUE_CHARACTERISTIC_SHORT_UUID";
	public final static String VALUE_RSSI_VALUE = "VALUE_RSSI_VALUE";
	public final static String VALUE_RSSI_STATUS = "VALUE_RSSI_STATUS";
	public final static String VALUE_SCAN_PERIOD = "VALUE_SCAN_PERIOD";
	public final static String VALUE_RSSI_REFRESH_RATE = "VALUE_RSSI_REFRESH_RATE";

	public static final int BLUETOOTH_STATUS_NOT_SUPPORT = 0;
	public static final int BLUETOOTH_STATUS_NOT_ENABLE = 1;
	public static final int BLUETOOTH_STATUS_READY = 2;

	/**
	 * One queued write; the characteristic is null when the requested short UUID was not among the
	 * discovered characteristics, and writeCharacteristic then logs and moves on.
	 */
	private class Command {

		private BluetoothGattCharacteristic characteristic;
		private byte[] dataToWrite;

		public Command(BluetoothGattCharacteristic characteristic, byte[] dataToWrite) {
			this.characteristic = characteristic;
			this.dataToWrite = dataToWrite;
		}

		public BluetoothGattCharacteristic getCharacteristic() {
			return characteristic;
		}

		public byte[] getDataToWrite() {
			return dataToWrite;
		}
	}
	/**
	 * A device type label and a UUID pattern whose characters 4 to 7 are ignored when matching
	 * scanned UUIDs.
	 */
	protected class Device {

		String type;
		String UUID;

		public Device(String type, String uuid) {
			this.type = type;
			this.UUID = uuid;
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mServiceClassName = getApplicationContext().getPackageName();
		Log.d("test", "BluetoothLeService onCreate: " + mServiceClassName);
		mScanning = false;
		mAutoReconnect = true;
		mUiThreadHandler = new Handler(Looper.getMainLooper());

		IntentFilter filter = new IntentFilter(mServiceClassName + "." + ACTION_BLE_SERVICE);
		// Only senders holding the package-prefixed permission can reach the command receiver;
		// bond changes come from the system on a second registration.
		registerReceiver(mBroadcastReceiver, filter, mServiceClassName + "." + PERMISSION_BLE_SERVICE, null);
		registerReceiver(mBroadcastReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

		commandQueue = new LinkedList<Command>();
		isAllCommandProcessed = true;
		mShortUUIDCharaMap = new HashMap<String, BluetoothGattCharacteristic>();
		{
			// Tells clients the receiver is registered and commands can be sent.
			final Intent result = new Intent(mServiceClassName + "." + ACTION_BLE_SERVICE_RESULT);
			result.putExtra(ACTION_ID, ACTION_SERVICE_READY);
			sendBroadcast(result);
		}
	}

	/**
	 * Binding is not supported; clients use broadcasts only.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Takes the next write under the class lock and marks the queue idle when it is empty, so a
	 * later write request restarts the chain; the write itself runs outside the lock.
	 */
	private void handleNextCommand() {
		Command command;
		synchronized (BluetoothLeService.class) {
			command = commandQueue.poll();
			if (command == null) {
				isAllCommandProcessed = true;
			}
		}
		if (command != null) {
			writeCharacteristic(command.getCharacteristic(), command.getDataToWrite());
		}
	}

	/**
	 * Restarts the one-at-a-time enable chain over every supported characteristic found by
	 * discovery.
	 */
	private void startEnableCharacteristics() {
		characteristicIterator = mShortUUIDCharaMap.values().iterator();
		enableNextCharacteristic();
	}

	/**
	 * Returns null when there is no UUID or an access code is required but unset. Without an
	 * access code every registered list is searched; with one, only its list. A pattern matches
	 * when its first four characters and everything from index 8 agree, so the short UUID part may
	 * differ: pattern "abcd0000-1111" matches scanned "abcd1234-1111".
	 */
	private String getDeviceType(String aUUID) {
		String result = null;
		if (aUUID == null || (mRequireAccessCode && mAccessCode == null)) {
			return result;
		}

		ArrayList<Device> deviceList;
		if (mAccessCode == null) {
			deviceList = new ArrayList<Device>();
			for (int i = 0; i < mDeviceListArray.size(); i++) {
				deviceList.addAll(mDeviceListArray.valueAt(i));
			}
		} else {
			deviceList = mDeviceListArray.get(mAccessCode.hashCode());
		}
		if (deviceList == null) {
			return result;
		}

		for (Device device : deviceList) {
			String uuid = device.UUID;
			if (aUUID.startsWith(uuid.substring(0, 4)) && aUUID.endsWith(uuid.substring(8, uuid.length()))) {
				result = device.type;
				break;
			}
		}

		return result;
	}

	/**
	 * Walks the advertisement as length-type-data structures; a zero length byte ends parsing with
	 * null, and if no structure of type 0x06 is found the result is an empty string.
	 */
	private String getUUIDfromScanRecord(byte[] data) {
		StringBuilder UUID = new StringBuilder();
		for (int index = 0; index < data.length;) {
			byte length = data[index];
			if (length == 0) {
				return null;
			}
			index++;
			byte type = data[index];
			if (type == 0x06) {
				// The UUID bytes are read last-to-first; with length 17 there are 16 bytes, and
				// dashes after the 4th, 6th, 8th and 10th printed byte give the 8-4-4-4-12 hex
				// layout.
				for (byte i = 0; i < length - 1; i++) {
					UUID.append(String.format("%02x", data[index + length - 1 - i]));
					if(i == 3 || i == 5 || i == 7 || i == 9) {
						UUID.append("-");
					}
				}
				break;
			}
			// Skips the type byte and data: index already points at the type, and length counts
			// type plus data.
			index = index + length;
		}
		return UUID.toString();
	}

	private void broadcastUpdate(int aAction) {
		final Intent intent = new Intent(mServiceClassName + "." + ACTION_BLE_SERVICE_RESULT);
		intent.putExtra(ACTION_ID, aAction);
		sendBroadcast(intent);
	}

	/**
	 * Data and short UUID are added only when the characteristic holds at least one byte;
	 * otherwise just the action id is sent.
	 */
	private void broadcastUpdate(int aAction, final BluetoothGattCharacteristic characteristic) {
		final Intent intent = new Intent(mServiceClassName + "." + ACTION_BLE_SERVICE_RESULT);
		intent.putExtra(ACTION_ID, aAction);
		final byte[] data = characteristic.getValue();
		if (data != null && data.length > 0) {
			intent.putExtra(VALUE_CHARACTERISTIC_DATA, data);
			intent.putExtra(VALUE_CHARACTERISTIC_SHORT_UUID, getShortUUID(characteristic.getUuid().toString()));
		}
		sendBroadcast(intent);
	}

	private int getBluetoothStatus() {
		// Checks in order: no BLE feature or no manager or adapter gives NOT_SUPPORT, then an
		// enabled adapter gives READY, else NOT_ENABLE.
		return !getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE) ? BLUETOOTH_STATUS_NOT_SUPPORT : (getBluetoothManager() == null || getBluetoothAdapter() == null) ? BLUETOOTH_STATUS_NOT_SUPPORT : getBluetoothAdapter().isEnabled() ? BLUETOOTH_STATUS_READY : BLUETOOTH_STATUS_NOT_ENABLE;
	}

	private BluetoothManager getBluetoothManager() {
		// Cached lazily; it is reset to null after a final disconnect so the next call fetches it
		// again.
		if (mBluetoothManager == null) {
			mBluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		}
		return mBluetoothManager;
	}

	private BluetoothAdapter getBluetoothAdapter() {
		if (mBluetoothAdapter == null
				&& getBluetoothManager() != null) {
			mBluetoothAdapter = getBluetoothManager().getAdapter();
		}
		return mBluetoothAdapter;
	}

	private void checkDeviceStatus() {
		int blueboothStatus = getBluetoothStatus();
		Intent intent = new Intent(mServiceClassName + "." + ACTION_BLE_SERVICE_RESULT);
		intent.putExtra(ACTION_ID, ACTION_REQUEST_DEVICE_STATUS);
		// The extra key here is the literal "blueboothStatus", not one of the VALUE_ constants, so
		// receivers must read it under that exact name.
		intent.putExtra("blueboothStatus", blueboothStatus);
		sendBroadcast(intent);

	}

	private void checkWristbandConnectionStatus() {
		Intent intent = new Intent(mServiceClassName + "." + ACTION_BLE_SERVICE_RESULT);
		intent.putExtra(ACTION_ID, ACTION_REQUEST_WRISTBAND_CONNECTION_STATUS);
		intent.putExtra(VALUE_WRISTBAND_CONNCETION_STATUS, mConnectionState);
		if (mDevice != null) {
			intent.putExtra(VALUE_DEVICE_ADDRESS, mDevice.getAddress());
		}
		sendBroadcast(intent);
	}

	/**
	 * Stops any running scan and forgets earlier results so each device is reported once per scan.
	 * A duration of 0 or less scans until a stop request; 10 stops it after 10000 ms.
	 */
	private void scanDevice(final int aScanDurationInSec) {
		stopScan();

		if (mAddressDeviceMap == null) {
			mAddressDeviceMap = new HashMap<String, BluetoothDevice>();
		} else {
			mAddressDeviceMap.clear();
		}

		mScanning = true;
		getBluetoothAdapter().startLeScan(mLeScanCallback);
		// Stops scanning after a pre-defined scan period.
		if (aScanDurationInSec > 0) {
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					// The check skips the stop when the scan was already stopped or restarted by a
					// stop request.
					if (mScanning) {
						stopScan();
					}
				}
			}, aScanDurationInSec * 1000);
		}
	}

	private void stopScan() {
		// The adapter field may still be null if no scan ever started, so this does not create
		// one.
		if (mBluetoothAdapter != null && mScanning && mLeScanCallback != null) {
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
		}
		mScanning = false;
	}

	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
			String UUID = getUUIDfromScanRecord(scanRecord);
			String deviceType = getDeviceType(UUID);
			// Late callbacks after a stop, unmatched types, the short UUID "1530" and already
			// reported addresses are dropped; the null type test comes first, so a record with no
			// UUID never reaches equals.
			if (!mScanning || deviceType == null || getShortUUID(UUID).equals("1530")
					|| mAddressDeviceMap.containsKey(device.getAddress())){
				return;
			}
			BleAdvertisedData badata = BleUtil.parseAdertisedData(scanRecord);
			String deviceName = device.getName();
			if (deviceName == null) {
                Log.d("test","deviceName: " + deviceName + " -> " + badata.getName());
			}
			mAddressDeviceMap.put(device.getAddress(), device);
			mAddressTypeMap.put(device.getAddress(), deviceType);

			Log.d("test", "on device scan: " + mServiceClassName + ".BluetoothLeService_scan_result");
			Intent intent = new Intent(mServiceClassName + "." + ACTION_SCAN_RESULT);

			intent.putExtra(VALUE_DEVICE_NAME, deviceName);
			intent.putExtra(VALUE_DEVICE_ADDRESS, device.getAddress());
			intent.putExtra(VALUE_RSSI_VALUE, rssi);
			intent.putExtra(VALUE_DEVICE_TYPE, deviceType);
			sendBroadcast(intent);
		}
	};

	/**
	 * Records the target and hands the actual connectGatt to checkConnectRunnable, which retries
	 * until the link is up; returns false only when there is no adapter, no address or no remote
	 * device.
	 */
	private boolean connect(final String aAddress) {

		if (mScanning) {
			stopScan();
		}

		if (getBluetoothAdapter() == null || aAddress == null) {
			return false;
		}

		// Drop any existing connection before connecting again.
		if (mBluetoothGatt != null) {
			// The old link is only disconnected here; checkConnectRunnable closes it before
			// opening a new one.
			mBluetoothGatt.disconnect();
		}
		mDevice = mBluetoothAdapter.getRemoteDevice(aAddress);
		if (mDevice == null) {
			Log.w(TAG, "Device not found.  Unable to connect.");
			return false;
		}
		mBluetoothDeviceAddress = aAddress;
		mConnectionState = STATE_CONNECTING;
		// Removing before posting keeps a single retry loop running.
		checkConnectHandler.removeCallbacks(checkConnectRunnable);
		checkConnectHandler.post(checkConnectRunnable);
		return true;
	}

	private void disconnect() {
		// Cancels the retry loop first so it cannot reopen the link after this disconnect.
		checkConnectHandler.removeCallbacks(checkConnectRunnable);
		if (mBluetoothAdapter == null || mBluetoothGatt == null) {
			Log.w(TAG, "BluetoothAdapter not initialized");
			return;
		}
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			// Clearing the address makes the disconnected callback broadcast a final disconnect
			// instead of reconnecting.
			mBluetoothDeviceAddress = null;
		}
	}

	/**
	 * Releases the GATT object; the null field tells the rest of the class there is no link.
	 */
	private void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			synchronized (BluetoothLeService.class) {
				// Any link change drops queued writes so they are not sent to a new connection.
				commandQueue.clear();
				isAllCommandProcessed = true;
			}
			// The local STATE_CONNECTING value 2 is the number BluetoothProfile uses for a
			// connected link, so this branch runs once the link is up and starts service
			// discovery.
			if (newState == STATE_CONNECTING) {
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {

				mConnectionState = STATE_DISCONNECTED;
				// Stops the RSSI polling, whose runnable only reads while connected.
				rssiRefreshRate = 0;
				close();
				// With auto-reconnect and a remembered address, the retry loop restarts and
				// clients are told the link is connecting again.
				if (mAutoReconnect && mBluetoothDeviceAddress != null) {
					checkConnectHandler.removeCallbacks(checkConnectRunnable);
					checkConnectHandler.post(checkConnectRunnable);
					
					broadcastUpdate(ACTION_GATT_CONNECTING);
				} else {
					mBluetoothManager = null;
					broadcastUpdate(ACTION_GATT_DISCONNECTED);
				}
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Rebuilds the short UUID map from scratch; only characteristics whose lower-case
				// short UUID is in the supported list are kept, and only these can be written or
				// enabled.
				mShortUUIDCharaMap.clear();
				for (BluetoothGattService service : gatt.getServices()) {
					for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
						String shortID = getShortUUID(characteristic.getUuid().toString()).toLowerCase();
						if (mSupportedCharaShortUUIDList.contains(shortID)) {
							mShortUUIDCharaMap.put(shortID, characteristic);
						}
					}
				}
				startEnableCharacteristics();
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicRead(gatt, characteristic, status);
			// Reads are issued only by enableCharacteristic, so each read result also advances the
			// enable chain.
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			Utilities.printByte("Read " + getShortUUID(characteristic.getUuid().toString()), characteristic.getValue());
			enableNextCharacteristic();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			super.onCharacteristicChanged(gatt, characteristic);
			broadcastUpdate(ACTION_DATA_AVAILABLE, characteristic);
			Utilities.printByte("change " + getShortUUID(characteristic.getUuid().toString()), characteristic.getValue());
			
			// a response arrived, so cancel the pending command timeout
			commandTimeOutHandler.removeCallbacks(commandTimeOutRunnable);
			if(getShortUUID(characteristic.getUuid().toString()).equals("ee08")){

				handleNextCommand();
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
			super.onCharacteristicWrite(gatt, characteristic, status);
			Log.d(TAG,"onCharacteristicWrite");
			// A write completion sends the next queued command only while part of a multi-part
			// command is still owed.
			if (remainingCommandSize > 0) {
				handleNextCommand();
			}
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			super.onDescriptorWrite(gatt, descriptor, status);
			// A failed descriptor write does not advance the chain.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				enableNextCharacteristic();
			}
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
			Intent intent = new Intent(mServiceClassName + "." + ACTION_BLE_SERVICE_RESULT);
			intent.putExtra(ACTION_ID, ACTION_REQUEST_RSSI);
			intent.putExtra(VALUE_RSSI_VALUE, rssi);
			intent.putExtra(VALUE_RSSI_STATUS, status);
			sendBroadcast(intent);
			
			// With a rate of 5, another read is posted 5000 ms later, and its result posts the
			// next; this repeats until the rate is reset to 0 on disconnect or the link is no
			// longer connected.
			if (rssiRefreshRate > 0) {

				rssiRefreshHandler.postDelayed(new Runnable() {
					

					@Override
					public void run() {
						if (mBluetoothGatt != null && mConnectionState == STATE_CONNECTED) {
							mBluetoothGatt.readRemoteRssi();
						}
					}
				}, rssiRefreshRate * 1000);
			}
		}
	};
	/**
	 * Runs the connect retry loop on the main looper.
	 */
	private Handler checkConnectHandler = new Handler(Looper.getMainLooper());
	private Runnable checkConnectRunnable = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "try to connect: " + mConnectionState + " - " + mBluetoothDeviceAddress);
			// Keeps retrying only while auto-reconnect is on, the link is not fully connected and
			// an address is set; otherwise it cancels itself.
			if (mAutoReconnect && mConnectionState != STATE_CONNECTED
					&& mBluetoothDeviceAddress != null) {
				// Any earlier GATT object is disconnected and closed so each attempt uses a fresh
				// connection.
				if (mBluetoothGatt != null) {
					mBluetoothGatt.disconnect();
					close();
				}
				mDevice = getBluetoothAdapter().getRemoteDevice(mBluetoothDeviceAddress);

				mBluetoothGatt = mDevice.connectGatt(BluetoothLeService.this, false, mGattCallback);
				checkConnectHandler.removeCallbacks(this);
				// If no connected state arrives within 30 seconds, the attempt is repeated.
				checkConnectHandler.postDelayed(this, 30000);
			} else {
				checkConnectHandler.removeCallbacks(this);
			}
		}
	};

	/**
	 * When every characteristic has been handled the link counts as connected: retries stop and
	 * clients get the name, address and scanned type.
	 */
	private void enableNextCharacteristic() {
		if (characteristicIterator.hasNext()) {
			enableCharacteristic(characteristicIterator.next());
		} else {
			mConnectionState = STATE_CONNECTED;
			checkConnectHandler.removeCallbacks(checkConnectRunnable);

			Intent intent = new Intent(mServiceClassName + "." + ACTION_BLE_SERVICE_RESULT);
			intent.putExtra(ACTION_ID, ACTION_GATT_CONNECTED);
			intent.putExtra(VALUE_DEVICE_NAME, mDevice.getName());
			intent.putExtra(VALUE_DEVICE_ADDRESS, mDevice.getAddress());
			intent.putExtra(VALUE_DEVICE_TYPE, mAddressTypeMap.get(mDevice.getAddress()));
			sendBroadcast(intent);
		}
	}

	private void enableCharacteristic(BluetoothGattCharacteristic characteristic) {
		// Returns without starting the next characteristic, so the chain waits for a later restart
		// such as a bond change.
		if (getBluetoothStatus() != BLUETOOTH_STATUS_READY) {
			return;
		}

		boolean isReadOnly = false;
		// Characteristics with descriptors get local notifications turned on; those that notify or
		// indicate then have their first descriptor written, and onDescriptorWrite continues the
		// chain.
		if (characteristic.getDescriptors().size() > 0) {
			int properties = characteristic.getProperties();
			mBluetoothGatt.setCharacteristicNotification(characteristic, true);
			if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0 || (properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
				if (characteristic.getDescriptors() == null || characteristic.getDescriptors().size() <= 0) {
					enableNextCharacteristic();
					return;
				}
				BluetoothGattDescriptor descriptor = characteristic.getDescriptors().get(0);

				if ((properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) > 0) {
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE);
				}

				if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0) {
					// When both flags are set, this notification value replaces the indication
					// value set just above.
					descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}

				mBluetoothGatt.writeDescriptor(descriptor);
			} else if (properties == BluetoothGattCharacteristic.PROPERTY_READ) {
				isReadOnly = true;
			} else {
				enableNextCharacteristic();
			}
		} else {
			// Without descriptors the characteristic is read, and onCharacteristicRead continues
			// the chain.
			isReadOnly = true;
		}
		if (isReadOnly) {
			readCharacteristic(characteristic);
		}
	}

	private void readCharacteristic(final BluetoothGattCharacteristic characteristic) {
		if (characteristic == null || getBluetoothStatus() != BLUETOOTH_STATUS_READY) {
			return;
		}
		characteristic.getPermissions();
		mBluetoothGatt.readCharacteristic(characteristic);
	}

	/**
	 * A write that cannot be sent moves straight to the next queued command, so a queue of failing
	 * writes drains by repeated calls.
	 */
	private void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] aDataToWrite) {
		if (getBluetoothStatus() != BLUETOOTH_STATUS_READY || mBluetoothGatt == null) {
			Log.e(TAG, "writeCharacteristic() BLE is not ready");
			handleNextCommand();
			return;
		}
		if (characteristic != null) {

			// Starting a new command takes its total size from its first byte: first byte 40 with
			// a 20-byte write leaves 20, so the write callback sends the next part; after the
			// second 20 bytes it reaches 0 and waits for a reply.
			if (remainingCommandSize <= 0) {
				remainingCommandSize = aDataToWrite[0];
			}
			characteristic.setValue(aDataToWrite);
			Utilities.printByte("write " + getShortUUID(characteristic.getUuid().toString()), aDataToWrite);
			

			// If no notification arrives within 5 seconds, the timeout runnable moves on to the
			// next command.
			commandTimeOutHandler.postDelayed(commandTimeOutRunnable, 5000); //handle no response
			remainingCommandSize -= aDataToWrite.length;
			mBluetoothGatt.writeCharacteristic(characteristic);
		} else {
			Log.e(TAG, "writeCharacteristic() characteristic is null");
			handleNextCommand();
		}
	}
	private Handler commandTimeOutHandler = new Handler(Looper.getMainLooper());
	private Runnable commandTimeOutRunnable = new Runnable() {
		
		@Override
		public void run() {
			Log.d(TAG, "Command no response, try next command");
			// Does nothing once the link is down or the address was cleared.
			if (mConnectionState != STATE_CONNECTED || mBluetoothDeviceAddress == null) {
				Log.d(TAG, "mConnectionState: " + mConnectionState+", mBluetoothDeviceAddress: "+ mBluetoothDeviceAddress);
				return;
			}
			handleNextCommand();
		}
	};

	/**
	 * Returns characters 4 to 7, or null for a null or shorter string: "1234abcd-..." gives
	 * "abcd".
	 */
	private String getShortUUID(String aUUID) {
		return (aUUID == null || aUUID.length() < 8) ? null : aUUID.substring(4, 8);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals(BluetoothDevice.ACTION_BOND_STATE_CHANGED)) {

				final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				
				// Bond changes for other devices are ignored.
				if (device.getAddress().equals(mBluetoothDeviceAddress)) {
					final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
					final int prevState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
					Log.i(TAG, "Bond state: " + (prevState == BluetoothDevice.BOND_BONDING ? "BOND_BONDING" : "BOND_BONDED") + " -> " + (state == BluetoothDevice.BOND_BONDING ? "BOND_BONDING" : "BOND_BONDED"));
					// Once bonding finishes for the device on the current GATT link, the enable
					// chain is restarted from the first characteristic.
					if (state == BluetoothDevice.BOND_BONDED && mBluetoothGatt != null && device != null) {
						if (device.getAddress().equals(mBluetoothGatt.getDevice().getAddress())) {
							startEnableCharacteristics();
						}
					}
				}
			} else {
				final int actionId = intent.getIntExtra(ACTION_ID, -1);

				switch (actionId) {
					case ACTION_REQUEST_DEVICE_STATUS:
						checkDeviceStatus();
						break;
					case ACTION_REQUEST_WRISTBAND_CONNECTION_STATUS:
						checkWristbandConnectionStatus();
						break;
					case ACTION_REQUEST_SCAN:
						// The access code is kept statically and narrows getDeviceType to that
						// code's device list during the scan.
						mAccessCode = intent.getStringExtra(VALUE_ACCESS_CODE);
						final int scanPeriod = intent.getIntExtra(VALUE_SCAN_PERIOD, 0);
						// Scanning is started from the main looper, so the stop timer it posts
						// runs there too.
						mUiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								scanDevice(scanPeriod);
							}
						});
						break;
					case ACTION_REQUEST_CONNECT:
						// The address is kept even when connect fails, and the retry loop reads
						// it.
						mBluetoothDeviceAddress = intent.getStringExtra(VALUE_DEVICE_ADDRESS);
						connect(mBluetoothDeviceAddress);
						break;
					case ACTION_REQUEST_DISCONNECT:
						mUiThreadHandler.post(new Runnable() {
							@Override
							public void run() {
								disconnect();
								broadcastUpdate(ACTION_GATT_DISCONNECTED);
							}
						});
						// Cleared at once, before the posted disconnect runs, so a retry that
						// fires in between stops itself.
						mBluetoothDeviceAddress = null;
						break;
					case ACTION_REQUEST_STOP_SCAN:
						stopScan();
						break;
					case ACTION_REQUEST_WRITE:
						// Writes arriving before the link is fully connected are dropped.
						if (mConnectionState == STATE_CONNECTED) {
							
							final byte[] data = intent.getByteArrayExtra(VALUE_CHARACTERISTIC_DATA);
							final String chara_short_uuid = intent.getStringExtra(VALUE_CHARACTERISTIC_SHORT_UUID);
							final BluetoothGattCharacteristic characteristic = mShortUUIDCharaMap.get(chara_short_uuid);
							boolean startNext;
							// Queuing and taking the idle flag under one lock means only the
							// request that finds the queue idle starts the chain; later ones just
							// wait in the queue.
							synchronized (BluetoothLeService.class) {
								commandQueue.offer(new Command(characteristic, data));
								startNext = isAllCommandProcessed;
								isAllCommandProcessed = false;
							}
							if (startNext) {
								handleNextCommand();
							}
						}
						break;
					case ACTION_REQUEST_RSSI:
						if (mBluetoothGatt != null) {
							// The refresh rate is read before the first RSSI read so its result
							// can schedule the next.
							rssiRefreshRate = intent.getIntExtra(VALUE_RSSI_REFRESH_RATE, 0);
							mBluetoothGatt.readRemoteRssi();
						}
						break;
					case ACTION_SET_AUTO_RECONNECT:
						mAutoReconnect = intent.getBooleanExtra(VALUE_AUTO_RECONNECT_ENABLE, true);
					default:
						break;
				}
			}
		}
	};

	@Override
	public void onDestroy() {
		// Stops scanning, the retry and RSSI timers and the GATT link so none of them outlive the
		// service.
		unregisterReceiver(mBroadcastReceiver);
		stopScan();
		checkConnectHandler.removeCallbacks(checkConnectRunnable);
		rssiRefreshHandler.removeCallbacksAndMessages(null);
		close();
		super.onDestroy();
	}
}
