package com.dravelor.wristband2.api.LKK;

import android.content.Context;

import com.dravelor.wristband2.api.Utilities;
import com.dravelor.wristband2.api.WristbandHelper;
import com.dravelor.wristband2.api.WristbandProtocol;

/**
 * The device-ID and factory commands of the wristband, on top of the general {@link WristbandHelper}
 * commands. The reply to {@link #requestUID()} comes back as CMD_GET_DEVICE_ID (4-byte uid).
 */
public class LKKWristbandHelper extends WristbandHelper {

	private static LKKWristbandHelper instance = null;

	protected LKKWristbandHelper() {}

	public static void initialize(Context context) {
		WristbandHelper.initialize(context);
	}

	/** The helper is made on first use; commands need {@link #initialize(Context)} first. */
	public static synchronized LKKWristbandHelper getInstance_2() {
		if (instance == null)
			instance = new LKKWristbandHelper();

		return instance;
	}

	public void requestUID() {
		sendData("", new byte[] {
			(byte) 0x01, WristbandProtocol.CMD_REQ_DEVICE_ID
		});
	}

	public void setUID(int uid) {
		byte[] uidData = Utilities.getByteArrayFromInteger(uid, 4);
		sendData("", new byte[] {
			(byte) 0x05, WristbandProtocol.CMD_SET_DEVICE_ID, uidData[0], uidData[1], uidData[2], uidData[3]
		});
	}

	/**
	 * Sends nothing: the wristband takes the new image over its DFU service while it runs, and
	 * DfuService's activate step restarts it, so the upgrade needs no reset before it.
	 */
	public void resetWristband() {
	}

	public void setATEMode() {
		sendData("", new byte[] {
			(byte) 0x01, WristbandProtocol.CMD_SET_ATE_MODE
		});
	}
}
