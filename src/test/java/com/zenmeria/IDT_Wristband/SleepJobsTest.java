/*
 * Robolectric tests of the Sleeping page. The shared sleeping() helper registers an account, binds
 * a wristband to it on the server, logs in and opens Sleeping from the menu, and each test then
 * drives one control from there. Statics are reset before each test and the main pages closed
 * after it, so no test sees another's state.
 */
package com.zenmeria.IDT_Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 19 (sleeping tutorial) and 23: the Sleeping pages of an account with a wristband. */
@RunWith(RobolectricTestRunner.class)
public class SleepJobsTest {
    /**
     * The address and serial go to blindWristband.do, where SERIAL is sent as serialNo, blindSn
     * and uuid alike.
     */
    static final String ADDRESS = "AA:BB:CC:DD:EE:21";
    static final String SERIAL = "PE000021";

    @Before
    public void cleanStart() {
        MainPages.resetStatics();
    }

    @After
    public void leave() {
        MainPages.close();
    }

    /** An account bound to a wristband logs in (the menu gets its Sleeping row) and opens Sleeping. */
    static Activity sleeping() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Sle"));
        // The bind call comes before the login in MainPages.walking, so the account already has a
        // wristband when the main screen builds its menu.
        u.call("blindWristband.do", "serialNo", SERIAL, "blindSn", SERIAL, "status", "1", "address", ADDRESS, "uuid", SERIAL);
        Activity main = MainPages.walking(u);
        Accounts.openMenu(main, main.getString(R.string.sm_sleeping));
        // Settling and finishing animations let the fragment transaction complete before
        // Screen.top is read; otherwise the check could still see the previous page.
        Screen.settle(300);
        MainPages.finishAnimations(main);
        assertTrue(Screen.top(main) instanceof SleepingFragment);
        return main;
    }

    @Test
    public void job23_sleepTipsOpenTheTipsPage() throws Exception {
        Activity main = sleeping();
        Screen.tapId(main, R.id.banner_icon);
        assertTrue(Screen.top(main) instanceof WristbandWebView);
        WebView web = (WebView) Screen.shownById(main.getWindow().getDecorView(), R.id.webview);
        // The tips page must load the buy-wristband document under DocDOMAIN, and DocDOMAIN itself
        // must point at the local test server.
        assertEquals(GsonConstant.DocDOMAIN + GsonConstant.BuyWristbandWeb, shadowOf(web).getLastLoadedUrl());
        assertTrue(GsonConstant.DocDOMAIN.startsWith("http://127.0.0.1:18080/doc/"));
        Screen.tapId(main, R.id.webview_back_btn);
        assertTrue(Screen.top(main) instanceof SleepingFragment);
    }

    @Test
    public void job19_theSleepingTutorial() throws Exception {
        Activity main = sleeping();
        MainPages.touch(Screen.shownById(main.getWindow().getDecorView(), R.id.btn_info));
        // Touching the info button sets the static WalkingFragment.tutorClick, which the test
        // later expects cleared once the tutorial closes.
        assertTrue(WalkingFragment.tutorClick);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TutorialSleepingActivity.class.getName(), next.getComponent().getClassName());
        // The recorded intent is not started on its own, so the tutorial activity is built by hand
        // from it.
        Activity tutorial = Robolectric.buildActivity(TutorialSleepingActivity.class, next).setup().get();
        Screen.layout(tutorial);
        tutorial.findViewById(R.id.overall).performClick();
        assertTrue(tutorial.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tutorial).getResultCode());
        assertFalse(WalkingFragment.tutorClick);
    }
}
