package com.ralbero.dbsync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.miun.app.ApplicationController;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.zenmeria.tool.FunctionCallBack;
import com.ralbero.PrefsHandler;
import com.pelraro.libcore.AppInfoUtil;
import com.pelraro.libcore.Logger;

/**
 * An {@link IntentService} subclass that uploads the local database when Wi-Fi
 * is connected and the minimum sync interval has passed.
 */
public class DBSyncService extends IntentService {

    /**
     * Preference file and keys that hold the user id and session restored before uploading.
     */
    private static final String SHARE_PREF_KEY = "login"; //login
    private static final String KEY_USER_ID = "userId"; //userId
    private static final String KEY_SESSION = "session"; //session

    public DBSyncService() {
        super("DBSyncService");
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }

    @Override
    public void onHandleIntent(Intent intent) {

        Logger.log("DBSyncService invoked");

        // Uploads only over Wi-Fi; otherwise this run only logs and ends.
        if (hasWifiConnected(this)) {
            //the last DB sync time in preference is compared with the system time
            long currentTime = System.currentTimeMillis();

            // Needs at least six hours since the last successful upload. A failed upload leaves
            // that time unchanged, so a later run tries again.
            if (currentTime - PrefsHandler.instance().getLastDBSyncTime() >= AlarmManagerHandler.DEFAULT_MINIMUM_SYNC_INTERVAL) {
                //use the service as context for the helpers used by the network request
                AppInfoUtil.instance().setApplicationContext(this);
                PrefsHandler.instance().setApplicationContext(this);

                SharedPreferences settings = getSharedPreferences(SHARE_PREF_KEY, Context.MODE_PRIVATE);
                // Falls back to empty strings when nothing is stored.
                ApplicationController.userID = settings.getString(KEY_USER_ID, "");
                ApplicationController.userSession = settings.getString(KEY_SESSION, "");

                DBSyncHandler.instance().uploadDatabase(this, new FunctionCallBack() {
                    @Override
                    public void onFinish(String response) {
                        //update lastDBSyncTime when database sync ends, if it is stopped or error, do nothing
                        Logger.log("onFinish " + response);
                        // Only a successful upload advances the last sync time.
                        PrefsHandler.instance().setLastDBSyncTime(System.currentTimeMillis());
                    }

                    @Override
                    public void onError(Exception error) {
                        if (error != null) {
                            error.printStackTrace();
                        }
                    }
                });
            }

            Logger.log("Wifi connected");
        } else {
            Logger.log("Wifi not connected");
        }
    }

    /**
     * Returns false when the connectivity service or the Wi-Fi network info is unavailable.
     */
    public static boolean hasWifiConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo info = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (info != null && info.isConnected()) {
                return true;
            }
        }
        return false;
    }
}
