package com.zenmeria.register;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.awaitToast;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.next;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LoginTestSupport;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.walking.common.util.EncryptionUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 9: activating the account later, by SMS, from the profile page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterReVerifyTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    @Test
    public void job9_activateTheAccountBySmsFromTheProfile() throws Exception {
        // a mobile account whose owner skipped the SMS code at sign-up
        String phone = LoginTestSupport.phone();
        String plain = "password=steps123&userAccount=" + phone + "&accountType=0&lang=en&deviceVerNum=1"
                + "&device=2&areaCode=852&pushStatus=0&deviceId=test";
        JsonObject r = Accounts.post("register.do", "p", EncryptionUtil.encrypt(plain, "YOUR_ENCRYPTION_KEY").replaceAll("\n", ""));
        String userId = r.getAsJsonObject("result").get("userId").getAsString();
        String session = r.getAsJsonObject("result").get("session").getAsString();
        Accounts.post("updateUserProfile.do", "userName", "Lou", "birthday", "1990-01-01", "height", "170",
                "weight", "60", "gender", "F", "userId", userId, "session", session);

        Activity login = LoginTestSupport.signInByPhone(phone, "steps123");
        Activity main = next(login, MainActivity.class);
        LoginTestSupport.openProfile(main);
        Screen.tapId(main, R.id.reactivateBtn);
        Activity reverify = next(main, RegisterReVerify.class);
        assertTrue(Screen.texts(reverify).contains("+852 " + phone));

        reverify.findViewById(R.id.resendEmail).performClick();
        Screen.await("the SMS", () -> ("+852 " + phone).equals(ReplacementServer.lastMessage().to));
        awaitToast(reverify.getString(R.string.register_email_sent));
        type(reverify, R.id.community_serach_etv, "000000".equals(ReplacementServer.lastCode()) ? "111111" : "000000");
        reverify.findViewById(R.id.reg_verify_confirmBtn).performClick();
        awaitToast(reverify.getString(R.string.register_verification_code_wrong));

        type(reverify, R.id.community_serach_etv, ReplacementServer.lastCode());
        reverify.findViewById(R.id.reg_verify_confirmBtn).performClick();
        awaitToast(reverify.getString(R.string.register_activitation_success));
        assertTrue(reverify.isFinishing());
        assertEquals(1, LoginTestSupport.stored(userId).get("accStatus").getAsInt());
        assertTrue(reverify.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, 0).getBoolean("is_activated", false));
    }
}
