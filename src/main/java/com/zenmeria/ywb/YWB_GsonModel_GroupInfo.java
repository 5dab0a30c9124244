package com.zenmeria.ywb;

import java.util.List;

/**
 * Reply of getUserGroupInfo.do: per user, the groups the user is in.
 */
public class YWB_GsonModel_GroupInfo {

	List<Result> content;

	public List<Result> getContent() {
		return content;
	}

	public static class Result {

		List<group> groups;

		public List<group> getGroups() {
			return groups;
		}
	}

	public static class group {

		String groupName;

		public String getGroupName() {
			return groupName;
		}
	}
}
