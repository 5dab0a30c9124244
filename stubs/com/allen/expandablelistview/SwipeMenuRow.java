/*
 * Part of the stand-in for com.allen.expandablelistview (served by no registry): a list row, the
 * adapter's content view followed by its swipe menu's buttons, which show while the row is open.
 */
package com.allen.expandablelistview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuItem;

/**
 * Unlike the library, whose row slides its content aside to uncover the menu, this row has no
 * swipe handling: openMenu and closeMenu only show or hide the button strip beside the content,
 * which narrows to make room.
 */
class SwipeMenuRow extends LinearLayout {

	final View content;
	final SwipeMenu menu;
	private final LinearLayout menuView;
	int groupPosition;
	int childPosition;

	SwipeMenuRow(Context context, View content, SwipeMenu menu, final SwipeMenuExpandableListView list) {
		super(context);
		this.content = content;
		this.menu = menu;
		setOrientation(HORIZONTAL);
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		addView(content, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
		menuView = new LinearLayout(context);
		menuView.setVisibility(GONE);
		if (menu != null) {
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				ImageView button = new ImageView(context);
				button.setBackground(item.getBackground());
				if (item.getIcon() != 0) {
					button.setImageResource(item.getIcon());
				}
				button.setScaleType(ImageView.ScaleType.CENTER);
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						list.onMenuItemClick(SwipeMenuRow.this, index);
					}
				});
				menuView.addView(button, new LayoutParams(item.getWidth() > 0 ? item.getWidth()
						: LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
			}
		}
		addView(menuView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
	}

	boolean hasMenu() {
		return menu != null && !menu.getMenuItems().isEmpty();
	}

	boolean isOpen() {
		return menuView.getVisibility() == VISIBLE;
	}

	void openMenu() {
		if (hasMenu()) {
			menuView.setVisibility(VISIBLE);
		}
	}

	void closeMenu() {
		menuView.setVisibility(GONE);
	}
}
