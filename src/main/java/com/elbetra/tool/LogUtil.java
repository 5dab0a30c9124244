/*
 * Forwards info and error messages to Android's Log, and each level is gated by a public static
 * switch that can be changed at runtime.
 */
package com.elbetra.tool;

import android.util.Log;

public class LogUtil {
	
	public static boolean DEBUG_INFO = true;
	public static boolean DEBUG_ERROR = true;

	public static void i(String tag, String info){
		if(DEBUG_INFO)
			Log.i(tag, info);
	}
	
	public static void e(String tag, String info){
		if(DEBUG_ERROR)
			Log.e(tag, info);
	}
}
