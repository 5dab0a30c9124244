/*
 * Callbacks a listener implements to learn of wristband connection changes and window focus.
 */
package com.elbetra.WristbandSDK;

public interface ConnectionStateHandler {

	void onDeviceConnected(String deviceAddress);
	void onDeviceDisconnected();
	void onDeviceConnecting();
	void onWindowFocusChanged(boolean hasFocus);

}
