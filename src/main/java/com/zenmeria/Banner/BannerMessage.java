/*
 * Chooses the banner image and click target for one screen position. The constructor fixes a
 * BannerType from the position and from either the stored promotion state or the paired external
 * device type. getBannerMessage then draws a banner id from that type's weighted sequence list,
 * looks up its details and loads the language-specific image file from the banner directory. If
 * the lock is held, no type or sequence exists, the id or image is missing, or anything throws, it
 * falls back to a bundled drawable and flags the banner files as crashed.
 */
package com.zenmeria.Banner;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.flux.store.DevicePairingStore;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BannerMessage extends BannerData{

	final String tag = "sing value bannerMessage";
	Context context;
	WristbandState state;
	BannerType type; 

	String bannerImageHead = "banner_";
	String bannerImageTail_cn = "_sc";
	String bannerImageTail_hk = "_tc";
	String bannerImageTail_en = "_en";

	/**
	 * Promotion mode takes priority over the device type. Any position or device type not covered
	 * by the switches leaves type null, and a null type later yields the offline banner.
	 */
	public BannerMessage(Context context, BannerPosition position, WristbandState state) {
		this.context = context;
		this.state = state;
		if (isPromotionState(context)) {
			switch (position) {
				case MenuBanner :
					type = BannerType.MenuPromotion;
					break;
				case walkingBanner :
					type = BannerType.WalkingPromotion;
					break;
				case sleepingBanner :
					type = BannerType.SleepingPromotion;
					break;
			}
		} else {
			switch (DevicePairingStore.instance().getExternalDeviceType()) {
				case None :
					switch (position) {
						case MenuBanner :
							type = BannerType.MenuWithoutWristband;
							break;
						case walkingBanner :
							type = BannerType.WalkingWithoutWristband;
							break;
						case sleepingBanner :
							type = BannerType.SleepingWithoutWristband;
							break;
					}
					break;
				case Dao :
					switch (position) {
						case MenuBanner :
							type = BannerType.MenuWithWristbandDao;
							break;
						case walkingBanner :
							type = BannerType.WalkingWithWristbandDao;
							break;
						case sleepingBanner :
							type = BannerType.SleepingWithWristbandDao;
							break;
					}
					break;
				case Qi :
					switch (position) {
						case MenuBanner :
							type = BannerType.MenuWithWristbandQi;
							break;
						case walkingBanner :
							type = BannerType.WalkingWithWristbandQi;
							break;
						case sleepingBanner :
							type = BannerType.SleepingWithWristbandQi;
							break;
					}
					break;
			}
		}
		Logger.log(""+type);
	}

	public BannerMessageDetails getBannerMessage() {
		BannerMessageDetails bannerMessageDetails;
		try {
			// BannerViaServer holds this lock while it replaces banner files and maps, so reads
			// fall back to the offline banner instead of touching half-written data.
			if (!BannerViaServer.bannerStatus.isLocked()) {
				if (type != null) {
					List<BannerChances> chancesWithType = getBannerSequencesMap(context).get(type);
					DistributedRandomNumberGenerator drng = new DistributedRandomNumberGenerator();
					if (chancesWithType != null) {
						for (BannerChances temp : chancesWithType) {
							// oppountites is the weight for each banner id; see addNumber for what
							// happens when an id repeats.
							drng.addNumber(temp.bannerId, temp.oppountites);
						}
						String resultBannerID = drng.getDistributedRandomNumber();
						BannerDetails details = getBannerMap(context).get(resultBannerID);
						if (details == null) {
							bannerMessageDetails = getOfflineBanner();
						} else {
							// Only an isInApp value of exactly 1 turns on in-app mode.
							boolean isInAppMode = (details.getIsInApp() == 1) ? true : false;
							String lang = PrefsHandler.instance().getAppLanguage();

							// English uses the EN image and URL, simplified Chinese uses the SC
							// image with the CN URL, and every other language uses the TC image
							// with the ZH URL. A missing image file in any branch gives the
							// offline banner.
							if (LocaleManagement.isEnglish(lang)) {
								if (getBannerImage(details.getImageEN()) != null) {
									bannerMessageDetails = new BannerMessageDetails(getBannerImage(details.getImageEN()), details.getUrlEN(), isInAppMode);
								} else {
									bannerMessageDetails = getOfflineBanner();
								}
							} else if (LocaleManagement.isSimpChinese(lang)) {
								if (getBannerImage(details.getImageSC()) != null) {
									bannerMessageDetails = new BannerMessageDetails(getBannerImage(details.getImageSC()), details.getUrlCN(), isInAppMode);
								} else {
									bannerMessageDetails = getOfflineBanner();
								}
							} else {
								if (getBannerImage(details.getImageTC()) != null) {
									bannerMessageDetails = new BannerMessageDetails(getBannerImage(details.getImageTC()), details.getUrlZH(), isInAppMode);
								} else {
									bannerMessageDetails = getOfflineBanner();
								}
							}
						}
					} else {
						Logger.log("BannerMessageDetails critical");
						bannerMessageDetails = getOfflineBanner();
					}

				} else {
					bannerMessageDetails = getOfflineBanner();
				}
			} else {
				Logger.log("BannerMessageDetails");
				bannerMessageDetails = getOfflineBanner();
			}
		} catch (Exception e) {
			Logger.error(e);
			bannerMessageDetails = getOfflineBanner();
		}
		return bannerMessageDetails;
	}

	/**
	 * Also sets the crashed flag, which makes the next BannerViaServer request leave out the
	 * stored version and download the zip again.
	 */
	private BannerMessageDetails getOfflineBanner() {
		setFileIsCrashed(context, true);
		Logger.log("get offline banner");
		String lang = PrefsHandler.instance()
			.getAppLanguage();
		// The fallback depends on the wristband state, not the banner type. Without a wristband it
		// shows banner_1002 and links to the buy-wristband page; otherwise it shows banner_0001
		// with an empty URL. Only simplified Chinese gets the _sc image; every other language,
		// English included, gets _tc.
		return (state == BannerData.WristbandState.withoutWristband) ? ((LocaleManagement.isSimpChinese(lang)) ?
			new BannerMessageDetails(getBannerImage(R.drawable.banner_1002_sc), GsonConstant.DocDOMAIN + GsonConstant.BuyWristbandWeb, true)
			: new BannerMessageDetails(getBannerImage(R.drawable.banner_1002_tc), GsonConstant.DocDOMAIN + GsonConstant.BuyWristbandWeb, true))
			: ((LocaleManagement.isSimpChinese(lang)) ?
			new BannerMessageDetails(getBannerImage(R.drawable.banner_0001_sc), "", true)
			: new BannerMessageDetails(getBannerImage(R.drawable.banner_0001_tc), "", true));
	}

	private Drawable getBannerImage(int resourceImage) {
		return context.getResources().getDrawable(resourceImage);
	}

	/**
	 * Returns null when the named file is not in bannerFilePath, and callers then use the offline
	 * banner.
	 */
	private Drawable getBannerImage(String bannerImageName) {
		Drawable bannerImage = null;
		String path = bannerFilePath;
		Logger.log("Path: " + path);
		File directory = new File(path);
		File imageFile = new File(bannerFilePath, bannerImageName);
		if (imageFile.exists()) {
			bannerImage = Drawable.createFromPath(bannerFilePath + "/" + bannerImageName);
		} else {
			Logger.log("get bannerImage error");
		}
		return bannerImage;
	}

	/**
	 * Keeps a weight for each key plus a running total, so a key can be drawn with probability
	 * proportional to its weight.
	 */
	private static class DistributedRandomNumberGenerator {

		private HashMap<String, Double> distribution;
		private double distSum;

		public DistributedRandomNumberGenerator() {
			distribution = new HashMap<String, Double>();
			distSum = 0;
		}

		/**
		 * Adding a key again replaces its weight rather than adding to it. Adding a with 2 and
		 * then a with 5 leaves the total at 5, not 7.
		 */
		private void addNumber(String value, double distribution_) {
			if (distribution.get(value) != null) {
				distSum -= distribution.get(value);
			}
			distribution.put(value, distribution_);
			distSum += distribution_;
		}

		// Picks a key with probability proportional to its weight
		private String getDistributedRandomNumber() {
			String result = null;
			double rand = Math.random();
			// Dividing rand by 1/distSum scales it into the range 0 to distSum. With weights a=1
			// and b=3 the total is 4, so a draw of 0.5 becomes 2. If a is visited first, its
			// running sum of 1 is too small; b then brings the sum to 4 and b is returned. HashMap
			// order decides which key is visited first, but each key still owns a slice equal to
			// its weight.
			double ratio = 1.0f / distSum;
			double tempDist = 0;
			for (Map.Entry<String, Double> entry : distribution.entrySet()) {
				String key = entry.getKey();
				double value = entry.getValue();
				tempDist += value;
				if (rand / ratio <= tempDist) {
					result = key;
					return result;
				}
			}
			// Reached with null only when no keys were added, or when floating-point rounding
			// leaves the scaled draw just above the final running sum.
			return result;
		}
	}

	/**
	 * Result handed to the view: the drawable to show, the URL to open on click and whether to
	 * open it in-app.
	 */
	public static class BannerMessageDetails {

		public BannerMessageDetails(Drawable bannerImageBitMap, String bannerClickUrl, boolean isInAppMode) {
			this.bannerImageBitMap = bannerImageBitMap;
			this.bannerClickUrl = bannerClickUrl;
			this.isInAppMode = isInAppMode;
		}

		Drawable bannerImageBitMap;
		String bannerClickUrl;
		boolean isInAppMode;

		public String getBannerClickUrl() {
			return bannerClickUrl;
		}

		public boolean isInAppMode() {
			return isInAppMode;
		}

		public Drawable getBannerImageBitMap() {
			return bannerImageBitMap;
		}

	}
}
