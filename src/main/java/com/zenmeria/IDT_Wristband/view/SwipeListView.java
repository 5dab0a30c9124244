/*
 * Open and animating rows are tracked by adapter position in two sets, and because rows are
 * recycled, layoutChildren re-applies each visible front's offset from those sets. Touches pass
 * through checkSwipeStart from both onInterceptTouchEvent and onTouchEvent; once a mostly
 * horizontal drag passes the touch slop, the list takes the gesture, moves the front with the
 * finger, and on release snaps it open or shut through animate. A data-set observer on the current
 * adapter clears both sets, zeroes the visible fronts and calls onListChanged.
 */
package com.zenmeria.IDT_Wristband.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.HashSet;
import java.util.Set;

/**
 * A ListView whose rows slide open to the left. A row is a ViewGroup whose first child is the back
 * view (the actions, at the right edge) and whose last child is the front view laid over it; the
 * front moves left by the back view's width to uncover it, by a horizontal swipe or by
 * openAnimate(position). A change of the adapter's data closes every row.
 */
public class SwipeListView extends ListView {
	private static final long ANIMATION_MS = 200L;

	private SwipeListViewListener swipeListViewListener;
	/**
	 * State is kept by position, not by view, so it survives recycling; resetRows clears it
	 * whenever the data changes.
	 */
	private final Set<Integer> openedPositions = new HashSet<Integer>();
	/**
	 * Fronts mid-animation, which layoutChildren leaves alone so they do not jump to their end
	 * offset.
	 */
	private final Set<Integer> animatingPositions = new HashSet<Integer>();
	/**
	 * Horizontal distance in pixels a finger must move before a drag counts as a swipe.
	 */
	private final int touchSlop;

