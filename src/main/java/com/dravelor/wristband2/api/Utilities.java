/*
 * Converts the wristband's byte payloads into numbers and Android Time values, and supplies the
 * app's activity estimates: distance from steps, calories from distance, active minutes and BMR.
 * Multi-byte integers are read and written least significant byte first. Every byte is widened
 * through getUnsignedInteger, so values 0x80 to 0xFF read as 128 to 255 and not as negatives. All
 * members are static and share no state.
 */
package com.dravelor.wristband2.api;

import android.content.Context;
import android.text.format.Time;
import android.util.Log;
import android.util.TypedValue;

public class Utilities {
	public static int getUnsignedInteger(byte data) {
		return (data & 0x00FF);
	}
	
	/**
	 * @param size	device independent pixel
	 * @return size by pixel
	 */
	public static int getIntFromDp(Context context, int size) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, size, context.getResources().getDisplayMetrics());
	}
	
	/**
	 * The command code is the second byte of a packet, so data must hold at least two bytes or
	 * this throws.
	 */
	public static byte getCommandCodeFromDataArray(byte[] data) {
		return data[1];
	}
	
	/**
	 * Writes the lowest byte first, so 0x1234 with two bytes gives {0x34, 0x12}; any bytes of data
	 * above numOfByte are dropped.
	 */
	public static byte[] getByteArrayFromInteger(int data, int numOfByte) {
		byte[] result = new byte[numOfByte];
		for (int i = 0; i < numOfByte; ++i)
			result[i] = (byte) ((data >> (i * 8)) & 0x000000FF);
		return result;
	}
	
	/**
	 * Little-endian read: {0x34, 0x12} from index 0 with two bytes gives 0x1234. Positions past
	 * the array end add nothing, as if they were zero. Four bytes with the top bit set overflow
	 * into a negative int.
	 */
	public static int getIntFromByteArray(byte[] data, int index, int numOfByteToAdd) {
		int result = 0;
		for (int i = 0; i < numOfByteToAdd; ++i) {
			if (index + i < data.length) {	//  as Java do not have pointer, we check the limit to avoid out of bound exception
				result += (getUnsignedInteger(data[index + i]) << (i * 8));
			}
		}
		return result;
	}
	
	/**
	 * Returns null when data is null or holds fewer than six bytes from index. The year byte is an
	 * offset from timeYearOffset, so byte 24 with an offset of 2000 gives 2000 + 24.
	 */
	public static Time getTimeFromByteArray(byte[] data, int index, int timeYearOffset) {
		Time result = new Time();
		if (data != null && data.length >= (index + 6)) {	// 6 byte for YY MM DD hh mm ss
			result.year = getUnsignedInteger(data[index]) + timeYearOffset;
			result.month = getUnsignedInteger(data[index + 1]) - 1;	// 0 is January
			result.monthDay = getUnsignedInteger(data[index + 2]);
			result.hour = getUnsignedInteger(data[index + 3]);
			result.minute = getUnsignedInteger(data[index + 4]);
			result.second = getUnsignedInteger(data[index + 5]);
		} else {
			result = null;
		}
		return result;
	}

	/**
	 * There is no length check here, so index + 1 must lie inside data.
	 */
	public static Time getHourAndMinuteOnlyFromByteArray(byte[] data, int index) {
		Time result = new Time();
		result.hour = getUnsignedInteger(data[index]);
		result.minute = getUnsignedInteger(data[index + 1]);
		return result;
	}
	
	/** get minutes of a day from byte array */
	public static int getMinutesFromByteArray(byte[] data, int index) {
		int hour = getUnsignedInteger(data[index]);
		int minute = getUnsignedInteger(data[index + 1]);
		return ((hour * 60) + minute);
	}

	/**
	 * Splits minutes of the day back into hour and minute: 95 gives 1:35.
	 */
	public static Time getTimeFromMinutes(int time) {
		Time result = new Time();
		result.hour = time / 60;
		result.minute = time % 60;
		return result;
	}
	
	/**
	 * A null array logs nothing. Otherwise it logs one line at info level, for example "rx: 0A
	 * FF".
	 */
	public static void printByte(String text, byte[] data) {
		if (data != null) {
			StringBuilder result = new StringBuilder();
			result.append(text).append(": ");
			for (int i = 0; i < data.length; ++i) {
				result.append(String.format("%02X", data[i])).append(" ");
			}
			Log.i(Utilities.class.getSimpleName(), result.toString());
		}
	}
	/**
	 * the right most bit is 0
	 * @param data	the integer to store the bit
	 * @param index	the index of bit starts from right, 0 ~ 31
	 * @return true if that bit is 1, false if 0
	 */
	public static boolean getBitFromInt(int data, int index) {
		return ((data >> (index) & 0x01) == 0x01) ? true : false;
	}
	
	/** 
	 * toggles a bit; flag is not used
	 * @param index	0 ~ 31
	 */
	public static int setBit(int data, int index, int flag) {
		return (data ^ (0x01 << index));
	}
	
	/**
	 * The distance in centimetres is matched to the first threshold at or above it, and that index
	 * picks the factor. For example, 0.1 km is 10000 cm; 10666 at index 5 is the first threshold
	 * that is not smaller, so the factor is 38. A weight of 60 then gives 38 * 10 / 100 = 3.8. A
	 * distance of zero hits threshold 0 and gives 0. Beyond 29066 cm no threshold matches, and
	 * index stays at 18, the extra last factor of 180.
	 */
	public static float getCaloriesFromDistance(float distance, float weight) {
		float result = 0.0f;
		
        // distance is km in float, convert to integer in cm
        int distInteger = Math.round(distance * 100000);
        
        int[] factor = {
                0, 20, 25, 30, 33, 38, 50, 63, 80, 90, 100, 110, 115, 125, 135, 140, 150, 160, 180
        };
        int[] threshold = {
                0, 5333, 6666, 8000, 9333, 10666, 12000, 13333, 13866, 16000,
                17866, 18666, 20000, 21333, 22933, 24000, 26666, 29066
        };
        int index = threshold.length; 
        for (int i = 0; i < threshold.length; ++i) {
            if (threshold[i] >= distInteger) {
                index = i;
                break;
            }
        }
        
        result += (factor[index] * (weight/6) / 100);
        return result;
	}
	
	/**
	 * Gender 0 uses the male stride factor, and any other value uses the female one. For example,
	 * 100 steps at height 170 for gender 0 gives 170 * 0.85 = 144.5, then 100 * 0.50 * 144.5 /
	 * 100000 = 0.07225.
	 */
	public static float getDistanceFromSteps(int steps, int gender, int height) {
	        float gFactor;
	        if (gender == 0) {
	            gFactor = 0.85f;    // male
	        } else {
	            gFactor = 0.80f;    // female
	        }
	        float strideLength = height * gFactor;
	        float sFactor;
	        if (steps >= 180) {
	            sFactor = 0.50f;
	        } else if (steps >= 162) {
	            sFactor = 0.73f;
	        } else if (steps >= 140) {
	            sFactor = 0.68f;
	        } else if (steps >= 120) {
	            sFactor = 0.55f;
	        } else if (steps >= 90) {
	            sFactor = 0.50f;
	        } else if (steps >= 80) {
	            sFactor = 0.45f;
	        } else {
	            sFactor = 0.42f;
	        }
	        
	        return (steps * sFactor * strideLength / 100000);
	    }
	
	/**
	 * A minute counts as active only when it held at least 110 steps.
	 */
	public static int getActivityMinute(int lastSteps) {
		return lastSteps >= 110 ? 1 : 0;
	}
	
	/**
	 * Gender 0 takes the first formula, and every other value takes the second.
	 */
	public static float getBMR(int age, int gender, float weight, int height) {
		float BMR;
		if (gender == 0) {
			BMR = (float) (66 + 13.7 * weight + height * 5 - 6.8 * age);
		} else {
			BMR = (float) (655 + 9.6 * weight + 1.8 * height - 4.7 * age);
		}
		return BMR;
	}
	
}
