/*
 * Event that carries one int state, set at construction and read through getState().
 */
package com.ralbero.bus.event;

public class BluetoothStateChangeEvent {

    private int _state = -1;

    public BluetoothStateChangeEvent(int state) {
        _state = state;
    }

    public int getState() {
        return _state;
    }
}
