package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenmeria.WristbandSDK.Wristbands.*;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.mitac.ble.MitacApi;
import com.mitac.ble.MitacBleDevice;
import com.mitac.ble.SampleGattAttributes.EConnectStatus;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.zenmeria.IDT_Wristband.MainPages;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Profile;
import com.zenmeria.walking.sdk.wristband.WristbandCallBack;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.walking.sdk.DeviceType;
import com.zenmeria.walking.sdk.data.DBManager;
import com.zenmeria.walking.sdk.data.Device;
import com.zenmeria.walking.sdk.util.PreferenceManager;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.standinwristband.StandInWristbandGatt;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

/** Job 46 (a Dao; Bluetooth off) and job 48: pair a wristband, its tutorial. */
@RunWith(RobolectricTestRunner.class)
public class WristbandJobsTest {

    @Before
    public void freshInstall() throws Exception {
        freshApp();
    }

    @Test
    public void pairADao() throws Exception {
        BluetoothDevice device = dao(new StandInWristband(), DAO_ADDRESS);
        Accounts.User user = Accounts.register("Dao");
        Paired paired = pair(user, login(user, true), "HeHa Dao", daoInRange(device));

        // blindWristband.do: the server keeps the wristband's serial number and address
        assertServerBound(paired, "PE000001", DAO_ADDRESS);
        assertEquals(NavigationMenuStore.State.DaoPaired, NavigationMenuStore.instance().getState());
    }

    @Test
    public void linkWithBluetoothOffAsksToTurnItOn() throws Exception {
        Accounts.User user = Accounts.register("NoBt");
        Activity main = login(user, false).get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        shownFragment(main).getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertTrue(texts(notice).toString(), texts(notice).contains(main.getString(R.string.noBluetooth)));
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theWristbandTutorial() throws Exception {
        Accounts.User user = Accounts.register("Learner");
        Activity main = login(user, true).get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        Fragment settings = shownFragment(main);
        settings.getView().findViewById(R.id.wristband_setting_tutorial).performClick();
        AppDriver.settle(200);
        Fragment tutorial = shownFragment(main);
        assertTrue(String.valueOf(tutorial), tutorial instanceof WristbandTutorialFragment);
        assertTrue(settings.isHidden());
        // three pages, one dot each; the user pages through to the last and finishes
        ViewPager pages = (ViewPager) tutorial.getView().findViewById(R.id.guidePages);
        assertEquals(3, pages.getAdapter().getCount());
        assertEquals(3, ((ViewGroup) tutorial.getView().findViewById(R.id.viewGroup)).getChildCount());
        pages.setCurrentItem(1);
        pages.setCurrentItem(2);
        AppDriver.settle(100);
        assertEquals(2, pages.getCurrentItem());
        tutorial.getView().findViewById(R.id.wristband_setting_finish).performClick();
        AppDriver.settle(200);
        assertTrue(shownFragment(main) instanceof WristbandSettingFragment);
        assertTrue(!shownFragment(main).isHidden());
    }

}
