/*
 * These tests cover a group's step missions: choosing one on the challenge tab, scheduling its
 * days, its countdown, its challengers' ranking and the completed ones. Scheduled state is checked
 * on the server through firstMission and countdownMission.do, and the screens through the Screen
 * helpers. day turns an offset from today into the yyyy-MM-dd text the server uses. The
 * completed-mission test moves the replacement server's clock with ReplacementServer.setDayOffset
 * and resets it in a finally block, since the offset is static and would otherwise leak into later
 * tests.
 */
package com.zenmeria.Community.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/** Job 42: a group's step missions: choose and schedule one, its countdown, its challengers, the completed ones. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CommunityMissionTest {

    static String day(int fromToday) {
        // Calendar.add on DAY_OF_MONTH carries into the month and year, so offsets across a
        // month's end still give a real day.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, fromToday);
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(c.getTime());
    }

    static JsonObject firstMission(Accounts.User u, String gid) throws Exception {
        // Takes the first of the group's missions; an empty result array makes get(0) throw rather
        // than return null.
        return u.call("getMissions.do", "groupId", gid).getAsJsonArray("result").get(0).getAsJsonObject();
    }

    @Test
    public void job42_createAMissionAndCountDown() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        String group = Accounts.unique("Stairs");
        String gid = CommunityFriendsTest.createGroup(alice, group);
        CommunityFriendsTest.join(alice, gid, bob);

        Activity main = Screen.community(alice);
        CommunityGroupPageTest.openGroup(main, group);
        Screen.tapOnPage(main, R.id.challenge);
        Screen.tap(main, "7-day walk");
        Screen.tapOnPage(main, R.id.intro_start_image_view);
        // from tomorrow to three days on
        Screen.tapOnPage(main, R.id.day2_relativeLayout);
        Screen.tapOnPage(main, R.id.day4_relativeLayout);
        Screen.tapOnPage(main, R.id.ok_btn_imageView);
        // Waits until Bob sees status "2" for the mission, which this test treats as scheduled.
        Screen.await("the mission scheduled", () -> "2".equals(firstMission(bob, gid).get("missionStatus").getAsString()));
        JsonObject count = bob.call("countdownMission.do", "groupId", gid, "missionId", "1").getAsJsonObject("result");
        // With day1 being today, day2 and day4 give a start of day(1) and an end of day(3).
        assertEquals(day(1), count.get("startDate").getAsString());
        assertEquals(day(3), count.get("endDate").getAsString());
        // The countdown names Alice, who set the mission up.
        assertEquals(alice.name, count.get("name").getAsString());
        // the page counts down to the start: less than a day left
        Screen.await("the countdown", () -> Screen.shownById(main.getWindow().getDecorView(), R.id.remaining_day_tv) != null);
        Screen.awaitText(main, main.getString(R.string.heha_challenge_mission_create_description) + "7-day walk");
        // The start is tomorrow, so less than one whole day remains and the page shows 0.
        assertEquals("0", ((android.widget.TextView) Screen.shownById(main.getWindow().getDecorView(),
                R.id.remaining_day_tv)).getText().toString());
        assertTrue(Screen.find(main, alice.name) != null);
    }

    @Test
    public void job42_challengersOfARunningMission() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        String group = Accounts.unique("Hills");
        String gid = CommunityFriendsTest.createGroup(bob, group);
        CommunityFriendsTest.join(bob, gid, alice);
        bob.walkToday(12345);
        // Bob starts the mission directly on the server, running from today to two days on; the
        // full reply is the message if errorCode is not 0.
        JsonObject r = bob.call("creatMissions.do", "groupId", gid, "missionId", "2", "startTime", day(0), "endTime", day(2));
        assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());

        Activity main = Screen.community(alice);
        CommunityGroupPageTest.openGroup(main, group);
        Screen.tapOnPage(main, R.id.challenge);
        Screen.awaitText(main, bob.name);
        Screen.awaitText(main, "Weekend sprint");
        // Ranks are zero-padded to two digits: Bob's 12345 steps rank him "01", and Alice, with
        // none recorded, is "02".
        assertEquals("01", Screen.inRow(main, bob.name, R.id.tv_rank));
        assertEquals("12345", Screen.inRow(main, bob.name, R.id.friend_step));
        assertEquals("02", Screen.inRow(main, alice.name, R.id.tv_rank));
    }

    @Test
    public void job42_completedMissionRankedByStoredSteps() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        Accounts.User carol = Accounts.register(Accounts.unique("Carol"));
        String group = Accounts.unique("Trails");
        String gid = CommunityFriendsTest.createGroup(alice, group);
        CommunityFriendsTest.join(alice, gid, bob);
        CommunityFriendsTest.join(alice, gid, carol);
        bob.walkToday(12000);
        carol.walkToday(4000);

        Activity main = Screen.community(alice);
        CommunityGroupPageTest.openGroup(main, group);
        Screen.tapOnPage(main, R.id.challenge);
        Screen.tap(main, "7-day walk");
        Screen.tapOnPage(main, R.id.intro_start_image_view);
        // today and tomorrow
        Screen.tapOnPage(main, R.id.day1_relativeLayout);
        Screen.tapOnPage(main, R.id.day2_relativeLayout);
        Screen.tapOnPage(main, R.id.ok_btn_imageView);
        // A mission that starts today shows status "1", which this test treats as running.
        Screen.await("the mission running", () -> "1".equals(firstMission(bob, gid).get("missionStatus").getAsString()));
        try {
            // two days on, the mission has ended: the challenge tab loads the group's missions again
            ReplacementServer.setDayOffset(2);
            Activity later = main;
            Screen.tapOnPage(later, R.id.challenge);
            // the first mission's introduction shows; Back leads to the missions list and its history button
            Screen.awaitText(later, "7-day walk");
            Screen.tapOnPage(later, R.id.backBtn);
            Screen.tapOnPage(later, R.id.last_challenge_iv);
            // A history row shows the mission's name, a line break and its start date with
            // slashes, so today's yyyy-MM-dd becomes yyyy/MM/dd.
            Screen.tap(later, "7-day walk\n(" + day(0).replace("-", "/") + ")");
            // Bob's stored 12000 steps reached the goal on one day: first, one star, the winner's mark
            Screen.awaitText(later, bob.name);
            assertEquals("01", Screen.inRow(later, bob.name, R.id.tv_rank));
            assertEquals("12000", Screen.inRow(later, bob.name, R.id.friend_step));
            // Stars are child views of ll_star, so the child count is the number of stars.
            assertEquals(1, ((android.view.ViewGroup) Screen.rowOf(later, bob.name).findViewById(R.id.ll_star)).getChildCount());
            assertTrue(Screen.rowOf(later, bob.name).findViewById(R.id.friend_profile_pic_status).isShown());
            // Carol's 4000 steps fell short: second, no star; Alice's phone counted none today
            assertEquals("02", Screen.inRow(later, carol.name, R.id.tv_rank));
            assertEquals("4000", Screen.inRow(later, carol.name, R.id.friend_step));
            assertEquals(0, ((android.view.ViewGroup) Screen.rowOf(later, carol.name).findViewById(R.id.ll_star)).getChildCount());
            assertTrue(!Screen.rowOf(later, carol.name).findViewById(R.id.friend_profile_pic_status).isShown());
            // Alice has no steps recorded today, so she ranks third.
            assertEquals("03", Screen.inRow(later, alice.name, R.id.tv_rank));
            assertEquals(later.getString(R.string.heha_challenge_history_step_title),
                    Screen.inRow(later, carol.name, R.id.friend_step_count_by));
        } finally {
            // The offset must go back to 0 even if an assertion fails, or later tests would see a
            // shifted clock.
            ReplacementServer.setDayOffset(0);
        }
    }
}
