/*
 * Connects an ActivityGroup to the wristband background service through broadcasts scoped to the
 * app's package. Commands go out as intents carrying an ACTION_ID, and replies come back on two
 * receivers that are registered only between onResume and onPause. The scan receiver passes found
 * devices to onDeviceFound. The result receiver tracks mConnectionState, calls the abstract
 * connection callbacks and decodes characteristic packets into calls on the WristbandDataAdapter
 * set by the subclass. Packets on ee03 are gathered over several broadcasts into a step or sleep
 * Memory, whose type an earlier ee08 packet picks, and are delivered one second later. onCreate
 * must run before any command helper, because it sets the action prefix and starts the service.
 */
package com.dravelor.wristband2.api;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.Time;
import android.util.Log;

import com.dravelor.wristband2.api.model.Alarm;
import com.dravelor.wristband2.api.model.Memory;
import com.dravelor.wristband2.api.model.SleepMemory;
import com.dravelor.wristband2.api.model.StepMemory;

import java.util.ArrayList;

public abstract class WristbandBaseActivityGroup extends ActivityGroup
{
	/**
	 * Request code that onActivityResult checks; a RESULT_OK reply to it counts as the service
	 * being ready.
	 */
	public static final int REQUEST_ENABLE_BT = 100;
	
	/**
	 * Connection state as last reported or assumed. The result receiver pairs 3 with
	 * onDeviceConnected, 2 with onDeviceConnecting and 0 with onDeviceDisconnected. The scan
	 * receiver sets 1.
	 */
	protected int mConnectionState;
	
	/**
	 * The application's package name, set in onCreate. It prefixes every outgoing action, incoming
	 * filter and receiver permission, so broadcasts stay scoped to this app.
	 */
	private String mReceivePrefix;
	
	/**
	 * Memory type taken from the last ee08 packet with command code -122. It decides which Memory
	 * subclass later ee03 packets fill. It stays null until such a packet arrives, and ee03 data
	 * is ignored until then unless memory is handled manually.
	 */
	private Memory.MemoryType currentMemoryType;
	/**
	 * When true, raw ee03 packets go straight to the adapter's onDataReceived and are not
	 * reassembled here.
	 */
	protected boolean handleMemoryManually = false;
	protected boolean isServiceReady = false;
	/**
	 * Memory being filled across successive ee03 packets. It goes back to null as soon as one is
	 * complete, so the next packet starts a new one.
	 */
	private Memory tempMemory = null;

	protected WristbandDataAdapter mWristbandDataAdapter = null;

	protected void setWristbandDataAdapter(WristbandDataAdapter wristbandDataAdapter) {
		this.mWristbandDataAdapter = wristbandDataAdapter;
	}
	
	/**
	 * Receives scan results from the service on the "_scan_result" action. It does no filtering of
	 * its own.
	 */
	private final BroadcastReceiver mDeviceScanReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Marks the group as having seen a device, so the state is no longer 0 but not yet 2
			// or 3, and doConnect is still allowed.
			mConnectionState = 1;
			String deviceName = intent.getStringExtra("VALUE_DEVICE_NAME");
			String deviceAddress = intent.getStringExtra("VALUE_DEVICE_ADDRESS");
			String deviceType = intent.getStringExtra("VALUE_DEVICE_TYPE");
			int rssi = intent.getIntExtra("VALUE_RSSI_VALUE", 0);
			
