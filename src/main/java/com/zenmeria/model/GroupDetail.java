/*
 * Response model for a group's detail: BaseReponse plus a nested Result that carries the group's
 * descriptive fields and two sets of activity figures. One set is for today and one for the past,
 * each with total steps, average steps, average calories and average kilometres. Averages are
 * stored as doubles, but their getters hand back ints, so callers always see whole numbers.
 * Result's fields are package-private, so code outside this package reaches them only through the
 * accessors.
 */
package com.zenmeria.model;

@SuppressWarnings("serial")
public class GroupDetail extends BaseReponse {
	/**
	 * Public as well as reachable through getResult and setResult; both paths share this one
	 * reference.
	 */
	public Result result;

	public Result getResult() {
		return this.result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	/**
	 * Paired today and past fields let a screen show the same four measures for both periods.
	 */
	public static class Result {
		String adminName;
		String createdTime;
		String groupName;
		int groupNum;
		String groupImage;
		String groupDec;

		int todayTotalSteps;
		int todayAvgSteps;
		double todayAvgCalories;
		double todayAvgKilometers;

		int pastTotalSteps;
		int pastAvgSteps;
		double pastAvgCalories;
		double pastAvgKilometers;

		public int getGroupNum() {
			return this.groupNum;
		}

		public void setGroupNum(int groupNum) {
			this.groupNum = groupNum;
		}

		public String getCreatedTime() {
			return this.createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}

		public String getGroupName() {
			return this.groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}
		
		public String getGroupImage() {
			return this.groupImage;
		}

		public void setGroupImage(String groupImage) {
			this.groupImage = groupImage;
		}
		
		public String getGroupDec() {
			return this.groupDec;
		}

		public void setGroupDec(String groupDec) {
			this.groupDec = groupDec;
		}
		
		public int getTodayAvgSteps() {
			return this.todayAvgSteps;
		}

		public void setTodayAvgSteps(int todayAvgSteps) {
			this.todayAvgSteps = todayAvgSteps;
		}

		public int getTodayTotalSteps() {
			return this.todayTotalSteps;
		}

		public void setTodayTotalSteps(int todayTotalSteps) {
			this.todayTotalSteps = todayTotalSteps;
		}
		
		/**
		 * The cast drops the fraction toward zero, so an average of 123.9 calories reads as 123.
		 */
		public int getTodayAvgCalories() {
			return (int) this.todayAvgCalories;
		}

		public void setTodayAvgCalories(double todayAvgCalories) {
			this.todayAvgCalories = todayAvgCalories;
		}

		/**
		 * Truncated like calories, so an average of 2.7 km reads as 2 and anything under 1 km
		 * reads as 0.
		 */
		public int getTodayAvgKilometers() {
			return (int) this.todayAvgKilometers;
		}

		public void setTodayAvgKilometers(double todayAvgKilometers) {
			this.todayAvgKilometers = todayAvgKilometers;
		}
		
		public int getPastAvgSteps() {
			return this.pastAvgSteps;
		}

		public void setPastAvgSteps(int pastAvgSteps) {
			this.pastAvgSteps = pastAvgSteps;
		}

		public int getPastTotalSteps() {
			return this.pastTotalSteps;
		}

		public void setPastTotalSteps(int pastTotalSteps) {
			this.pastTotalSteps = pastTotalSteps;
		}
		
		/**
		 * Same truncation as the today getters; setters keep the full double.
		 */
		public int getPastAvgCalories() {
			return (int) this.pastAvgCalories;
		}

		public void setPastAvgCalories(double pastAvgCalories) {
			this.pastAvgCalories = pastAvgCalories;
		}

		public int getPastAvgKilometers() {
			return (int) this.pastAvgKilometers;
		}

		public void setPastAvgKilometers(double pastAvgKilometers) {
			this.pastAvgKilometers = pastAvgKilometers;
		}
		
		public String getAdminName() {
			return this.adminName;
		}

		public void setAdminName(String adminName) {
			this.adminName = adminName;
		}
	}
}
