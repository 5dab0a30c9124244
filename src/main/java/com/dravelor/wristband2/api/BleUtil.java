package com.dravelor.wristband2.api;

import java.nio.charset.Charset;

/** Parses BLE scan records. */
public class BleUtil {

	/**
	 * Walks the AD structures of a scan record ([length][type][data...] until a zero length or the
	 * end) and keeps the local name (type 0x09 complete, else 0x08 shortened).
	 */
	public static BleAdvertisedData parseAdertisedData(byte[] scanRecord) {
		String name = null;
		int index = 0;
		while (scanRecord != null && index + 1 < scanRecord.length) {
			int length = scanRecord[index] & 0xFF;
			if (length == 0 || index + length > scanRecord.length - 1) {
				break;
			}
			int type = scanRecord[index + 1] & 0xFF;
			if (type == 0x09 || (type == 0x08 && name == null)) {
				name = new String(scanRecord, index + 2, length - 1, Charset.forName("UTF-8")).trim();
			}
			index += length + 1;
		}
		return new BleAdvertisedData(name);
	}
}
