/*
 * Checks the route rules through the same RouteScreens helpers. Distance counts only the short
 * steps between fixes. A route saved around a pause, or with the network down, is still saved
 * whole, and flagged routes go up when Community opens. GPS off blocks recording, and a missing
 * storage card still leaves the route flagged. The network is cut by swapping the JVM's default
 * ProxySelector for one that points every connection at a closed local port; the tests that swap
 * it restore the previous selector in a finally block.
 */
package com.zenmeria.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.widget.TextView;

import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.Community.MainPage.CommunityMainPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/** The rules under jobs 24-26: distance from the points, a record sent on the next upload, GPS off. */
@RunWith(RobolectricTestRunner.class)
public class RouteRulesTest extends RouteScreens {
    /** Two short steps with a jump of about 220 m between them. */
    private static final double[][] WALK_WITH_A_JUMP = { { 22.30000, 114.17000 }, { 22.30010, 114.17000 },
            { 22.30210, 114.17000 }, { 22.30220, 114.17000 } };

    /** The network is down: every connection goes to a closed port. */
    private static final ProxySelector NETWORK_DOWN = new ProxySelector() {
        @Override
        public List<Proxy> select(URI uri) {
            // Port 1 on the loopback address is returned for every URI, so each connection attempt
            // fails instead of reaching the server.
            return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 1)));
        }

        @Override
        public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
        }
    };

    /** A jump of 100 m or more between fixes is kept as a point but adds no distance. */
    @Test
    public void distanceComesFromTheShortStepsBetweenPoints() throws Exception {
        Accounts.User user = Accounts.register("Jumper");
        Activity main = openRoutes(user);
        double[][] walk = WALK_WITH_A_JUMP;
        Fragment finished = record(main, walk);
        MapStep saved = dao(main).getAllSummary().get(0);
        // Expected distance: the first and last steps are both 0.0001° of latitude, about 11.1 m,
        // so twice the first step is about 0.0222 km, and the 0.002° jump of about 222 m is left
        // out.
        float[] d = new float[1];
        Location.distanceBetween(walk[0][0], walk[0][1], walk[1][0], walk[1][1], d);
        assertEquals(2 * d[0] / 1000, saved.getKilometer(), 0.0005);
        // The screen shows the saved kilometres with two decimals, 0.02 here.
        assertEquals(String.format("%.2f", saved.getKilometer()), text(finished, R.id.tv_distance));
        // The jump's fixes are still stored, so all four points remain.
        assertEquals(4, dao(main).getAllPoints((int) saved.getId()).size());
    }

    /** Sent to the background before the save question is answered, the app saves the whole route. */
    @Test
    public void aPauseBeforeSavingKeepsThePointsAndTheirDistance() throws Exception {
        // The controller is kept so the activity can be paused and resumed while the save dialog
        // is open.
        ActivityController<? extends Activity> phone = Accounts.login(Accounts.register("Pauser"));
        Activity main = phone.get();
        runStartedServices();
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(300);
        // Recording is driven by hand, not with record, so the save dialog can be held while the
        // app is paused.
        shownFragment(main).getView().findViewById(R.id.btn_gps_start).performClick();
        AppDriver.settle(200);
        double[][] walk = WALK_WITH_A_JUMP;
        for (double[] p : walk) {
            fix(p[0], p[1]);
        }
        visibleFragment(main, Amap_GPS.class).getView().findViewById(R.id.btn_finish).performClick();
        AppDriver.settle(100);
        // The dialog is taken before the pause so the same one is answered afterwards.
        AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
        phone.pause().resume();
        AppDriver.settle(100);
        save.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(300);

        MapStep saved = dao(main).getAllSummary().get(0);
        assertEquals(4, dao(main).getAllPoints((int) saved.getId()).size());
        float[] d = new float[1];
        Location.distanceBetween(walk[0][0], walk[0][1], walk[1][0], walk[1][1], d);
        // Same expected distance as the jump test, so the pause lost neither points nor distance.
        assertEquals(2 * d[0] / 1000, saved.getKilometer(), 0.0005);
    }

    /** A route saved while the network was down stays flagged and goes up with the next upload. */
    @Test
    public void aRouteNotUploadedYetIsSentOnTheNextUpload() throws Exception {
        Accounts.User user = Accounts.register("Offline");
        Activity main = openRoutes(user);
        // The default selector is saved and restored in finally, so a failing record cannot leave
        // the rest of the test offline.
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(NETWORK_DOWN);
        try {
            record(main, WALK);
        } finally {
            ProxySelector.setDefault(normal);
        }
        // The save stays flagged for upload, and the server has nothing yet.
        assertEquals(1, dao(main).getNeedUpload().size());
        assertEquals(0, serverRoutes(user).size());

        // the next upload: opening Community sends the waiting records first
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        final Accounts.User u = user;
        // The upload runs in the background, so the server's list is polled, with a limit of
        // 10000, until one route appears.
        AppDriver.await("the route uploaded", 10000, new AppDriver.Check() {
            @Override
            public boolean ok() throws Exception {
                return serverRoutes(u).size() == 1;
            }
        });
        // The only route on the server; its file must hold all four points.
        JsonObject onServer = serverRoutes(user).values().iterator().next();
        assertEquals(4, JsonParser.parseString(get(onServer.get("filePath").getAsString())).getAsJsonObject()
                .getAsJsonArray("mapLocationData").size());
    }

    /** Two records saved offline go up one after the other; Community then opens, with no failure notice. */
    @Test
    public void twoRoutesNotUploadedYetAreSentAndCommunityOpens() throws Exception {
        Accounts.User user = Accounts.register("Offline2");
        Activity main = openRoutes(user);
        ProxySelector normal = ProxySelector.getDefault();
        ProxySelector.setDefault(NETWORK_DOWN);
        try {
            record(main, WALK);
            // Back to the route list before the second record, which starts from there.
            Accounts.openMenu(main, main.getString(R.string.amap_main_title));
            AppDriver.settle(200);
            record(main, WALK);
        } finally {
            ProxySelector.setDefault(normal);
        }
        assertEquals(2, dao(main).getNeedUpload().size());

        // Toasts are cleared first, so any toast found later came after Community was opened.
        ShadowToast.reset();
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        final Activity m = main;
        // Polls until both local upload flags are cleared.
        AppDriver.await("both routes uploaded and flagged", 10000, new AppDriver.Check() {
            @Override
            public boolean ok() throws Exception {
                return dao(m).getNeedUpload().isEmpty();
            }
        });
        // Extra time for anything shown after the uploads finish, before the toast and screen
        // checks.
        AppDriver.settle(500);
        assertEquals(2, serverRoutes(user).size());
        // No toast at all means no failure notice.
        assertNull(ShadowToast.getTextOfLatestToast());
        // The fragment's text is the failure message if Community did not open.
        assertTrue(String.valueOf(shownFragment(main)), shownFragment(main) instanceof CommunityMainPage);
    }

    /** With GPS off, start only shows the notice and no recording begins. */
    @Test
    public void startWithGpsOffShowsTheNoticeOnly() throws Exception {
        Accounts.User user = Accounts.register("NoGps");
        Activity main = openRoutes(user);
        // Only GPS is turned off; the network provider stays on from the setup.
        location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shownFragment(main).getView().findViewById(R.id.btn_gps_start).performClick();
        AppDriver.settle(200);
        AlertDialog notice = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The dialog's message view shows the amap_gps_alert string.
        assertEquals(main.getString(R.string.amap_gps_alert),
                ((TextView) notice.findViewById(android.R.id.message)).getText().toString());
        assertNull(visibleFragment(main, Amap_GPS.class));
        assertTrue(shownFragment(main) instanceof Amap_main_fragment);
    }

    /** With no storage card the route's files cannot be written; the save still keeps the route for a later upload. */
    @Test
    public void aSaveWithNoStorageCardKeepsTheRoute() throws Exception {
        Activity main = openRoutes(Accounts.register("NoCard"));
        // Storage is reported as removed, and its directory is pointed under the cache dir.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ShadowEnvironment.setExternalStorageDirectory(new File(app.getCacheDir(), "no-card/sdcard").toPath());
        record(main, WALK);
        MapStep saved = dao(main).getAllSummary().get(0);
        // Steps and points are still saved locally, and the route stays flagged for upload.
        assertEquals(60, saved.getSteps());
        assertEquals(4, dao(main).getAllPoints((int) saved.getId()).size());
        assertEquals(1, dao(main).getNeedUpload().size());
    }
}
