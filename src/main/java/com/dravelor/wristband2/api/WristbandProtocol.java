/*
 * Defines the byte values of the wristband command protocol. Request codes below 0x80 sit under
 * the service characteristic. Reply and event codes from 0x80 up sit under the notification
 * characteristic. The groups that follow hold the argument and result values carried with them.
 * WristbandReceiver switches on the second byte of each packet (data[1]) against the notification
 * codes, then reads fields from data[2] onward. Apart from the InformationType enum, every value
 * is a static final constant, so the class holds no state.
 */
package com.dravelor.wristband2.api;

public class WristbandProtocol {
	/*
	 * GENERAL
	 */
	
	// Service Characteristic
	public static final byte CMD_REQ_INFORMATION = 0x00;
	public static final byte CMD_REQ_STREAMING = 0x01;
	public static final byte CMD_SET_TIME = 0x02;
	public static final byte CMD_SET_USER_PROFILE = 0x03;
	public static final byte CMD_SET_SLEEP_SETTING = 0x04;
	public static final byte CMD_SET_TARGET_GOAL = 0x05;
	public static final byte CMD_REQ_MEMORY = 0x06;
	public static final byte CMD_REQ_NEXT_DATA= 0x07;
	public static final byte CMD_REQ_CLR_OLD_RECORD = 0x08;
	public static final byte CMD_PROXIMITY_ENABLE = 0x09;
	public static final byte CMD_PROXIMITY_ALERT_LEVEL = 0x0A;
	public static final byte CMD_SET_USER_NAME = 0x0D;
	public static final byte CMD_SET_SLEEP_MONITOR = 0x0E;
	public static final byte CMD_SET_ALARM_TIME = 0x0F;
	public static final byte CMD_ENABLE_KEY_MESSAGE = 0x10;
	public static final byte CMD_SET_SERIAL_NUMBER = 0x11;
	public static final byte CMD_SET_SHAKE_DISPLAY = 0x13;
	public static final byte CMD_SET_DISPLAY = 0x14;
	public static final byte CMD_FUNCTION_TASK = 0x17;
	public static final byte CMD_FUNCTION_SET = 0x18;
	public static final byte CMD_SET_SECOND_TIMER = 0x19;
	/**
	 * These codes are out of numeric order (0x16 follows 0x19, and 0x1D precedes 0x1C). Only the
	 * value matters, so keep each one unique when adding another.
	 */
	public static final byte CMD_SET_INACTIVE_REMINDER = 0x16;
	public static final byte CMD_SET_DEVICE_ID = 0x1B;
	public static final byte CMD_SET_CURRENT_DATA = 0x1D;
	public static final byte CMD_REQ_DEVICE_ID = 0x1C;
	public static final byte CMD_SET_ATE_MODE = 0x27;

	// Notification Characteristic
	public static final byte CMD_KEY_MESSAGE = (byte) 0x8A;
	/**
	 * The cast is required because 0x8A is the int 138, above the byte maximum of 127, and it is
	 * stored as -118. WristbandReceiver switches on data[1], a signed byte, so byte-to-byte
	 * comparison matches without masking.
	 */
	public static final byte CMD_STOP_FUNCTION = (byte) 0x8C;
	/**
	 * WristbandReceiver reads data[2] of this packet as the acknowledged command and data[3] as
	 * the result. It reports success only when data[3] equals GENERAL_RESPONSE_OK, so NOK or any
	 * other byte becomes false.
	 */
	public static final byte CMD_GENERAL_RESPONSE = (byte) 0x80;
	public static final byte CMD_GET_STREAMING = (byte) 0x81;
	public static final byte CMD_GET_DATE_TIME = (byte) 0x82;
	public static final byte CMD_GET_USER_PROFILE = (byte) 0x83;
	public static final byte CMD_GET_SLEEP_SETTING = (byte) 0x84;
	public static final byte CMD_GET_TARGET_GOAL = (byte) 0x85;
	public static final byte CMD_GET_MEMORY_SIZE = (byte) 0x86;
	public static final byte CMD_GET_HRM_DATA = (byte) 0x87;
	public static final byte CMD_GET_BATTERY_LEVEL = (byte) 0x88;
	/**
	 * For version and serial number replies, the receiver takes the text from index 2 up to
	 * data[0] + 1, clipped to the packet length. For example, data[0] = 6 yields 5 characters.
	 */
	public static final byte CMD_GET_VERSION = (byte) 0x8D;
	public static final byte CMD_GET_SHAKE_DISPLAY = (byte) 0x8F;
	public static final byte CMD_GET_DISPLAY = (byte) 0x90;
	public static final byte CMD_GET_SERIAL_NUMBER = (byte) 0x93;
	public static final byte CMD_GET_INACTIVE_REMINDER = (byte) 0x92;
	public static final byte CMD_FUNCTION_GET = (byte) 0x94;
	public static final byte CMD_GET_ALARM_TIME = (byte) 0x95;
	public static final byte CMD_GET_DEVICE_ID = (byte) 0x97;
	public static final byte CMD_GET_INTAKE_CALORIES = (byte) 0x96;

