/*
 * Pairs and syncs a Qi through the shared MitacApi instance, which the tests feed directly: serial
 * number, firmware, battery, and activity and sleep history. qiInRange wraps the scan's find of a
 * device in a Runnable, so the pairing helpers can run it only once the wizard is searching. One
 * test checks a full pairing against the server, the connection status and the menu state. One
 * checks that a connection error leaves everything disconnected. The last syncs yesterday's steps
 * with a German default locale and expects the distance written with a point.
 */
package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static com.zenmeria.WristbandSDK.Wristbands.*;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.mitac.ble.MitacActivityData;
import com.mitac.ble.MitacApi;
import com.mitac.ble.MitacBleDevice;
import com.mitac.ble.MitacSleepData;
import com.mitac.ble.SampleGattAttributes.EConnectStatus;
import com.ralbero.R;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.MainPages;
import com.zenmeria.walking.sdk.wristband.mitac.MitacWristbandFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.Locale;

/** Jobs 46 and 47 for a Qi: pair the Mitac wristband, sync it. */
@RunWith(RobolectricTestRunner.class)
public class WristbandQiPairingTest {

    @Before
    public void freshInstall() throws Exception {
        freshApp();
    }

    @Test
    public void pairAQi() throws Exception {
        final MitacApi qi = MitacApi.getSharedInstance(RuntimeEnvironment.getApplication());
        // The instance is shared across tests, so it is cleared before this test feeds it.
        qi.reset();
        qi.feedSerialNumber("QI00000000000042");
        qi.feedFirmwareVersion("M0102_B11");
        qi.feedBatteryLevel(3, false);
        Accounts.User user = Accounts.register("Qi");
        // The address passed to the scan's find is the one the server profile must hold
        // afterwards.
        Paired paired = pair(user, login(user, true), "HeHa Qi", qiInRange(qi, "AA:BB:CC:DD:EE:47"));
        // The server profile holds the fed serial as its uuid, the scanned address, and isBrand
        // set to 1.
        assertServerBound(paired, "QI00000000000042", "AA:BB:CC:DD:EE:47");
        assertEquals(EConnectStatus.STATE_CONNECTED, qi.getConnectStatus());
        // Pairing a Qi must also move the navigation menu into its Qi-paired state.
        assertEquals(NavigationMenuStore.State.QiPaired, NavigationMenuStore.instance().getState());
    }

    /** The Qi is found but does not connect: the app must not take it as connected. */
    @Test
    public void aQiThatDoesNotConnect() throws Exception {
        MitacApi qi = MitacApi.getSharedInstance(RuntimeEnvironment.getApplication());
        Accounts.User user = Accounts.register("Qi");
        // Only goes as far as the search step, because pair would fail its check that the wizard
        // reaches its last step.
        toTheSearch(login(user, true), "HeHa Qi");
        // Starts the services the wizard asked for, so something is listening when the device is
        // found.
        runStartedServices();
        qiInRange(qi, "AA:BB:CC:DD:EE:49").run();
        // The error comes after the find, during the connection attempt.
        qi.feedError(new Error("the Qi does not answer"));
        // Waits the same 3500 ms that pair waits after the find.
        idleFor(3500);
        assertEquals(EConnectStatus.STATE_DISCONNECTED, qi.getConnectStatus());
        // The pairing store must agree with the Qi's own status and not report a connection.
        assertEquals(DevicePairingStore.ConnectionState.Disconnected, DevicePairingStore.instance().getConnectionState());
    }

    /**
     * On a phone that writes decimals with a comma, the user syncs the paired Qi on the wristband
     * page: yesterday's steps and distance reach Walking.
     */
    @Test
    public void qiStepsOnACommaPhone() throws Exception {
        // the app starts on a German phone
        Locale.setDefault(Locale.GERMANY);
        // Clears the factory's static _instance by reflection and hands the factory the
        // application again, so the factory this test uses is set up after the German locale is in
        // place.
        Field started = MitacWristbandFactory.class.getDeclaredField("_instance");
        started.setAccessible(true);
        started.set(null, null);
        MitacWristbandFactory.instance().setApplicationContext(RuntimeEnvironment.getApplication());
        final MitacApi qi = MitacApi.getSharedInstance(RuntimeEnvironment.getApplication());
        qi.feedSerialNumber("QI00000000000043");
        qi.feedFirmwareVersion("M0102_B11");
        qi.feedBatteryLevel(3, false);
        MitacActivityData yesterday = new MitacActivityData();
        // Yesterday is today at 10:00 minus 24 × 3600000 ms, that is one day earlier at the same
        // hour.
        yesterday.mDate = new Date(today(10, 0).getTime() - 24 * 3600000L);
        yesterday.mStep = 1000;
        // With the German locale, 0.71 would be written with a comma by default; the check below
        // expects "0.71".
        yesterday.mDistance = 0.71f;
        qi.feedActivityHistory(new MitacActivityData[] { yesterday });
        // An empty sleep history, so the sync only has the one activity record to carry.
        qi.feedSleepHistory(new MitacSleepData[0]);
        Accounts.User user = Accounts.register("Qi");
        Activity main = pair(user, login(user, true), "HeHa Qi", qiInRange(qi, "AA:BB:CC:DD:EE:48")).main.get();
        MainPages.finishAnimations(main);
        MainPages.syncOnTheWristbandPage(main);
        // Goes back from the wristband page to the page that shows steps and distance.
        Screen.tapId(main, R.id.btn_recordBack);
        // Lays out the views so that shownById finds them shown.
        Screen.layout(main);
        View page = main.getWindow().getDecorView();
        assertEquals("1000", ((TextView) Screen.shownById(page, R.id.seekArcProgress)).getText().toString());
        assertEquals("0.71", ((TextView) Screen.shownById(page, R.id.tv_distance)).getText().toString());
    }

    /** The scan's find: a Qi with this address. */
    private static Runnable qiInRange(final MitacApi qi, final String address) {
        // A Runnable, so the find happens only when pair or the test runs it, after the search has
        // started.
        return new Runnable() {
            @Override
            public void run() {
                MitacBleDevice d = new MitacBleDevice();
                d.mStrMacAddr = address;
                d.mStrName = "HeHa Qi";
                // Feeding the device plays the part of the scan finding a Qi with this address and
                // name.
                qi.feedDevice(d);
            }
        };
    }
}
