package com.zenmeria.IDT_Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.Community.Screen;
import com.zenmeria.register.RegisterReVerify;
import com.zenmeria.register.RegisterVerifyActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Steps of the account tests: starting from the launcher, moving between screens, reading the server. */
public final class LoginTestSupport {
    private LoginTestSupport() {
    }

    /**
     * Server up, no user left from an earlier test, no activation code "just sent" by an earlier
     * test (the verify screens throttle sends in static fields), and the device id a phone always has.
     */
    public static void prepare() throws Exception {
        AppDriver.startServer();
        AppDriver.resetApp();
        for (Class<?> verify : new Class<?>[] {RegisterVerifyActivity.class, RegisterReVerify.class}) {
            ReflectionHelpers.setStaticField(verify, "timer", 0L);
            ReflectionHelpers.setStaticField(verify, "lock", 0);
        }
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "4f3e2d1c0b0a0908");
    }

    /** Starts the app as the home screen does and returns the first screen. */
    public static Activity launch() throws Exception {
        Intent launch = AppDriver.launcherIntent();
        Activity a = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        Screen.settle(300);
        return a;
    }

    /** Waits for the screen the given one opens. */
    public static Intent awaitNext(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        Screen.await("a screen opened by " + from.getClass().getSimpleName(), new AppDriver.Check() {
            @Override
            public boolean ok() {
                next[0] = Shadows.shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        return next[0];
    }

    /** Waits for the screen the given one opens, checks its class and starts it. */
    public static Activity next(Activity from, Class<? extends Activity> expected) throws Exception {
        Intent next = awaitNext(from);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(expected, next).setup().get();
        Screen.settle(300);
        return a;
    }

    /** Picks "+code" in the country list of a login/register/forgot screen. */
    public static void chooseAreaCode(Activity a, String code) throws Exception {
        Spinner spinner = (Spinner) a.findViewById(R.id.area_code_spinner);
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().endsWith("+" + code)) {
                spinner.setSelection(i);
            }
        }
        Screen.layout(a);
        Screen.settle(100);
        assertEquals(code, ((TextView) a.findViewById(R.id.countryCode)).getText().toString());
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** Waits for a toast with this text. */
    public static void awaitToast(final String text) throws Exception {
        Screen.await("the toast '" + text + "' (last: " + ShadowToast.getTextOfLatestToast() + ")", new AppDriver.Check() {
            @Override
            public boolean ok() {
                return ShadowToast.showedToast(text);
            }
        });
    }

    /** The dialog now shown (alert, picker). */
    public static Dialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue("no dialog shown", d != null && d.isShowing());
        return d;
    }

    /** What the server keeps for the user. */
    public static JsonObject stored(String userId) {
        String json = ReplacementServer.stored(userId);
        assertTrue("the server has no user " + userId, json != null);
        return JsonParser.parseString(json).getAsJsonObject();
    }

    /** The user id the app keeps after signing in or registering. */
    public static String appUserId() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(LoginActivity.SHARE_PREF_KEY, 0)
                .getString("userId", "");
    }

    /** An 8-digit Hong Kong mobile number no other test uses. */
    public static String phone() {
        String digits = Accounts.unique("");
        while (digits.length() < 7) {
            digits = "0" + digits;
        }
        return "6" + digits.substring(digits.length() - 7);
    }

    /** A registered, activated user of a Hong Kong mobile number, with a full profile. */
    public static Accounts.User phoneUser(String name) throws Exception {
        return Accounts.register(name, phone());
    }

    /** From the launcher: Sign in, the phone tab, +852, number and password, then Sign in. */
    public static Activity signInByPhone(String phone, String password) throws Exception {
        Activity onboarding = launch();
        onboarding.findViewById(R.id.btn_signin).performClick();
        Activity login = next(onboarding, LoginActivity.class);
        chooseAreaCode(login, "852");
        type(login, R.id.etv_phone, phone);
        type(login, R.id.etv_password, password);
        login.findViewById(R.id.btn_signin).performClick();
        return login;
    }

    /**
     * On the main screen: the first menu row, the user's name, which opens Profile. (The row is
     * tapped by place: the menu store keeps the preferences of the first test run in this JVM.)
     */
    public static void openProfile(Activity main) throws Exception {
        ((MainActivity) main).getResideMenu().getMenuItems(0).get(0).performClick();
        Screen.settle(300);
        assertTrue(Screen.top(main) instanceof ProfileFragment);
    }

    /** On the main screen: Profile ▸ the settings icon. */
    public static void openProfileSettings(Activity main) throws Exception {
        openProfile(main);
        Screen.tapId(main, R.id.profile_setting_icon);
        Screen.settle(300);
        assertTrue(Screen.top(main) instanceof ProfileSettingFragment);
    }
}
