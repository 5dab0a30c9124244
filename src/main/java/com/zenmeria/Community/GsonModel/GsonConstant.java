package com.zenmeria.Community.GsonModel;

/**
 * Values shared by every request. The server addresses are filled at start from
 * ProductFavorStore (res/raw/build_environment); the rest describes this client.
 */
public class GsonConstant {
	public static String DOMAIN = "";
	public static String DOMAIN_API = "";
	public static String DocDOMAIN = "";
	public static String QI_TUTORIAL_URL = "";
	public static String BuyWristbandWeb = "buy-wristband.html";

	/** The platform sent as "device" with each request: 2 is Android. */
	public static int Device = 2;
	public static String DeviceVerNum = "";
	public static String DeviceBuildVerNum = "225";
	public static String DeviceBuildDate = "";
	public static String SDKVerNum = com.zenmeria.walking.sdk.WalkingSdkManager.SDK_VERSION;
	public static String ServerVerNum = "";
	public static String Language = "zh_CN";

	public static class DocDomainLink {
		public static String PRIVACY = "privacy.html";
		public static String ABOUTUS = "about.html";
		public static String SALES = "sales.html";
		public static String FAQ = "faq.html";
		public static String TERMS = "terms.html";
		public static String CONTACT = "contact.html";
	}

	public static class CountlyLink {
		public static String AppKey = "";
		public static String Server = "";
	}

	public static class GCM {
		public static String SENDER_ID = "";
	}
}
