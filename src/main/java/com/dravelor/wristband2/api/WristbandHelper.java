/*
 * Builds the byte frames for wristband commands and hands each one to the Bluetooth LE service as
 * a broadcast restricted to this app's package. Most public methods assemble a frame whose first
 * byte is the count of bytes after it, usually followed by a WristbandProtocol command byte and
 * its arguments, then call sendData. sendData picks the target characteristic and splits frames
 * longer than 20 bytes into several broadcasts. State is static: initialize must run first to
 * store the Context and the package-name prefix used in the broadcast action, and getInstance
 * refuses to build the singleton until it has.
 */
package com.dravelor.wristband2.api;

import android.content.Context;
import android.content.Intent;
import android.text.format.Time;
import android.util.Log;

import com.dravelor.wristband2.api.model.Alarm;
import com.dravelor.wristband2.api.model.Memory;

import java.util.List;

public class WristbandHelper {

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static WristbandHelper instance = null;
    /**
     * Shared by every instance; sendData and readRssi broadcast through it, so initialize must set
     * it before any command is sent.
     */
    protected static Context context;

    /** broadcast message header **/
    private static String mReceiverPrefix;
    

    protected WristbandHelper() {}

    /**
     * Must be called before getInstance or any send. The prefix comes from the application
     * context's package name, so the broadcast action and target package are the same whichever
     * Context of the app is passed.
     */
    public static void initialize(Context context) {
        WristbandHelper.context = context;
        mReceiverPrefix = WristbandHelper.context.getApplicationContext().getPackageName();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Throws
     * IllegalStateException when initialize has not stored a Context.
     */
    public static synchronized WristbandHelper getInstance() {
        if (WristbandHelper.context == null) {
            throw new IllegalStateException();
        }

        if (instance == null)
            instance = new WristbandHelper();

        return instance;
    }

    /**
     * Sends one command frame; sendValue must be non-null. An empty s_UUID selects
     * WristbandService.EE08 as the target characteristic. Frames of up to 20 bytes go out in one
     * broadcast, and longer ones are cut into consecutive 20-byte chunks, the last holding the
     * remainder.
     */
    protected void sendData(String s_UUID, byte[] sendValue) {
    	
    	Intent intent = new Intent(mReceiverPrefix+"."+"BluetoothLeService");
    	intent.setPackage(mReceiverPrefix);
    	intent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_WRITE);
    	// Commands go to the ee08 characteristic, whose notifications carry the replies.
    	intent.putExtra("VALUE_CHARACTERISTIC_SHORT_UUID", s_UUID.length() == 0 ? WristbandService.EE08 : s_UUID);
    	
        // Example: a 45-byte frame gives chunks of 20, 20 and 5 bytes, and the loop stops once i
        // reaches 3 because 45 - 60 is not positive. A 40-byte frame gives exactly two chunks.
        if (sendValue.length > 20) {
            // split into 20-byte chunks, one broadcast per chunk
            int i = 0;
            do {
            	byte[] output = new byte[Math.min(sendValue.length-i*20, 20)];
            	for (int k=0; k<output.length; k++) {
                    output[k] = sendValue[i*20+k];
                }
            	// The same Intent is reused, so each pass overwrites the data extra before
            	// broadcasting, while the action, package and UUID extras stay the same across
            	// chunks.
            	intent.putExtra("VALUE_CHARACTERISTIC_DATA", output);
            	
				if (context != null) {
					context.sendBroadcast(intent);
				}
            	i++;
            } while (sendValue.length - i * 20 > 0);
        } else {
        	intent.putExtra("VALUE_CHARACTERISTIC_DATA", sendValue);
        	context.sendBroadcast(intent);
        }	
    }
    
    /**
     * The leading 0x02 counts the command byte and the info-type byte that follow; the
     * fixed-length commands below use the same convention.
     */
    public void requestInformation(WristbandProtocol.InformationType infoType) {
        sendData("",new byte[] {
        		(byte) 0x02,   WristbandProtocol.CMD_REQ_INFORMATION, (byte) infoType.value
        });
    }

    public void enableStreaming(boolean isEnabled) {
        sendData("",new byte[] {
            (byte) 0x02,   WristbandProtocol.CMD_REQ_STREAMING, isEnabled ? WristbandProtocol.REQ_STREAM_START : WristbandProtocol.REQ_STREAM_STOP
        });
    }

