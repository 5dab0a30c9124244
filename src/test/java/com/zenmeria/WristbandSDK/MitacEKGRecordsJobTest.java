/*
 * Covers two My health pages. job30 pairs a Qi, completes one full-length measurement, and reopens
 * it from the records list; it then switches the list to training records, which are empty and
 * show the hint. job31 needs no wristband: it checks that the tutorial WebView loads the shared
 * tutorial constant. It also fetches that page from the local doc server and checks its title.
 */
package com.zenmeria.WristbandSDK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.net.URL;

/** Jobs 30 and 31: the EKG records (one opened again) and the EKG tutorial. */
@RunWith(RobolectricTestRunner.class)
public class MitacEKGRecordsJobTest {

    @Test
    public void job30_recordsListAndOneRecordOpenedAgain() throws Exception {
        Activity main = MitacEKGQi.myHealth();
        // With millis 0, wear feeds 70, 72, 74 in turn for as long as restartEKGAlgorithm stays
        // true, failing after 20 s.
        MitacEKGQi.measure(main, 0, 70, 72, 74);
        // Fed only after the app has stopped the wristband, so the measurement counts as full
        // length. The Qi 64 differs from the heart rate 72, so a swapped field could not pass both
        // checks.
        MitacEKGQi.qi().feedEKGFinalAnalysis(MitacEKGQi.analysis(72, 64, 830, 845, 810));
        Screen.await("the result", () -> Screen.top(main) instanceof MitacEKGResultFragment);
        Screen.tapId(main, R.id.backBtn);
        Screen.await("My health again", () -> Screen.top(main) instanceof MitacEKGFragment);

        Screen.tapId(main, R.id.ekg_records);
        assertTrue(Screen.top(main) instanceof MitacEKGRecordListFragment);
        // the row shows the measurement's Qi
        Screen.tap(main, "64");
        Screen.await("the record's result", () -> Screen.top(main) instanceof MitacEKGResultFragment);
        Screen.settle(300);
        assertEquals("64", MitacEKGQi.text(main, R.id.ekg_hrv_result_qi));
        assertEquals("72", MitacEKGQi.text(main, R.id.ekg_hrv_result_heart_rate));
        // analysis always sets energy 64, shown here with the same good label as in job 28.
        assertEquals(main.getString(R.string.label_energy_good), MitacEKGQi.text(main, R.id.ekg_hrv_result_energy));
        // back goes to the list it came from
        Screen.tapId(main, R.id.backBtn);
        Screen.await("the list again", () -> Screen.top(main) instanceof MitacEKGRecordListFragment);
        // no training kept: its records are an empty list with the hint
        ((Spinner) Screen.top(main).getView().findViewById(R.id.record_type_sp)).setSelection(2);
        // A layout pass is forced so the list and hint reflect the new selection before visibility
        // is read.
        Screen.layout(main);
        Screen.settle(200);
        assertEquals(View.VISIBLE, Screen.top(main).getView().findViewById(R.id.ekg_record_list_txt).getVisibility());
    }

    @Test
    public void job31_theEkgTutorial() throws Exception {
        Activity main = Accounts.login(Accounts.register(Accounts.unique("Ann"))).get();
        Accounts.openMenu(main, main.getString(R.string.sm_ekg));
        Screen.settle(300);
        Screen.tapId(main, R.id.ekg_tutorial);
        assertTrue(Screen.top(main) instanceof MitacEKGTutorialFragment);
        WebView page = (WebView) Screen.top(main).getView().findViewById(R.id.webView1);
        assertEquals(GsonConstant.QI_TUTORIAL_URL, Shadows.shadowOf(page).getLastLoadedUrl());
        // Pins the constant to the local doc server, so the fetch below cannot reach elsewhere.
        assertTrue(GsonConstant.QI_TUTORIAL_URL.startsWith("http://127.0.0.1:18080/doc/"));
        // A real HTTP read of the whole page, decoded as UTF-8; a refused connection throws and
        // fails the test.
        String tutorial = new String(new URL(GsonConstant.QI_TUTORIAL_URL).openStream().readAllBytes(), "UTF-8");
        // The page body is the failure message, so a mismatch shows what was actually served.
        assertTrue(tutorial, tutorial.contains("<title>Measuring with the Qi</title>"));
        Screen.tapId(main, R.id.backBtn);
        Screen.await("My health again", () -> Screen.top(main) instanceof MitacEKGFragment);
    }
}
