/*
 * Checks two failure paths of the wristband firmware upgrade. It reuses WristbandUpgradeJobTest's
 * openUpgrade, runUntil and text helpers, along with the static main and band that openUpgrade
 * sets. The first test sends only .hex downloads through a local HTTP server that returns a
 * damaged body, then expects a download failure and no upgrade service. The second test shrinks
 * the wristband's DFU capacity, then expects the upgrade to stop before success with no firmware
 * written.
 */
package com.zenmeria.Setting;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;

import com.ralbero.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.zenmeria.WristbandSDK.Wristbands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.Collections;
import java.util.List;

/**
 * The rules under job 49: a firmware file that arrives different from the server's checksum is
 * refused; an image the wristband refuses fails the upgrade.
 */
@RunWith(RobolectricTestRunner.class)
public class WristbandUpgradeChecksumTest {

    @Before
    public void freshInstall() throws Exception {
        Wristbands.freshApp();
    }

    /** A firmware file that arrives different from the server's checksum is not installed. */
    @Test
    public void aFirmwareFileWhoseChecksumDiffersIsRefused() throws Exception {
        // the download of the .hex arrives damaged
        HttpServer damaging = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Every request gets the same short body with status 200, whatever was asked. The file
        // therefore downloads completely, but its content differs from the server's firmware.
        damaging.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                byte[] body = ":00000001FF damaged\n".getBytes("UTF-8");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            }
        });
        damaging.start();
        // Used as an HTTP proxy, this server answers the proxied .hex request itself, because its
        // handler ignores the request line.
        final Proxy viaDamage = new Proxy(Proxy.Type.HTTP, damaging.getAddress());
        ProxySelector normal = ProxySelector.getDefault();
        // The JVM-wide default selector is replaced, so the old one is saved first and restored in
        // finally. Every other URL goes direct, so API calls still reach the usual test server.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList(uri.getPath().endsWith(".hex") ? viaDamage : Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
            }
        });
        try {
            Fragment upgrade = WristbandUpgradeJobTest.openUpgrade("Careful");
            Activity main = WristbandUpgradeJobTest.main;
            // The screen must reach the download-failed message, and the progress trail must never
            // show the finished download at 100%.
            List<String> seen = WristbandUpgradeJobTest.runUntil(upgrade, main.getString(R.string.download_fw_failed_msg));
            assertTrue(seen.toString(), !seen.contains(main.getString(R.string.download_fw_finish_msg) + " 100%"));
            // Time is advanced and started services are run, so an upgrade begun after the failure
            // would have had time to report success.
            Wristbands.idleFor(6000);
            Wristbands.runStartedServices();
            // The page may already be closed; then its view is null, and the empty string is
            // compared instead of its message.
            assertTrue(!main.getString(R.string.upgrade_fw_success_msg).equals(
                    upgrade.getView() == null ? "" : WristbandUpgradeJobTest.text(upgrade, R.id.msg_view)));
            // No service may be left queued to start, which means no upgrade service was launched.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        } finally {
            ProxySelector.setDefault(normal);
            // stop(0) shuts the server down without waiting for open exchanges to finish.
            damaging.stop(0);
        }
    }

    /** An image larger than the wristband takes is refused at the DFU start: the page shows the failure. */
    @Test
    public void anImageTheWristbandRefusesFailsTheUpgrade() throws Exception {
        Fragment upgrade = WristbandUpgradeJobTest.openUpgrade("Refused");
        // The capacity is set only after openUpgrade, because openUpgrade creates a new band and
        // stores it in the shared field.
        WristbandUpgradeJobTest.band.setDfuCapacity(100);
        Activity main = WristbandUpgradeJobTest.main;
        // The run ends at the reconnect message. The download must still have reached 100%, so the
        // refusal comes after the file came down whole.
        List<String> seen = WristbandUpgradeJobTest.runUntil(upgrade, main.getString(R.string.reconnect_wristband_start_msg));
        assertTrue(seen.toString(), seen.contains(main.getString(R.string.download_fw_finish_msg) + " 100%"));
        assertTrue(seen.toString(), !seen.toString().contains(main.getString(R.string.upgrade_fw_success_msg)));
        // The wristband holds no firmware afterwards, so nothing from the refused image was
        // written.
        assertNull(WristbandUpgradeJobTest.band.getFirmware());
    }
}
