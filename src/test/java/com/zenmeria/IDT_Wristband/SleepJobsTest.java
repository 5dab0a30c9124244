package com.zenmeria.IDT_Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.github.mikephil.charting.charts.BarChart;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 19 (sleeping tutorial), 21, 22 and 23: the Sleeping pages of an account with a wristband. */
@RunWith(RobolectricTestRunner.class)
public class SleepJobsTest {
    static final String ADDRESS = "AA:BB:CC:DD:EE:21";
    static final String SERIAL = "PE000021";

    @Before
    public void cleanStart() {
        MainPages.resetStatics();
    }

    /** An account bound to a wristband logs in (the menu gets its Sleeping row) and opens Sleeping. */
    static Activity sleeping() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Sle"));
        u.call("blindWristband.do", "serialNo", SERIAL, "blindSn", SERIAL, "status", "1", "address", ADDRESS, "uuid", SERIAL);
        Activity main = MainPages.walking(u);
        Accounts.openMenu(main, main.getString(R.string.sm_sleeping));
        Screen.settle(300);
        MainPages.finishAnimations(main);
        assertTrue(Screen.top(main) instanceof SleepingFragment);
        return main;
    }

    @Test
    public void job23_sleepTipsOpenTheTipsPage() throws Exception {
        Activity main = sleeping();
        Screen.tapId(main, R.id.banner_icon);
        assertTrue(Screen.top(main) instanceof WristbandWebView);
        WebView web = (WebView) Screen.shownById(main.getWindow().getDecorView(), R.id.webview);
        assertEquals(GsonConstant.DocDOMAIN + GsonConstant.BuyWristbandWeb, shadowOf(web).getLastLoadedUrl());
        assertTrue(GsonConstant.DocDOMAIN.startsWith("http://127.0.0.1:18080/doc/"));
        Screen.tapId(main, R.id.webview_back_btn);
        assertTrue(Screen.top(main) instanceof SleepingFragment);
    }

    @Test
    public void job19_theSleepingTutorial() throws Exception {
        Activity main = sleeping();
        MainPages.touch(Screen.shownById(main.getWindow().getDecorView(), R.id.btn_info));
        assertTrue(WalkingFragment.tutorClick);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialSleepingActivity.class.getName(), next.getComponent().getClassName());
        Activity tutorial = Robolectric.buildActivity(TutorialSleepingActivity.class, next).setup().get();
        Screen.layout(tutorial);
        tutorial.findViewById(R.id.overall).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertFalse(WalkingFragment.tutorClick);
    }

    /**
     * A night on the stand-in wristband (in bed 22:40-06:40 before today's wake-up: 480 minutes in
     * bed, 420 asleep, 30 awake, woken 2 times, 88 %); the user pairs it and opens Sleeping, which
     * syncs it.
     */
    static Activity sleepingAfterANight(String address) throws Exception {
        com.ralbero.standinwristband.StandInWristband band = new com.ralbero.standinwristband.StandInWristband();
        java.util.Date wake = WalkingJobsTest.today(6, 40);
        java.util.Date bed = new java.util.Date(wake.getTime() - 8 * 3600000L);
        band.addSleepRecord(new com.ralbero.standinwristband.StandInWristband.SleepRecord(bed, wake, 15, 480, 420, 30, 2, 88));
        android.bluetooth.BluetoothDevice device = com.ralbero.standinwristband.StandInWristbandGatt.install(
                org.robolectric.RuntimeEnvironment.getApplication(), address, "PE288", band);
        Activity main = MainPages.pairedDao(Accounts.register(Accounts.unique("Sle")), device);
        org.robolectric.shadows.ShadowLog.stream = System.out;
        System.out.println("EXPLORE open sleeping");
        Accounts.openMenu(main, main.getString(R.string.sm_sleeping));
        MainPages.idleFor(3000);
        System.out.println("EXPLORE opened sleeping");
        org.robolectric.shadows.ShadowLog.stream = null;
        MainPages.finishAnimations(main);
        assertTrue(Screen.top(main) instanceof SleepingFragment);
        return main;
    }

    static String shown(Activity main, int id) {
        return ProfileJobsTest.shown(main, id);
    }

    @Test
    public void job21_lastNightFromThePairedWristband() throws Exception {
        Activity main = sleepingAfterANight("AA:BB:CC:DD:EE:21");
        assertEquals("88", shown(main, R.id.seekArcProgress));
        assertEquals(main.getString(R.string.seekarc_sleep_good), shown(main, R.id.tv_comment));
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
        System.out.println("EXPLORE db today " + com.zenmeria.WristbandSDK.DBManager2.instance().findTodaySleep() + " week " + com.zenmeria.WristbandSDK.DBManager2.instance().findSleepDaily("2026-12-13", "2026-12-19"));
        System.out.println("EXPLORE x " + chart.getData().getXVals() + " texts " + Screen.texts(main));
        for (com.github.mikephil.charting.data.BarEntry e : chart.getData().getDataSet().getYVals()) System.out.println("EXPLORE e " + java.util.Arrays.toString(e.getVals()));
        // today's bar: awake-in-bed hours under the deep-sleep hours
        float[] bar = chart.getData().getDataSet().getYVals().get(chart.getData().getXVals().indexOf(day)).getVals();
        assertEquals(1f, bar[0], 1e-4f);
        assertEquals(7f, bar[1], 1e-4f);
        assertEquals("08:00", shown(main, R.id.sleep_hour_value));
        assertEquals("07:00", shown(main, R.id.hi_qua_sleep_value));
        assertEquals("2.0", shown(main, R.id.sleep_move_value));

        Screen.tapId(main, R.id.month);
        assertEquals(java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH),
                chart.getData().getXVals().size());
        assertEquals(main.getString(R.string.monthly_avg), shown(main, R.id.avg_info));
        assertEquals("08:00", shown(main, R.id.sleep_hour_value));
        Screen.tapId(main, R.id.season);
        assertEquals(main.getString(R.string.quarterly_avg), shown(main, R.id.avg_info));
        assertEquals("2.0", shown(main, R.id.sleep_move_value));
    }
}
