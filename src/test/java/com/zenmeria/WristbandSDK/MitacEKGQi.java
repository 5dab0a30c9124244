package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.mitac.ble.MitacApi;
import com.mitac.ble.MitacBleDevice;
import com.mitac.ble.MitacEKGData;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Test helpers for My health (jobs 28-31): a Qi paired through the app's own setup guide, and
 * the wristband's EKG samples and analyses fed to it as the user wears it.
 */
final class MitacEKGQi {

    private MitacEKGQi() {
    }

    static MitacApi qi() {
        return MitacApi.getSharedInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Bluetooth on and a charged Qi in range; the user logs in, opens Wristband, links a wristband,
     * picks the Qi in the setup guide and goes through its steps. The main screen it returns to.
     */
    static Activity loggedInWithAPairedQi(Accounts.User u) throws Exception {
        Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        qi().reset();
        MitacBleDevice band = new MitacBleDevice();
        band.mStrMacAddr = "C0:FF:EE:00:00:01";
        band.mStrName = "HeHa Qi";
        band.mStrType = "Qi";
        qi().feedDevice(band);
        qi().feedFirmwareVersion("M0102_B12");
        qi().feedSerialNumber("QI0000001");
        qi().feedBatteryLevel(90, false);

        Activity main = Accounts.login(u).get();
        // Bluetooth is on: Android tells the app so
        main.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        Screen.settle(200);
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        Screen.settle(200);
        Screen.tapId(main, R.id.wristband_unlink_btn);
        final Activity setup = Accounts.start(main).get();
        Screen.settle(200);
        // the guide warns that the wristband's mode changes; confirmed, it offers the wristbands
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(200);
        Dialog sheet = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ActionSheetDialog) {
                sheet = d;
            }
        }
        Wristbands.clickButton(sheet, "HeHa Qi");
        Screen.settle(200);
        setup.findViewById(R.id.nextTv).performClick();
        Screen.settle(200);
        setup.findViewById(R.id.nextTv).performClick();
        final Intent[] next = new Intent[1];
        Screen.await("the guide to finish", () -> (next[0] = Shadows.shadowOf(setup).getNextStartedActivity()) != null);
        Activity paired = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        Screen.settle(500);
        return paired;
    }

    static MitacEKGData sample(int heartRate) {
        MitacEKGData d = new MitacEKGData();
        d.mIsSuccess = true;
        d.mHeartRate = heartRate;
        d.mrrInterval = 60000 / heartRate;
        return d;
    }

    static MitacEKGData analysis(int heartRate, int qi, int... rr) {
        MitacEKGData d = sample(heartRate);
        d.mQI = qi;
        d.mFinalRRInterval = rr;
        d.mANSAge = 31;
        d.mEnergy = 64;
        d.mBalance = 3;
        d.mStress = 3;
        return d;
    }

    /** Wears the Qi: after a moment of contact the countdown runs, then the measuring page shows. */
    static void holdUntil(Activity main, Class<?> page) throws Exception {
        Thread.sleep(600);
        qi().feedEKGData(sample(70));
        long end = System.currentTimeMillis() + 9000;
        while (!page.isInstance(Screen.top(main))) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + page.getSimpleName() + "; shown " + Screen.texts(main));
            }
            Screen.settle(100);
        }
    }

    static String text(Activity main, int id) {
        return ((TextView) Screen.top(main).getView().findViewById(id)).getText().toString();
    }

    /** Opens My health with the measuring time shortened from 2 min to 3 s (keeps the test short). */
    static Activity myHealth() throws Exception {
        Activity main = loggedInWithAPairedQi(Accounts.register(Accounts.unique("Ann")));
        Accounts.openMenu(main, main.getString(R.string.sm_ekg));
        Screen.settle(300);
        java.lang.reflect.Field time = MitacEKGMeasureFragment.class.getDeclaredField("ekgTime");
        time.setAccessible(true);
        time.setInt(null, 3000);
        return main;
    }

    /**
     * Measures: the guide, the countdown, then samples for the given time, or (millis 0) until the
     * measuring time is over and the app stops the wristband.
     */
    static void measure(Activity main, long millis, int... rates) throws Exception {
        Screen.tapId(main, R.id.ekg_measure);
        assertTrue(Screen.top(main) instanceof MitacEKGGuideFragment);
        holdUntil(main, MitacEKGMeasureFragment.class);
        wear(main, millis, rates);
    }

    /** Keeps wearing the Qi, one sample each 200 ms; millis 0: until the app stops the EKG. */
    static void wear(Activity main, long millis, int... rates) throws Exception {
        long end = System.currentTimeMillis() + (millis > 0 ? millis : 20000);
        for (int i = 0; millis > 0 || qi().restartEKGAlgorithm(); i++) {
            if (System.currentTimeMillis() > end) {
                if (millis > 0) {
                    return;
                }
                throw new AssertionError("the EKG did not end");
            }
            qi().feedEKGData(sample(rates[i % rates.length]));
            Screen.settle(200);
            if (i == 0) {
                assertEquals(String.valueOf(rates[0]), text(main, R.id.heart_rate_value));
            }
        }
    }
}
