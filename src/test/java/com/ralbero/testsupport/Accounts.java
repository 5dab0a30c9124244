package com.ralbero.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.zenmeria.walking.common.util.EncryptionUtil;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Shared account helpers for the job tests: users are made through the server's own client calls
 * (register, activation code from its outbox, profile), and a user is logged in through the app's
 * own screens, from the launcher intent to the main screen.
 */
public final class Accounts {
    private Accounts() {
    }

    private static final AtomicInteger SEQ = new AtomicInteger();
    public static final String API = "http://127.0.0.1:" + ReplacementServer.DEFAULT_PORT + "/api/";

    /** A registered, activated user with a complete profile. */
    public static final class User {
        public final String account;
        public final String password;
        public final String name;
        public final String userId;
        public final String session;

        User(String account, String password, String name, String userId, String session) {
            this.account = account;
            this.password = password;
            this.name = name;
            this.userId = userId;
            this.session = session;
        }

        /** A call to the server as this user (userId and session added). */
        public JsonObject call(String path, String... kv) throws Exception {
            String[] all = new String[kv.length + 4];
            System.arraycopy(kv, 0, all, 0, kv.length);
            all[kv.length] = "userId";
            all[kv.length + 1] = userId;
            all[kv.length + 2] = "session";
            all[kv.length + 3] = session;
            return post(path, all);
        }

        /** Reports this user's steps for today, as the app's statistics upload does. */
        public void walkToday(int steps) throws Exception {
            String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
            JsonArray days = new JsonArray();
            JsonObject d = new JsonObject();
            d.addProperty("date", today);
            d.addProperty("steps", steps);
            days.add(d);
            JsonObject r = call("updateStatisticsData.do", "p", days.toString(), "allSteps", String.valueOf(steps));
            assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());
        }
    }

    /** A name unique in this JVM, so that tests sharing the server do not meet. */
    public static String unique(String prefix) {
        return prefix + (System.nanoTime() % 100000) + SEQ.incrementAndGet();
    }

    /** Registers an e-mail account, activates it with the code the server mailed, fills its profile. */
    public static User register(String name) throws Exception {
        return register(name, unique("u") + "@example.com");
    }

    /**
     * Registers the account (an e-mail, or a phone number with area code 852), activates it with
     * the code the server sent by e-mail or SMS, and fills its profile.
     */
    public static User register(String name, String account) throws Exception {
        AppDriver.startServer();
        String password = "secret12";
        boolean mail = account.indexOf('@') >= 0;
        String plain = "password=" + password + "&userAccount=" + account + "&accountType=0&lang=en&deviceVerNum=1"
                + "&device=2&areaCode=" + (mail ? "" : "852") + "&pushStatus=0&deviceId=test";
        JsonObject r = post("register.do", "p", EncryptionUtil.encrypt(plain, "YOUR_ENCRYPTION_KEY").replaceAll("\n", ""));
        assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());
        JsonObject res = r.getAsJsonObject("result");
        User u = new User(account, password, name, res.get("userId").getAsString(), res.get("session").getAsString());
        if (mail) {
            assertEquals(0, u.call("sendActivation.do", "activationType", "1").get("errorCode").getAsInt());
        }
        assertEquals(0, u.call("verifyActivationSMS.do", "actCode", ReplacementServer.lastCode()).get("errorCode").getAsInt());
        JsonObject p = u.call("updateUserProfile.do", "userName", name, "birthday", "1990-01-01", "height", "170",
                "weight", "60", "gender", "1");
        assertEquals(p.toString(), 0, p.get("errorCode").getAsInt());
        return u;
    }

    /** Makes two users friends: a asks, b accepts. */
    public static void befriend(User a, User b) throws Exception {
        assertEquals(0, a.call("inviteFriend.do", "friendId", b.userId).get("errorCode").getAsInt());
        assertEquals(0, b.call("acceptFriend.do", "friendId", a.userId, "status", "1").get("errorCode").getAsInt());
    }

    /**
     * Starts the app from its launcher intent, signs in with the user's e-mail and password on the
     * app's login screen and returns the main screen it opens.
     */
    public static ActivityController<? extends Activity> login(User u) throws Exception {
        AppDriver.startServer();
        Intent launch = AppDriver.launcherIntent();
        Activity onboarding = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        AppDriver.settle(300);
        onboarding.findViewById(R.id.btn_signin).performClick();
        Activity login = start(onboarding).get();
        login.findViewById(R.id.sing_in_email_tab).performClick();
        ((EditText) login.findViewById(R.id.etv_EmailField)).setText(u.account);
        ((EditText) login.findViewById(R.id.etv_password)).setText(u.password);
        login.findViewById(R.id.btn_signin).performClick();
        final Activity from = login;
        final Intent[] next = new Intent[1];
        AppDriver.await("the main screen after login", 15000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                next[0] = Shadows.shadowOf(from).getNextStartedActivity();
                return next[0] != null;
            }
        });
        assertEquals("com.zenmeria.IDT_Wristband.MainActivity", next[0].getComponent().getClassName());
        ActivityController<? extends Activity> main = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup();
        AppDriver.settle(500);
        return main;
    }

    /** Builds and starts the activity the given one asked for. */
    public static ActivityController<? extends Activity> start(Activity from) throws Exception {
        Intent next = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), next);
        return Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
    }

    /** A form POST to the replacement server; the JSON reply. */
    public static JsonObject post(String path, String... kv) throws Exception {
        Map<String, String> fields = new LinkedHashMap<String, String>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            fields.put(kv[i], kv[i + 1]);
        }
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(API + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        OutputStream out = c.getOutputStream();
        out.write(body.toString().getBytes("UTF-8"));
        out.close();
        InputStream in = c.getInputStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return JsonParser.parseString(buf.toString("UTF-8")).getAsJsonObject();
    }

    /** Clicks the side-menu row with the given title on the main screen. */
    public static void openMenu(Activity main, String title) throws Exception {
        com.special.ResideMenu.ResideMenu menu = ((com.zenmeria.IDT_Wristband.MainActivity) main).getResideMenu();
        for (com.special.ResideMenu.ResideMenuItem item : menu.getMenuItems(0)) {
            if (title.equals(item.getTitle())) {
                item.performClick();
                return;
            }
        }
        throw new AssertionError("no menu row " + title);
    }

    /** Whether a view is shown (it and all its parents visible). */
    public static boolean shown(View v) {
        while (v != null) {
            if (v.getVisibility() != View.VISIBLE) {
                return false;
            }
            v = v.getParent() instanceof View ? (View) v.getParent() : null;
        }
        return true;
    }
}
