/*
 * Runs a two-minute EKG measurement screen. A 50 ms Timer task counts currentTime down, drives the
 * progress bar and the mm:ss label, and redraws the heart-rate view. refreshEKGData takes each
 * reading, records it and decides whether to call stopEKG(true) or stopEKG(false). If no reading
 * arrives for 8 seconds, the task shows a warning; when the countdown passes zero, it marks the
 * measurement finished and stops. A reading more than 20 above the stored average opens a fading
 * popup, which a second one-second timer closes after five ticks. onResume starts the countdown
 * and onDetach cancels both timers.
 */
package com.zenmeria.WristbandSDK;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.wristband.MitacHRVEKG;
import com.zenmeria.walking.sdk.wristband.WristbandDevice;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MitacEKGMeasureFragment extends BaseFragment implements ConnectionStateHandler {
    public final static String TAG = "MitacEKGMeasureFragment";

    /**
     * Milliseconds without a reading before the timer task calls showEKGWarning(true).
     */
    private static final int MEASURE_WARNING_TIMEOUT = 8000;

    private TextView timeValueView;
    private TextView heartRateTxt;
    private ProgressBar progressBar;
    private View warningPopupLayout;

    private View stop_measure_view;
    private View continue_measure_view;
    private TextView continue_measure_txt;

    /**
     * Static, so every instance shares it. It is also the progress bar maximum, so progress
     * (ekgTime - currentTime) runs from 0 to 120000.
     */
    private static int ekgTime = 120 * 1000; // 2 minute
    /**
     * Decremented on the Timer thread and read in UI runnables, hence volatile. resetTime and
     * stopTimer set it back to ekgTime.
     */
    private volatile int currentTime = ekgTime;
    /**
     * Each tick subtracts this from currentTime, so a full run is 120000 / 50 = 2400 ticks.
     */
    private int scheduleTimePeriod = 50;

    private Timer mTimer;
    private Timer mHeartRateTimer;
    /**
     * While true, ticks return without counting down. stopTimer and onDetach set it; startTimer
     * clears it.
     */
    private volatile boolean pauseTimeFlag = false;
    /**
     * A value of 0 disables the no-data check. It is set when the timer starts and on each
     * reading.
     */
    private long lastGetEKGDataTime = 0;
    /**
     * A value of 0 or less disables the high-rate popup.
     */
    private int heartRateAvg = 0;
    private MitacHRVEKG _lastMitacHRVEKGData = null;
    private ArrayList<MitacHRVEKG> _measureHistory = new ArrayList<MitacHRVEKG>();
    /**
     * Set only when the countdown passes zero. refreshEKGData calls stopEKG(true) only if this is
     * set.
     */
    private boolean _measureFinish = false;
    /**
     * Seconds shown on the continue button. HeartRateTimerTask counts it down and
     * stopHeartRateTimer restores 5.
     */
    private long continueSecond = 5;
    /**
     * Lets the high-rate popup appear once per attachment: it is cleared when the popup is shown
     * and set again in onDetach.
     */
    private boolean isShowRateHighWarning = true;
    /**
     * Lets hideHeartRateHighWarning fade out only a popup that is actually showing.
     */
    private boolean isShowingWarning = false;
    int index = 0;

    private EKGHeartRateView ekgHeartRateView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        GoogleAnalyticsHandler.instance().visitScreen("qi_heartrate_measure");
        View v = inflater.inflate(R.layout.mitac_ekg_measure_fragment1, container, false);
        v.setKeepScreenOn(true);
        timeValueView = (TextView) v.findViewById(R.id.time_value);
        heartRateTxt = (TextView) v.findViewById(R.id.heart_rate_value);
        progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
        // Progress units are milliseconds of elapsed measurement.
        progressBar.setMax(ekgTime);
        warningPopupLayout = v.findViewById(R.id.heartrate_hight_warning_layout);
        ekgHeartRateView = (EKGHeartRateView) v.findViewById(R.id.heart_rate_view);

        TextView tv = (TextView) v.findViewById(R.id.app_topic);
        if (isGuestMode()) {
            tv.setText(getString(R.string.ekg_measure_menu) + getString(R.string.ekg_guest));
        } else {
            tv.setText(R.string.ekg_measure_menu);
        }

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        // Back cancels the popup countdown and restores currentTime before stopping the EKG and
        // calling skipToEKGMain.
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopHeartRateTimer();
                resetTime();
                stopEKG(false);
                skipToEKGMain();
            }
        });

        // The baseline is read once per view creation; refreshEKGData compares every reading
        // against it.
        heartRateAvg = WalkingSdkManager.instance().getHeartRateAvg();
        stop_measure_view = v.findViewById(R.id.stop_measure_view);
        continue_measure_view = v.findViewById(R.id.continue_measure_view);
        continue_measure_txt = (TextView) v.findViewById(R.id.continue_measure_txt);
        // ekg_continue is a format string that takes the seconds left, 5 at this point.
        continue_measure_txt.setText(String.format(getResources().getString(R.string.ekg_continue), continueSecond));
        stop_measure_view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopHeartRateTimer();
                resetTime();
                stopEKG(false);
                skipToEKGMain();
            }
        });
        continue_measure_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This hides the popup early; the popup countdown keeps ticking until it reaches
                // zero and cancels itself.
                hideHeartRateHighWarning();
            }
        });
        return v;
    }

    /**
     * Finds the UUID of the latest wristband by matching its address against the SDK device list.
     * It returns null if there is no latest device, the list is null or nothing matches.
     */
    private String getUUID() {
        WristbandAppHelper helper = new WristbandAppHelper(getActivity());
        WristbandDevice latestDevice = helper.GetLatestDeviceInfo();

        if (latestDevice != null) {
            List<Device> list = WalkingSdkManager.instance().getDeviceList();
            if (list != null) {
                for (Device device : list) {
                    if (latestDevice.getDeviceAddress().equals(device.getAddress())) {
                        return device.getUuid();
                    }
                }
            }
        }
        return null;
    }

    private void startHeartRateTimer() {
        // Cancelling first keeps only one countdown running. The first tick fires at once, then
        // one every second.
        stopHeartRateTimer();
        mHeartRateTimer = new Timer();
        mHeartRateTimer.schedule(new HeartRateTimerTask(), 0, 1000);
    }

    private void stopHeartRateTimer() {
        // Restoring 5 here makes the next popup start its countdown from 5.
        continueSecond = 5;
        if (mHeartRateTimer != null) {
            mHeartRateTimer.cancel();
            mHeartRateTimer = null;
        }
    }

    /**
     * The popup is skipped in guest mode and after it has been shown once. Alpha is set to 0
     * before VISIBLE so it fades in from transparent over 1 s.
     */
    private void showHeartRateHighWarning() {
        if (isShowRateHighWarning && !isGuestMode()) {
            isShowRateHighWarning = false;
            isShowingWarning = true;
            warningPopupLayout.clearAnimation();
            warningPopupLayout.setAlpha(0f);
            warningPopupLayout.setVisibility(View.VISIBLE);
            ObjectAnimator anim = ObjectAnimator.ofFloat(warningPopupLayout, "alpha", 0f, 1f).setDuration(1000);
            anim.start();
            startHeartRateTimer();
        }
    }

    /**
     * The fade-out waits 200 ms, runs for 1 s, and then onAnimationEnd makes the view INVISIBLE
     * with alpha 0.
     */
    private void hideHeartRateHighWarning() {
        if (isShowingWarning) {
            isShowingWarning = false;
            ObjectAnimator anim = ObjectAnimator.ofFloat(warningPopupLayout, "alpha", 1f, 0f).setDuration(1000);
            anim.setStartDelay(200);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator arg0) {
                }

                @Override
                public void onAnimationRepeat(Animator arg0) {
                }

                @Override
                public void onAnimationEnd(Animator arg0) {
                    warningPopupLayout.setAlpha(0f);
                    warningPopupLayout.setVisibility(View.INVISIBLE);
                    warningPopupLayout.clearAnimation();
                }

                @Override
                public void onAnimationCancel(Animator arg0) {
                }
            });
            anim.start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        startTimer();
        hideHeartRateHighWarning();
    }

    /**
     * History and the finish flag are cleared on each resume. A Timer is created only if none
     * exists, and currentTime is not reset here, so a paused countdown resumes where it stood.
     */
    private void startTimer() {
        _measureFinish = false;
        _measureHistory.clear();
        lastGetEKGDataTime = System.currentTimeMillis();
        if (mTimer == null) {
            progressBar.setProgress(0);
            mTimer = new Timer();
            mTimer.schedule(new EkgProgressTimeTask(), 0, scheduleTimePeriod);
        }
        pauseTimeFlag = false;
    }

    /**
     * Synchronized with the tick's decrement so a reset never interleaves with it.
     */
    public synchronized void resetTime() {
        currentTime = ekgTime;
    }

    /**
     * Setting lastGetEKGDataTime to 0 turns off the no-data check until the next start or reading.
     */
    public synchronized void stopTimer() {
        currentTime = ekgTime;
        pauseTimeFlag = true;
        lastGetEKGDataTime = 0;
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        synchronized (this) {
            pauseTimeFlag = true;
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
        stopHeartRateTimer();
        isShowRateHighWarning = true;
    }

    /**
     * Null readings, and readings that arrive while the fragment is not visible, are ignored. For
     * example, with an average of 70, a reading of 91 is 21 over and opens the popup, while 90
     * does not.
     */
    public void refreshEKGData(MitacHRVEKG ekgData) {
        if (isVisible() && ekgData != null) {
            Logger.warning("Id:" + ekgData.getId() + " AnsAge:" + ekgData.getAnsAge() + " Balance:"
                    + ekgData.getBalance() + " Energy:" + ekgData.getEnergy() + " FinalRRInterval:"
                    + ekgData.getFinalRRInterval() + " Qi:" + ekgData.getQi() + " RrInterval:"
                    + ekgData.getRrInterval() + " Stress:" + ekgData.getStress() + " Heartrate:"
                    + ekgData.getHeartRate());
            _lastMitacHRVEKGData = ekgData;
            _measureHistory.add(ekgData);
            lastGetEKGDataTime = System.currentTimeMillis();

            heartRateTxt.setText(String.format("%s", ekgData.getHeartRate()));

            if (heartRateAvg > 0) {
                if (ekgData.getHeartRate() - heartRateAvg > 20) {
                    showHeartRateHighWarning();
                }
            }

            // A reading without FinalRRInterval is only displayed and stored; only one that
            // carries it ends the measurement below.
            if (_lastMitacHRVEKGData.getFinalRRInterval() == null) {
                return;
            }

            Logger.warning("=====Measuring history=====");
            for (int nI = 0; nI < _measureHistory.size(); nI++) {
                MitacHRVEKG mHistory = _measureHistory.get(nI);
                Logger.warning("[" + nI + "] Id:" + mHistory.getId() + " AnsAge:" + mHistory.getAnsAge() + " Balance:"
                        + mHistory.getBalance() + " Energy:" + mHistory.getEnergy() + " FinalRRInterval:"
                        + mHistory.getFinalRRInterval() + " Qi:" + mHistory.getQi() + " RrInterval:"
                        + mHistory.getRrInterval() + " Stress:" + mHistory.getStress() + " Heartrate:"
                        + mHistory.getHeartRate());
            }
            Logger.warning("=====Measuring history=====");

            // Only a positive Qi after a completed countdown counts as success. Any other final
            // reading stops the EKG with false and shows the warning on the UI thread.
            if (_lastMitacHRVEKGData.getQi() > 0 && _measureFinish) {
                stopEKG(true);
            } else {
                stopEKG(false);
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        showEKGWarning(false);
                    }
                });
            }
        }
    }

    /**
     * Runs on the Timer thread and hands every view update except setProgress to the UI thread.
     */
    private class EkgProgressTimeTask extends TimerTask {

        @Override
        public void run() {
            // Uses the same lock as resetTime and stopTimer, so the pause check and the decrement
            // see a consistent state.
            synchronized (MitacEKGMeasureFragment.this) {
                if (pauseTimeFlag) {
                    return;
                }
                currentTime -= scheduleTimePeriod;
            }
            progressBar.setProgress(ekgTime - currentTime);

            if (getActivity() != null) {
                // For example, with the last reading at time t, the warning appears on the first
                // tick at or after t + 8000. Returning here skips the label update and the finish
                // check for that tick.
                if (lastGetEKGDataTime != 0 && (System.currentTimeMillis() - lastGetEKGDataTime >= MEASURE_WARNING_TIMEOUT)) {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            showEKGWarning(true);
                        }
                    });
                    return;
                } else {
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (ekgHeartRateView != null) {
                                ekgHeartRateView.postInvalidate();
                            }
                        }
                    });

                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // minutes holds whole minutes and seconds the remaining seconds: 65000 ms
                            // gives 01:05.
                            int minutes = currentTime / (60 * 1000);
                            int seconds = (currentTime - minutes * (60 * 1000)) / 1000;
                            String finalMinutes;
                            String finalSeconds;
                            // Pads each part to two digits, so 9 seconds shows as 09.
                            if (minutes < 10) {
                                finalMinutes = "0" + minutes;
                            } else {
                                finalMinutes = "" + minutes;
                            }

                            if (seconds < 10) {
                                finalSeconds = "0" + seconds;
                            } else {
                                finalSeconds = "" + seconds;
                            }
                            timeValueView.setText(String.format("%s:%s", finalMinutes, finalSeconds));
                        }
                    });
                }
            }

            // The test is "< 0", not "<= 0", so finishing happens one tick after reaching zero:
            // the 2400th tick gives 0 and the 2401st gives -50. stopTimer then resets currentTime
            // and cancels this timer from inside its own task.
            if (currentTime < 0) {
                _measureFinish = true;
                stopTimer();
                stopEKG(false);
            }
        }
    }

    /**
     * Each tick shows continueSecond and then decrements it, so the text reads 5, 4, 3, 2, 1. On
     * the sixth tick the value is 0, and the task stops the timer and hides the popup.
     */
    private class HeartRateTimerTask extends TimerTask {

        @Override
        public void run() {
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (!isDetached()) {
                                if (continueSecond == 0) {
                                    stopHeartRateTimer();
                                    hideHeartRateHighWarning();
                                } else {
                                    continue_measure_txt.setText(String.format(getResources().getString(
                                            R.string.ekg_continue), continueSecond));
                                    continueSecond--;
                                }
                            }

                        } catch (IllegalStateException e) {
                        }
                    }
                });
            }
        }
    }

    /**
     * Connection-state changes do not affect the measurement.
     */
    @Override
    public void onDeviceConnected(String uuid) {
    }

    @Override
    public void onDeviceConnecting() {
    }

    @Override
    public void onDeviceDisconnected() {
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
    }
}
