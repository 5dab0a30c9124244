/*
 * Runs level 1 breathing training on a Qi paired by MitacEKGQi.myHealth. Once the training page
 * shows, it cuts the training time to 3 s by reflection. It then feeds breathing samples until
 * restartEKGAlgorithm turns false, meaning the app has stopped the wristband. Finally it sends a
 * final analysis and checks the result page and the single stored training record.
 */
package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.mitac.ble.MitacEKGData;
import com.ralbero.R;
import com.zenmeria.Community.Screen;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.MitacCPCEKG;
import com.zenmeria.walking.sdk.wristband.MitacCPCEKG.TrainingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.List;

/** Job 29: breathing training by level, with its result. */
@RunWith(RobolectricTestRunner.class)
public class MitacEKGTrainingJobTest {

    /**
     * A normal sample plus a catch-up value; for heart rate 66, sample sets the RR interval to
     * 60000 / 66 = 909 by integer division.
     */
    static MitacEKGData breath(int heartRate, int catchUp) {
        MitacEKGData d = MitacEKGQi.sample(heartRate);
        d.mCatchUp = catchUp;
        return d;
    }

    @Test
    public void job29_breathingTrainingByLevelWithItsResult() throws Exception {
        Activity main = MitacEKGQi.myHealth();
        Screen.tapId(main, R.id.ekg_training);
        assertTrue(Screen.top(main) instanceof MitacEKGTrainingLevelFragment);
        Screen.tapId(main, R.id.training_level1);
        assertTrue(Screen.top(main) instanceof MitacEKGGuideFragment);
        MitacEKGQi.holdUntil(main, MitacEKGTrainingFragment.class);

        // three minutes of training, shortened to 3 s once it runs (keeps the test short)
        Field handlerField = MitacEKGHandler.class.getDeclaredField("mitacEKGTrainingFragment");
        // The handler's static field holds the running training fragment, so it is read with a
        // null target.
        handlerField.setAccessible(true);
        Field time = MitacEKGTrainingFragment.class.getDeclaredField("currentTime");
        time.setAccessible(true);
        // Only valid after holdUntil has reached the training page; if the static field were still
        // null, setInt on this instance field would throw NullPointerException.
        time.setInt(handlerField.get(null), 3000);

        // breathing along until the training time is over and the app stops the wristband
        long end = System.currentTimeMillis() + 20000;
        // Cycled by i % 3, so the samples go 66, 68, 70, 66, … until the app ends training.
        int[] rates = { 66, 68, 70 };
        // The loop condition is re-checked each pass and is the only normal exit; the 20 s
        // deadline fails the test instead.
        for (int i = 0; MitacEKGQi.qi().restartEKGAlgorithm(); i++) {
            assertTrue("the training did not end", System.currentTimeMillis() < end);
            MitacEKGQi.qi().feedEKGData(breath(rates[i % 3], 2));
            Screen.settle(200);
            if (i == 0) {
                // The first sample's rate must be on screen after one 200 ms settle.
                assertEquals("66", MitacEKGQi.text(main, R.id.heart_rate_value));
            }
        }
        MitacEKGData result = breath(67, 2);
        // Values are fed unlike each other where possible, so each asserted field can only match
        // its own source.
        result.mScore = 82;
        result.mPerfectCount = 9;
        result.mGoodCount = 5;
        result.mPoorCount = 2;
        result.mMatching = 80;
        // Overrides the interval list that sample derived, as the final analysis carries its own.
        result.mFinalRRInterval = new int[] { 880, 900, 860 };
        MitacEKGQi.qi().feedEKGFinalAnalysis(result);
        Screen.await("the result", () -> Screen.top(main) instanceof MitacEKGResultFragment);
        Screen.settle(300);
        assertEquals("67", MitacEKGQi.text(main, R.id.ekg_cpc_result_heart_rate));
        assertEquals("9", MitacEKGQi.text(main, R.id.ekg_cpc_result_perfect));
        assertEquals("5", MitacEKGQi.text(main, R.id.ekg_cpc_result_good));
        assertEquals("2", MitacEKGQi.text(main, R.id.ekg_cpc_result_poor));
        assertEquals("82", MitacEKGQi.text(main, R.id.ekg_cpc_result_arc_score));
        // the best score of this level so far is this one
        assertEquals("82", MitacEKGQi.text(main, R.id.ekg_cpc_result_score));

        List<MitacCPCEKG> kept = WalkingSdkManager.instance().findAllMitacCPC();
        // One record kept from this single training.
        assertEquals(1, kept.size());
        assertEquals(82, kept.get(0).getScore());
        // The stored level is compared with a TrainingType value, not with the number on the
        // tapped button.
        assertEquals(TrainingType.TRAINING_LEVEL_8.getValue(), kept.get(0).getLevel());
    }
}
