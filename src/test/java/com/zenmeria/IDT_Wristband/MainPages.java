package com.zenmeria.IDT_Wristband;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;

import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.data.DBManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.zenmeria.walking.sdk.inapp.StepCounter;
import com.zenmeria.walking.sdk.inapp.StepCounterService;
import com.zenmeria.walking.sdk.util.PreferenceManager;

import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** Job-test helpers for the main screens: a clean start, the intro animation, wheels, services. */
public final class MainPages {
    private MainPages() {
    }

    /** The main screen of the last login. */
    static org.robolectric.android.controller.ActivityController<? extends Activity> controller;

    /** The user leaves the app and comes back to it (the host saves today's step row on pause). */
    public static void leaveAndReturn() throws Exception {
        controller.pause().stop();
        Screen.settle(100);
        controller.restart().start().resume();
        Screen.settle(300);
    }

    /** The user turns the phone: the main screen is made again from its saved state. */
    public static Activity turn() throws Exception {
        controller.recreate();
        Screen.settle(300);
        return controller.get();
    }

    /**
     * Ends the test's main screen as the user leaving the app would, so that its timers and
     * reconnect attempts do not reach into the next test of the JVM.
     */
    public static void close() {
        if (controller != null) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException e) {
                // already gone
            }
            controller = null;
        }
    }

    /** Tests in one JVM share the app's static state: start each from none. */
    public static void resetStatics() {
        com.ralbero.testsupport.AppDriver.resetApp();
        MainActivity.mWalking_fragment = null;
        WalkingFragment.clearStepInfoCache();
        WalkingFragment.tutorClick = false;
        WalkingFragment.WalkingData.instance = null;
        MyUtilities.haveAnimationDone = false;
        // the preference singletons keep the first test's files: hand them this test's application
        for (Object prefs : new Object[] { com.ralbero.PrefsHandler.instance(), PreferenceManager.instance() }) {
            try {
                Field context = prefs.getClass().getDeclaredField("_context");
                context.setAccessible(true);
                context.set(prefs, null);
                prefs.getClass().getMethod("setApplicationContext", Context.class).invoke(prefs, RuntimeEnvironment.getApplication());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        // a new process: the stores hold this test's application and read its (empty) preferences
        for (com.ralbero.flux.store.Store store : new com.ralbero.flux.store.Store[] {
                com.ralbero.flux.store.NavigationMenuStore.instance(), com.ralbero.flux.store.DevicePairingStore.instance(),
                com.ralbero.flux.store.UserStore.instance() }) {
            try {
                Field context = com.ralbero.flux.store.Store.class.getDeclaredField("_context");
                context.setAccessible(true);
                context.set(store, RuntimeEnvironment.getApplication());
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
        com.ralbero.flux.store.NavigationMenuStore.instance().reset();
        com.ralbero.flux.store.DevicePairingStore.instance().reset();
        for (org.robolectric.android.controller.ServiceController<? extends Service> s : SERVICES.values()) {
            try {
                s.destroy();
            } catch (RuntimeException e) {
                // a service of an earlier test's application: its receivers went with it
            }
        }
        SERVICES.clear();
        if (DBManager.instance() != null) {
            DBManager.instance().reset();
        }
    }

    /** Logs the user in through the app and waits for the Walking page with its intro finished. */
    public static Activity walking(Accounts.User u) throws Exception {
        controller = Accounts.login(u);
        Activity main = controller.get();
        finishAnimations(main);
        return main;
    }

    /**
     * Moves the clock on and lets every running view animation reach its end, as the screen's
     * frames would (Robolectric does not draw frames on its own).
     */
    public static void finishAnimations(Activity a) throws Exception {
        for (int round = 0; round < 3; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
            Screen.layout(a);
            end(a.getWindow().getDecorView());
            Screen.settle(100);
        }
    }

    private static void end(View v) {
        Animation an = v.getAnimation();
        if (an != null && !an.hasEnded()) {
            Transformation t = new Transformation();
            an.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
            an.getTransformation(AnimationUtils.currentAnimationTimeMillis(), t);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                end(g.getChildAt(i));
            }
        }
    }

    /** Drags a wheel up (positive) or down item by item until it shows the given index. */
    public static void spin(View wheel, int target, java.util.concurrent.Callable<Integer> current) throws Exception {
        long t = SystemClock.uptimeMillis();
        float y = 2000;
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 0; i < 200000 && current.call() != target; i++) {
            y += current.call() < target ? -1 : 1;
            wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, y, 0));
        }
        wheel.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, y, 0));
    }

    /** Runs the services the app asked Android to start (Robolectric only records the requests). */
    public static List<Service> runStartedServices() {
        List<Service> out = new ArrayList<Service>();
        Intent started;
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> c = Class.forName(started.getComponent().getClassName()).asSubclass(Service.class);
                if (!SERVICES.containsKey(c)) {
                    SERVICES.put(c, Robolectric.buildService(c, started).create());
                }
                out.add(SERVICES.get(c).startCommand(0, 1).get());
                android.app.ActivityManager am = (android.app.ActivityManager) RuntimeEnvironment.getApplication()
                        .getSystemService(Context.ACTIVITY_SERVICE);
                List<android.app.ActivityManager.RunningServiceInfo> running = new ArrayList<android.app.ActivityManager.RunningServiceInfo>(
                        am.getRunningServices(Integer.MAX_VALUE));
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = new android.content.ComponentName(RuntimeEnvironment.getApplication(), c);
                running.add(info);
                // Android lists the running services; Robolectric keeps no such list itself
                shadowOf(am).setServices(running);
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return out;
    }

    /** One running instance per service class, as Android keeps it. */
    static final java.util.Map<Class<?>, org.robolectric.android.controller.ServiceController<? extends Service>> SERVICES
            = new java.util.HashMap<Class<?>, org.robolectric.android.controller.ServiceController<? extends Service>>();

    /** The phone's step-counter sensor, made present before the app looks for it. */
    public static Sensor installStepCounter() {
        Application app = RuntimeEnvironment.getApplication();
        StepCounter.reset(app);
        PreferenceManager.instance().updateInAppCounterLatestUpdatedDate(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        Sensor counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER);
        shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(counter);
        return counter;
    }

    /** The step counter reports these running totals (the first one is its baseline). */
    public static void walk(Sensor counter, float... totals) throws Exception {
        SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        for (float total : totals) {
            shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(counter).setValues(new float[] { total }).setTimestamp(System.nanoTime()).build());
        }
        Screen.settle(200);
    }

    /**
     * Runs the step counter's one-minute pass (distance, calories, active time) now: it runs on a
     * java.util.Timer thread that Robolectric's clock does not drive.
     */
    public static void minutePasses(List<Service> services) throws Exception {
        for (Service s : services) {
            if (s instanceof StepCounterService) {
                Field field = StepCounterService.class.getDeclaredField("stepCounter");
                field.setAccessible(true);
                Constructor<?> pass = Class.forName(StepCounter.class.getName() + "$CalculateTimeTask")
                        .getDeclaredConstructor(StepCounter.class);
                pass.setAccessible(true);
                ((Runnable) pass.newInstance(field.get(s))).run();
                Screen.settle(200);
                return;
            }
        }
        throw new AssertionError("the step counter service was not started");
    }

    /** A tap on a view that listens to touches rather than clicks. */
    public static void touch(View v) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    /** Lets the main looper's clock run on, in small steps. */
    public static void idleFor(long millis) throws Exception {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
    }

    /**
     * Logs in with Bluetooth on and pairs the stand-in Dao wristband as a user does (menu >
     * Wristband > Link, the wizard, the band found by the scan); returns the main screen the wizard
     * goes on to, Walking page shown. The same steps as the wristband part's pairing job test.
     */
    public static Activity pairedDao(Accounts.User user, android.bluetooth.BluetoothDevice band) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        org.robolectric.android.controller.ActivityController<? extends Activity> mainController = Accounts.login(user);
        runStartedServices();
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothAdapter.EXTRA_STATE, android.bluetooth.BluetoothAdapter.STATE_ON));
        Screen.settle(50);
        org.robolectric.android.controller.ActivityController<? extends Activity> setupController =
                com.zenmeria.WristbandSDK.Wristbands.toTheSearch(mainController, "HeHa Dao");
        Activity setup = setupController.get();
        runStartedServices();
        com.ralbero.standinwristband.StandInWristbandGatt.advertise(app, band, -50);
        idleFor(3500);
        for (int i = 0; i < 100 && !Accounts.shown(setup.findViewById(com.ralbero.R.id.label_step5)); i++) {
            idleFor(200);
        }
        idleFor(2500);
        Intent next = shadowOf(setup).getNextStartedActivity();
        if (next == null) {
            throw new AssertionError("the pairing wizard did not go on: " + Screen.texts(setup));
        }
        setupController.pause().stop().destroy();
        mainController.destroy();
        MainActivity.mWalking_fragment = null;
        controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        Screen.settle(300);
        runStartedServices();
        finishAnimations(controller.get());
        return controller.get();
    }

    /** Menu > Wristband > sync, then back to the Walking page. */
    public static void syncOnTheWristbandPage(Activity main) throws Exception {
        Accounts.openMenu(main, main.getString(com.ralbero.R.string.sm_wristbancd));
        idleFor(1000);
        Screen.top(main).getView().findViewById(com.ralbero.R.id.wristband_sycn_btn).performClick();
        idleFor(3000);
        // the sync also runs on the SDK's own threads, in real time
        String synced = main.getString(com.ralbero.R.string.wristband_setting_sync_success);
        for (long end = System.currentTimeMillis() + 10000; !synced.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()); idleFor(100)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the sync: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            }
        }
        Accounts.openMenu(main, main.getString(com.ralbero.R.string.sm_walking));
        finishAnimations(main);
    }
}
