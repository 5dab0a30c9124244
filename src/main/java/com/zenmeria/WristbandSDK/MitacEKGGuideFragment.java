package com.zenmeria.WristbandSDK;

import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbero.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Tells the user how to hold the wristband while MitacEKGHandler waits for steady contact, then
 * counts 5-4-3-2-1 once the handler calls startReadyCount() and starts the data display.
 */
public class MitacEKGGuideFragment extends BaseFragment implements ConnectionStateHandler {

    private TextView titleView;
    private TextView ekgReadyCountView;
    private Timer timer;

    private int titleId = R.string.ekg_measure_menu;
    private int totalCountTime = 5;
    private int currentCount = totalCountTime;
    private int READY_TIME_INTERVAL = 1000;

    /**
     * Built with the fragment, so its messages run on the main thread. The timer thread only sends
     * messages and never touches the view.
     */
    private ReadyHandler readyHandler = new ReadyHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mitac_ekg_guide_fragment, container, false);
        v.setKeepScreenOn(true);
        ekgReadyCountView = (TextView) v.findViewById(R.id.ekg_ready_count_tv);
        ekgReadyCountView.setVisibility(View.INVISIBLE);

        titleView = (TextView) v.findViewById(R.id.app_topic);
        titleView.setText(titleId);

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopReadyCount();
                stopEKG(false);
                skipToEKGMain();
            }
        });
        return v;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        stopTimer();
    }

    /**
     * Measure or training title; kept for the next onCreateView when the view is not there yet.
     */
    public void setTitle(int resId) {
        titleId = resId;
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    public void startReadyCount() {
        readyHandler.sendEmptyMessage(0);
    }

    public void stopReadyCount() {
        stopTimer();
        // A tick the timer sent before it was cancelled must not start the data display.
        readyHandler.removeMessages(0);
        readyHandler.removeMessages(1);
        readyHandler.removeMessages(3);
        readyHandler.sendEmptyMessage(2);
    }

    private void startTimer() {
        currentCount = totalCountTime;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new ReadyTimeTask(), READY_TIME_INTERVAL, READY_TIME_INTERVAL);
        }
    }

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class ReadyTimeTask extends TimerTask {

        @Override
        public void run() {
            if (currentCount > 1) {
                currentCount--;
                readyHandler.sendEmptyMessage(1);
            } else {
                cancel();
                readyHandler.sendEmptyMessage(3);
            }
        }
    }

    private class ReadyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startTimer();
            } else if (msg.what == 3) {
                // The count is over: the handler switches to the measure or training page.
                if (timer == null) {
                    return;
                }
                stopTimer();
                if (isAdded()) {
                    startShowEKGData();
                }
                return;
            }
            // The view may not be there yet when the handler starts the count.
            if (ekgReadyCountView == null) {
                return;
            }
            if (msg.what == 2) {
                ekgReadyCountView.setVisibility(View.INVISIBLE);
            } else {
                ekgReadyCountView.setVisibility(View.VISIBLE);
                ekgReadyCountView.setText(String.format("%s", currentCount));
            }
        }
    }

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
