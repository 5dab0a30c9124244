/*
 * Robolectric tests of the Walking page and the pages it opens: live step counts, the week, month
 * and quarter statistics charts, step badges with sharing, and the tutorial. Most tests register a
 * fresh account and open the main screen with MainPages.walking. Where steps are needed, they
 * install a step counter sensor, run the services the app started and feed readings through
 * MainPages.walk. The chart and bar helpers read a BarChart's data back, so tests can check bar
 * heights and step values by x label. Statics are reset before each test and the main pages are
 * closed after it.
 */
package com.zenmeria.IDT_Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Service;
import android.hardware.Sensor;

import com.dravelor.wristband2.api.Utilities;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarData;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.data.Profile;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 15-17 and 19: the Walking page, its statistics, badges and tutorial. */
@RunWith(RobolectricTestRunner.class)
public class WalkingJobsTest {

    @Before
    public void cleanStart() {
        MainPages.resetStatics();
    }

    @After
    public void leave() {
        MainPages.close();
    }

    /**
     * Delegates to ProfileJobsTest.shown, so every jobs test reads a view's text the same way.
     */
    static String shown(Activity main, int id) {
        return ProfileJobsTest.shown(main, id);
    }

    @Test
    public void job15_todaysStepsDistanceCaloriesAndTimeFromThePhone() throws Exception {
        // The sensor is installed before the main screen opens, and the services it started are
        // run afterwards, since walk feeds its readings to those services.
        Sensor counter = MainPages.installStepCounter();
        Accounts.User u = Accounts.register(Accounts.unique("Wal"));
        u.call("updateUserProfile.do", "gender", "F", "height", "158", "weight", "49");
        Activity main = MainPages.walking(u);
        List<Service> services = MainPages.runStartedServices();
        // The counter goes from 5000 to 7000, so today's steps are the difference, 2000; against
        // the goal of 5000, the remaining text gets 3000 and 5000.
        MainPages.walk(counter, 5000f, 7000f);
        assertEquals("2000", shown(main, R.id.seekArcProgress));

        // Letting a minute pass makes the walked minute count, which then shows as 00:01 on the
        // time view.
        MainPages.minutePasses(services);
        // a returning user on a fresh install: the profile fetched at start, not the step counter's
        // fallback (male, 170 cm, 60 kg), and no save on the profile page: 1.26 km, 29 kcal
        float km = Utilities.getDistanceFromSteps(2000, Profile.Gender.FEMALE.getValue(), 158);
        // The expected strings are built with the same %.2f and %.0f formats from the app's own
        // Utilities formulas, not fixed numbers, so they follow the page's rounding.
        assertEquals(String.format("%.2f", km), shown(main, R.id.tv_distance));
        assertEquals(String.format("%.0f", Utilities.getCaloriesFromDistance(km, 49f)), shown(main, R.id.tv_calories));
        assertEquals("00:01", shown(main, R.id.tv_time));
        assertEquals(main.getString(R.string.seekarc_remaining, 3000, 5000), shown(main, R.id.tv_remaining_step));
    }

    @Test
    public void job15_withNoStepsYetTheDaysGoBackToTheFirstOfTheMonth() throws Exception {
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Wal")));
        java.util.Calendar today = java.util.Calendar.getInstance();
        // Builds the label for the first of this month from the string resources: in month 3 it is
        // "3", the month unit, "1" and the day unit.
        String first = (today.get(java.util.Calendar.MONTH) + 1) + main.getString(R.string.actionbar_month) + "1"
                + main.getString(R.string.actionbar_day);
        // The loop taps back once per day of the month. On day 10 that is ten taps: nine reach the
        // 1st, and the tenth checks that the page stays there when there are no steps.
        for (int day = today.get(java.util.Calendar.DAY_OF_MONTH); day >= 1; day--) {
            Screen.tapId(main, R.id.btn_recordBack);
        }
        // The label must begin with the quoted first-of-month text and go on with at least one
        // non-digit character; the label itself is the failure message.
        assertTrue(shown(main, R.id.day_info), shown(main, R.id.day_info).matches(java.util.regex.Pattern.quote(first) + "\\D.*"));
    }

    /** How many messages the WeChat stand-in has been handed. */
    static int wechatShares() throws Exception {
        // Reads the private static list sharedMessages of WXAPIFactory by reflection; its size is
        // compared before and after a share.
        java.lang.reflect.Field f = com.tencent.mm.sdk.openapi.WXAPIFactory.class.getDeclaredField("sharedMessages");
        f.setAccessible(true);
        return ((List<?>) f.get(null)).size();
    }

    static BarData chart(Activity main) {
        // Laying out first measures the chart, so it can be found among the shown views.
        Screen.layout(main);
        return ((BarChart) Screen.shownById(main.getWindow().getDecorView(), R.id.chart)).getData();
    }

    /** The bar at the x label, as (bar height, steps). */
    static float[] bar(BarData data, String label) {
        // Looks the bar up by its x label, a day of the month or a week number, and fails with
        // every label listed when it is absent.
        int i = data.getXVals().indexOf(label);
        assertTrue("no bar " + label + " in " + data.getXVals(), i >= 0);
        com.github.mikephil.charting.data.BarEntry e = data.getDataSet().getYVals().get(i);
        // getVal is the drawn height and getRVal the real step count; they differ when a small
        // count is raised to the least visible height.
        return new float[] { e.getVal(), e.getRVal() };
    }

