/*
 * Gson model of the getCompletedMissions.do reply: one Result per finished group mission, holding
 * its type, text, icon and date range.
 */
package com.zenmeria.model;

import java.util.List;

/**
 * Reply of getCompletedMissions.do: missions the group has finished.
 */
@SuppressWarnings("serial")
public class CompletedMission extends BaseReponse {

	/**
	 * Null when the reply has no result key.
	 */
	List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public static class Result {

		String missionId;
		int missionType;
		String title;
		String content;
		String icon;
		/**
		 * Both dates stay as the strings the server sent; parsing them is left to the caller.
		 */
		String startDate;
		String endDate;

		public String getMissionId() {
			return missionId;
		}

		public int getMissionType() {
			return missionType;
		}

		public String getTitle() {
			return title;
		}

		public String getContent() {
			return content;
		}

		public String getIcon() {
			return icon;
		}

		public String getStartDate() {
			return startDate;
		}

		public String getEndDate() {
			return endDate;
		}
	}
}
