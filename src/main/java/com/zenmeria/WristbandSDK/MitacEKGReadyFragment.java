/*
 * Shows a five-second ready countdown before EKG data display starts. onResume posts message 0 to
 * ReadyHandler after 500 ms, and the handler starts a one-second Timer. Each ReadyTimeTask tick
 * decrements currentCount and posts message 1, so the label is updated on the handler's thread.
 * Once the count reaches 1, or the fragment is not visible, the task calls startShowEKGData and
 * cancels its timer. onDetach removes any pending start message and cancels the timer.
 */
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

public class MitacEKGReadyFragment extends BaseFragment implements ConnectionStateHandler {

    private TextView ekgReadyCountView;
    private Timer timer;

    private int totalCountTime = 5;
    private int currentCount = totalCountTime;
    private int READY_TIME_INTERVAL = 1000;

    /**
     * Created with the fragment, so it runs on the looper of the thread that constructs the
     * fragment rather than on the Timer thread.
     */
    private ReadyHandler readyHandler = new ReadyHandler();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.mitac_ekg_ready_fragment, container, false);
        v.setKeepScreenOn(true);
        ekgReadyCountView = (TextView) v.findViewById(R.id.ekg_ready_count_tv);

        TextView tv = (TextView) v.findViewById(R.id.app_topic);
        tv.setText(R.string.ekg_qi);

        ImageView back = (ImageView) v.findViewById(R.id.backBtn);
        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                stopEKG(false);
                skipToEKGMain();
            }
        });
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        readyHandler.sendEmptyMessageDelayed(0, 500);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        readyHandler.removeMessages(0);
        stopTimer();
    }

    private void startTimer() {
        // Each start counts again from 5.
        currentCount = totalCountTime;
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new ReadyTimeTask(), 0, READY_TIME_INTERVAL);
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
            // Starting at 5, the first four ticks (at 0, 1, 2 and 3 s) show 4, 3, 2 and 1. The
            // fifth tick, at about 4 s, finds 1 and starts data display.
            if (currentCount > 1 && isVisible()) {
                currentCount--;
                readyHandler.sendEmptyMessage(1);
            } else {
                startShowEKGData();
                // Cancelling from inside the timer's own task is allowed and ends later runs.
                stopTimer();
            }
        }
    }

    private class ReadyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                startTimer();
            } else if (msg.what == 1) {
                ekgReadyCountView.setText(String.format("%s", currentCount));
                ekgReadyCountView.postInvalidate();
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
