package com.zenmeria.model;

/**
 * One entry of the Weibo friends list (users[]).
 */
public class WeiboData {

	String id;
	String screen_name;
	String profile_image_url;

	public String getId() {
		return id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}
}
