/*
 * Models the banner API response that BannerViaServer parses with Gson, so field names must match
 * the JSON keys. An errorCode of 0 marks success. In that case result carries per-banner details,
 * weighted sequences for each type, the package version, the promotion flag (1 means on) and the
 * zip URL.
 */
package com.zenmeria.Banner;

import com.zenmeria.Banner.BannerData.BannerChances;

import java.util.List;

public class BannerResult {

	private int errorCode;
	private String errorMessage;
	private Result result;

	public int getErrorCode() {
		return errorCode;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public Result getResult() {
		return result;
	}

	public static class Result {

		private List<BannerList> bannerList;
		private List<BannerTypeList> bannerTypeList;
		private String bannerVersion;
		private int promotion;
		private String bannerZipUrl;

		public List<BannerList> getBannerList() {
			return bannerList;
		}

		public List<BannerTypeList> getBannerTypeList() {
			return bannerTypeList;
		}

		public String getBannerVersion() {
			return bannerVersion;
		}

		public int getPromotion() {
			return promotion;
		}

		public String getBannerZipUrl() {
			return bannerZipUrl;
		}

	}

	/**
	 * Each entry becomes one BannerDetails keyed by bannerId; its fields are read directly as well
	 * as through the getters.
	 */
	protected static class BannerList {

		String urlSC;
		String urlTC;
		String urlEN;

		String bannerId;

		int isInApp;

		String imageSC;
		String imageTC;
		String imageEN;

		public String getBannerId() {
			return bannerId;
		}

		public String getUrlSC() {
			return urlSC;
		}

		public String getUrlTC() {
			return urlTC;
		}

		public String getUrlEN() {
			return urlEN;
		}

		public int getIsInApp() {
			return isInApp;
		}

		public String getImageSC() {
			return imageSC;
		}

		public String getImageTC() {
			return imageTC;
		}

		public String getImageEN() {
			return imageEN;
		}
	}

	/**
	 * bannerType is matched case-insensitively against BannerType values, and types that match
	 * none are dropped.
	 */
	static class BannerTypeList {

		String bannerType;

		List<BannerChances> bannerSequences;

		public String getBannerType() {
			return bannerType;
		}

		public List<BannerChances> getBannerSequences() {
			return bannerSequences;
		}

	}
}
