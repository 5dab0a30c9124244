/*
 * Header entry for the add-friend page that holds an install type, a name, a count, a pressed flag
 * and a numeric key id. getName builds the label from the format string and count when one is set,
 * and getKey turns keyId into a string identifier.
 */
package com.zenmeria.Community.AddFriendPage;

import com.zenmeria.Community.MainPage.Community;

public class CommunityAddFriendHeader {
	private Community.InstallType type;
	private String name;
	private String formatString;
	
	private int count;
	private boolean isPress;
	private int keyId;
	
	private static String CONSTANT_KEY = "CommunityAddFriendHeader";
	
	public boolean isPress() {
		return isPress;
	}
	
	public void setPress(boolean isPress) {
		this.isPress = isPress;
	}
	public void setType(Community.InstallType type) {
		this.type = type;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFormatString() {
		return formatString;
	}

	public void setFormatString(String formatString) {
		this.formatString = formatString;
	}
	// With a format string set, the name shows the count
	public String getName() {
		// Example: formatString "Friends (%d)" with count 3 gives "Friends (3)"; a null or empty
		// format returns name unchanged.
		if (formatString == null || formatString.isEmpty())
			return name;
		return String.format(formatString, count);
	}
	public Community.InstallType getType() {
		return type;
	}
	
	public int getCount() {
		return count;
	}
	
	public CommunityAddFriendHeader(Community.InstallType installed, String name, int count, int keyId) {
		this.type = installed;
		this.name = name;
		this.count = count;
		this.keyId = keyId;
	}
	
	public void setCount(int count) {
		this.count = count;
	}
	
	/**
	 * keyId 2 gives "CommunityAddFriendHeader2".
	 */
	public String getKey() {
		return CONSTANT_KEY + keyId;
	}
	
	public void setKeyId(int keyId) {
		this.keyId = keyId;
	}
}
