package com.zenmeria.walking.sdk;

/** The period a step or sleep report covers. */
public enum ReportType {
	TYPE_DAY(0), TYPE_WEEKLY(1), TYPE_MONTHLY(2), TYPE_QUARTER(3), TYPE_SUMMARY(4);

	private int _value = 0;

	private ReportType(int value) {
		this._value = value;
	}

	public int getValue() {
		return _value;
	}

	/** @return the type with that value, or null if there is none. */
	public static ReportType fromInt(int value) {
		for (ReportType type : values()) {
			if (type.getValue() == value) {
				return type;
			}
		}
		return null;
	}
}
