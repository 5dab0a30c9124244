package com.ralbero.run;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import com.ralbero.testsupport.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the program the way Android does: the replacement server on this machine, then the
 * activity that answers the launcher intent. Prints what the screen it reaches shows.
 * README: mvn -B test -Dtest=LauncherRun
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherRun {

    @Test
    public void startFromTheLauncher() throws Exception {
        AppDriver.startServer();
        Intent launch = AppDriver.launcherIntent();
        assertNotNull("no launcher activity declared", launch);
        Class<? extends Activity> start = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(start, launch).setup();
        AppDriver.settle(1500);

        Activity shown = controller.get();
        Intent next = Shadows.shadowOf(shown).getNextStartedActivity();
        if (next != null) {
            Class<? extends Activity> nextClass = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            shown = Robolectric.buildActivity(nextClass, next).setup().get();
            AppDriver.settle(1500);
        }
        System.out.println("=== " + shown.getClass().getName() + " shows:");
        for (String text : AppDriver.visibleTexts(shown)) {
            System.out.println("  " + text);
        }
    }
}
