/*
 * Gson model of the getMissions.do reply: one Result per mission of a group. Fields are filled by
 * name from the JSON; the getters only read them.
 */
package com.zenmeria.model;

import java.util.List;

/**
 * Reply of getMissions.do: the missions of a group; missionStatus "1" or "2", missionType 1 to 3.
 */
@SuppressWarnings("serial")
public class ChallengeMission extends BaseReponse {

	/**
	 * Stays null when the reply has no result key.
	 */
	public List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public static class Result {

		String missionId;
		/**
		 * A string, so compare it with "1" or "2" as text, not as a number.
		 */
		String missionStatus;
		int missionType;
		int standardDays;
		String title;
		String content;
		String icon;

		public String getMissionId() {
			return missionId;
		}

		public String getMissionStatus() {
			return missionStatus;
		}

		public int getMissionType() {
			return missionType;
		}

		public int getStandardDays() {
			return standardDays;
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
	}
}
