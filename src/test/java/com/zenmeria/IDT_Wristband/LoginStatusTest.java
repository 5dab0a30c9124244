/*
 * Checks two rules the account flows rest on. A login the app has kept sends the next launch
 * straight to MainActivity. A session the server has ended turns the app back to a logged-out
 * state once the main screen resumes. Each test starts from prepare, so nothing is signed in from
 * an earlier test.
 */
package com.zenmeria.IDT_Wristband;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.awaitToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.miun.app.ApplicationController;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The rules the account jobs rest on: the kept login status, and the session the server ends (-7). */
@RunWith(RobolectricTestRunner.class)
public class LoginStatusTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    @Test
    public void theLoginStatusIsKeptAndReadAtTheNextStart() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ada"));
        Accounts.login(u);
        assertTrue(LoginActivity.checkLoginStatus(org.robolectric.RuntimeEnvironment.getApplication()));

        // The launcher intent is used as the home screen would use it, so the start screen decides
        // for itself where to go.
        Activity start = LoginTestSupport.launch();
        Intent forward = LoginTestSupport.awaitNext(start);
        assertEquals(MainActivity.class.getName(), forward.getComponent().getClassName());
        assertTrue("the start screen stays out of the way", start.isFinishing());
        assertFalse(Screen.texts(start).contains(start.getString(R.string.mn_sign_in)));
    }

    @Test
    public void aSessionTheServerEndedLogsTheUserOut() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Bo"));
        ActivityController<? extends Activity> main = Accounts.login(u);
        // the session ends on the server (signed out elsewhere)
        Accounts.post("logout.do", "userId", u.userId, "session", ApplicationController.userSession);

        // Pausing and resuming the main screen is what makes the app meet the server's refusal of
        // the ended session.
        main.pause().resume();
        awaitToast("Your session has expired. Please log in again.");
        LoginTestSupport.next(main.get(), OnboardingActivity.class);
        assertFalse(LoginActivity.checkLoginStatus(main.get()));
        // The kept user id is now the empty string, which is also what appUserId returns when none
        // is stored.
        assertEquals("", LoginTestSupport.appUserId());

        Activity start = LoginTestSupport.launch();
        // With the status gone, the next launch stays on the start screen and offers Sign in
        // again.
        assertFalse(start.isFinishing());
        assertTrue(Screen.texts(start).contains(start.getString(R.string.mn_sign_in)));
    }
}
