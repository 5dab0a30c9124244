/*
 * Runs a wristband firmware upgrade screen. It fetches firmware metadata from a server, downloads
 * the image on a background task into the external cache directory, checks its MD5, and hands the
 * file to the SDK's OTA upgrade while showing progress on an arc and in text. MITAC devices start
 * the OTA as soon as the download verifies; IDT devices start it through the connection callbacks
 * once the band reconnects and fwFile is set. Runnables posted on timeoutHandler act as watchdogs
 * for an OTA that never starts, stalls or runs too long, and they can show the failure result and
 * leave the page. A shared OTA-mode preference is set on creation and cleared on finish, failure,
 * watchdog expiry or detach.
 */
package com.zenmeria.Setting;

import android.content.Context;
import android.miun.app.BaseFragment;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.GetFirmwareInfoAPI;
import com.zenmeria.WristbandSDK.ConnectionStateHandler;
import com.zenmeria.WristbandSDK.WristbandConnectionState;
import com.zenmeria.model.FirmwareInfo;
import com.zenmeria.tool.MD5;
import com.zenmeria.walking.common.PreferenceManager;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.OTAUpgradeCallBack;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.example.seekarc_demo.OTASeekArc;
import com.google.gson.Gson;
import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class WristbandUpgradeFragment extends BaseFragment implements ConnectionStateHandler {
    private final static String TAG = "WristbnadUpgradeFragment";
    private ImageView statusImageView;
    private TextView progressValueView; // display % number
    private TextView msgView; //display message
    private ProgressBar progressBar;
    private OTASeekArc mSeekArc;
    /**
     * All five delays are milliseconds for postDelayed: 20 s for the band to reconnect, 120 s or
     * 160 s for a whole IDT or MITAC upgrade, 10 s between progress reports, and 20 s after the
     * SDK reports unStart.
     */
    private int reconnectTimeout = 20000;
    private int idtUpgradeTimeout = 120000;
    private int mitacUpgradeTimeout = 160000;
    private int progressTimeout = 10000;
    private int upgradeStartTimeout = 20000;
    /**
     * Null until DownloadTask verifies the MD5; upgradeHandler polls it every 500 ms before it
     * upgrades.
     */
    private String fwFile; // firmware file path
    /**
     * Set by a watchdog before it shows the failure, so a later onDeviceConnected for a non-IDT
     * band does not show the result again; upgradeFW clears it.
     */
    private boolean isShowTimeout = false;
    /**
     * Only ever set to true, by showUpgradeResultMessage; once set, the upgrade and progress
     * watchdogs no longer show the failure a second time.
     */
    private boolean isShowUpgradeResultMsg = false;
    /**
     * Every watchdog is posted here so that finish, failure, onDetach and onDeviceConnected can
     * cancel it by reference.
     */
    private Handler timeoutHandler = new Handler();

    /**
     * Fires when the upgrade outlasts its device limit, or when the reconnect limit armed in
     * onDeviceDisconnected runs out; the OTA-mode flag is cleared even when the screen is hidden.
     */
    private Runnable upgradeTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible() == true && isShowUpgradeResultMsg == false) {
                isShowTimeout = true;
                showUpgradeResultMessage();
            }

            if (PreferenceManager.instance().isOTAMode()) {
                PreferenceManager.instance().setOTAMode(false);
            }
        }
    };

    /**
     * Rearmed on each progress report below 100%, so it fires only after 10 s pass with no new
     * percentage.
     */
    private Runnable progressTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (isVisible() == true && isShowUpgradeResultMsg == false) {
                isShowTimeout = true;
                showUpgradeResultMessage();
            }

            if (PreferenceManager.instance().isOTAMode()) {
                PreferenceManager.instance().setOTAMode(false);
            }
        }
    };

    /**
     * Posted when the SDK reports unStart and cancelled by the first starting callback; besides
     * showing the failure it pops the back stack, but only while OTA mode is still on.
     */
    private Runnable unStartTimeoutRunnable = new Runnable() {

        @Override
        public void run() {
            if (isAdded()) {
                isShowTimeout = true;
                showUpgradeResultMessage();

                if (PreferenceManager.instance().isOTAMode()) {
                    PreferenceManager.instance().setOTAMode(false);
                    getActivity().getFragmentManager().popBackStack();
                }
            }
        }
    };

    /**
     * 1. create upgrade handler
     */
    private Handler upgradeHandler = new Handler() {
        /*
         * handle message
         */
        @Override
        public void handleMessage(Message msg) {
            // Message 0 starts the OTA: while fwFile is still null it reposts itself every 500 ms,
            // and it stops once the fragment is no longer added.
            if (msg.what == 0) {
                if (fwFile == null && isAdded()) {
                    sendEmptyMessageDelayed(0, 500);
                } else if (isAdded()) {
                    upgradeFW();
                }

            } else {
                /** check BLE connection status */
                if (getActivity() != null && getConnectionState() != WristbandConnectionState.STATE_CONNECTED.getValue()) {
                    // Message 1 comes from onDeviceDisconnected; while the band is not connected
                    // it calls readyUpgradeWristband again and queues message 0 three seconds
                    // later, which then waits for fwFile.
                    readyUpgradeWristband(); // send command
                    sendEmptyMessageDelayed(0, 3000); // retrying
                }
            }

        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Registering here lets the connect and disconnect callbacks below drive the IDT flow;
        // onDetach unregisters only when isMainActivity() is true.
        registerConnectionStateHandler(this);

        View view = inflater.inflate(R.layout.wristband_upgrade_fragment, container, false);

        // custom back page button
        ImageView backImg = (ImageView) view.findViewById(R.id.backBtn);
        backImg.setVisibility(View.INVISIBLE);

        // head title
        TextView nameTextView = (TextView) view.findViewById(R.id.app_topic);
        nameTextView.setText(R.string.setting_wristband_upgrade_topic);

        progressValueView = (TextView) view.findViewById(R.id.progress_value_view);
        msgView = (TextView) view.findViewById(R.id.msg_view);
        statusImageView = (ImageView) view.findViewById(R.id.status_img_view);

        progressBar = (ProgressBar) view.findViewById(R.id.progressBar1);
        mSeekArc = (OTASeekArc) view.findViewById(R.id.upgradeSeekArc);
        // Arc stroke width follows screen density: density 2.75 falls in the second tier and gets
        // width 10, while anything above 3.0 gets 15.
        float density = this.getResources().getDisplayMetrics().density;

        if (density <= 2) { // dpi=2.0
            Logger.log("dpi here2.0");
            mSeekArc.setArcWidth(5);
            mSeekArc.setProgressWidth(5);
        } else if (density <= 3) { // dpi=3.0
            Logger.log("dpi here3.0");
            mSeekArc.setArcWidth(10);
            mSeekArc.setProgressWidth(10);
        } else { // dpi=4 or higher
            Logger.log("dpi here4.0");
            mSeekArc.setArcWidth(15);
            mSeekArc.setProgressWidth(15);
        }

        // Clearing fwFile makes message 0 wait for a new download; OTA mode stays on until finish,
        // failure, a watchdog or onDetach clears it.
        fwFile = null;
        PreferenceManager.instance().setOTAMode(true);

        DeviceType deviceType = getSelectedDeviceType();
        // Only IDT bands get readyUpgradeWristband here; their upgrade is then started from
        // onDeviceConnected through message 0, while MITAC starts from onPostExecute.
        if (deviceType.ordinal() == DeviceType.IDT.ordinal()) {
            readyUpgradeWristband();
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Only the overall upgrade watchdog is cancelled here; clearing OTA mode afterwards means
        // the app does not stay in upgrade mode once this screen is gone.
        timeoutHandler.removeCallbacks(upgradeTimeoutRunnable);

        if (isMainActivity()) {
            unregisterConnectionStateHandler();
        }

        PreferenceManager.instance().setOTAMode(false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // The download starts here because the API call and DownloadTask both take getActivity()
        // as their context.
        super.onActivityCreated(savedInstanceState);

        /** 2.download firmware */
        downloadFW();
    }

    /**
     * 2.download firmware
     */
    private void downloadFW() {
        // Resets the display to 0%, requests firmware info for the selected device type, and
        // starts DownloadTask on success; a null response, a non-zero error code or a Volley error
        // all go to downloadFailed.
        msgView.setText(getResources().getString(R.string.download_fw_start_msg));
        progressValueView.setText("0%");
        mSeekArc.setProgress(0);
        mSeekArc.invalidate();

        GetFirmwareInfoAPI api = new GetFirmwareInfoAPI(getActivity());

        HashMap<String, String> map = new HashMap<String, String>();
        DeviceType deviceType = getSelectedDeviceType();
        // With no selected device type no request is made, and no watchdog is armed by this
        // method.
        if (deviceType != null) {
            if (deviceType.ordinal() == DeviceType.IDT.ordinal()) {
                map.put("type", "IDT");
            } else if (deviceType.ordinal() == DeviceType.MITAC.ordinal()) {
                map.put("type", "MITAC");
            }

            api.setParams(map);
            api.setFormPost(false);
            api.setApiDataResponeInterface(new APIDataResponeInterface() {

                @Override
                public void onResponse(String response) {
                    // The response can arrive after the user has left, and views or resources of a
                    // fragment that is not added should not be touched, so the response is
                    // dropped.
                    if (!isAdded()) {
                        return;
                    }
                    if (response == null) {
                        downloadFailed();
                    } else {
                        Gson gson = new Gson();
                        FirmwareInfo info = gson.fromJson(response, FirmwareInfo.class);
                        if (info != null && info.getErrorCode() == 0) {
                            DownloadTask downloadTask = new DownloadTask(getActivity());
                            // 0:File name, 1:MD5, 2:URL
                            downloadTask.execute(info.getResult().getFirmwareName(),
                                    info.getResult().getFirmwareMd5(), info.getResult().getFirmwareUrl());
                        } else {
                            downloadFailed();
                        }
                    }
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    downloadFailed();
                }

            });
            api.getAPIData();
        }
    }

    /**
     * 3.upgrade firmware over OTA
     */
    private void upgradeFW() {
        Logger.log("firmware file path:" + fwFile);
        // Reset so that a timeout shown in an earlier attempt does not stop onDeviceConnected from
        // showing the result of this one.
        isShowTimeout = false;
        WalkingSdkManager.instance().otaUpgrade(getActivity(), fwFile, new OTAUpgradeCallBack() {

            @Override
            public void unStart() {
                Logger.log("ota unstart!");
                // If no starting callback follows within 20 s, unStartTimeoutRunnable reports the
                // failure.
                timeoutHandler.postDelayed(unStartTimeoutRunnable, upgradeStartTimeout);
            }

            @Override
            public void starting(int precent) {
                Logger.log("ota starting!");
                // Both watchdogs are cancelled before the visibility check, so a hidden screen
                // still stops them from firing.
                timeoutHandler.removeCallbacks(unStartTimeoutRunnable);
                timeoutHandler.removeCallbacks(progressTimeoutRunnable);
                if (isDetached() || isVisible() == false) {
                    return;
                }

                Logger.log("%" + precent);
                msgView.setText(getResources().getString(R.string.upgrade_fw_start_msg));
                progressValueView.setText(precent + "%");

                mSeekArc.setProgress(precent);

                // At 100% no new progress watchdog is armed, which leaves finish, failure or the
                // overall watchdog to end the flow.
                if (precent < 100) {
                    timeoutHandler.postDelayed(progressTimeoutRunnable, progressTimeout);
                }

                mSeekArc.invalidate();

            }

            @Override
            public void reConnect(boolean b) {
                Logger.log(String.format("ota reconnect:%s", b));
                if (isDetached() || isVisible() == false) {
                    return;
                }

            }

            @Override
            public void finish() {
                Logger.log("ota finish!");
                // Watchdogs and OTA mode are cleared before the visibility check, so nothing fires
                // after success even when the screen is hidden.
                timeoutHandler.removeCallbacks(progressTimeoutRunnable);
                timeoutHandler.removeCallbacks(upgradeTimeoutRunnable);
                PreferenceManager.instance().setOTAMode(false);

                if (isDetached() || isVisible() == false) {
                    return;
                }

                WalkingSdkManager.instance().requestFirmwareVersion(new WristbandCallBack<String>() {

                    @Override
                    public void callback(int i, String s) {
                        // The version read back from the band is saved only when the SDK returns
                        // code 0 and a non-null string.
                        if (i == 0 && s != null) {
                            PreferenceManager.instance().saveWristbandFirmwareVersion(s);
                            Logger.log(" Version: " + s);
                        }

                    }
                });

                mSeekArc.setProgress(100);
                mSeekArc.invalidate();

                msgView.setText(getResources().getString(
                        R.string.upgrade_fw_success_msg));
                progressValueView.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                statusImageView.setVisibility(View.VISIBLE);
                statusImageView.setBackgroundResource(R.drawable.icon_thumb_up_check);
                Logger.log("IDT upgrade success!");
                backPage();
            }

            @Override
            public void failure(String s) {
                Logger.log(s);
                timeoutHandler.removeCallbacks(progressTimeoutRunnable);
                timeoutHandler.removeCallbacks(upgradeTimeoutRunnable);
                PreferenceManager.instance().setOTAMode(false);
                if (isDetached() || isVisible() == false) {
                    return;
                }

                progressValueView.setVisibility(View.INVISIBLE);
                // The failure callback shows the reconnect message, while the watchdogs show the
                // upgrade-failed message.
                msgView.setText(getResources().getString(R.string.reconnect_wristband_start_msg));
                progressBar.setVisibility(View.INVISIBLE);
                statusImageView.setVisibility(View.VISIBLE);

                // Here set fail for display
                statusImageView.setImageResource(R.drawable.icon_thumb_down_cross);
                statusImageView.postInvalidate();
                Logger.log("wristband upgrade failed!");
                backPage();
            }
        });

        DeviceType deviceType = getSelectedDeviceType();
        // MITAC gets the longer 160 s limit; every other device type uses 120 s.
        int delay = idtUpgradeTimeout;
        if (deviceType.ordinal() == DeviceType.MITAC.ordinal()) {
            delay = mitacUpgradeTimeout;
        }

        timeoutHandler.postDelayed(upgradeTimeoutRunnable, delay);
    }

    private void downloadFailed() {
        // The message is set only while attached, but backPage is always scheduled, and its own
        // check decides whether to leave.
        if (isAdded()) {
            msgView.setText(getResources().getString(R.string.download_fw_failed_msg));
        }
        backPage();
    }

    private void backPage() {
        // Leaving is delayed by one second so the result stays readable; run re-checks attachment
        // because the user may have left in the meantime, then reconnects and pops this fragment.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (isDetached() == false && getActivity() != null) {
                    doReconnect();
                    getActivity().getFragmentManager().popBackStack();
                }
            }
        }, 1000);
    }

    @Override
    public void onDeviceConnected(String deviceName) {
        // Any reconnect cancels the overall watchdog, including the 20 s reconnect limit armed in
        // onDeviceDisconnected.
        timeoutHandler.removeCallbacks(upgradeTimeoutRunnable);

        if (!isDetached()) {
            DeviceType deviceType = getSelectedDeviceType();
            if (deviceType != null) {
                if (deviceType.ordinal() == DeviceType.IDT.ordinal()) {
                    // For IDT this is where the OTA is started: message 0 waits for fwFile and
                    // then calls upgradeFW.
                    upgradeHandler.sendEmptyMessage(0);
                } else {
                    // For other types, a reconnect after OTA mode has been cleared, with no
                    // earlier watchdog result, shows the failure message.
                    if (!PreferenceManager.instance().isOTAMode() && !isShowTimeout) {
                        showUpgradeResultMessage();
                    }
                }
            }
        }
    }

    private void showUpgradeResultMessage() {
        // Set before the detach check, so later watchdogs treat the result as shown even if
        // nothing was drawn.
        isShowUpgradeResultMsg = true;
        if (!isDetached()) {
            progressValueView.setVisibility(View.INVISIBLE);
            msgView.setText(getResources().getString(R.string.upgrade_fw_failed_msg));
            progressBar.setVisibility(View.INVISIBLE);
            statusImageView.setVisibility(View.VISIBLE);

            // Here set fail for display
            statusImageView.setImageResource(R.drawable.icon_thumb_down_cross);
            statusImageView.postInvalidate();

            backPage();
        }
    }

    @Override
    public void onDeviceConnecting() {
    }

    @Override
    public void onDeviceDisconnected() {
        DeviceType deviceType = getSelectedDeviceType();
        if (deviceType != null) {
            if (deviceType.ordinal() == DeviceType.IDT.ordinal()) {
                // A disconnect during an IDT session arms the 20 s reconnect limit and starts the
                // resend and retry cycle in upgradeHandler.
                timeoutHandler.postDelayed(upgradeTimeoutRunnable, reconnectTimeout);
                upgradeHandler.sendEmptyMessage(1);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

    }

    /**
     * Downloads the firmware on a background thread, reports percentages to the arc, and returns a
     * result that onPostExecute checks against the MD5 before it accepts it as fwFile.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {
        private Context context;
        /**
         * Set from params[1] in doInBackground and read in onPostExecute, which runs after it.
         */
        private String md5;

        public DownloadTask(Context context) {
            this.context = context;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mSeekArc.setProgress(0);
            mSeekArc.invalidate();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);

            progressValueView.setText(progress[0] + "%");
            mSeekArc.setProgress(progress[0]);
            mSeekArc.invalidate();

        }

        @Override
        protected void onPostExecute(String result) {

            mSeekArc.setProgress(0);
            mSeekArc.invalidate();

            // Only a file whose MD5 matches is accepted; for MITAC the OTA begins right away,
            // while IDT waits for upgradeHandler to see fwFile.
            if (result != null && MD5.checkMD5(md5, new File(result))) {
                if (getActivity() != null) {
                    progressValueView.setText("100%");
                    msgView.setText(getResources().getString(
                            R.string.download_fw_finish_msg));
                }

                fwFile = result;
                DeviceType deviceType = getSelectedDeviceType();
                if (deviceType.ordinal() == DeviceType.MITAC.ordinal()) {
                    upgradeFW();
                }
            } else {

                downloadFailed();
            }

        }

        @Override
        protected String doInBackground(String... params) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            // The file name comes from the server response, so the path is checked to resolve
            // inside the cache directory; a name with '..' segments that climbs out of it is
            // refused before any network access.
            String path = context.getExternalCacheDir().getAbsolutePath() + "/" + params[0] + ".hex";
            Logger.log("firmware path:" + path);
            md5 = params[1];
            if (md5 == null) {
                return null;
            }
            if (!isInsideDir(context.getExternalCacheDir(), new File(path))) {
                Logger.log("download failed!");
                return null;
            }
            try {
                java.net.URL url = new URL(params[2]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                // Opening with append set to false overwrites any earlier download with the same
                // name.
                output = new FileOutputStream(path, false);

                byte data[] = new byte[1024 * 5];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow canceling
                    if (isCancelled()) {
                        input.close();
                        return null;
                    }
                    // Percentage example: a 50,000-byte file after 10,240 bytes gives
                    // 10240*100/50000 = 20; total is a long, so the product cannot overflow int,
                    // and an unknown length of -1 sends no progress.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) {
                        // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    }
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
            } catch (Exception e) {
                Logger.log("download failed!");
                Logger.error(e);
                return null;
            } finally {
                // Closing again here covers the early returns and exceptions above; closing a
                // stream that was already closed has no effect.
                try {
                    if (output != null) {
                        output.close();
                    }
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException ignored) {
                }

                if (connection != null) {
                    connection.disconnect();
                }
            }
            return path;
        }

        private boolean isInsideDir(File dir, File file) {
            try {
                // The separator is appended so that a sibling such as cache2 is not taken as
                // inside cache; canonical paths resolve '..' and symlinks first, and any
                // IOException counts as outside.
                String base = dir.getCanonicalPath() + File.separator;
                return file.getCanonicalPath().startsWith(base);
            } catch (IOException e) {
                return false;
            }
        }
    }

}
