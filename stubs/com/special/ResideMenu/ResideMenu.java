/*
 * Stand-in for the app's customised ResideMenu library class com.special.ResideMenu.ResideMenu
 * (served by no registry). The side menu of the main screen: attached to an activity it wraps the
 * activity's content; its left rows are the app's navigation menu (titles and icons of
 * NavigationMenuStore, rebuilt when that store's state changes), each row tagged with its index.
 * openMenu shows the rows and shrinks the content aside; a tap on the content closes it again; a
 * click on a row reaches the listener set with setOnMenuClickListener. There is no swipe gesture.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ralbero.flux.store.NavigationMenuStore;
import com.ralbero.flux.store.Store;

import java.util.ArrayList;
import java.util.List;

public class ResideMenu extends FrameLayout implements Store.StateChangeListener {

	public static final int DIRECTION_LEFT = 0;
	public static final int DIRECTION_RIGHT = 1;

	private final List<ResideMenuItem> leftItems = new ArrayList<ResideMenuItem>();
	private final List<ResideMenuItem> rightItems = new ArrayList<ResideMenuItem>();
	private final LinearLayout leftList;
	private final LinearLayout rightList;
	private final ScrollView leftScroll;
	private final ScrollView rightScroll;
	private View content;
	private View.OnClickListener menuClickListener;
	private boolean opened = false;
	private float scaleValue = 0.5f;
	private boolean shadowVisible = true;
	private boolean main = true;
	private boolean closingTap = false;

	private final View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (menuClickListener != null) {
				menuClickListener.onClick(v);
			}
		}
	};

	public ResideMenu(Context context) {
		super(context);
		leftList = new LinearLayout(context);
		leftList.setOrientation(LinearLayout.VERTICAL);
		leftScroll = new ScrollView(context);
		leftScroll.addView(leftList);
		leftScroll.setVisibility(GONE);
		addView(leftScroll, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
		rightList = new LinearLayout(context);
		rightList.setOrientation(LinearLayout.VERTICAL);
		rightScroll = new ScrollView(context);
		rightScroll.addView(rightList);
		rightScroll.setVisibility(GONE);
		LayoutParams rp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		rp.gravity = android.view.Gravity.RIGHT;
		addView(rightScroll, rp);
	}

	/** Moves the activity's content into this menu and puts the menu in its place. */
	public void attachToActivity(Activity activity) {
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		content = decor.getChildAt(0);
		if (content != null) {
			decor.removeView(content);
			addView(content);
		}
		decor.addView(this, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void addMenuItem(ResideMenuItem item, int direction) {
		item.setOnClickListener(itemClick);
		if (direction == DIRECTION_RIGHT) {
			rightItems.add(item);
			rightList.addView(item);
		} else {
			leftItems.add(item);
			leftList.addView(item);
		}
	}

	public List<ResideMenuItem> getMenuItems(int direction) {
		return direction == DIRECTION_RIGHT ? rightItems : leftItems;
	}

	/** The left row at index, or null. */
	public ResideMenuItem getMenuItem(int index) {
		return index >= 0 && index < leftItems.size() ? leftItems.get(index) : null;
	}

	public void setOnMenuClickListener(View.OnClickListener listener) {
		menuClickListener = listener;
	}

	public void openMenu(int direction) {
		opened = true;
		leftScroll.setVisibility(direction == DIRECTION_RIGHT ? GONE : VISIBLE);
		rightScroll.setVisibility(direction == DIRECTION_RIGHT ? VISIBLE : GONE);
		if (content != null) {
			content.setScaleX(scaleValue);
			content.setScaleY(scaleValue);
			// the shrunk content's near edge moves to 60% of the width, the rows show beside it
			float shift = getWidth() * 0.6f - getWidth() * (1f - scaleValue) / 2f;
			content.setTranslationX(direction == DIRECTION_RIGHT ? -shift : shift);
			content.setAlpha(shadowVisible ? 0.8f : 1f);
			bringChildToFront(direction == DIRECTION_RIGHT ? rightScroll : leftScroll);
		}
	}

	public void closeMenu() {
		opened = false;
		leftScroll.setVisibility(GONE);
		rightScroll.setVisibility(GONE);
		if (content != null) {
			content.setScaleX(1f);
			content.setScaleY(1f);
			content.setTranslationX(0f);
			content.setAlpha(1f);
			bringChildToFront(content);
		}
	}

	public boolean isOpened() {
		return opened;
	}

	/** A tap on the shrunk content closes the open menu; other touches pass on as usual. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			closingTap = false;
			if (opened && content != null) {
				Rect hit = new Rect();
				content.getHitRect(hit);
				closingTap = hit.contains((int) ev.getX(), (int) ev.getY());
			}
		}
		if (closingTap) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				closingTap = false;
				closeMenu();
			}
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	/** There is no swipe gesture, so no views are kept out of one. */
	public void clearIgnoredViewList() {
	}

	public void setBackground(int resId) {
		setBackgroundResource(resId);
	}

	public void setScaleValue(float scaleValue) {
		this.scaleValue = scaleValue;
	}

	public void setShadowVisible(boolean visible) {
		shadowVisible = visible;
	}

	/** Customised: whether the main page is showing; kept, the menu looks the same on every page. */
	public void isMain(boolean isMain) {
		main = isMain;
	}

	/** Customised: rebuilds the rows when NavigationMenuStore's menu differs from the shown one. */
	@Override
	public void onStateChanged() {
		ArrayList<String> titles = store().getTitles();
		boolean same = titles.size() == leftItems.size();
		for (int i = 0; same && i < titles.size(); i++) {
			same = titles.get(i).equals(leftItems.get(i).getTitle());
		}
		if (!same) {
			reloadList();
		}
	}

	/** Customised: shows the profile row (row 0, the user's name) as the store now has it. */
	public void reloadProfile() {
		ArrayList<String> titles = store().getTitles();
		if (!titles.isEmpty() && !leftItems.isEmpty()) {
			leftItems.get(0).setTitle(titles.get(0));
		}
	}

	/** Customised: rebuilds the left rows from NavigationMenuStore, keeping the selected row. */
	public void reloadList() {
		NavigationMenuStore store = store();
		ArrayList<String> titles = store.getTitles();
		ArrayList<Integer> icons = store.getIcons();
		int selected = -1;
		for (int i = 0; i < leftItems.size(); i++) {
			if (leftItems.get(i).isSelected()) {
				selected = i;
			}
		}
		leftItems.clear();
		leftList.removeAllViews();
		for (int i = 0; i < titles.size(); i++) {
			ResideMenuItem item = new ResideMenuItem(getContext(),
					i < icons.size() ? icons.get(i) : 0, titles.get(i));
			item.setTag(i);
			item.setSelected(i == selected);
			addMenuItem(item, DIRECTION_LEFT);
		}
	}

	private NavigationMenuStore store() {
		NavigationMenuStore store = NavigationMenuStore.instance();
		store.setApplicationContext(getContext().getApplicationContext());
		return store;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		store().subscribe(this);
	}

	@Override
	protected void onDetachedFromWindow() {
		store().unsubscribe(this);
		super.onDetachedFromWindow();
	}
}
