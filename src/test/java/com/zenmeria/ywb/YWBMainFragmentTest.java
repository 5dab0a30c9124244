/*
 * UI tests of the partner section of the community screen and of its button, R.id.button_wbh. Each
 * test registers new users, builds groups through CommunityFriendsTest's helpers and opens the
 * community screen as one user. In these tests a group counts as a partner group by its name: the
 * first test gives the name a fixed prefix, the second the app's ywb_title text. A user in no such
 * group must not see the button.
 */
package com.zenmeria.ywb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.Adapter;
import android.widget.ListView;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.Community.MainPage.CommunityFriendsTest;
import com.zenmeria.Community.MainPage.CommunityGroupPageTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Job 44: the partner section, shown to a member of a partner group. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class YWBMainFragmentTest {

    @Test
    public void job44_partnerSectionForAMember() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        Accounts.User carol = Accounts.register(Accounts.unique("Carol"));
        String partner = "\u4e07\u6b65\u835f " + Accounts.unique("Walkers");
        // createGroup returns the new group's id, which join needs to put the first user into the
        // group.
        String gid = CommunityFriendsTest.createGroup(bob, partner);
        CommunityFriendsTest.join(bob, gid, alice);
        String plain = Accounts.unique("Plain walkers");
        // The first user now also belongs to an ordinary group, so the list check below shows that
        // only the partner group is kept.
        CommunityFriendsTest.join(carol, CommunityFriendsTest.createGroup(carol, plain), alice);

        Activity main = Screen.community(alice);
        // Awaited rather than checked once, since the button may show up after the screen first
        // draws.
        Screen.await("the partner button", () -> Screen.shownById(main.getWindow().getDecorView(), R.id.button_wbh) != null);
        Screen.tapId(main, R.id.button_wbh);
        Screen.await("the partner section", () -> Screen.top(main) instanceof YWBMainFragment);
        Screen.awaitText(main, partner);
        Screen.awaitText(main, main.getString(R.string.ywb_title));
        // the ordinary group is not a partner group
        Adapter listed = ((ListView) Screen.top(main).getView().findViewById(R.id.ywb_group_list)).getAdapter();
        // The list's items are group names: exactly one item, equal to the partner group's name.
        assertEquals(1, listed.getCount());
        assertEquals(partner, listed.getItem(0));
    }

    @Test
    public void job44_partnerButtonOnThePartnerGroupsPage() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        Activity main = Screen.community(alice);
        // the partner group: its name holds the partner's name, as the app's texts give it
        String partner = main.getString(R.string.ywb_title) + " " + Accounts.unique("Walkers");
        String gid = CommunityFriendsTest.createGroup(bob, partner);
        CommunityFriendsTest.join(bob, gid, alice);

        CommunityGroupPageTest.openGroup(main, partner);
        Screen.await("the partner button on the group's page",
                () -> Screen.shownById(Screen.top(main).getView(), R.id.button_wbh) != null);
    }

    @Test
    public void noPartnerSectionForOthers() throws Exception {
        Accounts.User carol = Accounts.register(Accounts.unique("Carol"));
        CommunityFriendsTest.createGroup(carol, Accounts.unique("Plain walkers"));
        Activity main = Screen.community(carol);
        // There is nothing to await for a button that must never show, so the test waits a fixed
        // second and then checks that it is absent.
        Screen.settle(1000);
        assertNull(Screen.shownById(main.getWindow().getDecorView(), R.id.button_wbh));
    }
}