			onDeviceFound(deviceName, deviceAddress, deviceType, rssi);
		}
	};

	
	/**
	 * Each command helper broadcasts to the service action with a different ACTION_ID. This one
	 * sends 106 with the new auto-reconnect flag.
	 */
	protected void enableAutoReconnect(boolean isEnabled)
	{
		Intent intent = new Intent(mReceivePrefix + "." + "BluetoothLeService");
		intent.putExtra("ACTION_ID", 106);
		intent.putExtra("VALUE_AUTO_RECONNECT_ENABLE", isEnabled);
		sendBroadcast(intent);
	}
	
	/**
	 * The prefix travels as VALUE_ACCESS_CODE. Results arrive one device at a time through
	 * mDeviceScanReceiver.
	 */
	protected void doScan(String deviceNamePrefix)
	{
		Intent intent = new Intent(mReceivePrefix + "." + "BluetoothLeService");
		intent.putExtra("ACTION_ID", 100);
		intent.putExtra("VALUE_ACCESS_CODE", deviceNamePrefix);
		sendBroadcast(intent);
	}

	protected void stopScan(){
		Intent intent = new Intent(mReceivePrefix + "." + "BluetoothLeService");
		intent.putExtra("ACTION_ID", 105);
		sendBroadcast(intent);
	}

	/**
	 * Sends a connect request only when the service process is listed as running and no connect is
	 * already pending (2) or done (3). This keeps repeated calls from sending duplicate requests.
	 */
	protected void doConnect(String address)
	{
		if(isServiceRunning() && mConnectionState != 2 && mConnectionState != 3){
			Log.d("test","baseActivity doConnect");
			// Set before the broadcast, so a second call made before the service replies is
			// refused.
			mConnectionState = 2;
			Intent intent = new Intent(mReceivePrefix + "." + "BluetoothLeService");
			intent.putExtra("ACTION_ID", 101);
			intent.putExtra("VALUE_DEVICE_ADDRESS", address);
			sendBroadcast(intent);
		}
		else{
			Log.d("test","baseActivity doConnect fail, isServiceReady: "+isServiceReady+", mConnectionState: "+mConnectionState);
		}
	}
	
	/**
	 * Searches every running service for WristbandService by class name. This works even before
	 * any broadcast has come back from it.
	 */
	protected boolean isServiceRunning() {
		ActivityManager manager = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (WristbandService.class.getName().equals(
					service.service.getClassName()))
				return true;
		}
		return false;
	}
	
	protected void doDisconnect()
	{
		Intent intent = new Intent(mReceivePrefix + "." + "BluetoothLeService");
		intent.putExtra("ACTION_ID", 102);
		sendBroadcast(intent);
	}


	/**
	 * Order matters here: the prefix must exist before any intent is built, and the state starts
	 * at 0, which doConnect accepts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mReceivePrefix = getApplicationContext().getPackageName();
		
		mConnectionState = 0;
		
		// If the service is already running from an earlier session, it is asked with ACTION_ID 1
		// for its current status. Case 1 of the result receiver reads that status.
		if(isServiceRunning()){
			Intent intent = new Intent(mReceivePrefix + "." + "BluetoothLeService");
			intent.putExtra("ACTION_ID", 1);
			sendBroadcast(intent);
		}
		
		//fire up the service
		Intent gattServiceIntent = new Intent(this, WristbandService.class);
		// Started every time. The service is started whether or not it is already running.
		startService(gattServiceIntent);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		// Both receivers require the sender to hold the package-scoped BLE permission, so other
		// apps cannot inject results. They are registered here and removed in onPause, so
		// callbacks only run while the group is resumed.
		IntentFilter filter = new IntentFilter(mReceivePrefix + "." + "BluetoothLeService_result");
		registerReceiver(mBLEResultReceiver, filter, mReceivePrefix + "." + BluetoothLeService.PERMISSION_BLE_SERVICE, null);
		
		IntentFilter filterScanDevice = new IntentFilter(mReceivePrefix + "." + "BluetoothLeService_scan_result");
		registerReceiver(mDeviceScanReceiver, filterScanDevice, mReceivePrefix + "." + BluetoothLeService.PERMISSION_BLE_SERVICE, null);
	}

	@Override
	protected void onPause()
	{
		unregisterReceiver(mBLEResultReceiver);
		unregisterReceiver(mDeviceScanReceiver);
		super.onPause();
	}

	@Override
	public void onDestroy()
	{			
		// The receivers are usually already unregistered by onPause. Unregistering a receiver that
		// is not registered throws, so the exception is caught and logged and super.onDestroy
		// still runs.
		try{
			unregisterReceiver(mBLEResultReceiver);
			unregisterReceiver(mDeviceScanReceiver);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		super.onDestroy();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other request code or a cancelled result is ignored. The subclass still receives the
		// base handling through super.
		if(requestCode == REQUEST_ENABLE_BT && resultCode == RESULT_OK)
		{
			onServiceReady();
		}
	}

	protected abstract void onServiceReady();
	
	protected abstract void onDeviceConnected(String macAddress);
	
	protected abstract void onDeviceConnecting();
	
	protected abstract void onDeviceDisconnected();
	
	protected abstract void onDeviceFound(String deviceName, String deviceAddress, String deviceType, int rssi);

	/**
	 * Handles every reply from the service. It dispatches on ACTION_ID: 1 and 200, 204 and 201
	 * update the connection state, 203 carries characteristic data, 104 carries RSSI and 300
	 * signals readiness.
	 */
	private BroadcastReceiver mBLEResultReceiver = new BroadcastReceiver()
        {
          @Override
          public void onReceive(Context context, Intent intent)
          {
            int id = intent.getIntExtra("ACTION_ID", -1);
            // Any reply at all counts as proof that the service is up, whatever its ACTION_ID.
            isServiceReady = true;
            switch(id)
            {
              case 1:
                 // connection status reported by the running service
                 mConnectionState = intent.getIntExtra("VALUE_WRISTBAND_CONNCETION_STATUS", 0);
                 // A connected report without an address extra updates the state silently, with no
                 // callback. Any other status value only updates the state.
                 if(mConnectionState == 3)
                 {
                   if(intent.hasExtra("VALUE_DEVICE_ADDRESS"))
                   {
                     String connectedAddress = intent.getStringExtra("VALUE_DEVICE_ADDRESS");
                     onDeviceConnected(connectedAddress);
                   }
                 }
                 else if(mConnectionState == 2)
                 {
                   onDeviceConnecting();
                 }
                 else if(mConnectionState == 0)
                 {
                   onDeviceDisconnected();
                 }
                 break;
              case 200:
                 mConnectionState = 3;
                 String macAddress = intent.getStringExtra("VALUE_DEVICE_ADDRESS");
                 onDeviceConnected(macAddress);
                 break;
              case 204:
		 mConnectionState = 2;
		 onDeviceConnecting();
		 break; 
	      case 201:
		 mConnectionState = 0;
		 onDeviceDisconnected();
		 break; 
	      // Characteristic data is dropped entirely when no adapter is set or the byte array extra
	      // is missing.
	      case 203: 
		if(mWristbandDataAdapter != null)
		{
		  byte[] data = intent.getByteArrayExtra("VALUE_CHARACTERISTIC_DATA");
		  if(data == null)
			break;
		  String uuid = intent.getStringExtra("VALUE_CHARACTERISTIC_SHORT_UUID");
		  
		  // An ee08 packet also falls into the command switch below, because it is not ee03. So
		  // the same -122 packet both records the memory type here and reports the memory size.
		  if("ee08".equals(uuid) && Utilities.getCommandCodeFromDataArray(data) == -122)
		  {
		    currentMemoryType = Memory.getMemoryTypeFromByte(data[2]);	
		  }
		  
		  if("ee03".equals(uuid))
		  {
		    if(handleMemoryManually)
		    {
		      mWristbandDataAdapter.onDataReceived(uuid, data);
		    }
		    else if(currentMemoryType != null)
		    {
		      // A new Memory is created only at the start of a transfer. Later packets keep
		      // filling the same instance until fillData reports it complete.
		      if(tempMemory == null)
		      {
			switch(currentMemoryType)
			{
			  case STEP:
				tempMemory = new StepMemory();
				break;
			  case SLEEP:
				tempMemory = new SleepMemory();
				break;
			  default:
				tempMemory = null;
				break;
			}
		      }
		      boolean isStepMemoryReady = tempMemory.fillData(data);
		      if(isStepMemoryReady)
		      {	       
			  // The finished memory and its type are captured before tempMemory is cleared. A new
			  // transfer arriving during the delay therefore cannot replace what the Runnable
			  // delivers.
			  final Memory readyMemory = tempMemory;
			  final Memory.MemoryType readyType = currentMemoryType;
			  tempMemory = null;
			  // The Handler is created inside onReceive, which runs on the main thread for this
			  // registration, so the delayed delivery also runs there, 1000 ms later.
			  Handler mHandler = new Handler();
			  mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if(readyMemory != null)
					{
						switch (readyType) {
							case STEP:
								mWristbandDataAdapter.onStepMemoryReceived(((StepMemory) readyMemory).getStepsDataMap());
								break;
							case SLEEP:
								mWristbandDataAdapter.onSleepMemoryReceived(((SleepMemory) readyMemory).getSleepData());
								break;
							default:
								break;
						}
					}

				}
			  }, 1000);
		      }
		    }
		  }
		  else
		  {
		    // Any non-ee03 packet implies a live link, so the state is forced to connected without
		    // calling onDeviceConnected.
		    mConnectionState = 3;
			byte command = data[1];
			switch(command)
			{
			      case -128:
				byte responseTag = data[2];
				int responseFlag = data[3];
				// A flag byte of 0 is passed as true; any other value is passed as false.
				mWristbandDataAdapter.onGeneralResponseReceived(responseTag,responseFlag==0?true:false);
				break;
			      case -105:
				int UID = Utilities.getIntFromByteArray(data, 2, 4);
				mWristbandDataAdapter.onUIDReceived(UID);
				break;
			      case -115:
				String versionInfo = getPayloadText(data);
				mWristbandDataAdapter.onVersionReceived(versionInfo.trim());
				break;
			      case -109:
				String serialNumberInfo = getPayloadText(data);
				mWristbandDataAdapter.onSerialNumberReceived(serialNumberInfo);
				break;
			      case -126:
				// Reads a time starting at byte 2 with 2000 as the year base. The user profile
				// birthday below uses 1900 instead.
				Time dataTime = Utilities.getTimeFromByteArray(data, 2, 2000);
				mWristbandDataAdapter.onDataTimeReceived(dataTime);
				break;
			      case -125:
				// Bits 0 to 4 of byte 2 become 1/0 flags for the profile callback. Bit 5 is passed
				// inverted, as true when it is clear.
				int userInfoFlag = Utilities.getIntFromByteArray(data, 2, 1);
				
				boolean isGenderBit = Utilities.getBitFromInt(userInfoFlag, 0);
				boolean isMetricBit = Utilities.getBitFromInt(userInfoFlag, 1);
				boolean isAmPmFormatBit = Utilities.getBitFromInt(userInfoFlag, 2);
				boolean isBigHandBit = Utilities.getBitFromInt(userInfoFlag, 3);
				boolean isDisplayBit = Utilities.getBitFromInt(userInfoFlag, 4);
				boolean isBit5Clear = !Utilities.getBitFromInt(userInfoFlag, 5);
				
				// Height comes from byte 7 and weight from byte 6, the reverse of their order in
				// the callback's arguments.
				int height = Utilities.getIntFromByteArray(data, 7, 1);
				int weight = Utilities.getIntFromByteArray(data, 6, 1);
				int bmrType = Utilities.getIntFromByteArray(data, 8, 1);
				Time birthday = Utilities.getTimeFromByteArray(data, 3, 1900);
				//ignore the time of day
				birthday.hour = 0;
				birthday.minute = 0;
				birthday.second = 0;

				mWristbandDataAdapter.onUserProfileReceived((isGenderBit)?1:0, birthday, weight, height, bmrType, (isMetricBit)?1:0, (isAmPmFormatBit)?1:0, (isBigHandBit)?1:0, (isDisplayBit)?1:0, isBit5Clear);
				break;
			      case -127:
				int pedometer1 = Utilities.getIntFromByteArray(data, 2, 3);
				// The two-byte raw value is in tenths, so a raw 125 becomes a distance of 12.5.
				double distance = ((double)Utilities.getIntFromByteArray(data, 8, 2)) / 10;
				int calories = Utilities.getIntFromByteArray(data, 5, 3);
				int exerciseTime = Utilities.getIntFromByteArray(data, 11, 2);
				int ReamingBattery  = Utilities.getIntFromByteArray(data, 13, 1);
				mWristbandDataAdapter.onStreamingReceived(exerciseTime, pedometer1, distance, calories, ReamingBattery);
				break;
			      case -123:
				int targetTime = Utilities.getIntFromByteArray(data, 2, 1);
				int target1 = Utilities.getIntFromByteArray(data, 3, 3);
				// Read as an int and widened to double, so it never carries a fraction.
				double target2 = Utilities.getIntFromByteArray(data, 6, 1);
				int target3 = Utilities.getIntFromByteArray(data, 7, 3);
				mWristbandDataAdapter.onTargetGoalReceived(targetTime, target1, target2, target3);
				break;
			      case -121:
                Time hrmTime = Utilities.getTimeFromByteArray(data, 2, 2000);
				int hrmData = Utilities.getIntFromByteArray(data, 8, 1);
				mWristbandDataAdapter.onHRMDataReceived(hrmTime, hrmData);
				break;
			      case -122:
                byte memoryType = data[2];
                byte dayType = data[3];
                int memorySize = Utilities.getIntFromByteArray(data, 8, 2);
                mWristbandDataAdapter.onMemorySizeReceived(Memory.getMemoryTypeFromByte(memoryType), Memory.getDayTypeFromByte(dayType), memorySize);
                break;
			      case -124:
                Time weekdayWakeUpTime = Utilities.getHourAndMinuteOnlyFromByteArray(data, 2);
                Time weekendWakeUpTime = Utilities.getHourAndMinuteOnlyFromByteArray(data, 4);
                int weekDayCheck = Utilities.getIntFromByteArray(data, 6, 1);
                boolean weekdayChecking = Utilities.getBitFromInt(weekDayCheck, 0);
                boolean weekendChecking = Utilities.getBitFromInt(weekDayCheck, 1);
                mWristbandDataAdapter.onWakeupSettingReceived(weekdayWakeUpTime,weekdayChecking,weekendWakeUpTime,weekendChecking);
                break;
			      case -120:
				int batteryLevel = Utilities.getIntFromByteArray(data, 2, 1);
				mWristbandDataAdapter.onBatteryLevelReceived(batteryLevel);
				break;
			      case -118:
				int incomingCallStatus = Utilities.getIntFromByteArray(data, 2, 1);
				mWristbandDataAdapter.onKeyMessageReceived(incomingCallStatus);
				break;
			      case -116:
				int iBit = Utilities.getIntFromByteArray(data, 2, 1);
				mWristbandDataAdapter.onStopFunctionReceived(iBit);
				break;
			      case -112:
				// Byte 0 less one gives the item count, capped so that reading from byte 2 stays
				// inside the array. For example, a first byte of 4 in a 20-byte packet gives 3
				// items, data[2] to data[4].
				int itemCount = Math.min(Utilities.getIntFromByteArray(data, 0, 1) - 1, data.length - 2);
				// collect the display item bytes into a list
				ArrayList<Byte> displaySettings = new ArrayList<Byte>();
				for(int i = 0; i < itemCount; i ++){
				  displaySettings.add(data[2 + i]);
				}
				mWristbandDataAdapter.onDisplayReceived(displaySettings);
				break;  
			      case -113:
				int itemCount1 = Math.min(Utilities.getIntFromByteArray(data, 0, 1) - 1, data.length - 2);
				// collect the display item bytes into a list
				ArrayList<Byte> shakeDisplaySettings = new ArrayList<Byte>();
				for(int i = 0; i < itemCount1; i ++){
				  shakeDisplaySettings.add(data[2 + i]);
				}
				mWristbandDataAdapter.onShakeDisplayReceived(shakeDisplaySettings);
				break; 
			      case -108:
				// byte 2 selects the setting, byte 3 holds its value
				int item = Utilities.getIntFromByteArray(data, 2, 1);
				// The value byte is passed as a flag for items 0 and 2, but item 1 receives it as
				// a raw int. Unknown items are ignored.
				boolean enabled = Utilities.getIntFromByteArray(data, 3, 1) == 1;
				switch(item)
				{
				  case 0:
					mWristbandDataAdapter.onCheckNotificationEnablingReceived(enabled);
					break;
				  case 1:
					mWristbandDataAdapter.onButtonHoldFeatureReceived(Utilities.getIntFromByteArray(data, 3, 1));
					break;
				  case 2:
					mWristbandDataAdapter.onCheckSleepModeEnablingReceived(enabled);
					break;
				  default:
					break;
				}
				break; 
			      case -110:
				int iInactiveTime = Utilities.getIntFromByteArray(data, 2, 1);
    			Time iInactiveStartTime  = Utilities.getHourAndMinuteOnlyFromByteArray(data, 3);
				Time iInactiveEndTime = Utilities.getHourAndMinuteOnlyFromByteArray(data, 5);
				mWristbandDataAdapter.onInactiveReminderReceived(iInactiveTime,iInactiveStartTime,iInactiveEndTime);
				break;  
			      case -107:
				// each alarm takes 3 bytes: hour, minute, repeat
				int alarmNumber = (data.length - 2) / 3;
				ArrayList<Alarm> alarmSettings = new ArrayList<Alarm>();
				for(int i = 0; i < alarmNumber; i ++){
					int iHour = Utilities.getIntFromByteArray(data, i*3+2, 1);
					int iMinute = Utilities.getIntFromByteArray(data, i*3+3, 1);
					alarmSettings.add(new Alarm(iHour,iMinute,data[i*3+4]));
				}
				mWristbandDataAdapter.onSilenceAlarmReceived(alarmSettings);
				break;
			      default:
				break;
			}
		  }                          
		}
		break;
		      // An RSSI report also marks the link as connected. The value is passed on only if an
		      // adapter is set.
		      case 104:
			mConnectionState = 3;
			int rssi = intent.getIntExtra("VALUE_RSSI_VALUE", 0);
			if(mWristbandDataAdapter != null)
			  mWristbandDataAdapter.onRssiReceived(rssi);
			break;
		      case 300:
			onServiceReady();
			break;
		      default:
			break;
	      }
          }
        };
	
	/**
	 * Returns the locally tracked state; nothing here asks the service for it.
	 */
	public int getConnectionState(){
		return mConnectionState;
	}

	/**
	 * Returns the text from index 2 up to the index given by data[0] plus one, clamped to the
	 * string's length. For example, data[0] of 5 in a 10-byte packet gives characters 2 to 5.
	 */
	private static String getPayloadText(byte[] data) {
		String text = new String(data);
		int start = Math.min(2, text.length());
		// Using the maximum with start keeps end from falling below start when data[0] is small or
		// negative, so substring never throws.
		int end = Math.max(start, Math.min(data[0] + 1, text.length()));
		return text.substring(start, end);
	}


}
