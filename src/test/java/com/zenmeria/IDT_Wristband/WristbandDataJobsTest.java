/*
 * Robolectric tests that pair a wristband holding prepared step minutes or a sleep record, then
 * check what the Walking, Sleeping and sleep statistics pages show after it syncs. Each test fills
 * a StandInWristband, registers it through Wristbands.worn and StandInWristbandGatt.install, and
 * logs in with MainPages.pairedDao. Expected figures come from the app's own Utilities formulas in
 * fromMinutes and are formatted with hours, so they follow the pages' rounding.
 */
package com.zenmeria.IDT_Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenmeria.WristbandSDK.Wristbands.today;

import android.app.Activity;

import com.dravelor.wristband2.api.Utilities;
import com.github.mikephil.charting.charts.BarChart;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.data.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Jobs 15 (from a wristband), 21 and 22: steps and sleep synced from the paired stand-in IDT
 * wristband, on the Walking and Sleeping pages.
 */
@RunWith(RobolectricTestRunner.class)
public class WristbandDataJobsTest {

    @Before
    public void cleanStart() {
        MainPages.resetStatics();
    }

    @After
    public void leave() {
        MainPages.close();
    }

    static String shown(Activity main, int id) {
        return ProfileJobsTest.shown(main, id);
    }

    /** What the app computes for these minutes of steps: distance, calories, active hours. */
    static float[] fromMinutes(int... minutes) {
        // out holds distance, calories and active hours, summed minute by minute for a male of 170
        // cm and 60 kg; each minute's calories are truncated to an integer before they are added.
        float[] out = new float[3];
        for (int m : minutes) {
            float d = Utilities.getDistanceFromSteps(m, Profile.Gender.MALE.getValue(), 170);
            out[0] += d;
            out[1] += (int) Utilities.getCaloriesFromDistance(d, 60f);
            // Dividing by 60 turns the per-minute activity figure into hours for the time view.
            out[2] += Utilities.getActivityMinute(m) / 60f;
        }
        return out;
    }

    static String hours(float h) {
        // Whole hours and the remaining minutes, both zero-padded: 1.5 h gives 90 minutes, 90 % 60
        // = 30, so "01:30".
        return String.format("%02d", (int) h) + ":" + String.format("%02d", (int) ((h * 60) % 60));
    }

    @Test
    public void job15_todayAndYesterdayFromAPairedWristband() throws Exception {
        com.ralbero.standinwristband.StandInWristband band = new com.ralbero.standinwristband.StandInWristband();
        // Two minutes just after midnight today carry 250 and 350 steps, 600 in all; the third
        // minute is yesterday at 10:00.
        band.addStepMinute(today(0, 5), 250);
        band.addStepMinute(today(0, 6), 350);
        band.addStepMinute(new java.util.Date(today(10, 0).getTime() - 24 * 3600000L), 1000);
        com.zenmeria.WristbandSDK.Wristbands.worn(band, "PE000015", "I0130_B67", 80);
        android.bluetooth.BluetoothDevice device = com.ralbero.standinwristband.StandInWristbandGatt.install(
                org.robolectric.RuntimeEnvironment.getApplication(), "AA:BB:CC:DD:EE:15", "PE288", band);
        // the account: male, 170 cm, 60 kg
        Activity main = MainPages.pairedDao(Accounts.register(Accounts.unique("Wal")), device);
        // today: the wristband's own running totals (distance in tenths of a km)
        float[] t = fromMinutes(250, 350);
        // Today's distance comes from the 600-step total, not minute by minute, and is rounded to
        // one decimal before the two-decimal format, so 0.43 km would show as "0.40".
        float km = Utilities.getDistanceFromSteps(600, 0, 170);
        assertEquals("600", shown(main, R.id.seekArcProgress));
        assertEquals(String.format("%.2f", Math.round(km * 10) / 10f), shown(main, R.id.tv_distance));
        // Calories are taken from the unrounded whole-day distance and rounded to the nearest
        // integer, unlike the per-minute truncated sum used for yesterday.
        assertEquals(String.valueOf(Math.round(Utilities.getCaloriesFromDistance(km, 60))), shown(main, R.id.tv_calories));
        assertEquals(hours(t[2]), shown(main, R.id.tv_time));

        // yesterday: the synced minutes, as the app sums them (after the first sync, from the
        // wristband page)
        MainPages.syncOnTheWristbandPage(main);
        // Going back one day shows yesterday's 1000 steps, and going forward returns to today's
        // 600.
        Screen.tapId(main, R.id.btn_recordBack);
        float[] y = fromMinutes(1000);
        assertEquals("1000", shown(main, R.id.seekArcProgress));
        assertEquals(String.format("%.2f", y[0]), shown(main, R.id.tv_distance));
        assertEquals(String.format("%.0f", y[1]), shown(main, R.id.tv_calories));
        assertEquals(hours(y[2]), shown(main, R.id.tv_time));
        Screen.tapId(main, R.id.btn_recordNext);
        assertEquals("600", shown(main, R.id.seekArcProgress));
    }