    /**
     * Time.month is zero-based, hence the +1. The year is sent as its difference from
     * Memory.YEAR_OFFSET, truncated to one byte, and weekDay is passed through as Time stores it.
     */
    public void setTime(Time dataTime) {
        int year = dataTime.year - Memory.YEAR_OFFSET;
        int month = dataTime.month+1;
        int day = dataTime.monthDay;
        int hour = dataTime.hour;
        int minute = dataTime.minute;
        int second = dataTime.second;
        int weekDay = dataTime.weekDay;
        sendData("", new byte[] {
            (byte) 0x08,   WristbandProtocol.CMD_SET_TIME, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, (byte) weekDay
        });
    }

    /**
     * Same frame as setTime with two extra bytes, so the length grows from 0x08 to 0x0A.
     * timeOffset is split by 60: 330 gives 5 and 30, while -330 gives -5 and -30 because Java
     * division truncates toward zero.
     */
    public void setTime(Time dataTime, int timeOffset) {
    	int year = dataTime.year - Memory.YEAR_OFFSET;
        int month = dataTime.month+1;
        int day = dataTime.monthDay;
        int hour = dataTime.hour;
        int minute = dataTime.minute;
        int second = dataTime.second;
        int weekDay = dataTime.weekDay;
        sendData("",new byte[] {
            (byte) 0x0A,   WristbandProtocol.CMD_SET_TIME, (byte) year, (byte) month, (byte) day, (byte) hour, (byte) minute, (byte) second, (byte) weekDay,(byte) (timeOffset/60),(byte) (timeOffset%60)
        });
    }

    /**
     * Each option equal to 1 sets one flag bit. For example, gender 1 and clock 1 with
     * includeCalorieBMR true give 0x05, and includeCalorieBMR false adds 0x20.
     */
    public void setUserProfile(int gender, Time birthday, double weight, int height, int BMRType, int unit, int clock, int hand, int displayDirection, boolean includeCalorieBMR) {
        // The birthday year is sent as an offset from 1900, unlike setTime, which subtracts
        // Memory.YEAR_OFFSET.
        int year = birthday.year-1900;
        int month = birthday.month+1;
        int day = birthday.monthDay;
        int weight_integer = (int) weight;
        // Weight is split into whole units and hundredths: 65.37 gives 65 and round(0.37 * 100) =
        // 37.
        int weight_decimal = (int) Math.round((weight-(int) weight)*100.0);
        // Same layout as the CMD_GET_USER_PROFILE reply, plus the weight decimals at the end.
        int flags = (gender == 1 ? 0x01 : 0) | (unit == 1 ? 0x02 : 0) | (clock == 1 ? 0x04 : 0) | (hand == 1 ? 0x08 : 0)
                | (displayDirection == 1 ? 0x10 : 0) | (includeCalorieBMR ? 0 : 0x20);
        sendData("",new byte[] {
            (byte) 0x09,   WristbandProtocol.CMD_SET_USER_PROFILE, (byte) flags, (byte) year, (byte) month, (byte) day, (byte) weight_integer, (byte) height, (byte) BMRType, (byte) weight_decimal
        });
    }

    public void setWakeupSetting(Time weekdayWakeupTime, boolean weekday_enable, Time weekendWakeupTime, boolean weekend_enable) {
        // Bit 0x01 enables the weekday setting and 0x02 the weekend setting, so enabling both
        // gives 0x03.
        byte ena = (byte) ((weekday_enable?0x01:0x00)+(weekend_enable?0x02:0x00)); 
        sendData("",new byte[] {
            (byte) 0x06,   WristbandProtocol.CMD_SET_SLEEP_SETTING, (byte) weekdayWakeupTime.hour, (byte) weekdayWakeupTime.minute, (byte) weekendWakeupTime.hour, (byte) weekendWakeupTime.minute, ena
        });
    }

    /**
     * The step and calorie goals take three bytes each. Distance is rounded and cast to a single
     * byte, so 3.6 becomes 4 and values above 255 wrap; activityMinute is also cast to one byte.
     */
    public void setTargetGoal(int activityMinute, int step, double distance, int calorie) {
    	byte[] stepData = Utilities.getByteArrayFromInteger(step, 3);
    	byte[] caloriesData = Utilities.getByteArrayFromInteger(calorie, 3);
        int distanceData = (int) Math.round(distance);
        sendData("",new byte[] {
            (byte) 0x09,   WristbandProtocol.CMD_SET_TARGET_GOAL,(byte) activityMinute, stepData[0], stepData[1], stepData[2], (byte) distanceData, caloriesData[0], caloriesData[1], caloriesData[2]
        });
    }

    public void requestMemory(Memory.MemoryType dataType, Memory.DayType day) {
        sendData("",new byte[] {
            (byte) 0x03,   WristbandProtocol.CMD_REQ_MEMORY, (byte) dataType.value, (byte) day.value
        });
    }

