/*
 * Gson model for a friend-list response: an error code and message, and a result with two lists of
 * CommunityUser, one for friends and one for requests.
 */
package com.zenmeria.Community.GsonModel;

import com.zenmeria.Community.MainPage.CommunityUser;

import java.util.List;

public class GetFriendList {

	private int errorCode;
	private String errorMessage;
	public Result result;
	
	public Result getResult() {
		return result;
	}

	public void setResult(Result result) {
		this.result = result;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}
	public int getErrorCode() {
		return errorCode;
	}
	/**
	 * Returns the same field as getErrorMessage.
	 */
	public String getErrorMessagee(){
		return this.errorMessage;
	}
	
	/**
	 * Either list is null when its key is missing from the JSON.
	 */
	public class Result{
		public List<CommunityUser> friendList;
		public List<CommunityUser> requestList;
		
		public List<CommunityUser> getRequestList() {
			return requestList;
		}


		public void setRequestList(List<CommunityUser> requestList) {
			this.requestList = requestList;
		}


		public List<CommunityUser> getFriendList() {
			return friendList;
		}


		public void setFriendList(List<CommunityUser> friendList) {
			this.friendList = friendList;
		}
		
		
	}
}
