package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of requestForJoiningQRCode.do; result 1 means the request was sent.
 */
@SuppressWarnings("serial")
public class RequestForJoiningQRCode extends BaseReponse {

	int result;

	public int getResult() {
		return result;
	}
}
