/*
 * Drives the change-password screen, reached from the profile settings, with a registered and
 * logged-in user, and checks both the server's refusal and its acceptance against the password the
 * server stores. Each test needs prepare first, so the server is up and no user from an earlier
 * test remains.
 */
package com.zenmeria.IDT_Wristband;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 14: changing the password from the profile settings. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    /**
     * Reads whichever fragment is on top when it is called, so it must come after the
     * change-password page is open. Both new-password fields get the same text, so they always
     * agree.
     */
    static void fill(Activity main, String old, String fresh) throws Exception {
        android.view.View page = Screen.top(main).getView();
        ((EditText) page.findViewById(R.id.etv_oldpassword)).setText(old);
        ((EditText) page.findViewById(R.id.etv_password)).setText(fresh);
        ((EditText) page.findViewById(R.id.etv_repassword)).setText(fresh);
        page.findViewById(R.id.profile_changepw_save_btn_bg).performClick();
    }

    @Test
    public void job14_changePasswordWrongOldOneAnsweredByTheServer() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Max"));
        Activity main = Accounts.login(u).get();
        LoginTestSupport.openProfileSettings(main);
        Screen.tapId(main, R.id.changePW);
        assertTrue(Screen.top(main) instanceof ChangePasswordFragment);

        fill(main, "notmine9", "newpass77");
        awaitToast("The old password is not correct");
        assertTrue(Screen.top(main) instanceof ChangePasswordFragment);
        // A wrong old password leaves the stored password exactly as registered.
        assertEquals(u.password, LoginTestSupport.stored(u.userId).get("password").getAsString());

        fill(main, u.password, "newpass77");
        awaitToast(main.getString(R.string.updated));
        Screen.await("the settings page back", () -> Screen.top(main) instanceof ProfileSettingFragment);
        // The new password reaches the server only on the second, correct submission.
        assertEquals("newpass77", LoginTestSupport.stored(u.userId).get("password").getAsString());
    }
}
