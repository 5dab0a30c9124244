package com.zenmeria.model;

/**
 * Reply of countdownMission.do: the mission waiting to start and when it starts.
 */
@SuppressWarnings("serial")
public class CountdownMission extends BaseReponse {

	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		String startDate;
		String name;
		String createdTime;
		String icon;

		public String getStartDate() {
			return startDate;
		}

		public String getName() {
			return name;
		}

		public String getCreatedTime() {
			return createdTime;
		}

		public String getIcon() {
			return icon;
		}
	}
}
