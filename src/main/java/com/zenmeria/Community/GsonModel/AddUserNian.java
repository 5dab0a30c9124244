/*
 * Gson model for a response that carries an error code, an error message and a nested result
 * holding two ids, a name and a target step. Gson matches fields to JSON keys by name.
 */
package com.zenmeria.Community.GsonModel;

public class AddUserNian {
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
	/**
	 * Nested object of the response; any field the JSON omits keeps its zero or null default.
	 */
	public class result {
		private int nianId;
		private int userNianId;
		private int targetStep;
		private String nianName;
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
		public int getUserNianId() {
			return userNianId;
		}
		public void setUserNianId(int userNianId) {
			this.userNianId = userNianId;
		}
		
	}
}
