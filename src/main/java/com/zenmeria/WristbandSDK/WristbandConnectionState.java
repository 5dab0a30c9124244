/*
 * Three connection states, each with a fixed int code; isEqual compares by code, against another
 * state (null gives false) or a raw int.
 */
package com.zenmeria.WristbandSDK;

public enum WristbandConnectionState {
	STATE_CONNECTED(3), STATE_CONNECTINT(2), STATE_DISCONNECT(1);

	private int _value = 0;

	private WristbandConnectionState(int Value) {
		this._value = Value;
	}

	public int getValue() {
		return _value;
	}

	public boolean isEqual(WristbandConnectionState compareTo) {
		return (compareTo != null && compareTo instanceof WristbandConnectionState)
				&& (getValue() == compareTo.getValue());
	}

	public boolean isEqual(int compareTo) {
		return getValue() == compareTo;
	}
}
