/*
 * Value object for one wristband entry whose identity rests only on its address: equals and
 * hashCode both read deviceAddress alone. Entries that differ in name, type or signal strength
 * therefore collapse into one in sets and maps.
 */
package com.zenmeria.walking.sdk.wristband;

/**
 * A wristband found by a scan or remembered in the preferences. Two entries are the same device
 * when their addresses are equal.
 */
public class WristbandDevice {
	public String deviceName;
	public String deviceAddress;
	public String deviceType;
	public int rssi;

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceAddress() {
		return deviceAddress;
	}

	public void setDeviceAddress(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setRssi(int rssi) {
		this.rssi = rssi;
	}

	@Override
	public boolean equals(Object o) {
		// instanceof also rejects null, so equals(null) returns false instead of throwing.
		if (!(o instanceof WristbandDevice)) {
			return false;
		}
		String address = ((WristbandDevice) o).deviceAddress;
		return deviceAddress == null ? address == null : deviceAddress.equals(address);
	}

	@Override
	public int hashCode() {
		// A null address hashes to 0, which agrees with equals treating two null addresses as
		// equal.
		return deviceAddress == null ? 0 : deviceAddress.hashCode();
	}

	@Override
	public String toString() {
		return "{deviceName:" + deviceName + ", deviceAddress:" + deviceAddress + ", deviceType:" + deviceType
				+ ", rssi:" + rssi + "}";
	}
}