    /**
     * A night on the stand-in wristband (in bed 22:40-06:40 before today's wake-up: 480 minutes in
     * bed, 420 asleep, 30 awake, woken 2 times, 88 %); the user pairs it and opens Sleeping, which
     * syncs it.
     */
    static Activity sleepingAfterANight(String address) throws Exception {
        com.ralbero.standinwristband.StandInWristband band = new com.ralbero.standinwristband.StandInWristband();
        java.util.Date wake = today(6, 40);
        // Bed time is eight hours before the 06:40 wake-up, so 22:40 the day before, matching the
        // 480 minutes in bed.
        java.util.Date bed = new java.util.Date(wake.getTime() - 8 * 3600000L);
        band.addSleepRecord(new com.ralbero.standinwristband.StandInWristband.SleepRecord(bed, wake, 15, 480, 420, 30, 2, 88));
        com.zenmeria.WristbandSDK.Wristbands.worn(band, "PE000021", "I0130_B67", 80);
        android.bluetooth.BluetoothDevice device = com.ralbero.standinwristband.StandInWristbandGatt.install(
                org.robolectric.RuntimeEnvironment.getApplication(), address, "PE288", band);
        Activity main = MainPages.pairedDao(Accounts.register(Accounts.unique("Sle")), device);
        Accounts.openMenu(main, main.getString(R.string.sm_sleeping));
        // Idling for three seconds lets the sync started by opening Sleeping finish before the
        // page is read.
        MainPages.idleFor(3000);
        MainPages.finishAnimations(main);
        assertTrue(Screen.top(main) instanceof SleepingFragment);
        return main;
    }

    @Test
    public void job21_lastNightFromThePairedWristband() throws Exception {
        // Each sleep test passes its own address to sleepingAfterANight.
        Activity main = sleepingAfterANight("AA:BB:CC:DD:EE:21");
        assertEquals("88", shown(main, R.id.seekArcProgress));
        assertEquals(main.getString(R.string.seekarc_sleep_good), shown(main, R.id.tv_comment));
        // tv_nap shows the bed time and tv_nightsleep_time the wake-up time.
        assertEquals("22:40", shown(main, R.id.tv_nap));
        assertEquals("06:40", shown(main, R.id.tv_nightsleep_time));
        // in bed 8 h 0 min, deep (quality) sleep 7 h 0 min, 2 turns
        assertEquals("8", shown(main, R.id.total_sleep_hour));
        assertEquals("0", shown(main, R.id.total_sleep_minute));
        assertEquals("7", shown(main, R.id.hi_qua_sleep_hour));
        assertEquals("0", shown(main, R.id.hi_qua_sleep_minute));
        assertEquals("2", shown(main, R.id.tv_shakeTime));
    }

    @Test
    public void job22_sleepStatisticsByWeekMonthAndQuarter() throws Exception {
        Activity main = sleepingAfterANight("AA:BB:CC:DD:EE:22");
        Screen.tapId(main, R.id.sleep_stat_icon);
        assertTrue(Screen.top(main) instanceof SleepingStatFragment);
        String day = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_MONTH));
        BarChart chart = (BarChart) Screen.shownById(main.getWindow().getDecorView(), R.id.chart);
        assertEquals(7, chart.getData().getXVals().size());
        // today's bar: awake-in-bed hours under the deep-sleep hours
        float[] bar = chart.getData().getDataSet().getYVals().get(chart.getData().getXVals().indexOf(day)).getVals();
        // Of 480 minutes in bed, 420 are deep sleep, so the lower segment is 8 − 7 = 1 hour and
        // the upper segment 7 hours.
        assertEquals(1f, bar[0], 1e-4f);
        assertEquals(7f, bar[1], 1e-4f);
        assertEquals("08:00", shown(main, R.id.sleep_hour_value));
        assertEquals("07:00", shown(main, R.id.hi_qua_sleep_value));
        // The turn count is shown with one decimal, so 2 turns read "2.0".
        assertEquals("2.0", shown(main, R.id.sleep_move_value));

        Screen.tapId(main, R.id.month);
        // The same BarChart object is read again after the tab tap, so the month data must replace
        // the week data in place.
        assertEquals(java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH),
                chart.getData().getXVals().size());
        assertEquals(main.getString(R.string.monthly_avg), shown(main, R.id.avg_info));
        // One night in the month still gives 08:00, so days without a record must not lower the
        // figure.
        assertEquals("08:00", shown(main, R.id.sleep_hour_value));
        Screen.tapId(main, R.id.season);
        assertEquals(main.getString(R.string.quarterly_avg), shown(main, R.id.avg_info));
        assertEquals("2.0", shown(main, R.id.sleep_move_value));
    }
}
