/*
 * Lazily created singleton that reads raw resources through the first context given to
 * setApplicationContext, which has to be called before readResourceRawFile.
 */
package com.pelraro.libcore;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileManager {
	private static FileManager _instance = null;
	private Context _context = null;

	private FileManager() {
	}

	public static synchronized FileManager instance() {
		if (_instance == null) {
			_instance = new FileManager();
		}
		return _instance;
	}

	public void setApplicationContext(Context context) {
		if (_context == null) {
			_context = context;
		}
	}

	/** The whole raw resource, or null when it can't be read. */
	public byte[] readResourceRawFile(int rawId) {
		InputStream in = null;
		try {
			in = _context.getResources().openRawResource(rawId);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Copies in 4096-byte chunks until read returns -1, so a resource of any length is
			// read whole, and an empty one gives a zero-length array.
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			return out.toByteArray();
		} catch (Exception e) {
			Logger.error(e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