    /**
     * The packet index is packed into two bytes by Utilities.getByteArrayFromInteger.
     */
    public void requestNextData(int packageIndex) {
    	byte[] indexData = Utilities.getByteArrayFromInteger(packageIndex, 2);
        sendData("",new byte[] {
            (byte) 0x03, WristbandProtocol.CMD_REQ_NEXT_DATA, indexData[0], indexData[1]
        });
    }

    public void requestClearOldRecord() {
        sendData("",new byte[] {
            (byte) 0x01,   WristbandProtocol.CMD_REQ_CLR_OLD_RECORD
        });
    }

    public void enableProximity(boolean isOn) {
        sendData("",new byte[] {
            (byte) 0x02,   WristbandProtocol.CMD_PROXIMITY_ENABLE, isOn?(byte) 0x01:(byte) 0x00
        });
    }

    /**
     * Levels outside 0 to 4 are ignored, with nothing sent and no error reported.
     */
    public void setProximityAlertLevel(int level) {
        if(level>=0 && level<=4)
        sendData("",new byte[] {
            (byte) 0x02,   WristbandProtocol.CMD_PROXIMITY_ALERT_LEVEL, (byte) level
        });
    }


    /**
     * The length byte is the character count plus one for the command byte, and the loop copies
     * that many bytes from the name's default-charset encoding. For example, "Bob" gives a 5-byte
     * frame starting with 0x04.
     */
    public void setName(String username) {
        byte[] sendChar = new byte[username.length()+2];
        sendChar[0] = (byte) (sendChar.length-1);
        sendChar[1] = WristbandProtocol.CMD_SET_USER_NAME;
        
        byte[] tempChar = username.getBytes();
        for (int i=0; i<username.length(); i++) sendChar[i+2] = tempChar[i];
        
        sendData("",sendChar);
    }

    public void setInactiveReminder(int duration, Time startTime, Time endTime){
        sendData("",new byte[] {
            (byte) 0x06,   WristbandProtocol.CMD_SET_INACTIVE_REMINDER, (byte) duration, (byte) startTime.hour, (byte) startTime.minute, (byte) endTime.hour, (byte) endTime.minute
        });
    }
    
    /**
     * Writes the header byte 4 and the literal command 0x03, then one byte per slot up to
     * WristbandProtocol.SHAKE_DISPLAY_MAX_LENGTH. Unused slots are padded with 0x00 and list
     * entries beyond the limit are dropped. The 5-byte array holds the two header bytes plus three
     * slots.
     */
    public void setShakeDisplay(List<Byte> shakeDisplayList) {
    	byte[] sendChar = new byte[5];
   	 	int i = 0;
   	 	sendChar[i++] = (byte) (sendChar.length-1);
   	 	sendChar[i++] = (byte) 0x03;
   	 	int count = shakeDisplayList.size();
   	 	for(int j = 0; j < WristbandProtocol.SHAKE_DISPLAY_MAX_LENGTH; j++) {
   	 		if(j < count) {
   	 			sendChar[i++] = shakeDisplayList.get(j);
   	 		} else {
   	 			sendChar[i++] = (byte) 0x00;
   	 		}
   	 	}
   	 	sendData("",sendChar);
   	 			
    }
    
    /**
     * Same pattern as setShakeDisplay, but with CMD_SET_DISPLAY and an 11-byte frame, which leaves
     * nine slots after the header for up to DISPLAY_MAX_LENGTH zero-padded entries.
     */
    public void setDisplay(List<Byte> displayList) {
    	byte[] sendChar = new byte[11];
   	 	int i = 0;
   	 	sendChar[i++] = (byte) (sendChar.length-1);
   	 	sendChar[i++] = WristbandProtocol.CMD_SET_DISPLAY;
   	 	int count = displayList.size();
   	 	for(int j = 0; j < WristbandProtocol.DISPLAY_MAX_LENGTH; j++) {
   	 		if(j < count) {
   	 			sendChar[i++] = displayList.get(j);
   	 		} else {
   	 			sendChar[i++] = (byte) 0x00;
   	 		}
   	 	}
   	 	sendData("",sendChar);
   	 			
    }

    public void enableSleepMonitor(boolean enabled) {
        sendData("",new byte[] {
            (byte) 0x02,   WristbandProtocol.CMD_SET_SLEEP_MONITOR, enabled ? WristbandProtocol.SET_SLEEP_MONITOR_START : WristbandProtocol.SET_SLEEP_MONITOR_STOP
        });
    }

