package com.zenmeria.Setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.widget.ListView;

import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.IDT_Wristband.MainRulesTest;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 53, the language switch. A class of its own, so that it is the first test of its JVM: the side menu reads
 * the application's resources, which take the activity's new locale as on a device only while Robolectric has
 * them share one implementation, as it does for the first test of a JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class ChangeLanguageJobTest {

    /** The app's texts as read through its resources set to this locale. */
    static Resources in(Activity main, Locale locale) {
        Configuration c = new Configuration(main.getResources().getConfiguration());
        c.setLocale(locale);
        return main.createConfigurationContext(c).getResources();
    }

    /** The side menu's rows (the username row aside) and the Settings page's texts, in that language. */
    static List<String> menuAndSettings(Resources lang) {
        List<String> out = new ArrayList<String>();
        for (int id : new int[] { R.string.sm_walking, R.string.amap_main_title, R.string.sm_ekg, R.string.sm_community,
                R.string.sm_wristbancd, R.string.sm_setting, R.string.setting, R.string.setting_profile_setting,
                R.string.setting_share, R.string.setting_push, R.string.setting_language, R.string.setting_about_us,
                R.string.setting_about, R.string.sm_support, R.string.setting_policy, R.string.setting_tandc,
                R.string.setting_version }) {
            out.add(lang.getString(id));
        }
        return out;
    }

    /** The side menu and the Settings page (shown now) show the texts of that language. */
    static void showsTexts(Activity main, List<String> texts) throws Exception {
        List<String> menu = MainRulesTest.rows(main);
        assertEquals(texts.subList(0, 6), menu.subList(1, menu.size()));
        for (String t : texts.subList(6, texts.size())) {
            Screen.awaitText(main, t);
        }
    }

    @Test
    public void job53_changeLanguageAppliedKeptAndSentToTheServer() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Activity main = SettingsJobsTest.settings(u);
        Screen.tap(main, main.getString(R.string.setting_language));
        ListView list = (ListView) Screen.shownById(main.getWindow().getDecorView(), R.id.settingLV);
        assertEquals(1, list.getCheckedItemPosition());

        Screen.tap(main, main.getString(R.string.setting_lang_cn));
        Screen.await("the language on the server", () -> "zh_CN".equals(SettingsJobsTest.profile(u, "lang")));
        assertEquals(main.getString(R.string.updated), ShadowToast.getTextOfLatestToast());
        assertEquals(new Locale("zh", "cn"), main.getResources().getConfiguration().locale);
        assertEquals("zh_CN", PrefsHandler.instance().getAppLanguage());
        // the side menu and the Settings page now show the Simplified texts, not the Traditional ones
        List<String> simplified = menuAndSettings(in(main, new Locale("zh", "CN")));
        List<String> traditional = menuAndSettings(in(main, new Locale("zh", "HK")));
        assertNotEquals(traditional, simplified);
        // the doc pages now come in Simplified Chinese
        Screen.tapId(main, R.id.backBtn);
        showsTexts(main, simplified);
        Screen.tap(main, main.getString(R.string.setting_about));
        assertEquals(SettingsJobsTest.DOCS + "cn-sc/about.html", SettingsJobsTest.loaded(main, R.id.webView1));
        Screen.tapId(main, R.id.backBtn);

        // kept: the page opened again shows the choice; then back to Traditional Chinese
        Screen.tap(main, main.getString(R.string.setting_language));
        list = (ListView) Screen.shownById(main.getWindow().getDecorView(), R.id.settingLV);
        assertEquals(0, list.getCheckedItemPosition());
        Screen.tap(main, main.getString(R.string.setting_lang_hk));
        Screen.await("the language on the server", () -> "zh_HK".equals(SettingsJobsTest.profile(u, "lang")));
        assertEquals(new Locale("zh", "hk"), main.getResources().getConfiguration().locale);
        Screen.tapId(main, R.id.backBtn);
        showsTexts(main, traditional);
    }
}
