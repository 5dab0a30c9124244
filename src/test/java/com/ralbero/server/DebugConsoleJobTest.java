/*
 * Drives the app's debug console over HTTP, as a browser would, and checks that each command
 * changes the running app: its menu layout, the paired device, the steps on screen, the database
 * file, and the target server and language. get() sends every request from one background thread
 * while the test thread waits through Screen.await. The single test runs the commands in order
 * after one login, and the DB step relies on the server record stored for that logged-in user.
 */
package com.ralbero.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonParser;
import com.ralbero.R;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.ProductFavorStore;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.special.ResideMenu.ResideMenuItem;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.MitacHRVEKG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The debug console of a debuggable build: HttpServiceThread serves on 127.0.0.1:8080 once the
 * app has started, and its commands change the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class DebugConsoleJobTest {

    /**
     * One thread, shared by every get call, so console requests go out one after another and never
     * from the test thread.
     */
    private static final ExecutorService BROWSER = Executors.newSingleThreadExecutor();

    /** A browser asks the console; the app's main thread goes on meanwhile. */
    static byte[] get(final String path) throws Exception {
        Future<byte[]> page = BROWSER.submit(new Callable<byte[]>() {
            @Override
            public byte[] call() throws Exception {
                HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:8080" + path).openConnection();
                // A ten-second read timeout makes a silent console fail the call instead of
                // hanging the test.
                c.setReadTimeout(10000);
                InputStream in = c.getInputStream();
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] b = new byte[8192];
                int n;
                // Reading stops at end of stream (-1), and also if read ever returns 0.
                while ((n = in.read(b)) > 0) {
                    out.write(b, 0, n);
                }
                in.close();
                return out.toByteArray();
            }
        });
        // Polls until the request is done instead of blocking in page.get(). The short settle
        // after it gives the app time to act on the command before the caller looks at the app.
        Screen.await("the console's answer to " + path, page::isDone);
        Screen.settle(200);
        return page.get();
    }

    static List<String> menuRows(Activity main) {
        List<String> rows = new ArrayList<String>();
        // Collects the titles of the menu items on side 0, in the order the menu holds them.
        for (ResideMenuItem item : ((MainActivity) main).getResideMenu().getMenuItems(0)) {
            rows.add(item.getTitle());
        }
        return rows;
    }

    @Test
    public void consoleCommandsChangeTheRunningApp() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Activity main = Accounts.login(u).get();
        // The console's root page lists its commands, and the pairing store is one of them.
        assertTrue(new String(get("/"), "UTF-8").contains("/wristband_pairing_store"));

        // the menu state: the Qi layout adds Sleeping and Alarm
        assertTrue(!menuRows(main).contains(main.getString(R.string.sm_sleeping)));
        get("/menu_store?action=update&state=2");
        Screen.await("the Qi menu", () -> menuRows(main).contains(main.getString(R.string.sm_alarm)));
        // With menu state 2, the menu should have nine rows, including Sleeping and Alarm.
        assertEquals(9, menuRows(main).size());

        // the pairing: a connected Qi makes the app switch to the Mitac wristband
        get("/wristband_pairing_store?action=update&bluetooth_on=1&use_inapp_count=0&external_device_type="
                + DevicePairingStore.DeviceType.Qi.value() + "&connection_state="
                + DevicePairingStore.ConnectionState.Connected.value());
        Screen.await("the app on the Qi", () -> ((MainActivity) main).getSelectedDeviceType() == DeviceType.MITAC);

        // injected steps reach the Walking page
        get("/step_creator?action=update&source=wristband&step=4321&time=1&distance=3.2&calories=150");
        Screen.awaitText(main, "4321");

        // the DB: read it, and replace it by the copy the app backed up at start
        byte[] db = get("/sqllite_tool?action=download");
        // The download must return the DB file byte for byte.
        assertArrayEquals(Files.readAllBytes(WalkingSdkManager.instance().getDB().toPath()), db);
        // dbUrl is where the server keeps the DB copy the app uploaded for this user.
        String backup = JsonParser.parseString(ReplacementServer.stored(u.userId)).getAsJsonObject().get("dbUrl").getAsString();
        MitacHRVEKG ekg = new MitacHRVEKG();
        ekg.setHeartRate(70);
        ekg.setSuccess(true);
        // Adds a heart-rate record so that the live DB differs from the backup. After the upload,
        // getLastMitacHRV returning null shows that the file was replaced.
        WalkingSdkManager.instance().insertMitacHRV(ekg);
        assertNotNull(WalkingSdkManager.instance().getLastMitacHRV());
        get("/sqllite_tool?action=upload&db_destination=" + java.net.URLEncoder.encode(backup, "UTF-8"));
        Screen.await("the backed-up DB in place", () -> WalkingSdkManager.instance().getLastMitacHRV() == null);

        // the target server and language
        get("/product_favor_store?action=update&type=0&target_server=STAGING&language=zh_CN");
        Screen.await("the app on staging", () -> ProductFavorStore.instance().getTargetServer() == ProductFavorStore.Target.STAGING);
        // The zh_CN language setting should move the docs domain to its /cn-sc/ path.
        Screen.await("the docs in Simplified Chinese", () -> GsonConstant.DocDOMAIN.endsWith("/cn-sc/"));
    }
}
