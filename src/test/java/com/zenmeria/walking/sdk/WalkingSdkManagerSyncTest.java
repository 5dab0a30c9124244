/*
 * Exercises WalkingSdkManager.syncData against a StandInWristband. Setup resets DBManager, stores
 * one active IDT device and a female profile with height 160 and weight 55, installs the band at
 * ADDRESS, starts WristbandService and broadcasts connect action 101, then requires connection
 * state 3. Each test fills the band's memory, runs sync and checks the StepDaily or SleepDaily
 * rows and the totals DBManager then holds.
 */
package com.zenmeria.walking.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.zenmeria.WristbandSDK.Wristbands.today;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.dravelor.wristband2.api.Utilities;
import com.dravelor.wristband2.api.WristbandService;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.standinwristband.StandInWristbandGatt;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.SleepDaily;
import com.zenmeria.walking.sdk.data.StepDaily;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Date;

/** The stand-in IDT wristband's memory, synced through WalkingSdkManager.syncData, lands in DBManager. */
@RunWith(RobolectricTestRunner.class)
public class WalkingSdkManagerSyncTest {
    /**
     * The same address is used for the device row, the installed GATT and the connect broadcast;
     * they must agree for the connection to reach state 3.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * SERIAL is the device uuid and the key the stored rows are looked up by.
     */
    private static final String SERIAL = "PE000001";

    /**
     * Concrete BaseActivity whose getConnectionState the setup checks.
     */
    public static class Host extends BaseActivity {
    }

    private final StandInWristband band = new StandInWristband();
    private Host host;

    @Before
    public void connectStandInWristband() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the database so rows from earlier tests can't meet the lookups.
        DBManager.instance().reset();
        PreferenceManager.instance().setSelectedDeviceType(DeviceType.IDT);
        Device device = new Device();
        device.setDeviceType(DeviceType.IDT.getValue());
        device.setUuid(SERIAL);
        device.setAddress(ADDRESS);
        device.setIsActive(1);
        device.setLastUpdated(new Date());
        DBManager.instance().insertDevice(device);
        Profile profile = new Profile();
        profile.setGender(Profile.Gender.FEMALE);
        profile.setHeight(160);
        profile.setWeight(55f);
        profile.setIsActive(1);
        profile.setUuid("user");
        DBManager.instance().insertProfile(profile);

