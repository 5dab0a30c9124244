package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static com.zenmeria.WristbandSDK.Wristbands.*;

import com.mitac.ble.MitacApi;
import com.mitac.ble.MitacBleDevice;
import com.mitac.ble.SampleGattAttributes.EConnectStatus;
import com.ralbero.flux.store.NavigationMenuStore;
import com.ralbero.testsupport.Accounts;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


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
