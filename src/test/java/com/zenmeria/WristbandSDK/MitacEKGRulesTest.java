package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;

import com.mitac.ble.MitacEKGData;
import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.WalkingSdkManager;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules My health rests on: a connected Qi is needed, and contact must hold through the countdown. */
@RunWith(RobolectricTestRunner.class)
// by name: the test without a Qi runs before the one that pairs it (the app's stores outlive a test)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MitacEKGRulesTest {

    @Test
    public void aQiMustBeConnectedToMeasureOrTrain() throws Exception {
        Activity main = Accounts.login(Accounts.register(Accounts.unique("Ann"))).get();
        Accounts.openMenu(main, main.getString(R.string.sm_ekg));
        Screen.settle(300);
        for (int button : new int[] { R.id.ekg_measure, R.id.ekg_training }) {
            Screen.tapId(main, button);
            AlertDialog refused = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(main.getString(R.string.ekg_is_not_mitac_message), Shadows.shadowOf(refused).getMessage().toString());
            assertTrue(Screen.top(main) instanceof MitacEKGFragment);
            refused.dismiss();
        }
    }

    /**
     * Contact lost in the countdown ends the session with a warning, which Cancel takes away;
     * contact lost for a moment before the countdown and then held lets it start; contact lost
     * while measuring shows a warning that goes when contact is back; a measurement
     * the wristband ends before the measuring time is over is rejected with a warning, not kept.
     */
    @Test
    public void contactAndLengthRulesOfAMeasurement() throws Exception {
        Activity main = MitacEKGQi.myHealth();
        Screen.tapId(main, R.id.ekg_measure);
        Thread.sleep(600);
        MitacEKGQi.qi().feedEKGData(MitacEKGQi.sample(70));
        Screen.awaitText(main, "4");
        MitacEKGQi.qi().feedEKGData(leadOff());
        Screen.awaitText(main, main.getString(R.string.ekg_failed_warning_title));
        assertTrue(warning(main) instanceof MitacEKGWarningFragment);
        // the wristband was told to stop, and the countdown does not go on to measuring
        assertFalse(MitacEKGQi.qi().restartEKGAlgorithm());
        Screen.settle(1500);
        assertTrue(Screen.top(main) instanceof MitacEKGGuideFragment);
        Screen.tapId(main, R.id.cancel_ekg_tv);
        Screen.await("My health without the warning", () -> warning(main) == null && Screen.top(main) instanceof MitacEKGFragment);

        // contact lost for a moment as the guide shows, then held: the countdown and measuring follow
        Screen.tapId(main, R.id.ekg_measure);
        MitacEKGQi.qi().feedEKGData(leadOff());
        long end = System.currentTimeMillis() + 12000;
        while (!(Screen.top(main) instanceof MitacEKGMeasureFragment)) {
            assertTrue("no countdown and measuring", System.currentTimeMillis() < end);
            MitacEKGQi.qi().feedEKGData(MitacEKGQi.sample(70));
            Screen.settle(100);
        }

        // measuring: contact lost, then back
        MitacEKGQi.wear(main, 600, 70);
        MitacEKGQi.qi().feedEKGData(leadOff());
        Screen.await("the lead-off warning", () -> warning(main) != null);
        MitacEKGQi.wear(main, 600, 72);
        Screen.await("the warning gone", () -> warning(main) == null);
        assertTrue(Screen.top(main) instanceof MitacEKGMeasureFragment);

        // the wristband ends the measurement early: rejected
        MitacEKGQi.qi().feedEKGFinalAnalysis(MitacEKGQi.analysis(71, 3, 845, 830));
        Screen.awaitText(main, main.getString(R.string.ekg_failed_warning_title));
        assertTrue(warning(main) instanceof MitacEKGWarningFragment);
        assertEquals(0, WalkingSdkManager.instance().findAllMitacHRV().size());
    }

    static MitacEKGData leadOff() {
        MitacEKGData off = MitacEKGQi.sample(70);
        off.mIsLeadoff = true;
        return off;
    }

    static android.app.Fragment warning(Activity main) {
        return main.getFragmentManager().findFragmentById(R.id.ekg_warning_fragment);
    }
}
