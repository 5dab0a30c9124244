/*
 * Base activity that talks to the wristband background service only through broadcasts: request
 * intents go out on an action built from the app's package name plus ".BluetoothLeService", and
 * two permission-guarded receivers take replies on the "_result" and "_scan_result" actions.
 * onCreate has to run before anything else, since it sets the package prefix, registers both
 * receivers, asks an already running service for its connection status and starts the service. The
 * result receiver turns connection events into the abstract callbacks and decodes wristband
 * packets, by the command byte at index 1, into calls on the data adapter set by the subclass.
 * Step and sleep memory packets are gathered across several broadcasts into one object before
 * delivery. mConnectionState is written by both receivers and by doConnect, and it decides whether
 * doConnect sends anything.
 */
package com.dravelor.wristband2.api;

import android.app.Activity;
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

/**
 * The Class WristbandBaseActivity. This class provides user interface to
 * communicate with the wristband service. In order to use this class to
 * communicate with the service, user have to implement abstract methods to get
 * service status and data.
 */
public abstract class WristbandBaseActivity extends Activity {
    /** Specify code of turn on Bluetooth activity. */
    public static final int REQUEST_ENABLE_BT = 100;
    /** The receive prefix for communicate with the service. */
    private String mReceivePrefix;

    /** The status of connection. */
    protected int mConnectionState;

    /**
     * Provides user interface to retrieve wristband data. To use this, user
     * have to set wristband data adapter by calling
     * {@link #setWristbandDataAdapter(WristbandDataAdapter)}.
     */
    protected WristbandDataAdapter mWristbandDataAdapter;

    /** Indicates whether user handle memory by manually or not. */
    protected boolean handleMemoryManually = false;

    /** Indicates whether the wristband service is ready or not. */
    protected boolean isServiceReady = false;

    /**
     * Setup wristband data adapter for retrieving wristband data.
     *
     * @param wristbandDataAdapter
     *            The wristband data adapter provides some methods to retrieve
     *            information such as battery, version, etc.
     */
    protected void setWristbandDataAdapter(
            WristbandDataAdapter wristbandDataAdapter) {
        // Stored as given, with no null check. While it is null, every ACTION_DATA_AVAILABLE
        // broadcast is dropped whole, including the memory type tracking, and RSSI updates are
        // skipped; connection callbacks still fire.
        mWristbandDataAdapter = wristbandDataAdapter;

    }

    /**
     * Called when the wristband service is ready.
     */
    protected abstract void onServiceReady();

    /**
     * Called when the wristband device is connected.
     *
     * @param deviceAddress
     *            The BT device address.
     */
    protected abstract void onDeviceConnected(String deviceAddress);

    /**
     * Called when the wristband device is connecting.
     */
    protected abstract void onDeviceConnecting();

    /**
     * Called when the wristband device is disconnected.
     */
    protected abstract void onDeviceDisconnected();

    /**
     * Called for each device reported while scanning.
     *
     * @param deviceName
     *            The BT name.
     * @param deviceAddress
     *            The BT address.
     * @param deviceType
     *            The BT type.
     * @param RSSIValue
     *            The RSSI value.
     */
    protected abstract void onDeviceFound(String deviceName,
                                          String deviceAddress, String deviceType, int RSSIValue);

    /** The scan receiver. */
    private final BroadcastReceiver mDeviceScanReceiver = new BroadcastReceiver() {
        // Runs once for each scan result the service broadcasts. Each result moves the connection
        // state to searching, which doConnect does not treat as busy, so connecting to a found
        // device is still allowed.
        @Override
        public void onReceive(Context context, Intent intent) {
            mConnectionState = BluetoothLeService.STATE_SEARCHING;
            String deviceName = intent.getStringExtra("VALUE_DEVICE_NAME");
            String deviceAddress = intent
                    .getStringExtra("VALUE_DEVICE_ADDRESS");
            String deviceType = intent.getStringExtra("VALUE_DEVICE_TYPE");
            // Missing string extras come back as null and a missing RSSI as 0; they are passed to
            // onDeviceFound unchanged.
            int RSSIValue = intent.getIntExtra("VALUE_RSSI_VALUE", 0);
            onDeviceFound(deviceName, deviceAddress, deviceType, RSSIValue);
        }
    };

