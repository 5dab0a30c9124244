package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of getDetails.do: the terms and conditions text.
 */
@SuppressWarnings("serial")
public class TCWordings extends BaseReponse {

	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		String rules;

		public String getRules() {
			return rules;
		}
	}
}
