/*
 * Robolectric tests of the app's QR code screens: showing a user's or a group's code, reading one
 * back from a picked picture, scanning, turning the phone, and sharing with no storage. Codes
 * shown on screen are read back with ZXing's MultiFormatReader from the image view's bitmap, which
 * needs the native graphics mode for real pixels. To feed a picture, pictureOf draws a code with
 * the app's EncodingHandler, writes it as a PNG and registers the Gallery provider under the media
 * authority. pickPicture then answers the app's pick request with a media URI, and Gallery answers
 * the app's query with that file's path. Effects on the server are checked through the accounts'
 * call method.
 */
package com.zenmeria.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.MainPage.CommunityFriendsTest;
import com.zenmeria.Community.Screen;
import com.zenmeria.share.ShareJobsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** Jobs 38 and 40: QR codes of users and groups, shown by the app and read back from a picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrCodeTest {

    /** The phone's gallery: every picture's file path, as MediaStore's DATA column gives it. */
    static String picturePath;

    /**
     * Answers every query, whatever its URI, projection or selection, with one row holding
     * picturePath in the DATA column. Any image URI the app resolves through the media authority
     * therefore points at the last picture pictureOf wrote. Its other operations do nothing:
     * insert gives null, delete and update give 0, and every type is image/png.
     */
    public static class Gallery extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true tells Android the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
            c.addRow(new Object[] { picturePath });
            return c;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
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

    /** The text of the QR code an image view shows. */
    static String decodeShown(Activity main) throws Exception {
        // Screen.shownById looks up the shown view with this id. Its drawable must be a
        // BitmapDrawable, or the cast throws.
        ImageView iv = (ImageView) Screen.shownById(main.getWindow().getDecorView(), R.id.iv_qr_image);
        return decode(((BitmapDrawable) iv.getDrawable()).getBitmap());
    }

    static String decode(Bitmap b) throws Exception {
        // getPixels fills the array row by row with a stride equal to the width, so a 400 by 400
        // picture gives 160000 ARGB ints.
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        // ZXing turns the pixels into luminance, binarizes them locally and tries its formats.
        // When no code is found, decode throws NotFoundException, so callers get an exception, not
        // null.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(b.getWidth(), b.getHeight(), px)))).getText();
    }

    /** Puts a picture of the QR code with this text in the gallery. */
    public static void pictureOf(String text) throws Exception {
        Bitmap qr = EncodingHandler.createQRCode(text, 400);
        File f = File.createTempFile("qrcode", ".png");
        FileOutputStream out = new FileOutputStream(f);
        // PNG is lossless, so the quality of 100 is ignored and the picture keeps every pixel.
        qr.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // Gallery reads this field at query time, so each call changes the picture that every
        // later query returns.
        picturePath = f.getAbsolutePath();
        Robolectric.setupContentProvider(Gallery.class, "media");
    }

    /** The user picks the picture in the gallery the app opened. */
    public static void pickPicture(Activity main) throws Exception {
        // Takes the next activity the app started for a result, which must be a pick request.
        Intent pick = Shadows.shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        Shadows.shadowOf(main).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // Gives the app time to read the picture and open its next screen.
        Screen.settle(300);
    }

    @Test
    public void job38_showMyQrAndAddAFriendFromAPicture() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));

        Activity main = Screen.community(alice);
        // The add icon, then the QR tab, lead to the scanner screen.
        Screen.tapId(main, R.id.add_fd_icon);
        Screen.tapId(main, R.id.qr_tab_iv);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        Screen.tap(main, main.getString(R.string.my_qr_btn));
        Screen.await("my QR code", () -> Screen.top(main) instanceof MyQrCodeActivity);
        // A user's code is my_qr_content followed by the user id.
        assertEquals(main.getString(R.string.my_qr_content) + alice.userId, decodeShown(main));
        // Back returns to the scanner, which the wait below checks.
        Screen.tapOnPage(main, R.id.backBtn);

        // a picture of Bob's code, as his phone shows it
        pictureOf(main.getString(R.string.my_qr_content) + bob.userId);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        Screen.tap(main, main.getString(R.string.my_qr_gallery));
        pickPicture(main);
        Screen.await("Bob's card", () -> Screen.top(main) instanceof AddFrdFromQrImageActivity);
        Screen.awaitText(main, bob.name);
        Screen.tapOnPage(main, R.id.btn_add_frd);
        // Polls the second user's friend list, type 1, until a request from the first user
        // appears; returning false keeps the wait going.
        Screen.await("Bob asked", () -> {
            for (JsonElement e : bob.call("getFriendList.do", "type", "1").getAsJsonObject("result").getAsJsonArray("requestList")) {
                if (e.getAsJsonObject().get("userId").getAsString().equals(alice.userId)) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void job40_showAGroupsQrAndJoinAGroupFromAPicture() throws Exception {
        Accounts.User dave = Accounts.register(Accounts.unique("Dave"));
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        String mine = Accounts.unique("Dave walks");
        String mineId = CommunityFriendsTest.createGroup(dave, mine);
        String other = Accounts.unique("Alices club");
        String otherId = CommunityFriendsTest.createGroup(alice, other);

        Activity main = Screen.community(dave);
        Screen.tapId(main, R.id.group);
        Screen.tap(main, mine);
        Screen.await("the group page", () -> Screen.top(main) instanceof com.zenmeria.Community.MainPage.CommunityGroupPage);
        Screen.tapOnPage(main, R.id.iv_setting);
        Screen.sheet(R.id.rl_show_group_qr_code);
        Screen.await("the group's QR code", () -> Screen.top(main) instanceof GroupQrCodeActivity);
        // A group's code is group_qr_content, then the group id, then &referralsid= and the id of
        // the user showing it.
        assertEquals(main.getString(R.string.group_qr_content) + mineId + "&referralsid=" + dave.userId, decodeShown(main));
        // Two backs: from the QR screen to the group page, then to the main community page awaited
        // below.
        Screen.tapOnPage(main, R.id.backBtn);
        Screen.tapOnPage(main, R.id.backBtn);

        // a picture of the code Alice's phone shows for her group
        pictureOf(main.getString(R.string.group_qr_content) + otherId + "&referralsid=" + alice.userId);
        Screen.await("the list", () -> Screen.top(main) instanceof com.zenmeria.Community.MainPage.CommunityMainPage);
        Screen.tapOnPage(main, R.id.add_fd_icon);
        Screen.sheet(R.id.rl_join_group);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        Screen.tap(main, main.getString(R.string.my_qr_gallery));
        pickPicture(main);
        Screen.await("the group's card", () -> Screen.top(main) instanceof JoinGroupActivity);
        Screen.awaitText(main, other);
        Screen.tapOnPage(main, R.id.btn_join_group);
        // Polls the group owner's approval list until the joining user's id is in it; the
        // assertion after it checks his name too.
        Screen.await("Dave's request with Alice", () -> alice.call("getRequesterApprovalList.do", "groupId", otherId)
                .getAsJsonArray("result").toString().contains(dave.userId));
        assertTrue(alice.call("getRequesterApprovalList.do", "groupId", otherId).toString().contains(dave.name));
    }

    /** The camera reads a group's code that names no referrer: the group is offered and joined. */
    @Test
    public void job40_scanAGroupsCodeWithoutAReferrer() throws Exception {
        Accounts.User dave = Accounts.register(Accounts.unique("Dave"));
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        String other = Accounts.unique("Alices club");
        String otherId = CommunityFriendsTest.createGroup(alice, other);

        Activity main = Screen.community(dave);
        Screen.tapId(main, R.id.group);
        Screen.tapOnPage(main, R.id.add_fd_icon);
        Screen.sheet(R.id.rl_join_group);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        ((CaptureActivity) Screen.top(main)).handleDecode(new Result(main.getString(R.string.group_qr_content) + otherId,
                null, null, BarcodeFormat.QR_CODE), null);
        // String.valueOf keeps a dialog with a null message from throwing, and the dialog must
        // name the group.
        Screen.await("the group offered", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && String.valueOf(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()).contains(other));
        // The positive button accepts the offer and sends the join request checked below.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Screen.await("Dave's request with Alice", () -> alice.call("getRequesterApprovalList.do", "groupId", otherId)
                .getAsJsonArray("result").toString().contains(dave.userId));
    }

    /** Turned while Bob's card is shown, the phone makes the main screen again. */
    @Test
    public void job38_turnThePhoneOnAFriendsCard() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Accounts.User bob = Accounts.register(Accounts.unique("Bob"));
        // Logged in through a controller rather than Screen.community, so the test can recreate
        // the activity.
        ActivityController<? extends Activity> phone = Accounts.login(alice);
        Activity main = phone.get();
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        Screen.awaitText(main, alice.name);
        Screen.tapId(main, R.id.add_fd_icon);
        Screen.tapId(main, R.id.qr_tab_iv);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        pictureOf(main.getString(R.string.my_qr_content) + bob.userId);
        Screen.tap(main, main.getString(R.string.my_qr_gallery));
        pickPicture(main);
        Screen.await("Bob's card", () -> Screen.top(main) instanceof AddFrdFromQrImageActivity);

        // recreate destroys the activity and builds a new one, as a configuration change such as
        // turning the phone does.
        phone.recreate();
        Screen.settle(300);
        // After recreate, get() gives the new activity; the test only checks that it has a top
        // screen.
        assertNotNull(Screen.top(phone.get()));
        // Ends the new activity's lifecycle so it does not outlive the test.
        phone.pause().stop().destroy();
    }

    /** Turned while a group's card is shown, the phone makes the main screen again. */
    @Test
    public void job40_turnThePhoneOnAGroupsCard() throws Exception {
        Accounts.User dave = Accounts.register(Accounts.unique("Dave"));
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        String otherId = CommunityFriendsTest.createGroup(alice, Accounts.unique("Alices club"));
        ActivityController<? extends Activity> phone = Accounts.login(dave);
        Activity main = phone.get();
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        Screen.awaitText(main, dave.name);
        Screen.tapId(main, R.id.group);
        Screen.tapOnPage(main, R.id.add_fd_icon);
        Screen.sheet(R.id.rl_join_group);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        pictureOf(main.getString(R.string.group_qr_content) + otherId + "&referralsid=" + alice.userId);
        Screen.tap(main, main.getString(R.string.my_qr_gallery));
        pickPicture(main);
        Screen.await("the group's card", () -> Screen.top(main) instanceof JoinGroupActivity);

        phone.recreate();
        Screen.settle(300);
        assertNotNull(Screen.top(phone.get()));
        phone.pause().stop().destroy();
    }

    /** With no storage to write the picture to, a group's QR code is shared with the app's icon. */
    @Test
    public void job40_shareAGroupsQrWithoutStorage() throws Exception {
        Accounts.User dave = Accounts.register(Accounts.unique("Dave"));
        String mine = Accounts.unique("Dave walks");
        CommunityFriendsTest.createGroup(dave, mine);
        // The storage directory is a child of a plain temp file, and no directory can exist under
        // a file, so writing the picture there fails.
        ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("nocard", ""), "sdcard").toPath());
        // The share counter is read before and after, and exactly one more share is expected.
        int before = ShareJobsTest.wechatShares();

        Activity main = Screen.community(dave);
        Screen.tapId(main, R.id.group);
        Screen.tap(main, mine);
        Screen.tapOnPage(main, R.id.iv_setting);
        Screen.sheet(R.id.rl_show_group_qr_code);
        Screen.await("the group's QR code", () -> Screen.top(main) instanceof GroupQrCodeActivity);
        Screen.tapOnPage(main, R.id.image_share);
        Screen.sheet(R.id.tvWeChatContainer);
        assertEquals(before + 1, ShareJobsTest.wechatShares());
    }

    /** With no storage to write the picture to, the user's own QR code is shared with the app's icon. */
    @Test
    public void job38_shareMyQrWithoutStorage() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        // The same unusable storage as in the group test above.
        ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("nocard", ""), "sdcard").toPath());
        int before = ShareJobsTest.wechatShares();

        Activity main = Screen.community(alice);
        Screen.tapId(main, R.id.add_fd_icon);
        Screen.tapId(main, R.id.qr_tab_iv);
        Screen.tap(main, main.getString(R.string.my_qr_btn));
        Screen.await("my QR code", () -> Screen.top(main) instanceof MyQrCodeActivity);
        Screen.tapOnPage(main, R.id.image_share);
        Screen.sheet(R.id.tvWeChatContainer);
        assertEquals(before + 1, ShareJobsTest.wechatShares());
    }
}
