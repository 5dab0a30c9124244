package com.zenmeria.model;

import java.util.List;

/**
 * Reply of searchGroupMember.do: friends who can be added to a group. status 1 marks one already added.
 */
@SuppressWarnings("serial")
public class SearchGroupMember extends BaseReponse {

	List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public static class Result {

		String userId;
		String userName;
		String icon;
		int status;

		public String getUserId() {
			return userId;
		}

		public String getUserName() {
			return userName;
		}

		public String getIcon() {
			return icon;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
