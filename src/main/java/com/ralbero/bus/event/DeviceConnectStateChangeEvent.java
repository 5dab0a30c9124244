/*
 * Event that carries a WristbandConnectedType, set at construction and returned by getState().
 */
package com.ralbero.bus.event;

import com.zenmeria.WristbandSDK.WristbandAppHelper;

public class DeviceConnectStateChangeEvent {

    /**
     * The DISCONNECTED default is always replaced by the constructor argument, even when that
     * argument is null.
     */
    private WristbandAppHelper.WristbandConnectedType _state =
            WristbandAppHelper.WristbandConnectedType.DISCONNECTED;

    public DeviceConnectStateChangeEvent(WristbandAppHelper.WristbandConnectedType state) {
        _state = state;
    }

    public WristbandAppHelper.WristbandConnectedType getState() {
        return _state;
    }
}
