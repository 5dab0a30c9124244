/*
 * Checks sharing from the walking and sleeping pages. shareSheet lays the main window out at
 * screen size, taps the share button and returns the latest dialog, and each test picks a target
 * in that sheet. Group shares are checked by reading the user's group feeds back from the server.
 * WeChat shares are checked by the growth of WXAPIFactory's static sharedMessages list, and Weibo
 * posts by WeiboStandIn's statuses field, both read by reflection. cleanStart resets MainPages
 * statics and the SocialManager singleton before each test, and leave closes the pages after.
 */
package com.zenmeria.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.hardware.Sensor;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.MainPages;
import com.zenmeria.IDT_Wristband.WalkingFragment;
import com.zenmeria.manager.SocialManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

/** Job 18: share today's walking result to a HeHa group, to WeChat and to Weibo. */
@RunWith(RobolectricTestRunner.class)
public class ShareJobsTest {

    @Before
    public void cleanStart() {
        MainPages.resetStatics();
        // the social manager keeps the application of the first test; each test starts as a new process
        ReflectionHelpers.setStaticField(SocialManager.class, "_instance", null);
        // instance() is called after _instance is cleared, and the manager it returns is bound to
        // this test's application.
        SocialManager.instance().setApplicationContext(RuntimeEnvironment.getApplication());
    }

    @After
    public void leave() {
        // Closes the main pages so the next test starts without them.
        MainPages.close();
    }

