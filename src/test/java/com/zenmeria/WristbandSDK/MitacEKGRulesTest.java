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

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

/** The rules My health rests on: a connected Qi is needed, and contact must hold through the countdown. */
@RunWith(RobolectricTestRunner.class)
public class MitacEKGRulesTest {

    @Test
    public void withoutAConnectedQiMeasuringAndTrainingAreRefused() throws Exception {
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

    @Test
    public void losingContactDuringTheCountdownEndsTheSessionWithAWarning() throws Exception {
        Activity main = MitacEKGQi.myHealth();
        Screen.tapId(main, R.id.ekg_measure);
        Thread.sleep(600);
        MitacEKGQi.qi().feedEKGData(MitacEKGQi.sample(70));
        Screen.settle(1500);
        assertTrue(Screen.top(main) instanceof MitacEKGGuideFragment);
        Screen.awaitText(main, "4");
        MitacEKGData off = MitacEKGQi.sample(70);
        off.mIsLeadoff = true;
        MitacEKGQi.qi().feedEKGData(off);
        Screen.awaitText(main, main.getString(R.string.ekg_failed_warning_title));
        assertTrue(main.getFragmentManager().findFragmentById(R.id.ekg_warning_fragment) instanceof MitacEKGWarningFragment);
        // the wristband was told to stop, and the countdown does not go on to measuring
        assertFalse(MitacEKGQi.qi().restartEKGAlgorithm());
        Screen.settle(5000);
        assertTrue(Screen.top(main) instanceof MitacEKGGuideFragment);
    }
}
