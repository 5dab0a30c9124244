/*
 * Keeps banner settings in the private SharedPreferences file named by bannerCategories: a crash
 * flag, a promotion flag, a map from banner id to BannerDetails, a map from BannerType to its list
 * of BannerChances, and a version string. Both maps are stored as Gson JSON and cached in static
 * fields once read or written. When nothing is stored yet, each getter writes the defaults from
 * the BannerDefault instance and returns them. Saving sequences first fills in any BannerType
 * missing from the given map and copies those banners' details into the banner map, so sequences
 * always have details to point at.
 */
package com.zenmeria.Banner;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerData {
	protected static final String ZipFileName = "abc.zip";
	protected static final String extensionFile = ".png";
	private static final String fileIsCrashed = "fileCrashed";

	/**
	 * Resolved once at class load from the external storage root; nothing here creates the
	 * directory.
	 */
	public static final String bannerFilePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/.banNerDir";
	
	private static final String isPromotionStateSharePre = "isPromotion";
	public static final String bannerCategories = "banner";

	protected final File bannerFile = new File(bannerFilePath);

	public static enum WristbandState {
		withWristband, withoutWristband
	}

	/**
	 * Each constant carries the string that toString returns, and the loading loop in
	 * getBannerSequencesMap matches stored JSON keys against that string rather than the constant
	 * name.
	 */
	public static enum BannerType {
		WalkingWithWristband("walkingWristband"),
		SleepingWithWristband("sleepingWristband"),
		MenuWithWristband("slidemenuWristband"),
		WalkingWithoutWristband("walkingNotWristband"),
		SleepingWithoutWristband("sleepingNotWristband"),
		MenuWithoutWristband("slidemenuNotWristband"),
		WalkingPromotion("WalkingPromotion"),
		SleepingPromotion("SleepingPromotion"),
		MenuPromotion("slidemenuPromotion"),
		WalkingWithWristbandDao("walkingWristbandDao"),
		SleepingWithWristbandDao("sleepingWristbandDao"),
		MenuWithWristbandDao("slidemenuWristbandDao"),
		WalkingWithWristbandQi("walkingWristbandQi"),
		SleepingWithWristbandQi("sleepingWristbandQi"),
		MenuWithWristbandQi("slidemenuWristbandQi"),
		WalkingWithWristbandProfessionalQi(
				"walkingWristbandProQi"), SleepingWithWristbandProfessionalQi(
				"sleepingWristbandProQi"), MenuWithWristbandProfessionalQi(
				"slidemenuWristbandProQi");
		
		private String value;

		private BannerType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		@Override
		public String toString() {
			return getValue();
		}

	}

	public static enum BannerPosition {
		walkingBanner, sleepingBanner, MenuBanner
	}
	
	/**
	 * commit writes synchronously before returning; its boolean result is ignored.
	 */
	public static void setFileIsCrashed(Context context, boolean isCrashed) {
		SharedPreferences sharePer = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = sharePer.edit();
		PE.putBoolean(fileIsCrashed, isCrashed);
		PE.commit();
	}
	
	public static boolean getFileIsCrashed(Context context) {
		SharedPreferences sharePer = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);

		return sharePer.getBoolean(fileIsCrashed, false);
	}

	/**
	 * With no stored value the answer comes from BannerDefault, and nothing is written back.
	 */
	public static boolean isPromotionState(Context context) {
		SharedPreferences sharePer = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);

		return sharePer.getBoolean(isPromotionStateSharePre, offlineBanner
				.getDefaultPromotionState());
	}

	public static void setPromotionState(boolean isPromotionState,
			Context context) {
		SharedPreferences sharePer = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = sharePer.edit();
		PE.putBoolean(isPromotionStateSharePre, isPromotionState);
		PE.commit();
	}

	private static final String bannerMapSharePre = "bannerMap";

	/**
	 * Tries the static cache, then the stored JSON, then defaults. Callers get the cached instance
	 * itself, so changes made to it are seen by later calls but reach storage only through
	 * setBannerMap.
	 */
	public static HashMap<String, BannerDetails> getBannerMap(Context context) {
		if (bannerMap != null) {
			Logger.log("bannerMap.size() = " + bannerMap.size());
			return bannerMap;
		} else {
			SharedPreferences prefs = context.getSharedPreferences(bannerCategories, Context.MODE_PRIVATE);
			String json = prefs.getString(bannerMapSharePre, null);
			if (json != null) {
				Gson gson = new Gson();
				Type mapType = new TypeToken<HashMap<String, BannerDetails>>() {
				}.getType();
				bannerMap = gson.fromJson(json, mapType);
				return bannerMap;
			} else {
				// setBannerMap already fills the cache, so the recursive call below returns at the
				// first branch and recurses only once.
				HashMap<String, BannerDetails> defaultBannerMap = offlineBanner.getDefaultBannerMap(context);
				setBannerMap(defaultBannerMap, context);
				bannerMap = defaultBannerMap;
				return getBannerMap(context);
			}
		}
	}

	public static void setBannerMap(HashMap<String, BannerDetails> bannerMap, Context context) {
		Gson gson = new Gson();
		String value = gson.toJson(bannerMap);
		SharedPreferences prefs = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(bannerMapSharePre, value);
		e.commit();
		BannerData.bannerMap = bannerMap;
	}

	/**
	 * Falls back to the default entry both when the key is absent and when it maps to null.
	 */
	protected static BannerDetails getBannerMapByKey(Context context, String key) {
		HashMap<String, BannerDetails> bannerMapTemp = getBannerMap(context);
		if (bannerMapTemp != null && bannerMapTemp.get(key) != null) {
			return bannerMapTemp.get(key);
		} else {
			Logger.log("banenrMapbytype");
			return offlineBanner.getDefaultBannerMapByKey(context, key);
		}
	}

	private static final String bannerSequencesMapSharePre = "bannerSeq";

	/**
	 * Loaded through the same cache, JSON, default order as getBannerMap, but JSON keys must be
	 * turned back into enum constants.
	 */
	public static HashMap<BannerType, List<BannerChances>> getBannerSequencesMap(
			Context context) {
		if (bannerSequencesMap != null) {
			return bannerSequencesMap;
		} else {
			SharedPreferences prefs = context.getSharedPreferences(bannerCategories, Context.MODE_PRIVATE);
			String json = prefs.getString(bannerSequencesMapSharePre, null);
			if (json != null) {
				Logger.log("bannernotnull json" + json);
				Gson gson = new Gson();
				Logger.log(BannerType.MenuPromotion + " plx");
				Type mapType = new TypeToken<HashMap<String, List<BannerChances>>>() {
				}.getType();
				HashMap<String, List<BannerChances>> bannerSeqMapFromJsonTemp = gson
						.fromJson(json, mapType);
				// Keys that match no BannerType value are silently dropped. Matching ignores case,
				// so "WALKINGWRISTBAND" would still load as WalkingWithWristband.
				bannerSequencesMap = new HashMap<BannerType, List<BannerChances>>();
				// stored keys are the BannerType string values; map them back to the enum
				for (Map.Entry<String, List<BannerChances>> entry : bannerSeqMapFromJsonTemp
						.entrySet()) {
					String key = entry.getKey();
					Logger.log("entry.getKey()" + entry.getKey());

					for (BannerType b : BannerType.values()) {
						if (key.equalsIgnoreCase(b.toString())) {
							bannerSequencesMap.put(b, entry.getValue());
						}
					}
				}
				return bannerSequencesMap;
			} else {
				Logger.log("getBannerSequencesMap json null");
				// setBannerSequencesMap sets the static cache, so the recursive call returns it
				// directly.
				HashMap<BannerType, List<BannerChances>> defaultBannerSeqMap = offlineBanner.getDefaultBannerSequencesMap(context);
				setBannerSequencesMap(defaultBannerSeqMap, context);
				bannerSequencesMap = defaultBannerSeqMap;
				return getBannerSequencesMap(context);
			}
		}
	}

	/**
	 * Falls back to the default list when the type is absent or maps to null.
	 */
	protected static List<BannerChances> getBannerSequencesMapByType(
			Context context, BannerType type) {
		HashMap<BannerType, List<BannerChances>> bannerSequenceMapTemp = getBannerSequencesMap(context);
		if (bannerSequenceMapTemp != null
				&& bannerSequenceMapTemp.get(type) != null) {
			return bannerSequenceMapTemp.get(type);
		} else {
			Logger.log("banenrSequencesmapbytype");
			return offlineBanner.getDefaultBannerSequencesMapByType(context, type);
		}
	}

	/**
	 * Mutates the map passed in: each BannerType without an entry gets its current or default
	 * list. The map is then stored as JSON and becomes the cache, so the caller's map and the
	 * cache are one object afterwards.
	 */
	public static void setBannerSequencesMap(
			HashMap<BannerType, List<BannerChances>> bannerSequencesMap, Context context) {
		// This is the cached banner map, so the puts below change the cache at once, even before
		// setBannerMap runs.
		HashMap<String, BannerDetails> banenrMapTemp = getBannerMap(context);
		boolean flag = false;
		for (BannerType b : BannerType.values()) {
			if (bannerSequencesMap.get(b) == null) {
				List<BannerChances> newBannerList = getBannerSequencesMapByType(
						context, b);
				bannerSequencesMap.put(b, newBannerList);

				// Each id in a filled-in list gets its details copied, so every banner a sequence
				// names can be looked up later.
				for (BannerChances chancesTemp : newBannerList) {
					Logger.log(newBannerList.size() + " + " + chancesTemp.bannerId);

					banenrMapTemp.put(chancesTemp.bannerId,
							getBannerMapByKey(context, chancesTemp.bannerId));
				}
				flag = true;
			}
		}
		// The banner map is written only when at least one type was filled in; otherwise its
		// stored JSON stays as it was.
		if (flag)
			setBannerMap(banenrMapTemp, context);
		Logger.log("setBannerSequencesMap");
		Gson gson = new Gson();
		String value = gson.toJson(bannerSequencesMap);
		SharedPreferences prefs = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor e = prefs.edit();
		e.putString(bannerSequencesMapSharePre, value);
		e.commit();
		BannerData.bannerSequencesMap = bannerSequencesMap;
	}

	/**
	 * Static caches shared by every caller; null until the first load or set in this process.
	 */
	private static HashMap<String, BannerDetails> bannerMap;
	private static HashMap<BannerType, List<BannerChances>> bannerSequencesMap;

	public static class BannerDetails {
		public BannerDetails(String urlCN, String urlZH, String urlEN,
				String imageSC, String imageTC, String imageEN, int InApp, int offLine) {
			setUrlCN(urlCN);
			setUrlZH(urlZH);
			setUrlEN(urlEN);
			setImageSC(imageSC);
			setImageTC(imageTC);
			setImageEN(imageEN);
			// Both flags are stored as ints, not booleans, so they serialize as JSON numbers.
			setIsInApp(InApp);
			setIsOffline(offLine);
		}

		/**
		 * Gson uses these field names as JSON keys, so renaming a field stops stored data from
		 * loading into it.
		 */
		private String Url_CN;
		private String Url_ZH;
		private String Url_EN;
		private String Image_SC;
		private String Image_TC;
		private String Image_EN;
		private int isInApp;
		private int isOffline;

		public String getUrlCN() {
			return Url_CN;
		}

		public void setUrlCN(String url_CN) {
			Url_CN = url_CN;
		}

		public String getUrlZH() {
			return Url_ZH;
		}

		public void setUrlZH(String url_ZH) {
			Url_ZH = url_ZH;
		}

		public String getUrlEN() {
			return Url_EN;
		}

		public void setUrlEN(String urlEN) {
			Url_EN = urlEN;
		}

		public String getImageSC() {
			return Image_SC;
		}

		public void setImageSC(String imageSC) {
			Image_SC = imageSC;
		}

		public String getImageTC() {
			return Image_TC;
		}

		public void setImageTC(String imageTC) {
			Image_TC = imageTC;
		}

		public String getImageEN() {
			return Image_EN;
		}

		public void setImageEN(String image_EN) {
			Image_EN = image_EN;
		}

		public int getIsInApp() {
			return isInApp;
		}

		public void setIsInApp(int isInApp) {
			this.isInApp = isInApp;
		}

		public int getIsOffline() {
			return isOffline;
		}

		public void setIsOffline(int isOffline) {
			this.isOffline = isOffline;
		}
		
	}

	/**
	 * Holds one entry of a sequence list; bannerId is the key looked up in the banner map.
	 */
	public static class BannerChances {
		public BannerChances(String bannerId, Double opportunites) {
			this.bannerId = bannerId;
			this.oppountites = opportunites;
		}

		/**
		 * These public field names, misspelling included, are the JSON keys of stored sequences;
		 * renaming one loses the saved value.
		 */
		public String bannerId;
		public Double oppountites;
	}

	private static final String currentVerSharePre = "version";
	/**
	 * Marks a missing version: getString returns it when no version is stored.
	 */
	private static String invalidVersionNumber = "invalid";
	
	
	/**
	 * The one default provider behind every fallback in this class.
	 */
	private static BannerDefault offlineBanner = new BannerDefault();

	/**
	 * On a fresh install getString returns "invalid", compareTo gives 0, the default version is
	 * written, and the recursive call reads it back and returns it.
	 */
	public String getBannerVersion(Context context) {
		SharedPreferences sharePer = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);
		String versionNumber = sharePer.getString(currentVerSharePre,
				invalidVersionNumber);
		if (versionNumber.compareTo(invalidVersionNumber) == 0) {
			setBannerVersion(context, offlineBanner.getDefaultVersion());
			return getBannerVersion(context);
		} else {
			return versionNumber;
		}
	}

	/**
	 * Overwrites any stored version; commit writes it before the method returns.
	 */
	public void setBannerVersion(Context context, String bannerVersion) {
		SharedPreferences sharePer = context.getSharedPreferences(bannerCategories,
				Context.MODE_PRIVATE);
		SharedPreferences.Editor PE = sharePer.edit();
		PE.putString(currentVerSharePre, bannerVersion);
		PE.commit();
	}

}
