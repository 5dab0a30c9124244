/*
 * Walks the route screens end to end through the helpers inherited from RouteScreens. One test
 * records a simulated walk and checks the finished screen, the local database and the server.
 * Another lists past routes and reopens one from local points, then again from the server's points
 * file after the database and login are wiped. A third deletes routes singly from the route view
 * and in bulk from the delete list. A route's local and server copies are matched by its id, read
 * through dao and serverRoutes.
 */
package com.zenmeria.amap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Jobs 24-26: record a walking route, browse and view past routes, delete route records. */
@RunWith(RobolectricTestRunner.class)
public class RouteJobsTest extends RouteScreens {
    @Test
    public void recordAWalkingRoute() throws Exception {
        Accounts.User user = Accounts.register("Walker");
        Activity main = openRoutes(user);
        // the map library draws its own parts from the assets it left in the app's package
        main.getAssets().open("ap2d.data").close();
        // record walks the four WALK fixes with 15 counted steps after each, confirms the save and
        // returns the finished screen.
        Fragment finished = record(main, WALK);

        // shown: 60 steps (4 x 15 after the count at start), 3 x 11.1 m, the seconds taken
        MapStep saved = dao(main).getAllSummary().get(0);
        assertEquals("60", text(finished, R.id.tv_step));
        // WALK's three steps of about 11.1 m add up to 0.0334 km, shown with two decimals as 0.03.
        assertEquals("0.03", text(finished, R.id.tv_distance));
        // The shown time is getHour split by 60 into two zero-padded fields, so a value of 75
        // reads 01:15.
        assertEquals(String.format("%02d:%02d", saved.getHour() / 60, saved.getHour() % 60), text(finished, R.id.tv_time));
        // record sleeps 1100 ms before finishing, so the saved value is at least 1.
        assertTrue(saved.getHour() >= 1);
        // saved locally: the summary (uploaded, so no longer flagged) and the four points in order
        assertEquals(60, saved.getSteps());
        assertEquals(0.0334, saved.getKilometer(), 0.001);
        // An empty need-upload list means the save reached the server and its flag was cleared.
        assertEquals(0, dao(main).getNeedUpload().size());
        // Points are looked up by the summary's id narrowed to int.
        List<MapLocation> points = dao(main).getAllPoints((int) saved.getId());
        assertEquals(4, points.size());
        assertEquals(WALK[3][0], points.get(3).getLatitude(), 1e-9);
        // uploaded: the summary (addRouteTracking.do) and the points file (uploadRouteTracking.do)
        JsonObject onServer = serverRoutes(user).get(String.valueOf(saved.getId()));
        assertNotNull(onServer);
        assertEquals(60, onServer.get("steps").getAsInt());
        assertEquals(saved.getHour(), onServer.get("hour").getAsLong());
        assertEquals(0.0334, onServer.get("kilometer").getAsDouble(), 0.001);
        // filePath is a URL; get downloads it, and the JSON's mapLocationData array holds the
        // uploaded points.
        JsonArray file = JsonParser.parseString(get(onServer.get("filePath").getAsString())).getAsJsonObject()
                .getAsJsonArray("mapLocationData");
        assertEquals(4, file.size());
        assertEquals(WALK[0][0], file.get(0).getAsJsonObject().get("latitude").getAsDouble(), 1e-9);
    }

