package com.zenmeria.walking.sdk;

/**
 * The source of the step and sleep data. The value is what the device_type column and the
 * preferences store (-1 there means none is selected).
 */
public enum DeviceType {
	PHONE(0), IDT(1), MITAC(2);

	private int _value = 0;

	private DeviceType(int value) {
		this._value = value;
	}

	public int getValue() {
		return _value;
	}

	/** Compares by numeric value; a null argument gives false. */
	public boolean isEqual(DeviceType compareTo) {
		return compareTo != null && getValue() == compareTo.getValue();
	}

	/** @return the type stored under value, or null for none. */
	public static DeviceType valueOf(int value) {
		for (DeviceType type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return null;
	}

	public static DeviceType fromInt(int value) {
		return valueOf(value);
	}
}
