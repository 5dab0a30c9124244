/*
 * Walks from the start screen through sign-in to the forgotten-password screen with the +852 area
 * code, first with a number that has no account, then with a registered one. The first attempt
 * must end in the server's alert while the screen stays open. The second must close the screen,
 * leave an SMS in the replacement server's outbox, and make the code in that SMS the user's stored
 * password.
 */
package com.zenmeria.IDT_Wristband;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.awaitToast;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.next;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.ralbero.R;
import com.ralbero.replacementserver.Outbox;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Job 4: a new password for a forgotten one, sent by SMS. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPwTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    @Test
    public void job4_recoverAForgottenPasswordBySms() throws Exception {
        Accounts.User u = LoginTestSupport.phoneUser(Accounts.unique("Sam"));
        Activity start = LoginTestSupport.launch();
        Screen.tap(start, start.getString(R.string.mn_sign_in));
        Activity login = next(start, LoginActivity.class);
        Screen.tapId(login, R.id.forget_password_tv);
        Activity forgot = next(login, ForgotPwActivity.class);
        // Choosing 852 here is what makes the SMS address at the end read "+852 " followed by the
        // number.
        LoginTestSupport.chooseAreaCode(forgot, "852");

        // an unknown number: the server's answer is shown and the screen stays
        type(forgot, R.id.etv_phone, LoginTestSupport.phone());
        forgot.findViewById(R.id.btn_signin).performClick();
        // Only an alert dialog that is showing and carries the server's text satisfies this wait;
        // a toast or a closed dialog does not.
        Screen.await("the server's answer", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && ShadowDialog.getLatestDialog().isShowing()
                && "This account does not exist".equals(String.valueOf(
                        Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
        assertFalse(forgot.isFinishing());
        // The alert is closed before the registered number is typed over the unknown one.
        LoginTestSupport.shownDialog().dismiss();

        type(forgot, R.id.etv_phone, u.account);
        forgot.findViewById(R.id.btn_signin).performClick();
        awaitToast(forgot.getString(R.string.register_forget_pw_success));
        assertTrue(forgot.isFinishing());
        Outbox.Message sms = ReplacementServer.lastMessage();
        assertEquals("SMS", sms.channel);
        // The number is sent with a space after the area code, for example "+852 61234567".
        assertEquals("+852 " + u.account, sms.to);
        // The code sent by SMS is itself the new password the server keeps.
        assertEquals(sms.code, LoginTestSupport.stored(u.userId).get("password").getAsString());
    }
}
