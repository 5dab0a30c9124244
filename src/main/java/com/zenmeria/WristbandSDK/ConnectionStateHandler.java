/*
 * Callbacks for device connection state changes and for window focus changes.
 */
package com.zenmeria.WristbandSDK;

public interface ConnectionStateHandler {

  void onDeviceDisconnected();

  void onDeviceConnecting();

  void onDeviceConnected(String deviceAddress);

  void onWindowFocusChanged(boolean hasFocus);
}
