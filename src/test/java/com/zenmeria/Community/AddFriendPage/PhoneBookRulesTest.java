/*
 * Checks how the add-friend page cleans phone-book numbers before it matches them with accounts,
 * using the contacts provider and phoneBook array of CommunityAddFriendTest. There are three
 * contacts: a number with a "60" prefix, a number split by a space, and an eight-character number
 * that begins with "60". The first two must lead to their registered users. The last must be left
 * as it is, offered an invite, and sent the SMS at that exact number.
 */
package com.zenmeria.Community.AddFriendPage;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.provider.ContactsContract;

import com.ralbero.R;
import com.ralbero.replacementserver.Outbox;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** How phone-book numbers are cleaned before they are matched with the app's users. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class PhoneBookRulesTest {

    @Test
    public void spacesAndAMalaysianPrefixAreDroppedButAnEightDigit60NumberIsKept() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        // %07d zero-pads the remainder, so the number always has eight digits: a remainder of 1234
        // gives "90001234". ianPhone swaps the leading 9 for a 5 and keeps the other seven digits.
        String evePhone = String.format("9%07d", System.nanoTime() % 10000000);
        String ianPhone = "5" + evePhone.substring(1);
        Accounts.User eve = Accounts.register(Accounts.unique("Eve"), evePhone);
        Accounts.User ian = Accounts.register(Accounts.unique("Ian"), ianPhone);
        CommunityAddFriendTest.phoneBook = new String[][] {
                { "Eve in KL", "60" + evePhone },
                { "Ian", ianPhone.substring(0, 4) + " " + ianPhone.substring(4) },
                { "Old number", "60123456" } };
        Robolectric.setupContentProvider(CommunityAddFriendTest.Contacts.class, ContactsContract.AUTHORITY);

        Activity main = Screen.community(alice);
        Screen.tapId(main, R.id.add_fd_icon);
        Screen.tapId(main, R.id.contact_tab_iv);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.awaitText(main, eve.name);
        Screen.awaitText(main, ian.name);
        // "60123456" is eight characters long: sent as it is, so it is nobody's number
        assertEquals(main.getString(R.string.community_addfriend_status_invite_add),
                Screen.inRow(main, "Old number", R.id.friend_status));
        Screen.tapInRow(main, "Old number", R.id.friend_status);
        Screen.await("the SMS", () -> Outbox.last() != null && Outbox.last().to.equals("60123456"));
    }
}
