package com.zenmeria.Network;

import android.content.Context;
import android.graphics.Bitmap;
import android.miun.app.ApplicationController;
import android.os.Handler;
import android.os.Looper;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.ralbero.PrefsHandler;
import com.pelraro.libcore.Logger;

import org.apache.http.conn.ConnectTimeoutException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * A multipart/form-data POST to one server URL, used where a request carries a file or is built
 * by hand (login, register, profile, group pictures, database and log uploads). Every request
 * also carries userId and session (read from ApplicationController when execute is called) and
 * the common device, deviceVerNum and lang fields, unless the caller set them. The reply text, or
 * the failure, is handed to the handler on the main thread.
 */
public class WalkingApiRequest {

	private static final String LINE_END = "\r\n";
	private static final int CONNECT_TIMEOUT = 10000;
	private static final int READ_TIMEOUT = 60000;

	private String url;
	private Map<String, String> textParams = new LinkedHashMap<String, String>();
	private Map<String, File> fileParams = new LinkedHashMap<String, File>();
	private WalkingApiResponeHandler walkingApiResponeHandler;

	public WalkingApiRequest(String url) {
		this.url = url;
	}

	/**
	 * A null value is left out, as the form requests of BaseAPI do.
	 */
	public void addParam(String key, String value) {
		if (key != null && value != null) {
			textParams.put(key, value);
		}
	}

	/**
	 * Sent as a file part named key, with the file's own name. A null file is left out.
	 */
	public void addParam(String key, File file) {
		if (key != null && file != null) {
			fileParams.put(key, file);
		}
	}

	public void addParam(Map<String, String> params) {
		for (Map.Entry<String, String> entry : params.entrySet()) {
			addParam(entry.getKey(), entry.getValue());
		}
	}

	public void setWalkingApiResponeHandler(WalkingApiResponeHandler walkingApiResponeHandler) {
		this.walkingApiResponeHandler = walkingApiResponeHandler;
	}

	/**
	 * Sends the request on a background thread. A timeout reaches onErrorResponse as a
	 * ConnectTimeoutException, any other failure (including an HTTP error status) as the
	 * exception that caused it. As in BaseAPI, an exception thrown by the handler's onResponse is
	 * handed to its onErrorResponse.
	 */
	public void execute(Context context) {
		addCommonParam("userId", ApplicationController.userID);
		addCommonParam("session", ApplicationController.userSession);
		addCommonParam("device", "" + GsonConstant.Device);
		addCommonParam("deviceVerNum", GsonConstant.DeviceVerNum);
		addCommonParam("lang", PrefsHandler.instance().getAppLanguage());

		Looper looper = context != null ? context.getMainLooper() : Looper.getMainLooper();
		final Handler mainHandler = new Handler(looper);
		final Map<String, String> texts = new LinkedHashMap<String, String>(textParams);
		final Map<String, File> files = new LinkedHashMap<String, File>(fileParams);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String response = null;
				Exception error = null;
				try {
					response = post(texts, files);
				} catch (SocketTimeoutException e) {
					ConnectTimeoutException timeout = new ConnectTimeoutException(e.getMessage());
					timeout.initCause(e);
					error = timeout;
				} catch (Exception e) {
					error = e;
				}
				final String result = response;
				final Exception failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						deliver(result, failure);
					}
				});
			}
		}, "WalkingApiRequest").start();
	}

	private void addCommonParam(String key, String value) {
		if (!textParams.containsKey(key)) {
			addParam(key, value);
		}
	}

	private void deliver(String response, Exception error) {
		if (walkingApiResponeHandler == null) {
			return;
		}
		if (error != null) {
			Logger.log("WalkingApiRequest " + url + " failed: " + error);
			walkingApiResponeHandler.onErrorResponse(error);
			return;
		}
		try {
			walkingApiResponeHandler.onResponse(response);
		} catch (RuntimeException e) {
			Logger.error(e);
			walkingApiResponeHandler.onErrorResponse(e);
		}
	}

	private String post(Map<String, String> texts, Map<String, File> files) throws IOException {
		String boundary = "----WalkingApiRequest" + UUID.randomUUID().toString().replace("-", "");

		ByteArrayOutputStream head = new ByteArrayOutputStream();
		for (Map.Entry<String, String> entry : texts.entrySet()) {
			write(head, "--" + boundary + LINE_END);
			write(head, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"" + LINE_END);
			write(head, "Content-Type: text/plain; charset=UTF-8" + LINE_END + LINE_END);
			write(head, entry.getValue() + LINE_END);
		}
		byte[] tail = ("--" + boundary + "--" + LINE_END).getBytes("UTF-8");

		long length = head.size() + tail.length;
		List<File> fileList = new ArrayList<File>();
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		for (Map.Entry<String, File> entry : files.entrySet()) {
			ByteArrayOutputStream fileHead = new ByteArrayOutputStream();
			write(fileHead, "--" + boundary + LINE_END);
			write(fileHead, "Content-Disposition: form-data; name=\"" + entry.getKey() + "\"; filename=\""
					+ entry.getValue().getName() + "\"" + LINE_END);
			write(fileHead, "Content-Type: application/octet-stream" + LINE_END + LINE_END);
			fileList.add(entry.getValue());
			fileHeads.add(fileHead.toByteArray());
			length += fileHead.size() + entry.getValue().length() + LINE_END.length();
		}

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			connection.setFixedLengthStreamingMode((int) length);

			OutputStream out = connection.getOutputStream();
			try {
				head.writeTo(out);
				for (int i = 0; i < fileList.size(); i++) {
					out.write(fileHeads.get(i));
					InputStream in = new FileInputStream(fileList.get(i));
					try {
						copy(in, out);
					} finally {
						in.close();
					}
					out.write(LINE_END.getBytes("UTF-8"));
				}
				out.write(tail);
			} finally {
				out.close();
			}

			int status = connection.getResponseCode();
			if (status >= 400) {
				throw new IOException("Server returned HTTP " + status + " " + connection.getResponseMessage());
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream body = new ByteArrayOutputStream();
				copy(in, body);
				return body.toString("UTF-8");
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static void write(ByteArrayOutputStream out, String text) throws IOException {
		out.write(text.getBytes("UTF-8"));
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		int count;
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
	}

	/**
	 * Saves the bitmap as a JPEG in the app's cache folder, to be sent with addParam(key, File).
	 * Returns null when it cannot be written.
	 */
	public static File converBitmpatToFile(Context context, Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		try {
			File file = File.createTempFile("upload", ".jpg", context.getCacheDir());
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			Logger.error(e);
			return null;
		}
	}
}
