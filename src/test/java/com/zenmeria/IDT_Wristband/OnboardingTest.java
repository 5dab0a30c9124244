/*
 * Tests of the start screen, the guest login and turning a guest into a registered account.
 * LoginTestSupport prepares the state, launches the start screen and returns the activity that a
 * screen asked to open; Robolectric only records started activities, so the main screen is built
 * from its intent by hand. What the app sent is checked on the server side through stored(userId)
 * and ReplacementServer's last message. becomeGuest is the shared first step of both guest tests,
 * and the upgrade test keeps the guest's user id to show that the same account is converted.
 */
package com.zenmeria.IDT_Wristband;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.appUserId;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.launch;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.next;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.zenmeria.Community.Screen;
import com.zenmeria.register.RegisterActivity;
import com.zenmeria.register.RegisterVerifyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Jobs 1, 7 and 8: the start screen, the guest account and turning it into a real one. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingTest {

    @Before
    public void setUp() throws Exception {
        // Unlike the other test classes here, there is no @After step: each test relies on this
        // preparation alone.
        LoginTestSupport.prepare();
    }

    @Test
    public void job1_introPagerOffersSignInSignUpAndGuest() throws Exception {
        Activity start = launch();
        assertTrue(start instanceof OnboardingActivity);
        ViewPager pager = (ViewPager) start.findViewById(R.id.guidePages);
        // The guide pager has four pages; moving to index 3 must bring the fourth title onto the
        // screen.
        assertEquals(4, pager.getAdapter().getCount());
        List<String> shown = Screen.texts(start);
        assertTrue(shown.toString(), shown.contains(start.getString(R.string.onboarding_title1)));
        assertTrue(shown.contains(start.getString(R.string.mn_sign_in)));
        assertTrue(shown.contains(start.getString(R.string.mn_sign_up)));
        assertTrue(shown.contains(start.getString(R.string.mn_guest)));
        pager.setCurrentItem(3);
        Screen.settle(100);
        assertTrue(Screen.texts(start).contains(start.getString(R.string.onboarding_title4)));

        Screen.tap(start, start.getString(R.string.mn_sign_in));
        next(start, LoginActivity.class);
        // Sign-in finishes the start screen, so a second launch is needed to test sign-up.
        assertTrue(start.isFinishing());

        Activity again = launch();
        Screen.tap(again, again.getString(R.string.mn_sign_up));
        next(again, RegisterActivity.class);
    }

    /** Guest from the start screen: the server makes the account, the app opens the walking page. */
    static Activity becomeGuest() throws Exception {
        Activity start = launch();
        Screen.tap(start, start.getString(R.string.mn_guest));
        // The returned intent is checked and then built into a MainActivity at 522, because
        // Robolectric never starts it.
        Intent main = LoginTestSupport.awaitNext(start);
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // The intent has to name the Walking page as the default page; -1 is returned only if that
        // extra is missing.
        assertEquals(MainActivity.MenuItem.Walking_fragment.index,
                main.getIntExtra(MainActivity.MenuItem.DEFAULTPAGE_KEY, -1));
        Activity host = org.robolectric.Robolectric.buildActivity(MainActivity.class, main).setup().get();
        Screen.settle(500);
        return host;
    }

    @Test
    public void job7_tryTheAppAsAGuest() throws Exception {
        Activity main = becomeGuest();
        JsonObject guest = stored(appUserId());
        // The server's stored guest account carries the guest flag, an address ending
        // "@guest.example", the guest user-name string, and default figures of 167, 66 and "M".
        assertTrue(guest.get("guest").getAsBoolean());
        assertTrue(guest.get("account").getAsString().endsWith("@guest.example"));
        assertEquals(main.getString(R.string.guest_username), guest.get("userName").getAsString());
        assertEquals("167", guest.get("height").getAsString());
        assertEquals("66", guest.get("weight").getAsString());
        assertEquals("M", guest.get("gender").getAsString());
        // The app keeps the guest account as its last guest email, and it counts as logged in.
        assertEquals(guest.get("account").getAsString(), PrefsHandler.instance().getLastGuestEmail());
        assertTrue(LoginActivity.checkLoginStatus(main));
        assertFalse(main.isFinishing());
    }

    @Test
    public void job8_turnTheGuestIntoARealAccount() throws Exception {
        Activity main = becomeGuest();
        String userId = appUserId();
        LoginTestSupport.openProfile(main);
        Screen.tapId(main, R.id.guest_register_button);
        Intent force = LoginTestSupport.awaitNext(main);
        assertTrue(force.getBooleanExtra("force_show", false));
        Activity start = org.robolectric.Robolectric.buildActivity(OnboardingActivity.class, force).setup().get();
        Screen.settle(300);
        assertFalse("the logged-in guest still sees the start screen", start.isFinishing());

        Screen.tap(start, start.getString(R.string.mn_sign_up));
        Activity register = next(start, RegisterActivity.class);
        // Area code 852 is why the SMS is later addressed to "+852 " followed by the phone number.
        LoginTestSupport.chooseAreaCode(register, "852");
        String phone = LoginTestSupport.phone();
        LoginTestSupport.type(register, R.id.etv_phone, phone);
        LoginTestSupport.type(register, R.id.etv_userpass, "walk2000");
        LoginTestSupport.type(register, R.id.etv_userrepass, "walk2000");
        register.findViewById(R.id.register_btn).performClick();
        ((AlertDialog) LoginTestSupport.shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(register, RegisterVerifyActivity.class);

        // The record is read under the guest's user id: the guest account is converted in place,
        // with its flag cleared and the mobile and password set.
        JsonObject user = stored(userId);
        assertFalse(user.get("guest").getAsBoolean());
        assertEquals(phone, user.get("mobile").getAsString());
        assertEquals("walk2000", user.get("password").getAsString());
        assertEquals("SMS", ReplacementServer.lastMessage().channel);
        assertEquals("+852 " + phone, ReplacementServer.lastMessage().to);
        // After the conversion the remembered guest email is empty.
        assertEquals("", PrefsHandler.instance().getLastGuestEmail());
        assertTrue(register.isFinishing());
    }
}
