/*
 * Base type for Dispatcher handlers: construction registers the handler, and subclasses implement
 * processAction.
 */
package com.ralbero.flux.storehandler;

import android.content.Context;

import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;

public abstract class StoreHandler {
    protected Context _context;

    protected StoreHandler() {
        mount();
    }

    /**
     * Only the first non-null context is kept; later calls are ignored.
     */
    public final void setApplicationContext(Context context) {
        if (_context == null) {
            _context = context;
        }
    }

    public void mount() {
        Dispatcher.instance().mount(this);
    }

    public void unmount() {
        Dispatcher.instance().unmount(this);
    }

    public abstract boolean processAction(Action action, boolean forced);
}