    /**
     * Each flag sets one bit: key message 1, double tap 2, shake 4, inactive message 8. For
     * example, key message plus shake gives 5.
     */
    public void enableKeyMessage (boolean keyMsg_enable, boolean doubleTap_enable, boolean shake_enable, boolean inactiveMsg_enable) {
    	int key = 0;
    	if (keyMsg_enable) key |= 1;
    	if (doubleTap_enable) key |= 2;
    	if (shake_enable) key |= 4;
    	if (inactiveMsg_enable) key |= 8;
        sendData("",new byte[] {
            (byte) 0x02, WristbandProtocol.CMD_ENABLE_KEY_MESSAGE, (byte) key
        });
    }
    
    /**
     * Sends at most six alarms, three bytes each (hour, minute, repeat flags), and drops any extra
     * list entries. Two alarms give an 8-byte frame with length byte 7; six give 20 bytes, which
     * still goes out in a single sendData broadcast.
     */
    public void setSilenceAlarm(List<Alarm> alarmList) {
   	 	byte[] sendChar = new byte[2+3*Math.min(alarmList.size(), 6)];
   	 	int i = 0;
   	 	sendChar[i++] = (byte) (sendChar.length-1);
   	 	sendChar[i++] = WristbandProtocol.CMD_SET_ALARM_TIME;
   	 	for(int j=0; j<alarmList.size() && j<6; j++) {
   	 		Alarm thisAlarm = alarmList.get(j);
   	 		sendChar[i++] = (byte) thisAlarm.getHour();
   	 		sendChar[i++] = (byte) thisAlarm.getMinute();
   	 		sendChar[i++] = (byte) thisAlarm.getRepeatFlags();
   	 	}
   	 	sendData("",sendChar);
    }
    
    /**
     * The enable, check and button-hold methods below all go through functionSet. They differ only
     * in the item byte and in whether the value is ON, OFF, GET or a caller-supplied feature.
     */
    public void enableNotification(boolean enabled) {
    	functionSet(WristbandProtocol.FUNCTION_SET_ITEM_NOTIFICATION, enabled?WristbandProtocol.FUNCTION_SET_STATUS_ON:WristbandProtocol.FUNCTION_SET_STATUS_OFF);
    }
    
    public void enableSleepMode(boolean enabled) {
    	functionSet(WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_MODE, enabled?WristbandProtocol.FUNCTION_SET_STATUS_ON:WristbandProtocol.FUNCTION_SET_STATUS_OFF);
    }
    
    /**
     * feature is cast to one byte and sent as the value for the sleep-key item.
     */
    public void setButtonHoldFeature(int feature) {
    	functionSet(WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_KEY, (byte) feature);
    }
    
    public void checkSleepModeEnabling() {
    	functionSet(WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_MODE, WristbandProtocol.FUNCTION_SET_STATUS_GET);
    }
    
    public void checkSleepKeyEnabling() {
    	functionSet(WristbandProtocol.FUNCTION_SET_ITEM_SLEEP_KEY, WristbandProtocol.FUNCTION_SET_STATUS_GET);
    }
    
    public void checkNotificationEnabling() {
    	functionSet(WristbandProtocol.FUNCTION_SET_ITEM_NOTIFICATION, WristbandProtocol.FUNCTION_SET_STATUS_GET);
    }
    
    /**
     * Frame is length 3, CMD_FUNCTION_SET, then the item and value bytes.
     */
    private void functionSet(byte item, byte value) {
        sendData("",new byte[] {
            (byte) 0x03,   WristbandProtocol.CMD_FUNCTION_SET, item, value
        });
    }
    
    /**
     * duration is split by 60, so 125 gives 2 and 5. Appending two spaces guarantees output has at
     * least two bytes even for an empty title; only the first two bytes of the title are sent.
     */
    public void setSecondTimer(int duration, String title) {
    	byte[] output = title.concat("  ").getBytes();
        sendData("",new byte[] {
            (byte) 0x05,   WristbandProtocol.CMD_SET_SECOND_TIMER, (byte) (duration/60), (byte) (duration%60), output[0], output[1]
        });
    }
    
