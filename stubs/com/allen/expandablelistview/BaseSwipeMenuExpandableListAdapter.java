/*
 * Stand-in for com.allen.expandablelistview.BaseSwipeMenuExpandableListAdapter (served by no
 * registry): an expandable-list adapter whose rows carry a swipe menu. Subclasses give the content
 * views; this wraps each in a row with the menu that the list's creator fills, for the rows that
 * are swipable.
 */
package com.allen.expandablelistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

import com.baoyz.swipemenulistview.ContentViewWrapper;
import com.baoyz.swipemenulistview.SwipeMenu;

public abstract class BaseSwipeMenuExpandableListAdapter extends BaseExpandableListAdapter {

	private SwipeMenuExpandableListView listView;

	public abstract ContentViewWrapper getGroupViewAndReUsable(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent);

	public abstract ContentViewWrapper getChildViewAndReUsable(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent);

	public abstract boolean isGroupSwipable(int groupPosition);

	public abstract boolean isChildSwipable(int groupPosition, int childPosition);

	void attach(SwipeMenuExpandableListView listView) {
		this.listView = listView;
	}

	@Override
	public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		SwipeMenuRow row = convertView instanceof SwipeMenuRow ? (SwipeMenuRow) convertView : null;
		ContentViewWrapper wrapper = getGroupViewAndReUsable(groupPosition, isExpanded,
				row == null ? null : row.content, parent);
		return bind(row, wrapper, groupPosition, -1, isGroupSwipable(groupPosition),
				getGroupType(groupPosition), parent);
	}

	@Override
	public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		SwipeMenuRow row = convertView instanceof SwipeMenuRow ? (SwipeMenuRow) convertView : null;
		ContentViewWrapper wrapper = getChildViewAndReUsable(groupPosition, childPosition, isLastChild,
				row == null ? null : row.content, parent);
		return bind(row, wrapper, groupPosition, childPosition,
				isChildSwipable(groupPosition, childPosition),
				getChildType(groupPosition, childPosition), parent);
	}

	private View bind(SwipeMenuRow row, ContentViewWrapper wrapper, int groupPosition,
			int childPosition, boolean swipable, int viewType, ViewGroup parent) {
		SwipeMenuExpandableCreator creator = listView == null ? null : listView.getMenuCreator();
		boolean withMenu = swipable && creator != null;
		if (row == null || !wrapper.isReUsable() || wrapper.getView() != row.content
				|| (row.menu != null) != withMenu) {
			SwipeMenu menu = null;
			if (withMenu) {
				menu = new SwipeMenu(parent.getContext());
				menu.setViewType(viewType);
				if (childPosition < 0) {
					creator.createGroup(menu);
				} else {
					creator.createChild(menu);
				}
			}
			row = new SwipeMenuRow(parent.getContext(), wrapper.getView(), menu, listView);
		}
		row.closeMenu();
		row.groupPosition = groupPosition;
		row.childPosition = childPosition;
		return row;
	}
}
