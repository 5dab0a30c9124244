/*
 * Data holder with get/set pairs for a profile's friend count and group count, both kept as
 * strings.
 */
package com.example.jsonclass;

public class Json_profile_result2nd {
	private String friendsNum;
	private String groupNum;

	public String getFriendsNum() {
		return friendsNum;
	}

	public void setFriendsNum(String friendsNum) {
		this.friendsNum = friendsNum;
	}

	public String getGroupNum() {
		return groupNum;
	}

	public void setGroupNum(String groupNum) {
		this.groupNum = groupNum;
	}

}
