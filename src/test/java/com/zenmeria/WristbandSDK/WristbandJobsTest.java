package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.standinwristband.StandInWristbandGatt;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Jobs 46-48: pair a wristband, manage it, its tutorial. */
@RunWith(RobolectricTestRunner.class)
public class WristbandJobsTest {
    private static final String DAO_ADDRESS = "AA:BB:CC:DD:EE:46";

    /** Runs the services the app asked Android to start (Robolectric only records the requests). */
    static void runStartedServices() {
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

    /** Lets the main looper's clock run on (delayed steps of the pairing wizard). */
    static void idleFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    static Fragment shownFragment(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    static void clickButton(Dialog d, String text) {
        Button b = findButton(d.getWindow().getDecorView(), text);
        assertNotNull("no button " + text, b);
        b.performClick();
    }

    private static Button findButton(View v, String text) {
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

    /** The user turns Bluetooth on: Android tells the registered receivers. */
    static void bluetoothOn() throws Exception {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppDriver.settle(50);
    }

    @Test
    public void pairADao() throws Exception {
        org.robolectric.shadows.ShadowLog.stream = System.out;
        StandInWristband band = new StandInWristband();
        BluetoothDevice device = StandInWristbandGatt.install(RuntimeEnvironment.getApplication(), DAO_ADDRESS, "PE288", band);
        Accounts.User user = Accounts.register("Dao");
        Activity main = Accounts.login(user).get();
        runStartedServices();
        bluetoothOn();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        Fragment settings = shownFragment(main);
        System.out.println("shown " + settings + " texts " + AppDriver.visibleTexts(main));
        settings.getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        Activity setup = Accounts.start(main).get();
        System.out.println("setup " + setup + " texts " + AppDriver.visibleTexts(setup));
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
        clickButton(ShadowDialog.getLatestDialog(), "HeHa Dao");
        AppDriver.settle(100);
        setup.findViewById(R.id.nextTv).performClick();
        AppDriver.settle(100);
        setup.findViewById(R.id.nextTv).performClick();
        AppDriver.settle(100);
        runStartedServices();
        StandInWristbandGatt.advertise(setup, device, -50);
        idleFor(3500);
        System.out.println("after scan texts " + AppDriver.visibleTexts(setup));
        idleFor(5000);
        System.out.println("after connect texts " + AppDriver.visibleTexts(setup));
        JsonObject profile = user.call("getUserProfile.do");
        System.out.println("profile " + profile);
        System.out.println("next " + shadowOf(setup).getNextStartedActivity());
    }
}
