/*
 * Runs an EKG measurement or an EKG training session on a connected wristband through
 * WalkingSdkManager, switching fragments in one main container and adding or removing a warning
 * fragment in an overlay container. A start method resets the session flags, posts EKG_SHOW_GUIDE
 * to ekgProgressHandler and registers two SDK callbacks. The streaming callback turns each
 * sample's lead-off state into handler messages during the guide and ready phase, and refreshes
 * the live fragment once startShowEKGData has set isShowingEKGData. The final callback stores a
 * successful result and opens the result fragment, but only if the last stopEKG call passed true.
 * The handler, both callbacks and stopEKG share the flags isStopEKG, isShowingEKGData, isLeadOff,
 * isShowResult and ekgStatus.
 */
package com.zenmeria.WristbandSDK;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.util.Util;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.crashlytics.android.Crashlytics;
import com.ralbero.R;
import com.ralbero.device42.MainActivity;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MitacEKGHandler {

	private Activity activity;

	/**
	 * These fragment instances are static, so every MitacEKGHandler shows the same objects, and
	 * new arguments are set on them each time they are reused.
	 */
	private static MitacEKGGuideFragment mitacEKGGuideFragment = new MitacEKGGuideFragment();
	private static MitacEKGMeasureFragment mitacEKGMeasureFragment = new MitacEKGMeasureFragment();
	private static MitacEKGResultFragment mitacEKGResultFragment = new MitacEKGResultFragment();
	private static MitacEKGResultTipsFragment mitacEKGResultTipsFragment = new MitacEKGResultTipsFragment();
	private static MitacEKGTrainingLevelFragment mitacEKGTrainingLevelFragment = new MitacEKGTrainingLevelFragment();
	private static MitacEKGTrainingFragment mitacEKGTrainingFragment = new MitacEKGTrainingFragment();
	private static MitacEKGRecordListFragment mitacEKGRecordListFragment = new MitacEKGRecordListFragment();
	private static MitacEKGRecordGuideFragment mitacEKGRecordGuideFragment = new MitacEKGRecordGuideFragment();

	/**
	 * True while no session is running. The streaming callbacks ignore samples while it is set,
	 * and stopEKG calls the SDK stop only when it is false.
	 */
	private boolean isStopEKG = true;
	/**
	 * False during the guide and ready phase, when samples only report lead-off. After
	 * startShowEKGData sets it, samples update the live fragment or raise the lead-off warning.
	 */
	private boolean isShowingEKGData = false;

	/**
	 * Used as the age only by startEKGMeasure, and only while isGuestMode is set. A value of 0 or
	 * less still falls back to 40.
	 */
	private int guestAge = 30;
	private boolean isGuestMode = false;

	/**
	 * Unlike the fragments above, this one is created per handler instance.
	 */
	private MitacEKGTutorialFragment mitacEKGTutorialFragment = new MitacEKGTutorialFragment();

	/**
	 * Message codes for ekgProgressHandler. Codes 1-4 and 8 are also stored in ekgStatus, while
	 * 5-7 only change flags or drive the polling loop.
	 */
	public static final int EKG_SHOW_GUIDE = 1;
	public static final int EKG_SHOW_READY = 2;
	public static final int EKG_SHOW_MEASURE = 3;
	public static final int EKG_SHOW_TRAINING = 4;
	public static final int EKG_LEAD_OFF_TRUE = 5;
	public static final int EKG_LEAD_OFF_FALSE = 6;
	public static final int EKG_CHECK_LEADOFF_BEFORE_START = 7;
	public static final int EKG_SHOW_LEADFOFF_WARNING = 8;

	/**
	 * Current ekg status.
	 */
	private int ekgStatus = 0;

	private boolean isLeadOff = false;

	/**
	 * Time of the guide start or of the latest lead-off report. The ready state needs more than 4
	 * s without a new lead-off report, counted from this time.
	 */
	private long leadOffTime = 0;

	private boolean isMeasure = false;

	private boolean isShowResult = false;

	/**
	 * Kept so that continueShowEKGData can restart training at the same level.
	 */
	private MitacCPCEKG.TrainingType trainingType = MitacCPCEKG.TrainingType.TRAINING_LEVEL_6;

	/**
	 * Handler(Callback) binds to the Looper of the thread that constructs this object, so all
	 * state changes below run on that thread.
	 */
	private Handler ekgProgressHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			switch (msg.what) {
			// Shows the guide titled for the current mode, resets both timers, stamps leadOffTime
			// and starts the lead-off polling loop.
			case EKG_SHOW_GUIDE:
				ekgStatus = EKG_SHOW_GUIDE;
				if (isMeasure) {
					mitacEKGGuideFragment.setTitle(R.string.ekg_measure_menu);
				} else {
					mitacEKGGuideFragment.setTitle(R.string.ekg_training_menu);
				}
				showMainFragment(mitacEKGGuideFragment, "MitacEKGGuideFragment");

				mitacEKGMeasureFragment.resetTime();
				mitacEKGTrainingFragment.resetTime();

				leadOffTime = System.currentTimeMillis();
				ekgProgressHandler.sendEmptyMessage(EKG_CHECK_LEADOFF_BEFORE_START);
				break;
			// Polls every 500 ms until the session stops or the ready state is reached. Example:
			// lead-off is last reported at t=0, so polls at 0.5 s through 4.0 s re-post, and the
			// poll at 4.5 s sees 4.5 > 4 and posts EKG_SHOW_READY without re-posting. Each new
			// lead-off report restarts the 4 s count.
			case EKG_CHECK_LEADOFF_BEFORE_START:
				if (!isStopEKG) {
					if (!isLeadOff) {

						double intevalTime = (System.currentTimeMillis() - leadOffTime) / 1000.0;
						if (intevalTime > 4) {
							ekgProgressHandler.sendEmptyMessage(EKG_SHOW_READY);
						} else {
							ekgProgressHandler.sendEmptyMessageDelayed(EKG_CHECK_LEADOFF_BEFORE_START, 500);
						}

					} else {
						ekgProgressHandler.sendEmptyMessageDelayed(EKG_CHECK_LEADOFF_BEFORE_START, 500);
					}
				}
				break;
			case EKG_SHOW_READY:
				// Ready can be posted both by the polling loop and by the streaming callback. The
				// guard restarts the SDK algorithm and the countdown only once each time the ready
				// state is entered.
				if (ekgStatus != EKG_SHOW_READY) {
					ekgStatus = EKG_SHOW_READY;
					WalkingSdkManager.instance().restartEKGAlgorithm();
					mitacEKGGuideFragment.startReadyCount();
				}
				break;
			case EKG_SHOW_MEASURE:
				ekgStatus = EKG_SHOW_MEASURE;
				showMainFragment(mitacEKGMeasureFragment, "MitacEKGMeasureFragment");
				hideEKGWarning();
				break;
			case EKG_SHOW_TRAINING:
				ekgStatus = EKG_SHOW_TRAINING;
				showMainFragment(mitacEKGTrainingFragment, "MitacEKGTrainingFragment");
				hideEKGWarning();
				break;
			case EKG_LEAD_OFF_TRUE:
				isLeadOff = true;
				leadOffTime = System.currentTimeMillis();
				// Lead-off during the ready countdown aborts the session without a result and
				// shows a non-continuable warning. In other states only the flag and timestamp
				// change.
				if (ekgStatus == EKG_SHOW_READY) {
					mitacEKGGuideFragment.stopReadyCount();
					stopEKG(false);
					showEKGWarning(false);
				}
				break;
			case EKG_LEAD_OFF_FALSE:
				isLeadOff = false;
				break;
			case EKG_SHOW_LEADFOFF_WARNING:
				// Setting the status first lets the callbacks skip re-posting this message for
				// every later lead-off sample.
				ekgStatus = EKG_SHOW_LEADFOFF_WARNING;
				showEKGWarning(true);
				break;
			}

			return false;
		}
	});

	public MitacEKGHandler(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Adds a new warning fragment on each call. isContinue is true for lead-off while data is
	 * shown, and false for errors or for lead-off during the countdown. commitAllowingStateLoss
	 * lets the commit go through after the activity state is saved, and any exception is only
	 * logged.
	 */
	public void showEKGWarning(boolean isContinue) {
		try {
			FragmentManager fragmentManager = activity.getFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
			MitacEKGWarningFragment warning = new MitacEKGWarningFragment();
			warning.setIsContinue(isContinue);

			transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.add(R.id.ekg_warning_fragment, warning);
			transaction.commitAllowingStateLoss();
		} catch (Exception e) {
			Crashlytics.logException(e);
			Logger.log("MitacEKGHandler " + e.getMessage());
		}
	}

	/**
	 * Removes only the fragment currently found in the warning container. The transaction is still
	 * committed when there is none.
	 */
	public void hideEKGWarning() {
		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
		Fragment warning = fragmentManager.findFragmentById(R.id.ekg_warning_fragment);

		transaction.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		if (warning != null) {
			transaction.remove(warning);
		}
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Replaces whatever is in the main container. The tag lets the fragment be found with
	 * findFragmentByTag.
	 */
	public void showMainFragment(Fragment fragment, String fragmentName) {
		FragmentManager fragmentManager = activity.getFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		FragmentTransaction hideTransaction = fragmentManager.beginTransaction();
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		transaction.replace(R.id.main_fragment, fragment, fragmentName);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * UUID of the latest connected wristband, or null if it is not in the device list.
	 */
	private String getUUID() {
		// Matches the latest stored wristband to the SDK device list by address. The result is
		// null when either the device or the list is missing, or no address matches.
		WristbandAppHelper helper = new WristbandAppHelper(activity);
		WristbandDevice device = helper.GetLatestDeviceInfo();
		if (device != null) {
			List<Device> deviceList = WalkingSdkManager.instance().getDeviceList();
			if (deviceList != null) {
				for (Device d : deviceList) {
					if (device.getDeviceAddress().equals(d.getAddress())) {
						return d.getUuid();
					}
				}
			}
		}
		return null;
	}

	/**
	 * Requires a connected wristband and only shows a toast otherwise. Age example: guest mode
	 * with guestAge 25 uses 25, while a missing or unparseable birthday gives 0, which becomes 40.
	 */
	public void startEKGMeasure() {
		if (getConnectionState() != WristbandInterface.STATE_CONNECTED) {
			showToast(activity.getString(R.string.wristband_setting_not_arround_wristband));
		} else {
			isMeasure = true;
			isLeadOff = false;
			isStopEKG = false;
			isShowingEKGData = false;
			ekgProgressHandler.sendEmptyMessage(EKG_SHOW_GUIDE);
			isStart = false;
			// Time of the previous sample, used to measure the gap to the next one.
			startTime = System.currentTimeMillis();
			int age = getAge();
			if (isGuestMode) {
				age = guestAge;
			}
			if (age <= 0) {
				age = 40;
			}

			WalkingSdkManager.instance().startMitacMeasureEkg(age, new WristbandCallBack<MitacHRVEKG>() {

				@Override
				public void callback(int errorCode, final MitacHRVEKG ekg) {
					// A non-zero error code, or a sample that reports failure, ends the session
					// without a result. A null sample with code 0 is ignored.
					if (errorCode != 0 || (ekg != null && !ekg.isSuccess())) {
						if (errorCode != 0) {
							Logger.log("error code:" + errorCode);
						} else {
							Logger.log("EKG Ttraining failed!");
						}
						stopEKG(false);
						showEKGWarning(false);
					} else {
						if (!isStopEKG) {
							if (ekg != null) {
								Logger.log("leadoff:" + ekg.isLeadoff() + ",heart:" + ekg.getHeartRate());
								long newTime = System.currentTimeMillis();
								// Gap since the previous sample, in seconds. During the guide
								// phase, a contact sample arriving more than 0.5 s after the
								// previous one posts EKG_SHOW_READY directly, for example after a
								// 0.8 s gap but not a 0.3 s one. The handler guard keeps this from
								// restarting an active countdown.
								float intevalTime = (newTime - startTime) / 1000.0f;
								startTime = newTime;
								Logger.log("inteval time:" + intevalTime);
								if (!isShowingEKGData) {
									if (ekg.isLeadoff()) {
										ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_TRUE);
									} else {
										ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_FALSE);
										if (intevalTime > 0.5) {
											ekgProgressHandler.sendEmptyMessage(EKG_SHOW_READY);
										}
									}
								} else {
									if (ekg.isLeadoff()) {
										if (ekgStatus != EKG_SHOW_LEADFOFF_WARNING) {
											ekgProgressHandler.sendEmptyMessage(EKG_SHOW_LEADFOFF_WARNING);
										}
									} else {
										// Switches to the measure view if another state, such as
										// the lead-off warning, is active, then refreshes it. This
										// runs on the UI thread.
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (ekgStatus != EKG_SHOW_MEASURE) {
													ekgProgressHandler.sendEmptyMessage(EKG_SHOW_MEASURE);
												}
												mitacEKGMeasureFragment.refreshEKGData(ekg);
											}
										});
									}

								}
							}
						}
					}
				}

			}, new WristbandCallBack<MitacHRVEKG>() {

				@Override
				public void callback(int errorCode, MitacHRVEKG ekg) {
					if (errorCode != 0) {
						Logger.log("error code:" + errorCode);
						stopEKG(false);
						showEKGWarning(false);
					} else {
						if (ekg != null) {
							final MitacHRVEKG mEkg = ekg;
							activity.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									mitacEKGMeasureFragment.refreshEKGData(mEkg);
									// isShowResult reflects the last stopEKG call. A result is
									// stored only outside guest mode, while the measure view is
									// active and when the result succeeded. After a successful
									// insert the stored row is read back for the record, and
									// otherwise the record is built from the raw result.
									if (isShowResult) {
										com.zenmeria.walking.sdk.data.MitacHRVEKG ekgDb = null;
										if (!isGuestMode() && ekgStatus == EKG_SHOW_MEASURE && mEkg.isSuccess()) {
											long insertId = WalkingSdkManager.instance().insertMitacHRV(transformEKG(mEkg));
											if (insertId > -1) {
												ekgDb = WalkingSdkManager.instance().getLastMitacHRV();
											}
										}
										MitacHRVEKGRecord ekgRecord;
										if (ekgDb != null) {
											ekgRecord = new MitacHRVEKGRecord(ekgDb);
										} else {
											ekgRecord = new MitacHRVEKGRecord(mEkg);
										}
										vibrator();
										showEKGResultFormRecord(ekgRecord, "", "measure_record", false);
									}
								}
							});
						}
					}
				}

			});
		}
	}

	/**
	 * Reads a yyyy-MM-dd birthday from the shared preferences. It returns 0 when the birthday is
	 * missing or cannot be parsed, and callers map that to 40.
	 */
	private int getAge() {
		SharedPreferences mSharePref = activity.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		int age = 0;
		String birthday = mSharePref.getString("birthday", null);
		if (birthday != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
			try {
				Date date = formatter.parse(birthday);
				age = Util.getAge(date);
			} catch (ParseException e) {
				Logger.error(e);
			}
		}
		return age;
	}

	/**
	 * Copies the result fields into the storage model and attaches the UUID of the latest
	 * wristband, which may be null. RR intervals are joined with commas, for example {800,812,790}
	 * becomes "800,812,790". A null or empty array leaves the field unset.
	 */
	private com.zenmeria.walking.sdk.data.MitacHRVEKG transformEKG(MitacHRVEKG mEkg) {
		com.zenmeria.walking.sdk.data.MitacHRVEKG ekgDB = new com.zenmeria.walking.sdk.data.MitacHRVEKG();

		ekgDB.setAnsAge(mEkg.getAnsAge());
		ekgDB.setBalance(mEkg.getBalance());
		ekgDB.setEnergy(mEkg.getEnergy());
		ekgDB.setHeartRate(mEkg.getHeartRate());
		ekgDB.setStress(mEkg.getStress());
		ekgDB.setSuccess(mEkg.isSuccess());
		ekgDB.setQi(mEkg.getQi());
		ekgDB.setUuid(getUUID());

		int[] rrArr = mEkg.getFinalRRInterval();
		if (rrArr != null && rrArr.length > 0) {
			boolean firstWritten = false;
			StringBuilder sb = new StringBuilder();
			for (int i : rrArr) {
				if (!firstWritten) {
					sb.append(i);
					firstWritten = true;
				} else {
					sb.append(",").append(i);
				}
			}
			ekgDB.setFinalRRInterval(sb.toString());
		}

		return ekgDB;
	}

	/**
	 * Same conversion as the measurement version, plus the training-only fields and the level
	 * taken from type.getValue().
	 */
	private com.zenmeria.walking.sdk.data.MitacCPCEKG transformEKG(MitacCPCEKG mEkg, MitacCPCEKG.TrainingType type) {
		com.zenmeria.walking.sdk.data.MitacCPCEKG ekgDB = new com.zenmeria.walking.sdk.data.MitacCPCEKG();

		ekgDB.setAnsAge(mEkg.getAnsAge());
		ekgDB.setBalance(mEkg.getBalance());
		ekgDB.setCatchUp(mEkg.getCatchUp());
		ekgDB.setEnergy(mEkg.getEnergy());
		ekgDB.setGoodCount(mEkg.getGoodCount());
		ekgDB.setHeartRate(mEkg.getHeartRate());
		ekgDB.setInterval(mEkg.getInterval());
		ekgDB.setLevel(type.getValue());
		ekgDB.setMatching(mEkg.getMatching());
		ekgDB.setPerfectCount(mEkg.getPerfectCount());
		ekgDB.setPoorCount(mEkg.getPoorCount());
		ekgDB.setQi(mEkg.getQi());
		ekgDB.setScore(mEkg.getScore());
		ekgDB.setStress(mEkg.getStress());
		ekgDB.setSuccess(mEkg.isSuccess());
		ekgDB.setUuid(getUUID());

		int[] rrArr = mEkg.getFinalRRInterval();
		if (rrArr != null && rrArr.length > 0) {
			boolean firstWritten = false;
			StringBuilder sb = new StringBuilder();
			for (int i : rrArr) {
				if (!firstWritten) {
					sb.append(i);
					firstWritten = true;
				} else {
					sb.append(",").append(i);
				}
			}
			ekgDB.setFinalRRInterval(sb.toString());
		}

		return ekgDB;
	}

	/**
	 * Only opens the level picker, and starts no session.
	 */
	public void startEKGTraining() {
		if (getConnectionState() != WristbandInterface.STATE_CONNECTED) {
			showToast(activity.getString(R.string.wristband_setting_not_arround_wristband));
		} else {
			showMainFragment(mitacEKGTrainingLevelFragment, "MitacEKGTrainingLevelFragment");
		}
	}

	public void startEKGTraining(final MitacCPCEKG.TrainingType type) {
		if (getConnectionState() != WristbandInterface.STATE_CONNECTED) {
			showToast(activity.getString(R.string.wristband_setting_not_arround_wristband));
		} else {

			isMeasure = false;
			isLeadOff = false;
			isStopEKG = false;
			isShowingEKGData = false;
			trainingType = type;
			ekgProgressHandler.sendEmptyMessage(EKG_SHOW_GUIDE);

			// Maps the level to the number shown by the training fragment. Any type other than
			// levels 6-8 keeps 6.
			int eventTrainingNumber = 6;
			if (type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_6) {
				eventTrainingNumber = 6;
			} else if (type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_7) {
				eventTrainingNumber = 7;
			} else if (type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_8) {
				eventTrainingNumber = 8;
			}

			mitacEKGTrainingFragment.setTrainingNumber(eventTrainingNumber);

			// Unlike startEKGMeasure, the guest age is not used here. Only the profile age is
			// used, with the fallback to 40.
			int age = getAge();
			if (age <= 0) {
				age = 40;
			}
			startTime = System.currentTimeMillis();
			WalkingSdkManager.instance().startMitacTrainingEKG(age, type, new WristbandCallBack<MitacCPCEKG>() {

				@Override
				public void callback(int errorCode, final MitacCPCEKG ekg) {
					if (errorCode != 0 || (ekg != null && !ekg.isSuccess())) {

						if (errorCode != 0) {
							Logger.log("error code:" + errorCode);
						} else {
							Logger.log("EKG Ttraining failed!");
						}
						stopEKG(false);
						showEKGWarning(false);
					} else {
						if (!isStopEKG) {
							if (ekg != null) {
								Logger.log("leadoff:" + ekg.isLeadoff() + ",heart:" + ekg.getHeartRate());
								long newTime = System.currentTimeMillis();
								float intevalTime = (newTime - startTime) / 1000.0f;
								startTime = newTime;
								Logger.log("inteval time:" + intevalTime);
								if (!isShowingEKGData) {
									if (ekg.isLeadoff()) {
										ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_TRUE);
									} else {
										ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_FALSE);
										if (intevalTime > 0.5) {
											ekgProgressHandler.sendEmptyMessage(EKG_SHOW_READY);
										}
									}
								} else {
									if (ekg.isLeadoff()) {
										if (ekgStatus != EKG_SHOW_LEADFOFF_WARNING) {
											ekgProgressHandler.sendEmptyMessage(EKG_SHOW_LEADFOFF_WARNING);
										}
									} else {
										activity.runOnUiThread(new Runnable() {
											@Override
											public void run() {
												if (ekgStatus != EKG_SHOW_TRAINING) {
													ekgProgressHandler.sendEmptyMessage(EKG_SHOW_TRAINING);
												}
												mitacEKGTrainingFragment.refreshEKGData(ekg);
											}
										});
									}

								}
							}
						}
					}
				}

			}, new WristbandCallBack<MitacCPCEKG>() {

				@Override
				public void callback(int errorCode, MitacCPCEKG ekg) {
					if (errorCode != 0) {
						Logger.log("error code:" + errorCode);
						stopEKG(false);
						showEKGWarning(false);
					} else if (ekg != null && isShowResult) {
						final MitacCPCEKG finalEkg = ekg;
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								int eventTrainingNumber = 6;
								if (type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_6) {
									eventTrainingNumber = 6;
								} else if (type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_7) {
									eventTrainingNumber = 7;
								} else if (type == MitacCPCEKG.TrainingType.TRAINING_LEVEL_8) {
									eventTrainingNumber = 8;
								}
								vibrator();

								MitacCPCEKGRecord ekgRecord = new MitacCPCEKGRecord(finalEkg, eventTrainingNumber);
								showEKGResultFormRecord(ekgRecord, "", "training_record_type", false);
							}
						});
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (ekgStatus == EKG_SHOW_TRAINING && finalEkg.isSuccess()) {
									WalkingSdkManager.instance().insertMitacCPC(transformEKG(finalEkg, type));
								}
								mitacEKGTrainingFragment.refreshEKGData(finalEkg);
							}
						});
					}
				}

			});
		}
	}

	/**
	 * Moves from the guide to the live view. Once isShowingEKGData is set, the callbacks refresh
	 * data instead of driving the ready logic.
	 */
	public void startShowEKGData() {
		isShowingEKGData = true;
		if (isMeasure) {
			GoogleAnalyticsHandler.instance().visitScreen("qi_heartrate_measure");
			showMainFragment(mitacEKGMeasureFragment, "MitacEKGMeasureFragment");
		} else {
			showMainFragment(mitacEKGTrainingFragment, "MitacEKGTrainingFragment");
		}
	}

	public void showEKGRecordList(String ekgType) {
		Bundle bundle = new Bundle();
		bundle.putString("ekgType", ekgType);
		mitacEKGRecordListFragment.setArguments(bundle);
		showMainFragment(mitacEKGRecordListFragment, "MitacEKGRecordListFragment");
	}

	/**
	 * The single record goes into a one-element ArrayList under "ekgData", with the type strings
	 * and the back-to-list flag under fixed keys.
	 */
	public void showEKGResultFormRecord(Object ekgRecord, String ekgType, String showEkgType, boolean isbackList) {

		Bundle bundle = new Bundle();
		ArrayList array = new ArrayList(1);
		array.add(ekgRecord);
		bundle.putString("ekgType", ekgType);
		bundle.putString("showEkgType", showEkgType);
		bundle.putBoolean("goBackRecordList", isbackList);
		bundle.putSerializable("ekgData", array);
		mitacEKGResultFragment.setArguments(bundle);
		showMainFragment(mitacEKGResultFragment, "MitacEKGResultFragment");
	}

	/**
	 * Same bundle as showEKGResultFormRecord, plus the index under "index".
	 */
	public void showEKGResultTips(Object ekgRecord, String ekgType, String showEkgType, int index, boolean isbackList) {
		Bundle bundle = new Bundle();

		ArrayList array = new ArrayList(1);
		array.add(ekgRecord);
		bundle.putString("ekgType", ekgType);
		bundle.putString("showEkgType", showEkgType);
		bundle.putInt("index", index);
		bundle.putBoolean("goBackRecordList", isbackList);
		bundle.putSerializable("ekgData", array);
		mitacEKGResultTipsFragment.setArguments(bundle);
		showMainFragment(mitacEKGResultTipsFragment, "MitacEKGResultTipsFragment");
	}

	/**
	 * Stops with isShowResult false, so a late final callback from the old session shows nothing,
	 * then restarts the same mode.
	 */
	public void continueShowEKGData() {
		stopEKG(false);
		if (isMeasure) {
			startEKGMeasure();
		} else {
			startEKGTraining(trainingType);
		}
	}

	/**
	 * Records isShowResult even when the session has already stopped, which lets a later call
	 * change whether the final callback shows a result. The timer of the current mode's fragment
	 * is always stopped.
	 */
	public void stopEKG(boolean isShowResult) {

		this.isShowResult = isShowResult;

		if (!isStopEKG) {
			isStopEKG = true;
			isShowingEKGData = false;
			WalkingSdkManager.instance().stopMitacEKG();
		}

		if (isMeasure) {
			mitacEKGMeasureFragment.stopTimer();
		} else {
			mitacEKGTrainingFragment.stopTimer();
		}
	}

	public void showEKGRecords() {
		showMainFragment(mitacEKGRecordGuideFragment, "MitacEKGRecordGuideFragment");
	}

	public void showTutorial() {
		showMainFragment(mitacEKGTutorialFragment, "MitacEKGTutorialFragment");
	}

	/**
	 * Returns true only when the wristband is connected and the selected device type is MITAC.
	 * Otherwise it shows a dialog and returns false.
	 */
	public boolean checkIsMitac() {
		boolean isMitac = false;
		DeviceType devicdType = getSelectedDeviceType();
		if (devicdType != null) {
			switch (devicdType) {
			case MITAC:
				isMitac = true;
				break;
			}
		}
		if (getConnectionState() != WristbandInterface.STATE_CONNECTED || !isMitac) {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(R.string.ekg_failed_warning_title);
			builder.setMessage(R.string.ekg_is_not_mitac_message);
			builder.setPositiveButton(R.string.confirm, null);
			builder.show();
			return false;
		} else {
			return true;
		}
	}

	public DeviceType getSelectedDeviceType() {
		// Only the two known main activity types are supported. Any other activity yields null,
		// which makes checkIsMitac fail.
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getSelectedDeviceType();
		} else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity) {
			return ((com.zenmeria.IDT_Wristband.MainActivity) activity).getSelectedDeviceType();
		} else {
			return null;
		}
	}

	private void vibrator() {
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		// Vibrates for 2000 ms when a result is shown.
		vibrator.vibrate(2000);
	}

	public int getConnectionState() {
		if (activity instanceof MainActivity) {
			return ((MainActivity) activity).getConnectionState();
		} else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity) {
			return ((com.zenmeria.IDT_Wristband.MainActivity) activity).getConnectionState();
		} else {
			// Any other activity type gives -1.
			return -1;
		}
	}

	/**
	 * Does nothing for activities other than the two known main activity types.
	 */
	public void showToast(String message) {
		if (activity instanceof MainActivity) {
			((MainActivity) activity).showToast(message);
		} else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity) {
			((com.zenmeria.IDT_Wristband.MainActivity) activity).showToast(message);
		}
	}

	/**
	 * Shared by the measurement and training callbacks. It holds the arrival time of the previous
	 * sample.
	 */
	long startTime = 0l;
	boolean isStart = false;

	/**
	 * Guest mode replaces the profile age in measurements and keeps measurement results from being
	 * stored.
	 */
	public void setGuestMode(boolean isGuestMode) {
		this.isGuestMode = isGuestMode;
	}

	public boolean isGuestMode() {
		return isGuestMode;
	}

	public void setGuestAge(int guestAge) {
		this.guestAge = guestAge;
	}

	public int getGuestAge() {
		return guestAge;
	}

	public boolean isMeasure() {
		return isMeasure;
	}
}
