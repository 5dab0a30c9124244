package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.zenmeria.WristbandSDK.Wristbands.*;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.bluetooth.BluetoothDevice;
import android.view.ViewGroup;
import android.support.v4.view.ViewPager;

import com.ralbero.R;
import com.ralbero.flux.store.NavigationMenuStore;
import com.ralbero.standinwristband.StandInWristband;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** Job 46 (a Dao; Bluetooth off) and job 48: pair a wristband, its tutorial. */
@RunWith(RobolectricTestRunner.class)
public class WristbandJobsTest {

    /**
     * Runs before each test so the tests do not depend on what an earlier test left behind.
     */
    @Before
    public void freshInstall() throws Exception {
        freshApp();
    }

    @Test
    public void pairADao() throws Exception {
        // The serial number and DAO_ADDRESS given here are the values asserted on the server after
        // pairing.
        BluetoothDevice device = dao(worn(new StandInWristband(), "PE000001", "I0130_B67", 80), DAO_ADDRESS);
        Accounts.User user = Accounts.register("Dao");
        // login takes true here and false in the Bluetooth-off test; that flag is the only
        // difference in how those tests log in.
        Paired paired = pair(user, login(user, true), "HeHa Dao", daoInRange(device));

        // blindWristband.do: the server keeps the wristband's serial number and address
        assertServerBound(paired, "PE000001", DAO_ADDRESS);
        assertEquals(NavigationMenuStore.State.DaoPaired, NavigationMenuStore.instance().getState());
    }

    @Test
    public void backFromTheSearchStaysOnTheBluetoothStep() throws Exception {
        Activity setup = toTheSearch(login(Accounts.register("Undecided"), true), "HeHa Dao").get();
        // no wristband in range: the user goes back from the search, and the wizard stays there
        setup.findViewById(R.id.backBtn).performClick();
        // 4 s is enough idle time for the wizard to move on if it were going to, so step 2 visible
        // and step 3 hidden means it stayed.
        idleFor(4000);
        assertTrue(Accounts.shown(setup.findViewById(R.id.step2Layout)));
        assertTrue(!Accounts.shown(setup.findViewById(R.id.step3Layout)));
    }

    @Test
    public void linkWithBluetoothOffAsksToTurnItOn() throws Exception {
        Accounts.User user = Accounts.register("NoBt");
        Activity main = login(user, false).get();
        Accounts.openMenu(main, main.getString(R.string.sm_wristbancd));
        AppDriver.settle(200);
        // Taps the link button with Bluetooth off; no setup activity may start from this.
        shownFragment(main).getView().findViewById(R.id.wristband_unlink_btn).performClick();
        AppDriver.settle(100);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        // The dialog's texts are the failure message, so a wrong notice shows what was displayed.
        assertTrue(texts(notice).toString(), texts(notice).contains(main.getString(R.string.noBluetooth)));
        // The setup wizard must not open; no started activity is recorded.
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
        // The settings fragment is hidden, not removed, and must be visible again once the
        // tutorial finishes.
        assertTrue(settings.isHidden());
        // three pages, one dot each; the user pages through to the last and finishes
        ViewPager pages = (ViewPager) tutorial.getView().findViewById(R.id.guidePages);
        assertEquals(3, pages.getAdapter().getCount());
        // One dot per page: the indicator group has as many children as the adapter has pages.
        assertEquals(3, ((ViewGroup) tutorial.getView().findViewById(R.id.viewGroup)).getChildCount());
        // Moves one page at a time to the last index, 2, as a user swiping through would.
        pages.setCurrentItem(1);
        pages.setCurrentItem(2);
        AppDriver.settle(100);
        assertEquals(2, pages.getCurrentItem());
        // Finishing from the last page must pop the tutorial and show the settings fragment again.
        tutorial.getView().findViewById(R.id.wristband_setting_finish).performClick();
        AppDriver.settle(200);
        assertTrue(shownFragment(main) instanceof WristbandSettingFragment);
        assertTrue(!shownFragment(main).isHidden());
    }

}
