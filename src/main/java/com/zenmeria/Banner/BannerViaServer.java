/*
 * Fetches banner configuration from the server and applies it through a Handler that works as a
 * small state machine. getBannerFromServer posts the parsed response as preDownload. The handler
 * keeps it in a field that later messages read, so it must be sent first. If the zip URL matches
 * the last one downloaded and the files are not flagged as crashed, only maps and sequences are
 * refreshed. Otherwise the zip is downloaded and unpacked into bannerFile, and then the maps,
 * version, sequences and promotion flag are stored. The static lock in bannerStatus is held during
 * these steps and is read by BannerMessage.
 */
package com.zenmeria.Banner;

import android.content.Context;
import android.miun.app.ApplicationController;
import android.os.Handler;

import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.BannerAPI;
import com.zenmeria.Network.DownloadDBController;
import com.zenmeria.tool.ZipHelper;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

public class BannerViaServer extends BannerData{

	Context context;
	Handler bannerHandler;
	BannerUpdatedListener listener;

	public BannerViaServer(Context context) {
		this(context, null);
	}

	public BannerViaServer(Context context, BannerUpdatedListener listener) {
		this.context = context;
		this.listener = listener;

		// The no-argument Handler constructor binds to the Looper of the thread that builds it, so
		// the steps below run on that thread in the order they were posted.
		bannerHandler = new Handler() {
			BannerResult resultBannerAPI;

			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
					case bannerStatus.preDownload : {
						Logger.log("bannerStatus.preDownload");
						if (msg.obj instanceof BannerResult) {
							resultBannerAPI = (BannerResult) msg.obj;
						} else {
							// A payload that is not a BannerResult leaves resultBannerAPI
							// unchanged and ends the cycle through Failure.
							bannerHandler.sendEmptyMessage(bannerStatus.Failure);
						}
						break;
					}
					case bannerStatus.downLoadToUnZip : {
						Logger.log(
							"bannerStatus.downLoadToUnZip " + bannerFile.getAbsolutePath());
						// Locked before the directory is deleted, so BannerMessage shows the
						// offline banner while files are replaced.
						bannerStatus.locked = true;
						if (msg.obj instanceof File) {
							File zipFile = (File) msg.obj;
							try {
								Logger.log("bannerStatus.downLoadToUnZip is file");
								// Clearing the old directory first stops images from an earlier
								// zip from surviving; mkdirs then recreates it for the unzip.
								if (bannerFile.exists()) deleteFileRecursive(bannerFile);
								if (!bannerFile.isDirectory()) bannerFile.mkdirs();
								ZipHelper.unzipForBannerOnly(zipFile, bannerFile);
								BannerDefault.copyAlready = false;
								bannerHandler.sendEmptyMessage(bannerStatus.UnZipSuccess);
							} catch (IOException e) {
								e.printStackTrace();
								bannerHandler.sendEmptyMessage(bannerStatus.Failure);
							} catch (Exception e) {
								e.printStackTrace();
								bannerHandler.sendEmptyMessage(bannerStatus.Failure);
							}
						} else {
							bannerHandler.sendEmptyMessage(bannerStatus.Failure);
						}
						break;
					}
					case bannerStatus.UnZipSuccess : {
						Logger.log("bannerStatus.UnZipSuccess");
						// When no response was stored, nothing is applied, but the lock and the
						// crash flag are still cleared.
						if (resultBannerAPI != null && resultBannerAPI.getResult() != null) {
							if (resultBannerAPI.getResult().getBannerList() != null) {
								List<BannerResult.BannerList> newBannerList = resultBannerAPI.getResult()
									.getBannerList();
								setBannerMap(changeArrayListStructure(newBannerList), context);
							}

							if (resultBannerAPI.getResult().getBannerVersion() != null) {
								setBannerVersion(context, resultBannerAPI.getResult().getBannerVersion());
							}

							if (resultBannerAPI.getResult().getBannerTypeList() != null) {
								updateBannerSequences(resultBannerAPI.getResult().getBannerTypeList());
							}

							setPromotionState((resultBannerAPI.getResult().getPromotion() == 1) ? true : false, context);

							// Recording the zip URL lets the next response with the same URL skip
							// the download.
							PrefsHandler.instance().setLatestDownloadedBannerUrl(resultBannerAPI.getResult().getBannerZipUrl());

							if (listener != null) {
								listener.onBannerUpdated();
							}
						}
						bannerStatus.locked = false;
						// Marking the files as not crashed makes the next request send the stored
						// version.
						setFileIsCrashed(context, false);
						break;
					}
					case bannerStatus.Failure : {
						Logger.log("banner failure");
						bannerStatus.locked = false;
						// Clearing the saved URL forces the next response to download the zip
						// again.
						PrefsHandler.instance().setLatestDownloadedBannerUrl("");
						break;
					}
					// Works like UnZipSuccess but leaves the files and the version alone, and
					// notifies onBannerSequenceUpdated instead.
					case bannerStatus.GetSequencesOnly : {
						Logger.log("bannerStatus.GetSequencesOnly");
						bannerStatus.locked = true;
						if (resultBannerAPI != null && resultBannerAPI.getResult() != null) {

							if (resultBannerAPI.getResult().getBannerList() != null) {
								List<BannerResult.BannerList> newBannerList = resultBannerAPI.getResult()
									.getBannerList();
								setBannerMap(changeArrayListStructure(newBannerList), context);
							}

							if (resultBannerAPI.getResult().getBannerTypeList() != null) {
								updateBannerSequences(resultBannerAPI.getResult().getBannerTypeList());
							}

							setPromotionState((resultBannerAPI.getResult().getPromotion() == 1) ? true : false, context);

							PrefsHandler.instance().setLatestDownloadedBannerUrl(resultBannerAPI.getResult().getBannerZipUrl());

							if (listener != null) {
								listener.onBannerSequenceUpdated();
							}
						}
						bannerStatus.locked = false;
						setFileIsCrashed(context, false);
						break;
					}
				}
			}
		};
	}

	public void getBannerFromServer(Context context) {
		Logger.log("getBannerFromServer");
		BannerAPI bannerAPI = new BannerAPI(context);
		HashMap<String, String> param = new HashMap<String, String>();
		param.put("lang", GsonConstant.Language);
		param.put("device", "" + GsonConstant.Device);
		param.put("deviceVerNum", GsonConstant.DeviceVerNum);
		param.put("userId", ApplicationController.userID);
		param.put("session", ApplicationController.userSession);

		File file;
		file = new File(bannerFilePath);
		// If the directory is absent, or a fallback in BannerMessage has set the crash flag, the
		// stored version is not sent.
		if (file.exists() && (!getFileIsCrashed(context))) {
			Logger.log("get is not crashed");
			param.put("bannerVersion", getBannerVersion(context));
		} else {
			// Clearing the saved URL also makes the later URL comparison fail, so the zip is
			// downloaded instead of refreshing sequences only.
			PrefsHandler.instance().setLatestDownloadedBannerUrl("");//For server always download if banner zip is downloaded fail
			param.put("bannerVersion", "anythings");
		}

		bannerAPI.setParams(param);

		bannerAPI.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				try {
					Logger.log("response:" + response);

					Gson gson = new Gson();
					BannerResult resultBannerAPI = gson.fromJson(response, BannerResult.class);

					// A non-zero errorCode is ignored silently, and parse errors end in the catch
					// below.
					if (resultBannerAPI.getErrorCode() == 0) {

						android.os.Message preDownloadMessage = new android.os.Message();
						preDownloadMessage.what = bannerStatus.preDownload;
						preDownloadMessage.obj = resultBannerAPI;
						bannerHandler.sendMessage(preDownloadMessage);

						if (resultBannerAPI.getResult() != null && resultBannerAPI.getResult().getBannerVersion() != null && resultBannerAPI.getResult().getBannerZipUrl() != null) {

							final String bannerZipUrl = resultBannerAPI.getResult().getBannerZipUrl();

							if (bannerZipUrl != null) {
								// compareTo returning 0 means the two URLs are equal.
								if ((PrefsHandler.instance().getLatestDownloadedBannerUrl().compareTo(bannerZipUrl) == 0) && !getFileIsCrashed(context)) {
									bannerHandler.sendEmptyMessage(bannerStatus.GetSequencesOnly);
								} else {
									final DownloadDBController downloadDBController = new DownloadDBController(false);
									downloadDBController.download(context, bannerZipUrl, new DownloadDBController.DownloadListener() {
										@Override
										public void onFinish(File file) {
											android.os.Message downLoadToUnZip = new android.os.Message();
											downLoadToUnZip.what = bannerStatus.downLoadToUnZip;
											downLoadToUnZip.obj = file;
											bannerHandler.sendMessage(downLoadToUnZip);
										}
										@Override
										public void onError() {
											// On a download error the configuration is still
											// applied without new images, and then Failure clears
											// the saved URL. In the reverse order the URL would
											// stay stored and the next response would skip the
											// download.
											bannerHandler.sendEmptyMessage(bannerStatus.GetSequencesOnly);
											bannerHandler.sendEmptyMessage(bannerStatus.Failure);
										}
									}, "banner.zip");
								}
							} else {
								bannerHandler.sendEmptyMessage(bannerStatus.GetSequencesOnly);
							}

						}
					}
				} catch (Exception e) {
					Logger.log("cannot download banner from server");
					Logger.error(e);
				}
			}


			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(error);
			}
		});
		bannerAPI.getAPIData();
	}

	/**
	 * Rebuilds the whole type-to-sequence map from the response, so types absent from it
	 * disappear. Each bannerType string is compared case-insensitively with every BannerType's
	 * toString(). Strings that match none are skipped, and a repeated type keeps the last list.
	 */
	private void updateBannerSequences(List<BannerResult.BannerTypeList> bannerSeq) {
		HashMap<BannerType, List<BannerChances>> bannerSeqMapTemp = new HashMap<BannerType, List<BannerChances>>();
		for (BannerResult.BannerTypeList tempSeq : bannerSeq) {
			if (tempSeq.getBannerType() != null) {
				for (BannerType bannerType : BannerType.values()) {
					if (tempSeq.getBannerType().equalsIgnoreCase(bannerType.toString())) {
						bannerSeqMapTemp.put(bannerType, tempSeq.getBannerSequences());
					}
				}
			}
		}
		setBannerSequencesMap(bannerSeqMapTemp, context);
	}

	/**
	 * Keys details by bannerId, and a repeated id keeps the last entry. The final constructor
	 * argument is always 0.
	 */
	private HashMap<String, BannerDetails> changeArrayListStructure(List<BannerResult.BannerList> list) {
		HashMap<String, BannerDetails> bannerMap = new HashMap<String, BannerDetails>();
		for (BannerResult.BannerList tempList : list) {
			bannerMap.put(tempList.getBannerId(),
				new BannerDetails(tempList.urlSC, tempList.urlTC, tempList.urlEN,
					tempList.imageSC, tempList.imageTC, tempList.imageEN, tempList.isInApp,0));
		}
		return bannerMap;
	}

	/**
	 * Children are deleted first because File.delete does not remove a non-empty directory.
	 */
	private void deleteFileRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) for (File child : fileOrDirectory.listFiles()) {
			deleteFileRecursive(child);
		}
		fileOrDirectory.delete();
	}

	/**
	 * Message codes for the handler's what field, plus the lock shared by every instance and read
	 * by BannerMessage.
	 */
	static class bannerStatus {

		public static boolean isLocked() {
			return locked;
		}

		static boolean locked;
		static final int preDownload = 0;
		static final int downLoadToUnZip = 1;
		static final int UnZipSuccess = 2;
		static final int Failure = 3;
		static final int GetSequencesOnly = 10;
	}
}
