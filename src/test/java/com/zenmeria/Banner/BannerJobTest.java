/*
 * Drives job 20 end to end: the test swaps the server's banner.json for one banner that points at
 * LINK, registers and signs in a fresh user, and taps the banner over the Walking page. It then
 * checks that the link opens in the app's WristbandWebView and that the web view's back button
 * returns to Walking. The @After method hands banner.json back with null, so later tests in the
 * same JVM are not left with this test's banner.
 */
package com.zenmeria.Banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.miun.app.ApplicationController;
import android.webkit.WebView;

import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.IDT_Wristband.WalkingFragment;
import com.zenmeria.IDT_Wristband.WristbandWebView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 20: the promotion banner on the Walking page, and its link. */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {
    /**
     * The web view's last loaded URL is compared with this string, so it must match exactly the
     * address the banner JSON sends.
     */
    static final String LINK = "http://127.0.0.1:18080/doc/promotion.html";

    @After
    public void shippedBanner() {
        ReplacementServer.useData("banner.json", null);
    }

    @Test
    public void job20_theServersBannerShowsOnWalkingAndOpensItsLinkInTheApp() throws Exception {
        // Clears static state that an earlier test in this JVM may have left: the signed-in user
        // id, the cached Walking fragment and the tutor flag.
        ApplicationController.userID = "";
        MainActivity.mWalking_fragment = null;
        WalkingFragment.tutorClick = false;
        // Both banner types, walkingNotWristband and walkingWristband, list banner 5 in their
        // sequences, so the banner is chosen with or without a wristband. isInApp is 1, the case
        // the test expects to open inside the app.
        ReplacementServer.useData("banner.json", "{\"bannerVersion\":\"7\",\"promotion\":0,\"bannerList\":[{\"bannerId\":\"5\","
                + "\"urlSC\":\"" + LINK + "\",\"urlTC\":\"" + LINK + "\",\"urlEN\":\"" + LINK + "\",\"isInApp\":1,"
                + "\"imageSC\":\"banner_1_sc.png\",\"imageTC\":\"banner_1_tc.png\",\"imageEN\":\"banner_1_en.png\"}],"
                + "\"bannerTypeList\":[{\"bannerType\":\"walkingNotWristband\",\"bannerSequences\":[{\"bannerId\":\"5\",\"oppountites\":1.0}]},"
                + "{\"bannerType\":\"walkingWristband\",\"bannerSequences\":[{\"bannerId\":\"5\",\"oppountites\":1.0}]}]}");
        Activity main = Accounts.login(Accounts.register(Accounts.unique("Ban"))).get();
        Screen.settle(1500);
        assertTrue(Screen.top(main) instanceof WalkingFragment);
        // a first install may draw Walking before the login's banner zip is unpacked: open it again
        Accounts.openMenu(main, main.getString(R.string.sm_walking));
        com.zenmeria.IDT_Wristband.MainPages.finishAnimations(main);
        Screen.tapId(main, R.id.banner_icon_over);
        assertTrue(String.valueOf(Screen.top(main)), Screen.top(main) instanceof WristbandWebView);
        WebView web = (WebView) Screen.shownById(main.getWindow().getDecorView(), R.id.webview);
        // shadowOf gives Robolectric's record of the web view's loads; the last URL must equal
        // LINK character for character.
        assertEquals(LINK, shadowOf(web).getLastLoadedUrl());
        Screen.tapId(main, R.id.webview_back_btn);
        assertTrue(Screen.top(main) instanceof WalkingFragment);
    }
}
