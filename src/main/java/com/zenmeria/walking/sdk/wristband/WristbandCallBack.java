package com.zenmeria.walking.sdk.wristband;

/**
 * The answer to one wristband request. errorCode is 0 on success, else one of the
 * {@link WristabndException} codes. The status tells the factories where the request stands:
 * 1 = queued, may still be cancelled (the default); 2 = sent to the device, blocks another request
 * under the same key; 3 = done.
 */
public abstract class WristbandCallBack<T> {
	private int status = 1;
	private String errorMsg;

	public abstract void callback(int errorCode, T data);

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}
}
