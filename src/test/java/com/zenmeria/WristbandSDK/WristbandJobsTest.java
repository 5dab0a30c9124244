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
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mitac.ble.MitacApi;
import com.mitac.ble.MitacBleDevice;
import com.mitac.ble.SampleGattAttributes.EConnectStatus;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.zenmeria.IDT_Wristband.MainPages;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.zenmeria.walking.sdk.wristband.idt.IdtWristbandFactory;
import com.zenmeria.walking.sdk.wristband.mitac.MitacWristbandFactory;
import com.dravelor.wristband2.api.WristbandHelper;
import com.dravelor.wristband2.api.LKK.LKKWristbandHelper;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.standinwristband.StandInWristbandGatt;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

/** Jobs 46-48: pair a wristband, manage it, its tutorial. */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WristbandJobsTest {
    private static final String DAO_ADDRESS = "AA:BB:CC:DD:EE:46";

    /** A freshly installed app: the singletons Robolectric keeps between tests start over. */
    @Before
    public void freshInstall() throws Exception {
        freshApp();
    }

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
        // the wristband factories and helpers are made again for this app's activities
        forget(IdtWristbandFactory.class, "_instance");
        forget(MitacWristbandFactory.class, "_instance");
        forget(WristbandHelper.class, "instance");
        forget(LKKWristbandHelper.class, "instance");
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
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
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
    public static Paired pair(Accounts.User user, ActivityController<? extends Activity> mainController, String type,
            Runnable inRange) throws Exception {
        Activity main = mainController.get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        shownFragment(main).getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        ActivityController<? extends Activity> setupController = Accounts.start(main);
        mainController.pause().stop();
        final Activity setup = setupController.get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.settle(100);
        clickButton(ShadowDialog.getLatestDialog(), type);
        AppDriver.settle(100);
        setup.findViewById(R.id.nextTv).performClick();
        AppDriver.settle(100);
        setup.findViewById(R.id.nextTv).performClick();
        AppDriver.settle(100);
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

    private static void assertServerBound(Paired paired, String uuid, String address) throws Exception {
        JsonObject profile = paired.bound;
        assertEquals(uuid, profile.get("uuid").getAsString());
        assertEquals(address, profile.get("address").getAsString());
        assertEquals(1, profile.get("isBrand").getAsInt());
    }

    @Test
    public void pairBDao() throws Exception {
        BluetoothDevice device = dao(new StandInWristband(), DAO_ADDRESS);
        Accounts.User user = Accounts.register("Dao");
        Paired paired = pair(user, login(user, true), "HeHa Dao", daoInRange(device));

        // blindWristband.do: the server keeps the wristband's serial number and address
        assertServerBound(paired, "PE000001", DAO_ADDRESS);
        assertEquals(NavigationMenuStore.State.DaoPaired, NavigationMenuStore.instance().getState());
    }

    @Test
    public void pairAQi() throws Exception {
        final MitacApi qi = MitacApi.getSharedInstance(RuntimeEnvironment.getApplication());
        qi.reset();
        qi.feedSerialNumber("QI00000000000042");
        qi.feedFirmwareVersion("M0102_B11");
        qi.feedBatteryLevel(3, false);
        Accounts.User user = Accounts.register("Qi");
        Paired paired = pair(user, login(user, true), "HeHa Qi", new Runnable() {
            @Override
            public void run() {
                MitacBleDevice d = new MitacBleDevice();
                d.mStrMacAddr = "AA:BB:CC:DD:EE:47";
                d.mStrName = "HeHa Qi";
                qi.feedDevice(d);
            }
        });
        assertServerBound(paired, "QI00000000000042", "AA:BB:CC:DD:EE:47");
        assertEquals(EConnectStatus.STATE_CONNECTED, qi.getConnectStatus());
        assertEquals(NavigationMenuStore.State.QiPaired, NavigationMenuStore.instance().getState());
    }

    @Test
    public void linkWithBluetoothOffAsksToTurnItOn() throws Exception {
        Accounts.User user = Accounts.register("NoBt");
        Activity main = login(user, false).get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        shownFragment(main).getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(texts(notice).toString(), texts(notice).contains(main.getString(R.string.noBluetooth)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    private static Date today(int hour, int minute) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    @Test
    public void manageADao() throws Exception {
        StandInWristband band = new StandInWristband();
        band.setBattery(87);
        band.addStepMinute(today(0, 5), 250);
        band.addStepMinute(today(0, 6), 350);
        BluetoothDevice device = dao(band, "AA:BB:CC:DD:EE:48");
        Accounts.User user = Accounts.register("Keeper");
        final Activity main = pair(user, login(user, true), "HeHa Dao", daoInRange(device)).main.get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        idleFor(1000);
        Fragment settings = shownFragment(main);
        // battery, as the wristband reports it
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("87%"));

        // sync now: the wristband's steps reach the step screen
        settings.getView().findViewById(R.id.wristband_sycn_btn).performClick();
        idleFor(3000);
        Accounts.openMenu(main, main.getString(R.string.sm_walking));
        MainPages.finishAnimations(main);
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("600"));

        // rename: kept as the wristband's name and shown in the field next time
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        idleFor(1000);
        settings = shownFragment(main);
        ((EditText) settings.getView().findViewById(R.id.renameEditText)).setText("Morning Dao");
        settings.getView().findViewById(R.id.submit).performClick();
        AppDriver.settle(100);
        assertEquals(main.getString(R.string.wristband_setting_design_name_success), ShadowToast.getTextOfLatestToast());

        // wear hand: the right hand reaches the wristband's profile
        settings.getView().findViewById(R.id.rightHand).performClick();
        idleFor(2000);
        final Profile[] onBand = new Profile[1];
        WalkingSdkManager.instance().requestUserProfile(new WristbandCallBack<Profile>() {
            @Override
            public void callback(int errorCode, Profile p) {
                onBand[0] = p;
            }
        });
        idleFor(1000);
        assertEquals(Profile.Hand.RIGHT, onBand[0].getHand());

        // data source: the phone, then the wristband again
        WristbandAppHelper helper = new WristbandAppHelper(main);
        settings.getView().findViewById(R.id.wristband_setting_mobile).performClick();
        idleFor(500);
        assertEquals(DeviceType.PHONE.getValue(), PreferenceManager.instance().getSelectedDeviceType());
        assertEquals(false, helper.getWristbandIsIDTMode());
        settings.getView().findViewById(R.id.wristband_setting_wristband).performClick();
        idleFor(500);
        assertEquals(DeviceType.IDT.getValue(), PreferenceManager.instance().getSelectedDeviceType());
        assertEquals(true, helper.getWristbandIsIDTMode());

        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        idleFor(1000);
        settings = shownFragment(main);
        assertEquals("Morning Dao", ((EditText) settings.getView().findViewById(R.id.renameEditText)).getText().toString());

        // unlink: back to the phone
        settings.getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        assertEquals(DevicePairingStore.DeviceType.None, DevicePairingStore.instance().getExternalDeviceType());
        assertEquals(DeviceType.PHONE.getValue(), PreferenceManager.instance().getSelectedDeviceType());
        assertTrue(Accounts.shown(settings.getView().findViewById(R.id.wristband_setting_fragment_no_device_connected_textview)));
    }

    @Test
    public void theWristbandTutorial() throws Exception {
        Accounts.User user = Accounts.register("Learner");
        Activity main = login(user, true).get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        Fragment settings = shownFragment(main);
        settings.getView().findViewById(R.id.wristband_setting_tutorial).performClick();
        AppDriver.settle(200);
        Fragment tutorial = shownFragment(main);
        assertTrue(String.valueOf(tutorial), tutorial instanceof WristbandTutorialFragment);
        assertTrue(settings.isHidden());
        // three pages, one dot each; the user pages through to the last and finishes
        ViewPager pages = (ViewPager) tutorial.getView().findViewById(R.id.guidePages);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) tutorial.getView().findViewById(R.id.viewGroup)).getChildCount());
        pages.setCurrentItem(1);
        pages.setCurrentItem(2);
        AppDriver.settle(100);
        assertEquals(2, pages.getCurrentItem());
        tutorial.getView().findViewById(R.id.wristband_setting_finish).performClick();
        AppDriver.settle(200);
        assertTrue(shownFragment(main) instanceof WristbandSettingFragment);
        assertTrue(!shownFragment(main).isHidden());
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
