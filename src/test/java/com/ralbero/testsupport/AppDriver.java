package com.ralbero.testsupport;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import android.miun.app.ApplicationController;

import com.ralbero.PrefsHandler;
import com.ralbero.replacementserver.ReplacementServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helpers shared by the job tests: the replacement server on this machine, the launcher
 * intent as Android builds it, waiting for replies, and reading what a screen shows.
 */
public final class AppDriver {
    private AppDriver() {
    }

    /** Starts the replacement server once per test JVM, on the port build_environment names. */
    public static synchronized void startServer() throws Exception {
        ReplacementServer.start(ReplacementServer.DEFAULT_PORT);
    }

    /**
     * Clears what an earlier test in this JVM left in static state: the signed-in user of
     * ApplicationController and the guest account kept by PrefsHandler (which holds the first
     * test's preferences). Call it before a test that starts signed out.
     */
    public static void resetApp() {
        ApplicationController.userID = null;
        ApplicationController.userSession = null;
        ApplicationController.userName = null;
        ApplicationController.userPassword = null;
        PrefsHandler.instance().setLastGuestEmail("");
        PrefsHandler.instance().setLastGuestPassword("");
    }

    /** The intent the home screen sends to start the app. */
    public static Intent launcherIntent() {
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
    }

    /** Runs the main looper, giving background work (network replies, AsyncTasks) time to land. */
    public static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        ShadowLooper.idleMainLooper();
    }

    /** Waits until the condition holds, or fails after the timeout. */
    public static void await(String what, long timeoutMillis, Check check) throws Exception {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public interface Check {
        boolean ok() throws Exception;
    }

    /** The texts of the shown TextViews (buttons included) of a screen, in layout order. */
    public static List<String> visibleTexts(Activity activity) {
        List<String> out = new ArrayList<String>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
