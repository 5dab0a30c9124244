/*
 * The constructor takes all four values and only getters follow, so code outside this package
 * cannot change them; any value may be null if passed as null.
 */
package com.zenmeria.Community.MainPage;

/**
 * One phone-book contact read on the device (not a server reply).
 */
public class CommunityContactListDataStruct {

	String name;
	String phone;
	String email;
	String imageUri;

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getEmail() {
		return email;
	}

	public String getImageUri() {
		return imageUri;
	}

	public CommunityContactListDataStruct(String name, String phone, String email, String imageUri) {
		this.name = name;
		this.phone = phone;
		this.email = email;
		this.imageUri = imageUri;
	}
}
