package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.mitac.ble.MitacApi;
import com.mitac.ble.MitacBleDevice;
import com.mitac.ble.MitacEKGData;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 28-31: My health with a paired Qi: measuring, breathing training, records, tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MitacEKGJobsTest {

    static MitacApi qi() {
        return MitacApi.getSharedInstance(RuntimeEnvironment.getApplication());
    }

    /** Clicks the button showing the text inside a dialog. */
    static void press(Dialog d, String text) {
        Button b = findButton(d.getWindow().getDecorView(), text);
        if (b == null) {
            throw new AssertionError("no button " + text);
        }
        b.performClick();
    }

    static Button findButton(View v, String text) {
        if (v instanceof Button && text.equals(((Button) v).getText().toString())) {
            return (Button) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                Button b = findButton(((ViewGroup) v).getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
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
        Dialog sheet = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ActionSheetDialog) {
                sheet = d;
            }
        }
        press(sheet, "HeHa Qi");
        Screen.settle(200);
        setup.findViewById(R.id.nextTv).performClick();
        Screen.settle(200);
        setup.findViewById(R.id.nextTv).performClick();
        final Intent[] next = new Intent[1];
        Screen.await("the guide to finish", () -> (next[0] = Shadows.shadowOf(setup).getNextStartedActivity()) != null);
        System.out.println("SETUP -> " + next[0]);
        Activity paired = Robolectric.buildActivity(
                Class.forName(next[0].getComponent().getClassName()).asSubclass(Activity.class), next[0]).setup().get();
        Screen.settle(500);
        return paired;
    }

    @Test
    public void job28_measureHeartRateAndHrv() throws Exception {
        Activity main = loggedInWithAPairedQi(Accounts.register(Accounts.unique("Ann")));
        Accounts.openMenu(main, main.getString(R.string.sm_ekg));
        Screen.settle(300);
        System.out.println("EKG PAGE " + Screen.texts(main) + " top " + Screen.top(main));
        Screen.tapId(main, R.id.ekg_measure);
        System.out.println("MEASURE " + Screen.texts(main) + " top " + Screen.top(main));
    }
}
