package com.zenmeria.walking.sdk.util;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Build;

import com.dravelor.wristband2.api.Utilities;
import com.zenmeria.walking.sdk.DeviceType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

/** Small helpers of the SDK: Bluetooth state, the selected data source, files, dates and units. */
public class Util {
	private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

	/** False both when the phone has no Bluetooth adapter and when it is off. */
	public static boolean isBluetoothEnabled() {
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		return adapter != null && adapter.isEnabled();
	}

	/** @return the device type the user selected, or null when none is. */
	public static DeviceType getSelectedDeviceType(Context context) {
		int value = PreferenceManager.instance().getSelectedDeviceType();
		return value < 0 ? null : DeviceType.valueOf(value);
	}

	public static void copyFile(File source, File destination) throws IOException {
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(destination);
			try {
				byte[] buffer = new byte[8192];
				int length;
				while ((length = in.read(buffer)) > 0) {
					out.write(buffer, 0, length);
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	/** @return the whole days from last to now (negative when last is later). */
	public static int daysBetween(long now, Long last) {
		return (int) ((now - last) / DAY_MILLIS);
	}

	/** @return the age in whole years on today's date. */
	public static int getAge(Date birthday) {
		Calendar today = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		if (today.get(Calendar.MONTH) < birth.get(Calendar.MONTH)
				|| (today.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
						&& today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
			age--;
		}
		return age;
	}

	public static String getAndroidSystemInfo() {
		return "Android " + Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + "), " + Build.MANUFACTURER + " "
				+ Build.MODEL;
	}

	/** @return km; gender 0 is male. */
	public static float getDistanceFromSteps(int steps, int gender, int height) {
		return Utilities.getDistanceFromSteps(steps, gender, height);
	}

	/** @return kcal for km walked at weight kg. */
	public static float getCaloriesFromDistance(float distance, float weight) {
		return Utilities.getCaloriesFromDistance(distance, weight);
	}
}
