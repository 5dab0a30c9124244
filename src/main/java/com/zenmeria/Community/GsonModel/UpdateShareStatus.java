package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of updateShareStatus.do (CNY campaign): the envelope plus an int result, 0 when the
 * server did not take the share status.
 */
@SuppressWarnings("serial")
public class UpdateShareStatus extends BaseReponse {

	private int result;

	public int getResult() {
		return result;
	}
}
