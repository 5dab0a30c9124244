package com.zenmeria.alarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravelor.wristband2.api.model.Alarm;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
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

import java.util.ArrayList;
import java.util.List;

/** Job 50: wristband alarms, from the server and to the wristband and the server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmJobTest {

    @Before
    public void freshInstall() throws Exception {
        // Resets the shared singletons, including the alarm fragment's static edit flag, so no
        // edit state is left from an earlier test.
        Wristbands.freshApp();
    }

    /** The alarm list's row (group, child) as the screen shows it. */
    static View row(Fragment alarms, int group, int child) {
        ExpandableListView list = (ExpandableListView) alarms.getView().findViewById(R.id.expandableListView);
        // The row is built fresh from the adapter with no view to reuse, so it reflects the
        // adapter's current data whatever the list has laid out.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    static String time(Fragment alarms, int group, int child) {
        // The row's userNameETV text is its alarm time, for example "12:30".
        return ((TextView) row(alarms, group, child).findViewById(R.id.userNameETV)).getText().toString();
    }

    /** In edit mode: tap the row, turn the picker to the time, Done. */
    static void setTime(Fragment alarms, int group, int child, int hour, int minute) throws Exception {
        ExpandableListView list = (ExpandableListView) alarms.getView().findViewById(R.id.expandableListView);
        // performItemClick takes a flat position, so the (group, child) pair is packed and then
        // turned into one.
        int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
        list.performItemClick(row(alarms, group, child), flat, 0);
        AppDriver.settle(100);
        // The click in edit mode opened the time picker, which is the latest dialog.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        TimePicker wheel = findPicker(picker.getWindow().getDecorView());
        wheel.setCurrentHour(hour);
        wheel.setCurrentMinute(minute);
        // The positive button is the picker's Done, which hands the chosen time to the list.
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
    }

    /**
     * Searches the view tree depth-first and returns the first TimePicker found, or null if there
     * is none.
     */
    static TimePicker findPicker(View v) {
        if (v instanceof TimePicker) {
            return (TimePicker) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                TimePicker t = findPicker(((android.view.ViewGroup) v).getChildAt(i));
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    static List<String> bandTimes(StandInWristband band) {
        List<String> out = new ArrayList<String>();
        for (Alarm a : band.getAlarms()) {
            // Each band alarm becomes hour:minute/repeat flags; hour 7, minute 0, flags 1 gives
            // "07:00/1".
            out.add(String.format("%02d:%02d/%d", a.getHour(), a.getMinute(), a.getRepeatFlags()));
        }
        return out;
    }

    @Test
    public void setAlarmsOnADao() throws Exception {
        StandInWristband band = Wristbands.worn(new StandInWristband(), "PE000050", "I0130_B67", 80);
        Accounts.User user = Accounts.register("Sleeper");
        // alarms the user saved before (afternoon nap 12:30-12:50, night 22:30, morning 07:00 off)
        JsonArray saved = new JsonArray();
        String[] times = { "12:30", "12:50", "22:30", "07:00" };
        // The index becomes the alarm's type, its slot on the server: 0 is 12:30, 1 is 12:50, 2 is
        // 22:30, 3 is 07:00.
        for (int i = 0; i < times.length; i++) {
            JsonObject a = new JsonObject();
            a.addProperty("type", i);
            a.addProperty("time", times[i]);
            // Only the first three are on, so the 07:00 morning alarm is saved as off.
            a.addProperty("onOff", i < 3 ? 1 : 0);
            a.addProperty("repeated", 0);
            saved.add(a);
        }
        // An error code of 0 means the server took the alarms before the band is paired.
        assertEquals(0, user.call("setAlarm.do", "p", saved.toString()).get("errorCode").getAsInt());

        Wristbands.Paired paired = Wristbands.pair(user, Wristbands.login(user, true), "HeHa Dao",
                Wristbands.daoInRange(Wristbands.dao(band, "AA:BB:CC:DD:EE:50")));
        Activity main = paired.main.get();
        Wristbands.idleFor(2000);
        // read from the server when the wristband connected; the reply comes over the network
        final SharedPreferences kept = main.getSharedPreferences(Alarm_ListView.SHARE_ALARM, Activity.MODE_PRIVATE);
        // The key shareTime + 2 holds the time of type 2, so it reads 22:30 once the server's
        // alarms are kept; this waits up to 20 s.
        AppDriver.await("the alarms from the server", 20000,
                () -> "22:30".equals(kept.getString(Alarm_ListView.shareTime + 2, null)));
        Accounts.openMenu(main, main.getString(R.string.sm_alarm));
        Wristbands.idleFor(1000);
        // and handed to the wristband, at the latest when the alarm page first opens: the order of
        // the Dao's slots is step (unused), 2, 0, 3, 1, unused; an alarm that is off is sent as 23:23
        awaitBand(band, "[23:23/1, 22:30/1, 12:30/1, 23:23/1, 12:50/1, 23:23/1]");
        Fragment alarms = Wristbands.shownFragment(main);
        // The rows follow the types: group 0 holds types 0 and 1, group 1 holds types 2 and 3.
        assertEquals("12:30 12:50 22:30 07:00", times(alarms));
        // Row (1, 1) is type 3, the 07:00 alarm saved as off.
        assertEquals(false, ((Switch) row(alarms, 1, 1).findViewById(R.id.settingSwitch)).isChecked());

        // change two: the nap becomes 13:00-13:20; Done, and yes to the evening suggestion
        alarms.getView().findViewById(R.id.settingBtn).performClick();
        // The settings button puts the list into edit mode, so that tapping a row opens the
        // picker.
        AppDriver.settle(100);
        setTime(alarms, 0, 0, 13, 0);
        setTime(alarms, 0, 1, 13, 20);
        alarms.getView().findViewById(R.id.alarm_done).performClick();
        AppDriver.settle(200);
        // Done must first offer the evening suggestion, which the test accepts with OK.
        assertTrue(Wristbands.texts(ShadowDialog.getLatestDialog()).contains(main.getString(R.string.alarm_evening_sug)));
        Wristbands.clickButton(ShadowDialog.getLatestDialog(), main.getString(R.string.ok_btn));
        Wristbands.idleFor(1000);
        assertEquals("13:00 13:20 22:30 07:00", times(alarms));
        // Traced through the slot order step, 2, 0, 3, 1, unused: 22:30 goes to slot 1, 13:00 to
        // slot 2, 13:20 to slot 4, and the off 07:00 is sent as 23:23 in slot 3.
        assertEquals("[23:23/1, 22:30/1, 13:00/1, 23:23/1, 13:20/1, 23:23/1]", bandTimes(band).toString());
        // The server lists the alarms by type, and only the two nap times changed.
        awaitServer(user, "13:00/1 13:20/1 22:30/1 07:00/0");

        // add the morning alarm, switch the night one off
        ((Switch) row(alarms, 1, 1).findViewById(R.id.settingSwitch)).setChecked(true);
        Wristbands.idleFor(1000);
        ((Switch) row(alarms, 1, 0).findViewById(R.id.settingSwitch)).setChecked(false);
        Wristbands.idleFor(1000);
        // Only slots 1 and 3 differ from the band's state after Done.
        assertEquals("[23:23/1, 23:23/1, 13:00/1, 07:00/1, 13:20/1, 23:23/1]", bandTimes(band).toString());
        awaitServer(user, "13:00/1 13:20/1 22:30/0 07:00/1");
    }

    /** Turned while the alarm page is shown, the phone brings the main screen back. */
    @Test
    public void turningThePhoneOnTheAlarmPage() throws Exception {
        StandInWristband band = Wristbands.worn(new StandInWristband(), "PE000052", "I0130_B67", 80);
        Accounts.User user = Accounts.register("Turner");
        Wristbands.Paired paired = Wristbands.pair(user, Wristbands.login(user, true), "HeHa Dao",
                Wristbands.daoInRange(Wristbands.dao(band, "AA:BB:CC:DD:EE:52")));
        Wristbands.idleFor(2000);
        Accounts.openMenu(paired.main.get(), paired.main.get().getString(R.string.sm_alarm));
        Wristbands.idleFor(1000);
        // Opening the alarm menu must show an AlarmMainFragment before the phone is turned.
        assertTrue(Wristbands.shownFragment(paired.main.get()) instanceof AlarmMainFragment);

        // recreate destroys the activity and builds it again, as turning the phone does.
        paired.main.recreate();
        Wristbands.idleFor(1000);
        // Only checks that some fragment is shown again after the rebuild, not which one.
        assertNotNull(Wristbands.shownFragment(paired.main.get()));
        paired.main.pause().stop().destroy();
    }

    /** The alarms reach the wristband over Bluetooth: wait for them. */
    static void awaitBand(StandInWristband band, String expected) throws Exception {
        // Advances the looper 200 ms at a time until the band holds the expected alarms or 20 s of
        // wall-clock time pass; the assertion then reports what the band last held.
        for (long end = System.currentTimeMillis() + 20000;
                !expected.equals(bandTimes(band).toString()) && System.currentTimeMillis() < end;) {
            Wristbands.idleFor(200);
        }
        assertEquals(expected, bandTimes(band).toString());
    }

    /** The app's upload goes over the network: wait for the server to hold the alarms. */
    static void awaitServer(final Accounts.User user, final String expected) throws Exception {
        // Polls the server for up to 20 s until its alarms, formatted by serverAlarms, match
        // exactly.
        AppDriver.await("the server's alarms " + expected, 20000, () -> expected.equals(serverAlarms(user)));
    }

    static String times(Fragment alarms) {
        // Joins the four rows in type order, so the result can be compared with the server's type
        // order.
        return time(alarms, 0, 0) + " " + time(alarms, 0, 1) + " " + time(alarms, 1, 0) + " " + time(alarms, 1, 1);
    }

    /** The user's alarms as the server keeps them: time/on, by slot. */
    static String serverAlarms(Accounts.User user) throws Exception {
        JsonArray p = user.call("getAlarm.do").getAsJsonObject("result").getAsJsonArray("p");
        String[] out = new String[p.size()];
        for (int i = 0; i < p.size(); i++) {
            JsonObject a = p.get(i).getAsJsonObject();
            // Each entry goes into the array at the index of its type, so the server's own order
            // does not matter. A type that does not appear leaves null, which String.join writes
            // as "null".
            out[a.get("type").getAsInt()] = a.get("time").getAsString() + "/" + a.get("onOff").getAsInt();
        }
        return String.join(" ", out);
    }
}