    @Test
    public void job16_stepStatisticsByWeekMonthAndQuarter() throws Exception {
        Sensor counter = MainPages.installStepCounter();
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Wal")));
        List<Service> services = MainPages.runStartedServices();
        // The counter goes from 8000 to 8120, giving 120 steps today; leaveAndReturn brings the
        // main screen back before the statistics page opens.
        MainPages.walk(counter, 8000f, 8120f);
        MainPages.minutePasses(services);
        MainPages.leaveAndReturn();
        MainPages.finishAnimations(main);
        Screen.tapId(main, R.id.title_bar_stat);
        assertTrue(Screen.top(main) instanceof WalkingStatFragment);

        java.util.Calendar today = java.util.Calendar.getInstance();
        BarData week = chart(main);
        // The week view has 7 labels, one per day, with today's among them as its day-of-month
        // number.
        assertEquals(7, week.getXVals().size());
        // 120 steps: the bar is drawn 300 high (the least visible height), the marker keeps 120
        float[] b = bar(week, String.valueOf(today.get(java.util.Calendar.DAY_OF_MONTH)));
        assertEquals(300f, b[0], 0f);
        assertEquals(120f, b[1], 0f);
        assertEquals("120", shown(main, R.id.stat_step_value));
        assertEquals("00:01", shown(main, R.id.stat_time_value));

        Screen.tapId(main, R.id.month);
        BarData month = chart(main);
        // The month view has one bar per day, so 31 bars in a 31-day month.
        assertEquals(today.getActualMaximum(java.util.Calendar.DAY_OF_MONTH), month.getXVals().size());
        assertEquals(120f, bar(month, String.valueOf(today.get(java.util.Calendar.DAY_OF_MONTH)))[1], 0f);
        assertEquals(main.getString(R.string.monthly_avg), shown(main, R.id.avg_info));

        Screen.tapId(main, R.id.season);
        BarData quarter = chart(main);
        // one bar per week of the quarter: only this week's holds the 120 steps
        assertTrue(quarter.getXVals().size() >= 13);
        // Counts the bars with real steps. Exactly one, holding 120, shows the steps were neither
        // spread across weeks nor counted twice.
        int withSteps = 0;
        for (com.github.mikephil.charting.data.BarEntry e : quarter.getDataSet().getYVals()) {
            if (e.getRVal() > 0) {
                withSteps++;
                assertEquals(120f, e.getRVal(), 0f);
            }
        }
        assertEquals(1, withSteps);
        assertEquals("120", shown(main, R.id.stat_step_value));
    }

