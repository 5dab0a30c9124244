/*
 * Declares the events and controls that a wristband factory reaches its host through; BaseActivity
 * implements it and registers itself with setWristbandAdapter.
 */
package com.zenmeria.walking.sdk;

public interface WristbandAdapter {
    void onServiceReady();
    
    void onDeviceFound(String deviceName, String uuid, String macAddress, int rssi);

    void onDeviceConnecting();
    
    void onDeviceConnected(String address);
    
    void onDeviceDisconnected();
    
    void switchDevice(DeviceType deviceType);
    
    void stopScan();
    
    void doScan();
    
    int getConnectionState();
    
    DeviceType getSelectedDeviceType();
}
