/*
 * Model that extends BaseReponse with one nested result object of group figures: member count,
 * step totals and averages for today and the past, calorie and kilometer averages, plus name,
 * image, description, admin name and creation time kept as strings. Callers reach those figures
 * through getResult and the inner class's accessors.
 */
package com.elbetra.model;

public class GroupDetail extends BaseReponse{

	/**
	 * The field and its type share the name result; the field is public, so it can be read or
	 * replaced directly as well as through getResult and setResult.
	 */
	public result result;

	public result getResult() {
		return result;
	}

	public void setResult(result result) {
		this.result = result;
	}

	/**
	 * Non-static inner class: building one needs an enclosing GroupDetail instance, written as
	 * outer.new result().
	 */
	public class result {
		String createdTime;
		int groupNum;
		int todayAvgSteps;
		int todayTotalSteps;
		/**
		 * The four calorie and kilometer averages are stored as double, but their getters return
		 * int, so precision is kept only in the field.
		 */
		double todayAvgCalories;
		double todayAvgKilometers;
		int pastAvgSteps;
		int pastTotalSteps;
		double pastAvgCalories;
		double pastAvgKilometers;
		String groupName;
		String groupImage;
		String groupDec;
		String adminName;

		public int getGroupNum() {
			return groupNum;
		}

		public void setGroupNum(int groupNum) {
			this.groupNum = groupNum;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public void setCreatedTime(String createdTime) {
			this.createdTime = createdTime;
		}

		public String getGroupName() {
			return groupName;
		}

		public void setGroupName(String groupName) {
			this.groupName = groupName;
		}

		public String getGroupImage() {
			return groupImage;
		}

		public void setGroupImage(String groupImage) {
			this.groupImage = groupImage;
		}

		public String getGroupDec() {
			return groupDec;
		}

		public void setGroupDec(String groupDec) {
			this.groupDec = groupDec;
		}

		public int getTodayAvgSteps() {
			return todayAvgSteps;
		}

		public void setTodayAvgSteps(int todayAvgSteps) {
			this.todayAvgSteps = todayAvgSteps;
		}

		public int getTodayTotalSteps() {
			return todayTotalSteps;
		}

		public void setTodayTotalSteps(int todayTotalSteps) {
			this.todayTotalSteps = todayTotalSteps;
		}

		/**
		 * The cast truncates toward zero, so a stored 245.9 returns 245; NaN returns 0 and values
		 * past the int range clamp to Integer.MAX_VALUE or MIN_VALUE.
		 */
		public int getTodayAvgCalories() {
			return (int)todayAvgCalories;
		}

		public void setTodayAvgCalories(double todayAvgCalories) {
			this.todayAvgCalories = todayAvgCalories;
		}

		/**
		 * Same truncation: 3.99 returns 3, so any average under one kilometer reads as 0.
		 */
		public int getTodayAvgKilometers() {
			return (int)todayAvgKilometers;
		}

		public void setTodayAvgKilometers(double todayAvgKilometers) {
			this.todayAvgKilometers = todayAvgKilometers;
		}

		public int getPastAvgSteps() {
			return pastAvgSteps;
		}

		public void setPastAvgSteps(int pastAvgSteps) {
			this.pastAvgSteps = pastAvgSteps;
		}

		public int getPastTotalSteps() {
			return pastTotalSteps;
		}

		public void setPastTotalSteps(int pastTotalSteps) {
			this.pastTotalSteps = pastTotalSteps;
		}

		/**
		 * Truncates like the today getters: 180.7 returns 180.
		 */
		public int getPastAvgCalories() {
			return (int)pastAvgCalories;
		}

		public void setPastAvgCalories(double pastAvgCalories) {
			this.pastAvgCalories = pastAvgCalories;
		}

		/**
		 * Truncates like the today getters: 0.8 returns 0.
		 */
		public int getPastAvgKilometers() {
			return (int)pastAvgKilometers;
		}

		public void setPastAvgKilometers(double pastAvgKilometers) {
			this.pastAvgKilometers = pastAvgKilometers;
		}

		public String getAdminName() {
			return adminName;
		}

		public void setAdminName(String adminName) {
			this.adminName = adminName;
		}
	}
}