    /** The user picks the month before the sync started by opening the statistics has replied. */
    @Test
    public void job16_aSyncEndingOnTheMonthTabReloadsTheMonth() throws Exception {
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Wal")));
        // The clicks are made directly, and only the fragment transaction is run without settling,
        // so the month tab is chosen while the sync started by the statistics page is still
        // pending; the settle then lets that sync end.
        main.findViewById(R.id.title_bar_stat).performClick();
        main.getFragmentManager().executePendingTransactions();
        main.findViewById(R.id.month).performClick();
        Screen.settle(200);
        assertEquals(java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH),
                chart(main).getXVals().size());
    }

    /** Steps on the Sunday of the quarter's first week count in that week's bar. */
    @Test
    public void job16_theQuarterStartsOnItsFirstWeeksSunday() throws Exception {
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Wal")));
        Screen.tapId(main, R.id.title_bar_stat);
        Screen.tapId(main, R.id.season);
        // The quarter's first x label is a week-of-year number, parsed back to place a Sunday in
        // that week.
        String first = chart(main).getXVals().get(0);
        java.util.Calendar sunday = java.util.Calendar.getInstance();
        sunday.set(java.util.Calendar.DAY_OF_WEEK, java.util.Calendar.SUNDAY);
        // Setting DAY_OF_WEEK to Sunday and then WEEK_OF_YEAR to the label gives that week's
        // Sunday in the current year.
        sunday.set(java.util.Calendar.WEEK_OF_YEAR, Integer.parseInt(first));
        com.zenmeria.walking.sdk.data.StepInfo walked = new com.zenmeria.walking.sdk.data.StepInfo();
        walked.setTime(new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.US).format(sunday.getTime()));
        walked.setSteps(900);
        // The steps go straight into the local database under a serial; tapping the quarter tab
        // again redraws the chart, and its first bar must hold the 900 steps.
        com.zenmeria.WristbandSDK.DBManager2.instance().insertStepInfo(walked, "PE000016");
        Screen.tapId(main, R.id.season);
        assertEquals(900f, bar(chart(main), first)[1], 0f);
    }

    @Test
    public void job17_aDayOf5000StepsEarnsTheFirstBadgeAndItCanBeShared() throws Exception {
        Sensor counter = MainPages.installStepCounter();
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Wal")));
        MainPages.runStartedServices();
        // The counter goes from 1000 to 6200, which is 5200 steps: past the 5000 badge but short
        // of 8000.
        MainPages.walk(counter, 1000f, 6200f);
        MainPages.leaveAndReturn();
        MainPages.finishAnimations(main);
        Screen.tapId(main, R.id.badge_btn);
        assertTrue(Screen.top(main) instanceof AwardMainFragment);
        Screen.settle(300);
        // 5000 steps reached, 8000 and 10000 not; no streak
        List<String> texts = Screen.texts(main);
        // The fourth text on the award page must be the earned count of 1; the whole list is the
        // failure message.
        assertEquals(texts.toString(), main.getString(R.string.already_get, 1), texts.get(3));
        // Six badges stay locked: the two higher step badges and the four day-run badges, seven in
        // all with the earned one.
        assertEquals(6, java.util.Collections.frequency(texts, main.getString(R.string.lock)));

        int before = wechatShares();
        // Tapping the earned badge by its text opens its trophy page; the share sheet's WeChat row
        // must then hand over exactly one message.
        Screen.tap(main, main.getString(R.string.already_get, 1));
        assertTrue(Screen.top(main) instanceof AwardTrophyFragment);
        Screen.awaitText(main, main.getString(R.string.steps5k));
        Screen.tapId(main, R.id.btn_share);
        // The share sheet is the latest dialog Robolectric recorded.
        android.app.Dialog sheet = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        sheet.findViewById(R.id.tvWeChatContainer).performClick();
        Screen.settle(200);
        assertEquals(before + 1, wechatShares());
    }

    /** Turned while a trophy is shown, the phone brings the main screen back on its walking page. */
    @Test
    public void job17_turnThePhoneOnATrophy() throws Exception {
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Wal")));
        Screen.tapId(main, R.id.badge_btn);
        Screen.settle(300);
        // The first lock text opens a trophy page even though that badge is not earned.
        Screen.tap(main, main.getString(R.string.lock));
        assertTrue(Screen.top(main) instanceof AwardTrophyFragment);

        // turn recreates the main screen, and the returned activity replaces main for the check.
        main = MainPages.turn();
        assertTrue(String.valueOf(Screen.top(main)), Screen.top(main) instanceof WalkingFragment);
    }

    @Test
    public void job17_tenThousandStepsEveryOtherDayEarnsNoStreakBadge() throws Exception {
        com.ralbero.standinwristband.StandInWristband band = new com.ralbero.standinwristband.StandInWristband();
        // daysAgo takes the values 5, 3 and 1, giving three days at 10:00 with 10000 steps each,
        // so no two earned days are consecutive.
        for (int daysAgo = 5; daysAgo > 0; daysAgo -= 2) {
            band.addStepMinute(new java.util.Date(com.zenmeria.WristbandSDK.Wristbands.today(10, 0).getTime()
                    - daysAgo * 24 * 3600000L), 10000);
        }
        // worn and install put the band's records behind a Bluetooth device; pairedDao logs in
        // with it paired, and the sync on the wristband page brings the three days in.
        com.zenmeria.WristbandSDK.Wristbands.worn(band, "PE000017", "I0130_B67", 80);
        android.bluetooth.BluetoothDevice device = com.ralbero.standinwristband.StandInWristbandGatt.install(
                org.robolectric.RuntimeEnvironment.getApplication(), "AA:BB:CC:DD:EE:17", "PE288", band);
        Activity main = MainPages.pairedDao(Accounts.register(Accounts.unique("Wal")), device);
        MainPages.syncOnTheWristbandPage(main);
        Screen.tapId(main, R.id.badge_btn);
        Screen.settle(300);
        // the three step badges each earned three times; the four day-run badges still locked
        List<String> texts = Screen.texts(main);
        // 10000 steps passes 5000, 8000 and 10000, so each of the three step badges shows a count
        // of 3.
        assertEquals(texts.toString(), 3, java.util.Collections.frequency(texts, main.getString(R.string.already_get, 3)));
        assertEquals(texts.toString(), 4, java.util.Collections.frequency(texts, main.getString(R.string.lock)));
    }

    @Test
    public void job19_theWalkingTutorial() throws Exception {
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Wal")));
        MainPages.touch(Screen.shownById(main.getWindow().getDecorView(), R.id.btn_info));
        android.content.Intent next = org.robolectric.Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialWalkingActivity.class.getName(), next.getComponent().getClassName());
        // while the tutorial is up, the page's badge button does nothing
        Screen.tapId(main, R.id.badge_btn);
        assertTrue(Screen.top(main) instanceof WalkingFragment);
        Activity tutorial = org.robolectric.Robolectric.buildActivity(TutorialWalkingActivity.class, next).setup().get();
        assertEquals(main.getString(R.string.seekarc_tutorial_comment),
                ((android.widget.TextView) tutorial.findViewById(R.id.tv_comment)).getText().toString());
        tutorial.findViewById(R.id.overall).performClick();
        assertTrue(tutorial.isFinishing());
        Screen.tapId(main, R.id.badge_btn);
        assertTrue(Screen.top(main) instanceof AwardMainFragment);
    }

}
