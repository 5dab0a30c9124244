/*
 * Drives the app on a simulated wristband paired through a Dao to check the alarm screen's slots.
 * With no alarms stored, the screen lists two groups of two times, and the band holds six
 * identical placeholder entries. A nap whose wake-up is moved before its start raises a suggestion
 * dialog. Cancelling that dialog leaves both the server and the band unchanged. Each step waits
 * with idleFor or settle before reading the screen, so work queued by the clicks can finish.
 */
package com.zenmeria.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ExpandableListView;

import com.ralbero.R;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.WristbandSDK.Wristbands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** The rules under job 50: the Dao's alarm slots and their limits. */
@RunWith(RobolectricTestRunner.class)
public class AlarmSlotsTest {

    @Before
    public void freshInstall() throws Exception {
        Wristbands.freshApp();
    }

    /**
     * The slots' limits: a user with no alarms gets the Dao's four default slots (all off, sent
     * as disabled placeholders); a nap whose wake-up is not after its start is questioned, and
     * declining sends nothing.
     */
    @Test
    public void theDaosAlarmSlotsAndTheirLimits() throws Exception {
        StandInWristband band = Wristbands.worn(new StandInWristband(), "PE000051", "I0130_B67", 80);
        Accounts.User user = Accounts.register("Napper");
        Wristbands.Paired paired = Wristbands.pair(user, Wristbands.login(user, true), "HeHa Dao",
                Wristbands.daoInRange(Wristbands.dao(band, "AA:BB:CC:DD:EE:51")));
        Activity main = paired.main.get();
        Wristbands.idleFor(2000);
        Accounts.openMenu(main, main.getString(R.string.sm_alarm));
        Wristbands.idleFor(1000);
        Fragment alarms = Wristbands.shownFragment(main);
        ExpandableListView list = (ExpandableListView) alarms.getView().findViewById(R.id.expandableListView);
        assertEquals(2, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(1));
        assertEquals("13:00 13:20 23:00 07:00", AlarmJobTest.times(alarms));
        // The band gets six entries, all the same placeholder value, and the test waits for them
        // rather than reading them at once.
        AlarmJobTest.awaitBand(band, "[23:23/1, 23:23/1, 23:23/1, 23:23/1, 23:23/1, 23:23/1]");

        alarms.getView().findViewById(R.id.settingBtn).performClick();
        AppDriver.settle(100);
        // Sets group 0's second time to 12:40, which puts the wake-up before that group's 13:00
        // start, the case the suggestion dialog is for.
        AlarmJobTest.setTime(alarms, 0, 1, 12, 40);
        alarms.getView().findViewById(R.id.alarm_done).performClick();
        AppDriver.settle(200);
        assertTrue(Wristbands.texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.alarm_afternoon_sug)));
        Wristbands.clickButton(ShadowDialog.getLatestDialog(), main.getString(R.string.cacnel_btn));
        Wristbands.idleFor(1000);
        // Declining must send nothing: the server's alarm array p is empty, and the band's six
        // entries are unchanged below.
        assertEquals(0, user.call("getAlarm.do").getAsJsonObject("result").getAsJsonArray("p").size());
        assertEquals("[23:23/1, 23:23/1, 23:23/1, 23:23/1, 23:23/1, 23:23/1]", AlarmJobTest.bandTimes(band).toString());
    }
}
