/*
 * Reads the app's package name and version from a Context stored once in a synchronized, lazily
 * created shared instance. setApplicationContext must be called before any getter.
 */
package com.pelraro.libcore;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppInfoUtil {
	private static AppInfoUtil _instance = null;
	private Context _context = null;
	
	private AppInfoUtil() {
	}
	
	public static synchronized AppInfoUtil instance() {
		if (_instance == null) {
			_instance = new AppInfoUtil();
		}
		
		return _instance;
	}

	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
		}
	}
	
	public String getAppPackageName() {
		return _context.getPackageName();
	}
	
	/**
	 * Returns an empty string if the package manager cannot find this package.
	 */
	public String getAppVersionName() {
		String appName = "";
		try {
			appName = _context.getPackageManager().getPackageInfo(getAppPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return appName;
	}
	
	/**
	 * Returns -1 when the package lookup fails.
	 */
	public int getAppVersionCode() {
		int version = -1;
		try {
			version = _context.getPackageManager().getPackageInfo(getAppPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		
		return version;
	}
}
