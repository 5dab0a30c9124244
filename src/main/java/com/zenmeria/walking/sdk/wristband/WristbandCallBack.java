package com.zenmeria.walking.sdk.wristband;

/**
 * The answer to one wristband request. errorCode is 0 on success, else one of the
 * {@link WristabndException} codes. The status tells the factories where the request stands:
 * {@link #STATUS_IDLE} (queued, may still be cancelled; the default), {@link #STATUS_REQUESTING}
 * (sent to the device, blocks another request under the same key) and {@link #STATUS_DONE}.
 */
public abstract class WristbandCallBack<T> {
	public static final int STATUS_IDLE = 1;
	public static final int STATUS_REQUESTING = 2;
	public static final int STATUS_DONE = 3;

	private int status = STATUS_IDLE;
	private String errorMsg;

	public abstract void callback(int errorCode, T data);

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