	public static final byte REQ_STREAM_STOP = 0x00;
	public static final byte REQ_STREAM_START = 0x01;

	// General Response
	public static final byte GENERAL_RESPONSE_OK = 0x00;
	public static final byte GENERAL_RESPONSE_NOK = 0x01;

	// Shake Display
	public static final byte SET_SHAKE_DISPLAY_EMPTY = 0x00;
	public static final byte SET_SHAKE_DISPLAY_ACTIVITY_MINUTE = 0x01;
	public static final byte SET_SHAKE_DISPLAY_STEP = 0x02;
	public static final byte SET_SHAKE_DISPLAY_DISTANCE = 0x03;
	public static final byte SET_SHAKE_DISPLAY_CALORIE = 0x04;
	public static final byte SET_SHAKE_DISPLAY_BATTERY_LEVEL = 0x05;
	public static final byte SET_SHAKE_DISPLAY_SECOND_CLOCK = 0x06;
	/**
	 * This allows three slots for six shake-display items. The receiver does not enforce the
	 * limit: it sizes the list as data[0] - 1, capped at data.length - 2.
	 */
	public static final int SHAKE_DISPLAY_MAX_LENGTH = 3;

	// Display
	public static final byte SET_DISPLAY_EMPTY = 0x00;
	public static final byte SET_DISPLAY_ACTIVITY_MINUTES = 0x01;
	public static final byte SET_DISPLAY_STEP = 0x02;
	public static final byte SET_DISPLAY_DISTANCE = 0x03;
	public static final byte SET_DISPLAY_CALORIES = 0x04;
	public static final byte SET_DISPLAY_INACTIVE = 0x05;
	public static final byte SET_DISPLAY_ACTUAL_SLEEP_TIME = 0x06;
	public static final byte SET_DISPLAY_EXERCISE_TIME = 0x07;
	public static final byte SET_DISPLAY_BATTERY_LEVEL = 0x08;
	public static final byte SET_DISPLAY_SECOND_CLOCK = 0x09;
	/**
	 * Matches the nine non-empty display items, 0x01 to 0x09.
	 */
	public static final int DISPLAY_MAX_LENGTH = 9;

	public static final int SECOND_CLOCK_LABEL_MAX_LENGTH = 2;

	// Function Task
	public static final byte FUNCTION_STOP_MEMORY_UPLOAD = 0x00;

	// Function Set
	public static final byte FUNCTION_SET_ITEM_NOTIFICATION = 0x00;
	public static final byte FUNCTION_SET_ITEM_SLEEP_KEY = 0x01;
	public static final byte FUNCTION_SET_ITEM_SLEEP_MODE = 0x02;
	
	public static final byte FUNCTION_SET_KEY_FEATURE_SLEEP_KEY = 0x01;
	public static final byte FUNCTION_SET_KEY_FEATURE_FIND_ME = 0x02;
	
	/**
	 * The receiver treats only data[3] == 1 (STATUS_ON) as enabled, so 0x02 in that byte reads as
	 * disabled.
	 */
	public static final byte FUNCTION_SET_STATUS_OFF = 0x00;
	public static final byte FUNCTION_SET_STATUS_ON = 0x01;
	public static final byte FUNCTION_SET_STATUS_GET = 0x02;

