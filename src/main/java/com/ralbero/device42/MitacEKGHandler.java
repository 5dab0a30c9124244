/*
 * Drives a wristband EKG session, either a one-off measurement or a paced training at level 6, 7
 * or 8, and swaps the matching fragments into the host activity's main container. A start method
 * resets the session flags, posts a guide message to a Handler-based state machine and starts the
 * SDK with two callbacks: one for live samples and one for the final result. Live samples feed
 * lead-off and timing messages into the handler until startShowEKGData flips the session into its
 * data-showing phase. After that, samples refresh the measure or training fragment. stopEKG ends
 * the stream, and the final callback then shows, and may store, the result only when stopEKG was
 * called with true.
 */
package com.ralbero.device42;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Service;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.WristbandSDK.MitacCPCEKGRecord;
import com.zenmeria.WristbandSDK.MitacEKGGuideFragment;
import com.zenmeria.WristbandSDK.MitacEKGMeasureFragment;
import com.zenmeria.WristbandSDK.MitacEKGRecordGuideFragment;
import com.zenmeria.WristbandSDK.MitacEKGRecordListFragment;
import com.zenmeria.WristbandSDK.MitacEKGResultFragment;
import com.zenmeria.WristbandSDK.MitacEKGResultTipsFragment;
import com.zenmeria.WristbandSDK.MitacEKGTrainingFragment;
import com.zenmeria.WristbandSDK.MitacEKGTrainingLevelFragment;
import com.zenmeria.WristbandSDK.MitacEKGTutorialFragment;
import com.zenmeria.WristbandSDK.MitacEKGWarningFragment;
import com.zenmeria.WristbandSDK.MitacHRVEKGRecord;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG.TrainingType;
import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.zenmeria.walking.sdk.wristband.WristbandInterface;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Holds per-session state in plain fields that the SDK callbacks, the UI-thread runnables and the
 * handler all read and write; the shown code adds no synchronization between them.
 */
public class MitacEKGHandler {
    /**
     * Message codes for ekgProgressHandler. Several are also stored in ekgStatus so later steps
     * can tell which screen is current.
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
     * Static, so every handler instance shares and reuses these fragment objects; arguments set on
     * one carry over to the next time it is shown.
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
     * True until a start method clears it. While true, live samples are dropped and the pre-start
     * lead-off polling stops.
     */
    private boolean isStopEKG = true;
    private boolean isShowingEKGData = false;
    /**
     * Used in place of the stored birthday age only for measurements in guest mode; training
     * always uses getAge.
     */
    private int guestAge = 30;
    private boolean isGuestMode = false;
    private MitacEKGTutorialFragment mitacEKGTutorialFragment = new MitacEKGTutorialFragment();

    private Activity activity;
    /**
     * Last state message the handler acted on; 0 before any session.
     */
    private int ekgStatus = 0;
    private boolean isLeadOff = false;
    /**
     * Reset both when the guide appears and at each lead-off, so the 4-second wait before the
     * ready count restarts from either event.
     */
    private long leadOffTime = 0;
    private boolean isMeasure = false;
    /**
     * Set by every stopEKG call and read by the final-result callbacks, so stopEKG(false)
     * suppresses the result screen.
     */
    private boolean isShowResult = false;

    /**
     * Remembered so continueShowEKGData can restart training at the same level.
     */
    private TrainingType trainingType = TrainingType.TRAINING_LEVEL_6;

    public MitacEKGHandler(Activity _activity) {
        activity = _activity;
    }

    /**
     * Adds rather than replaces, so the warning sits in its own container on top of the main
     * fragment. isContinue true is used for a lead-off during data display; false is used after
     * the session has already been stopped.
     */
    public void showEKGWarning(boolean isContinue) {
        final FragmentManager fm = activity.getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final FragmentManager fg2 = activity.getFragmentManager();
        fg2.beginTransaction();
        MitacEKGWarningFragment warning = new MitacEKGWarningFragment();
        warning.setIsContinue(isContinue);
        ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.add(R.id.ekg_warning_fragment, warning);
        ft.commitAllowingStateLoss();
    }

