package com.dravelor.wristband2.api;

/** What the app reads from a BLE advertisement (scan record): the local name. */
public class BleAdvertisedData {
	private String mName;

	public BleAdvertisedData(String name) {
		mName = name;
	}

	/** @return the advertised local name, or null if the record has none. */
	public String getName() {
		return mName;
	}
}
