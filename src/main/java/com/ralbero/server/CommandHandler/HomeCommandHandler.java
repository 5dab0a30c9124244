/*
 * Root page listing every handler; it has no store, so processUpdate clears _isDispatching itself,
 * since nothing calls onStateChanged for it.
 */
package com.ralbero.server.CommandHandler;

import android.content.Context;
import android.net.Uri;

public class HomeCommandHandler extends CommandHandler {
	public HomeCommandHandler(Context context, String path) {
		super(context, path);
	}
	
	@Override
	protected String getStoreName() {
		return "";
	}

	@Override
	protected String stateToHtml() {
		return "This is a home command handler, which handling nothing.";
	}

	@Override
	protected void processUpdate(Uri uri) {
		_isDispatching = false;
	}
}
