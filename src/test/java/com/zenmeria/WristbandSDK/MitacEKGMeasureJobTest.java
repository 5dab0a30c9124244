package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.MitacHRVEKG;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Job 28: measuring heart rate and HRV with the Qi, from My health (its rejected measurement: MitacEKGRulesTest). */
@RunWith(RobolectricTestRunner.class)
public class MitacEKGMeasureJobTest {

    @Test
    public void job28_measureHeartRateAndHrv() throws Exception {
        Activity main = MitacEKGQi.myHealth();
        MitacEKGQi.measure(main, 600, 68);
        // the heart-rate line is measured as wide as its page
        View line = Screen.top(main).getView().findViewById(R.id.heart_rate_view);
        assertEquals(((View) line.getParent()).getWidth(), line.getMeasuredWidthAndState());
        MitacEKGQi.wear(main, 0, 68, 71, 74, 72, 69, 70);
        MitacEKGQi.qi().feedEKGFinalAnalysis(MitacEKGQi.analysis(71, 3, 845, 830, 870, 812, 856));
        Screen.await("the result", () -> Screen.top(main) instanceof MitacEKGResultFragment);
        Screen.settle(200);
        // the result, as the page rates the wristband's analysis
        assertEquals("3", MitacEKGQi.text(main, R.id.ekg_hrv_result_qi));
        assertEquals("71", MitacEKGQi.text(main, R.id.ekg_hrv_result_heart_rate));
        assertEquals(main.getString(R.string.label_energy_good), MitacEKGQi.text(main, R.id.ekg_hrv_result_energy));
        assertEquals(main.getString(R.string.label_balance_good), MitacEKGQi.text(main, R.id.ekg_hrv_result_balance));
        assertEquals(main.getString(R.string.label_stress_high), MitacEKGQi.text(main, R.id.ekg_hrv_result_stress));
        // the physical age needs three measurements
        assertEquals("--", MitacEKGQi.text(main, R.id.ekg_hrv_result_age));
        // kept in the local database
        MitacHRVEKG kept = WalkingSdkManager.instance().getLastMitacHRV();
        assertEquals(71, kept.getHeartRate());
        assertEquals(3, kept.getQi());
        assertEquals("845,830,870,812,856", kept.getFinalRRInterval());

        // the tips of a value, and back
        Screen.tapId(main, R.id.ekg_hrv_result_energy_view);
        assertTrue(Screen.top(main) instanceof MitacEKGResultTipsFragment);
        Screen.awaitText(main, main.getString(R.string.ekg_tip_energy_definition));
        Screen.tapId(main, R.id.backBtn);
        Screen.await("the result again", () -> Screen.top(main) instanceof MitacEKGResultFragment);
        Screen.settle(200);

        // the heart-rate curve of the RR intervals
        Screen.tapId(main, R.id.ekg_hrv_result_heart_diagram_view);
        Activity curve = Accounts.start(main).get();
        assertTrue(curve instanceof MitacHeartRateCurveActivity);
        assertArrayEquals(new int[] { 845, 830, 870, 812, 856 }, curve.getIntent().getIntArrayExtra("finalRRInterval"));
    }
}
