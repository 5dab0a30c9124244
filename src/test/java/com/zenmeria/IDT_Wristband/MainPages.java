package com.zenmeria.IDT_Wristband;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.miun.app.ApplicationController;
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

    /** Tests in one JVM share the app's static state: start each from none. */
    public static void resetStatics() {
        ApplicationController.userID = "";
        ApplicationController.userSession = "";
        MainActivity.mWalking_fragment = null;
        WalkingFragment.clearStepInfoCache();
        WalkingFragment.tutorClick = false;
        WalkingFragment.WalkingData.instance = null;
        MyUtilities.haveAnimationDone = false;
        // a new process reads the menu and pairing state from its (empty) preferences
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
}
