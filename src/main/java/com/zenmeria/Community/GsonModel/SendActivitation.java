package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Replies of the activation, verification and invitation requests; result 1 means done.
 */
public class SendActivitation {

	@SuppressWarnings("serial")
	public static class Output extends BaseReponse {

		Integer result;

		public Integer getResult() {
			return result;
		}
	}
}
