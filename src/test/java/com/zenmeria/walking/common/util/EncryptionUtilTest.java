/*
 * Checks in one round trip that the server reads back what the app encrypts: a new account binds a
 * generated social id and token through SocialManager.loginBind. The test waits up to 15000 for
 * the callback, then checks the reply's errorCode and userId and the snsId and snsToken the server
 * stored.
 */
package com.zenmeria.walking.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.android.volley.VolleyError;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.IDT_Wristband.LoginTestSupport;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.manager.SocialManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * EncryptionUtil's output is what the server reads back: the app's own form call with every
 * field encrypted into "p" (BaseAPI, bindSnsInLogin.do) binds the social account that the
 * encrypted fields name. (The multipart variant is what every sign-in and sign-up sends.)
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionUtilTest {

    @Test
    public void theEncryptedBindRequestIsReadBackByTheServer() throws Exception {
        LoginTestSupport.prepare();
        Accounts.User u = Accounts.register(Accounts.unique("Enc"));
        Activity start = LoginTestSupport.launch();
        String snsId = Accounts.unique("wb");
        // The token holds "/", "+" and "=" characters, so the stored-token check shows they pass
        // through encryption and decoding unchanged.
        String token = "2.00" + snsId + "/token+x=";
        // A one-element array lets the anonymous callback hand the reply to the test thread; null
        // means no answer yet.
        final String[] reply = new String[1];
        SocialManager.instance().loginBind(u.account, u.password, start, 1, snsId, token, new APIDataResponeInterface() {
            @Override
            public void onResponse(String response) {
                reply[0] = response;
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are stored with an "error " prefix, so the wait ends on failure too and
                // the assertion below reports it.
                reply[0] = "error " + error;
            }
        });
        AppDriver.await("the bind reply", 15000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                return reply[0] != null;
            }
        });
        assertFalse(reply[0], reply[0].startsWith("error"));
        JsonObject r = JsonParser.parseString(reply[0]).getAsJsonObject();
        assertEquals(reply[0], 0, r.get("errorCode").getAsInt());
        // The bind must apply to the logged-in account, so the reply's userId must equal the
        // registered one.
        assertEquals(u.userId, r.getAsJsonObject("resultInfo").get("userId").getAsString());
        JsonObject kept = LoginTestSupport.stored(u.userId);
        assertEquals(snsId, kept.get("snsId").getAsString());
        assertEquals(token, kept.get("snsToken").getAsString());
    }
}
