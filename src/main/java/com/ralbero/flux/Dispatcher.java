/*
 * Process-wide singleton that delivers actions to store handlers one at a time, in the order they
 * arrive. dispatch queues an action and, if nothing is running, starts an AsyncTask for the head
 * of the queue. When that task ends, finishTask removes the head and starts the next action, and
 * _lock guards the queue and the _dispatching flag together. Handlers register per ActionType
 * through mount, which probes each type by calling processAction with a data-less action and
 * false. The background task then runs every handler registered for the action's type.
 */
package com.ralbero.flux;

import android.content.Context;
import android.os.AsyncTask;

import com.crashlytics.android.Crashlytics;
import com.ralbero.flux.Action.ActionType;
import com.ralbero.flux.storehandler.StoreHandler;
import com.pelraro.libcore.Logger;

import java.util.ArrayList;
import java.util.HashMap;

public class Dispatcher {
    private static Dispatcher _instance = null;
    private Context _context = null;
    /**
     * Holds one list per ActionType, created in the constructor so that get never returns null. It
     * is locked on itself, apart from the queue lock.
     */
    private HashMap<ActionType, ArrayList<StoreHandler>> _mountedStoreHandlers = new HashMap<>();
    private final Object _lock = new Object();
    private ArrayList<Action> _actionQueue = new ArrayList<>();
    /**
     * True from the moment a task starts until the queue is empty; it stops dispatch from starting
     * a second task while one is running.
     */
    private boolean _dispatching = false;

    private Dispatcher() {
        for (int i = 0; i < ActionType.values().length; i++) {
            _mountedStoreHandlers.put(ActionType.values()[i], new ArrayList<StoreHandler>());
        }
    }

    public static synchronized Dispatcher instance() {
        if (_instance == null) {
            _instance = new Dispatcher();
        }

        return _instance;
    }

    public void setApplicationContext(Context context) {
        if (_context == null) {
            _context = context;
        }
    }

    public void dispatch(Action action) {
        synchronized (_lock) {
            _actionQueue.add(action);

            if (!_dispatching) {
                _dispatching = true;
                processActionQueue();
            }
        }
    }

    public void mount(StoreHandler storeHandler) {
        for (int i = 0; i < ActionType.values().length; i++) {
            // A handler is mounted only for the types whose probe returns true, and the contains
            // check keeps it from being added twice.
            if (storeHandler.processAction(new Action(ActionType.values()[i]), false)) {
                synchronized (_mountedStoreHandlers) {
                    if (!_mountedStoreHandlers.get(ActionType.values()[i]).contains(storeHandler)) {
                        _mountedStoreHandlers.get(ActionType.values()[i]).add(storeHandler);
                    }
                }
            }
        }
    }

    public void unmount(StoreHandler storeHandler) {
        for (int i = 0; i < ActionType.values().length; i++) {
            if (storeHandler.processAction(new Action(ActionType.values()[i]), false)) {
                synchronized (_mountedStoreHandlers) {
                    if (_mountedStoreHandlers.get(ActionType.values()[i]).contains(storeHandler)) {
                        _mountedStoreHandlers.get(ActionType.values()[i]).remove(storeHandler);
                    }
                }
            }
        }
    }

    private void processActionQueue() {
        DispatchEventTask task = new DispatchEventTask();
        // Always runs the head of the queue; the action stays queued until finishTask removes it.
        task.execute(_actionQueue.get(0));
    }

    private class DispatchEventTask extends AsyncTask<Action, Void, Void> {
        @Override
        protected Void doInBackground(Action... actions) {
            ArrayList<StoreHandler> handlers;
            synchronized (_mountedStoreHandlers) {
                // Copies the handler list under its lock, so a mount or unmount during delivery
                // does not change this loop.
                handlers = new ArrayList<>(_mountedStoreHandlers.get(actions[0].actionType()));
            }
            for (int i = 0; i < handlers.size(); i++) {
                boolean update = false;
                // force_update is read from the action data and defaults to false; an action
                // carrying force_update true makes every handler receive update true.
                if (actions[0].getData("force_update") != null) {
                    update = (boolean) actions[0].getData("force_update");
                }

                try {
                    handlers.get(i).processAction(actions[0], update);
                } catch (Exception err) {
                    Logger.error(err);
                    Crashlytics.logException(err);
                }
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);

            finishTask();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();

            finishTask();
        }

        @Override
        protected void onCancelled(Void v) {
            super.onCancelled(v);

            finishTask();
        }

        /**
         * Runs when a task ends, removing the finished head and then either starting the next
         * queued action or clearing _dispatching so the next dispatch starts a task.
         */
        private void finishTask() {
            synchronized (_lock) {
                _actionQueue.remove(0);

                if (_actionQueue.size() > 0) {
                    processActionQueue();
                } else {
                    _dispatching = false;
                }
            }
        }
    }
}
