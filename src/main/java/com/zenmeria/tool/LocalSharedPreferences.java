/*
 * Opens the app's private preferences file and hands it out through getPreferences.
 * FIRST_TIME_ENTER_APP and SELECT_SERVER are public key-name constants for entries in that file.
 */
package com.zenmeria.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalSharedPreferences {

	private static String LOCAL_SHARE_PREF_KEY = "LOCAL_SHARE_PREF_KEY";
	
	// Setting
	public static String FIRST_TIME_ENTER_APP = "FIRST_TIME_ENTER_APP";
	
	public static String SELECT_SERVER = "SELECT_SERVER";

	SharedPreferences settings;

	public LocalSharedPreferences(Context context) {
		settings = context.getSharedPreferences(LOCAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
	}

	public SharedPreferences getPreferences() {
		return settings;
	}
}
