/*
 * Checks the update dialog the app shows at launch, driven by the version bounds that
 * getAppProperty.do returns. Each launch clears the app's once-per-run flag, builds the launcher
 * activity through setup(), and waits for a dialog to show. The test replaces the server's
 * app_property.json with its own body for each case. After the test the file is put back with
 * null, so later tests get the shipped answer.
 */
package com.zenmeria.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.miun.app.ApplicationController;
import android.view.View;

import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.Community.Screen;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** Job 58: getAppProperty.do answers a forced or a suggested update; the app shows its dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckJobTest {

    @After
    public void shippedData() {
        ReplacementServer.useData("app_property.json", null);
    }

    private static Activity startFromLauncher() throws Exception {
        // a new run of the app: it asks the server once per run
        ApplicationController.clearAppPropertyStatus();
        Intent launch = AppDriver.launcherIntent();
        // The launcher intent names the entry activity. It is loaded by class name and taken
        // through setup(), so it starts as it would from the home screen.
        Activity a = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Requiring isShowing as well as a non-null dialog means a dialog from an earlier launch
        // that is no longer shown does not end the wait.
        Screen.await("the update dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return a;
    }

    @Test
    public void job58_forcedAndSuggestedUpdateDialogs() throws Exception {
        // The local server must be running before its data is replaced and the app is launched.
        AppDriver.startServer();
        // the app is 2.3.4; the server asks at least 3.0.0: a forced update
        ReplacementServer.useData("app_property.json",
                "{\"latestVersion\":\"3.0.0\",\"minimumVersion\":\"3.0.0\",\"updateUrl\":\"doc/update.html\"}");
        Activity onboarding = startFromLauncher();
        AlertDialog forced = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(onboarding.getString(R.string.forceUpdate), Shadows.shadowOf(forced).getMessage().toString());
        // A forced update cannot be cancelled or put off: its negative button is hidden. Its
        // positive button opens the update page in a browser and finishes the activity.
        assertFalse(Shadows.shadowOf(forced).isCancelable());
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(100);
        Intent browser = Shadows.shadowOf(onboarding).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://127.0.0.1:18080/doc/update.html", browser.getDataString());
        assertTrue(onboarding.isFinishing());

        // 3.0.0 is out but 2.3.4 still allowed: a suggested update, which the user may put off
        ReplacementServer.useData("app_property.json",
                "{\"latestVersion\":\"3.0.0\",\"minimumVersion\":\"2.0.0\",\"updateUrl\":\"doc/update.html\"}");
        onboarding = startFromLauncher();
        AlertDialog suggested = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(onboarding.getString(R.string.isUpdate), Shadows.shadowOf(suggested).getMessage().toString());
        // In the suggested case the negative button closes the dialog; no browser starts and the
        // activity keeps running.
        suggested.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Screen.settle(100);
        assertFalse(suggested.isShowing());
        assertNull(Shadows.shadowOf(onboarding).getNextStartedActivity());
        assertFalse(onboarding.isFinishing());
    }
}
