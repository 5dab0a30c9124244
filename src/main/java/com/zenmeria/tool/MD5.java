package com.zenmeria.tool;

import com.zenmeria.amap.Amap_GPS;

import java.io.File;

/**
 * MD5 of files, as sent with uploads and as checked after downloads. The digest itself is
 * Amap_GPS.getMd5OfFile (upper-case hex, "" on failure).
 */
public class MD5 {

	public static String calculateMD5(File file) {
		return Amap_GPS.getMd5OfFile(file);
	}

	/**
	 * True when the file's MD5 equals the given hex text, in either case.
	 */
	public static boolean checkMD5(String md5, File file) {
		if (md5 == null || md5.length() == 0 || file == null) {
			return false;
		}
		String calculated = calculateMD5(file);
		return calculated.length() > 0 && calculated.equalsIgnoreCase(md5);
	}
}
