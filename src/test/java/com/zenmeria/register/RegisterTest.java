/*
 * Drives the sign-up screens end to end under Robolectric. signUpForm opens the registration form
 * with area code 852 chosen, and each test then types into fields, taps buttons, confirms dialogs
 * and follows each started activity with next. Server-side effects are checked in two ways: by
 * reading the stored user record for the new user id, and through the last message
 * ReplacementServer holds. Every test relies on setUp having run LoginTestSupport.prepare first.
 * The tests cover phone sign-up with an SMS code, e-mail sign-up activated by fetching the mailed
 * link, the weight unit wheel, a recreate during saving, and the terms checkbox that gates
 * sign-up.
 */
package com.zenmeria.register;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.awaitToast;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.next;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.shownDialog;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.LoginTestSupport;
import com.zenmeria.IDT_Wristband.MainPages;
import com.zenmeria.WristbandSDK.WristbandSetupActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;

import antistatic.spinnerwheel.AbstractWheel;

/** Jobs 5 and 6: signing up with a mobile number or an e-mail, and the terms on the sign-up form. */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    /**
     * Runs LoginTestSupport.prepare before each test; signUpForm and the other LoginTestSupport
     * helpers are only used after it.
     */
    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    /**
     * Goes from the start screen through the sign-up label to RegisterActivity and selects area
     * code 852; the "+852 " prefix the phone test expects comes from this choice.
     */
    static Activity signUpForm() throws Exception {
        Activity start = LoginTestSupport.launch();
        Screen.tap(start, start.getString(R.string.mn_sign_up));
        Activity register = next(start, RegisterActivity.class);
        LoginTestSupport.chooseAreaCode(register, "852");
        return register;
    }

    /** Picks the value the wheel dialog of a height or weight field offers first, and confirms it. */
    static void pickOnWheel(Activity a, int field) throws Exception {
        a.findViewById(field).performClick();
        Dialog wheel = shownDialog();
        // countryCodeBtn is the confirm button inside the wheel dialog, so tapping it without
        // spinning keeps the first offered value.
        wheel.findViewById(R.id.countryCodeBtn).performClick();
        Screen.settle(100);
    }

    @Test
    public void job5_signUpByMobileThenSmsCodeThenPersonalData() throws Exception {
        // Password and repeated password are both "steps123"; the form only reaches the confirm
        // dialog when they match.
        Activity register = signUpForm();
        String phone = LoginTestSupport.phone();
        type(register, R.id.etv_phone, phone);
        type(register, R.id.etv_userpass, "steps123");
        type(register, R.id.etv_userrepass, "steps123");
        register.findViewById(R.id.register_btn).performClick();
        // Tapping register only shows a confirm dialog with the reg_confirm_email_phone text;
        // RegisterVerifyActivity starts only after its positive button.
        AlertDialog confirm = (AlertDialog) shownDialog();
        assertEquals(register.getString(R.string.reg_confirm_email_phone), Shadows.shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity verify = next(register, RegisterVerifyActivity.class);
        assertTrue(Screen.texts(verify).contains("+852 " + phone));
        // The SMS goes to the number with the area code prefix, and the code typed next is the one
        // ReplacementServer recorded last, so no other message may be sent in between.
        assertEquals("+852 " + phone, ReplacementServer.lastMessage().to);
        type(verify, R.id.community_serach_etv, ReplacementServer.lastCode());
        verify.findViewById(R.id.reg_verify_confirmBtn).performClick();

        Activity details = next(verify, InputUserDataActivity.class);
        String userId = LoginTestSupport.appUserId();
        // Once the SMS code is accepted, and before any personal data is saved, the stored account
        // already has accStatus 1.
        assertEquals(1, LoginTestSupport.stored(userId).get("accStatus").getAsInt());
        type(details, R.id.userNameETV, "Kit");
        // etv_name is the height field here: its first wheel value is checked as "160" below, and
        // etv_weight's first value is stored as "56".
        pickOnWheel(details, R.id.etv_name);
        pickOnWheel(details, R.id.etv_weight);
        details.findViewById(R.id.reg_dob).performClick();
        Screen.settle(100);
        DatePickerDialog date = (DatePickerDialog) shownDialog();
        // updateDate takes a zero-based month, so month 4 is May and the stored birthday reads
        // "1990-5-17".
        date.updateDate(1990, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(100);
        details.findViewById(R.id.radio_male).performClick();
        assertEquals("160", ((TextView) details.findViewById(R.id.etv_name)).getText().toString());
        details.findViewById(R.id.saveBtn).performClick();

        Activity pairing = next(details, WristbandSetupActivity.class);
        // The IS_REGISTER extra must be true, telling the pairing screen it was reached from
        // sign-up.
        assertTrue(pairing.getIntent().getBooleanExtra("IS_REGISTER", false));
        JsonObject user = LoginTestSupport.stored(userId);
        assertEquals(phone, user.get("mobile").getAsString());
        assertEquals("Kit", user.get("userName").getAsString());
        assertEquals("M", user.get("gender").getAsString());
        assertEquals("1990-5-17", user.get("birthday").getAsString());
        assertEquals("160", user.get("height").getAsString());
        assertEquals("56", user.get("weight").getAsString());
        // checkLoginStatus on the finished details screen shows the new user is left logged in.
        assertTrue(LoginActivity.checkLoginStatus(details));
    }

    @Test
    public void job5_signUpByEmailThenActivateFromTheLinkInTheEmail() throws Exception {
        Activity register = signUpForm();
        String mail = Accounts.unique("kit") + "@example.com";
        // The e-mail tab makes etv_EmailField the account field in place of the phone number.
        register.findViewById(R.id.sing_in_email_tab).performClick();
        type(register, R.id.etv_EmailField, mail);
        type(register, R.id.etv_userpass, "steps123");
        type(register, R.id.etv_userrepass, "steps123");
        register.findViewById(R.id.register_btn).performClick();
        ((AlertDialog) shownDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        Activity verify = next(register, RegisterVerifyActivity.class);
        assertTrue(Screen.texts(verify).contains(mail));
        // E-mail sign-up hides the SMS code box on the verify screen.
        assertEquals(View.GONE, verify.findViewById(R.id.smsverification_holder).getVisibility());
        // The mail is sent asynchronously, so the test waits until the last message is addressed
        // to this mail before reading the user id.
        Screen.await("the e-mail", () -> ReplacementServer.lastMessage() != null && mail.equals(ReplacementServer.lastMessage().to));
        String userId = LoginTestSupport.appUserId();
        // accStatus stays 0 until the mailed link is requested and becomes 1 afterwards; nothing
        // done in the app activates the account.
        assertEquals(0, LoginTestSupport.stored(userId).get("accStatus").getAsInt());
        openLinkOf(ReplacementServer.lastMessage().text);
        assertEquals(1, LoginTestSupport.stored(userId).get("accStatus").getAsInt());
        verify.findViewById(R.id.nextBtn).performClick();
        next(verify, InputUserDataActivity.class);
    }

    @Test
    public void job5_aWeightUnitSwitchCancelledOnceStillConvertsTheNextTime() throws Exception {
        // The details screen is built directly with setup, with no sign-up before it.
        Activity details = Robolectric.buildActivity(InputUserDataActivity.class).setup().get();
        details.findViewById(R.id.etv_weight).performClick();
        Dialog first = shownDialog();
        AbstractWheel unit = (AbstractWheel) first.findViewById(R.id.select_unit_field);
        // Spinning the unit wheel to item 1 switches to lbs, and button2 then cancels the dialog.
        MainPages.spin(unit, 1, unit::getCurrentItem);
        first.findViewById(R.id.button2).performClick();

        // 56 kg still shown; switching to lbs this time shows and picks 123 lbs
        details.findViewById(R.id.etv_weight).performClick();
        Dialog again = shownDialog();
        AbstractWheel unitAgain = (AbstractWheel) again.findViewById(R.id.select_unit_field);
        // The second switch must convert again: 56 kg shows as 123 lbs (56 × 2.2046 ≈ 123.5, shown
        // as 123), so the cancelled switch must not leave the unit half-changed.
        MainPages.spin(unitAgain, 1, unitAgain::getCurrentItem);
        again.findViewById(R.id.countryCodeBtn).performClick();
        assertEquals("123", ((TextView) details.findViewById(R.id.etv_weight)).getText().toString());
        assertEquals(details.getString(R.string.register_weight_lbs),
                ((TextView) details.findViewById(R.id.weightUnit)).getText().toString());
    }

    @Test
    public void job5_personalDataSavedAsThePhoneTurnsStillGoesOn() throws Exception {
        // The prefs write stores this account's userId and session, so InputUserDataActivity saves
        // for that signed-in user.
        Accounts.User u = LoginTestSupport.phoneUser("Kit");
        LoginTestSupport.launch();
        RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, 0).edit()
                .putString("userId", u.userId).putString("session", u.session).commit();
        // The controller is kept so the activity can be recreated while the save is still in
        // flight.
        ActivityController<InputUserDataActivity> screen = Robolectric.buildActivity(InputUserDataActivity.class).setup();
        Activity details = screen.get();
        type(details, R.id.userNameETV, "Kit");
        // Height is typed straight into etv_name instead of being picked on the wheel.
        type(details, R.id.etv_name, "172");
        type(details, R.id.etv_weight, "61");
        type(details, R.id.reg_dob, "1990-5-17");
        details.findViewById(R.id.saveBtn).performClick();
        // the phone turns before the server's answer comes in
        screen.recreate();

        // next is asked of the first details instance, so the save started before recreate must
        // still open WristbandSetupActivity, and the stored height of 172 shows the save reached
        // the server.
        next(details, WristbandSetupActivity.class);
        assertEquals("172", LoginTestSupport.stored(u.userId).get("height").getAsString());
    }

    /** Opens the link of a mailed text, as the mail reader's browser would. */
    static void openLinkOf(String text) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(text.substring(text.indexOf("http://"))).openConnection();
        // getResponseCode sends the request; 200 means the server accepted the activation link.
        assertEquals(200, c.getResponseCode());
    }

    @Test
    public void job6_readTheTermsAndSignUpOnlyWhenAccepted() throws Exception {
        Activity register = signUpForm();
        Screen.tapId(register, R.id.reg_tc_tv);
        Activity terms = next(register, RegisterTermConditionActivity.class);
        String url = Shadows.shadowOf((WebView) terms.findViewById(R.id.webView1)).getLastLoadedUrl();
        // The loaded page must come from the local server's /doc/ path and end in terms.html; the
        // URL is the assertion message so a failure shows it.
        assertTrue(url, url.startsWith("http://127.0.0.1:18080/doc/") && url.endsWith("/terms.html"));
        String page = new String(new URL(url).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("Terms and conditions"));
        assertTrue(page, page.contains("kept by a local test server only"));
        // The back button finishes the terms screen, leaving the same register instance to fill
        // in.
        terms.findViewById(R.id.register_tc_backBtn).performClick();
        assertTrue(terms.isFinishing());

        type(register, R.id.etv_phone, LoginTestSupport.phone());
        type(register, R.id.etv_userpass, "steps123");
        type(register, R.id.etv_userrepass, "steps123");
        // The terms box starts ticked, so this first tap unticks it, as the must-agree toast that
        // follows shows.
        register.findViewById(R.id.reg_tc_chk).performClick();
        register.findViewById(R.id.register_btn).performClick();
        awaitToast(register.getString(R.string.register_must_agree_tc));
        // While the terms are not accepted, no showing AlertDialog may appear; no dialog, a closed
        // one, or another dialog type all pass.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()
                || !(ShadowDialog.getLatestDialog() instanceof AlertDialog));

        // Ticking the box again lets register reach the confirm dialog.
        register.findViewById(R.id.reg_tc_chk).performClick();
        register.findViewById(R.id.register_btn).performClick();
        AlertDialog confirm = (AlertDialog) shownDialog();
        assertEquals(register.getString(R.string.reg_confirm_email_phone), Shadows.shadowOf(confirm).getMessage().toString());
        // The confirm dialog only asks: until its positive button is tapped, no activity starts
        // and the form stays open.
        assertNull(Shadows.shadowOf(register).peekNextStartedActivity());
        assertFalse(register.isFinishing());
    }
}
