/*
 * Stand-in for antistatic.spinnerwheel.AbstractWheel (served by no registry): a wheel that shows
 * its adapter's items around the current one and reports which item is chosen. Dragging turns it
 * item by item; scrolling listeners hear when a drag starts and ends. Subclasses lay the items out.
 */
package antistatic.spinnerwheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import antistatic.spinnerwheel.adapters.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends View {

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private float lastPos;
	private boolean scrolling;

	public AbstractWheel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public WheelViewAdapter getViewAdapter() {
		return viewAdapter;
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		viewAdapter = adapter;
		int count = itemsCount();
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (index >= 0 && index < itemsCount() && index != currentItem) {
			currentItem = index;
			invalidate();
		}
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	protected int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** Size of one item along the wheel's axis, in pixels. */
	protected abstract int getItemDimension();

	/** Position of the touch along the wheel's axis. */
	protected abstract float getMotionPosition(MotionEvent event);

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || itemsCount() == 0) {
			return false;
		}
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastPos = getMotionPosition(event);
			scrolling = true;
			for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				l.onScrollingStarted(this);
			}
			return true;
		case MotionEvent.ACTION_MOVE:
			int steps = (int) ((lastPos - getMotionPosition(event)) / Math.max(1, getItemDimension()));
			if (steps != 0) {
				lastPos -= steps * getItemDimension();
				setCurrentItem(Math.max(0, Math.min(itemsCount() - 1, currentItem + steps)));
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (scrolling) {
				scrolling = false;
				for (OnWheelScrollListener l : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
					l.onScrollingFinished(this);
				}
			}
			return true;
		default:
			return true;
		}
	}
}
