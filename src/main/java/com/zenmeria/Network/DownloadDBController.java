/*
 * Downloads a file over HTTP into the app cache directory on a background AsyncTask. While the
 * download runs, it holds a partial wake lock and can show a spinner that switches to a percentage
 * bar. When the task ends, it calls back onFinish with the cached file, or onError. Each download
 * call overwrites the shared url_db field, and the three-argument form also overwrites fileName.
 * The task reads fileName both when it writes the file and when it reports the file, so starting a
 * second download before the first ends can change where either one lands.
 */
package com.zenmeria.Network;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.PowerManager;

import com.ralbero.R;
import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadDBController{
    public static String TAG = "DownloadDBController";

    /**
     * Default source address. Both download methods replace it before the task runs.
     */
    public String url_db = "http://203.0.113.10:5080/walking-data/WALKING/API/DB/19e139c0ef2a927180c2e75d233719a4.db";

    /**
     * Name of the file inside getCacheDir(). The three-argument download keeps this default or the
     * last name that was set.
     */
    public String fileName = "file_name.db";

    /**
     * Read by every DownloadTask to decide whether to build, show, update and dismiss the
     * ProgressDialog.
     */
    boolean haveDialog = true;

    public DownloadDBController(boolean show) {
        haveDialog = show;
    }
    public DownloadDBController() {
        this(true);
    }

    /**
     * Stores the url and the file name on the controller, then starts a new task. The cached file
     * is written to <cacheDir>/file_db_name.
     */
    public void download(Context context, String url, DownloadListener downloadListener, String file_db_name){
        url_db = url;
        fileName = file_db_name;
        DownloadTask downloadTask = new DownloadTask(context, downloadListener);
        downloadTask.execute(url_db);
    }

    /**
     * Same as the other download, but it keeps the current fileName. That is the default
     * "file_name.db" unless an earlier call changed it.
     */
    public void download(Context context, String url, DownloadListener downloadListener){
        url_db = url;
        DownloadTask downloadTask = new DownloadTask(context, downloadListener);
        downloadTask.execute(url_db);
    }


    /**
     * Works in three steps: onPreExecute takes the wake lock, doInBackground streams the body to
     * disk, and onPostExecute releases the lock and reports the result. The String result is
     * either FINISH or a description of the error.
     */
    private class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Success marker. Any other returned string is treated as an error message.
         */
        private final static String FINISH = "FINISH";

        private Context context;
        private PowerManager.WakeLock mWakeLock;
        private DownloadListener mDownloadListener;
        ProgressDialog mProgressDialog;

        public DownloadTask(Context context, DownloadListener downloadListener) {
            this.context = context;
            mDownloadListener = downloadListener;

            // The dialog exists only when haveDialog is true. Every later use of it checks that
            // same flag.
            if(haveDialog) {
                mProgressDialog = new ProgressDialog(context);
                mProgressDialog.setMessage(context.getString(R.string.download_database));
                mProgressDialog.setIndeterminate(true);
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                mProgressDialog.setCancelable(false);
                // If the dialog is cancelled, the task is cancelled too, so the read loop stops at
                // its next isCancelled check.
                mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        DownloadTask.this.cancel(true);
                    }
                });
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // take CPU lock to prevent CPU from going off if the user
            // presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // Tagged with the inner class name. Released in onPostExecute.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
            if(haveDialog) {
                mProgressDialog.show();
            }
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            if(haveDialog) {
                // The spinner starts out indeterminate and turns into a 0-100 bar on the first
                // progress report.
                mProgressDialog.setIndeterminate(false);
                mProgressDialog.setMax(100);
                mProgressDialog.setProgress(progress[0]);
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Released before anything is reported, on both the success and the error path.
            mWakeLock.release();
            if(haveDialog) {
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
            }
            // An exact match with FINISH counts as success. Anything else, such as an HTTP status
            // text or an exception string, goes to onError.
            if (result.compareTo(FINISH) == 0) {
                Logger.log("onPostExecute File downloaded");
                if(mDownloadListener!=null) {
                    // Rebuilds the same cacheDir + "/" + fileName path that doInBackground wrote
                    // to.
                    File cacheFile = new File(context.getCacheDir().getAbsolutePath() + "/" + fileName);
                    mDownloadListener.onFinish(cacheFile);
                }
            } else {
                Logger.log("onPostExecute download error: " + result);
                if(mDownloadListener!=null) {
                    mDownloadListener.onError();
                }
            }
        }

        /**
         * Returns FINISH after a complete copy. On any failure it returns a message string, and
         * the finally block closes the streams and disconnects in every case.
         */
        @Override
        protected String doInBackground(String... sUrl) {
            InputStream input = null;
            OutputStream output = null;
            HttpURLConnection connection = null;
            try {
                URL url = new URL(sUrl[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();

                // expect HTTP 200 OK, so we don't mistakenly save error report
                // instead of the file
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {

                    // Nothing is written for a non-200 response. The status code and message
                    // become the error result, for example "Server returned HTTP 404 Not Found".
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length

                int fileLength = connection.getContentLength();
                // download the file
                input = connection.getInputStream();

                // Opens the output file without the append flag, so any earlier file of the same
                // name is replaced.
                output = new FileOutputStream(context.getCacheDir().getAbsolutePath() + "/" + fileName);
                byte data[] = new byte[4096];
                long total = 0;
                int count;
                // Copies the body in chunks of up to 4096 bytes until read returns -1 at the end
                // of the stream.
                while ((count = input.read(data)) != -1) {
                    // stop if the task was cancelled
                    if (isCancelled()) {
                        // Returning early here leaves the partial file on disk.
                        input.close();
                        return null;
                    }
                    // Percent is total*100/fileLength, computed in long so large files do not
                    // overflow. For example, 2048 of 8192 bytes gives 25. When the length is
                    // unknown (-1 or 0), no progress is published.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
                return FINISH;
            } catch (Exception e) {
                // Any exception, such as a malformed URL or an I/O failure, becomes the error text
                // passed to onPostExecute.
                return e.toString();
            } finally {
                // A close failure is ignored, so a download that already returned FINISH still
                // counts as a success.
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                if (connection != null)
                    connection.disconnect();
            }
        }
    }

    public static interface DownloadListener{
        public void onFinish(File dbFile);
        public void onError();
    }
}
