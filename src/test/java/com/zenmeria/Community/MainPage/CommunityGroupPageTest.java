/*
 * These Robolectric tests drive the community group screens the way a user would, through the
 * Screen helpers, and then check the result on the server through Accounts.User.call. Each test
 * registers fresh users under unique names and sets up its groups with direct server calls from
 * CommunityFriendsTest. It then opens Community and taps through the pages. Replies arrive
 * asynchronously, so every check polls with Screen.await until it holds or times out. The helpers
 * openGroup, feed, detail and member are shared: CommunityMissionTest uses openGroup to reach a
 * group's page.
 */
package com.zenmeria.Community.MainPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** Jobs 39, 41, 43: making a group and its settings, the group page, managing its members. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CommunityGroupPageTest {

    /** Opens Community's group tab and the named group's page. */
    public static void openGroup(Activity main, String group) throws Exception {
        // Taps the groups tab and then the row that shows the group's name; Screen.tap waits for
        // that text to appear before tapping it.
        Screen.tapId(main, R.id.group);
        Screen.tap(main, group);
        // Callers go on to use tapOnPage, which looks inside Screen.top, so the group page must be
        // the top fragment before this returns.
        Screen.await("the group page", () -> Screen.top(main) instanceof CommunityGroupPage);
    }

    /**
     * Joins the result's readList and then its unReadList into one array, so a message is found
     * whether or not this user has read it; callers search the array's string form.
     */
    public static JsonArray feed(Accounts.User u, String gid) throws Exception {
        com.google.gson.JsonObject r = u.call("getGroupFeedDetail.do", "groupId", gid, "feedId", "-1").getAsJsonObject("result");
        JsonArray all = new JsonArray();
        all.addAll(r.getAsJsonArray("readList"));
        all.addAll(r.getAsJsonArray("unReadList"));
        return all;
    }

    /**
     * Bob creates the group, adds Alice, records 7777 steps and posts a comment on the server;
     * Alice then checks the feed, the members tab and her own reply.
     */
    @Test
    public void job41_groupPageMembersStepsFeedAndPost() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        String group = Accounts.unique("Park");
        String gid = CommunityFriendsTest.createGroup(bob, group);
        CommunityFriendsTest.join(bob, gid, alice);
        bob.walkToday(7777);
        bob.call("addGroupComment.do", "groupId", gid, "comment", "Lunch walk at one?", "feedId", "0");

        Activity main = Screen.community(alice);
        openGroup(main, group);
        // the page opens on the feed
        Screen.awaitText(main, "Lunch walk at one?");
        // Switching to the members tab hides the feed; awaitGone confirms the switch before Bob's
        // row is read.
        Screen.tapOnPage(main, R.id.friend);
        Screen.awaitGone(main, "Lunch walk at one?");
        // Bob's step count is shown as text in the row's dob view.
        assertEquals("7777", Screen.inRow(main, bob.name, R.id.dob));
        Screen.tapOnPage(main, R.id.group);
        EditText say = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.chat_content);
        say.setText("Yes, see you there");
        Screen.tapId(main, R.id.send_button);
        // The reply is checked on the server first, read back as Bob, and only then in Alice's
        // list.
        Screen.await("the message on the server", () -> feed(bob, gid).toString().contains("Yes, see you there"));
        Screen.await("the message in the feed", () -> {
            // The scroll is repeated on every poll because the new row may arrive late, and rows
            // are built only in a layout pass.
            Screen.scrollToEnd(main);
            return Screen.find(main, "Yes, see you there") != null;
        });
    }

    @Test
    public void job39_aPhotoThatIsNeverCroppedIsNotTheGroupsPicture() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        String mine = Accounts.unique("Lake walk");

        Activity main = Screen.newGroupPage(alice);
        // a photo picked on a phone with no crop app: the page keeps its placeholder
        Screen.tapId(main, R.id.profileSettingProPic);
        // Tapping the picture starts an activity for a result; the test answers that same intent
        // with RESULT_OK and a content Uri, as a gallery would.
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        // With no crop step possible, the app's noImageCropApp toast is expected instead of a new
        // picture.
        assertEquals(main.getString(R.string.noImageCropApp), ShadowToast.getTextOfLatestToast());
        ((EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.etv_group_name)).setText(mine);
        ((EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.editText2)).setText("By the water");
        Screen.tapId(main, R.id.iv_create_group);
        Screen.await("the group made", () -> CommunityFriendsTest.groupId(alice, mine) != null);
        // The group is still created, and its server detail has an empty groupImage.
        assertEquals("", detail(alice, CommunityFriendsTest.groupId(alice, mine), "groupImage"));
    }

    static String detail(Accounts.User u, String gid, String key) throws Exception {
        // Gson's get returns null for a missing key, so an absent key ends in a
        // NullPointerException rather than a null result.
        return u.call("getGroupDetail.do", "groupId", gid).getAsJsonObject("result").get(key).getAsString();
    }

    static boolean member(Accounts.User u, String gid) throws Exception {
        // Scans the user's group list for a matching groupId; an empty list gives false, so this
        // serves both "joined" and "removed" waits.
        for (JsonElement e : CommunityFriendsTest.myGroups(u)) {
            if (e.getAsJsonObject().get("groupId").getAsString().equals(gid)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Bob already owns a group, so Alice's first attempt reuses its name in upper case; the test
     * expects the server to reject it regardless of case before the real group is made and edited.
     */
    @Test
    public void job39_createAGroupAndEditItsSettings() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        String taken = Accounts.unique("Bobs club");
        CommunityFriendsTest.createGroup(bob, taken);
        String mine = Accounts.unique("Morning walk");

        Activity main = Screen.newGroupPage(alice);
        EditText name = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.etv_group_name);
        EditText desc = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.editText2);
        // a name another group has: the server's -117 message is shown and nothing is made
        name.setText(taken.toUpperCase());
        desc.setText("Before work");
        Screen.tapId(main, R.id.iv_create_group);
        // Only the server's rejection text in a toast ends this wait.
        Screen.await("the server's answer", () -> "A group with this name already exists".equals(ShadowToast.getTextOfLatestToast()));
        // After the rejection the form stays open and keeps what was typed.
        assertTrue(Screen.top(main) instanceof CommunityAddGroupPage);
        // The description typed earlier is kept, so only the name changes for the second try.
        name.setText(mine);
        Screen.tapId(main, R.id.iv_create_group);
        Screen.await("the group made", () -> CommunityFriendsTest.groupId(alice, mine) != null);
        String gid = CommunityFriendsTest.groupId(alice, mine);
        assertEquals("Before work", detail(alice, gid, "groupDec"));
        // The created toast is checked after the server shows the group, because it is the latest
        // toast by then.
        assertEquals(main.getString(R.string.community_addgroup_created), ShadowToast.getTextOfLatestToast());

        // back on the list; the group's page, its settings
        Screen.tap(main, mine);
        Screen.await("the group page", () -> Screen.top(main) instanceof CommunityGroupPage);
        Screen.awaitText(main, "Before work");
        // The settings icon opens an action sheet; its group-setting row reopens
        // CommunityAddGroupPage as an edit form.
        Screen.tapOnPage(main, R.id.iv_setting);
        Screen.sheet(R.id.rl_group_setting);
        Screen.await("the settings page", () -> Screen.top(main) instanceof CommunityAddGroupPage);
        EditText editName = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.etv_group_name);
        // Waits for the form to be filled from the server, so the new text is typed over the
        // loaded values.
        Screen.await("the form filled from the server", () -> mine.equals(editName.getText().toString()));
        EditText editDesc = (EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.editText2);
        editName.setText(mine + " plus");
        editDesc.setText("Before work, 7:30");
        Screen.tapId(main, R.id.iv_create_group);
        Screen.await("the settings saved", () -> (mine + " plus").equals(detail(alice, gid, "groupName")));
        // The description is read as Bob, another member, so the edit is shown to be stored for
        // the group on the server.
        assertEquals("Before work, 7:30", detail(bob, gid, "groupDec"));
    }

    @Test
    public void job43_inviteAndApproveMembers() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        Accounts.User dave = Accounts.register(Accounts.unique("Dave"));
        // Only friends are listed on the invite page, so Bob must be Alice's friend before it
        // opens.
        Accounts.befriend(bob, alice);
        String group = Accounts.unique("Trail");
        String gid = CommunityFriendsTest.createGroup(alice, group);
        // Dave scanned the group's QR code that Alice showed
        dave.call("requestForJoiningQRCode.do", "groupId", gid, "userId", dave.userId, "referralsId", alice.userId);

        Activity main = Screen.community(alice);
        openGroup(main, group);
        Screen.tapOnPage(main, R.id.iv_setting);
        Screen.sheet(R.id.rl_invite_member);
        Screen.await("the invite page", () -> Screen.top(main) instanceof CommunityAddMemberPage);
        Screen.tap(main, bob.name);
        // Bob counts as invited once the group is found in his list and his inviteList holds
        // exactly one entry.
        Screen.await("Bob invited", () -> CommunityFriendsTest.groupId(bob, group) != null
                && bob.call("getGroupList.do").getAsJsonObject("result").getAsJsonArray("inviteList").size() == 1);
        Screen.tapOnPage(main, R.id.backBtn);

        Screen.await("the group page", () -> Screen.top(main) instanceof CommunityGroupPage);
        // Opens the join requests, where Dave's row has the accept button.
        Screen.tapOnPage(main, R.id.apply_for_member);
        Screen.tapInRow(main, dave.name, R.id.friend_request_accept);
        Screen.await("Dave a member", () -> member(dave, gid));
    }

    @Test
    public void job43_removeAMemberAndQuit() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        Accounts.User carol = Accounts.register(Accounts.unique("Carol"));
        String group = Accounts.unique("Riverside");
        String gid = CommunityFriendsTest.createGroup(alice, group);
        for (Accounts.User u : new Accounts.User[] { bob, carol }) {
            CommunityFriendsTest.join(alice, gid, u);
        }

        Activity main = Screen.community(alice);
        openGroup(main, group);
        // The remove page is opened only after the group page's groupmembers field is set, so it
        // has members to list.
        Screen.await("the members known", () -> ((CommunityGroupPage) Screen.top(main)).groupmembers != null);
        Screen.tapOnPage(main, R.id.iv_setting);
        Screen.sheet(R.id.rl_delete_member);
        Screen.await("the remove page", () -> Screen.top(main) instanceof CommunityDeleteMemberPage);
        // A row first needs its toggle tapped to show its delete control; the second tap removes
        // Bob.
        Screen.tapInRow(main, bob.name, R.id.iv_delete_toggle_btn);
        Screen.tapInRow(main, bob.name, R.id.rl_delete);
        Screen.await("Bob removed", () -> !member(bob, gid));
        Screen.awaitGone(main, bob.name);
        // Removing Bob leaves Carol in the group.
        assertTrue(member(carol, gid));

        Screen.tapOnPage(main, R.id.backBtn);
        Screen.await("the group page", () -> Screen.top(main) instanceof CommunityGroupPage);
        Screen.tapOnPage(main, R.id.iv_setting);
        Screen.sheet(R.id.rl_quit_group);
        // Quitting asks for confirmation; the newest alert dialog's positive button confirms.
        android.app.AlertDialog sure = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        sure.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.await("Alice out of the group", () -> !member(alice, gid));
        // The group outlives its creator's leaving: Carol is still a member.
        assertTrue(member(carol, gid));
        Screen.await("back on the list", () -> Screen.top(main) instanceof CommunityMainPage);
    }

    /** Turned while the remove page is shown, the phone makes the main screen again. */
    @Test
    public void job43_turnThePhoneOnTheRemovePage() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        String group = Accounts.unique("Hillside");
        CommunityFriendsTest.join(alice, CommunityFriendsTest.createGroup(alice, group), bob);

        // The login's ActivityController is kept so the activity can be recreated as a turn of the
        // phone would.
        ActivityController<? extends Activity> phone = Accounts.login(alice);
        Activity main = phone.get();
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        Screen.awaitText(main, alice.name);
        openGroup(main, group);
        Screen.await("the members known", () -> ((CommunityGroupPage) Screen.top(main)).groupmembers != null);
        Screen.tapOnPage(main, R.id.iv_setting);
        Screen.sheet(R.id.rl_delete_member);
        Screen.await("the remove page", () -> Screen.top(main) instanceof CommunityDeleteMemberPage);

        phone.recreate();
        Screen.settle(300);
        // The recreated activity must again show a fragment in its main container.
        assertNotNull(Screen.top(phone.get()));
        // Tears the activity down so it does not outlive the test.
        phone.pause().stop().destroy();
    }

    /** The connection is lost as the group opens: its remove page has no members to show. */
    @Test
    public void job43_theRemovePageWhenTheMembersDidNotArrive() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        String group = Accounts.unique("Meadow");
        CommunityFriendsTest.createGroup(alice, group);

        Activity main = Screen.community(alice);
        Screen.tapId(main, R.id.group);
        // The group list is loaded before the connection is cut, so the group's row can still be
        // tapped.
        Screen.awaitText(main, group);
        // ProxySelector is JVM-wide, so the default is saved here and put back in the finally
        // block.
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            Screen.tap(main, group);
            Screen.await("the group page", () -> Screen.top(main) instanceof CommunityGroupPage);
            // Gives the members request time to fail before the remove page is opened without
            // members.
            Screen.settle(500);
            Screen.tapOnPage(main, R.id.iv_setting);
            Screen.sheet(R.id.rl_delete_member);
            Screen.await("the remove page", () -> Screen.top(main) instanceof CommunityDeleteMemberPage);
        } finally {
            ProxySelector.setDefault(normal);
        }
    }
}
