package com.zenmeria.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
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
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Jobs 24-26: record a walking route, browse and view past routes, delete route records. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest {
    /** A walk north along a street: about 11 m between fixes. */
    private static final double[][] WALK = { { 22.30000, 114.17000 }, { 22.30010, 114.17000 },
            { 22.30020, 114.17000 }, { 22.30030, 114.17000 } };

    private Context app;
    private ShadowLocationManager location;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        location = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        location.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf(sensors).addSensor(counter);
    }

    private SensorManager sensors;
    private Sensor counter;

    /** Runs the services the app asked Android to start (Robolectric only records the requests). */
    private void runStartedServices() {
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(c, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The phone's step counter reports its running total. */
    private void stepCounter(float total) throws Exception {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(counter)
                .setValues(new float[] { total }).setTimestamp(System.nanoTime()).build());
        AppDriver.settle(30);
    }

    /** One GPS fix, 6 s after the previous one (the map asks for fixes at most every 5 s and 5 m). */
    private void fix(double lat, double lon) throws Exception {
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

    private static Fragment shownFragment(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static Fragment visibleFragment(Activity main, Class<?> type) {
        for (Fragment f : shownFragments(main)) {
            if (type.isInstance(f) && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    private static List<Fragment> shownFragments(Activity main) {
        List<Fragment> out = new ArrayList<Fragment>();
        for (Fragment f : main.getFragmentManager().getFragments()) {
            if (f.isAdded()) {
                out.add(f);
            }
        }
        return out;
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }

    /** Logs in from the launcher, lets the phone's step counter run, opens menu > Route. */
    private Activity openRoutes(Accounts.User user) throws Exception {
        Activity main = Accounts.login(user).get();
        runStartedServices();
        stepCounter(5000f);
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(300);
        assertTrue(String.valueOf(shownFragment(main)), shownFragment(main) instanceof Amap_main_fragment);
        return main;
    }

    /** Start, walk the fixes (15 steps after each), finish and save; returns the finished screen. */
    private Fragment record(final Activity main, double[][] walk) throws Exception {
        shownFragment(main).getView().findViewById(R.id.btn_gps_start).performClick();
        AppDriver.settle(200);
        Fragment gps = visibleFragment(main, Amap_GPS.class);
        assertNotNull("the live map did not open", gps);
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

    private int walks;

    private static SqliteDAO dao(Context c) {
        SqliteDAO dao = new SqliteDAO(c);
        dao.open();
        return dao;
    }

    /** The user's routes as the server keeps them, by id. */
    private static Map<String, JsonObject> serverRoutes(Accounts.User user) throws Exception {
        JsonObject r = user.call("getRouteTracking.do");
        assertEquals(r.toString(), 0, r.get("errorCode").getAsInt());
        Map<String, JsonObject> out = new LinkedHashMap<String, JsonObject>();
        for (JsonElement e : r.getAsJsonObject("result").getAsJsonArray("mapStepData")) {
            out.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
        }
        return out;
    }

    private static String get(String url) throws Exception {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        in.close();
        return buf.toString("UTF-8");
    }

    /** The route list's row (group, child) as the list shows it. */
    private static View row(Fragment f, int id, int group, int child) {
        ExpandableListView list = (ExpandableListView) f.getView().findViewById(id);
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list);
    }

    @Test
    public void recordAWalkingRoute() throws Exception {
        Accounts.User user = Accounts.register("Walker");
        Activity main = openRoutes(user);
        Fragment finished = record(main, WALK);

        // shown: 60 steps (4 x 15 after the count at start), 3 x 11.1 m, the seconds taken
        MapStep saved = dao(main).getAllSummary().get(0);
        assertEquals("60", text(finished, R.id.tv_step));
        assertEquals("0.03", text(finished, R.id.tv_distance));
        assertEquals(String.format("%02d:%02d", saved.getHour() / 60, saved.getHour() % 60), text(finished, R.id.tv_time));
        assertTrue(saved.getHour() >= 1);
        // saved locally: the summary (uploaded, so no longer flagged) and the four points in order
        assertEquals(60, saved.getSteps());
        assertEquals(0.0334, saved.getKilometer(), 0.001);
        assertEquals(0, dao(main).getNeedUpload().size());
        List<MapLocation> points = dao(main).getAllPoints((int) saved.getId());
        assertEquals(4, points.size());
        assertEquals(WALK[3][0], points.get(3).getLatitude(), 1e-9);
        // uploaded: the summary (addRouteTracking.do) and the points file (uploadRouteTracking.do)
        JsonObject onServer = serverRoutes(user).get(String.valueOf(saved.getId()));
        assertNotNull(onServer);
        assertEquals(60, onServer.get("steps").getAsInt());
        assertEquals(saved.getHour(), onServer.get("hour").getAsLong());
        assertEquals(0.0334, onServer.get("kilometer").getAsDouble(), 0.001);
        JsonArray file = JsonParser.parseString(get(onServer.get("filePath").getAsString())).getAsJsonObject()
                .getAsJsonArray("mapLocationData");
        assertEquals(4, file.size());
        assertEquals(WALK[0][0], file.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void pastRoutesAreListedAndShownWithTheirPointsAlsoFromTheServersFile() throws Exception {
        Accounts.User user = Accounts.register("Rambler");
        ActivityController<? extends Activity> first = Accounts.login(user);
        Activity main = first.get();
        runStartedServices();
        stepCounter(5000f);
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(300);
        record(main, WALK);
        long id = dao(main).getAllSummary().get(0).getId();

        // the list (menu > Route again) shows the walk; its row opens it with the local points
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(300);
        Fragment list = shownFragment(main);
        View row = row(list, R.id.lv_exp, 0, 0);
        assertEquals(main.getString(R.string.amap_listitem_step, 60), ((TextView) row.findViewById(R.id.tv_step)).getText());
        row.performClick();
        AppDriver.settle(300);
        Fragment view = visibleFragment(main, Amap_view_pass_record.class);
        assertNotNull(view);
        assertEquals("60", text(view, R.id.tv_step));
        assertEquals("0.03", text(view, R.id.tv_distance));

        // the local copy is gone (the app reinstalled); signed in again, the list comes from the
        // server and the points from the server's file
        first.pause().stop().destroy();
        RuntimeEnvironment.getApplication().deleteDatabase("amap.db");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().clear().commit();
        main = openRoutes(user);
        final Fragment list2 = shownFragment(main);
        AppDriver.await("the server's routes listed", 5000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                ExpandableListView l = (ExpandableListView) list2.getView().findViewById(R.id.lv_exp);
                return l.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        assertEquals(0, dao(main).getAllPoints((int) id).size());
        row(list2, R.id.lv_exp, 0, 0).performClick();
        final Activity m = main;
        AppDriver.await("the route from the server's file", 5000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                return visibleFragment(m, Amap_view_pass_record.class) != null;
            }
        });
        assertEquals("60", text(visibleFragment(main, Amap_view_pass_record.class), R.id.tv_step));
        assertEquals(4, dao(main).getAllPoints((int) id).size());
    }

    @Test
    public void deleteOneRouteThenSeveral() throws Exception {
        Accounts.User user = Accounts.register("Tidy");
        Activity main = openRoutes(user);
        for (int i = 0; i < 3; i++) {
            record(main, WALK);
            Accounts.openMenu(main, main.getString(R.string.amap_main_title));
            AppDriver.settle(200);
        }
        assertEquals(3, serverRoutes(user).size());

        // one: open it, delete, confirm
        row(shownFragment(main), R.id.lv_exp, 0, 0).performClick();
        AppDriver.settle(200);
        Fragment view = visibleFragment(main, Amap_view_pass_record.class);
        view.getView().findViewById(R.id.btn_delete).performClick();
        AppDriver.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(1000);
        assertEquals(2, dao(main).getAllSummary().size());
        assertEquals(2, serverRoutes(user).size());

        // several: the trash icon opens the delete list; tick both, delete, confirm
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(200);
        shownFragment(main).getView().findViewById(R.id.btn_delete).performClick();
        Activity delete = Accounts.start(main).get();
        assertTrue(delete instanceof Amap_delete_main_fragment);
        ExpandableListView list = (ExpandableListView) delete.findViewById(R.id.lv_exp);
        int rows = list.getExpandableListAdapter().getChildrenCount(0);
        assertEquals(2, rows);
        for (int c = 0; c < rows; c++) {
            ((CheckBox) list.getExpandableListAdapter().getChildView(0, c, c == rows - 1, null, list)
                    .findViewById(R.id.checkbox)).setChecked(true);
        }
        delete.findViewById(R.id.btn_delete).performClick();
        AppDriver.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        final Activity d = delete;
        AppDriver.await("the delete list to close", 5000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                return d.isFinishing();
            }
        });
        assertEquals(0, dao(main).getAllSummary().size());
        assertEquals(0, serverRoutes(user).size());
    }

    // ------------------------------------------------------------------ rules

    /** A jump of 100 m or more between fixes is kept as a point but adds no distance. */
    @Test
    public void distanceComesFromTheShortStepsBetweenPoints() throws Exception {
        Accounts.User user = Accounts.register("Jumper");
        Activity main = openRoutes(user);
        double[][] walk = { { 22.30000, 114.17000 }, { 22.30010, 114.17000 }, { 22.30210, 114.17000 },
                { 22.30220, 114.17000 } };
        Fragment finished = record(main, walk);
        MapStep saved = dao(main).getAllSummary().get(0);
        float[] d = new float[1];
        Location.distanceBetween(walk[0][0], walk[0][1], walk[1][0], walk[1][1], d);
        assertEquals(2 * d[0] / 1000, saved.getKilometer(), 0.0005);
        assertEquals(String.format("%.2f", saved.getKilometer()), text(finished, R.id.tv_distance));
        assertEquals(4, dao(main).getAllPoints((int) saved.getId()).size());
    }

    /** A route saved while the network was down stays flagged and goes up with the next upload. */
    @Test
    public void aRouteNotUploadedYetIsSentOnTheNextUpload() throws Exception {
        Accounts.User user = Accounts.register("Offline");
        Activity main = openRoutes(user);
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // the network is down: every connection goes to a closed port
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            record(main, WALK);
        } finally {
            ProxySelector.setDefault(normal);
        }
        assertEquals(1, dao(main).getNeedUpload().size());
        assertEquals(0, serverRoutes(user).size());

        // the next upload: opening Community sends the waiting records first
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        final Accounts.User u = user;
        AppDriver.await("the route uploaded", 10000, new AppDriver.Check() {
            @Override
            public boolean ok() throws Exception {
                return serverRoutes(u).size() == 1;
            }
        });
        JsonObject onServer = serverRoutes(user).values().iterator().next();
        assertEquals(4, JsonParser.parseString(get(onServer.get("filePath").getAsString())).getAsJsonObject()
                .getAsJsonArray("mapLocationData").size());
        final Activity m = main;
        AppDriver.await("the route no longer waiting for upload", 5000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                return dao(m).getNeedUpload().isEmpty();
            }
        });
    }

    /** With GPS off, start only shows the notice and no recording begins. */
    @Test
    public void startWithGpsOffShowsTheNoticeOnly() throws Exception {
        Accounts.User user = Accounts.register("NoGps");
        Activity main = openRoutes(user);
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shownFragment(main).getView().findViewById(R.id.btn_gps_start).performClick();
        AppDriver.settle(200);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(main.getString(R.string.amap_gps_alert),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertNull(visibleFragment(main, Amap_GPS.class));
        assertTrue(shownFragment(main) instanceof Amap_main_fragment);
    }
}
