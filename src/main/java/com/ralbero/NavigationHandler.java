/*
 * Singleton that, on first receiving a context, builds a fixed list of eight navigation tabs, each
 * pairing a string resource for its name with a drawable for its icon. getTabs hands out that
 * list, which stays empty until setApplicationContext has run.
 */
package com.ralbero;

import android.content.Context;
import android.support.annotation.NonNull;

import java.util.ArrayList;

public class NavigationHandler {
	private static NavigationHandler _instance = null;

	private Context _context = null;

	private ArrayList<Tab> _tabs = new ArrayList<Tab>();

	private NavigationHandler(){
	}

	public static synchronized NavigationHandler instance() {
		if (_instance == null) {
			_instance = new NavigationHandler();
		}
		return _instance;
	}

	public void setApplicationContext(Context context) {
		// Later calls skip this block, so the tabs are added only once and never duplicated.
		if (_context == null) {
			_context = context;

			_tabs.add(new Tab(_context, R.string.sm_walking, R.drawable.icon_walking));
			_tabs.add(new Tab(_context, R.string.amap_main_title, R.drawable.icon_route));
			_tabs.add(new Tab(_context, R.string.sm_sleeping, R.drawable.icon_sleeping));
			_tabs.add(new Tab(_context, R.string.sm_ekg, R.drawable.icon_health));
			_tabs.add(new Tab(_context, R.string.sm_community, R.drawable.icon_community));
			_tabs.add(new Tab(_context, R.string.sm_wristbancd, R.drawable.icon_wristband));
			_tabs.add(new Tab(_context, R.string.sm_alarm, R.drawable.icon_alarm));
			_tabs.add(new Tab(_context, R.string.sm_setting, R.drawable.icon_setting));
		}
	}

	/**
	 * Returns the internal list itself, so a caller that modifies it changes the tabs every other
	 * caller sees.
	 */
	public ArrayList<Tab> getTabs() {
		return _tabs;
	}

	public static class Tab {
		private Context _context = null;
		private int _nameResourceId = -1;
		private String _name = null;
		private int _iconResourceId = -1;

		public Tab(@NonNull Context context, int nameResourceId, int iconResourceId){
			_context = context;
			_nameResourceId = nameResourceId;
			_iconResourceId = iconResourceId;
		}

		public Tab(@NonNull Context context, String name, int iconResourceId){
			_context = context;
			_name = name;
			_iconResourceId = iconResourceId;
		}

		public String getName(){
			// A name given directly wins; otherwise the string resource is looked up through the
			// stored context on every call.
			return _name != null ? _name : _context.getString(_nameResourceId);
		}

		public int getIcon(){
			return _iconResourceId;
		}
	}
}
