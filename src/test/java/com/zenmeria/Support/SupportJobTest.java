/*
 * Drives Settings ▸ Support end to end for a freshly registered user. It checks that the FAQ and
 * contact pages load from the local doc server, then submits the contact form three times. An
 * empty question and a malformed address are each refused with a toast. The valid submit must
 * leave exactly one question and exactly one zipped log report on the ReplacementServer. The two
 * static helpers are shared with the test: stored re-reads the server's JSON for the user, and
 * type fills a text field on the top fragment.
 */
package com.zenmeria.Support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ralbero.R;
import com.ralbero.flux.store.ProductFavorStore;
import com.ralbero.replacementserver.ReplacementServer;
import com.ralbero.testsupport.Accounts;
import com.zenmeria.Community.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Job 55: Settings ▸ Support: the FAQ and contact pages, and a question sent with the log file. */
@RunWith(RobolectricTestRunner.class)
public class SupportJobTest {

    /**
     * Re-parses the server's stored JSON on every call, so conditions passed to Screen.await see
     * the latest server state each time they are evaluated rather than a snapshot.
     */
    static JsonObject stored(Accounts.User u) {
        return JsonParser.parseString(ReplacementServer.stored(u.userId)).getAsJsonObject();
    }

    /**
     * Looks the id up in the view of Screen.top's fragment, not in the activity, so the field must
     * belong to the fragment on top; an id that is not an EditText fails with ClassCastException.
     */
    static void type(Activity main, int id, String text) {
        ((EditText) Screen.top(main).getView().findViewById(id)).setText(text);
    }

    @Test
    public void job55_faqContactAndAQuestionWithItsAttachment() throws Exception {
        // the phone's storage is mounted (the app keeps its log folder there)
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The later checks that questions and reports each hold exactly one entry rely on this
        // being a brand-new account with nothing stored yet.
        Accounts.User u = Accounts.register(Accounts.unique("Ann"));
        Activity main = Accounts.login(u).get();
        Accounts.openMenu(main, main.getString(R.string.sm_setting));
        Screen.tap(main, main.getString(R.string.sm_support));
        assertTrue(Screen.top(main) instanceof SupportMainFragment);
        // The page names are appended straight after the language suffix, with no separator added
        // here, so faq.html and contact.html sit directly under this prefix.
        String docs = "http://127.0.0.1:18080/doc/" + ProductFavorStore.instance().getLanguageSuffix();
        WebView faq = (WebView) Screen.shownById(main.getWindow().getDecorView(), R.id.wv_support_faq);
        assertEquals(docs + "faq.html", Shadows.shadowOf(faq).getLastLoadedUrl());

        // Switching to the contact tab must hide the FAQ with GONE, not just cover it, as asserted
        // below.
        Screen.tapId(main, R.id.qanda);
        WebView contact = (WebView) main.findViewById(R.id.wv_support_suppport);
        assertEquals(docs + "contact.html", Shadows.shadowOf(contact).getLastLoadedUrl());
        assertEquals(View.GONE, faq.getVisibility());

        // an empty question: the form says so and nothing is asked
        type(main, R.id.etv_name, "Ann");
        type(main, R.id.etv_mail, "ann@example.com");
        // Name and address are filled, but no question and no topic are given yet; the toast is
        // the only visible outcome.
        Screen.tapId(main, R.id.ll_submit_btn);
        assertEquals(main.getString(R.string.support_form_empty), ShadowToast.getTextOfLatestToast());

        // pick a topic, ask, send
        Spinner topics = (Spinner) main.findViewById(R.id.title_spinner);
        topics.setSelection(1);
        Screen.settle(100);
        // The entry at the spinner's index 1 is read, and everything after its first "+" is kept
        // as the expected topic. If there were no "+", indexOf gives -1 and substring(0) keeps the
        // whole entry.
        String topic = main.getResources().getStringArray(R.array.support_title_code)[1];
        topic = topic.substring(topic.indexOf("+") + 1);
        Screen.awaitText(main, topic);
        // The surrounding spaces are deliberate: the server copy is expected without them, so the
        // question must be trimmed on the way out.
        type(main, R.id.etv_question, "  My wristband does not sync  ");
        // a mistyped address is refused before anything is asked
        type(main, R.id.etv_mail, "ann@example");
        Screen.tapId(main, R.id.ll_submit_btn);
        assertEquals(main.getString(R.string.email_format_error), ShadowToast.getTextOfLatestToast());
        type(main, R.id.etv_mail, "ann@example.com");
        Screen.tapId(main, R.id.ll_submit_btn);
        Screen.await("the question on the server", () -> stored(u).getAsJsonArray("questions").size() == 1);
        Screen.awaitText(main, main.getString(R.string.support_submit));
        // The form counts as cleared once the typed name "Ann" can no longer be found on screen.
        Screen.await("the form cleared", () -> Screen.find(main, "Ann") == null);
        assertEquals(main.getString(R.string.support_form_submitted), ShadowToast.getTextOfLatestToast());
        JsonObject q = stored(u).getAsJsonArray("questions").get(0).getAsJsonObject();
        assertEquals("ann@example.com", q.get("email").getAsString());
        assertEquals(topic, q.get("topics").getAsString());
        assertEquals("My wristband does not sync", q.get("questions").getAsString());
        // Still one after success: neither the empty submit nor the rejected address added a
        // question.
        assertEquals(1, stored(u).getAsJsonArray("questions").size());
        // the attachment (the app's zipped log folder) went with the accepted submit only
        Screen.await("the attachment", () -> stored(u).getAsJsonArray("reports").size() > 0);
        JsonArray reports = stored(u).getAsJsonArray("reports");
        // Exactly one report shows the two refused submits sent no attachment.
        assertEquals(1, reports.size());
        assertEquals("sdk-log.zip", reports.get(0).getAsJsonObject().get("fileName").getAsString());
        assertTrue(reports.get(0).getAsJsonObject().get("size").getAsInt() > 0);
    }
}
