package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

import java.util.List;

/**
 * Reply of inviteFriendNian.do (CNY campaign): the envelope and the invited friends' names.
 */
@SuppressWarnings("serial")
public class InviteFriendNian extends BaseReponse {

	private List<_result> result;

	public List<_result> getResult() {
		return result;
	}

	public static class _result {
		private String name;

		public String getName() {
			return name;
		}
	}
}
