package com.dravelor.wristband2.api.dfu;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.dravelor.wristband2.api.Utilities;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.UUID;

/**
 * The firmware upgrade service. Started with the firmware file (Intel HEX) in
 * {@link #EXTRA_FILE_URI}, it connects to the wristband the app keeps as its latest device and
 * sends the image over the wristband's DFU service: {@link #OP_START_DFU} on the control point and
 * the image size on the packet characteristic, then the image in packets of {@link #PACKET_SIZE}
 * bytes after {@link #OP_RECEIVE_FIRMWARE_IMAGE}, the wristband acknowledging every
 * {@link #PACKETS_PER_RECEIPT} packets; then {@link #OP_VALIDATE} and
 * {@link #OP_ACTIVATE_AND_RESET}, after which the wristband restarts and drops the link. It reports
 * through local broadcasts: {@link #BROADCAST_PROGRESS} with the percentage of the image the
 * wristband has acknowledged in {@link #EXTRA_DATA} and {@link #PROGRESS_COMPLETED} at the end, or
 * {@link #BROADCAST_ERROR} with one of the ERROR_* codes, a GATT status, or
 * {@link #ERROR_REMOTE_MASK} with the wristband's status (see {@link GattError#parse(int)}).
 *
 * <h3>Control point</h3>
 * Op codes written to the control point: [{@link #OP_START_DFU}, {@link #IMAGE_TYPE_APPLICATION}],
 * [{@link #OP_PACKET_RECEIPT_REQUEST}, n low, n high], [{@link #OP_RECEIVE_FIRMWARE_IMAGE}],
 * [{@link #OP_VALIDATE}], [{@link #OP_ACTIVATE_AND_RESET}]. The image size goes to the packet
 * characteristic right after the start: softdevice, bootloader and application size, 4 bytes
 * little-endian each (only the application is sent). The wristband notifies on the control point
 * [{@link #OP_RESPONSE}, op code, status] for the start, the end of the image and the validation
 * ({@link #STATUS_SUCCESS} or an error status), and [{@link #OP_PACKET_RECEIPT}, 4 bytes
 * little-endian: image bytes received] after every n packets.
 */
public class DfuService extends Service {
	public static final String EXTRA_FILE_URI = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_FILE_URI";
	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.nrftoolbox.dfu.BROADCAST_ERROR";
	public static final String EXTRA_DATA = "no.nordicsemi.android.nrftoolbox.dfu.EXTRA_DATA";

	/** Progress value sent when the whole image has been sent and activated. */
	public static final int PROGRESS_COMPLETED = -6;

	public static final int ERROR_FILE_NOT_FOUND = 0x1001;
	public static final int ERROR_FILE_IO_EXCEPTION = 0x1002;
	public static final int ERROR_FILE_EMPTY = 0x1003;
	/** The file is not Intel HEX. */
	public static final int ERROR_FILE_INVALID = 0x1004;
	/** No wristband to connect to, or the link dropped before the end. */
	public static final int ERROR_DEVICE_DISCONNECTED = 0x1005;
	/** The wristband has no DFU service. */
	public static final int ERROR_SERVICE_NOT_FOUND = 0x1006;
	/** Added to the status of an {@link #OP_RESPONSE} other than {@link #STATUS_SUCCESS}. */
	public static final int ERROR_REMOTE_MASK = 0x2000;

	public static final UUID DFU_SERVICE_UUID = UUID.fromString("00001530-1212-efde-1523-785feabcd123");
	public static final UUID DFU_CONTROL_POINT_UUID = UUID.fromString("00001531-1212-efde-1523-785feabcd123");
	public static final UUID DFU_PACKET_UUID = UUID.fromString("00001532-1212-efde-1523-785feabcd123");
	private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static final byte OP_START_DFU = 0x01;
	public static final byte OP_RECEIVE_FIRMWARE_IMAGE = 0x03;
	public static final byte OP_VALIDATE = 0x04;
	public static final byte OP_ACTIVATE_AND_RESET = 0x05;
	public static final byte OP_PACKET_RECEIPT_REQUEST = 0x08;
	public static final byte OP_RESPONSE = 0x10;
	public static final byte OP_PACKET_RECEIPT = 0x11;
	public static final byte IMAGE_TYPE_APPLICATION = 0x04;
	public static final int STATUS_SUCCESS = 1;

