/*
 * Tests job 37's add-friend page against the replacement server. A contacts ContentProvider
 * declared here serves the static phoneBook array, which each test fills before registering the
 * provider under the contacts authority. The first test checks that a nickname or phone-book match
 * sends a friend request, and that a phone-book entry with no account gets an SMS in the server's
 * Outbox. The Weibo test binds one account's Weibo id on the server, binds alice's through the
 * app, and checks the same split among her Weibo friends. asked() reads the target's pending
 * requests to confirm that a request arrived.
 */
package com.zenmeria.Community.AddFriendPage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.ralbero.R;
import com.ralbero.replacementserver.Outbox;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.sina.weibo.sdk.openapi.WeiboStandIn;
import com.zenmeria.Community.Screen;
import com.zenmeria.manager.SocialManager;

import android.miun.app.ApplicationController;

import com.zenmeria.walking.common.util.EncryptionUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 37: find friends by nickname, in the phone book and among Weibo friends, and invite them. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
public class CommunityAddFriendTest {

    /** The phone's contacts, as the contacts provider answers them (name, number). */
    static String[][] phoneBook = new String[0][];

    /**
     * Answers two kinds of query. A URI under the Phone content URI gets one row: the number of
     * the contact whose 1-based id is args[0]. Any other URI gets every phoneBook entry as a
     * contact. PhoneBookRulesTest uses this provider with its own phoneBook.
     */
    public static class Contacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            if (uri.toString().startsWith(ContactsContract.CommonDataKinds.Phone.CONTENT_URI.toString())) {
                MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                        ContactsContract.CommonDataKinds.Phone.NUMBER });
                // Ids are 1-based because the contact listing below numbers its rows i + 1, so
                // args[0] = "2" reads phoneBook[1]. A missing or non-numeric first argument makes
                // parseInt throw.
                int i = Integer.parseInt(args[0]);
                c.addRow(new Object[] { i, phoneBook[i - 1][1] });
                return c;
            }
            MatrixCursor c = new MatrixCursor(new String[] { ContactsContract.Contacts._ID,
                    ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI,
                    ContactsContract.Contacts.HAS_PHONE_NUMBER });
            for (int i = 0; i < phoneBook.length; i++) {
                // Every contact reports HAS_PHONE_NUMBER as "1" and has no photo.
                c.addRow(new Object[] { i + 1, phoneBook[i][0], null, "1" });
            }
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Fetches the target's friend list of type 1 as the server returns it to the target, and looks
     * for by's userId in requestList. It is true once by's request has reached the target. The
     * tests poll it through Screen.await, because the tap's server call can land later.
     */
    static boolean asked(Accounts.User target, Accounts.User by) throws Exception {
        for (JsonElement e : target.call("getFriendList.do", "type", "1").getAsJsonObject("result")
                .getAsJsonArray("requestList")) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(by.userId)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void job37_findByNicknameAndPhoneBookAndInviteBySms() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User dave = Accounts.register(Accounts.unique("Davina"));
        // A leading 9 and up to seven low digits of nanoTime. The modulo can leave fewer digits: a
        // remainder of 1234 gives "91234".
        String evePhone = "9" + (System.nanoTime() % 10000000);
        Accounts.User eve = Accounts.register(Accounts.unique("Eve"), evePhone);
        String stranger = "6" + (System.nanoTime() % 10000000);
        // Eve's entry carries "852" in front of her registered number, and the test still expects
        // her to be matched to her account. The stranger's number belongs to no account.
        phoneBook = new String[][] { { "Aaron", stranger }, { "Eve at work", "852" + evePhone } };
        // From here, the app's contact queries are answered from phoneBook by the provider above.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);

        Activity main = Screen.community(alice);
        Screen.tapId(main, R.id.add_fd_icon);

        // nickname search: Davina found, a friend request sent
        Screen.tapId(main, R.id.search_tab_iv);
        TextView box = (TextView) Screen.shownById(main.getWindow().getDecorView(), R.id.community_serach_etv);
        // Searches with a lower-cased slice of the name's first six characters, so the test
        // expects a case-blind match on part of the name.
        box.setText(dave.name.substring(0, 6).toLowerCase());
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Screen.tapInRow(main, dave.name, R.id.friend_status);
        Screen.await("Davina asked", () -> asked(dave, alice));
        Screen.awaitText(main, main.getString(R.string.community_addfriend_status_request_sent));

        // phone book: Eve is a user (add), Aaron is not (invite by SMS)
        Screen.tapId(main, R.id.contact_tab_iv);
        // The contacts tab shows a dialog before it lists the phone book; its positive button goes
        // on.
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.awaitText(main, eve.name);
        Screen.tapInRow(main, eve.name, R.id.friend_status);
        Screen.await("Eve asked", () -> asked(eve, alice));
        Screen.awaitText(main, "Aaron");
        assertEquals(main.getString(R.string.community_addfriend_status_invite_add),
                Screen.inRow(main, "Aaron", R.id.friend_status));
        Screen.tapInRow(main, "Aaron", R.id.friend_status);
        // Outbox holds what the server sent. The last message must go to the stranger's number
        // exactly as the phone book has it, on the SMS channel, with the inviter's name in the
        // text.
        Screen.await("an SMS to Aaron", () -> Outbox.last() != null && Outbox.last().to.equals(stranger));
        assertEquals("SMS", Outbox.last().channel);
        assertTrue(Outbox.last().text.contains(alice.name));
    }

    @Test
    public void job37_weiboFriends() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        // Weibo ids are made like the phone numbers: a leading digit and up to eight low digits of
        // nanoTime.
        String bobUid = "3" + (System.nanoTime() % 100000000);
        String strangerUid = "4" + (System.nanoTime() % 100000000);
        // Binds bobUid to bob's account through bindSnsInLogin.do. The form is sent as one
        // encrypted parameter p, with newlines stripped from the encrypted text. errorCode 0 means
        // the server accepted the binding.
        String p = "userAccount=" + bob.account + "&password=" + bob.password + "&accountType=1&snsId=" + bobUid
                + "&snsToken=t&deviceId=test";
        assertEquals(0, Accounts.post("bindSnsInLogin.do", "p",
                EncryptionUtil.encrypt(p, "YOUR_ENCRYPT_KEY").replaceAll("\n", "")).get("errorCode").getAsInt());

        Activity main = Screen.community(alice);
        // The uid that the Weibo authorize call returns for the app key is the one the app binds
        // for alice, so the friend data below is keyed by it.
        String aliceUid = WeiboStandIn.authorize(SocialManager.SINA_APP_KEY).getString("uid");
        // Maps alice's Weibo uid to two Weibo friends: bobUid, which is bound to an account, and
        // strangerUid, which is not.
        ReplacementServer.useData("weibo_friends.json", "{\"" + aliceUid + "\":[{\"id\":\"" + bobUid
                + "\",\"screen_name\":\"bob_on_weibo\"},{\"id\":\"" + strangerUid + "\",\"screen_name\":\"lin_on_weibo\"}]}");
        Screen.tapId(main, R.id.add_fd_icon);
        Screen.tapId(main, R.id.sina_weibo);
        AlertDialog bind = ShadowAlertDialog.getLatestAlertDialog();
        // Alice has no Weibo binding yet, so tapping Weibo first shows the binding tip; the
        // positive button starts the binding.
        assertEquals(main.getString(R.string.binding_sns_tips), org.robolectric.Shadows.shadowOf(bind).getMessage());
        bind.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Two conditions in order: the server profile gains a non-empty snsId, then
        // ApplicationController.userID is alice's again, because the test expects the app to sign
        // in again after binding.
        Screen.await("Alice's Weibo bound on the server",
                () -> alice.call("getUserProfile.do").getAsJsonObject("resultInfo").get("snsId").getAsString().length() > 0);
        Screen.await("the app signed in again after binding", () -> alice.userId.equals(ApplicationController.userID));

        Screen.awaitText(main, bob.name);
        Screen.tapInRow(main, bob.name, R.id.friend_status);
        Screen.await("Bob asked", () -> asked(bob, alice));
        // lin_on_weibo has no account, so its row shows the invite label. Tapping it must leave an
        // SNS message in Outbox addressed to strangerUid.
        assertEquals(main.getString(R.string.community_addfriend_status_invite_add),
                Screen.inRow(main, "lin_on_weibo", R.id.friend_status));
        Screen.tapInRow(main, "lin_on_weibo", R.id.friend_status);
        Screen.await("a Weibo invitation", () -> Outbox.last() != null && Outbox.last().to.equals(strangerUid));
        assertEquals("SNS", Outbox.last().channel);
    }
}