	// Set User Profile
	public static final byte SET_USER_PROFILE_SE_GENDER_MALE = 0x00;
	public static final byte SET_USER_PROFILE_SE_GENDER_FEMALE = 0x01;
	public static final byte SET_USER_PROFILE_SE_UNIT_METRIX = 0x00;
	public static final byte SET_USER_PROFILE_SE_UNIT_IMPRIAL = 0x01;
	public static final byte SET_USER_PROFILE_SE_CLOCK_24 = 0x00;
	public static final byte SET_USER_PROFILE_SE_CLOCK_12 = 0x01;
	public static final byte SET_USER_PROFILE_LEFT_HAND = 0x00;
	public static final byte SET_USER_PROFILE_RIGHT_HAND = 0x01;
	public static final byte SET_USER_PROFILE_DISPLAY_VERTICAL = 0x00;
	public static final byte SET_USER_PROFILE_DISPLAY_HORIZONTAL = 0x01;

	// Set Sleep Setting
	public static final byte SET_SLEEP_SETTING_FLAG_OFF = (byte) 0x00;
	public static final byte SET_SLEEP_SETTING_FLAG_WEEKDAY_ON = (byte) 0x01;
	public static final byte SET_SLEEP_SETTING_FLAG_WEEKEND_ON = (byte) 0x02;
	public static final byte SET_SLEEP_SETTING_FLAG_ON = (byte) 0x03;

	// Sleep_Monitor
	public static final byte SET_SLEEP_MONITOR_STOP = 0x00;
	public static final byte SET_SLEEP_MONITOR_START = 0x01;

	// Set Button
	public static final byte SET_BUTTON_FIND_MY_PHONE = 0x00;
	public static final byte SET_BUTTON_SLEEP_MONITORING = 0x01;
	public static final byte SET_BUTTON_REJECT_PHONE_CALL = 0x00;
	public static final byte SET_BUTTON_ACCEPT_PHONE_CALL = 0x01;

	// Key Messages
	public static final byte KEY_MESSAGE_PRESS = 0x00;
	public static final byte KEY_MESSAGE_RELEASE = 0x01;
	public static final byte KEY_MESSAGE_HOLD = 0x02;
	public static final byte KEY_MESSAGE_LONG_HOLD = 0x03;
	public static final byte KEY_MESSAGE_DOUBLE_TAP = 0x04;
	public static final byte KEY_MESSAGE_SHAKE = 0x05;
	public static final byte KEY_MESSAGE_INACTIVE_REMIND = 0x06;

	// Set Notification
	public static final byte NOTIFICATION_OTHER = 0x00;
	public static final byte NOTIFICATION_INCOMING_CALL = 0x01;
	public static final byte NOTIFICATION_MISSED_CALL = 0x02;
	public static final byte NOTIFICATION_VOICE_MAIL = 0x03;
	public static final byte NOTIFICATION_SOCAIL = 0x04;
	public static final byte NOTIFICATION_SCHEDULE = 0x05;
	public static final byte NOTIFICATION_EMAIL = 0x06;
	public static final byte NOTIFICATION_NEWS = 0x07;
	public static final byte NOTIFICATION_HEALTH_AND_FITNESS = 0x08;
	public static final byte NOTIFICATION_BUSINESS_AND_FINANCE = 0x09;
	public static final byte NOTIFICATION_LOCATION = 0x0A;
	public static final byte NOTIFICATION_ENTERTAINMENT = 0x0B;
	
	/**
	 * Each constant carries its number in value rather than relying on ordinal(). The numbers run
	 * from 0x02 to 0x0C, so ordinal() is always two lower.
	 */
	public enum InformationType {
		// command type
		CURRENT_DATETIME(0x02),
		USER_PROFILE(0x03),
		SLEEP_SETTING(0x04),
		TARGET_GOAL(0x05),
		BATTERY_LEVEL(0x06),
		SERIAL_NUMBER(0x07),
		VERSION(0x08),
		SHAKE_DISPLAY(0x09),
		DISPLAY_ORDER(0x0A),
		INACTIVE_REMINDER(0x0B),
		ALARM_TIME(0x0C),;

		public int value;

		InformationType(int value) {
			this.value = value;
		}
	}
}