	/** Bytes of one DFU data packet. */
	public static final int PACKET_SIZE = 20;
	/** Packets the wristband takes before it acknowledges. */
	public static final int PACKETS_PER_RECEIPT = 5;

	private byte[] image;
	/** The link to the wristband while an upload runs. */
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic controlPoint, packet;
	/** The op code of the last control point write. */
	private byte step;
	private int sent, unacknowledged, lastPercent;
	private boolean done;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(final Intent intent, int flags, final int startId) {
		if (gatt != null) {
			// an upload is running; it reports for this start as well
			return START_NOT_STICKY;
		}
		done = false;
		step = 0;
		sent = unacknowledged = 0;
		lastPercent = -1;
		final Uri uri = intent == null ? null : (Uri) intent.getParcelableExtra(EXTRA_FILE_URI);
		File file = uri == null || uri.getPath() == null ? null : new File(uri.getPath());
		if (file == null || !file.isFile()) {
			finish(BROADCAST_ERROR, ERROR_FILE_NOT_FOUND);
			return START_NOT_STICKY;
		}
		try {
			image = readHex(file);
		} catch (IOException e) {
			finish(BROADCAST_ERROR, ERROR_FILE_IO_EXCEPTION);
			return START_NOT_STICKY;
		} catch (IllegalArgumentException e) {
			finish(BROADCAST_ERROR, ERROR_FILE_INVALID);
			return START_NOT_STICKY;
		}
		if (image.length == 0) {
			finish(BROADCAST_ERROR, ERROR_FILE_EMPTY);
			return START_NOT_STICKY;
		}
		WristbandDevice wristband = new WristbandAppHelper(this).GetLatestDeviceInfo();
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		BluetoothAdapter adapter = manager == null ? null : manager.getAdapter();
		if (wristband == null || adapter == null || !adapter.isEnabled()) {
			finish(BROADCAST_ERROR, ERROR_DEVICE_DISCONNECTED);
			return START_NOT_STICKY;
		}
		BluetoothDevice device = adapter.getRemoteDevice(wristband.getDeviceAddress());
		gatt = device.connectGatt(this, false, callback);
		return START_NOT_STICKY;
	}

