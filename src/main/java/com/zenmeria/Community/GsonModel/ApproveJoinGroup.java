package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of approveJoinGroup.do; result 1 means done.
 */
@SuppressWarnings("serial")
public class ApproveJoinGroup extends BaseReponse {

	int result;

	public int getResult() {
		return result;
	}
}
