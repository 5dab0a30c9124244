/*
 * Gson model of a mission ranking. Each Result holds one challenger's rank, stars, mission end
 * date and name, plus a list of Steps that pairs a day title with that day's step count.
 */
package com.zenmeria.model;

import java.util.List;

/**
 * Reply of getChallengers.do: the ranking of a group mission, with each challenger's daily steps.
 */
@SuppressWarnings("serial")
public class Challenger extends BaseReponse {

	public List<Result> result;

	public List<Result> getResult() {
		return result;
	}

	public static class Result {

		/**
		 * The list order is the order the server sent, which need not match this value.
		 */
		int ranking;
		String name;
		String icon;
		String missionEndDate;
		int starNum;
		/**
		 * Null when a challenger's entry has no steps key.
		 */
		List<Steps> steps;

		public int getRanking() {
			return ranking;
		}

		public String getName() {
			return name;
		}

		public String getIcon() {
			return icon;
		}

		public String getMissionEndDate() {
			return missionEndDate;
		}

		public int getStarNum() {
			return starNum;
		}

		public List<Steps> getSteps() {
			return steps;
		}

		public static class Steps {

			String dayTitle;
			/**
			 * The day's step count, taken as an integer.
			 */
			int step;

			public String getDayTitle() {
				return dayTitle;
			}

			public int getStep() {
				return step;
			}
		}
	}
}
