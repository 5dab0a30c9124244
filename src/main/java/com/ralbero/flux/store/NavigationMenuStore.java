/*
 * Singleton store for the navigation menu's mode, which decides which titles and icons the menu
 * gets. The mode is kept as an int code through PrefsHandler: the constructor loads it after
 * reset, and setState writes it back. getTitles and getIcons build parallel lists for the current
 * mode. Position 0 holds the user name and icon 0, so index i in one list matches index i in the
 * other. Inapp gives seven entries, while DaoPaired and QiPaired give the same nine.
 */
package com.ralbero.flux.store;

import android.content.Context;
import android.content.SharedPreferences;

import com.cedarsoftware.util.DeepEquals;
import com.ralbero.PrefsHandler;
import com.ralbero.R;

import java.util.ArrayList;

public class NavigationMenuStore extends Store {
    public static final String STORE_DATA_STATE = "NavigationMenuStore_State";

    private static NavigationMenuStore _instance = null;
        /**
         * Starts as Inapp and is replaced in the constructor by the stored code.
         */
        private State _state = State.Inapp;

    private NavigationMenuStore() {
        // reset sets Inapp, then the next line replaces it with the persisted code; an unknown
        // code still ends as Inapp through State.fromInt.
        reset();

        // Init value
        _state = State.fromInt(PrefsHandler.instance().getUserPairState());
    }

    public static synchronized NavigationMenuStore instance() {
        if (_instance == null) {
            _instance = new NavigationMenuStore();
        }

        return _instance;
    }

    public State getState() {
        return _state;
    }

    public void setState(State state) {
        _state = state;
        // Persisting the code lets a newly built instance start in the same mode.
        PrefsHandler.instance().setUserPairState(state.value());
    }

    /**
     * Every title comes from a string resource except the first, which is the username from the
     * login preferences file or empty if none is stored. The call needs the inherited _context to
     * be set.
     */
    public ArrayList<String> getTitles() {
        SharedPreferences pref = _context.getSharedPreferences("login", Context.MODE_PRIVATE);
        ArrayList<String> titles = new ArrayList<>();
        ArrayList<Integer> icons = new ArrayList<>();

        icons.add(0);

        switch (getState()) {
            case Inapp:
                titles.add(pref.getString("username", ""));
                titles.add(_context.getString(R.string.sm_walking));
                titles.add(_context.getString(R.string.amap_main_title));
                titles.add(_context.getString(R.string.sm_ekg));
                titles.add(_context.getString(R.string.sm_community));
                titles.add(_context.getString(R.string.sm_wristbancd));
                titles.add(_context.getString(R.string.sm_setting));
                break;

            // DaoPaired and QiPaired both add sleeping and alarm entries to the Inapp list, giving
            // nine titles instead of seven.
            case DaoPaired:
                titles.add(pref.getString("username", ""));
                titles.add(_context.getString(R.string.sm_walking));
                titles.add(_context.getString(R.string.amap_main_title));
                titles.add(_context.getString(R.string.sm_sleeping));
                titles.add(_context.getString(R.string.sm_ekg));
                titles.add(_context.getString(R.string.sm_community));
                titles.add(_context.getString(R.string.sm_wristbancd));
                titles.add(_context.getString(R.string.sm_alarm));
                titles.add(_context.getString(R.string.sm_setting));
                break;

            case QiPaired:
                titles.add(pref.getString("username", ""));
                titles.add(_context.getString(R.string.sm_walking));
                titles.add(_context.getString(R.string.amap_main_title));
                titles.add(_context.getString(R.string.sm_sleeping));
                titles.add(_context.getString(R.string.sm_ekg));
                titles.add(_context.getString(R.string.sm_community));
                titles.add(_context.getString(R.string.sm_wristbancd));
                titles.add(_context.getString(R.string.sm_alarm));
                titles.add(_context.getString(R.string.sm_setting));
                break;
        }

        return titles;
    }

    /**
     * Starts with 0 as a placeholder so the icons line up with the titles, whose first entry is
     * the username; in Inapp, for example, index 3 holds the health icon and the ekg title.
     */
    public ArrayList<Integer> getIcons() {
        ArrayList<Integer> icons = new ArrayList<>();
        icons.add(0);

        switch (getState()) {
            case Inapp:
                icons.add(R.drawable.icon_walking);
                icons.add(R.drawable.icon_route);
                icons.add(R.drawable.icon_health);
                icons.add(R.drawable.icon_community);
                icons.add(R.drawable.icon_wristband);
                icons.add(R.drawable.icon_setting);
                break;

            // Adding an entry here without the matching title in getTitles shifts every later
            // title-icon pair by one.
            case DaoPaired:
                icons.add(R.drawable.icon_walking);
                icons.add(R.drawable.icon_route);
                icons.add(R.drawable.icon_sleeping);
                icons.add(R.drawable.icon_health);
                icons.add(R.drawable.icon_community);
                icons.add(R.drawable.icon_wristband);
                icons.add(R.drawable.icon_alarm);
                icons.add(R.drawable.icon_setting);
                break;

            case QiPaired:
                icons.add(R.drawable.icon_walking);
                icons.add(R.drawable.icon_route);
                icons.add(R.drawable.icon_sleeping);
                icons.add(R.drawable.icon_health);
                icons.add(R.drawable.icon_community);
                icons.add(R.drawable.icon_wristband);
                icons.add(R.drawable.icon_alarm);
                icons.add(R.drawable.icon_setting);
                break;
        }

        return icons;
    }

    @Override
    public void reset() {
        // Leaves the preferences untouched, so the persisted mode outlives a reset and is read
        // back only by the constructor.
        _state = State.Inapp;
    }

    @Override
    public String getStoreName() {
        return NavigationMenuStore.class.getSimpleName();
    }

    @Override
    public NavigationMenuStore clone() {
        return (NavigationMenuStore)super.clone();
    }

    /**
     * Overload of Object.equals for this store type; it compares fields through DeepEquals.
     */
    public boolean equals(NavigationMenuStore store) {
        return DeepEquals.deepEquals(this, store);
    }

    /**
     * Returns false when the first argument is null.
     */
    public static boolean equals(NavigationMenuStore store, NavigationMenuStore anotherStore) {
        return store != null ? store.equals(anotherStore) : false;
    }

    public static enum State {
        Inapp(0),
        DaoPaired(1),
        QiPaired(2);

        private int _index = 0;

        private State(int index) {
            _index = index;
        }

        public int value() {
            return _index;
        }

        /**
         * Unknown codes fall back to Inapp; for example, 2 gives QiPaired and 5 gives Inapp.
         */
        public static State fromInt(int value) {
            State states[] = State.values();
            for (int i = 0; i < states.length; i++) {
                if (states[i].value() == value) {
                    return states[i];
                }
            }

            return Inapp;
        }
    }
}