    /**
     * Builds a frame of at most 100 bytes: length byte, category and countDown, then three fields.
     * Each field is an id byte (1 app, 2 subject, 3 content), a length byte and the text bytes,
     * which is where the fixed 9 comes from. There is no command byte; category takes its place.
     * sendData splits frames over 20 bytes, so a full 100-byte notification goes out as five
     * broadcasts.
     */
    public void sendNotification(int category, String app, String subject, String content, int countDown) {
    	
    	Log.d("test","notification: "+app);
    	// Trims the subject one character at a time until app, subject and the 9 fixed bytes fit
    	// in 100. If the app name alone exceeds 91 bytes, the subject ends up empty and the frame
    	// stays longer than 100.
    	while(app.getBytes().length+subject.getBytes().length+9>100 && subject.length()>0){
    		subject = subject.substring(0,subject.length()-1);
    	}
    	byte[] appTitle = app.getBytes();
    	byte[] subjectTitle = subject.getBytes();
    	int dataLength = appTitle.length+subjectTitle.length+9; //header bytes plus id and length of each field
    	
    	// A quick cut by character count comes first, then the loop below trims further by encoded
    	// byte length, which matters when characters take several bytes. For example, an app of 10
    	// bytes and a subject of 20 give dataLength 39, leaving 61 bytes for content.
    	if(dataLength+content.length()>100){
    		content = content.substring(0,Math.max(0,100-dataLength));
    	}
    	while(dataLength+content.getBytes().length>100 && content.length()>0){
    		content = content.substring(0,content.length()-1);
    	}
    	
    	byte[] contentTitle = content.getBytes();
    	
    	byte[] sendChar = new byte[appTitle.length+subjectTitle.length+contentTitle.length+9];
   	 	int i = 0;
   	 	sendChar[i++] = (byte) (sendChar.length-1); //-1 to remove the first byte of length
   	 	sendChar[i++] = (byte) category;
   	 	sendChar[i++] = (byte) countDown;
   	 	sendChar[i++] = (byte) 0x01; //id for title
   	 	sendChar[i++] = (byte) appTitle.length;
   	 	for (int j=0; j<appTitle.length; j++) {
   	 		sendChar[i++] = appTitle[j];
   	 	}
   	 	sendChar[i++] = (byte) 0x02; //id for subtitle
   	 	sendChar[i++] = (byte) subjectTitle.length;
   	 	for (int j=0; j<subjectTitle.length; j++) {
   	 		sendChar[i++] = subjectTitle[j];
   	 	}
   	 	sendChar[i++] = (byte) 0x03; //id for message/detail
   	 	sendChar[i++] = (byte) contentTitle.length;
   	 	for (int j=0; j<contentTitle.length; j++) {
   	 		sendChar[i++] = contentTitle[j];
   	 	}
   	 	sendData("",sendChar);
    }	
    
    /**
     * Three-byte frame with length 2, the category and a zero. It is laid out like the first three
     * bytes of a sendNotification frame with countDown 0 and no text fields.
     */
    public void cleanNotification(byte category) {
    	byte[] sendChar = new byte[3];
   	 	int i = 0;
   	 	sendChar[i++] = (byte) (sendChar.length-1);
   	 	sendChar[i++] = category;
   	 	sendChar[i++] = (byte) 0x00;
   	 	Utilities.printByte("notification", sendChar);
   	 	sendData("",sendChar);
    }
    
    /**
     * Step, calorie and distance are each sent as three bytes. activityMinute is also converted to
     * three bytes, but only its first two go into the frame, giving the 12 bytes counted by 0x0C.
     */
    public void setCurrentData(int activityMinute, int step, double distance, int calorie) {
    	byte[] stepData = Utilities.getByteArrayFromInteger(step, 3);
    	byte[] caloriesData = Utilities.getByteArrayFromInteger(calorie, 3);
    	byte[] activityMinuteData = Utilities.getByteArrayFromInteger(activityMinute, 3);
    	byte[] distanceData = Utilities.getByteArrayFromInteger((int)Math.round(distance), 3);
        sendData("",new byte[] {
            (byte) 0x0C,   WristbandProtocol.CMD_SET_CURRENT_DATA, stepData[0], stepData[1], stepData[2], caloriesData[0], caloriesData[1], caloriesData[2], distanceData[0], distanceData[1], distanceData[2], activityMinuteData[0], activityMinuteData[1]
        });
    }
    
    /**
     * Bypasses sendData: it broadcasts ACTION_REQUEST_RSSI with the refresh value instead of a
     * write request, so no characteristic or data extras are set.
     */
    public void readRssi(int refreshDuration){
    	
    	Intent intent = new Intent(mReceiverPrefix+"."+"BluetoothLeService");
    	intent.setPackage(mReceiverPrefix);
    	intent.putExtra("ACTION_ID", BluetoothLeService.ACTION_REQUEST_RSSI);
    	intent.putExtra("VALUE_RSSI_REFRESH_RATE", refreshDuration);
    	context.sendBroadcast(intent);
    	
    }
    
    /**
     * Passes an empty array, so sendData broadcasts a single write request whose data extra is
     * zero bytes long.
     */
    public void softwareReset() {
        sendData("",new byte[] {
           
        });
    }

}
