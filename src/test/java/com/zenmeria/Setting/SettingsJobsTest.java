package com.zenmeria.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TextView;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** Jobs 51-54 and 56: the Settings page and the pages its rows open. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

    static final String DOCS = "http://127.0.0.1:18080/doc/";

    /** Logs the user in through the app and opens Settings from the side menu. */
    static Activity settings(Accounts.User u) throws Exception {
        Activity main = Accounts.login(u).get();
        Accounts.openMenu(main, main.getString(R.string.sm_setting));
        Screen.awaitText(main, main.getString(R.string.setting_version));
        return main;
    }

    static String loaded(Activity main, int webViewId) {
        WebView web = (WebView) Screen.shownById(main.getWindow().getDecorView(), webViewId);
        return Shadows.shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void job54_aboutPrivacyAndTermsPagesFromTheDocDomain() throws Exception {
        Activity main = settings(Accounts.register(Accounts.unique("Ann")));
        Screen.tap(main, main.getString(R.string.setting_about));
        assertTrue(Screen.top(main) instanceof SettingAboutHehaFragment);
        assertEquals(DOCS + "hk-en/about.html", loaded(main, R.id.webView1));
        main.onBackPressed();
        Screen.tap(main, main.getString(R.string.setting_policy));
        assertTrue(Screen.top(main) instanceof SettingPrivacyFragment);
        String privacy = loaded(main, R.id.webView1);
        main.onBackPressed();
        Screen.tap(main, main.getString(R.string.setting_tandc));
        assertTrue(Screen.top(main) instanceof SettingTermConditionFragment);
        assertEquals(DOCS + "hk-en/privacy.html", privacy);
        assertEquals(DOCS + "hk-en/sales.html", loaded(main, R.id.webView1));
    }

    @Test
    public void job56_theVersionPageShowsTheAppVersionAndServerDomain() throws Exception {
        Activity main = settings(Accounts.register(Accounts.unique("Ann")));
        Screen.tap(main, main.getString(R.string.setting_version));
        assertTrue(Screen.top(main) instanceof SettingVersionFragment);
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        Screen.awaitText(main, "App Version: " + version);
        TextView domain = (TextView) Screen.top(main).getView().findViewById(R.id.domainName);
        assertEquals("http://127.0.0.1:18080/api/", domain.getText().toString());
    }
}
