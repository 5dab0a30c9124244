/*
 * Reads one sleep record into a string-keyed map. parse runs once, when Memory.fillData completes
 * the packet, and reads fixed offsets of the 22-byte payload. getSleepData returns that same map,
 * which is empty until then.
 */
package com.dravelor.wristband2.api.model;

import com.dravelor.wristband2.api.Utilities;

import java.util.HashMap;
import java.util.Map;

/**
 * A sleep packet (layout in {@link Memory}): one sleep record. Times are {@link android.text.format.Time},
 * durations Integer minutes, the counters Integer.
 */
public class SleepMemory extends Memory {
	public static final String GO_BED_TIME = "GO_BED_TIME";
	public static final String SET_WAKE_UP_TIME = "SET_WAKE_UP_TIME";
	public static final String FALLING_ASLEEP_TIME = "FALLING_ASLEEP_TIME";
	public static final String IN_BED_DURATION = "IN_BED_DURATION";
	public static final String ACTUAL_SLEEP_DURATION = "ACTUAL_SLEEP_DURATION";
	public static final String ACTUAL_WAKEN_UP_DURATION = "ACTUAL_WAKEN_UP_DURATION";
	public static final String TIMES_AWAKENED = "TIMES_AWAKENED";
	public static final String SLEEP_EFFICIENT = "SLEEP_EFFICIENT";

	/**
	 * Keyed by the constants above; no key is present until parse has run.
	 */
	private Map<String, Object> sleepData = new HashMap<String, Object>();

	@Override
	protected void parse(byte[] payload) {
		sleepData.put(GO_BED_TIME, Utilities.getTimeFromByteArray(payload, 0, YEAR_OFFSET));
		sleepData.put(SET_WAKE_UP_TIME, Utilities.getTimeFromByteArray(payload, 6, YEAR_OFFSET));
		// Per the Memory layout, each duration is an hour byte and a minute byte read as minutes:
		// bytes 1 and 30 give 90.
		sleepData.put(FALLING_ASLEEP_TIME, Utilities.getMinutesFromByteArray(payload, 12));
		sleepData.put(IN_BED_DURATION, Utilities.getMinutesFromByteArray(payload, 14));
		sleepData.put(ACTUAL_SLEEP_DURATION, Utilities.getMinutesFromByteArray(payload, 16));
		sleepData.put(ACTUAL_WAKEN_UP_DURATION, Utilities.getMinutesFromByteArray(payload, 18));
		// The two 6-byte times and the four 2-byte durations end at offset 19, so the one-byte
		// counters sit at 20 and 21.
		sleepData.put(TIMES_AWAKENED, Utilities.getIntFromByteArray(payload, 20, 1));
		sleepData.put(SLEEP_EFFICIENT, Utilities.getIntFromByteArray(payload, 21, 1));
	}

	/**
	 * Returns the field itself, so a caller holding it before the packet completes sees the values
	 * once parse fills it.
	 */
	public Map<String, Object> getSleepData() {
		return sleepData;
	}
}
