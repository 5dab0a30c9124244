/*
 * Tests of main-screen rules: paging the Walking page between days, the unit-conversion helpers,
 * and the side-menu rows for a phone-only account versus one with a wristband bound on the server.
 * Each test starts from MainPages.resetStatics, so static state left by earlier tests in the same
 * JVM cannot leak in, and ends with MainPages.close, which stops the last main screen's timers.
 * The paging test needs a fixed order: install the step sensor, log in, run the recorded services,
 * then feed counter totals.
 */
package com.zenmeria.IDT_Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.hardware.Sensor;

import com.pelraro.libcore.UnitConverter;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.special.ResideMenu.ResideMenuItem;
import com.zenmeria.Community.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The rules the main screens rest on: day paging, unit conversion, the menu's rows. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

    @Before
    public void cleanStart() {
        MainPages.resetStatics();
    }

    @After
    public void leave() {
        MainPages.close();
    }

    /**
     * Reads the side menu's row titles from list 0 of the reside menu, in order, so tests can
     * check both the count and the position of each row.
     */
    public static List<String> rows(Activity main) {
        List<String> out = new ArrayList<String>();
        for (ResideMenuItem item : ((MainActivity) main).getResideMenu().getMenuItems(0)) {
            out.add(item.getTitle());
        }
        return out;
    }

    @Test
    public void dayPagingGoesBackToEarlierDaysButNeverPastToday() throws Exception {
        // The sensor has to exist before login because the app looks for it when the Walking page
        // starts.
        Sensor counter = MainPages.installStepCounter();
        Activity main = MainPages.walking(Accounts.register(Accounts.unique("Day")));
        // Robolectric only records started services, so this runs them; the step counter service
        // then listens for the totals sent next.
        MainPages.runStartedServices();
        // The first total of 50 is the counter's baseline, so today's count is 350 - 50 = 300,
        // which the arc shows.
        MainPages.walk(counter, 50f, 350f);
        String today = ProfileJobsTest.shown(main, R.id.day_info);
        assertEquals("300", ProfileJobsTest.shown(main, R.id.seekArcProgress));

        // no day after today
        Screen.tapId(main, R.id.btn_recordNext);
        // Next on today changes neither the day nor the count.
        assertEquals(today, ProfileJobsTest.shown(main, R.id.day_info));
        assertEquals("300", ProfileJobsTest.shown(main, R.id.seekArcProgress));

        // back: yesterday, with no record, shows zero; with no older record the first of this
        // month is as far back as it goes
        Screen.tapId(main, R.id.btn_recordBack);
        // On the first of the month a single back press already reaches the earliest day, so the
        // day stays today and the rest of the test cannot apply.
        if (Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1) {
            assertEquals(today, ProfileJobsTest.shown(main, R.id.day_info));
            return;
        }
        assertNotEquals(today, ProfileJobsTest.shown(main, R.id.day_info));
        assertEquals("0", ProfileJobsTest.shown(main, R.id.seekArcProgress));
        // The empty day shows its distance with two decimals.
        assertEquals("0.00", ProfileJobsTest.shown(main, R.id.tv_distance));
        android.view.View back = Screen.shownById(main.getWindow().getDecorView(), R.id.btn_recordBack);
        android.view.View next = Screen.shownById(main.getWindow().getDecorView(), R.id.btn_recordNext);
        // Forty presses are more than any month has days, so paging must stop at the first of the
        // current month.
        for (int i = 0; i < 40; i++) {
            back.performClick();
        }
        Calendar first = Calendar.getInstance();
        // Calendar.MONTH is zero-based, hence the +1; the header reads month number, month label,
        // "1", day label.
        assertTrue(ProfileJobsTest.shown(main, R.id.day_info).startsWith(
                (first.get(Calendar.MONTH) + 1) + main.getString(R.string.actionbar_month) + "1" + main.getString(R.string.actionbar_day)));

        // forward again to today: today's steps come back
        for (int i = 0; i < 40; i++) {
            // Forty forward presses likewise overshoot, and paging must stop at today and show its
            // 300 steps again.
            next.performClick();
        }
        Screen.settle(200);
        assertEquals(today, ProfileJobsTest.shown(main, R.id.day_info));
        assertEquals("300", ProfileJobsTest.shown(main, R.id.seekArcProgress));
    }

    @Test
    public void unitConversionBetweenCmFeetKgAndLbs() {
        // heights: whole inches, truncated; back to cm rounded up
        assertEquals("5' 6\"", UnitConverter.cmToFeet(170));
        assertEquals(168, UnitConverter.feetToCm("5' 6\""));
        // A string not in feet-and-inches form converts to 0 rather than throwing.
        assertEquals(0, UnitConverter.feetToCm("170"));
        // weights: rounded to whole numbers
        assertEquals("132", UnitConverter.kgToLbs("60"));
        assertEquals("68", UnitConverter.lbsToKg("150"));
        // A fractional pound string gives "0", while a whole one converts.
        assertEquals("0", UnitConverter.lbsToKg("150.5"));
        // roundingWeight rounds a half up: 72.5 becomes 73 and 72.4 becomes 72.
        assertEquals("73", ProfileSettingFragment.roundingWeight("72.5"));
        assertEquals("72", ProfileSettingFragment.roundingWeight("72.4"));
    }

    @Test
    public void thePhoneOnlyMenuHasNoSleepingOrAlarmRow() throws Exception {
        Accounts.User phone = Accounts.register(Accounts.unique("Men"));
        Activity main = MainPages.walking(phone);
        List<String> inapp = rows(main);
        // Without a wristband the menu has 7 rows, with EKG at index 3 and settings last at index
        // 6.
        assertEquals(7, inapp.size());
        assertFalse(inapp.contains(main.getString(R.string.sm_sleeping)));
        assertFalse(inapp.contains(main.getString(R.string.sm_alarm)));
        assertEquals(main.getString(R.string.sm_ekg), inapp.get(3));
        assertEquals(main.getString(R.string.sm_setting), inapp.get(6));
    }

    @Test
    public void anAccountWithAWristbandGetsTheSleepingAndAlarmRows() throws Exception {
        Accounts.User banded = Accounts.register(Accounts.unique("Men"));
        // Binds a wristband to the account on the server before login, so the app builds its menu
        // from an account that already has a band.
        banded.call("blindWristband.do", "serialNo", "PE000031", "blindSn", "PE000031", "status", "1",
                "address", "AA:BB:CC:DD:EE:31", "uuid", "PE000031");
        Activity paired = MainPages.walking(banded);
        List<String> daoRows = rows(paired);
        // Nine rows: sleeping and alarm are added, which moves EKG from index 3 to 4; row 0 holds
        // the user's name.
        assertEquals(9, daoRows.size());
        assertEquals(paired.getString(R.string.sm_sleeping), daoRows.get(3));
        assertEquals(paired.getString(R.string.sm_ekg), daoRows.get(4));
        assertEquals(paired.getString(R.string.sm_alarm), daoRows.get(7));
        assertEquals(banded.name, daoRows.get(0));
    }
}
