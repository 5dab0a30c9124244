/*
 * Logs out a registered user from the profile settings and checks the order the app keeps: the
 * local database is uploaded before the session ends, then the start screen opens with no user
 * kept. A table written straight into the app's database after login marks what the backup must
 * contain. The test later downloads the server's copy through its dbUrl and looks for that row.
 */
package com.zenmeria.IDT_Wristband;

import static com.zenmeria.IDT_Wristband.LoginTestSupport.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.miun.app.ApplicationController;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.WalkingSdkManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;

/** Job 10: logging out from the profile settings. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() throws Exception {
        LoginTestSupport.prepare();
    }

    @Test
    public void job10_logOutUploadsTheDatabaseFirstThenShowsTheStartScreen() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ivy"));
        Activity main = Accounts.login(u).get();
        // The session is read before logout, so the server can be asked about it afterwards.
        String session = ApplicationController.userSession;
        // something new in the local database since the last backup
        SQLiteDatabase db = SQLiteDatabase.openDatabase(WalkingSdkManager.instance().getDB().getPath(), null,
                SQLiteDatabase.OPEN_READWRITE);
        db.execSQL("CREATE TABLE since_backup (note TEXT)");
        db.execSQL("INSERT INTO since_backup VALUES ('walked')");
        // The database is closed before the app is driven again, so only the app holds it during
        // the upload.
        db.close();

        LoginTestSupport.openProfileSettings(main);
        Screen.tapId(main, R.id.tv_logout);
        AlertDialog confirm = (AlertDialog) LoginTestSupport.shownDialog();
        assertEquals(main.getString(R.string.login_confirm_logout), Shadows.shadowOf(confirm).getMessage().toString());
        // Only the positive button of the confirmation starts the logout; checking the message
        // first makes sure this is the logout dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        next(main, OnboardingActivity.class);
        assertTrue(main.isFinishing());

        // the backup on the server is the database as it was at logout
        JsonObject kept = LoginTestSupport.stored(u.userId);
        File copy = File.createTempFile("kept", ".db");
        // The server's record holds a URL to the uploaded file. The file is copied to a temporary
        // file because SQLite opens a path, not a stream.
        Files.write(copy.toPath(), new URL(kept.get("dbUrl").getAsString()).openStream().readAllBytes());
        SQLiteDatabase backup = SQLiteDatabase.openDatabase(copy.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        Cursor row = backup.rawQuery("SELECT note FROM since_backup", null);
        assertTrue(row.moveToFirst());
        assertEquals("walked", row.getString(0));
        row.close();
        backup.close();
        // the session is over on the server (an upload after logout.do would have been refused)
        assertEquals(-7, Accounts.post("getUserProfile.do", "userId", u.userId, "session", session)
                .get("errorCode").getAsInt());
        // After logout the app keeps no login status, its stored user id is empty, and the
        // controller's user id is null.
        assertFalse(LoginActivity.checkLoginStatus(main));
        assertEquals("", LoginTestSupport.appUserId());
        assertNull(ApplicationController.userID);
    }
}
