/*
 * Stand-in for com.baoyz.swipemenulistview.ContentViewWrapper, from the copy of the swipe-menu
 * list library bundled with com.allen.expandablelistview (served by no registry): a row's content
 * view and whether it is the recycled view handed in (true) or a new one (false).
 */
package com.baoyz.swipemenulistview;

import android.view.View;

public class ContentViewWrapper {

	private final View view;
	private final boolean reUsable;

	public ContentViewWrapper(View view, boolean reUsable) {
		this.view = view;
		this.reUsable = reUsable;
	}

	public View getView() {
		return view;
	}

	public boolean isReUsable() {
		return reUsable;
	}
}
