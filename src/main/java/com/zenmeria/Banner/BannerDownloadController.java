package com.zenmeria.Banner;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.PowerManager;

import com.pelraro.libcore.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file over HTTP to the root of external storage under the name "banner". Every
 * download overwrites that same file.
 */
public class BannerDownloadController {

    /**
     * Static, so each call with a link replaces it for all instances.
     */
    private static String url_db = "";
    private static String fileName = "banner";
    public static String TAG = "DownloadController";

    /**
     * Start a download task without a url. Saves to the external storage.
     *
     * @param context
     * @param downloadListener
     */
    public void download(Context context, DownloadListener downloadListener) {
        DownloadTask downloadTask = new DownloadTask(context, downloadListener);
        downloadTask.execute(url_db);
    }

    /**
     * Start downloading file from url. Saves to the external storage.
     *
     * @param context
     * @param link
     * @param downloadListener
     */
    public void download(Context context, String link, DownloadListener downloadListener) {
        url_db = link;
        DownloadTask downloadTask = new DownloadTask(context, downloadListener);
        downloadTask.execute(url_db);
    }

    /**
     * A DownloadTask that takes several input parameter and downloads
     * the file to the external storage
     */
    private static class DownloadTask extends AsyncTask<String, Integer, String> {

        /**
         * Returned only on success; any other result string describes the error.
         */
        private static final String FINISH = "FINISH";

        private Context context;
        private PowerManager.WakeLock mWakeLock;

        private DownloadListener mDownloadListener;

        public DownloadTask(Context context, DownloadListener downloadListener) {
            this.context = context;
            mDownloadListener = downloadListener;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // take CPU lock to prevent CPU from going off if the user presses the power button during download
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            // A partial wake lock keeps the CPU running with the screen off. onPostExecute
            // releases it.
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, getClass().getName());
            mWakeLock.acquire();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(String result) {
            mWakeLock.release();
            // Only the exact FINISH string counts as success. Server status text and exception
            // text go to the else branch.
            if (result.compareTo(FINISH) == 0) {
                Logger.log("onPostExecute File downloaded");
                if (mDownloadListener != null) {
                    // Must build the same path that doInBackground writes to.
                    File f = new File(Environment.getExternalStorageDirectory() + "/" + fileName);
                    mDownloadListener.onFinish(f);
                }
            } else {
                Logger.log("onPostExecute download error: " + result);
                if (mDownloadListener != null) {
                    mDownloadListener.onError();
                }
            }
        }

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
                    // For example "Server returned HTTP 404 Not Found". The response body is not
                    // saved in this case.
                    return "Server returned HTTP " + connection.getResponseCode()
                            + " " + connection.getResponseMessage();
                }

                // this will be useful to display download percentage
                // might be -1: server did not report the length
                int fileLength = connection.getContentLength();

                // download the file
                input = connection.getInputStream();
                output = new FileOutputStream(Environment.getExternalStorageDirectory() + "/" + fileName);

                byte data[] = new byte[4096];
                long total = 0;
                int count;
                while ((count = input.read(data)) != -1) {
                    // allow cancelling
                    if (isCancelled()) {
                        input.close();
                        // AsyncTask does not call onPostExecute for a cancelled task, so this null
                        // never reaches the compareTo there.
                        return null;
                    }
                    // Progress is computed in long, so total * 100 cannot overflow int. For
                    // example, 2048 of 8192 bytes gives 25. It is skipped when the length is -1,
                    // meaning unknown.
                    total += count;
                    // publishing the progress....
                    if (fileLength > 0) // only if total length is known
                        publishProgress((int) (total * 100 / fileLength));
                    output.write(data, 0, count);
                }
            } catch (Exception e) {
                // Any exception, including a malformed URL, becomes the error string passed to
                // onPostExecute.
                return e.toString();
            } finally {
                try {
                    if (output != null)
                        output.close();
                    if (input != null)
                        input.close();
                } catch (IOException ignored) {
                }

                // Runs on every exit path, including the early returns.
                if (connection != null)
                    connection.disconnect();
            }
            return FINISH;
        }


    }

    public interface DownloadListener {

        void onFinish(File file);

        void onError();
    }


}
