package com.zenmeria.IDT_Wristband;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of the sleep requests: the date (yyyy-MM-dd) of the latest night the server holds, or "" when none.
 */
@SuppressWarnings("serial")
public class Sleep_GsonModel_GetLatestSleep extends BaseReponse {

	String result;

	public String getResult() {
		return result;
	}
}
