/*
 * Debug form for NavigationMenuStore with a single select for its State. The current state is
 * preselected. On submit, the chosen value() goes back through State.fromInt and is dispatched as
 * an UPDATE action.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;

import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.NavigationMenuStore;

public class NavigationMenuStoreCommandHandler extends CommandHandler {

	public NavigationMenuStoreCommandHandler(Context context, String path) {
		super(context, path);
		
		// Needed so onStateChanged ends the wait in handle() once the dispatch reaches the store.
		NavigationMenuStore.instance().subscribe(this);
	}

	@Override
	protected String getStoreName() {
		return NavigationMenuStore.class.getSimpleName();
	}

	@Override
	protected String stateToHtml() {
		String html = "";
		
		// state
		html += "State: <select name='state'>";
		NavigationMenuStore.State[] states = NavigationMenuStore.State.values();
		for(int i = 0; i < states.length; i++) {
			html += "<option value='" + states[i].value() + "'";
			if(NavigationMenuStore.instance().getState() == states[i]) {
				html += " selected='selected'";
			}
			html += ">" + states[i].toString() + "</option>";
		}
		html += "</select>";
		
		return html;
	}

	@Override
	protected void processUpdate(final Uri uri) {
		Action action = new Action(Action.ActionType.UPDATE);
		
		action.addData("force_update", true);
		// A missing "state" parameter makes parseInt throw on the main thread, and no action is
		// dispatched.
		action.addData("NavigationMenuStore_State", NavigationMenuStore.State.fromInt(Integer.parseInt(uri.getQueryParameter("state"))));
		
		Dispatcher.instance().dispatch(action);
	}
}
