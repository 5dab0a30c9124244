package com.dravelor.wristband2.api.model;

import android.text.format.Time;

import com.dravelor.wristband2.api.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * A step packet (layout in {@link Memory}): the start time and the steps of each minute from it.
 */
public class StepMemory extends Memory {
	/** {@link Time} of the first minute. */
	public static final String START_TIME = "START_TIME";
	/** {@code ArrayList<Integer>}: the steps of each minute. */
	public static final String STEPS = "STEPS";

	private Map<String, Object> stepsDataMap = new HashMap<String, Object>();

	@Override
	protected void parse(byte[] payload) {
		stepsDataMap.put(START_TIME, Utilities.getTimeFromByteArray(payload, 0, YEAR_OFFSET));
		ArrayList<Integer> steps = new ArrayList<Integer>();
		for (int index = TIME_LENGTH; index + 1 < payload.length; index += 2) {
			steps.add(Utilities.getIntFromByteArray(payload, index, 2));
		}
		stepsDataMap.put(STEPS, steps);
	}

	public Map<String, Object> getStepsDataMap() {
		return stepsDataMap;
	}
}
