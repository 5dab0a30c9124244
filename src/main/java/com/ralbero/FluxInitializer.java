/*
 * Passes one application context to the flux Dispatcher, then to each store singleton and its
 * matching handler, all fetched through their static instance() accessors, in one static call. The
 * order runs dispatcher first, then store before handler for each pair, and ends with
 * DeviceTriggerHandler, which has no store of its own in this list.
 */
package com.ralbero;

import android.content.Context;

import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.DevicePairingStore;
import com.ralbero.flux.store.NavigationMenuStore;
import com.ralbero.flux.store.ProductFavorStore;
import com.ralbero.flux.store.UserStore;
import com.ralbero.flux.storehandler.DevicePairingStoreHandler;
import com.ralbero.flux.storehandler.DeviceTriggerHandler;
import com.ralbero.flux.storehandler.NavigationMenuStoreHandler;
import com.ralbero.flux.storehandler.ProductFavorStoreHandler;
import com.ralbero.flux.storehandler.UserStoreHandler;

public class FluxInitializer {
	public static void initServices(Context context){
		// The dispatcher receives the context before any store or handler does.
		Dispatcher.instance().setApplicationContext(context);

		NavigationMenuStore.instance().setApplicationContext(context);
		NavigationMenuStoreHandler.instance().setApplicationContext(context);

		UserStore.instance().setApplicationContext(context);
		UserStoreHandler.instance().setApplicationContext(context);

		DevicePairingStore.instance().setApplicationContext(context);
		DevicePairingStoreHandler.instance().setApplicationContext(context);

		ProductFavorStore.instance().setApplicationContext(context);
		ProductFavorStoreHandler.instance().setApplicationContext(context);
		DeviceTriggerHandler.instance().setApplicationContext(context);
	}
}
