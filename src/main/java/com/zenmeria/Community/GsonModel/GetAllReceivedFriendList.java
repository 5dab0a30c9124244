package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

import java.util.List;

/**
 * Reply of getAllReceivedFriendList.do (CNY campaign): the challenge invites the user received;
 * status 0 is pending, 1 accepted.
 */
@SuppressWarnings("serial")
public class GetAllReceivedFriendList extends BaseReponse {

	private List<_result> result;

	public List<_result> getResult() {
		return result;
	}

	public static class _result {
		private String userId;
		private String name;
		private String icon;
		public int status;

		public String getUserId() {
			return userId;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public int getStatus() {
			return status;
		}
	}
}
