/*
 * Checks activating an account after sign-up from the profile page: a mobile account by SMS code,
 * and an e-mail account by its mailed link. Each test first creates the account directly on the
 * server with signUpWithProfile. It then signs in through the app, opens the profile, taps
 * reactivate and drives the RegisterReVerify screen. The last message and code sent are read
 * through ReplacementServer.
 */
package com.zenmeria.register;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.awaitToast;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.next;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.LoginTestSupport;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.walking.common.util.EncryptionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: activating the account later, by SMS or from the e-mailed link, from the profile page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterReVerifyTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    /** Signs an account up on the server, with a profile and not activated; its user id and session. */
    static String[] signUpWithProfile(String account, String areaCode) throws Exception {
        // The sign-up fields form one query string, which is encrypted, stripped of newlines and
        // posted as the single p parameter.
        String plain = "password=steps123&userAccount=" + account + "&accountType=0&lang=en&deviceVerNum=1"
                + "&device=2&areaCode=" + areaCode + "&pushStatus=0&deviceId=test";
        JsonObject r = Accounts.post("register.do", "p", EncryptionUtil.encrypt(plain, "YOUR_ENCRYPTION_KEY").replaceAll("\n", ""));
        // userId and session from the sign-up result authorise the profile update.
        String userId = r.getAsJsonObject("result").get("userId").getAsString();
        String session = r.getAsJsonObject("result").get("session").getAsString();
        Accounts.post("updateUserProfile.do", "userName", "Lou", "birthday", "1990-01-01", "height", "170",
                "weight", "60", "gender", "F", "userId", userId, "session", session);
        // Returns the user id first and the session second.
        return new String[] { userId, session };
    }

    @Test
    public void job9_activateTheAccountBySmsFromTheProfile() throws Exception {
        // a mobile account whose owner skipped the SMS code at sign-up
        String phone = LoginTestSupport.phone();
        String userId = signUpWithProfile(phone, "852")[0];

        Activity login = LoginTestSupport.signInByPhone(phone, "steps123");
        Activity main = next(login, MainActivity.class);
        LoginTestSupport.openProfile(main);
        Screen.tapId(main, R.id.reactivateBtn);
        Activity reverify = next(main, RegisterReVerify.class);
        // The screen shows the number after its area code, as +852 and a space.
        assertTrue(Screen.texts(reverify).contains("+852 " + phone));

        reverify.findViewById(R.id.resendEmail).performClick();
        // Waits until the last message went to that number, so lastCode belongs to it.
        Screen.await("the SMS", () -> ("+852 " + phone).equals(ReplacementServer.lastMessage().to));
        awaitToast(reverify.getString(R.string.register_email_sent));
        // Types a code sure to differ from the one sent: 111111 if the sent one is 000000,
        // otherwise 000000.
        type(reverify, R.id.community_serach_etv, "000000".equals(ReplacementServer.lastCode()) ? "111111" : "000000");
        reverify.findViewById(R.id.reg_verify_confirmBtn).performClick();
        awaitToast(reverify.getString(R.string.register_verification_code_wrong));

        type(reverify, R.id.community_serach_etv, ReplacementServer.lastCode());
        reverify.findViewById(R.id.reg_verify_confirmBtn).performClick();
        awaitToast(reverify.getString(R.string.register_activitation_success));
        assertTrue(reverify.isFinishing());
        // The server stores accStatus 1 for the activated account.
        assertEquals(1, LoginTestSupport.stored(userId).get("accStatus").getAsInt());
        assertTrue(reverify.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, 0).getBoolean("is_activated", false));
    }

    @Test
    public void job9_activateAnEmailAccountFromTheLinkItIsMailed() throws Exception {
        String mail = Accounts.unique("lou") + "@example.com";
        // An e-mail account has an empty area code.
        String[] account = signUpWithProfile(mail, "");
        String userId = account[0], session = account[1];
        // the activation e-mail of the sign-up, read only later
        Accounts.post("sendActivation.do", "activationType", "1", "userId", userId, "session", session);
        // The mail text is kept now, before later messages replace the last one.
        String mailed = ReplacementServer.lastMessage().text;

        // Signs in through the e-mail tab of the login screen.
        Activity onboarding = LoginTestSupport.launch();
        onboarding.findViewById(R.id.btn_signin).performClick();
        Activity login = next(onboarding, LoginActivity.class);
        login.findViewById(R.id.sing_in_email_tab).performClick();
        type(login, R.id.etv_EmailField, mail);
        type(login, R.id.etv_password, "steps123");
        login.findViewById(R.id.btn_signin).performClick();
        Activity main = next(login, MainActivity.class);
        LoginTestSupport.openProfile(main);
        Screen.tapId(main, R.id.reactivateBtn);
        Activity reverify = next(main, RegisterReVerify.class);
        assertTrue(Screen.texts(reverify).contains(mail));
        // No SMS part is shown for an e-mail account.
        assertEquals(View.GONE, reverify.findViewById(R.id.smsverification_holder).getVisibility());
        // Following the link activates the account on the server before next is pressed.
        RegisterTest.openLinkOf(mailed);
        reverify.findViewById(R.id.nextBtn).performClick();
        assertTrue(reverify.isFinishing());
        // the profile reads the account's status again
        LoginTestSupport.openProfile(main);
        // The profile updates after it opens, so the test waits for the reactivate wrapper to be
        // hidden.
        Screen.await("the profile sees it activated", () -> main.findViewById(R.id.profile_reactivate_account_wrapper).getVisibility() == View.GONE);
        assertTrue(main.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, 0).getBoolean("is_activated", false));
    }
}
