/*
 * Stand-in for com.allen.expandablelistview.SwipeMenuExpandableListView (served by no registry):
 * an ExpandableListView whose swipable rows open their menu when swiped left and close it when
 * swiped right; a click on a menu button reaches the OnMenuItemClickListenerForExpandable with the
 * row's group and child position (child -1 for a group row), and the row closes unless the
 * listener returns true.
 */
package com.allen.expandablelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.baoyz.swipemenulistview.SwipeMenu;

/**
 * A row's menu appears or disappears all at once when the finger lifts after a sideways move past
 * the touch slop. In SwipeMenuListView the menu instead slides with the drag and then settles open
 * or shut.
 */
public class SwipeMenuExpandableListView extends ExpandableListView {

	public interface OnMenuItemClickListenerForExpandable {
		boolean onMenuItemClick(int groupPosition, int childPosition, SwipeMenu menu, int index);
	}

	private SwipeMenuExpandableCreator menuCreator;
	private OnMenuItemClickListenerForExpandable onMenuItemClickListener;
	private final int touchSlop;
	private float downX;
	private float downY;
	private SwipeMenuRow touchRow;
	private boolean swiping;

	public SwipeMenuExpandableListView(Context context) {
		super(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public SwipeMenuExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuExpandableCreator creator) {
		menuCreator = creator;
	}

	SwipeMenuExpandableCreator getMenuCreator() {
		return menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListenerForExpandable listener) {
		onMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ExpandableListAdapter adapter) {
		if (adapter instanceof BaseSwipeMenuExpandableListAdapter) {
			((BaseSwipeMenuExpandableListAdapter) adapter).attach(this);
		}
		super.setAdapter(adapter);
	}

	void onMenuItemClick(SwipeMenuRow row, int index) {
		boolean keepOpen = onMenuItemClickListener != null && onMenuItemClickListener.onMenuItemClick(
				row.groupPosition, row.childPosition, row.menu, index);
		if (!keepOpen) {
			row.closeMenu();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			swiping = false;
			View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
			touchRow = v instanceof SwipeMenuRow ? (SwipeMenuRow) v : null;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = ev.getX() - downX;
			if (!swiping && touchRow != null && touchRow.hasMenu() && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(ev.getY() - downY)) {
				swiping = true;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			if (swiping) {
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (swiping) {
				swiping = false;
				if (ev.getX() < downX) {
					for (int i = 0; i < getChildCount(); i++) {
						if (getChildAt(i) instanceof SwipeMenuRow) {
							((SwipeMenuRow) getChildAt(i)).closeMenu();
						}
					}
					touchRow.openMenu();
				} else {
					touchRow.closeMenu();
				}
				return true;
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
