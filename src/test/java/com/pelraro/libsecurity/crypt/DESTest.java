package com.pelraro.libsecurity.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.ralbero.testsupport.Accounts;
import com.zenmeria.IDT_Wristband.LoginActivity;
import com.zenmeria.IDT_Wristband.LoginTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The password that signing in keeps in the preferences is DES text that decrypts back to it. */
@RunWith(RobolectricTestRunner.class)
public class DESTest {

    @Test
    public void theKeptPasswordDecryptsWithTheKeyItsReaderUses() throws Exception {
        LoginTestSupport.prepare();
        Accounts.User u = Accounts.register(Accounts.unique("Des"));
        Accounts.login(u);
        String kept = RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, 0)
                .getString("userLoginPassword", "");
        assertNotEquals("the password is kept encrypted", u.password, kept);
        // SocialManager reads it back with this key
        assertEquals(u.password, DES.decrypt(kept, "YOUR_DES_KEY"));
    }
}
