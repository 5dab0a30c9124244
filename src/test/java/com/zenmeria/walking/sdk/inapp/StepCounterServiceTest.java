/*
 * Runs the phone step-counting service under Robolectric and checks what it writes to the database
 * as today's PHONE row. The test first clears the database and the counter's saved state. It then
 * records today as the counter's last update date and stores an active profile, whose gender,
 * height and weight the expected distance and calories are computed from. Next it lists a
 * step-counter sensor, creates the service and sends it two cumulative readings. Steps are polled
 * because they are saved on another thread. Distance, calories and hours need the counter's
 * periodic task, which the test builds and runs itself through reflection.
 */
package com.zenmeria.walking.sdk.inapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.dravelor.wristband2.api.Utilities;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.data.StepInfo;
import com.zenmeria.walking.sdk.util.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** The phone step counter: a step-counter sensor event ends up as today's PHONE row in DBManager. */
@RunWith(RobolectricTestRunner.class)
public class StepCounterServiceTest {

    /** Polls today's PHONE row (the counter saves on its own 2 s timer thread). */
    private static StepInfo awaitToday(long steps, boolean withDistance) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart (about 5 s), and returns the last row read even if
        // it never matched; that row may be null or stale, and the caller's assertion then fails.
        StepInfo today = null;
        for (int i = 0; i < 100; i++) {
            today = DBManager.instance().findStepDailyByDay("PHONE", new Date());
            // With withDistance false, a row with the right steps but no distance yet is enough;
            // with true, the loop also waits for a kilometre value above zero, which the periodic
            // pass fills in.
            if (today != null && today.getSteps() == steps && (!withDistance || today.getKilometer() > 0f)) {
                break;
            }
            Thread.sleep(50);
        }
        return today;
    }

    @Test
    public void aStepCounterEventBecomesTodaysStepsDistanceAndCalories() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DBManager.instance().reset();
        StepCounter.reset(app);
        // Locale.US keeps the date's digits ASCII whatever the machine's default locale is.
        PreferenceManager.instance().updateInAppCounterLatestUpdatedDate(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        Profile profile = new Profile();
        // The expected values below repeat FEMALE, 160 and 55f as literals, so a change here must
        // be made there too.
        profile.setGender(Profile.Gender.FEMALE);
        profile.setHeight(160);
        profile.setWeight(55f);
        profile.setIsActive(1);
        profile.setUuid("user");
        DBManager.instance().insertProfile(profile);

        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        // The sensor is listed before the service is created, so it is already present when the
        // service starts.
        shadowOf(sensorManager).addSensor(counter);
        // create() runs only onCreate, not onStartCommand.
        ServiceController<StepCounterService> service = Robolectric.buildService(StepCounterService.class).create();
        try {
            // the first reading is the sensor's baseline; 300 steps follow
            for (float total : new float[] { 5000f, 5300f }) {
                // Readings are running totals: 5300 minus the 5000 baseline gives the 300 steps
                // expected below.
                shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                        .setSensor(counter).setValues(new float[] { total }).setTimestamp(System.nanoTime()).build());
            }
            // The cast makes JUnit compare two longs.
            assertEquals(300L, (long) awaitToday(300, false).getSteps());

            // Distance and calories come from the counter's 60 s pass, which runs on a
            // java.util.Timer thread that Robolectric's clock does not drive: run that pass now.
            Field field = StepCounterService.class.getDeclaredField("stepCounter");
            field.setAccessible(true);
            StepCounter stepCounter = (StepCounter) field.get(service.get());
            // The task is an inner class, so its constructor takes the enclosing StepCounter as
            // its one parameter; run() is then called directly on the test thread.
            Constructor<?> pass = Class.forName(StepCounter.class.getName() + "$CalculateTimeTask")
                    .getDeclaredConstructor(StepCounter.class);
            pass.setAccessible(true);
            ((Runnable) pass.newInstance(stepCounter)).run();

            // Polled again in case saving lags behind the pass.
            StepInfo today = awaitToday(300, true);
            // The expected distance comes from Utilities with the profile's gender and height. The
            // assertion therefore checks that steps and profile reach that formula, not the
            // formula itself.
            float km = Utilities.getDistanceFromSteps(300, Profile.Gender.FEMALE.getValue(), 160);
            assertEquals(300L, (long) today.getSteps());
            assertEquals(km, today.getKilometer(), 1e-4f);
            assertEquals(Utilities.getCaloriesFromDistance(km, 55f), today.getCalories(), 1e-3f);
            // One pass counts one minute of walking: 1/60 of an hour, about 0.0167.
            assertEquals(1 / 60f, today.getHour(), 1e-4f);
        } finally {
            // Destroying in finally stops the service even when an assertion above fails.
            service.destroy();
        }
    }
}
