/*
 * Tests how the community screens act when the server refuses. An expired session sends the user
 * to OnboardingActivity and clears the stored session. A member removed from a group is told so
 * when sending and is taken off the group page. The new-group form sends nothing while the name or
 * description is empty or blank. Server state is set up and checked with direct client calls
 * through Accounts, not through the screens.
 */
package com.zenmeria.Community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.MainPage.CommunityAddGroupPage;
import com.zenmeria.Community.MainPage.CommunityFriendsTest;
import com.zenmeria.Community.MainPage.CommunityGroupPage;
import com.zenmeria.Community.MainPage.CommunityGroupPageTest;
import com.zenmeria.Community.MainPage.CommunityMainPage;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.OnboardingActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The rules the community screens rest on: sessions, membership answers, what a form may send. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CommunityRulesTest {

    /** The session the app signed in with. */
    static String appSession(Activity a) {
        // Returns the empty string when no session is stored, which is also the value the first
        // test expects after sign-out.
        return a.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getString("session", "");
    }

    @Test
    public void anExpiredSessionOnACommunityCallSignsTheUserOut() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Activity main = Screen.community(alice);
        assertTrue(com.zenmeria.IDT_Wristband.LoginActivity.checkLoginStatus(main));
        // the session ends on the server (signed out elsewhere)
        assertEquals(0, Accounts.post("logout.do", "userId", alice.userId, "session", appSession(main))
                .get("errorCode").getAsInt());

        // The group tab's request is that community call.
        Screen.tapId(main, R.id.group);
        Screen.await("the sign-in screen", () -> {
            // peekNextStartedActivity looks at the next started intent without taking it; it is
            // null until the app starts one. An intent with no component does not count.
            Intent next = Shadows.shadowOf(main).peekNextStartedActivity();
            return next != null && next.getComponent() != null
                    && next.getComponent().getClassName().equals(OnboardingActivity.class.getName());
        });
        assertEquals("Your session has expired. Please log in again.", ShadowToast.getTextOfLatestToast());
        assertFalse(com.zenmeria.IDT_Wristband.LoginActivity.checkLoginStatus(main));
        // After sign-out the stored session is gone, and reading it gives the empty default.
        assertEquals("", appSession(main));
    }

    @Test
    public void aMemberRemovedWhileOnTheGroupPageIsToldAndLeavesIt() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        String group = Accounts.unique("Pier");
        String gid = CommunityFriendsTest.createGroup(bob, group);
        CommunityFriendsTest.join(bob, gid, alice);

        Activity main = Screen.community(alice);
        CommunityGroupPageTest.openGroup(main, group);
        Screen.awaitText(main, alice.name + " joined the group");
        EditText say = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.chat_content);
        // an empty message cannot be sent
        assertFalse(Screen.shownById(main.getWindow().getDecorView(), R.id.send_button).isEnabled());
        // bob removes alice (groupSetting.do type 5) while her group page stays open; the call
        // must return errorCode 0.
        assertEquals(0, bob.call("groupSetting.do", "type", "5", "groupId", gid, "targetUserId", alice.userId)
                .get("errorCode").getAsInt());
        // Counts the feed as bob sees it, so a message that got through would show as one more
        // entry.
        int messages = CommunityGroupPageTest.feed(bob, gid).size();
        // -129: the server's message is shown
        say.setText("Anyone there?");
        Screen.tapId(main, R.id.send_button);
        // The toast must carry the server's text word for word.
        Screen.await("the refusal", () -> "You are not a member of this group".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(messages, CommunityGroupPageTest.feed(bob, gid).size());
        // -112 on the member list: the page closes
        ShadowToast.reset();
        Screen.tapOnPage(main, R.id.friend);
        Screen.await("back on the list", () -> Screen.top(main) instanceof CommunityMainPage);
        assertEquals("You are not a member of this group", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGroupNeedsANameAndADescription() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Activity main = Screen.newGroupPage(alice);
        EditText name = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.etv_group_name);
        EditText desc = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.editText2);

        Screen.tapId(main, R.id.iv_create_group);
        assertEquals(main.getString(R.string.community_addgroup_name_empty), ShadowToast.getTextOfLatestToast());
        // "   " gets the same toast as an empty name, so the check trims. The description is
        // filled so that only the name fails.
        name.setText("   ");
        desc.setText("Sunday mornings");
        Screen.tapId(main, R.id.iv_create_group);
        assertEquals(main.getString(R.string.community_addgroup_name_empty), ShadowToast.getTextOfLatestToast());
        name.setText("Sunday club");
        desc.setText("");
        Screen.tapId(main, R.id.iv_create_group);
        assertEquals(main.getString(R.string.community_addgroup_description_empty), ShadowToast.getTextOfLatestToast());
        // A blank description is refused like an empty one.
        desc.setText("  ");
        Screen.tapId(main, R.id.iv_create_group);
        assertEquals(main.getString(R.string.community_addgroup_description_empty), ShadowToast.getTextOfLatestToast());
        // Gives any request that slipped out time to reach the server before the test checks that
        // alice has no group and is still on the form.
        Screen.settle(500);
        assertEquals(0, CommunityFriendsTest.myGroups(alice).size());
        assertTrue(Screen.top(main) instanceof CommunityAddGroupPage);
    }
}