	/**
	 * The data bytes of an Intel HEX file: the data records (type 00) in file order. Lines are
	 * ":" count(1) address(2) type(1) data(count) checksum(1), in hex digits.
	 */
	static byte[] readHex(File file) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					continue;
				}
				if (line.charAt(0) != ':' || line.length() < 11 || line.length() % 2 == 0) {
					throw new IllegalArgumentException(line);
				}
				byte[] record = new byte[(line.length() - 1) / 2];
				int sum = 0;
				for (int i = 0; i < record.length; i++) {
					record[i] = (byte) Integer.parseInt(line.substring(1 + 2 * i, 3 + 2 * i), 16);
					sum += record[i];
				}
				int count = Utilities.getUnsignedInteger(record[0]);
				if ((sum & 0xff) != 0 || record.length != count + 5) {
					throw new IllegalArgumentException(line);
				}
				if (record[3] == 0x00) {
					out.write(record, 4, count);
				} else if (record[3] == 0x01) {
					break;
				}
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				// the wristband restarts with the new image once it is activated
				if (step == OP_ACTIVATE_AND_RESET) {
					finish(BROADCAST_PROGRESS, PROGRESS_COMPLETED);
				} else {
					finish(BROADCAST_ERROR, status == BluetoothGatt.GATT_SUCCESS ? ERROR_DEVICE_DISCONNECTED : status);
				}
			} else if (status != BluetoothGatt.GATT_SUCCESS) {
				finish(BROADCAST_ERROR, status);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				finish(BROADCAST_ERROR, status);
				return;
			}
			BluetoothGattService dfu = g.getService(DFU_SERVICE_UUID);
			controlPoint = dfu == null ? null : dfu.getCharacteristic(DFU_CONTROL_POINT_UUID);
			packet = dfu == null ? null : dfu.getCharacteristic(DFU_PACKET_UUID);
			BluetoothGattDescriptor config = controlPoint == null ? null
					: controlPoint.getDescriptor(CLIENT_CHARACTERISTIC_CONFIG);
			if (packet == null || config == null) {
				finish(BROADCAST_ERROR, ERROR_SERVICE_NOT_FOUND);
				return;
			}
			g.setCharacteristicNotification(controlPoint, true);
			config.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(config);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				finish(BROADCAST_ERROR, status);
				return;
			}
			command(OP_START_DFU, IMAGE_TYPE_APPLICATION);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
			if (status != BluetoothGatt.GATT_SUCCESS) {
				finish(BROADCAST_ERROR, status);
			} else if (written == controlPoint && step == OP_START_DFU) {
				byte[] size = Utilities.getByteArrayFromInteger(image.length, 4);
				write(packet, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, size[0], size[1], size[2], size[3] });
			} else if (written == controlPoint && step == OP_PACKET_RECEIPT_REQUEST) {
				command(OP_RECEIVE_FIRMWARE_IMAGE);
			} else if (step == OP_RECEIVE_FIRMWARE_IMAGE && unacknowledged < PACKETS_PER_RECEIPT) {
				sendPacket();
			}
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic changed) {
			byte[] value = changed.getValue();
			if (done || changed != controlPoint || value == null || value.length < 3) {
				return;
			}
			if (value[0] == OP_PACKET_RECEIPT && value.length >= 5) {
				acknowledged(Utilities.getIntFromByteArray(value, 1, 4));
				unacknowledged = 0;
				sendPacket();
				return;
			}
			int result = Utilities.getUnsignedInteger(value[2]);
			if (value[0] != OP_RESPONSE || value[1] != step) {
				return;
			} else if (result != STATUS_SUCCESS) {
				finish(BROADCAST_ERROR, ERROR_REMOTE_MASK | result);
			} else if (step == OP_START_DFU) {
				acknowledged(0);
				command(OP_PACKET_RECEIPT_REQUEST, (byte) PACKETS_PER_RECEIPT, (byte) 0);
			} else if (step == OP_RECEIVE_FIRMWARE_IMAGE) {
				acknowledged(image.length);
				command(OP_VALIDATE);
			} else if (step == OP_VALIDATE) {
				command(OP_ACTIVATE_AND_RESET);
			}
		}
	};

	/** Sends the next packet of the image, if any is left. */
	private void sendPacket() {
		if (sent < image.length) {
			byte[] data = new byte[Math.min(PACKET_SIZE, image.length - sent)];
			System.arraycopy(image, sent, data, 0, data.length);
			sent += data.length;
			unacknowledged++;
			packet.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
			write(packet, data);
		}
	}

	private void acknowledged(int bytes) {
		int percent = (int) (Math.min(bytes, image.length) * 100L / image.length);
		if (percent != lastPercent) {
			lastPercent = percent;
			send(BROADCAST_PROGRESS, percent);
		}
	}

	private void command(byte... value) {
		step = value[0];
		write(controlPoint, value);
	}

	private void write(BluetoothGattCharacteristic characteristic, byte[] value) {
		characteristic.setValue(value);
		if (gatt != null && !gatt.writeCharacteristic(characteristic)) {
			finish(BROADCAST_ERROR, BluetoothGatt.GATT_FAILURE);
		}
	}

	/** Sends the last broadcast once, closes the link and stops the service. */
	private void finish(String action, int data) {
		if (done) {
			return;
		}
		done = true;
		if (gatt != null) {
			gatt.disconnect();
			gatt.close();
			gatt = null;
		}
		send(action, data);
		stopSelf();
	}

	private void send(String action, int data) {
		Intent broadcast = new Intent(action);
		broadcast.putExtra(EXTRA_DATA, data);
		LocalBroadcastManager.getInstance(this).sendBroadcast(broadcast);
	}
}
