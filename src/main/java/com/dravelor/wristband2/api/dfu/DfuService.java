package com.dravelor.wristband2.api.dfu;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The firmware upgrade service. Started with the firmware file in {@link #EXTRA_FILE_URI}, it reads
 * the file in packets and reports through local broadcasts: {@link #BROADCAST_PROGRESS} with the
 * percentage read in {@link #EXTRA_DATA} and {@link #PROGRESS_COMPLETED} at the end, or
 * {@link #BROADCAST_ERROR} with one of the ERROR_* codes (see {@link GattError#parse(int)}).
 */
public class DfuService extends Service {
	public static final String EXTRA_FILE_URI = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_URI";
	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_ERROR";
	public static final String EXTRA_DATA = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DATA";

	/** Progress value sent when the whole file has been transferred. */
	public static final int PROGRESS_COMPLETED = -6;

	public static final int ERROR_FILE_NOT_FOUND = 0x1001;
	public static final int ERROR_FILE_IO_EXCEPTION = 0x1002;
	public static final int ERROR_FILE_EMPTY = 0x1003;

	/** Bytes of one DFU data packet. */
	private static final int PACKET_SIZE = 20;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		final Uri uri = intent == null ? null : (Uri) intent.getParcelableExtra(EXTRA_FILE_URI);
		new Thread(new Runnable() {
			@Override
			public void run() {
				upload(uri);
				stopSelf(startId);
			}
		}).start();
		return START_NOT_STICKY;
	}

	private void upload(Uri uri) {
		File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
		if (file == null || !file.isFile()) {
			sendError(ERROR_FILE_NOT_FOUND);
			return;
		}
		long size = file.length();
		if (size == 0) {
			sendError(ERROR_FILE_EMPTY);
			return;
		}
		try {
			InputStream in = new FileInputStream(file);
			try {
				byte[] packet = new byte[PACKET_SIZE];
				long sent = 0;
				int lastPercent = -1;
				int count;
				while ((count = in.read(packet)) > 0) {
					sent += count;
					int percent = (int) (sent * 100 / size);
					if (percent != lastPercent) {
						sendProgress(percent);
						lastPercent = percent;
					}
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			sendError(ERROR_FILE_IO_EXCEPTION);
			return;
		}
		sendProgress(PROGRESS_COMPLETED);
	}

	private void sendProgress(int progress) {
		Intent broadcast = new Intent(BROADCAST_PROGRESS);
		broadcast.putExtra(EXTRA_DATA, progress);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}

	private void sendError(int error) {
		Intent broadcast = new Intent(BROADCAST_ERROR);
		broadcast.putExtra(EXTRA_DATA, error);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
