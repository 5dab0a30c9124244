/*
 * Callback contract for a swipeable list. Most methods take an item position, onDismiss takes an
 * array of positions, and onChangeSwipeMode is the only method that returns a value (an int); the
 * rest return nothing.
 */
package com.zenmeria.IDT_Wristband.view;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);
	void onClosed(int position, boolean fromRight);
	void onListChanged();
	void onMove(int position, float x);
	void onStartOpen(int position, int action, boolean right);
	void onStartClose(int position, boolean right);
	void onClickFrontView(int position);
	void onClickBackView(int position);
	void onDismiss(int[] reverseSortedPositions);
	int onChangeSwipeMode(int position);
	void onChoiceChanged(int position, boolean selected);
	void onChoiceStarted();
	void onChoiceEnded();
	void onFirstListItem();
	void onLastListItem();
}
