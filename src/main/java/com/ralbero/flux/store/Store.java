package com.ralbero.flux.store;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Basics of the Store of Flux
 */
public abstract class Store implements Cloneable, Serializable {

    public static final String STORE_DATA_FORCE_UPDATE = "force_update";

    /**
     * State change interface for subscribers
     */
    public interface StateChangeListener {
        void onStateChanged();
    }

    protected Context _context = null;
    private ArrayList<StateChangeListener> _listeners = new ArrayList<>();

    protected Store() {}

    /**
     * Application level context, only set once
     * @param context application level context
     */
    public void setApplicationContext(Context context) {
         if(_context == null)
             _context = context;
    }

    /**
     * Subscribe for state change events
     * @param listener the listener to notify
     */
    public void subscribe(@NonNull StateChangeListener listener) {
        // A listener is held once, so it gets one callback per commit however often it subscribes.
        if(!_listeners.contains(listener))
            _listeners.add(listener);
    }

    public void unsubscribe(@NonNull StateChangeListener listener) {
        if(_listeners.contains(listener))
            _listeners.remove(listener);
    }

    /**
     * Commit state changes, and notify all the subscribers
     */
    public void commit() {

        // Listeners run later on the main thread, not inside commit, and see the list as it stands
        // at that time.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The size is read on every pass, so a listener subscribed during notification is
                // also called.
                for (int i = 0; i < _listeners.size(); ++i) {
                    if (_listeners.get(i) != null) {
                        _listeners.get(i).onStateChanged();
                    }
                }
            }
        });

    }

    /**
     * reset to default values
     */
    public abstract void reset();

    /**
     * retrieve name of this store
     */
    public abstract String getStoreName();

    /**
     * clone
     */
    @Override
    public Object clone() {
        Object clone;
        try
        {
            clone = super.clone();
        } catch ( CloneNotSupportedException e ) {
            // Store implements Cloneable, so this branch is not expected; it would return this
            // instance instead of a copy.
            clone = this; // Won't really happen
        }
        return clone;
    }
}
