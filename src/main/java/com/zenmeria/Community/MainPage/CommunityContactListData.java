/*
 * Splits looked-up people into two lists of one entry type under a nested Data, one for those
 * already on the app and one for those not, each entry carrying user id, name, icon, the matched
 * contact text and an int status.
 */
package com.zenmeria.Community.MainPage;

import com.zenmeria.model.BaseReponse;
import java.util.List;

/**
 * Reply of the contact and SNS friend lookups: which of the given contacts use the app and which do not.
 */
@SuppressWarnings("serial")
public class CommunityContactListData extends BaseReponse {

	/**
	 * The payload is read from data rather than result, through getData.
	 */
	Data data;

	public Data getData() {
		return data;
	}

	public static class Data {

		List<CommunityContactListDataResponseResult> contactApp;
		List<CommunityContactListDataResponseResult> contactNotApp;

		public List<CommunityContactListDataResponseResult> getContactApp() {
			return contactApp;
		}

		public List<CommunityContactListDataResponseResult> getContactNotApp() {
			return contactNotApp;
		}
	}

	/**
	 * CommunitySearchHeHaData uses this same entry type, so a change here affects both replies.
	 */
	public static class CommunityContactListDataResponseResult {

		String userId;
		String userName;
		String icon;
		String contactInfo;
		int status;

		public String getUserId() {
			return userId;
		}

		/**
		 * Unlike the other replies' entries, these have setters, so code can also build or change
		 * them.
		 */
		public void setUserId(String userId) {
			this.userId = userId;
		}

		public String getUserName() {
			return userName;
		}

		public void setUserName(String userName) {
			this.userName = userName;
		}

		public String getIcon() {
			return icon;
		}

		public void setIcon(String icon) {
			this.icon = icon;
		}

		public String getContactInfo() {
			return contactInfo;
		}

		public void setContactInfo(String contactInfo) {
			this.contactInfo = contactInfo;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}
	}
}
