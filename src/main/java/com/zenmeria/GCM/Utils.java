package com.zenmeria.GCM;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.pelraro.libcore.Logger;

public class Utils {

	/**
	 * Reads a string from the application's manifest meta-data, e.g. the Baidu push "api_key".
	 * Returns null when the key is not there.
	 */
	public static String getMetaValue(Context context, String metaKey) {
		String metaValue = null;
		if (context == null || metaKey == null) {
			return null;
		}
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			Bundle metaData = ai.metaData;
			if (metaData != null) {
				metaValue = metaData.getString(metaKey);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Logger.error(e);
		}
		return metaValue;
	}
}
