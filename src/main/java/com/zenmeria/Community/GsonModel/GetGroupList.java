/*
 * Pairs the request and the response types for the group-list call. Output is filled by Gson with
 * an error code, a message and three lists of CommunityGroup. Input holds the request values,
 * builds its URL from GsonConstant.DOMAIN, and renders the query string in getParams for the
 * caller to append.
 */
package com.zenmeria.Community.GsonModel;

import com.zenmeria.Community.MainPage.CommunityGroup;

import java.util.List;

public class GetGroupList {

	public static class Output {

		int errorCode;
		String errorMessage;

		 /**
		  * Package-private, so outside code reads it through getResult.
		  */
		 result result;
		public class result {
			List<CommunityGroup> inviteList;
			List<CommunityGroup> worldGroupList;
			List<CommunityGroup> myGroupList;
			public List<CommunityGroup> getMyGroupList() {
				return myGroupList;
			}
			public List<CommunityGroup> getInviteList() {
				return inviteList;
			}
			public void setInviteList(List<CommunityGroup> inviteList) {
				this.inviteList = inviteList;
			}
			public List<CommunityGroup> getWorldGroupList() {
				return worldGroupList;
			}
			public void setWorldGroupList(List<CommunityGroup> worldGroupList) {
				this.worldGroupList = worldGroupList;
			}
			public void setMyGroupList(List<CommunityGroup> myGroupList) {
				this.myGroupList = myGroupList;
			}
		}

		public result getResult() {
			return result;
		}

		public void setResult(result result) {
			this.result = result;
		}

		public int getErrorCode() {
			return errorCode;
		}

		public String getErrorMessage() {
			return errorMessage;
		}
	}

	public static class Input {
		public String lang;
		public String device;
		public String deviceVerNum;
		public String userId;
		public String session;
		public String targetUserId;

		/**
		 * targetUserId is not set here, so it stays null.
		 */
		public Input(String lang, String device, String deviceVerNum,
				String userId, String session) {
			this.lang = lang;
			this.device = device;
			this.deviceVerNum = deviceVerNum;
			this.userId = userId;
			this.session = session;
		}

		/**
		 * Computed when the Input is created and ends with "?", so the string from getParams can
		 * be appended directly.
		 */
		private String url = GsonConstant.DOMAIN + "/getGroupList.do?";
		
		public String getURL(){
			return url;
		}

		/**
		 * Joins five fields as key=value pairs separated by "&" and leaves out targetUserId; for
		 * example, lang "en" gives a string that starts with "lang=en&".
		 */
		public String getParams() {
			String u = "";
			u += "lang=" + lang;
			u += "&deivce=" + device;
			u += "&deviceVerNum=" + deviceVerNum;
			u += "&userId=" + userId;
			u += "&session=" + session;
			return u;
		}
	}
}
