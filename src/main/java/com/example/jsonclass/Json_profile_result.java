/*
 * Profile data holder: values are read through getters, and setGender is the one setter, so gender
 * is the only field callers can change after the profile is filled.
 */
package com.example.jsonclass;

/**
 * A user profile as the server sends it after register or on getUserProfile.do.
 */
public class Json_profile_result {

	String userId;
	String session;
	String userName;
	String email;
	String mobile;
	String birthday;
	String gender;
	/**
	 * Height and weight come as text, with heightUnit and weightUnit as separate int codes beside
	 * them; the unit codes read 0 when the reply leaves them out.
	 */
	String height;
	String weight;
	String proPicPath;
	String snsId;
	int themeId;
	int avatar;
	int accStatus;
	int isBrand;
	int heightUnit;
	int weightUnit;

	public String getUserId() {
		return userId;
	}

	public String getSession() {
		return session;
	}

	public String getUserName() {
		return userName;
	}

	public String getEmail() {
		return email;
	}

	public String getMobile() {
		return mobile;
	}

	public String getBirthday() {
		return birthday;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getHeight() {
		return height;
	}

	public String getWeight() {
		return weight;
	}

	public String getProPicPath() {
		return proPicPath;
	}

	public String getSnsId() {
		return snsId;
	}

	public int getThemeId() {
		return themeId;
	}

	public int getAvatar() {
		return avatar;
	}

	public int getAccStatus() {
		return accStatus;
	}

	public int getIsBrand() {
		return isBrand;
	}

	public int getHeightUnit() {
		return heightUnit;
	}

	public int getWeightUnit() {
		return weightUnit;
	}
}
