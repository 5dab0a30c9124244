package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.zenmeria.WristbandSDK.Wristbands.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.view.View;
import android.widget.EditText;

import com.ralbero.R;
import com.zenmeria.IDT_Wristband.MainPages;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.ralbero.flux.store.DevicePairingStore;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Job 47: manage a paired Dao (sync, battery, rename, wear hand, data source, unlink). */
@RunWith(RobolectricTestRunner.class)
public class WristbandManageTest {

    @Before
    public void freshInstall() throws Exception {
        // Resets the singletons that Robolectric keeps between tests, so no pairing, preferences
        // or stored data carry over from an earlier test.
        freshApp();
    }

    @Test
    public void manageADao() throws Exception {
        StandInWristband band = new StandInWristband();
        // The battery of 87 given here is what the screen must later show as "87%".
        worn(band, "PE000048", "I0130_B67", 87);
        // Two minutes of steps, 250 and 350, add up to the 600 that the sync check expects.
        band.addStepMinute(today(0, 5), 250);
        band.addStepMinute(today(0, 6), 350);
        BluetoothDevice device = dao(band, "AA:BB:CC:DD:EE:48");
        Accounts.User user = Accounts.register("Keeper");
        // The wizard runs to its last step, and the main screen is then rebuilt from the intent
        // the wizard started.
        final Activity main = pair(user, login(user, true), "HeHa Dao", daoInRange(device)).main.get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        // Lets the delayed work on the main looper run before the screen's texts are read.
        idleFor(1000);
        Fragment settings = shownFragment(main);
        // battery, as the wristband reports it
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("87%"));

        // sync now: the wristband's steps reach the step screen
        MainPages.syncOnTheWristbandPage(main);
        // 250 + 350 = 600: both minutes stored on the band must arrive together in one sync.
        assertTrue(AppDriver.visibleTexts(main).toString(), AppDriver.visibleTexts(main).contains("600"));

        // rename: kept as the wristband's name and shown in the field next time
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        idleFor(1000);
        // The fragment is looked up again after the menu is reopened, and the rename is typed into
        // this one.
        settings = shownFragment(main);
        ((EditText) settings.getView().findViewById(R.id.renameEditText)).setText("Morning Dao");
        settings.getView().findViewById(R.id.submit).performClick();
        // Gives the submit time to show its toast, which the assertion then reads as the latest
        // one.
        AppDriver.settle(100);
        assertEquals(main.getString(R.string.wristband_setting_design_name_success), ShadowToast.getTextOfLatestToast());

        // wear hand: the right hand reaches the wristband's profile
        settings.getView().findViewById(R.id.rightHand).performClick();
        // Waits for the chosen hand to be written to the band before the profile is read back from
        // it.
        idleFor(2000);
        // A one-element array lets the anonymous callback hand its result back to the test; it
        // stays null until the callback runs.
        final Profile[] onBand = new Profile[1];
        // The profile is read back from the band itself, so the check covers the write as well as
        // the screen; the error code is not looked at.
        WalkingSdkManager.instance().requestUserProfile(new WristbandCallBack<Profile>() {
            @Override
            public void callback(int errorCode, Profile p) {
                onBand[0] = p;
            }
        });
        // The callback only runs once the looper moves on, which is why the read comes after this
        // wait.
        idleFor(1000);
        assertEquals(Profile.Hand.RIGHT, onBand[0].getHand());

        // data source: the phone, then the wristband again
        WristbandAppHelper helper = new WristbandAppHelper(main);
        // the screen shows the in-app mode once the store's change reached it (and the main screen)
        final View inappMode = settings.getView().findViewById(R.id.wristband_setting_fragment_device_connected_inapp_mode_textview);
        settings.getView().findViewById(R.id.wristband_setting_mobile).performClick();
        idleFor(500);
        // Polls for up to 5000 ms, because the text only shows after the store's change reaches
        // the fragment.
        AppDriver.await("the phone as data source", 5000, () -> inappMode.getVisibility() == View.VISIBLE);
        // The phone choice must be kept in the preferences and in the helper's mode, not only
        // shown on screen.
        assertEquals(DeviceType.PHONE.getValue(), PreferenceManager.instance().getSelectedDeviceType());
        assertEquals(false, helper.getWristbandIsIDTMode());
        settings.getView().findViewById(R.id.wristband_setting_wristband).performClick();
        idleFor(500);
        // Choosing the wristband again hides the in-app mode text and brings back the IDT type.
        AppDriver.await("the wristband as data source", 5000, () -> inappMode.getVisibility() != View.VISIBLE);
        assertEquals(DeviceType.IDT.getValue(), PreferenceManager.instance().getSelectedDeviceType());
        assertEquals(true, helper.getWristbandIsIDTMode());

        // Reopening the menu builds the settings afresh, so the name in the field must come from
        // what was kept.
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        idleFor(1000);
        settings = shownFragment(main);
        assertEquals("Morning Dao", ((EditText) settings.getView().findViewById(R.id.renameEditText)).getText().toString());

        // unlink: back to the phone
        settings.getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleFor(1000);
        final View noDevice = settings.getView().findViewById(R.id.wristband_setting_fragment_no_device_connected_textview);
        // Waits up to 5000 ms for the fragment to show that no device is connected.
        AppDriver.await("the unlink", 5000, () -> Accounts.shown(noDevice));
        // Unlinking clears the store's external device and sets the phone back as the data source.
        assertEquals(DevicePairingStore.DeviceType.None, DevicePairingStore.instance().getExternalDeviceType());
        assertEquals(DeviceType.PHONE.getValue(), PreferenceManager.instance().getSelectedDeviceType());
        assertTrue(Accounts.shown(settings.getView().findViewById(R.id.wristband_setting_fragment_no_device_connected_textview)));
    }

}