    @Test
    public void pastRoutesAreListedAndShownWithTheirPointsAlsoFromTheServersFile() throws Exception {
        Accounts.User user = Accounts.register("Rambler");
        // Logs in without openRoutes so the controller is kept and the activity can be destroyed
        // later.
        ActivityController<? extends Activity> first = Accounts.login(user);
        Activity main = first.get();
        // Same steps as openRoutes: run the requested services and give the step counter a 5000
        // baseline.
        runStartedServices();
        stepCounter(5000f);
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(300);
        record(main, WALK);
        // The id is kept so the points later read from the server's file can be found under it.
        long id = dao(main).getAllSummary().get(0).getId();

        // the list (menu > Route again) shows the walk; its row opens it with the local points
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(300);
        Fragment list = shownFragment(main);
        // Group 0, child 0 is the first day's first route.
        View row = row(list, R.id.lv_exp, 0, 0);
        // The row shows the step count through the amap_listitem_step format with 60.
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
        // Only amap.db and the login preferences are removed, so the summaries and points must
        // come back from the server.
        RuntimeEnvironment.getApplication().deleteDatabase("amap.db");
        RuntimeEnvironment.getApplication().getSharedPreferences("login", 0).edit().clear().commit();
        main = openRoutes(user);
        final Fragment list2 = shownFragment(main);
        // The server's list arrives after the screen opens, so the check is polled until a group
        // appears.
        AppDriver.await("the server's routes listed", 5000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                ExpandableListView l = (ExpandableListView) list2.getView().findViewById(R.id.lv_exp);
                return l.getExpandableListAdapter().getGroupCount() > 0;
            }
        });
        // the empty-list label makes way for them, and their days are open
        assertEquals(View.GONE, list2.getView().findViewById(R.id.tv_empty).getVisibility());
        assertTrue(((ExpandableListView) list2.getView().findViewById(R.id.lv_exp)).isGroupExpanded(0));
        assertEquals(0, dao(main).getAllPoints((int) id).size());
        row(list2, R.id.lv_exp, 0, 0).performClick();
        // A final copy for the anonymous Check, which cannot read the reassigned main.
        final Activity m = main;
        AppDriver.await("the route from the server's file", 5000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                return visibleFragment(m, Amap_view_pass_record.class) != null;
            }
        });
        assertEquals("60", text(visibleFragment(main, Amap_view_pass_record.class), R.id.tv_step));
        // The four points are now stored locally under the original id, read from the server's
        // file.
        assertEquals(4, dao(main).getAllPoints((int) id).size());
    }

    @Test
    public void deleteOneRouteThenSeveral() throws Exception {
        Accounts.User user = Accounts.register("Tidy");
        Activity main = openRoutes(user);
        // Each pass records a walk and reopens menu > Route, so the next record starts from the
        // list screen.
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
        // One of the three routes is gone, both locally and on the server.
        assertEquals(2, dao(main).getAllSummary().size());
        assertEquals(2, serverRoutes(user).size());

        // several: the trash icon opens the delete list; tick both, delete, confirm
        Accounts.openMenu(main, main.getString(R.string.amap_main_title));
        AppDriver.settle(200);
        shownFragment(main).getView().findViewById(R.id.btn_delete).performClick();
        // The trash icon starts a separate activity; Accounts.start builds the one main asked to
        // start.
        Activity delete = Accounts.start(main).get();
        assertTrue(delete instanceof Amap_delete_main_fragment);
        ExpandableListView list = (ExpandableListView) delete.findViewById(R.id.lv_exp);
        // Both remaining routes fall in group 0, so its two children are all there is to tick.
        int rows = list.getExpandableListAdapter().getChildrenCount(0);
        assertEquals(2, rows);
        for (int c = 0; c < rows; c++) {
            ((CheckBox) list.getExpandableListAdapter().getChildView(0, c, c == rows - 1, null, list)
                    .findViewById(R.id.checkbox)).setChecked(true);
        }
        delete.findViewById(R.id.btn_delete).performClick();
        AppDriver.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // A final copy for the anonymous Check.
        final Activity d = delete;
        AppDriver.await("the delete list to close", 5000, new AppDriver.Check() {
            @Override
            public boolean ok() {
                // The delete list finishes itself once the deletion is done, which this wait
                // detects.
                return d.isFinishing();
            }
        });
        assertEquals(0, dao(main).getAllSummary().size());
        assertEquals(0, serverRoutes(user).size());
    }
}
