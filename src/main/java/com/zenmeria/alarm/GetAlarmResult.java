package com.zenmeria.alarm;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of setAlarm.do; result 1 means saved.
 */
@SuppressWarnings("serial")
public class GetAlarmResult extends BaseReponse {

	int result;

	public int getResult() {
		return result;
	}
}
