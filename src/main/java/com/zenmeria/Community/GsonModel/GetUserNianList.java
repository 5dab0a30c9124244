/*
 * Gson model for a response listing the user's nian entries. Its result holds a list of
 * _userNianList items together with inviteCount and type. Each item carries two ids, a name, a
 * target step and a status.
 */
package com.zenmeria.Community.GsonModel;

import java.util.List;

public class GetUserNianList {

	private result result;
	private String errorMessage;
	private int errorCode;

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

	public result getResult() {
		return result;
	}

	public void setResult(result result) {
		this.result = result;
	}

	public class result {
		/**
		 * Gson binds this field by its name, so it must match the JSON key; the getUserNain and
		 * setUserNain accessors wrap it.
		 */
		public List<_userNianList> userNianList;
		/**
		 * Both stay 0 when the JSON omits them.
		 */
		private int inviteCount;
		private int type;

		public List<_userNianList> getUserNain() {
			return userNianList;
		}

		public void setUserNain(List<_userNianList> userNian) {
			this.userNianList = userNian;
		}

		public int getInviteCount() {
			return inviteCount;
		}

		public void setInviteCount(int inviteCount) {
			this.inviteCount = inviteCount;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}

	}

	/**
	 * One entry of userNianList; this class does not interpret its status values.
	 */
	public class _userNianList {
		private int userNianId;
		private int nianId;
		private String nianName;
		private int targetStep;
		private int status;

		public int getUserNianId() {
			return userNianId;
		}

		public void setUserNianId(int userNianId) {
			this.userNianId = userNianId;
		}

		public int getNianId() {
			return nianId;
		}

		public void setNianId(int nianId) {
			this.nianId = nianId;
		}

		public String getNianName() {
			return nianName;
		}

		public void setNianName(String nianName) {
			this.nianName = nianName;
		}

		public int getTargetStep() {
			return targetStep;
		}

		public void setTargetStep(int targetStep) {
			this.targetStep = targetStep;
		}

		public int getStatus() {
			return status;
		}

		public void setStatus(int status) {
			this.status = status;
		}

	}
}
