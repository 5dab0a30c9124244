/*
 * Configures the wristband variant of BluetoothLeService in onCreate. It names the characteristics
 * to handle, requires an access code, and fills a table that maps integer keys to lists of device
 * models, then hands over to the base onCreate. WristbandReceiver uses the two short UUIDs
 * declared here to route incoming packets.
 */
package com.dravelor.wristband2.api;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.Arrays;

public class WristbandService extends BluetoothLeService {
  
	/** Characteristic UUID */
	public static final String EE08 = "ee08";
	public static final String EE03 = "ee03";

	@Override
	public void onCreate() {
		// WristbandReceiver skips command parsing for EE03 data and watches EE08 for memory-size
		// replies.
		mSupportedCharaShortUUIDList = new ArrayList<String>(Arrays.asList(EE08, EE03));
		mRequireAccessCode = true;

		Device pe280 = new Device("PE280", "ddaaxxxx-8ea6-45ee-2684-0e4026011261");
		Device pe281 = new Device("PE281", "f1e4xxxx-d38d-bf99-2862-a9abb4e003c0");
		Device pe288 = new Device("PE288", "c231xxxx-8d74-4fa9-a7dd-13abdfe5cbff");
		Device pe289 = new Device("PE289", "3b86xxxx-686e-71af-6bb0-ce6d28c2eb4f");
		Device pe388 = new Device("PE388", "fbebxxxx-28c4-bfc7-d75f-d89782a5644a");

		mDeviceListArray = new SparseArray<>();
		// PE280, PE281, PE288, PE289, PE388
		mDeviceListArray.put(2136135244, new ArrayList<Device>(Arrays.asList(pe280, pe281, pe288, pe289, pe388)));
		// PE280, PE281, PE288, PE289
		mDeviceListArray.put(1539840721, new ArrayList<Device>(Arrays.asList(pe280, pe281, pe288, pe289)));
		// PE388
		mDeviceListArray.put(-2042203591, new ArrayList<Device>(Arrays.asList(pe388)));
		// PE280
		mDeviceListArray.put(2111907637, new ArrayList<Device>(Arrays.asList(pe280)));
		// PE288, PE289
		mDeviceListArray.put(-228777383, new ArrayList<Device>(Arrays.asList(pe288, pe289)));
		// PE288, PE289
		mDeviceListArray.put(1516476107, new ArrayList<Device>(Arrays.asList(pe288, pe289)));

		// Called last so the fields above are already set when the base onCreate runs.
		super.onCreate();
	}
}
