package com.pelraro.libcore;

import com.zenmeria.register.InputUserDataActivity;

/**
 * Height and weight unit conversions. The conversions stand in InputUserDataActivity, whose
 * wheels fix their formats; this points the other screens at them.
 */
public class UnitConverter {
	public static String kgToLbs(String kg) {
		return InputUserDataActivity.kgToLbs(kg);
	}

	public static String lbsToKg(String lbs) {
		return InputUserDataActivity.lbsToKg(lbs);
	}

	public static String cmToFeet(int cm) {
		return InputUserDataActivity.cmToFeet(cm);
	}

	public static int feetToCm(String feet) {
		return InputUserDataActivity.feetToCm(feet);
	}
}
