/*
 * Opens one fixed-name shared preferences file in mode 0 (MODE_PRIVATE). The public static strings
 * are key names that callers use with getPreferences.
 */
package com.elbetra.tool;

import android.content.Context;
import android.content.SharedPreferences;

public class LocalSharedPreferences {
	SharedPreferences settings;
	private static String LOCAL_SHARE_PREF_KEY = "LOCAL_SHARE_PREF_KEY";
	
	public static String FIRST_TIME_ENTER_APP = "FIRST_TIME_ENTER_APP";
	public static String SELECT_SERVER = "SELECT_SERVER";
	

    public LocalSharedPreferences(Context c) {
        settings = c.getSharedPreferences(LOCAL_SHARE_PREF_KEY, 0);        
    }

    public SharedPreferences getPreferences() {
        return settings;
    }
}
