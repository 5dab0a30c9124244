package com.zenmeria.Community;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ralbero.R;
import com.ralbero.testsupport.Accounts;
import com.ralbero.testsupport.AppDriver;
import com.zenmeria.Community.MainPage.CommunityAddGroupPage;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Reading and tapping the community screens the way a user does: by the texts they show. */
public final class Screen {
    private Screen() {
    }

    /** Logs the user in through the app and opens Community from the side menu. */
    public static Activity community(Accounts.User u) throws Exception {
        final Activity main = Accounts.login(u).get();
        Accounts.openMenu(main, main.getString(R.string.sm_community));
        awaitText(main, u.name);
        return main;
    }

    /** Waits for the condition, moving the main looper's clock on in small steps (delayed posts run). */
    /** Community > groups > add > create a group: the new-group page. */
    public static Activity newGroupPage(Accounts.User u) throws Exception {
        Activity main = community(u);
        tapId(main, R.id.group);
        tapId(main, R.id.add_fd_icon);
        sheet(R.id.rl_create_group);
        await("the new-group page", () -> top(main) instanceof CommunityAddGroupPage);
        return main;
    }

    public static void await(String what, AppDriver.Check check) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!check.ok()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            step();
        }
    }

    /** Lets replies land and delayed posts run for about the given time. */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    private static void step() throws InterruptedException {
        ShadowLooper.idleMainLooper();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
        Thread.sleep(15);
    }

    /**
     * Lays the window out (lists build their rows only in a layout pass): at the screen's own size
     * when the test asked for a tall screen (@Config qualifiers), else on a 720x4000 surface.
     */
    public static void layout(Activity a) {
        View decor = a.getWindow().getDecorView();
        int w = a.getResources().getDisplayMetrics().widthPixels;
        int h = a.getResources().getDisplayMetrics().heightPixels;
        if (h < 2000) {
            w = 720;
            h = 4000;
        }
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
    }

    public static List<String> texts(Activity a) {
        layout(a);
        return AppDriver.visibleTexts(a);
    }

    public static void awaitText(final Activity a, final String text) throws Exception {
        try {
            await("'" + text + "' on screen", new AppDriver.Check() {
                @Override
                public boolean ok() {
                    return find(a, text) != null;
                }
            });
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + "; shown: " + texts(a));
        }
    }

    public static void awaitGone(final Activity a, final String text) throws Exception {
        await("'" + text + "' gone", new AppDriver.Check() {
            @Override
            public boolean ok() {
                return find(a, text) == null;
            }
        });
    }

    /** The shown TextView whose text equals the given one, or null. */
    public static TextView find(Activity a, String text) {
        layout(a);
        List<TextView> all = new ArrayList<TextView>();
        collect(a.getWindow().getDecorView(), all);
        for (TextView tv : all) {
            if (tv.getText() != null && text.equals(tv.getText().toString().trim())) {
                return tv;
            }
        }
        return null;
    }

    private static void collect(View v, List<TextView> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            out.add((TextView) v);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    /** Taps what shows the text: a list row as its list does, else the view or its clickable parent. */
    public static void tap(Activity a, String text) throws Exception {
        awaitText(a, text);
        View v = find(a, text);
        View row = v;
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            if (row.isClickable() || row.hasOnClickListeners()) {
                row.performClick();
                settle(200);
                return;
            }
            row = (View) row.getParent();
        }
        if (row.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) row.getParent();
            int pos = list.getPositionForView(row);
            list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
        } else {
            v.performClick();
        }
        settle(200);
    }

    /** The list row (child of a list) that shows the text. */
    public static View rowOf(Activity a, String text) throws Exception {
        awaitText(a, text);
        View row = find(a, text);
        while (row.getParent() instanceof View && !(row.getParent() instanceof AdapterView)) {
            row = (View) row.getParent();
        }
        return row;
    }

    /** The text of the view with this id inside the row that shows the anchor text. */
    public static String inRow(Activity a, String anchor, int id) throws Exception {
        return ((TextView) rowOf(a, anchor).findViewById(id)).getText().toString();
    }

    /** Taps the view with this id inside the row that shows the anchor text. */
    public static void tapInRow(Activity a, String anchor, int id) throws Exception {
        rowOf(a, anchor).findViewById(id).performClick();
        settle(200);
    }

    /** Taps a view by id on the screen. */
    public static void tapId(Activity a, int id) throws Exception {
        layout(a);
        View v = shownById(a.getWindow().getDecorView(), id);
        if (v == null) {
            throw new AssertionError("no shown view " + a.getResources().getResourceEntryName(id));
        }
        if (!v.isEnabled()) {
            throw new AssertionError("disabled: " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        settle(200);
    }

    /** Scrolls every shown list to its last row, as a user swiping down to the newest does. */
    public static void scrollToEnd(Activity a) {
        layout(a);
        scroll(a.getWindow().getDecorView());
        layout(a);
    }

    private static void scroll(View v) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof android.widget.ListView && ((android.widget.ListView) v).getAdapter() != null) {
            android.widget.ListView lv = (android.widget.ListView) v;
            lv.setSelection(lv.getAdapter().getCount() - 1);
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                scroll(g.getChildAt(i));
            }
        }
    }

    /** Taps a row of the newest action sheet (a plain dialog) that has it. */
    public static void sheet(int row) throws Exception {
        java.util.List<android.app.Dialog> shown = org.robolectric.shadows.ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            View v = shown.get(i).findViewById(row);
            if (v != null) {
                v.performClick();
                settle(200);
                return;
            }
        }
        throw new AssertionError("no action sheet with that row");
    }

    /** Taps the view with this id in the page now shown (the first in layout order). */
    public static void tapOnPage(Activity a, int id) throws Exception {
        layout(a);
        View v = top(a).getView().findViewById(id);
        if (v == null) {
            throw new AssertionError("no view " + a.getResources().getResourceEntryName(id) + " on " + top(a));
        }
        if (!Accounts.shown(v)) {
            throw new AssertionError("not shown: " + a.getResources().getResourceEntryName(id));
        }
        v.performClick();
        settle(200);
    }

    /** The first shown view with this id (fragments hidden behind others are skipped). */
    public static View shownById(View root, int id) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = g.getChildCount() - 1; i >= 0; i--) {
                View f = shownById(g.getChildAt(i), id);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    /** The fragment now shown in the main container. */
    public static Fragment top(Activity a) {
        Fragment shown = null;
        for (Fragment f : a.getFragmentManager().getFragments()) {
            if (f.isVisible() && f.getId() == R.id.main_fragment) {
                shown = f;
            }
        }
        return shown;
    }
}
