/*
 * Checks CaptureActivity.readQRImage, which reads a code from a bitmap and returns part of its
 * text when the code suits the mode asked for, else null. Also checks the dialog the scanner shows
 * when a picked picture fails that check. Codes are drawn with the app's EncodingHandler.
 */
package com.zenmeria.zxing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** How the text of a QR code read from a picture is taken apart, and a picture without one. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w480dp-h2400dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrTextTest {

    static Bitmap code(String text) throws Exception {
        return EncodingHandler.createQRCode(text, 300);
    }

    @Test
    public void userAndGroupCodesAreReadOnlyWhereTheyBelong() throws Exception {
        String user = RuntimeEnvironment.getApplication().getString(R.string.my_qr_content) + "10042";
        String group = RuntimeEnvironment.getApplication().getString(R.string.group_qr_content) + "507&referralsid=10042";
        // A CaptureActivity built with new, outside any lifecycle, is enough to call readQRImage.
        CaptureActivity reader = new CaptureActivity();

        // Mode 1 takes user codes: the prefix plus 10042 gives 10042, while mode 2 gives null for
        // the same code.
        assertEquals("10042", reader.readQRImage(code(user), 1));
        assertNull(reader.readQRImage(code(user), 2));
        // Mode 2 takes group codes and gives groupid=507&referralsid=10042 here, while mode 1
        // refuses the same code.
        assertEquals("groupid=507&referralsid=10042", reader.readQRImage(code(group), 2));
        assertNull(reader.readQRImage(code(group), 1));
        // the first version's user codes are still read
        assertEquals("10077", reader.readQRImage(code("HehaUserId:10077"), 1));
        // a code of something else, and a picture with no code at all
        assertNull(reader.readQRImage(code("http://example.com/?a=b"), 1));
        // A plain white picture holds no code, and readQRImage returns null rather than throwing.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        assertNull(reader.readQRImage(blank, 1));
    }

    @Test
    public void aPictureWithoutACodeIsAnswered() throws Exception {
        Accounts.User alice = Accounts.register(Accounts.unique("Alice"));
        Activity main = Screen.community(alice);
        Screen.tapId(main, R.id.add_fd_icon);
        Screen.tapId(main, R.id.qr_tab_iv);
        Screen.await("the scanner", () -> Screen.top(main) instanceof CaptureActivity);
        // a group's code picked to add a friend
        QrCodeTest.pictureOf(main.getString(R.string.group_qr_content) + "507&referralsid=" + alice.userId);
        Screen.tap(main, main.getString(R.string.my_qr_gallery));
        QrCodeTest.pickPicture(main);
        // The failure is answered with an alert dialog, the latest one shown.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.qr_fail_scan), Shadows.shadowOf(d).getMessage());
        assertEquals(main.getString(R.string.group_dialog_title_fail), Shadows.shadowOf(d).getTitle());
        Screen.settle(300);
        // The scanner stays on top; the exact class is compared, so no subclass or other screen
        // passes.
        assertEquals(CaptureActivity.class, Screen.top(main).getClass());
    }
}
