/*
 * Callbacks a swipe list view reports to its owner: items opening or closing with a swipe
 * direction, choice mode changes, clicks on an item's front or back view, dismissals, item
 * movement and reaching either end of the list.
 */
package com.elbetra.IDT_Wristband.view;

public interface SwipeListViewListener {

	public void onOpened(int position, boolean toRight);

	public void onClosed(int position, boolean fromRight);

	public void onListChanged();

	public void onChoiceChanged(int position, boolean selected);

	public void onChoiceStarted();

	public void onChoiceEnded();

	public void onFirstListItem();

	public void onLastListItem();

	void onStartOpen(int position, int action, boolean right);

	void onStartClose(int position, boolean right);

	public void onClickFrontView(int position);

	public void onClickBackView(int position);

	public void onDismiss(int[] reverseSortedPositions);

	public int onChangeSwipeMode(int position);

	void onMove(int position, float x);

}