        StandInWristbandGatt.install(app, ADDRESS, "PE288", band);
        host = Robolectric.buildActivity(Host.class).create().resume().get();
        Robolectric.buildService(WristbandService.class).create();
        // The connect action name is built from the app's package name.
        Intent connect = new Intent(app.getPackageName() + ".BluetoothLeService");
        connect.putExtra("ACTION_ID", 101);
        connect.putExtra("VALUE_DEVICE_ADDRESS", ADDRESS);
        app.sendBroadcast(connect);
        // Idling the main looper delivers the broadcast and the connection callbacks before the
        // state is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, host.getConnectionState());
    }

    /** Runs syncData and waits for its callback (main looper idled, DB writes on threads). */
    private void sync(SyncDataType type) throws InterruptedException {
        // MIN_VALUE means no callback yet; -99999 marks a callback whose ok flag was not true.
        final int[] result = { Integer.MIN_VALUE };
        WalkingSdkManager.instance().syncData(type, new WristbandCallBack<Boolean>() {
            @Override
            public void callback(int errorCode, Boolean ok) {
                result[0] = Boolean.TRUE.equals(ok) ? errorCode : -99999;
            }
        });
        // Polls at most 100 times, each sleeping 20 ms and advancing the looper 500 ms, so a
        // missing callback fails the assertion instead of hanging.
        for (int i = 0; i < 100 && result[0] == Integer.MIN_VALUE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        assertEquals(0, result[0]);
    }

    @Test
    public void wristbandMinutesBecomeHourlyStepsAndTodaysRow() throws Exception {
        // Each triple is hour, minute, steps: hour 0 gets 120 + 80 = 200 steps and hour 1 gets
        // 300.
        int[][] minutes = { { 0, 5, 120 }, { 0, 6, 80 }, { 1, 30, 300 } };
        for (int[] m : minutes) {
            band.addStepMinute(today(m[0], m[1]), m[2]);
        }
        // One 1000-step minute from yesterday must stay out of today's totals.
        Date yesterday = new Date(today(10, 0).getTime() - 24 * 3600000L);
        band.addStepMinute(yesterday, 1000);

        sync(SyncDataType.Step);

        // expected values from the input minutes, with the profile's gender/height/weight
        float[] km = new float[2];
        float[] kcal = new float[2];
        int[] active = new int[2];
        for (int[] m : minutes) {
            // Distance is worked out per minute and summed per hour; calories come from each
            // minute's distance at weight 55, and active minutes from each minute's steps.
            float d = Utilities.getDistanceFromSteps(m[2], Profile.Gender.FEMALE.getValue(), 160);
            km[m[0]] += d;
            kcal[m[0]] += Utilities.getCaloriesFromDistance(d, 55f);
            active[m[0]] += Utilities.getActivityMinute(m[2]);
        }

        StepDaily hour0 = DBManager.instance().findStepDaily(SERIAL, today(0, 0));
        StepDaily hour1 = DBManager.instance().findStepDaily(SERIAL, today(1, 0));
        assertNotNull(hour0);
        assertNotNull(hour1);
        assertEquals(200L, (long) hour0.getSteps());
        assertEquals(300L, (long) hour1.getSteps());
        assertEquals(DeviceType.IDT.getValue(), (int) hour0.getDeviceType());
        assertEquals(km[0], hour0.getKilometer(), 1e-4f);
        assertEquals(km[1], hour1.getKilometer(), 1e-4f);
        // Stored calories are compared with the int-truncated hourly float sum.
        assertEquals((int) kcal[0], hour0.getCalories(), 1e-4f);
        assertEquals((int) kcal[1], hour1.getCalories(), 1e-4f);
        // The hour field holds hour 0's active minutes expressed in hours.
        assertEquals(active[0] / 60f, hour0.getHour(), 1e-4f);

        StepInfo day = WalkingSdkManager.instance().requestLatestSteps();
        // 200 + 300 = 500, which leaves out yesterday's 1000 steps.
        assertEquals(500L, (long) day.getSteps());
        assertEquals(km[0] + km[1], day.getKilometer(), 1e-4f);
        // Daily calories are the sum of the truncated hourly values, not the truncated sum of the
        // floats.
        assertEquals((int) kcal[0] + (int) kcal[1], day.getCalories(), 1e-4f);
    }

    @Test
    public void oneSleepRecordBecomesTheNightsDeepLightAndAwakeMinutes() throws Exception {
        Date wake = today(6, 40);
        // Bedtime is 8 hours before waking, matching the 480 minutes in bed.
        Date bed = new Date(wake.getTime() - 8 * 3600000L);
        // fall asleep 15, in bed 480, sleep 420, awake 30 minutes, woken 2 times, 88 %
        band.addSleepRecord(new StandInWristband.SleepRecord(bed, wake, 15, 480, 420, 30, 2, 88));

        sync(SyncDataType.Sleep);

        // stored under the wake-up hour: quality (deep) sleep, sleep = deep + awake, awake, in bed
        SleepDaily night = DBManager.instance().findSleepDaily(SERIAL, wake);
        assertNotNull(night);
        assertEquals(420f, night.getQualitySleepHours() * 60, 0.01f);
        assertEquals(30f, night.getTotalWakenDuration() * 60, 0.01f);
        // Sleep is 420 deep minutes plus 30 awake minutes, giving 450.
        assertEquals(450f, night.getSleepHours() * 60, 0.01f);
        assertEquals(480f, night.getInbedDuration() * 60, 0.01f);
        assertEquals(15f, night.getTimeToFallInSleep() * 60, 0.01f);
        assertEquals(2, (int) night.getTurns());
        assertEquals(88, (int) night.getSleepEfficiency());
        // Nothing may be stored under the bedtime hour; the night belongs only to the wake-up
        // hour.
        assertNull(DBManager.instance().findSleepDaily(SERIAL, bed));
    }
}
