package com.zenmeria.IDT_Wristband;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import antistatic.spinnerwheel.AbstractWheel;

/** Jobs 11-13: my profile, its theme, and editing it. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    @Before
    public void cleanStart() {
        MainPages.resetStatics();
    }

    @After
    public void leave() {
        MainPages.close();
    }

    /** Logs in and opens the profile from the side menu's first (user name) row. */
    static Activity profile(Accounts.User u) throws Exception {
        Activity main = MainPages.walking(u);
        ((MainActivity) main).getResideMenu().getMenuItems(0).get(0).performClick();
        Screen.settle(300);
        assertTrue(Screen.top(main) instanceof ProfileFragment);
        Screen.awaitText(main, u.name);
        return main;
    }

    /**
     * Lays the screen out first so that shownById finds the visible view with this id, and returns
     * its text.
     */
    static String shown(Activity main, int id) {
        Screen.layout(main);
        return ((TextView) Screen.shownById(main.getWindow().getDecorView(), id)).getText().toString();
    }

    /**
     * Fetches the account's profile from the server's resultInfo object, to check what the app
     * saved.
     */
    static JsonObject serverProfile(Accounts.User u) throws Exception {
        return u.call("getUserProfile.do").getAsJsonObject("resultInfo");
    }

    @Test
    public void job11_myProfileWithFriendAndGroupCounts() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Pro"));
        Accounts.befriend(u, Accounts.register(Accounts.unique("Fa")));
        Accounts.befriend(u, Accounts.register(Accounts.unique("Fb")));
        // Group creation is accepted only if the server returns errorCode 0; the page should then
        // count one group.
        assertEquals(0, u.call("createGroup.do", "groupName", "Walkers", "groupDescription", "d").get("errorCode").getAsInt());
        // The photo is uploaded before login at 48 by 32, so that its size identifies it on the
        // page.
        uploadPhoto(u, 48, 32);
        Activity main = profile(u);
        // The friend count loads after the page opens, hence the polling; the group count is read
        // once it has arrived.
        Screen.await("the counts", () -> "2".equals(shown(main, R.id.profileFriendsNum)));
        assertEquals("1", shown(main, R.id.profileGroupNum));
        // The info line joins gender, height and weight with " / "; this account shows male, 170
        // and 60.
        assertEquals(main.getString(R.string.profile_male) + " / " + main.getString(R.string.profile_height, "170") + " / "
                + main.getString(R.string.profile_weight, "60"), shown(main, R.id.profile_info));
        // the avatar: the account's photo, fetched from the server; no wristband picture
        final android.widget.ImageView proPic = (android.widget.ImageView) Screen.top(main).getView().findViewById(R.id.profilePageProPic);
        // The width of 48 tells the fetched photo apart from any other drawable, and the height of
        // 32 is then checked too.
        Screen.await("the photo", () -> proPic.getDrawable() instanceof android.graphics.drawable.BitmapDrawable
                && ((android.graphics.drawable.BitmapDrawable) proPic.getDrawable()).getBitmap().getWidth() == 48);
        assertEquals(32, ((android.graphics.drawable.BitmapDrawable) proPic.getDrawable()).getBitmap().getHeight());
        // With no wristband bound to the account, the wristband icon is gone.
        assertEquals(View.GONE, Screen.top(main).getView().findViewById(R.id.profile_wristband_icon).getVisibility());
    }

    @Test
    public void job12_pickTheBackgroundTheme() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Pro"));
        Activity main = profile(u);
        // At the start the "four" theme is marked as chosen.
        assertEquals(main.getString(R.string.choosen), shown(main, R.id.profileFourThemeStateTxt));
        // Tapping the 24 theme must save themeId 1 on the server, and the test polls until it
        // does.
        Screen.tapId(main, R.id.theme24RelativeLayout);
        Screen.await("the theme saved", () -> serverProfile(u).get("themeId").getAsInt() == 1);
        Screen.settle(200);
        assertEquals(main.getString(R.string.updated), ShadowToast.getTextOfLatestToast());
        assertEquals(main.getString(R.string.choosen), shown(main, R.id.profile24ThemeStateTxt));
        assertEquals(main.getString(R.string.download), shown(main, R.id.profileFourThemeStateTxt));
        // The choice is also kept locally as userTheme 1 in the general shared preferences, and
        // the two theme labels swap.
        assertEquals(1, main.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, 0).getInt("userTheme", 0));
        // the plant avatars are not on the page in this version: only the theme can be picked
        assertEquals(0, serverProfile(u).get("avatar").getAsInt());
    }

    @Test
    public void job13_editNameBirthdayHeightWeightGenderAndPhoto() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Pro"));
        Activity main = profile(u);
        Screen.tapId(main, R.id.profile_setting_icon);
        assertTrue(Screen.top(main) instanceof ProfileSettingFragment);
        View page = Screen.top(main).getView();

        ((EditText) page.findViewById(R.id.etv_username)).setText("Renamed");
        page.findViewById(R.id.etv_age).performClick();
        Screen.settle(100);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 4 is May and the server stores "1985-5-17".
        date.updateDate(1985, 4, 17);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Screen.settle(100);

        // height: 170 cm shown; switch the unit wheel to feet (the value follows), then pick 5' 9"
        page.findViewById(R.id.etv_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        final AbstractWheel unit = (AbstractWheel) d.findViewById(R.id.select_unit_field);
        final AbstractWheel value = (AbstractWheel) d.findViewById(R.id.select_value_field);
        // Moving the unit wheel to index 1 switches to feet, and the value wheel converts 170 cm
        // to 5' 6".
        MainPages.spin(unit, 1, unit::getCurrentItem);
        assertEquals("5' 6\"", text(value));
        // Three items further reads 5' 9"; the countryCodeBtn button then confirms the dialog into
        // the field.
        MainPages.spin(value, value.getCurrentItem() + 3, value::getCurrentItem);
        d.findViewById(R.id.countryCodeBtn).performClick();
        assertEquals("5' 9\"", ((TextView) page.findViewById(R.id.etv_name)).getText().toString());

        // weight: 60 kg shown; switch to lbs (132), then pick 150 lbs
        page.findViewById(R.id.etv_weight).performClick();
        Dialog w = ShadowDialog.getLatestDialog();
        final AbstractWheel wUnit = (AbstractWheel) w.findViewById(R.id.select_unit_field);
        final AbstractWheel wValue = (AbstractWheel) w.findViewById(R.id.select_value_field);
        // Switching to pounds turns 60 kg into 132, and 18 items further reaches 150.
        MainPages.spin(wUnit, 1, wUnit::getCurrentItem);
        assertEquals("132", text(wValue));
        MainPages.spin(wValue, wValue.getCurrentItem() + 18, wValue::getCurrentItem);
        w.findViewById(R.id.countryCodeBtn).performClick();
        page.findViewById(R.id.radio_female).performClick();

        // photo: pick one from the gallery, crop it, and the page saves it at once
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(new ComponentName("crop.app", "crop.app.Crop"));
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(new ComponentName("crop.app", "crop.app.Crop"),
                filter("com.android.camera.action.CROP"));
        page.findViewById(R.id.profileSettingProPic).performClick();
        // Robolectric records the gallery request; receiveResult hands the picked file back to the
        // page as the gallery would.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        writeJpeg(photo);
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // No cropper runs, so the cropped file is written at this path before the crop result is
        // delivered.
        writeJpeg(new File(Environment.getExternalStorageDirectory() + "/heha//profile.jpg"));
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The page uploads the photo at once, before the profile is saved; the test waits for the
        // server path.
        Screen.await("the photo stored", () -> serverProfile(u).get("proPicPath").getAsString().length() > 0);

        page.findViewById(R.id.ll_update_profile_btn).performClick();
        Screen.await("the profile page again", () -> Screen.top(main) instanceof ProfileFragment);
        JsonObject p = serverProfile(u);
        assertEquals("Renamed", p.get("userName").getAsString());
        assertEquals("1985-5-17", p.get("birthday").getAsString());
        assertEquals("F", p.get("gender").getAsString());
        // The expected height comes from the same converter, so the check does not depend on its
        // rounding.
        int cm = com.pelraro.libcore.UnitConverter.feetToCm("5' 9\"");
        assertEquals(String.valueOf(cm), p.get("height").getAsString());
        // The weight is stored in kilograms with two decimals: 150 / 2.2046 is about 68.04.
        assertEquals(String.format("%.2f", 150 / 2.2046), p.get("weight").getAsString());
        // Both unit flags are 1, the feet and pounds choices made above.
        assertEquals(1, p.get("heightUnit").getAsInt());
        assertEquals(1, p.get("weightUnit").getAsInt());
        Screen.awaitText(main, "Renamed");
        // The info line switches to the female, feet and pound forms.
        Screen.await("the new figures", () -> (main.getString(R.string.profile_female) + " / " + main.getString(R.string.profile_height_feet, "5' 9\"")
                + " / " + main.getString(R.string.profile_weight_lbs, "150")).equals(shown(main, R.id.profile_info)));
    }

    /** The profile the app stores from the account at start reads back with its calorie setting on. */
    @Test
    public void job13_theStoredProfileKeepsItsCalorieSetting() throws Exception {
        MainPages.walking(Accounts.register(Accounts.unique("Pro")));
        com.zenmeria.walking.sdk.data.DBManager db = com.zenmeria.walking.sdk.data.DBManager.instance();
        // The active profile is stored after login, not during it, so the test waits for it.
        Screen.await("the profile stored", () -> db.findActiveProfile() != null);
        assertEquals(Boolean.TRUE, db.findActiveProfile().getIncludeCalorieBMR());
    }

    /** A unit switch that was cancelled leaves the next height picker converting again. */
    @Test
    public void job13_switchTheHeightUnitAgainAfterACancelledPicker() throws Exception {
        Accounts.User u = Accounts.register(Accounts.unique("Pro"));
        Activity main = profile(u);
        Screen.tapId(main, R.id.profile_setting_icon);
        View page = Screen.top(main).getView();
        page.findViewById(R.id.etv_name).performClick();
        Dialog first = ShadowDialog.getLatestDialog();
        final AbstractWheel firstUnit = (AbstractWheel) first.findViewById(R.id.select_unit_field);
        MainPages.spin(firstUnit, 1, firstUnit::getCurrentItem);
        // The button2 button closes the first picker without confirming, after its unit was
        // switched to feet.
        first.findViewById(R.id.button2).performClick();

        page.findViewById(R.id.etv_name).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        final AbstractWheel unit = (AbstractWheel) d.findViewById(R.id.select_unit_field);
        final AbstractWheel value = (AbstractWheel) d.findViewById(R.id.select_value_field);
        // The second picker opens in centimetres again, and switching must convert once more to 5'
        // 6".
        assertEquals("170", text(value));
        MainPages.spin(unit, 1, unit::getCurrentItem);
        assertEquals("5' 6\"", text(value));
    }

    /** The user's photo, as another phone of the account would have set it (multipart upload). */
    static void uploadPhoto(Accounts.User u, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xffcc6633);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, png);
        // The nanoTime suffix makes it unlikely that the boundary appears inside the PNG bytes.
        String boundary = "----photo" + System.nanoTime();
        java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
        // The userId and session fields come first as plain form parts, then the icon part
        // carrying the PNG.
        for (String[] kv : new String[][] { { "userId", u.userId }, { "session", u.session } }) {
            body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + kv[0] + "\"\r\n\r\n" + kv[1] + "\r\n").getBytes("UTF-8"));
        }
        body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"icon\"; filename=\"me.png\"\r\n"
                + "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
        body.write(png.toByteArray());
        // A closing boundary with a trailing "--" ends the multipart body.
        body.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(Accounts.API + "updateUserProfile.do").openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        c.getOutputStream().write(body.toByteArray());
        c.getOutputStream().close();
        // Only a 200 response counts; the server must then hold a non-empty photo path.
        assertEquals(200, c.getResponseCode());
        c.getInputStream().close();
        assertTrue(serverProfile(u).get("proPicPath").getAsString().length() > 0);
    }

    /**
     * Returns the text the wheel's text adapter shows for its current item.
     */
    static String text(AbstractWheel w) {
        return String.valueOf(((antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter) w.getViewAdapter())
                .getItemText(w.getCurrentItem()));
    }

    static IntentFilter filter(String action) throws Exception {
        IntentFilter f = new IntentFilter(action);
        f.addDataType("image/*");
        return f;
    }

    static void writeJpeg(File f) throws Exception {
        // Creates the parent folders first, so the stream can open, then writes a 40 by 40 JPEG at
        // quality 80.
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff3366cc);
        FileOutputStream out = new FileOutputStream(f);
        b.compress(Bitmap.CompressFormat.JPEG, 80, out);
        out.close();
    }
}
