/*
 * Tests jobs 32 to 36 on the Community friend and group lists. Each test first prepares friends,
 * steps and groups through direct server calls. It then opens Community as alice through Screen
 * and checks what the rows show, what taps change on the server, and that search and rotation
 * leave a working page. The public static helpers createGroup, join, groupId and myGroups are also
 * used by other test classes to build groups and read the server's view; isFriend and groupName
 * stay inside this package.
 */
package com.zenmeria.Community.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.OtherUserProfilePageFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 32-36: the friend and group lists of Community, requests, removal, search, profiles. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CommunityFriendsTest {

    /** A group made by its admin through the server's client call; its id. */
    public static String createGroup(Accounts.User admin, String name) throws Exception {
        // createGroup.do's response is not read for an id, so the id is looked up by name
        // afterwards. Any errorCode other than 0 fails, with the whole response as the message.
        JsonObject r = admin.call("createGroup.do", "groupName", name, "groupDescription", "walk at noon");
        assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());
        return groupId(admin, name);
    }

    /** The admin invites the user into the group, and the user accepts. */
    public static void join(Accounts.User admin, String gid, Accounts.User member) throws Exception {
        // Invite (groupSetting.do type 4), then accept (accetptGroup.do status 1), in that order.
        // Neither response is checked here.
        admin.call("groupSetting.do", "type", "4", "groupId", gid, "targetUserId", member.userId);
        member.call("accetptGroup.do", "groupId", gid, "status", "1");
    }

    /**
     * Searches myGroupList, then inviteList, then worldGroupList, and returns the id of the first
     * group whose name matches exactly. It returns null when no list has the name.
     */
    public static String groupId(Accounts.User u, String name) throws Exception {
        JsonObject res = u.call("getGroupList.do").getAsJsonObject("result");
        for (String list : new String[] { "myGroupList", "inviteList", "worldGroupList" }) {
            for (JsonElement e : res.getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("groupName").getAsString().equals(name)) {
                    return e.getAsJsonObject().get("groupId").getAsString();
                }
            }
        }
        return null;
    }

    /**
     * Same friend-list call as asked() in CommunityAddFriendTest, but it reads friendList, the
     * accepted friends, instead of the pending requests.
     */
    static boolean isFriend(Accounts.User u, Accounts.User other) throws Exception {
        JsonArray list = u.call("getFriendList.do", "type", "1").getAsJsonObject("result").getAsJsonArray("friendList");
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(other.userId)) {
                return true;
            }
        }
        return false;
    }

    public static JsonArray myGroups(Accounts.User u) throws Exception {
        return u.call("getGroupList.do").getAsJsonObject("result").getAsJsonArray("myGroupList");
    }

    @Test
    public void job32_friendsAndGroupsWithTodaysSteps() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        Accounts.User carol = Accounts.register(Accounts.unique("Carol"));
        Accounts.befriend(bob, alice);
        Accounts.befriend(carol, alice);
        // Today's steps: bob 4321, carol 9876, alice none.
        bob.walkToday(4321);
        carol.walkToday(9876);
        String group = Accounts.unique("Noon walkers");
        String gid = createGroup(bob, group);
        join(bob, gid, alice);

        Activity main = Screen.community(alice);
        Screen.tapId(main, R.id.tv_today);
        Screen.awaitText(main, carol.name);
        assertEquals("4321", Screen.inRow(main, bob.name, R.id.friend_step));
        assertEquals("9876", Screen.inRow(main, carol.name, R.id.friend_step));
        assertEquals(main.getString(R.string.community_step_count), Screen.inRow(main, bob.name, R.id.friend_step_count_by));
        // ranked by today's steps: Carol before Bob; my own row stays on top with its rank
        assertEquals("01", Screen.inRow(main, carol.name, R.id.tv_rank));
        assertEquals("03", Screen.inRow(main, alice.name, R.id.tv_rank));
        java.util.List<String> shown = Screen.texts(main);
        assertTrue(shown.indexOf(alice.name) < shown.indexOf(carol.name));
        assertTrue(shown.indexOf(carol.name) < shown.indexOf(bob.name));

        Screen.tapId(main, R.id.group);
        Screen.awaitText(main, group);
        // the group's average of today's steps: (4321 + 0) / 2 members
        assertEquals("2160", Screen.inRow(main, group, R.id.group_step));
        assertEquals(main.getString(R.string.community_member_num, 2), Screen.inRow(main, group, R.id.group_member));
    }

    @Test
    public void job33_acceptFriendRequestAndGroupInvitation() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        // A friend request and a group invite are both pending before alice opens Community, so
        // each list has an accept button.
        bob.call("inviteFriend.do", "friendId", alice.userId);
        String group = Accounts.unique("Runners");
        String gid = createGroup(bob, group);
        bob.call("groupSetting.do", "type", "4", "groupId", gid, "targetUserId", alice.userId);

        Activity main = Screen.community(alice);
        Screen.awaitText(main, bob.name);
        Screen.tapInRow(main, bob.name, R.id.friend_request_accept);
        // Waits on alice's side, then checks bob's side once: the friendship must be recorded for
        // both of them.
        Screen.await("Bob a friend on the server", () -> isFriend(alice, bob));
        assertTrue(isFriend(bob, alice));
        // the list reloads: Bob now shows as a friend with his steps
        Screen.await("Bob's row as a friend",
                () -> Screen.shownById(Screen.rowOf(main, bob.name), R.id.friend_step) != null);

        Screen.tapId(main, R.id.group);
        Screen.tapInRow(main, group, R.id.group_request_accept);
        // Alice must end up in exactly one group, and it must be gid.
        Screen.await("Alice a member", () -> myGroups(alice).size() == 1);
        assertEquals(gid, myGroups(alice).get(0).getAsJsonObject().get("groupId").getAsString());
        Screen.await("the group in my groups",
                () -> Screen.shownById(Screen.rowOf(main, group), R.id.group_step) != null);
    }

    @Test
    public void job34_removeAFriend() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        Accounts.befriend(bob, alice);

        Activity main = Screen.community(alice);
        android.view.View row = Screen.rowOf(main, bob.name);
        // Opens the row's context menu through its parent, as a long press would. The test then
        // reads the menu as the latest AlertDialog, whose first item must be delete-friend.
        assertTrue(((android.view.ViewGroup) row.getParent()).showContextMenuForChild(row));
        Screen.settle(200);
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull("no context menu", menu);
        assertEquals(main.getString(R.string.community_friend_options_delete_friend),
                menu.getListView().getAdapter().getItem(0).toString());
        org.robolectric.Shadows.shadowOf(menu).clickOnItem(0);
        Screen.settle(200);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the second dialog sends the removal. Both sides are then checked on the
        // server, and the row must leave the screen with the deleted toast.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.await("the friend removed on the server", () -> !isFriend(alice, bob));
        assertFalse(isFriend(bob, alice));
        Screen.awaitGone(main, bob.name);
        assertEquals(main.getString(R.string.community_friend_deleted), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void job35and36_searchMyFriendsAndGroupsAndOpenAProfile() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bobby"));
        Accounts.User carol = Accounts.register(Accounts.unique("Carol"));
        Accounts.befriend(bob, alice);
        Accounts.befriend(carol, alice);
        // carol is bob's friend too, so bob has two friends, alice and carol: the "2" his profile
        // must show.
        Accounts.befriend(carol, bob);
        bob.walkToday(2500);
        String mine = createGroup(alice, Accounts.unique("Hill club"));
        String other = Accounts.unique("Lake club");
        createGroup(carol, other);

        Activity main = Screen.community(alice);
        Screen.awaitText(main, carol.name);
        Screen.tapId(main, R.id.search_icon);
        EditText box = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.tv_search);
        // Lower-case "bobby" against a name made from "Bobby": the filter must ignore case, and
        // carol's row must disappear.
        box.setText("bobby");
        Screen.settle(300);
        Screen.awaitGone(main, carol.name);
        Screen.awaitText(main, bob.name);

        // job 36: the profile of the user found
        Screen.tap(main, bob.name);
        Screen.await("the other user's profile", () -> Screen.top(main) instanceof OtherUserProfilePageFragment);
        Screen.awaitText(main, main.getString(R.string.profile_friend_num, "2"));
        assertEquals("2500", ((android.widget.TextView) Screen.shownById(main.getWindow().getDecorView(), R.id.tv_step))
                .getText().toString());
        assertEquals(bob.name, ((android.widget.TextView) Screen.shownById(main.getWindow().getDecorView(),
                R.id.profile_name)).getText().toString());

        // back to Community, search among groups: mine and the others' (world) groups
        Screen.tapId(main, R.id.backBtn);
        Screen.tapId(main, R.id.iv_close);
        Screen.tapId(main, R.id.group);
        Screen.awaitText(main, other);
        Screen.tapId(main, R.id.search_icon);
        box = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.tv_search);
        // "lake" must find carol's group among the world groups. Alice's own group must not show;
        // it is looked up by name through groupName, since createGroup returned only its id.
        box.setText("lake");
        Screen.settle(300);
        Screen.awaitText(main, other);
        assertNull(Screen.find(main, groupName(alice, mine)));
    }

    /** Turned while the search page is shown, the phone makes the main screen again. */
    @Test
    public void job35_turnThePhoneOnTheSearchPage() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bobby"));
        Accounts.befriend(bob, alice);

        ActivityController<? extends Activity> phone = Accounts.login(alice);
        Activity main = phone.get();
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        Screen.awaitText(main, bob.name);
        Screen.tapId(main, R.id.search_icon);
        Screen.await("the search page", () -> Screen.top(main) instanceof CommunitySearchPage);

        // recreate rebuilds the activity as a rotation would. The test asks only that the new
        // activity shows a top page, then runs the controller through pause, stop and destroy.
        phone.recreate();
        Screen.settle(300);
        assertNotNull(Screen.top(phone.get()));
        phone.pause().stop().destroy();
    }

    /**
     * Reads the group's name from getGroupDetail.do as user u sees it.
     */
    static String groupName(Accounts.User u, String gid) throws Exception {
        return u.call("getGroupDetail.do", "groupId", gid).getAsJsonObject("result").get("groupName").getAsString();
    }
}
