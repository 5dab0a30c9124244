/*
 * Read-only reply model: the outer object wraps one Result with another user's name, icon and
 * activity totals, and each getter returns its stored text unchanged.
 */
package com.zenmeria.model;

/**
 * Reply of getOtherUserProfile.do; the counts and totals are shown as text.
 */
@SuppressWarnings("serial")
public class OtherUserProfile extends BaseReponse {

	/**
	 * Package-private with no setter, so only code in this package or a reflective reader can fill
	 * it.
	 */
	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		String userName;
		String icon;
		String friendsNum;
		String groupNum;
		String steps;
		String calories;
		String hours;
		String kilometers;

		public String getUserName() {
			return userName;
		}

		public String getIcon() {
			return icon;
		}

		public String getFriendsNum() {
			return friendsNum;
		}

		public String getGroupNum() {
			return groupNum;
		}

		public String getSteps() {
			return steps;
		}

		public String getCalories() {
			return calories;
		}

		public String getHours() {
			return hours;
		}

		public String getKilometers() {
			return kilometers;
		}
	}
}
