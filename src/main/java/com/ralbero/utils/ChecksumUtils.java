package com.ralbero.utils;

import com.zenmeria.amap.Amap_GPS;

import java.io.File;

/**
 * Checksum of a downloaded database, compared as it is with the checksum downloadDB.do returns.
 */
public class ChecksumUtils {

	/**
	 * Upper-case hex MD5 of the file, the form uploadDB sends as its checksum; "" on failure.
	 */
	public static String toMD5(File file) {
		return Amap_GPS.getMd5OfFile(file);
	}
}