    static Dialog shareSheet(Activity main) throws Exception {
        // the page is captured for the share: lay the window out at the screen's own size
        android.view.View share = Screen.shownById(main.getWindow().getDecorView(), R.id.btn_share);
        android.util.DisplayMetrics m = main.getResources().getDisplayMetrics();
        android.view.View decor = main.getWindow().getDecorView();
        // EXACTLY specs force the decor to the display's pixel size; a window never laid out has
        // zero width and height, leaving nothing to capture.
        decor.measure(android.view.View.MeasureSpec.makeMeasureSpec(m.widthPixels, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(m.heightPixels, android.view.View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, m.widthPixels, m.heightPixels);
        share.performClick();
        Screen.settle(200);
        // The latest dialog is taken to be the share sheet; ShadowDialog returns null if no dialog
        // was shown.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void job18_shareTodaysStepsToAGroupWeChatAndWeibo() throws Exception {
        Sensor counter = MainPages.installStepCounter();
        Accounts.User u = Accounts.register(Accounts.unique("Sha"));
        // createGroup must answer errorCode 0, and the group name is what tapInRow looks for
        // later.
        JsonObject g = u.call("createGroup.do", "groupName", "Morning walkers", "groupDescription", "d");
        assertEquals(g.toString(), 0, g.get("errorCode").getAsInt());
        Activity main = MainPages.walking(u);
        MainPages.runStartedServices();
        MainPages.walk(counter, 100f, 2100f);

        shareSheet(main).findViewById(R.id.tvCommunityContainer).performClick();
        Screen.settle(300);
        assertTrue(Screen.top(main) instanceof ShareCommunityPageFragment);
        // Tapping share_unselected in the group's row selects that group and opens
        // ShareContentPage.
        Screen.tapInRow(main, "Morning walkers", R.id.share_unselected);
        assertTrue(String.valueOf(Screen.top(main)), Screen.top(main) instanceof ShareContentPage);
        ((EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.share_content)).setText("2000 steps today");
        Screen.tapId(main, R.id.share_button);
        // The group post is sent asynchronously, so the server feed is polled until it holds the
        // text.
        Screen.await("the message in the group", () -> feed(u).contains("2000 steps today"));

        // The count is taken right before the share, so entries already in the static list don't
        // matter.
        int before = wechatShares();
        // Goes back to the walking page and finishes its animations before opening the sheet
        // again.
        Accounts.openMenu(main, main.getString(R.string.sm_walking));
        MainPages.finishAnimations(main);
        shareSheet(main).findViewById(R.id.tvWeChatContainer).performClick();
        Screen.settle(200);
        assertEquals(before + 1, wechatShares());

        // Weibo: the account is linked on the way (the stand-in Weibo signs in), then the post
        shareSheet(main).findViewById(R.id.tvWeiboContainer).performClick();
        Screen.settle(300);
        // A tips dialog may or may not appear; when one shows, its positive button lets the flow
        // go on.
        android.app.AlertDialog tips = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
        if (tips != null && tips.isShowing()) {
            tips.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
            Screen.settle(300);
        }
        Screen.await("the Weibo share page", () -> Screen.top(main) instanceof ShareContentPage);
        ((EditText) Screen.shownById(main.getWindow().getDecorView(), R.id.share_content)).setText("Walked 2000 steps");
        Screen.tapId(main, R.id.share_button);
        Screen.await("the Weibo status", () -> weiboStatuses().contains("Walked 2000 steps"));
    }

    @Test
    public void job18_turnThePhoneOnTheGroupSharePage() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Tur"));
        JsonObject g = u.call("createGroup.do", "groupName", "Evening walkers", "groupDescription", "d");
        assertEquals(g.toString(), 0, g.get("errorCode").getAsInt());
        Activity main = MainPages.walking(u);
        shareSheet(main).findViewById(R.id.tvCommunityContainer).performClick();
        Screen.settle(300);
        Screen.tapInRow(main, "Evening walkers", R.id.share_unselected);
        assertTrue(String.valueOf(Screen.top(main)), Screen.top(main) instanceof ShareContentPage);

        // turned, the phone brings the main screen back on its walking page
        main = MainPages.turn();
        assertTrue(String.valueOf(Screen.top(main)), Screen.top(main) instanceof WalkingFragment);
    }

    /** With no storage to write the picture to, today's steps are shared with the app's icon. */
    @Test
    public void job18_shareTodaysStepsWithoutStorage() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Nos"));
        // The storage directory is set under a plain temp file, so it can never be created and the
        // picture can't be written there.
        ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("nocard", ""), "sdcard").toPath());
        Activity main = MainPages.walking(u);
        int before = wechatShares();
        shareSheet(main).findViewById(R.id.tvWeChatContainer).performClick();
        Screen.settle(200);
        assertEquals(before + 1, wechatShares());
    }

    /** With no storage to write the picture to, last night's sleep is shared with the app's icon. */
    @Test
    public void job18_shareTheSleepWithoutStorage() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Nap"));
        // blindWristband.do gives the account a wristband before the sleeping page is opened.
        u.call("blindWristband.do", "serialNo", "PE000018", "blindSn", "PE000018", "status", "1", "address", "AA:BB:CC:DD:EE:18", "uuid", "PE000018");
        ShadowEnvironment.setExternalStorageDirectory(new File(File.createTempFile("nocard", ""), "sdcard").toPath());
        Activity main = MainPages.walking(u);
        Accounts.openMenu(main, main.getString(R.string.sm_sleeping));
        Screen.settle(300);
        MainPages.finishAnimations(main);
        assertTrue(Screen.top(main) instanceof com.zenmeria.IDT_Wristband.SleepingFragment);
        int before = wechatShares();
        shareSheet(main).findViewById(R.id.tvWeChatContainer).performClick();
        Screen.settle(200);
        assertEquals(before + 1, wechatShares());
    }

    /** The user's groups' feeds, as the server keeps them. */
    static String feed(Accounts.User u) throws Exception {
        // Appends the raw feed reply (feedId "-1") for every group in myGroupList, so one contains
        // check covers all groups; with no groups it returns an empty string.
        StringBuilder out = new StringBuilder();
        JsonObject groups = u.call("getGroupList.do").getAsJsonObject("result");
        for (com.google.gson.JsonElement e : groups.getAsJsonArray("myGroupList")) {
            String id = e.getAsJsonObject().get("groupId").getAsString();
            out.append(u.call("getGroupFeedDetail.do", "groupId", id, "feedId", "-1"));
        }
        return out.toString();
    }

    @SuppressWarnings("unchecked")
    static String weiboStatuses() throws Exception {
        java.lang.reflect.Field f = com.sina.weibo.sdk.openapi.WeiboStandIn.class.getDeclaredField("statuses");
        f.setAccessible(true);
        // Reads the static field while holding the WeiboStandIn class monitor; a null field reads
        // as "null".
        synchronized (com.sina.weibo.sdk.openapi.WeiboStandIn.class) {
            return String.valueOf(f.get(null));
        }
    }

    public static int wechatShares() throws Exception {
        java.lang.reflect.Field f = com.tencent.mm.sdk.openapi.WXAPIFactory.class.getDeclaredField("sharedMessages");
        f.setAccessible(true);
        // Returns the size of the static sharedMessages list; callers compare it with a count
        // taken just before the share.
        return ((List<?>) f.get(null)).size();
    }
}
