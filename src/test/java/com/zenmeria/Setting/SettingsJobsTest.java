/*
 * Drives the Settings page end to end in Robolectric. Each test registers a new account, logs in
 * with settings(), taps rows, and checks both the screens and what the local replacement server
 * stored. The @Before step rebinds the app's singletons first, so settings() always runs on the
 * current test's application. The package-visible statics (DOCS, settings, loaded, profile,
 * suffix) are also used by ChangeLanguageJobTest. Server state is read in two ways: through the
 * user's own API call in profile(), or straight from the server's stored record in pushStatus().
 */
package com.zenmeria.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.Switch;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.R;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.Community.MainPage.CommunityMainPage;
import com.zenmeria.WristbandSDK.Wristbands;
import com.zenmeria.manager.SocialManager;
import com.ralbero.PrefsHandler;
import com.ralbero.flux.store.ProductFavorStore;

import java.lang.reflect.Field;
import java.net.URL;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 51, 52, 54 and 56 (53: ChangeLanguageJobTest), and job 49's firmware row: the Settings page and the pages its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    /** Each test on a freshly installed app: the singletons, SocialManager too, take this test's app. */
    @Before
    public void freshInstall() throws Exception {
        Wristbands.freshApp();
        // The private _context is emptied by reflection before this test's application is set.
        // That keeps a context held in the singleton from an earlier test in this JVM from being
        // carried over.
        Field context = SocialManager.class.getDeclaredField("_context");
        context.setAccessible(true);
        context.set(SocialManager.instance(), null);
        SocialManager.instance().setApplicationContext(RuntimeEnvironment.getApplication());
    }

    /**
     * Base of the doc pages on the local test server. A page's expected URL is this, plus the
     * language folder from suffix(), plus the page name; ChangeLanguageJobTest, for example,
     * expects DOCS + "cn-sc/about.html".
     */
    static final String DOCS = "http://127.0.0.1:18080/doc/";

    /** Logs the user in through the app and opens Settings from the side menu. */
    static Activity settings(Accounts.User u) throws Exception {
        // The returned value's get() yields the main activity once the login through the app has
        // finished.
        Activity main = Accounts.login(u).get();
        Accounts.openMenu(main, main.getString(R.string.sm_setting));
        // Waiting for the version row's text is what tells the caller that the Settings page is
        // shown and its rows can be tapped.
        Screen.awaitText(main, main.getString(R.string.setting_version));
        return main;
    }

    static String loaded(Activity main, int webViewId) {
        // The WebView is looked up in the window's current views, so the page holding it must be
        // on top. The URL comes from Robolectric's shadow, which records the last URL loaded.
        WebView web = (WebView) Screen.shownById(main.getWindow().getDecorView(), webViewId);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void job54_aboutPrivacyAndTermsPagesFromTheDocDomain() throws Exception {
        Activity main = settings(Accounts.register(Accounts.unique("Ann")));
        // Each doc page is opened from its row and left with the back button before the next row
        // is tapped, so Screen.top always reports the page just opened.
        Screen.tap(main, main.getString(R.string.setting_about));
        assertTrue(Screen.top(main) instanceof SettingAboutHehaFragment);
        assertEquals(DOCS + suffix() + "about.html", loaded(main, R.id.webView1));
        Screen.tapId(main, R.id.backBtn);
        Screen.tap(main, main.getString(R.string.setting_policy));
        assertTrue(Screen.top(main) instanceof SettingPrivacyFragment);
        // The privacy URL is kept here and only asserted after the terms page is open.
        String privacy = loaded(main, R.id.webView1);
        Screen.tapId(main, R.id.backBtn);
        Screen.tap(main, main.getString(R.string.setting_tandc));
        assertTrue(Screen.top(main) instanceof SettingTermConditionFragment);
        assertEquals(DOCS + suffix() + "privacy.html", privacy);
        assertEquals(DOCS + suffix() + "sales.html", loaded(main, R.id.webView1));
        // The terms page is fetched over HTTP from the local server and decoded as UTF-8. The test
        // then checks that the served file is the test server's own copy.
        String terms = new String(new URL(loaded(main, R.id.webView1)).openStream().readAllBytes(), "UTF-8");
        assertTrue(terms, terms.contains("kept by a local test server only"));
    }

    @Test
    public void job56_theVersionPageShowsTheAppVersionAndServerDomain() throws Exception {
        Activity main = settings(Accounts.register(Accounts.unique("Ann")));
        Screen.tap(main, main.getString(R.string.setting_version));
        assertTrue(Screen.top(main) instanceof SettingVersionFragment);
        // The expected version is read from the installed package info, so the check follows the
        // build's versionName rather than a literal.
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        Screen.awaitText(main, "App Version: " + version);
        Screen.awaitText(main, "SDK Version: " + com.zenmeria.walking.sdk.WalkingSdkManager.SDK_VERSION);
        TextView domain = (TextView) Screen.top(main).getView().findViewById(R.id.domainName);
        // The domain shown is the API base on the same local host and port as DOCS.
        assertEquals("http://127.0.0.1:18080/api/", domain.getText().toString());
    }

    /** The doc language folder of the app's current language. */
    static String suffix() {
        // The folder is read at call time, so the expected URLs follow whatever language the app
        // holds at that moment.
        return ProductFavorStore.instance().getLanguageSuffix();
    }

    static String profile(Accounts.User u, String field) throws Exception {
        // Reads one field of resultInfo from the profile the user's own API call returns.
        // ChangeLanguageJobTest reads "lang", and job51 reads "snsId".
        return u.call("getUserProfile.do").getAsJsonObject("resultInfo").get(field).getAsString();
    }

    @Test
    public void job51_linkAndUnlinkWeiboForSharing() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Activity main = settings(u);
        Screen.tap(main, main.getString(R.string.setting_share));
        Switch weibo = (Switch) Screen.shownById(main.getWindow().getDecorView(), R.id.weibo_switch);
        assertFalse(weibo.isChecked());

        weibo.performClick();
        // Turning the switch on opens a tips dialog. settle(300) lets it appear before the latest
        // dialog is read and its message compared.
        Screen.settle(300);
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.binding_sns_tips), Shadows.shadowOf(tips).getMessage().toString());
        // Only the positive button starts the binding. The wait therefore polls the server profile
        // until snsId is non-empty.
        tips.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.await("the Weibo account bound on the server", () -> profile(u, "snsId").length() > 0);
        assertTrue(weibo.isChecked());
        assertTrue(SocialManager.instance().isSocialSinaAccLogin(main));

        weibo.performClick();
        // The unlink is checked on the link SocialManager holds in the app, not on the server
        // profile.
        Screen.await("the Weibo link dropped", () -> !SocialManager.instance().isSocialSinaAccLogin(main));
        assertFalse(weibo.isChecked());
        // opened again, the page starts from the stored (cleared) link
        Screen.tapId(main, R.id.backBtn);
        Screen.tap(main, main.getString(R.string.setting_share));
        assertFalse(((Switch) Screen.shownById(main.getWindow().getDecorView(), R.id.weibo_switch)).isChecked());
    }

    /** The push status the server keeps for the Baidu device (deviceType 3), or null. */
    static String pushStatus(Accounts.User u) {
        // The stored record is keyed by device type under deviceTokens. Key "3" is absent until
        // that device registers, which is when null is returned.
        JsonObject tokens = JsonParser.parseString(ReplacementServer.stored(u.userId)).getAsJsonObject()
                .getAsJsonObject("deviceTokens");
        return tokens.has("3") ? tokens.getAsJsonObject("3").get("status").getAsString() : null;
    }

    @Test
    public void job52_pushNotificationsOffAndOn() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Activity main = settings(u);
        // The device registers at login, so the test polls until the server shows status "1"
        // before the switch is read.
        Screen.await("the device registered at login", () -> "1".equals(pushStatus(u)));
        // The switch is looked up inside the row that carries the push text, not across the whole
        // page.
        Switch push = (Switch) Screen.rowOf(main, main.getString(R.string.setting_push)).findViewById(R.id.settingSwitch);
        assertTrue(push.isChecked());

        push.performClick();
        Screen.await("push off on the server", () -> "0".equals(pushStatus(u)));
        assertFalse(push.isChecked());
        // After push is turned off, the token entry is still present, and its deviceToken must
        // equal the Baidu user id the app stored.
        String token = JsonParser.parseString(ReplacementServer.stored(u.userId)).getAsJsonObject()
                .getAsJsonObject("deviceTokens").getAsJsonObject("3").get("deviceToken").getAsString();
        assertEquals(PrefsHandler.instance().getPushBaiduUserId(), token);

        push.performClick();
        Screen.await("push on again on the server", () -> "1".equals(pushStatus(u)));
        assertTrue(push.isChecked());
    }

    /** With a wristband linked, Settings left for Community before the wristband tells its firmware version. */
    @Test
    public void job49_leaveSettingsBeforeTheFirmwareVersionArrives() throws Exception {
        // The worn wristband is given serial PE000052 and firmware I0130_B67, then paired as a Dao
        // at a fixed address before Settings is opened.
        StandInWristband band = Wristbands.worn(new StandInWristband(), "PE000052", "I0130_B67", 80);
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Activity main = Wristbands.pair(u, Wristbands.login(u, true), "HeHa Dao",
                Wristbands.daoInRange(Wristbands.dao(band, "AA:BB:CC:DD:EE:52"))).main.get();
        Wristbands.idleFor(2000);
        // animations off (a phone setting): the page left is gone at once
        android.animation.ValueAnimator.setDurationScale(0f);
        Accounts.openMenu(main, main.getString(R.string.sm_setting));
        // Pending fragment transactions are run so that Settings is actually shown before
        // Community is opened straight after it.
        main.getFragmentManager().executePendingTransactions();
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        // The idle time lets the late firmware answer arrive after Settings has gone; the test
        // then requires Community to be on top.
        Wristbands.idleFor(2000);
        assertTrue(Screen.top(main) instanceof CommunityMainPage);
    }
}
