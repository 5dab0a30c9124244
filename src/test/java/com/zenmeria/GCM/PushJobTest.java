package com.zenmeria.GCM;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralbero.R;
import com.ralbero.push.BaiduPushMessageReceiver;
import com.ralbero.push.PushMessageHandler;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.MainPage.CommunityMainPage;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.WristbandWebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * Jobs 59 and 45: a push arrives (through GCM, then through Baidu) and shows its notification;
 * opening the notification starts the app at the page the push names.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The user opened the app from the last push (earlier tests): nothing waits to be read. */
    @Before
    public void nothingUnread() {
        PushMessageHandler.resetHistory();
    }

    private Notification shown() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return Shadows.shadowOf(nm).getNotification(0);
    }

    /** The drawable the Community page's tab shows (pressed or not). */
    private static int tabShown(Activity main, int tab) {
        for (android.app.Fragment f : main.getFragmentManager().getFragments()) {
            if (f instanceof CommunityMainPage) {
                ImageView v = (ImageView) f.getView().findViewById(tab);
                return Shadows.shadowOf(v.getDrawable()).getCreatedFromResId();
            }
        }
        throw new AssertionError("Community not open");
    }

    /** The user taps the notification: Android starts what its intent names; the app goes on to its main screen. */
    private Activity open(Notification n) throws Exception {
        Intent tap = Shadows.shadowOf(n.contentIntent).getSavedIntent();
        Activity first = Robolectric.buildActivity(
                Class.forName(tap.getComponent().getClassName()).asSubclass(Activity.class), tap).setup().get();
        Screen.settle(300);
        Activity main = Accounts.start(first).get();
        Screen.settle(500);
        return main;
    }

    @Test
    public void job59and45_pushShowsItsNotificationAndOpensThePageItNames() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Accounts.login(u).pause().stop();

        // a friend invitation through GCM
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.setPackage(app.getPackageName());
        gcm.putExtra("title", "HeHa");
        gcm.putExtra("message", "Bob wants to be your friend");
        gcm.putExtra("index", "1");
        app.sendBroadcast(gcm);
        Screen.settle(100);
        Notification n = shown();
        assertEquals("HeHa", Shadows.shadowOf(n).getContentTitle().toString());
        assertEquals("Bob wants to be your friend", Shadows.shadowOf(n).getContentText().toString());
        Activity main = open(n);
        assertTrue(Screen.top(main) instanceof CommunityMainPage);
        assertEquals(R.drawable.community_tab_green2, tabShown(main, R.id.friend));

        // a group invitation with a web page, through Baidu
        Intent baidu = new Intent(BaiduPushMessageReceiver.ACTION_MESSAGE);
        baidu.setPackage(app.getPackageName());
        baidu.putExtra(BaiduPushMessageReceiver.EXTRA_MESSAGE, "{\"title\":\"HeHa\",\"description\":\"Join the Noon walkers\","
                + "\"custom_content\":{\"index\":2,\"action\":\"browser\",\"url\":\"http://127.0.0.1:18080/doc/hk-tc/about.html\"}}");
        app.sendBroadcast(baidu);
        Screen.settle(100);
        n = shown();
        // one notification: the first push was read when it opened the app
        assertEquals("Join the Noon walkers", Shadows.shadowOf(n).getContentText().toString());
        main = open(n);
        assertTrue(Screen.top(main) instanceof WristbandWebView);
        WebView web = (WebView) Screen.top(main).getView().findViewById(R.id.webview);
        assertEquals("http://127.0.0.1:18080/doc/hk-tc/about.html", Shadows.shadowOf(web).getLastLoadedUrl());
        // under the page, Community opened on its group tab
        assertEquals(R.drawable.community_tab_green2, tabShown(main, R.id.group));
    }

    private void gcmPush(String message) {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE");
        gcm.setPackage(app.getPackageName());
        gcm.putExtra("title", "HeHa");
        gcm.putExtra("message", message);
        app.sendBroadcast(gcm);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void pushesNotYetOpenedShareOneNotificationThatCountsThem() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // a push without a message shows nothing, but counts
        gcmPush("");
        assertEquals(0, Shadows.shadowOf(nm).size());

        gcmPush("Bob wants to be your friend");
        Notification n = shown();
        assertEquals(app.getString(R.string.notification_title_multiple, 2), Shadows.shadowOf(n).getContentText().toString());

        gcmPush("Carol invites you to Noon walkers");
        n = shown();
        assertEquals(1, Shadows.shadowOf(nm).size());
        assertEquals(app.getString(R.string.notification_title_multiple, 3), Shadows.shadowOf(n).getContentText().toString());
        assertEquals("Bob wants to be your friend\nCarol invites you to Noon walkers\n",
                n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
    }
}
