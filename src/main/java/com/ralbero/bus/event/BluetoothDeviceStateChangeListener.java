/*
 * Callback interface with a single no-argument notification for a device state change.
 */
package com.ralbero.bus.event;

public interface BluetoothDeviceStateChangeListener {

    void onStateChanged();
}
