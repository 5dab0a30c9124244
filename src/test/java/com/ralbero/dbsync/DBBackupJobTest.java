package com.ralbero.dbsync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.PrefsHandler;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.MitacHRVEKG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;

/**
 * Job 57: the background backup of the local database. The hourly alarm is set when the app
 * starts and again after the phone boots; each time it fires, the DB goes to the server only on
 * Wi-Fi and 6 h after the last successful upload.
 */
@RunWith(RobolectricTestRunner.class)
public class DBBackupJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private ShadowAlarmManager.ScheduledAlarm backupAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        ShadowAlarmManager.ScheduledAlarm found = null;
        for (ShadowAlarmManager.ScheduledAlarm a : Shadows.shadowOf(am).getScheduledAlarms()) {
            Intent i = Shadows.shadowOf(a.operation).getSavedIntent();
            if (i.getComponent() != null && DBSyncService.class.getName().equals(i.getComponent().getClassName())) {
                found = a;
            }
        }
        return found;
    }

    private void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        Shadows.shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, info);
    }

    /** The alarm fires: Android starts the service its pending intent names. */
    private void alarmFires() throws Exception {
        Intent intent = Shadows.shadowOf(backupAlarm().operation).getSavedIntent();
        DBSyncService service = Robolectric.buildIntentService(DBSyncService.class, intent).create().get();
        service.onHandleIntent(intent);
        Screen.settle(1500);
    }

    /** A heart-rate record measured now, stored as the EKG page stores it; its time. */
    private long measure(int heartRate) {
        MitacHRVEKG ekg = new MitacHRVEKG();
        ekg.setHeartRate(heartRate);
        ekg.setSuccess(true);
        WalkingSdkManager.instance().insertMitacHRV(ekg);
        return WalkingSdkManager.instance().getLastMitacHRV().getMeasureDate().getTime();
    }

    private static JsonObject stored(Accounts.User u) {
        return JsonParser.parseString(ReplacementServer.stored(u.userId)).getAsJsonObject();
    }

    private static String md5(File f) throws Exception {
        MessageDigest d = MessageDigest.getInstance("MD5");
        FileInputStream in = new FileInputStream(f);
        byte[] b = new byte[8192];
        int n;
        while ((n = in.read(b)) > 0) {
            d.update(b, 0, n);
        }
        in.close();
        StringBuilder sb = new StringBuilder();
        for (byte x : d.digest()) {
            sb.append(String.format("%02X", x & 0xff));
        }
        return sb.toString();
    }

    /*
     * One test: the app's handlers keep the first Application they are given (as in one Android
     * process), so a second test in this JVM would schedule on the first test's AlarmManager.
     */
    @Test
    public void job57_hourlyAlarmAtStartAndAfterBoot_uploadOnlyOnWifiSixHoursAfterTheLastSuccess() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Accounts.login(u);
        ShadowAlarmManager.ScheduledAlarm alarm = backupAlarm();
        assertTrue("no backup alarm after the start", alarm != null);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(3600000L, alarm.getIntervalMs());

        // the phone restarts: its alarms are gone until the boot broadcast sets it again
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        PendingIntent op = alarm.operation;
        am.cancel(op);
        assertEquals(null, backupAlarm());
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Screen.settle(100);
        assertEquals(3600000L, backupAlarm().getIntervalMs());

        String atLogin = stored(u).get("maxMeasureTimestamp").getAsString();

        // no Wi-Fi: nothing is sent
        wifi(false);
        long first = measure(70);
        alarmFires();
        assertEquals(atLogin, stored(u).get("maxMeasureTimestamp").getAsString());

        // on Wi-Fi: the DB goes up with its checksum and the newest record's time
        wifi(true);
        alarmFires();
        Screen.await("the DB on the server", () -> String.valueOf(first).equals(stored(u).get("maxMeasureTimestamp").getAsString()));
        assertEquals(md5(WalkingSdkManager.instance().getDB()), stored(u).get("dbChecksum").getAsString());

        // right after that success, and until 6 h after it, the alarm fires without an upload
        long second = measure(72);
        alarmFires();
        assertEquals(String.valueOf(first), stored(u).get("maxMeasureTimestamp").getAsString());
        PrefsHandler.instance().setLastDBSyncTime(System.currentTimeMillis() - 6 * 3600000L + 60000);
        alarmFires();
        assertEquals(String.valueOf(first), stored(u).get("maxMeasureTimestamp").getAsString());

        // 6 h after the last success it is sent again
        PrefsHandler.instance().setLastDBSyncTime(System.currentTimeMillis() - 6 * 3600000L);
        alarmFires();
        Screen.await("the newer DB on the server", () -> String.valueOf(second).equals(stored(u).get("maxMeasureTimestamp").getAsString()));
        assertEquals(md5(WalkingSdkManager.instance().getDB()), stored(u).get("dbChecksum").getAsString());
    }
}
