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

/** Jobs 19 (sleeping tutorial), 22 and 23: the Sleeping pages of an account with a wristband. */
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
    public void job22_sleepStatisticsByWeekMonthAndQuarter() throws Exception {
        Activity main = sleeping();
        Screen.tapId(main, R.id.sleep_stat_icon);
        assertTrue(Screen.top(main) instanceof SleepingStatFragment);
        BarChart chart = (BarChart) Screen.shownById(main.getWindow().getDecorView(), R.id.chart);
        assertEquals(7, chart.getData().getXVals().size());
        // no night recorded yet: averages are zero
        assertEquals("00:00", ProfileJobsTest.shown(main, R.id.sleep_hour_value));
        assertEquals("0", ProfileJobsTest.shown(main, R.id.sleep_move_value));
        Screen.tapId(main, R.id.month);
        assertEquals(java.util.Calendar.getInstance().getActualMaximum(java.util.Calendar.DAY_OF_MONTH),
                chart.getData().getXVals().size());
        assertEquals(main.getString(R.string.monthly_avg), ProfileJobsTest.shown(main, R.id.avg_info));
        Screen.tapId(main, R.id.season);
        assertEquals(main.getString(R.string.quarterly_avg), ProfileJobsTest.shown(main, R.id.avg_info));
        assertTrue(chart.getData().getXVals().size() >= 13);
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
}
