/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.utils.MarkerView
 * (served by no registry): the bubble a chart draws over the bar the user touched. The layout is
 * inflated and measured at once, so its size is known in the constructor.
 */
package com.github.mikephil.charting.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.data.Entry;

public abstract class MarkerView extends RelativeLayout {

	private float xOffset = 0f;
	private float yOffset = 0f;

	public MarkerView(Context context, int layoutResource) {
		super(context);
		LayoutInflater.from(context).inflate(layoutResource, this);
		setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		measureAndLayout();
	}

	/** Called before each draw with the entry it is drawn for. */
	public abstract void refreshContent(Entry e, int dataSetIndex);

	/** Where the marker is drawn, relative to the top of the touched bar. */
	public void setOffsets(float xOffset, float yOffset) {
		this.xOffset = xOffset;
		this.yOffset = yOffset;
	}

	/** Draws the marker for e with its offsets applied to the point (x, y). */
	public void draw(Canvas canvas, float x, float y, Entry e) {
		refreshContent(e, 0);
		measureAndLayout();
		canvas.save();
		canvas.translate(x + xOffset, y + yOffset);
		draw(canvas);
		canvas.restore();
	}

	private void measureAndLayout() {
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		measure(unspecified, unspecified);
		layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
	}
}