    // Temp memory structure for saving the memory data
    /** The current memory type. */
    private Memory.MemoryType currentMemoryType;

    /** The temp memory for saving memory data. */
    private Memory tempMemory = null;

    /** The Broadcast actions map. Includes GATT status and wristband data. */
    private BroadcastReceiver mBLEResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int actionID = intent.getIntExtra("ACTION_ID", -1);

            // Any broadcast on the result action, whatever its ID, marks the service ready; this
            // class never sets the flag back to false.
            isServiceReady = true;
            switch (actionID) {
                case BluetoothLeService.ACTION_DATA_AVAILABLE:
                    // Without an adapter there is nowhere to deliver decoded data, so the whole
                    // packet is ignored, including the "ee08" check that records the memory type.
                    if (mWristbandDataAdapter != null) {
                        byte[] incomingData = intent
                                .getByteArrayExtra("VALUE_CHARACTERISTIC_DATA");

                        // A broadcast with no byte array is skipped; every branch below indexes
                        // into the array.
                        if (incomingData != null) {
                            String characteristicUUID = intent
                                    .getStringExtra("VALUE_CHARACTERISTIC_SHORT_UUID");

                            // Memory type
                            if ("ee08".equals(characteristicUUID)
                                    && Utilities
                                    .getCommandCodeFromDataArray(incomingData) == WristbandProtocol.CMD_GET_MEMORY_SIZE) {
                                // A memory-size reply on characteristic "ee08" records which
                                // memory type the following "ee03" packets belong to. Because
                                // "ee08" is not "ee03", the same packet also falls through to the
                                // CMD_GET_MEMORY_SIZE case below and is reported to the adapter.
                                currentMemoryType = Memory
                                        .getMemoryTypeFromByte(incomingData[2]);
                            }

                            // Memory data
                            if ("ee03".equals(characteristicUUID)) {

                                // In manual mode each raw "ee03" packet goes straight to the
                                // adapter and nothing is assembled or buffered here, so the
                                // subclass must gather the pieces itself.
                                if (handleMemoryManually) {
                                    mWristbandDataAdapter.onDataReceived(
                                            characteristicUUID, incomingData);
                                } else {
                                    // Packets arriving before any memory-size reply are dropped,
                                    // since the kind of object to build is not yet known.
                                    if (currentMemoryType != null) {
                                        // A new accumulator is made only for the first packet of a
                                        // transfer; later packets are added to the same object
                                        // until fillData reports completion. A type other than
                                        // STEP or SLEEP leaves it null, so every packet of that
                                        // transfer is discarded.
                                        if (tempMemory == null) {
                                            switch (currentMemoryType) {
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
                                        // The short-circuit keeps fillData from being called when
                                        // no accumulator exists; a true result from fillData means
                                        // the memory is complete and ready to hand over.
                                        boolean isMemoryReady = tempMemory != null
                                                && tempMemory.fillData(incomingData);
                                        if (isMemoryReady) {
                                            // The finished object and its type are copied into
                                            // final locals and tempMemory is reset before the
                                            // delay, so the next transfer starts a fresh object
                                            // and a later memory-size reply changing
                                            // currentMemoryType cannot alter what is delivered.
                                            final Memory readyMemory = tempMemory;
                                            final Memory.MemoryType readyType = currentMemoryType;
                                            tempMemory = null;
                                            // The Handler binds to the looper of the thread
                                            // running onReceive, which for a receiver registered
                                            // with a null scheduler is the main thread; the
                                            // adapter is called there 1000 ms later.
                                            new Handler()
                                                    .postDelayed(
                                                            new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (readyMemory != null) {
                                                                        // The casts line up with the objects made for the
                                                                        // same type in the switch above: STEP built a
                                                                        // StepMemory and SLEEP built a SleepMemory.
                                                                        switch (readyType) {
                                                                            case STEP:
                                                                                mWristbandDataAdapter
                                                                                        .onStepMemoryReceived(((StepMemory) readyMemory)
                                                                                                .getStepsDataMap());
                                                                                break;
                                                                            case SLEEP:
                                                                                mWristbandDataAdapter
                                                                                        .onSleepMemoryReceived(((SleepMemory) readyMemory)
                                                                                                .getSleepData());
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
                            } else {
                                // Any other data means the device is connected.
                                mConnectionState = BluetoothLeService.STATE_CONNECTED;

                                // Packets on any other characteristic are decoded by the command
                                // code in byte 1; some cases below also use byte 0 as a length.
                                // Codes with no case here are ignored, though the state is still
                                // set to connected.
                                switch (incomingData[1]) {
                                    case WristbandProtocol.CMD_GENERAL_RESPONSE:
                                        // Byte 2 names the command being answered and byte 3 its
                                        // status; success is reported as true only when the status
                                        // equals GENERAL_RESPONSE_OK.
                                        byte commandTo = incomingData[2];
                                        int status = incomingData[3];
                                        mWristbandDataAdapter
                                                .onGeneralResponseReceived(
                                                        commandTo, status == WristbandProtocol.GENERAL_RESPONSE_OK);
                                        break;
                                    case WristbandProtocol.CMD_GET_STREAMING:
                                        // Streaming fields come from fixed offset and length
                                        // pairs: steps 2/3, calories 5/3, distance 8/2, active
                                        // time 11/2 and battery 13/1. They are read in a different
                                        // order from the one the adapter receives them in.
                                        int activeTime = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 11, 2);
                                        int steps = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 2, 3);
                                        // The raw distance field counts tenths, so a field value
                                        // of 25 becomes 2.5.
                                        double distance = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 8, 2) / 10.0;
                                        int calories = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 5, 3);
                                        int battery = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 13, 1);
                                        mWristbandDataAdapter
                                                .onStreamingReceived(
                                                        activeTime, steps,
                                                        distance, calories,
                                                        battery);
                                        break;
                                    case WristbandProtocol.CMD_GET_DATE_TIME:
                                        // Date and time start at offset 2, with Memory.YEAR_OFFSET
                                        // passed as the year base.
                                        Time time = Utilities
                                                .getTimeFromByteArray(
                                                        incomingData, 2, Memory.YEAR_OFFSET);
                                        mWristbandDataAdapter
                                                .onDataTimeReceived(time);
                                        break;
                                    case WristbandProtocol.CMD_GET_USER_PROFILE:
                                        // One flag byte at offset 2 carries six profile options,
                                        // one per bit.
                                        int profileFlags = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 2, 1);

                                        boolean isFemale = false;
                                        // Bits 0 to 4 each switch on one option when set: female,
                                        // inch units, twelve-hour clock, right hand and horizontal
                                        // display.
                                        if (Utilities.getBitFromInt(
                                                profileFlags, 0)) {
                                            isFemale = true;
                                        }
                                        boolean isInchUnit = false;
                                        if (Utilities
                                                .getBitFromInt(
                                                        profileFlags, 1))
                                            isInchUnit = true;

                                        boolean isTwelveHour = false;
                                        if (Utilities.getBitFromInt(
                                                profileFlags, 2)) {
                                            isTwelveHour = true;
                                        }

                                        boolean isRightHand = false;
                                        if (Utilities
                                                .getBitFromInt(
                                                        profileFlags, 3)) {
                                            isRightHand = true;
                                        }

                                        boolean isHorizontalDisplay = false;
                                        if (Utilities
                                                .getBitFromInt(
                                                        profileFlags, 4)) {
                                            isHorizontalDisplay = true;
                                        }

                                        // Bit 5 works the other way round: when it is set, BMR is
                                        // excluded. For flags 0x21, bits 0 and 5 are set, which
                                        // gives a female profile with includeBMR false and every
                                        // other option off.
                                        boolean includeBMR = true;
                                        if (Utilities
                                                .getBitFromInt(
                                                        profileFlags, 5)) {
                                            includeBMR = false;
                                        }

                                        // Height is the byte at offset 7 and weight the byte at
                                        // offset 6, yet the adapter takes weight before height, so
                                        // argument order matters when editing this call.
                                        int height = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 7, 1);
                                        int weight = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 6, 1);
                                        // The BMR type is one byte at offset 8 and is passed on as
                                        // read.
                                        int bmrType = Utilities.getIntFromByteArray(
                                                incomingData, 8, 1);

                                        // The birthday date starts at offset 3 with 1900 as the
                                        // year base, unlike the device clock and heart-rate time,
                                        // which use Memory.YEAR_OFFSET.
                                        Time birthday = Utilities
                                                .getTimeFromByteArray(
                                                        incomingData, 3, 1900);
                                        // Clearing the time-of-day fields leaves only the date in
                                        // the birthday.
                                        birthday.hour = 0;
                                        birthday.minute = 0;
                                        birthday.second = 0;

                                        // Every option except includeBMR is handed over as 1 for
                                        // true or 0 for false.
                                        mWristbandDataAdapter
                                                .onUserProfileReceived(
                                                        isFemale ? 1 : 0,
                                                        birthday, weight, height,
                                                        bmrType,
                                                        isInchUnit ? 1 : 0,
                                                        isTwelveHour ? 1 : 0,
                                                        isRightHand ? 1 : 0,
                                                        isHorizontalDisplay ? 1 : 0,
                                                        includeBMR);
                                        break;
                                    case WristbandProtocol.CMD_GET_SLEEP_SETTING:
                                        // Hour and minute for the weekday wake-up come from offset
                                        // 2 and the weekend one from offset 4; bits 0 and 1 of the
                                        // byte at offset 6 switch each one on.
                                        Time weekdayWakeUpTime = Utilities
                                                .getHourAndMinuteOnlyFromByteArray(
                                                        incomingData, 2);
                                        Time weekendWakeUpTime = Utilities
                                                .getHourAndMinuteOnlyFromByteArray(
                                                        incomingData, 4);
                                        int wakeupFlag = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 6, 1);
                                        boolean isWeekdayOn = Utilities
                                                .getBitFromInt(
                                                        wakeupFlag, 0);
                                        boolean isWeekendOn = Utilities
                                                .getBitFromInt(
                                                        wakeupFlag, 1);

                                        mWristbandDataAdapter
                                                .onWakeupSettingReceived(weekdayWakeUpTime,
                                                        isWeekdayOn, weekendWakeUpTime,
                                                        isWeekendOn);

                                        break;
                                    case WristbandProtocol.CMD_GET_TARGET_GOAL:
                                        // Target time is one byte at 2, steps three bytes at 3,
                                        // distance one byte at 6 and calories three bytes at 7.
                                        // Distance is passed as read, with no division by 10 as in
                                        // the streaming case.
                                        int targetTime = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 2, 1);
                                        int targetSteps = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 3, 3);
                                        double targetDistance = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 6, 1);
                                        int targetCalories = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 7, 3);
                                        mWristbandDataAdapter
                                                .onTargetGoalReceived(
                                                        targetTime,
                                                        targetSteps,
                                                        targetDistance,
                                                        targetCalories);
                                        break;
                                    case WristbandProtocol.CMD_GET_MEMORY_SIZE:
                                        // Memory type comes from byte 2, day type from byte 3 and
                                        // the size from two bytes at offset 8.
                                        Memory.MemoryType memoryType = Memory
                                                .getMemoryTypeFromByte(incomingData[2]);
                                        Memory.DayType dayType = Memory
                                                .getDayTypeFromByte(incomingData[3]);
                                        int packetSize = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 8, 2);
                                        mWristbandDataAdapter.onMemorySizeReceived(memoryType, dayType,
                                                packetSize);
                                        break;
                                    case WristbandProtocol.CMD_GET_HRM_DATA:
                                        // The timestamp starts at offset 2 with the same year base
                                        // as the device clock; the rate is the single byte at
                                        // offset 8.
                                        Time heartRateTime = Utilities
                                                .getTimeFromByteArray(
                                                        incomingData, 2, Memory.YEAR_OFFSET);
                                        int rate = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 8, 1);
                                        mWristbandDataAdapter.onHRMDataReceived(heartRateTime, rate);
                                        break;
                                    case WristbandProtocol.CMD_GET_BATTERY_LEVEL:
                                        // The battery level here is the single byte at offset 2,
                                        // whereas in streaming packets it sits at offset 13.
                                        int battery2 = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 2, 1);

                                        mWristbandDataAdapter
                                                .onBatteryLevelReceived(battery2);
                                        break;
                                    case WristbandProtocol.CMD_KEY_MESSAGE:
                                        // The key mode is the raw byte at offset 2, with no
                                        // further decoding.
                                        int keyMode = Utilities
                                                .getIntFromByteArray(incomingData,
                                                        2, 1);

                                        mWristbandDataAdapter
                                                .onKeyMessageReceived(keyMode);
                                        break;
                                    case WristbandProtocol.CMD_STOP_FUNCTION:
                                        // The stop-function value is the raw byte at offset 2,
                                        // passed straight through.
                                        mWristbandDataAdapter
                                                .onStopFunctionReceived(Utilities
                                                        .getIntFromByteArray(
                                                                incomingData, 2,
                                                                1));
                                        break;
                                    case WristbandProtocol.CMD_GET_VERSION:
                                        // Byte 0 acts as a count: the text runs from index 2 up
                                        // to, but not including, byte 0 plus 1. With byte 0 equal
                                        // to 10 this is substring(2, 11), nine characters, then
                                        // trimmed. new String decodes the bytes with the platform
                                        // default charset.
                                        int aciiStart = 2;
                                        String firmwareVersion = new String(
                                                incomingData).substring(
                                                aciiStart,
                                                incomingData[0] + aciiStart
                                                        - 1);
                                        mWristbandDataAdapter
                                                .onVersionReceived(firmwareVersion
                                                        .trim());
                                        break;
                                    case WristbandProtocol.CMD_GET_SHAKE_DISPLAY:
                                        // Byte 0 minus one gives how many item bytes are copied,
                                        // starting at index 2; with byte 0 equal to 5, indices 2
                                        // to 5 are copied, four items.
                                        int totalNumber = Utilities
                                                .getIntFromByteArray(incomingData,
                                                        0, 1) - 1;
                                        ArrayList<Byte> shakingDisplayList = new ArrayList<Byte>();
                                        for (int index = 0; index < totalNumber; index++) {
                                            shakingDisplayList
                                                    .add(incomingData[2 + index]);
                                        }
                                        mWristbandDataAdapter
                                                .onShakeDisplayReceived(shakingDisplayList);
                                        break;
                                    case WristbandProtocol.CMD_GET_DISPLAY:
                                        // Uses the same layout as the shake display list: byte 0
                                        // minus one items, starting at index 2.
                                        int totalNumber2 = Utilities
                                                .getIntFromByteArray(incomingData,
                                                        0, 1) - 1;
                                        ArrayList<Byte> displayList = new ArrayList<Byte>();
                                        for (int index = 0; index < totalNumber2; index++) {
                                            displayList
                                                    .add(incomingData[2 + index]);
                                        }
                                        mWristbandDataAdapter
                                                .onDisplayReceived(displayList);
                                        break;
                                    case WristbandProtocol.CMD_GET_INACTIVE_REMINDER:
                                        // Interval minutes come from byte 2, the start time from
                                        // offset 3 and the end time from offset 5, as hour and
                                        // minute only.
                                        int minutes = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 2, 1);
                                        Time from = Utilities
                                                .getHourAndMinuteOnlyFromByteArray(
                                                        incomingData, 3);
                                        Time to = Utilities
                                                .getHourAndMinuteOnlyFromByteArray(
                                                        incomingData, 5);
                                        mWristbandDataAdapter.onInactiveReminderReceived(minutes, from, to);
                                        break;
                                    case WristbandProtocol.CMD_GET_SERIAL_NUMBER:
                                        // The two aciiStart2 terms cancel, so the end index is
                                        // byte 0 plus 1; with byte 0 equal to 9 this gives
                                        // substring(2, 10), eight characters. Unlike the version
                                        // string, the result is not trimmed.
                                        int aciiStart2 = 2;
                                        String serialNumber = new String(
                                                incomingData).substring(
                                                aciiStart2,
                                                incomingData[0] + aciiStart2
                                                        - aciiStart2 + 1);
                                        mWristbandDataAdapter
                                                .onSerialNumberReceived(serialNumber);
                                        break;
                                    case WristbandProtocol.CMD_FUNCTION_GET:
                                        // Byte 2 selects the feature and byte 3 holds its value.
                                        // enable is true only when the value is 1; the sleep-key
                                        // item passes the raw value instead, and items without a
                                        // case are ignored.
                                        int functionItem = Utilities
                                                .getIntFromByteArray(incomingData,
                                                        2, 1);
                                        int value2 = Utilities
                                                .getIntFromByteArray(incomingData,
                                                        3, 1);
                                        boolean enable = (value2 == 1 ? true : false);
                                        switch (functionItem) {
                                            case WristbandProtocol.FUNCTION_SET_ITEM_NOTIFICATION:
                                                mWristbandDataAdapter
                                                        .onCheckNotificationEnablingReceived(enable);
                                                break;
                                            case WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_KEY:
                                                mWristbandDataAdapter
                                                        .onButtonHoldFeatureReceived(Utilities
                                                                .getIntFromByteArray(
                                                                        incomingData,
                                                                        3, 1));
                                                break;
                                            case WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_MODE:
                                                mWristbandDataAdapter
                                                        .onCheckSleepModeEnablingReceived(enable);
                                                break;
                                        }
                                        break;
                                    case WristbandProtocol.CMD_GET_ALARM_TIME:
                                        // Each alarm takes three bytes after the two-byte header:
                                        // hour, minute, then a day byte. An 11-byte packet gives
                                        // (11 - 2) / 3 = 3 alarms at offsets 2, 5 and 8; leftover
                                        // bytes from the integer division are ignored.
                                        int alarmSize = (incomingData.length - 2) / 3;
                                        ArrayList<Alarm> alarmList = new ArrayList<Alarm>();
                                        for (int index = 0; index < alarmSize; index++) {
                                            int hour2 = Utilities
                                                    .getIntFromByteArray(
                                                            incomingData, index
                                                                    * 3 + 2, 1);
                                            int minute2 = Utilities
                                                    .getIntFromByteArray(
                                                            incomingData, index
                                                                    * 3 + 3, 1);
                                            byte ownedDay = incomingData[index * 3 + 4];
                                            alarmList.add(new Alarm(hour2,
                                                    minute2, ownedDay));
                                        }
                                        mWristbandDataAdapter.onSilenceAlarmReceived(alarmList);
                                        break;
                                    case WristbandProtocol.CMD_GET_DEVICE_ID:
                                        // The ID is read from four bytes at offset 2.
                                        int deviceID = Utilities
                                                .getIntFromByteArray(
                                                        incomingData, 2, 4);
                                        mWristbandDataAdapter
                                                .onUIDReceived(deviceID);
                                        break;
                                }
                            }
                        }
                    }
                    break;
                case BluetoothLeService.ACTION_GATT_CONNECTING:
                    // Connection events record the state before calling the subclass, so
                    // getConnectionState already returns the new value inside the callback.
                    mConnectionState = BluetoothLeService.STATE_CONNECTING;
                    onDeviceConnecting();
                    break;
                case BluetoothLeService.ACTION_GATT_CONNECTED:
                    mConnectionState = BluetoothLeService.STATE_CONNECTED;
                    // The address comes from the same extra key that doConnect uses when sending
                    // the request.
                    String deviceAddress = intent
                            .getStringExtra("VALUE_DEVICE_ADDRESS");
                    onDeviceConnected(deviceAddress);
                    break;
                case BluetoothLeService.ACTION_GATT_DISCONNECTED:
                    // After this state, doConnect is allowed to send a new connect request again.
                    mConnectionState = BluetoothLeService.STATE_DISCONNECTED;
                    onDeviceDisconnected();
                    break;
                case BluetoothLeService.ACTION_REQUEST_WRISTBAND_CONNECTION_STATUS:
                    // This is the reply to the status request sent from onCreate; a missing extra
                    // gives 0. The state is stored first, then the matching callback fires. A
                    // connected reply without an address updates the state but calls nothing, and
                    // states other than the three tested here call nothing.
                    mConnectionState = intent.getIntExtra(
                            "VALUE_WRISTBAND_CONNCETION_STATUS", 0);

                    if (mConnectionState == BluetoothLeService.STATE_CONNECTED) {
                        if (intent.hasExtra("VALUE_DEVICE_ADDRESS")) {
                            String deviceAddress2 = intent
                                    .getStringExtra("VALUE_DEVICE_ADDRESS");
                            onDeviceConnected(deviceAddress2);
                        }
                    } else if (mConnectionState == BluetoothLeService.STATE_CONNECTING)
                        onDeviceConnecting();
                    else if (mConnectionState == BluetoothLeService.STATE_DISCONNECTED)
                        onDeviceDisconnected();
                    break;
                case BluetoothLeService.ACTION_SERVICE_READY:
                    // Also reached from onActivityResult when Bluetooth is turned on, so
                    // subclasses may see this callback more than once.
                    onServiceReady();
                    break;
                case BluetoothLeService.ACTION_REQUEST_RSSI:
                    // keep the state as connected when RSSI updates.
                    mConnectionState = BluetoothLeService.STATE_CONNECTED;
                    int RSSI = intent.getIntExtra("VALUE_RSSI_VALUE", 0);
                    if (mWristbandDataAdapter != null) {
                        mWristbandDataAdapter.onRssiReceived(RSSI);
                    }
                    break;
            }
        }
    };

    /**
     * Enable or disable auto reconnect feature.
     *
     * @param enable
     *            true if enable, otherwise disable.
     */
    protected void enableAutoReconnect(boolean enable) {
        // All request methods send on this one action, built from the package prefix set in
        // onCreate; the service tells requests apart by ACTION_ID. Called before onCreate, the
        // prefix is still null and the action string begins with "null".
        Intent requestIntent = new Intent(mReceivePrefix + "."
                + "BluetoothLeService");
        requestIntent.putExtra("ACTION_ID", BluetoothLeService.ACTION_SET_AUTO_RECONNECT);
        requestIntent.putExtra("VALUE_AUTO_RECONNECT_ENABLE", enable);
        sendBroadcast(requestIntent);
    }

    /**
     * Call this method to scan for nearby BT devices.
     *
     * @param accessCode
     *            The access code passed to the service for scanning.
     */
    protected void doScan(String accessCode) {
        // The access code is passed through unchanged; found devices come back one by one through
        // the scan receiver and onDeviceFound.
        Intent requestIntent = new Intent(mReceivePrefix + "."
                + "BluetoothLeService");
        requestIntent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_SCAN);
        requestIntent.putExtra("VALUE_ACCESS_CODE", accessCode);
        sendBroadcast(requestIntent);
    }

    /**
     * Stop scan.
     */
    protected void stopScan() {
        Intent requestIntent = new Intent(mReceivePrefix + "."
                + "BluetoothLeService");
        // Only the request is sent; mConnectionState keeps whatever the last scan result or event
        // set.
        requestIntent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_STOP_SCAN);
        sendBroadcast(requestIntent);
    }

    /**
     * Connect to specific address.
     *
     * @param address
     *            The Bluetooth address.
     */
    protected void doConnect(String address) {

        // The request is dropped when the service is not running, or when a connection is already
        // under way or up; the searching and disconnected states pass. Setting connecting before
        // sending means a second call is ignored until the service reports a new state.
        if (!isServiceRunning()
                || mConnectionState == BluetoothLeService.STATE_CONNECTING
                || mConnectionState == BluetoothLeService.STATE_CONNECTED) {
            Log.d("test", "baseActivity doConnect fail, isServiceReady: "
                    + isServiceReady + ", mConnectionState: "
                    + mConnectionState);
            return;
        }

        Log.d("test", "baseActivity doConnect");
        mConnectionState = BluetoothLeService.STATE_CONNECTING;
        Intent requestIntent = new Intent(mReceivePrefix + "."
                + "BluetoothLeService");
        requestIntent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_CONNECT);
        requestIntent.putExtra("VALUE_DEVICE_ADDRESS", address);
        sendBroadcast(requestIntent);
    }

    /**
     * Check if the wristband service is running or not.
     *
     * @return true if service is running. Otherwise return false.
     */
    protected boolean isServiceRunning() {
        // Walks the running services reported by ActivityManager and matches WristbandService by
        // its fully qualified class name, returning true at the first match and false when none
        // matches.
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager
                .getRunningServices(Integer.MAX_VALUE)) {
            if (WristbandService.class.getName().equals(
                    service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Disconnect.
     */
    protected void doDisconnect() {
        // No state change happens here; mConnectionState becomes disconnected only when the
        // service broadcasts ACTION_GATT_DISCONNECTED.
        Intent requestIntent = new Intent(mReceivePrefix + "."
                + "BluetoothLeService");
        requestIntent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_DISCONNECT);
        sendBroadcast(requestIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The package name prefixes every action and permission string, which keeps this app's
        // broadcasts distinct from those of other apps using the same code.
        mReceivePrefix = getApplicationContext().getPackageName();
        // Starting out disconnected lets doConnect go ahead until a status reply or event says
        // otherwise.
        mConnectionState = BluetoothLeService.STATE_DISCONNECTED;
        IntentFilter actionsFilter = new IntentFilter(mReceivePrefix + "."
                + "BluetoothLeService_result");
        // Only senders holding the package-prefixed BLE permission can reach this receiver; the
        // null scheduler makes onReceive run on the main thread.
        registerReceiver(mBLEResultReceiver, actionsFilter, mReceivePrefix + "." + BluetoothLeService.PERMISSION_BLE_SERVICE, null);
        IntentFilter scanResultFilter = new IntentFilter(mReceivePrefix + "."
                + "BluetoothLeService_scan_result");
        registerReceiver(mDeviceScanReceiver, scanResultFilter, mReceivePrefix + "." + BluetoothLeService.PERMISSION_BLE_SERVICE, null);

        // Status is asked for only when the service is already running; otherwise it is started
        // just below and later broadcasts will set the state.
        if (isServiceRunning()) {
            Intent requestIntent = new Intent(mReceivePrefix + "."
                    + "BluetoothLeService");
            requestIntent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_WRISTBAND_CONNECTION_STATUS);
            sendBroadcast(requestIntent);
        }
        // start service here
        Intent gattServiceIntent = new Intent(this, WristbandService.class);
        // Called on every onCreate; for a service that is already running, startService delivers a
        // new start command to it instead of creating a second instance.
        startService(gattServiceIntent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Both receivers were registered in onCreate; any exception from unregistering is caught
        // and printed so that super.onDestroy still runs.
        try {
            unregisterReceiver(mBLEResultReceiver);
            unregisterReceiver(mDeviceScanReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // A subclass that launches the Bluetooth enable screen with REQUEST_ENABLE_BT gets
            // onServiceReady when the user agrees; any other result calls nothing.
            case REQUEST_ENABLE_BT:
                if (resultCode == RESULT_OK) {
                    onServiceReady();
                }
                break;
        }
    }

    /**
     * Get the wristband connection state
     *
     * @return The connection state
     */
    public int getConnectionState() {
        // Returns the last state written by the receivers or doConnect, not a live query to the
        // service.
        return mConnectionState;
    }

}
