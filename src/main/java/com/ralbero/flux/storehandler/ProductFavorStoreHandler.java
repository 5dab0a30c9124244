/*
 * Copies product-favor settings (type, target server and language) from an UPDATE action into
 * ProductFavorStore and commits it. The Dispatcher reaches it through the singleton, which
 * registers itself on construction. Each key is optional and is set on its own.
 */
package com.ralbero.flux.storehandler;

import com.ralbero.flux.Action;
import com.ralbero.flux.store.ProductFavorStore;

public class ProductFavorStoreHandler extends StoreHandler {
    private static ProductFavorStoreHandler _instance = null;

    private ProductFavorStoreHandler() {
        super();
    }

    public synchronized static ProductFavorStoreHandler instance() {
        if (ProductFavorStoreHandler._instance == null) {
            ProductFavorStoreHandler._instance = new ProductFavorStoreHandler();
        }
        return ProductFavorStoreHandler._instance;
    }

    @Override
    public boolean processAction(Action action, boolean forced) {
        boolean handled = true;
        switch (action.actionType()) {
            case UPDATE:
                // Absent keys leave the stored value unchanged; a value of the wrong type throws
                // ClassCastException on the cast.
                if (action.hasData("ProductFavorStore_Type")) {
                    ProductFavorStore.instance()
                            .setType((ProductFavorStore.Type) action
                                    .getData("ProductFavorStore_Type"));
                }
                if (action.hasData("ProductFavorStore_Target_Server")) {
                    ProductFavorStore.instance()
                            .setTargetServer((ProductFavorStore.Target) action
                                    .getData("ProductFavorStore_Target_Server"));
                }
                if (action.hasData("ProductFavorStore_Language")) {
                    ProductFavorStore.instance()
                            .setLanguage((String)action
                                    .getData("ProductFavorStore_Language"));
                }
                break;
            default:
                handled = false;
                break;
        }
        // Commit runs for every action, so actions this handler does not handle still commit the
        // store.
        ProductFavorStore.instance().commit();
        return handled;
    }
}