    /**
     * Commits even when no warning is found, giving an empty transaction in that case.
     */
    public void hideEKGWarning() {
        final FragmentManager fm = activity.getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final FragmentManager fg2 = activity.getFragmentManager();
        fg2.beginTransaction();
        Fragment warning = fm.findFragmentById(R.id.ekg_warning_fragment);
        if (warning != null) {
            ft.setTransitionStyle(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.remove(warning);
        }
        ft.commitAllowingStateLoss();
    }

    /**
     * Replace swaps out whatever is in the main container. commitAllowingStateLoss avoids an
     * exception when the activity state has already been saved, at the cost that such a change may
     * not survive a restore.
     */
    public void showMainFragment(Fragment fragment, String tag) {
        final FragmentManager fm = activity.getFragmentManager();
        final FragmentTransaction ft = fm.beginTransaction();
        final FragmentManager fg2 = activity.getFragmentManager();
        fg2.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.replace(R.id.main_fragment, fragment, tag);
        ft.commitAllowingStateLoss();
    }

    /**
     * State machine for the pre-measurement flow. The no-arg Callback constructor binds it to the
     * looper of the thread that builds this object. Messages sent from SDK callbacks therefore run
     * on that thread.
     */
    private Handler ekgProgressHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // Both fragments get resetTime here because which one is used is only known from
                // isMeasure later on.
                case EKG_SHOW_GUIDE:
                    ekgStatus = EKG_SHOW_GUIDE;
                    mitacEKGGuideFragment.setTitle(isMeasure ? R.string.ekg_measure_menu : R.string.ekg_training_menu);
                    showMainFragment(mitacEKGGuideFragment, "MitacEKGGuideFragment");
                    mitacEKGMeasureFragment.resetTime();
                    mitacEKGTrainingFragment.resetTime();
                    // Starts the quiet-period clock that the lead-off check compares against.
                    leadOffTime = System.currentTimeMillis();

                    ekgProgressHandler.sendEmptyMessage(EKG_CHECK_LEADOFF_BEFORE_START);
                    break;
                // Polls every 500 ms until the electrodes have stayed on for more than 4 s. For
                // example, with leadOffTime at t=0, a check at t=2.0 s gives 2.0 <= 4 and
                // re-posts; a check at t=4.5 s sends EKG_SHOW_READY. After a stop, isStopEKG is
                // true and the loop ends.
                case EKG_CHECK_LEADOFF_BEFORE_START:
                    if (!isStopEKG) {
                        if (isLeadOff || (System.currentTimeMillis() - leadOffTime) / 1000.0 <= 4) {
                            ekgProgressHandler.sendEmptyMessageDelayed(EKG_CHECK_LEADOFF_BEFORE_START, 500);
                        } else {
                            ekgProgressHandler.sendEmptyMessage(EKG_SHOW_READY);
                        }
                    }
                    break;
                // Can arrive both from the polling loop and from live samples. The ekgStatus guard
                // makes the algorithm restart and the ready countdown happen once per entry into
                // this state.
                case EKG_SHOW_READY:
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
                // A lead-off during the ready countdown aborts the session and shows the
                // non-continue warning. In the guide phase it only resets leadOffTime, which
                // extends the wait.
                case EKG_LEAD_OFF_TRUE:
                    isLeadOff = true;
                    leadOffTime = System.currentTimeMillis();
                    if (ekgStatus == EKG_SHOW_READY) {
                        mitacEKGGuideFragment.stopReadyCount();
                        stopEKG(false);
                        showEKGWarning(false);
                    }
                    break;
                case EKG_LEAD_OFF_FALSE:
                    isLeadOff = false;
                    break;
                // Setting ekgStatus here lets the live callbacks skip re-posting this message
                // while the warning is already up.
                case EKG_SHOW_LEADFOFF_WARNING:
                    ekgStatus = EKG_SHOW_LEADFOFF_WARNING;
                    showEKGWarning(true);
                    break;
            }
            // Returning false also lets Handler.handleMessage run, which does nothing unless
            // overridden.
            return false;
        }
    });

    /**
     * Time of the previous live sample, reset at session start. It is used to measure the gap
     * between callbacks.
     */
    long startTime = 0;
    boolean isStart = false;

    /**
     * Looks up the SDK device whose address equals the latest saved wristband. Returns null when
     * there is no saved device, no list or no match; the result is stored as the record's uuid.
     */
    private String getUUID() {
        WristbandAppHelper wa = new WristbandAppHelper(activity);
        WristbandDevice wd = wa.GetLatestDeviceInfo();
        if (wd != null) {
            List<Device> list = WalkingSdkManager.instance().getDeviceList();
            if (list != null) {
                for (Device d : list) {
                    if (wd.getDeviceAddress().equals(d.getAddress())) {
                        return d.getUuid();
                    }
                }
            }
        }
        return null;
    }

    /**
     * Does nothing but show a toast unless the host activity reports a connected wristband.
     */
    public void startEKGMeasure() {
        if (getConnectionState() != WristbandInterface.STATE_CONNECTED) {
            showToast(activity.getString(R.string.wristband_setting_not_arround_wristband));
            return;
        }

        isMeasure = true;
        isLeadOff = false;
        isStopEKG = false;
        isShowingEKGData = false;
        ekgProgressHandler.sendEmptyMessage(EKG_SHOW_GUIDE);
        isStart = false;
        startTime = System.currentTimeMillis();

        // Falls back to 40 when the age is 0 or negative. That covers a missing or unparsable
        // birthday, and also a guest age that is not positive.
        int age = getAge();
        if (isGuestMode) {
            age = guestAge;
        }
        if (age <= 0) {
            age = 40;
        }
        // The first callback receives live samples and the second receives the final result. Both
        // may stop the session and show the non-continue warning on an error code.
        WalkingSdkManager.instance().startMitacMeasureEkg(age, new WristbandCallBack<MitacHRVEKG>() {
            @Override
            public void callback(int errorCode, MitacHRVEKG ekg) {
                // A sample passes when there is no error and it is either null or successful. A
                // null sample is then ignored by the inner check.
                if (errorCode == 0 && (ekg == null || ekg.isSuccess())) {
                    if (!isStopEKG && ekg != null) {
                        Logger.log("leadoff:" + ekg.isLeadoff() + ",heart:" + ekg.getHeartRate());
                        long currentTime = System.currentTimeMillis();
                        // Seconds since the previous callback. For example, samples at 1000 ms and
                        // 1700 ms give 0.7.
                        float inteval = (float) (currentTime - startTime) / 1000.0f;
                        startTime = currentTime;
                        Logger.log("inteval time:" + inteval);
                        // Before startShowEKGData, samples only report lead-off state to the
                        // handler and can trigger the ready countdown.
                        if (!isShowingEKGData) {
                            if (ekg.isLeadoff()) {
                                ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_TRUE);
                            } else {
                                ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_FALSE);
                                // A gap over 0.5 s between electrode-on samples also sends ready.
                                // For example, a 0.7 s gap sends it, while 0.3 s waits for the
                                // 4-second poll.
                                if (inteval > 0.5) {
                                    ekgProgressHandler.sendEmptyMessage(EKG_SHOW_READY);
                                }
                            }
                        } else {
                            // During data display, a lead-off shows the continue warning once,
                            // because ekgStatus becomes EKG_SHOW_LEADFOFF_WARNING.
                            if (ekg.isLeadoff()) {
                                if (ekgStatus != EKG_SHOW_LEADFOFF_WARNING) {
                                    ekgProgressHandler.sendEmptyMessage(EKG_SHOW_LEADFOFF_WARNING);
                                }
                            } else {
                                // Fragment refresh runs on the UI thread. Posting EKG_SHOW_MEASURE
                                // again after a warning swaps the measure fragment back in and
                                // hides the warning.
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
                } else {
                    if (errorCode != 0) {
                        Logger.log("error code:" + errorCode);
                    } else {
                        Logger.log("EKG Ttraining failed!");
                    }
                    stopEKG(false);
                    showEKGWarning(false);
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
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mitacEKGMeasureFragment.refreshEKGData(ekg);
                                // The result is shown only when stopEKG(true) preceded this
                                // callback.
                                if (isShowResult) {
                                    com.zenmeria.walking.sdk.data.MitacHRVEKG mitacHRVEKG = null;
                                    // Stores the measurement only outside guest mode, while the
                                    // measure screen is current and the result is successful.
                                    if (!isGuestMode() && ekgStatus == EKG_SHOW_MEASURE && ekg.isSuccess()) {
                                        // A non-negative insert result means the row was stored.
                                        // The last stored record is then read back so the result
                                        // screen shows the saved copy; otherwise it is built from
                                        // the raw SDK object.
                                        if (WalkingSdkManager.instance().insertMitacHRV(transformEKG(ekg)) > -1) {
                                            mitacHRVEKG = WalkingSdkManager.instance().getLastMitacHRV();
                                        }
                                    }
                                    MitacHRVEKGRecord mitacHRVEKGRecord;
                                    if (mitacHRVEKG != null) {
                                        mitacHRVEKGRecord = new MitacHRVEKGRecord(mitacHRVEKG);
                                    } else {
                                        mitacHRVEKGRecord = new MitacHRVEKGRecord(ekg);
                                    }
                                    vibrator();
                                    showEKGResultFormRecord(mitacHRVEKGRecord, "", "measure_record", false);
                                }
                            }
                        });
                    }
                }
            }
        });
    }

    /**
     * Reads "birthday" as yyyy-MM-dd from shared preferences. Returns 0 when the key is absent or
     * the text does not parse, since the ParseException is only logged.
     */
    private int getAge() {
        int age = 0;
        String birthday = activity.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE)
                .getString("birthday", null);
        if (birthday != null) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd");
            try {
                Date date = fmt.parse(birthday);
                age = com.zenmeria.walking.sdk.util.Util.getAge(date);

            } catch (ParseException e) {
                Logger.error(e);
            }
        }
        return age;
    }

    /**
     * Copies a measurement result into the storage type and attaches the device uuid from getUUID.
     */
    private com.zenmeria.walking.sdk.data.MitacHRVEKG transformEKG(MitacHRVEKG mitacEkg) {
        com.zenmeria.walking.sdk.data.MitacHRVEKG ekg = new com.zenmeria.walking.sdk.data.MitacHRVEKG();

        ekg.setAnsAge(mitacEkg.getAnsAge());
        ekg.setBalance(mitacEkg.getBalance());
        ekg.setEnergy(mitacEkg.getEnergy());
        ekg.setHeartRate(mitacEkg.getHeartRate());
        ekg.setStress(mitacEkg.getStress());
        ekg.setSuccess(mitacEkg.isSuccess());
        ekg.setQi(mitacEkg.getQi());
        ekg.setUuid(getUUID());
        // Joins RR intervals with commas, for example {812, 790, 805} becomes "812,790,805". A
        // null or empty array leaves the field unset.
        int[] rrIntervals = mitacEkg.getFinalRRInterval();
        if (rrIntervals != null) {
            if (rrIntervals.length > 0) {
                StringBuilder sb = new StringBuilder();
                boolean flag = false;
                for (int val : rrIntervals) {
                    if (!flag) {
                        sb.append(val);
                        flag = true;
                    } else {
                        sb.append(",").append(val);
                    }
                }
                ekg.setFinalRRInterval(sb.toString());
            }
        }
        return ekg;
    }

    /**
     * Same copy as above for a training result, with the level taken from the TrainingType value.
     */
    private com.zenmeria.walking.sdk.data.MitacCPCEKG transformEKG(MitacCPCEKG mitacEkg, TrainingType type) {
        com.zenmeria.walking.sdk.data.MitacCPCEKG ekg = new com.zenmeria.walking.sdk.data.MitacCPCEKG();

        ekg.setAnsAge(mitacEkg.getAnsAge());
        ekg.setBalance(mitacEkg.getBalance());
        ekg.setCatchUp(mitacEkg.getCatchUp());
        ekg.setEnergy(mitacEkg.getEnergy());
        ekg.setGoodCount(mitacEkg.getGoodCount());
        ekg.setHeartRate(mitacEkg.getHeartRate());
        ekg.setInterval(mitacEkg.getInterval());
        ekg.setLevel(type.getValue());
        ekg.setMatching(mitacEkg.getMatching());
        ekg.setPerfectCount(mitacEkg.getPerfectCount());
        ekg.setPoorCount(mitacEkg.getPoorCount());
        ekg.setQi(mitacEkg.getQi());
        ekg.setScore(mitacEkg.getScore());
        ekg.setStress(mitacEkg.getStress());
        ekg.setSuccess(mitacEkg.isSuccess());
        ekg.setUuid(getUUID());
        int[] rrIntervals = mitacEkg.getFinalRRInterval();
        if (rrIntervals != null) {
            if (rrIntervals.length > 0) {
                StringBuilder sb = new StringBuilder();
                boolean flag = false;
                for (int val : rrIntervals) {
                    if (!flag) {
                        sb.append(val);
                        flag = true;
                    } else {
                        sb.append(",").append(val);
                    }
                }
                ekg.setFinalRRInterval(sb.toString());
            }
        }
        return ekg;
    }

    /**
     * Only shows the level picker; a session starts through the overload that takes a
     * TrainingType.
     */
    public void startEKGTraining() {
        if (getConnectionState() != WristbandInterface.STATE_CONNECTED) {
            showToast(activity.getString(R.string.wristband_setting_not_arround_wristband));
            return;
        }
        showMainFragment(mitacEKGTrainingLevelFragment, "MitacEKGTrainingLevelFragment");
    }

    /**
     * Mirrors startEKGMeasure but always uses the stored birthday age and tells the training
     * fragment which level number to display.
     */
    public void startEKGTraining(final TrainingType type) {
        if (getConnectionState() != WristbandInterface.STATE_CONNECTED) {
            showToast(activity.getString(R.string.wristband_setting_not_arround_wristband));
            return;
        }
        isMeasure = false;
        isLeadOff = false;
        isStopEKG = false;
        isShowingEKGData = false;
        trainingType = type;
        ekgProgressHandler.sendEmptyMessage(EKG_SHOW_GUIDE);
        // Maps levels 6, 7 and 8 to their numbers; any other type keeps 6.
        int eventTrainingNumber = 6;
        if (type == TrainingType.TRAINING_LEVEL_6) {
            eventTrainingNumber = 6;
        } else if (type == TrainingType.TRAINING_LEVEL_7) {
            eventTrainingNumber = 7;
        } else if (type == TrainingType.TRAINING_LEVEL_8) {
            eventTrainingNumber = 8;
        }
        mitacEKGTrainingFragment.setTrainingNumber(eventTrainingNumber);
        int age = getAge();
        if (age <= 0) {
            age = 40;
        }
        startTime = System.currentTimeMillis();
        // Live-sample handling matches the measure flow, except that it switches to and refreshes
        // the training fragment.
        WalkingSdkManager.instance().startMitacTrainingEKG(age, type, new WristbandCallBack<MitacCPCEKG>() {
            @Override
            public void callback(int errorCode, MitacCPCEKG ekg) {
                if (errorCode == 0 && (ekg == null || ekg.isSuccess())) {
                    if (!isStopEKG && ekg != null) {
                        Logger.log("leadoff:" + ekg.isLeadoff() + ",heart:" + ekg.getHeartRate());
                        long currentTime = System.currentTimeMillis();
                        float inteval = (float) (currentTime - startTime) / 1000.0f;
                        startTime = currentTime;
                        Logger.log("inteval time:" + inteval);
                        if (!isShowingEKGData) {
                            if (ekg.isLeadoff()) {
                                ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_TRUE);
                            } else {
                                ekgProgressHandler.sendEmptyMessage(EKG_LEAD_OFF_FALSE);
                                if (inteval > 0.5) {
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
                } else {
                    if (errorCode != 0) {
                        Logger.log("error code:" + errorCode);
                    } else {
                        Logger.log("EKG Ttraining failed!");
                    }
                    stopEKG(false);
                    showEKGWarning(false);
                }
            }
        }, new WristbandCallBack<MitacCPCEKG>() {
            @Override
            public void callback(int errorCode, MitacCPCEKG ekg) {
                // Final training result: errors stop the session and show the warning; otherwise
                // nothing happens unless stopEKG(true) was called.
                if (errorCode != 0) {
                    Logger.log("error code:" + errorCode);
                    stopEKG(false);
                    showEKGWarning(false);
                } else {
                    if (ekg != null) {
                        if (isShowResult) {
                            // Vibrates and opens the result screen. The level number is recomputed
                            // from the captured type with the same 6 default.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    int level = 6;
                                    if (type == TrainingType.TRAINING_LEVEL_6) {
                                        level = 6;
                                    } else if (type == TrainingType.TRAINING_LEVEL_7) {
                                        level = 7;
                                    } else if (type == TrainingType.TRAINING_LEVEL_8) {
                                        level = 8;
                                    }
                                    vibrator();
                                    showEKGResultFormRecord(new MitacCPCEKGRecord(ekg, level), "", "training_record_type", false);
                                }
                            });
                            // Posted after the result runnable, so it runs second. ekgStatus is
                            // still EKG_SHOW_TRAINING because showing the result does not change
                            // it, which lets successful results be stored.
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    if (ekgStatus == EKG_SHOW_TRAINING && ekg.isSuccess()) {
                                        WalkingSdkManager.instance().insertMitacCPC(transformEKG(ekg, type));
                                    }
                                    mitacEKGTrainingFragment.refreshEKGData(ekg);
                                }
                            });
                        }
                    }
                }
            }
        });
    }

    /**
     * Called once the ready countdown ends. From then on, live samples refresh data instead of
     * driving the lead-off handler states.
     */
    public void startShowEKGData() {
        isShowingEKGData = true;
        if (isMeasure) {
            showMainFragment(mitacEKGMeasureFragment, "MitacEKGMeasureFragment");
        } else {
            showMainFragment(mitacEKGTrainingFragment, "MitacEKGTrainingFragment");
        }
    }

    /**
     * The type string is handed to the record list fragment as its "ekgType" argument.
     */
    public void showEKGRecordList(String type) {
        Bundle bundle = new Bundle();
        bundle.putString("ekgType", type);
        mitacEKGRecordListFragment.setArguments(bundle);
        showMainFragment(mitacEKGRecordListFragment, "MitacEKGRecordListFragment");
    }

    /**
     * Wraps the single record in a one-element ArrayList stored under "ekgData".
     * "goBackRecordList" tells the result fragment where to return.
     */
    public void showEKGResultFormRecord(Object object, String ekgType, String showEkgType, boolean isbackList) {
        Bundle bundle = new Bundle();
        ArrayList<Object> datas = new ArrayList<>(1);
        datas.add(object);
        bundle.putString("ekgType", ekgType);
        bundle.putString("showEkgType", showEkgType);
        bundle.putBoolean("goBackRecordList", isbackList);
        bundle.putSerializable("ekgData", datas);
        mitacEKGResultFragment.setArguments(bundle);
        showMainFragment(mitacEKGResultFragment, "MitacEKGResultFragment");
    }

    /**
     * Same bundle as showEKGResultFormRecord, plus the tip "index".
     */
    public void showEKGResultTips(Object object, String ekgType, String showEkgType, int index, boolean isbackList) {
        Bundle bundle = new Bundle();
        ArrayList<Object> datas = new ArrayList<>(1);
        datas.add(object);
        bundle.putString("ekgType", ekgType);
        bundle.putString("showEkgType", showEkgType);
        bundle.putInt("index", index);
        bundle.putBoolean("goBackRecordList", isbackList);
        bundle.putSerializable("ekgData", datas);
        mitacEKGResultTipsFragment.setArguments(bundle);
        showMainFragment(mitacEKGResultTipsFragment, "MitacEKGResultTipsFragment");
    }

    /**
     * Restarts the same mode after a lead-off warning. Stopping first without a result makes the
     * old session's final callback show nothing.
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
     * Safe to call repeatedly. The SDK is stopped only on the first call of a session, while the
     * flag update and timer stop happen every time.
     */
    public void stopEKG(boolean showResult) {
        // Recorded before stopping so the final-result callback sees it.
        isShowResult = showResult;
        if (!isStopEKG) {
            isStopEKG = true;
            isShowingEKGData = false;
            WalkingSdkManager.instance().stopMitacEKG();
        }
        // The timer stopped follows the last started mode.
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
     * Shows an alert and returns false when the wristband is not connected or the selected device
     * type is not DeviceType.MITAC.
     */
    public boolean checkIsMitac() {
        DeviceType type = getSelectedDeviceType();
        boolean isMitac = (type != null && type == DeviceType.MITAC);
        if (getConnectionState() != WristbandInterface.STATE_CONNECTED || !isMitac) {
            AlertDialog.Builder build = new AlertDialog.Builder(activity);
            build.setTitle(R.string.ekg_failed_warning_title);
            build.setMessage(R.string.ekg_is_not_mitac_message);
            build.setPositiveButton(R.string.confirm, null);
            build.show();
            return false;
        }
        return true;
    }

    /**
     * Vibrates for 2000 ms when a result is shown.
     */
    private void vibrator() {
        Vibrator vibrator = (Vibrator) activity.getSystemService(Service.VIBRATOR_SERVICE);
        vibrator.vibrate(2000);
    }

    public void setGuestMode(boolean mode) {
        isGuestMode = mode;
    }

    public boolean isGuestMode() {
        return isGuestMode;
    }

    public void setGuestAge(int age) {
        guestAge = age;
    }

    public int getGuestAge() {
        return guestAge;
    }

    public boolean isMeasure() {
        return isMeasure;
    }

    /**
     * Only the two known host activity types expose the selection; any other activity yields null,
     * which checkIsMitac treats as the wrong device.
     */
    private DeviceType getSelectedDeviceType() {
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getSelectedDeviceType();
        } else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity) {
            return ((com.zenmeria.IDT_Wristband.MainActivity) activity).getSelectedDeviceType();
        }
        return null;
    }

    public void showToast(String s) {
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).showToast(s);
        } else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity) {
            ((com.zenmeria.IDT_Wristband.MainActivity) activity).showToast(s);
        }
    }

    /**
     * Returns -1 for any other host activity, which never equals STATE_CONNECTED, so starts are
     * refused there.
     */
    public int getConnectionState() {
        if (activity instanceof MainActivity) {
            return ((MainActivity) activity).getConnectionState();
        } else if (activity instanceof com.zenmeria.IDT_Wristband.MainActivity) {
            return ((com.zenmeria.IDT_Wristband.MainActivity) activity).getConnectionState();
        }
        return -1;
    }
}
