/*
 * STAND-IN for a device, test side: puts the stand-in IDT wristband
 * (stubs/com/ralbero/standinwristband/StandInWristband.java) behind Robolectric's Bluetooth shadows,
 * so that the app's BluetoothLeService connects to it, discovers its ee08/ee03 characteristics,
 * enables their notifications and writes its commands to it. Each write is handed to the
 * stand-in, and its answers come back as characteristic notifications on the main looper. Every
 * link also has the DFU service that DfuService sends a firmware image to; when the stand-in
 * resets, every link to it drops.
 */
package com.ralbero.standinwristband;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.dravelor.wristband2.api.dfu.DfuService;

import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class StandInWristbandGatt {
	private static final String BASE_UUID = "0000%s-0000-1000-8000-00805f9b34fb";
	private static final UUID CCC_DESCRIPTOR = UUID.fromString(String.format(BASE_UUID, "2902"));
	/** Per connected address: sends one raw notification to the app, as the wristband would. */
	private static final Map<String, Notifier> NOTIFIERS = new HashMap<String, Notifier>();
	/** Per stand-in: its links since it last reset. */
	private static final Map<StandInWristband, List<BluetoothGatt>> LINKS = new HashMap<StandInWristband, List<BluetoothGatt>>();

	private interface Notifier {
		void send(String characteristic, byte[] value);
	}

	/**
	 * Sends one notification of the given characteristic ("ee08" or "ee03") from the connected
	 * stand-in at address to the app's GATT callback, on the calling (main) thread.
	 */
	public static void notify(String address, String characteristic, byte[] value) {
		NOTIFIERS.get(address).send(characteristic, value);
	}

	/**
	 * Makes Bluetooth LE available and on, and puts the stand-in behind the device at address.
	 *
	 * @return the device, to connect to through BluetoothLeService (ACTION_ID 101 with address)
	 */
	public static BluetoothDevice install(Context context, String address, String name, final StandInWristband band) {
		Application app = (Application) context.getApplicationContext();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		shadowOf(adapter).setEnabled(true);
		final BluetoothDevice device = adapter.getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
			@Override
			public void onNewGattConnection(BluetoothGatt gatt) {
				wire(gatt, device.getAddress(), band);
			}
		});
		return device;
	}

	/** Reports the device to every LE scan that BluetoothLeService has running. */
	public static void advertise(Context context, BluetoothDevice device, int rssi) {
		BluetoothAdapter adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		for (BluetoothAdapter.LeScanCallback callback : shadowOf(adapter).getLeScanCallbacks()) {
			callback.onLeScan(device, rssi, StandInWristband.scanRecord(device.getName()));
		}
	}

	private static void wire(final BluetoothGatt gatt, final String address, final StandInWristband band) {
		final ShadowBluetoothGatt shadow = shadowOf(gatt);
		final Handler main = new Handler(Looper.getMainLooper());
		BluetoothGattService service = new BluetoothGattService(UUID.fromString(String.format(BASE_UUID, "ee00")),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic command = characteristic(StandInWristband.COMMAND_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		final BluetoothGattCharacteristic memory = characteristic(StandInWristband.MEMORY_CHARACTERISTIC,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		service.addCharacteristic(command);
		service.addCharacteristic(memory);
		shadow.addDiscoverableService(service);
		shadow.allowCharacteristicNotification(command);
		shadow.allowCharacteristicNotification(memory);
		final BluetoothGattService dfu = new BluetoothGattService(DfuService.DFU_SERVICE_UUID,
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		final BluetoothGattCharacteristic controlPoint = characteristic(DfuService.DFU_CONTROL_POINT_UUID,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY);
		dfu.addCharacteristic(controlPoint);
		dfu.addCharacteristic(characteristic(DfuService.DFU_PACKET_UUID, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
		shadow.addDiscoverableService(dfu);
		shadow.allowCharacteristicNotification(controlPoint);
		if (!LINKS.containsKey(band)) {
			LINKS.put(band, new ArrayList<BluetoothGatt>());
		}
		LINKS.get(band).add(gatt);

		final BluetoothGattCallback app = shadow.getGattCallback();
		final Notifier notifier = new Notifier() {
			@Override
			public void send(String characteristic, byte[] value) {
				BluetoothGattCharacteristic target = StandInWristband.MEMORY_CHARACTERISTIC.equals(characteristic)
						? memory : StandInWristband.DFU_CONTROL_POINT.equals(characteristic) ? controlPoint : command;
				target.setValue(value);
				app.onCharacteristicChanged(gatt, target);
			}
		};
		shadow.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
				app.onConnectionStateChange(g, status, newState);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int status) {
				app.onServicesDiscovered(g, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
				app.onDescriptorWrite(g, descriptor, status);
			}

			@Override
			public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
				app.onReadRemoteRssi(g, rssi, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic written, int status) {
				// a DFU write reaches the stand-in before the app writes the next packet
				if (written.getService() == dfu) {
					answer(band.writeDfu(written.getUuid().toString(), written.getValue()));
				}
				app.onCharacteristicWrite(g, written, status);
				if (written.getService() != dfu) {
					answer(band.write(written.getValue()));
				}
			}

			private void answer(final List<StandInWristband.Notification> answers) {
				main.post(new Runnable() {
					@Override
					public void run() {
						for (StandInWristband.Notification n : answers) {
							List<BluetoothGatt> up = LINKS.get(band);
							if (up == null || !up.contains(gatt)) {
								return;
							} else if (StandInWristband.RESET.equals(n.characteristic)) {
								LINKS.remove(band);
								for (BluetoothGatt link : up) {
									shadowOf(link).notifyDisconnection(address);
								}
							} else {
								notifier.send(n.characteristic, n.value);
							}
						}
					}
				});
			}
		});
		NOTIFIERS.put(address, notifier);
		main.post(new Runnable() {
			@Override
			public void run() {
				shadow.notifyConnection(address);
			}
		});
	}

	private static BluetoothGattCharacteristic characteristic(String shortUuid, int properties) {
		return characteristic(UUID.fromString(String.format(BASE_UUID, shortUuid)), properties);
	}

	private static BluetoothGattCharacteristic characteristic(UUID uuid, int properties) {
		BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
				properties, BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
		c.addDescriptor(new BluetoothGattDescriptor(CCC_DESCRIPTOR, BluetoothGattDescriptor.PERMISSION_WRITE));
		return c;
	}
}
