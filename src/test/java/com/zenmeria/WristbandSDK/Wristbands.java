package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.gson.JsonObject;
import com.mitac.ble.MitacApi;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.zenmeria.IDT_Wristband.MainPages;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.standinwristband.StandInWristbandGatt;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Job-test helpers for the wristband screens: a fresh app in a test JVM, the phone's services,
 * Bluetooth, the pairing wizard run through with a stand-in wristband.
 */
public final class Wristbands {
    private Wristbands() {
    }

    public static final String DAO_ADDRESS = "AA:BB:CC:DD:EE:46";

    /** Today at that hour and minute (a minute of steps or a sleep time for the stand-in). */
    public static Date today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    /** A freshly installed app: the singletons Robolectric keeps between tests start over. */
    public static void freshApp() throws Exception {
        // the preference singletons keep the first test's files: hand them this app's
        Application app = RuntimeEnvironment.getApplication();
        for (Object prefs : new Object[] { PrefsHandler.instance(), PreferenceManager.instance(),
                WalkingSdkManager.instance() }) {
            Field context = prefs.getClass().getDeclaredField("_context");
            context.setAccessible(true);
            context.set(prefs, null);
            prefs.getClass().getMethod("setApplicationContext", Context.class).invoke(prefs, app);
        }
        forget(Class.forName("com.zenmeria.alarm.AlarmMainFragment"), "_isEditState");
        MainPages.resetStatics();
        DBManager.instance().reset();
        DevicePairingStore.instance().reset();
        NavigationMenuStore.instance().reset();
        MitacApi.getSharedInstance(RuntimeEnvironment.getApplication()).reset();
    }

    private static void forget(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, f.getType() == boolean.class ? (Object) false : null);
    }

    /** Runs the services the app asked Android to start (Robolectric only records the requests). */
    public static void runStartedServices() {
        Intent started;
        Application app = RuntimeEnvironment.getApplication();
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> running = new ArrayList<ActivityManager.RunningServiceInfo>(
                am.getRunningServices(Integer.MAX_VALUE));
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                Robolectric.buildService(c, started).create().startCommand(0, 1);
                ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(app, c);
                running.add(info);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        // Android lists the running services; Robolectric keeps no such list itself
        shadowOf(am).setServices(running);
    }

    /** Lets the main looper's clock run on (delayed steps of the pairing wizard). */
    public static void idleFor(long millis) throws Exception {
        com.zenmeria.IDT_Wristband.MainPages.idleFor(millis);
    }

    public static Fragment shownFragment(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.main_fragment);
    }

    public static void clickButton(Dialog d, String text) {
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
    public static void bluetoothOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT, android.Manifest.permission.BLUETOOTH_SCAN);
        shadowOf(((android.bluetooth.BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter())
                .setEnabled(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        AppDriver.settle(50);
    }

    /** Logs in from the launcher with the phone's services running; Bluetooth on unless told otherwise. */
    public static ActivityController<? extends Activity> login(Accounts.User user, boolean bluetooth) throws Exception {
        ActivityController<? extends Activity> main = Accounts.login(user);
        runStartedServices();
        if (bluetooth) {
            bluetoothOn();
        }
        return main;
    }

    /**
     * Menu > Wristband > Link, the wizard: confirm, pick the type, Next (charged), Next (Bluetooth),
     * the wristband is found by the scan and picked, it connects and is activated; returns the
     * wizard at its last step.
     */
    /** Menu > wristband > link, the wristband type chosen, on to the search step; returns the wizard. */
    public static ActivityController<? extends Activity> toTheSearch(ActivityController<? extends Activity> mainController,
            String type) throws Exception {
        Activity main = mainController.get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        shownFragment(main).getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        ActivityController<? extends Activity> setupController = Accounts.start(main);
        mainController.pause().stop();
        Activity setup = setupController.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
        clickButton(ShadowDialog.getLatestDialog(), type);
        AppDriver.settle(100);
        setup.findViewById(R.id.nextTv).performClick();
        AppDriver.settle(100);
        setup.findViewById(R.id.nextTv).performClick();
        AppDriver.settle(100);
        return setupController;
    }

    public static Paired pair(Accounts.User user, ActivityController<? extends Activity> mainController, String type,
            Runnable inRange) throws Exception {
        ActivityController<? extends Activity> setupController = toTheSearch(mainController, type);
        final Activity setup = setupController.get();
        runStartedServices();
        inRange.run();
        idleFor(3500);
        for (int i = 0; i < 100 && !Accounts.shown(setup.findViewById(R.id.label_step5)); i++) {
            idleFor(200);
        }
        assertTrue("the wizard did not reach its last step: " + AppDriver.visibleTexts(setup),
                Accounts.shown(setup.findViewById(R.id.label_step5)));
        Paired paired = new Paired();
        paired.setup = setup;
        paired.bound = user.call("getUserProfile.do").getAsJsonObject("resultInfo");
        // then on to the walking page: the main screen starts afresh (clear top)
        idleFor(2500);
        Intent next = shadowOf(setup).getNextStartedActivity();
        assertNotNull("the wizard did not go on to the main screen", next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        setupController.pause().stop().destroy();
        mainController.destroy();
        paired.main = Robolectric.buildActivity(MainActivity.class, next).setup();
        AppDriver.settle(300);
        return paired;
    }

    public static final class Paired {
        public Activity setup;
        public ActivityController<? extends Activity> main;
        /** The user's profile on the server once the wizard activated the wristband. */
        public JsonObject bound;
    }

    public static Runnable daoInRange(final BluetoothDevice device) {
        return new Runnable() {
            @Override
            public void run() {
                StandInWristbandGatt.advertise(RuntimeEnvironment.getApplication(), device, -50);
            }
        };
    }

    /** Dao wristband near the phone. */
    public static BluetoothDevice dao(StandInWristband band, String address) {
        return StandInWristbandGatt.install(RuntimeEnvironment.getApplication(), address, "PE288", band);
    }

    /**
     * Gives the stand-in what a worn Dao answers with besides its memory: serial number, firmware,
     * battery, and the profile that the app set on it before (male, 170 cm, 60 kg).
     */
    public static StandInWristband worn(StandInWristband band, String serial, String firmware, int battery) {
        band.setSerialNumber(serial);
        band.setFirmwareVersion(firmware);
        band.setBattery(battery);
        band.write(new byte[] { 0x09, com.dravelor.wristband2.api.WristbandProtocol.CMD_SET_USER_PROFILE, 0, 90, 1, 1, 60,
                (byte) 170, 0, 0 });
        return band;
    }

    public static void assertServerBound(Paired paired, String uuid, String address) throws Exception {
        JsonObject profile = paired.bound;
        assertEquals(uuid, profile.get("uuid").getAsString());
        assertEquals(address, profile.get("address").getAsString());
        assertEquals(1, profile.get("isBrand").getAsInt());
    }

    public static List<String> texts(Dialog d) {
        List<String> out = new ArrayList<String>();
        collect(d.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }
}
