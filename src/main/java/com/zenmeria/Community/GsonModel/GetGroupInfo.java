/*
 * Holds the group's name, icon and description in a nested Result reached through getResult; there
 * are no setters, and each getter returns null when its field was never filled.
 */
package com.zenmeria.Community.GsonModel;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of getGroupInfo.do: what a group QR code points at.
 */
@SuppressWarnings("serial")
public class GetGroupInfo extends BaseReponse {

	Result result;

	public Result getResult() {
		return result;
	}

	public static class Result {

		String groupName;
		String groupIcon;
		String groupDiscription;

		public String getGroupName() {
			return groupName;
		}

		public String getGroupIcon() {
			return groupIcon;
		}

		public String getGroupDiscription() {
			return groupDiscription;
		}
	}
}
