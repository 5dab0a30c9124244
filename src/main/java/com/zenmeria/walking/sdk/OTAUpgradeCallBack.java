/*
 * Defines callbacks for an over-the-air firmware upgrade: progress, reconnection result, not
 * started, finished and failure; the generic callback is deprecated and ignored.
 */
package com.zenmeria.walking.sdk;

import com.zenmeria.walking.sdk.wristband.WristbandCallBack;

public abstract class OTAUpgradeCallBack extends WristbandCallBack<Object> {
    public abstract void starting(int progress);

    public abstract void reConnect(boolean success);

    public abstract void unStart();

    public abstract void finish();

    public abstract void failure(String errMsg);

    @Deprecated
    @Override
    public void callback(final int returnCode, final Object data) {
    }
}
