package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

import java.util.List;

/**
 * Reply of getNianFriendList.do (CNY campaign): the friends the user may invite to help with a
 * nian challenge.
 */
@SuppressWarnings("serial")
public class GetNianFriendList extends BaseReponse {

	private Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {
		public List<_friendsList> friendsList;

		public List<_friendsList> getFriendsList() {
			return friendsList;
		}
	}

	public static class _friendsList {
		private String name;
		private String userId;
		private String icon;

		public String getName() {
			return name;
		}

		public String getUserId() {
			return userId;
		}

		public String getIcon() {
			return icon;
		}
	}
}
