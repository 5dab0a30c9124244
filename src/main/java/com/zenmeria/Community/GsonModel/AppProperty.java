/*
 * Gson model for an app-property response: three reward lists, an update URL, two int update flags
 * and a server time, wrapped with an error code and message.
 */
package com.zenmeria.Community.GsonModel;

import java.util.List;

public class AppProperty {

	/**
	 * Public and also reachable through the accessors; null when the JSON has no "result" key.
	 */
	public result result;
	private int errorCode;
	private String errorMessage;

	public result getResult() {
		return result;
	}

	public void setResult(result result) {
		this.result = result;
	}

	public int getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public class result {

		public List<Rward> individualRward; // 個人挑戰

		public List<Rward> sustainabilityRward; // 可持續減肥

		public List<Rward> groupRward; // 團隊運動

		public String updateUrl;

		/**
		 * Kept as raw ints; nothing in this class gives the values a meaning.
		 */
		public int forceUpdate;

		public int isUpdate;

		/**
		 * A long, so values beyond the int range fit.
		 */
		public long systemTime;

		public List<Rward> getIndividualRward() {
			return individualRward;
		}

		public void setIndividualRward(List<Rward> individualRward) {
			this.individualRward = individualRward;
		}

		public List<Rward> getSustainabilityRward() {
			return sustainabilityRward;
		}

		public void setSustainabilityRward(List<Rward> sustainabilityRward) {
			this.sustainabilityRward = sustainabilityRward;
		}

		public List<Rward> getGroupRward() {
			return groupRward;
		}

		public void setGroupRward(List<Rward> groupRward) {
			this.groupRward = groupRward;
		}

		public String getUpdateUrl() {
			return updateUrl;
		}

		public void setUpdateUrl(String updateUrl) {
			this.updateUrl = updateUrl;
		}

		public int getForceUpdate() {
			return forceUpdate;
		}

		public void setForceUpdate(int forceUpdate) {
			this.forceUpdate = forceUpdate;
		}

		public int getIsUpdate() {
			return isUpdate;
		}

		public void setIsUpdate(int isUpdate) {
			this.isUpdate = isUpdate;
		}

		public long getSystemTime() {
			return systemTime;
		}

		public void setSystemTime(long systemTime) {
			this.systemTime = systemTime;
		}

	}
}
