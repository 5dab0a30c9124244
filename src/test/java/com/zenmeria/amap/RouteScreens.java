/*
 * Shared driver for the route tests, faking the phone's location provider and step counter through
 * Robolectric shadows. It starts the services the app asked for, logs in and opens menu > Route.
 * It records a walk by clicking start, feeding one fix and 15 steps per point, then finishing and
 * confirming the save. The @Before setup must run before any helper, and openRoutes before record,
 * which expects the route screen to be shown. Results are read from the activity's fragment
 * manager, from a freshly opened SqliteDAO and from the user's getRouteTracking.do call.
 */
package com.zenmeria.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The route screens as the job tests drive them: the phone's location and step counter, login, recording. */
abstract class RouteScreens {
    /** A walk north along a street: about 11 m between fixes. */
    static final double[][] WALK = { { 22.30000, 114.17000 }, { 22.30010, 114.17000 },
            { 22.30020, 114.17000 }, { 22.30030, 114.17000 } };

    /**
     * The application context, set in the setup and used by subclasses for file paths.
     */
    Context app;
    /**
     * Shadow of the system LocationManager; fixes are pushed through it, and providers are
     * switched on or off.
     */
    ShadowLocationManager location;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // sensors and counter are assigned here and declared below.
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
    }

    SensorManager sensors;
    Sensor counter;

    /** Runs the services the app asked Android to start (Robolectric only records the requests). */
    void runStartedServices() {
        Intent started;
        // Drains the queue: each request is taken once, and the loop runs until none are left,
        // including any queued by the services it starts.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // The service class comes from the intent's component name; a missing class fails
                // the test.
                Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                // create then startCommand with flags 0 and start id 1, so each service's
                // onStartCommand runs.
                Robolectric.buildService(c, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone's step counter reports its running total. */
    void stepCounter(float total) throws Exception {
        // A step counter sensor reports a cumulative total, so each call passes the new total, not
        // the steps added.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[] { total }).setTimestamp(System.nanoTime()).build());
        AppDriver.settle(30);
    }

    /** One GPS fix, 6 s after the previous one (the map asks for fixes at most every 5 s and 5 m). */
    void fix(double lat, double lon) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(6));
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(5f);
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        location.simulateLocation(l);
        AppDriver.settle(50);
    }

    static Fragment shownFragment(Activity main) {
        // The fragment currently in the main_fragment container, or null.
        return main.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    static Fragment visibleFragment(Activity main, Class<?> type) {
        // Returns the first added, not hidden fragment of the type, or null, so a screen hidden
        // behind another is skipped.
        for (Fragment f : shownFragments(main)) {
            if (type.isInstance(f) && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    static List<Fragment> shownFragments(Activity main) {
        List<Fragment> out = new ArrayList<Fragment>();
        for (Fragment f : main.getFragmentManager().getFragments()) {
            // Only fragments still added to the activity count.
            if (f.isAdded()) {
                out.add(f);
            }
        }
        return out;
    }

    static String text(Fragment f, int id) {
        // Assumes the view with that id is a TextView.
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Logs in from the launcher, lets the phone's step counter run, opens menu > Route. */
    Activity openRoutes(Accounts.User user) throws Exception {
        Activity main = Accounts.login(user).get();
        runStartedServices();
        // 5000 is the counter's baseline before any walk.
        stepCounter(5000f);
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(300);
        // The assertion message prints the shown fragment when the route screen did not open.
        assertTrue(String.valueOf(shownFragment(main)), shownFragment(main) instanceof Amap_main_fragment);
        return main;
    }

    /** Start, walk the fixes (15 steps after each), finish and save; returns the finished screen. */
    Fragment record(final Activity main, double[][] walk) throws Exception {
        shownFragment(main).getView().findViewById(R.id.btn_gps_start).performClick();
        AppDriver.settle(200);
        Fragment gps = visibleFragment(main, Amap_GPS.class);
        assertNotNull("the live map did not open", gps);
        // Each walk starts 1000 higher than the last, 6000 for the first and 7000 for the second;
        // the four WALK fixes then add 4 x 15 = 60 steps.
        float total = 5000f + 1000f * ++walks;
        stepCounter(total);
        for (double[] p : walk) {
            fix(p[0], p[1]);
            total += 15;
            stepCounter(total);
        }
        Thread.sleep(1100); // the route timer counts real seconds
        AppDriver.settle(50);
        gps.getView().findViewById(R.id.btn_finish).performClick();
        AppDriver.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A one-element array, so the anonymous Check can hand back the fragment it found.
        final Fragment[] finished = new Fragment[1];
        AppDriver.await("the finished-route screen", 10000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                finished[0] = visibleFragment(main, AmapFinishedTrackingFragment.class);
                return finished[0] != null;
            }
        });
        return finished[0];
    }

    /**
     * Counts record calls in this test instance to space the baselines apart.
     */
    int walks;

    static SqliteDAO dao(Context c) {
        // Each call opens a new SqliteDAO on the given context.
        SqliteDAO dao = new SqliteDAO(c);
        dao.open();
        return dao;
    }

    /** The user's routes as the server keeps them, by id. */
    static Map<String, JsonObject> serverRoutes(Accounts.User user) throws Exception {
        JsonObject r = user.call("getRouteTracking.do");
        // A non-zero errorCode fails with the whole response as the message.
        assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());
        // LinkedHashMap keeps the server's order; a repeated id would replace the earlier entry in
        // place.
        Map<String, JsonObject> out = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : r.getAsJsonObject("result").getAsJsonArray("mapStepData")) {
            out.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        return out;
    }

    static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        // Copies in 4096-byte chunks until read reports the end.
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    /** The route list's row (group, child) as the list shows it. */
    static View row(Fragment f, int id, int group, int child) {
        ExpandableListView list = (ExpandableListView) f.getView().findViewById(id);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }
}
