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

/** Job 46 for a Qi: pair the Mitac wristband. */
@RunWith(RobolectricTestRunner.class)
public class WristbandQiPairingTest {

    @Before
    public void freshInstall() throws Exception {
        freshApp();
    }

    @Test
    public void pairAQi() throws Exception {
        final MitacApi qi = MitacApi.getSharedInstance(RuntimeEnvironment.getApplication());
        qi.reset();
        qi.feedSerialNumber("QI00000000000042");
        qi.feedFirmwareVersion("M0102_B11");
        qi.feedBatteryLevel(3, false);
        Accounts.User user = Accounts.register("Qi");
        Paired paired = pair(user, login(user, true), "HeHa Qi", new Runnable() {
            @Override
            public void run() {
                MitacBleDevice d = new MitacBleDevice();
                d.mStrMacAddr = "AA:BB:CC:DD:EE:47";
                d.mStrName = "HeHa Qi";
                qi.feedDevice(d);
            }
        });
        assertServerBound(paired, "QI00000000000042", "AA:BB:CC:DD:EE:47");
        assertEquals(EConnectStatus.STATE_CONNECTED, qi.getConnectStatus());
        assertEquals(NavigationMenuStore.State.QiPaired, NavigationMenuStore.instance().getState());
    }

}
