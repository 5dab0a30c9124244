/*
 * Login reply model: resultInfo stays null unless the reply fills it, so callers check it before
 * reading. ResultInfo keeps each value as received, with height, weight, age and dates as strings
 * and the type, status and flag codes as ints, and it offers getters only.
 */
package com.example.jsonclass;

import com.zenmeria.model.BaseReponse;

/**
 * Reply of login.do / v2/login.do: the account, its session and profile.
 */
@SuppressWarnings("serial")
public class json_login_receive_normal extends BaseReponse {

	ResultInfo resultInfo;

	public ResultInfo getResultInfo() {
		return resultInfo;
	}

	public static class ResultInfo {

		String userId;
		String session;
		String email;
		String mobile;
		String icon;
		String height;
		String weight;
		String birthday;
		String gender;
		String userName;
		String age;
		String lang;
		String alam;
		String snsId;
		String regDate;
		String loginMessage;
		String uuid;
		String address;
		/**
		 * Int codes left out of a reply read as 0 and strings as null, so a 0 here can't be told
		 * apart from a missing code.
		 */
		int accountType;
		int avatar;
		int themeId;
		int accStatus;
		int mobVldFlg;
		int emlVldFlg;
		/**
		 * Read through hasReadTandC(); it is false whenever the reply does not set it.
		 */
		boolean hasReadTandC;

		public String getUserId() {
			return userId;
		}

		public String getSession() {
			return session;
		}

		public String getEmail() {
			return email;
		}

		public String getMobile() {
			return mobile;
		}

		public String getIcon() {
			return icon;
		}

		public String getHeight() {
			return height;
		}

		public String getWeight() {
			return weight;
		}

		public String getBirthday() {
			return birthday;
		}

		public String getGender() {
			return gender;
		}

		public String getUserName() {
			return userName;
		}

		public String getAge() {
			return age;
		}

		public String getLang() {
			return lang;
		}

		public String getAlam() {
			return alam;
		}

		public String getSnsId() {
			return snsId;
		}

		public String getRegDate() {
			return regDate;
		}

		public String getLoginMessage() {
			return loginMessage;
		}

		public String getUuid() {
			return uuid;
		}

		public String getAddress() {
			return address;
		}

		public int getAccountType() {
			return accountType;
		}

		public int getAvatar() {
			return avatar;
		}

		public int getThemeId() {
			return themeId;
		}

		public int getAccStatus() {
			return accStatus;
		}

		public int getMobVldFlg() {
			return mobVldFlg;
		}

		public int getEmlVldFlg() {
			return emlVldFlg;
		}

		public boolean hasReadTandC() {
			return hasReadTandC;
		}
	}
}
