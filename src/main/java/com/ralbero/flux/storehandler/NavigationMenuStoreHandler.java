/*
 * Applies navigation-menu state changes from UPDATE actions to NavigationMenuStore, then commits.
 * Without the forced flag, the state may only keep or raise its numeric value.
 */
package com.ralbero.flux.storehandler;

import com.ralbero.flux.Action;
import com.ralbero.flux.store.NavigationMenuStore;

public class NavigationMenuStoreHandler extends StoreHandler {
    private static NavigationMenuStoreHandler _instance = null;

    private NavigationMenuStoreHandler() {
        super();
    }

    public synchronized static NavigationMenuStoreHandler instance() {
        if (NavigationMenuStoreHandler._instance == null) {
            NavigationMenuStoreHandler._instance = new NavigationMenuStoreHandler();
        }
        return NavigationMenuStoreHandler._instance;
    }

    @Override
    public boolean processAction(Action action, boolean forced) {
        boolean handled = true;
        switch (action.actionType()) {
            case UPDATE:
                if (action.hasData("NavigationMenuStore_State")) {
                    NavigationMenuStore.State newState =
                            (NavigationMenuStore.State)action.getData("NavigationMenuStore_State");
                    // Example: stored value 2, new value 1 is ignored unless forced; new value 2
                    // or 3 is applied. A wrong-typed value throws ClassCastException.
                    if (forced || newState.value() >= NavigationMenuStore.instance().getState().value()) {
                        NavigationMenuStore.instance().setState(newState);
                    }
                }
                break;
            default:
                handled = false;
                break;
        }
        // Commit runs for every action, even when the state was left unchanged.
        NavigationMenuStore.instance().commit();
        return handled;
    }
}
