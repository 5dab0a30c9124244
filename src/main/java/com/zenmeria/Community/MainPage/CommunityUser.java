/*
 * Holds one community user's data: id, name, icon, total and current step counts, status, star
 * count, the isBrand and isBand ints and a rank, each with a plain getter and setter. The
 * constructor fills the first seven values, so isBrand, isBand and rank stay 0 until their setters
 * run.
 */
package com.zenmeria.Community.MainPage;

public class CommunityUser {

	private String userId;
	private String userName;
	private String icon;
	private int totalStep;
	private int currentStep;
	private int status;
	private int starNum;
	private int isBrand;
	private int isBand;
	
	/**
	 * Not set by the constructor, so it reads 0 until setRank is called.
	 */
	private int rank;
	
	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public int getIsBand() {
		return isBand;
	}

	public void setIsBand(int isBand) {
		this.isBand = isBand;
	}

	public int getIsBrand() {
		return isBrand;
	}

	public void setIsBrand(int isBrand) {
		this.isBrand = isBrand;
	}

	public int getStarNum() {
		return starNum;
	}

	public void setStarNum(int starNum) {
		this.starNum = starNum;
	}

	/**
	 * The lightNum argument is stored in starNum, so getStarNum returns it.
	 */
	public CommunityUser(String userId, String userName, String icon,
			int totalStep, int currentStep, int status, int lightNum) {
		this.userId = userId;
		this.userName = userName;
		this.icon = icon;
		this.totalStep = totalStep;
		this.currentStep = currentStep;
		this.status = status;
		this.starNum = lightNum;
	}

	public int getTotalStep() {
		return totalStep;
	}

	public void setTotalStep(int totalStep) {
		this.totalStep = totalStep;
	}

	public int getCurrentStep() {
		return currentStep;
	}

	/**
	 * The argument named avgStep is written to currentStep, and getCurrentStep returns it.
	 */
	public void setCurrentStep(int avgStep) {
		this.currentStep = avgStep;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}

	public String getIcon() {
		return icon;
	}

	public int getStatus() {
		return status;
	}
}