	private float downX, downY;
	/**
	 * INVALID_POSITION when the touch fell outside any row, which rules out a swipe.
	 */
	private int downPosition = INVALID_POSITION;
	private boolean swiping;
	/**
	 * The front's offset when the drag began, 0 for a closed row or minus the open width for an
	 * open one, so the drag continues from where the front sits.
	 */
	private float startOffset;
	/**
	 * Kept so the observer can be unregistered from the old adapter when a new one is set.
	 */
	private ListAdapter observedAdapter;

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			resetRows();
		}

		@Override
		public void onInvalidated() {
			resetRows();
		}
	};

	public SwipeListView(Context context) {
		this(context, null);
	}

	public SwipeListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public SwipeListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setSwipeListViewListener(SwipeListViewListener swipeListViewListener) {
		this.swipeListViewListener = swipeListViewListener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// Unregistering first stops an old adapter from resetting this list after it is replaced.
		if (observedAdapter != null) {
			observedAdapter.unregisterDataSetObserver(dataSetObserver);
		}
		super.setAdapter(adapter);
		observedAdapter = adapter;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataSetObserver);
		}
		// Positions from the old adapter mean nothing for the new one.
		resetRows();
	}

	private void resetRows() {
		openedPositions.clear();
		animatingPositions.clear();
		// Only attached children can be zeroed here; recycled rows get offset 0 from
		// layoutChildren once the sets are empty.
		for (int i = 0; i < getChildCount(); i++) {
			View front = frontOf(getChildAt(i));
			if (front != null) {
				front.animate().cancel();
				front.setTranslationX(0);
			}
		}
		if (swipeListViewListener != null) {
			swipeListViewListener.onListChanged();
		}
	}

	private View rowAt(int position) {
		// Position 7 with first visible position 5 is child 2; null when the position is off
		// screen.
		int index = position - getFirstVisiblePosition();
		return index >= 0 && index < getChildCount() ? getChildAt(index) : null;
	}

	private static View frontOf(View row) {
		// Fewer than two children, or a null row, gives null, which every caller treats as not
		// swipeable.
		if (row instanceof ViewGroup && ((ViewGroup) row).getChildCount() > 1) {
			ViewGroup group = (ViewGroup) row;
			return group.getChildAt(group.getChildCount() - 1);
		}
		return null;
	}

	private static int openWidth(View row) {
		View back = ((ViewGroup) row).getChildAt(0);
		int width = back.getWidth();
		// Uses the back view's width when it is laid out and narrower than the row, else a third
		// of the row, e.g. 360 px for a 1080 px row.
		return width > 0 && width < row.getWidth() ? width : row.getWidth() / 3;
	}

	@Override
	protected void layoutChildren() {
		super.layoutChildren();
		// rows are recycled: put each visible front where its position's state says
		int first = getFirstVisiblePosition();
		for (int i = 0; i < getChildCount(); i++) {
			int position = first + i;
			View row = getChildAt(i);
			View front = frontOf(row);
			// Fronts being animated or dragged are skipped so a relayout mid-gesture does not snap
			// them.
			if (front != null && !animatingPositions.contains(position) && !(swiping && position == downPosition)) {
				front.setTranslationX(openedPositions.contains(position) ? -openWidth(row) : 0);
			}
		}
	}

	public void openAnimate(int position) {
		animate(position, true);
	}

	public void closeAnimate(int position) {
		animate(position, false);
	}

	public void closeOpenedItems() {
		// Iterates over a copy because closeAnimate removes from openedPositions during the loop.
		for (Integer position : new HashSet<Integer>(openedPositions)) {
			closeAnimate(position);
		}
	}

	private void animate(final int position, final boolean open) {
		// The set changes before the row is looked up, so an off-screen position still changes
		// state and shows correctly when it scrolls in.
		boolean wasOpen = openedPositions.contains(position);
		if (open) {
			openedPositions.add(position);
		} else {
			openedPositions.remove(position);
		}
		View row = rowAt(position);
		View front = frontOf(row);
		if (front == null) {
			return;
		}
		// After a drag the release has already updated the set, so wasOpen equals open and no
		// second start callback goes out.
		if (swipeListViewListener != null && wasOpen != open) {
			if (open) {
				swipeListViewListener.onStartOpen(position, 0, false);
			} else {
				swipeListViewListener.onStartClose(position, false);
			}
		}
		animatingPositions.add(position);
		front.animate().translationX(open ? -openWidth(row) : 0).setDuration(ANIMATION_MS)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						animatingPositions.remove(position);
						if (swipeListViewListener != null) {
							if (open) {
								swipeListViewListener.onOpened(position, false);
							} else {
								swipeListViewListener.onClosed(position, true);
							}
						}
					}
				});
	}

	/** True once a horizontal drag on a swipeable row has begun. */
	private boolean checkSwipeStart(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			// INVALID_POSITION for a touch that hits no row.
			downPosition = pointToPosition((int) downX, (int) downY);
			swiping = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			if (swiping) {
				return true;
			}
			float dx = ev.getX() - downX;
			float dy = ev.getY() - downY;
			View row = downPosition == INVALID_POSITION ? null : rowAt(downPosition);
			// With slop 16, dx 20 and dy 12 start a swipe, while dx 20 and dy 25 leave the touch
			// to normal list scrolling.
			if (frontOf(row) != null && Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
				boolean opened = openedPositions.contains(downPosition);
				startOffset = opened ? -openWidth(row) : 0;
				swiping = true;
				if (swipeListViewListener != null) {
					if (opened) {
						swipeListViewListener.onStartClose(downPosition, dx > 0);
					} else {
						swipeListViewListener.onStartOpen(downPosition, 0, dx > 0);
					}
				}
				// Keeps parent views from taking the rest of this gesture.
				getParent().requestDisallowInterceptTouchEvent(true);
				return true;
			}
			return false;
		default:
			return false;
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Returning true takes the gesture from the child views, so later events arrive at
		// onTouchEvent.
		if (checkSwipeStart(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// A touch that never became a swipe is handled as an ordinary list touch.
		if (!swiping && !checkSwipeStart(ev)) {
			return super.onTouchEvent(ev);
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !isPressedCancelled) {
			// the list must forget the press that started this drag
			MotionEvent cancel = MotionEvent.obtain(ev);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.onTouchEvent(cancel);
			cancel.recycle();
			isPressedCancelled = true;
		}
		View row = rowAt(downPosition);
		View front = frontOf(row);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			if (front != null) {
				// Clamped between minus the open width and 0: with open width 200 and start 0, a
				// finger 260 px left gives -200, and any rightward drag stops at 0.
				float x = Math.max(-openWidth(row), Math.min(0, startOffset + ev.getX() - downX));
				front.setTranslationX(x);
				if (swipeListViewListener != null) {
					swipeListViewListener.onMove(downPosition, x);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			swiping = false;
			isPressedCancelled = false;
			if (front != null) {
				// Past half the open width counts as open: with width 200, -120 opens and -80
				// closes.
				boolean open = front.getTranslationX() < -openWidth(row) / 2f;
				// the start callback went out when the drag began
				if (open) {
					openedPositions.add(downPosition);
				} else {
					openedPositions.remove(downPosition);
				}
				animate(downPosition, open);
			}
			return true;
		default:
			return true;
		}
	}

	/**
	 * Set once a drag has sent its cancel event and cleared on release, so each drag sends only
	 * one cancel.
	 */
	private boolean isPressedCancelled;

	@Override
	public boolean performItemClick(View view, int position, long id) {
		// Every item click reaches the listener, even on an open row, before the normal click
		// handling.
		if (swipeListViewListener != null) {
			swipeListViewListener.onClickFrontView(position);
		}
		return super.performItemClick(view, position, id);
	}
}
