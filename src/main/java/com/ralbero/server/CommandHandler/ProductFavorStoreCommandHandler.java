/*
 * Debug form for ProductFavorStore with three selects: type, target server and language. Each one
 * preselects the store's current value. processUpdate turns the submitted values back into a Type,
 * a Target and a raw language string, and dispatches them in one UPDATE action.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;

import com.ralbero.flux.Action;
import com.ralbero.flux.Dispatcher;
import com.ralbero.flux.store.ProductFavorStore;

public class ProductFavorStoreCommandHandler extends CommandHandler {	
	public ProductFavorStoreCommandHandler(Context context, String path) {
		super(context, path);
		
		ProductFavorStore.instance().subscribe(this);
	}
	
	@Override
	protected String getStoreName() {
		return "Product Favor Store";
	}
	
	@Override
	protected void processUpdate(final Uri uri) {
		Action action = new Action(Action.ActionType.UPDATE);
		
		action.addData("force_update", true);
		// Type round-trips through its integer value(), while Target is read back with fromString
		// from the text that value() printed into the option.
		action.addData("ProductFavorStore_Type", ProductFavorStore.Type.fromInt(Integer.parseInt(uri.getQueryParameter("type"))));
		action.addData("ProductFavorStore_Target_Server", ProductFavorStore.Target.fromString(uri.getQueryParameter("target_server")));
		// The language code is passed as the raw string, e.g. "zh_HK", without conversion.
		action.addData("ProductFavorStore_Language", uri.getQueryParameter("language"));
		
		Dispatcher.instance().dispatch(action);
	}

	@Override
	protected String stateToHtml() {
		String html = "";
		
		// type
		html += "Type: <select name='type'>";
			ProductFavorStore.Type[] types = ProductFavorStore.Type.values();
			for(int i = 0; i < types.length; i++) {
				html += "<option value='" + types[i].value() + "'";
				if(ProductFavorStore.instance().getType() == types[i]) {
					html += " selected='selected'";
				}
				html += ">" + types[i].toString() + "</option>";
			}
		html += "</select></br>";
		// target
		html += "Target: <select name='target_server'>";
			ProductFavorStore.Target[] targets = ProductFavorStore.Target.values();
			for(int i = 0; i < targets.length; i++) {
				html += "<option value='" + targets[i].value() + "'";
				if(ProductFavorStore.instance().getTargetServer() == targets[i]) {
					html += " selected='selected'";
				}
				html += ">" + targets[i].toString() + "</option>";
			}
		html += "</select></br>";
		// language
		html += "Language: <select name='language'>";
			// This list is fixed. If the store's language is not in it, no option is preselected,
			// the browser shows "en" first, and a plain submit then sends "en".
			String[] languages = {
				"en",
				"zh_CN",
				"zh_HK"
			};
			for(int i = 0; i < languages.length; i++) {
				html += "<option value='" + languages[i] + "'";
				// equals is called on getLanguage(), so the store must not return null here.
				if(ProductFavorStore.instance().getLanguage().equals(languages[i])) {
					html += " selected='selected'";
				}
				html += ">" + languages[i] + "</option>";
			}
		html += "</select></br>";
		
		return html;
	}
}
