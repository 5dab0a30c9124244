/*
 * Checks phone sign-in end to end against the replacement server, and what the third-party sign-in
 * icons do. backUpDatabaseOnServer uploads a small SQLite file in the multipart form the app uses,
 * so the sign-in test can later find its marker row in the app's local database. It needs a user
 * with a session, which the registration provides. The phone test tries an empty password, a wrong
 * one and the right one in that order on one login screen. It then reads the device-token record
 * the server keeps.
 */
package com.zenmeria.IDT_Wristband;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.awaitToast;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.next;
import static com.zenmeria.IDT_Wristband.LoginTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.WalkingSdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.security.MessageDigest;

/** Jobs 2 and 3: signing in with a phone number and password; Weibo and QQ sign-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    /** A database backup as the app makes it, with one marker row, kept on the server for the user. */
    static void backUpDatabaseOnServer(Accounts.User u) throws Exception {
        // createTempFile leaves an empty file behind; deleting it lets SQLite create a fresh
        // database at that path.
        File db = File.createTempFile("backup", ".db");
        db.delete();
        SQLiteDatabase sql = SQLiteDatabase.openOrCreateDatabase(db, null);
        sql.execSQL("CREATE TABLE backup_marker (owner TEXT)");
        sql.execSQL("INSERT INTO backup_marker VALUES (?)", new Object[] {u.userId});
        sql.close();
        byte[] data = Files.readAllBytes(db.toPath());
        // Sign 1 makes BigInteger read the 16 digest bytes as a positive number, and %032X writes
        // it in uppercase hex padded to 32 characters. A digest starting with a zero byte
        // therefore still gives 32 digits instead of 30.
        String md5 = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));

        String b = "----accounttest";
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        String[][] fields = {{"userId", u.userId}, {"session", u.session}, {"checksum", md5}};
        for (String[] f : fields) {
            // Each text field is one part: a line with "--" and the boundary, its
            // Content-Disposition header, a blank line, then the value. The boundary must match
            // the one in the Content-Type header.
            body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + f[0] + "\"\r\n\r\n" + f[1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"icon\"; filename=\"LKK_SDK.db\"\r\n"
                + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
        body.write(data);
        // The closing boundary carries a trailing "--", which ends the multipart body.
        body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + ReplacementServer.DEFAULT_PORT
                + "/dbapi/v2/uploadDB.do").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        OutputStream out = c.getOutputStream();
        out.write(body.toByteArray());
        out.close();
        String reply = new String(c.getInputStream().readAllBytes(), "UTF-8");
        // The reply is used as the assertion message, so a refused upload shows the server's
        // answer.
        assertTrue(reply, reply.contains("\"errorCode\":0"));
    }

    @Test
    public void job2_signInByPhoneGetsTheBackedUpDatabaseAndRegistersForPush() throws Exception {
        Accounts.User u = LoginTestSupport.phoneUser(Accounts.unique("Pat"));
        backUpDatabaseOnServer(u);

        // With an empty password the screen answers with a toast and starts no next screen.
        Activity login = LoginTestSupport.signInByPhone(u.account, "");
        awaitToast(login.getString(R.string.register_please_enter_pwd));
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());

        type(login, R.id.etv_password, "wrong123");
        login.findViewById(R.id.btn_signin).performClick();
        awaitToast("The account or password is not correct");
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        assertFalse(LoginActivity.checkLoginStatus(login));

        type(login, R.id.etv_password, u.password);
        login.findViewById(R.id.btn_signin).performClick();
        // Only the right password leads to MainActivity; the app then keeps both the status and
        // the user id.
        next(login, MainActivity.class);
        assertTrue(LoginActivity.checkLoginStatus(login));
        assertEquals(u.userId, LoginTestSupport.appUserId());

        SQLiteDatabase local = SQLiteDatabase.openDatabase(WalkingSdkManager.instance().getDB().getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor row = local.rawQuery("SELECT owner FROM backup_marker", null);
        // The marker row holds the user id written by backUpDatabaseOnServer, which shows that the
        // server's copy replaced the local database.
        assertTrue("the backed-up database was not put in place", row.moveToFirst());
        assertEquals(u.userId, row.getString(0));
        row.close();
        local.close();

        JsonObject tokens = LoginTestSupport.stored(u.userId).getAsJsonObject("deviceTokens");
        // Exactly one device token is kept for the user after this sign-in; its status must be "1"
        // and its token non-empty.
        assertEquals(tokens.toString(), 1, tokens.size());
        JsonObject token = tokens.entrySet().iterator().next().getValue().getAsJsonObject();
        assertEquals("1", token.get("status").getAsString());
        assertTrue(token.toString(), token.get("deviceToken").getAsString().length() > 0);
    }

    @Test
    public void job3_weiboAndQqSignInGoNoFurtherThanTheCodeAllows() throws Exception {
        Activity start = LoginTestSupport.launch();
        Screen.tap(start, start.getString(R.string.mn_sign_in));
        Activity login = next(start, LoginActivity.class);
        // The Weibo icon is hidden on this screen; the QQ icon is shown but only notes the choice.
        assertEquals(View.GONE, login.findViewById(R.id.sina_weibo).getVisibility());
        assertTrue(Screen.shownById(login.getWindow().getDecorView(), R.id.qq_login) != null);
        login.findViewById(R.id.qq_login).performClick();
        Screen.settle(500);
        assertNull(Shadows.shadowOf(login).peekNextStartedActivity());
        // A dialog from earlier may still be the latest one, so only a dialog that is showing
        // counts as a failure.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(login.isFinishing());
        assertFalse(LoginActivity.checkLoginStatus(RuntimeEnvironment.getApplication()));
    }
}
