package com.zenmeria.model;

import java.io.Serializable;

/**
 * The envelope every server reply carries: errorCode 0 means success, any other code comes with a
 * readable errorMessage.
 */
@SuppressWarnings("serial")
public class BaseReponse implements Serializable {

	int errorCode;
	public String errorMessage;

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
