/*
 * Reply model for a group's member list: the outer result wraps an int admin flag and a list of
 * GroupMembers, each a read-only record of one member's identity, rank, stars and step counts.
 */
package com.zenmeria.model;

import java.util.List;

/**
 * Reply of getGroupMemberDetail.do: whether the user is admin of the group and its members.
 */
@SuppressWarnings("serial")
public class GroupMemberDetail extends BaseReponse {

	public Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		/**
		 * Kept as an int, and getIsAdmin returns the raw number without turning it into a boolean.
		 */
		int isAdmin;
		/**
		 * Public and without a getter, so callers read or replace the list directly.
		 */
		public List<GroupMembers> groupMembers;

		public int getIsAdmin() {
			return isAdmin;
		}

		public static class GroupMembers {

			String userId;
			String userName;
			String icon;
			int rank;
			int starNum;
			int totalStep;
			int currentStep;
			int isBrand;

			public String getUserId() {
				return userId;
			}

			public String getUserName() {
				return userName;
			}

			public String getIcon() {
				return icon;
			}

			public int getRank() {
				return rank;
			}

			public int getStarNum() {
				return starNum;
			}

			public int getTotalStep() {
				return totalStep;
			}

			public int getCurrentStep() {
				return currentStep;
			}

			public int getIsBrand() {
				return isBrand;
			}
		}
	}
}
