/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.utils.LimitLine
 * (served by no registry): a horizontal line at a value.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class LimitLine {

	private final float limit;
	private int lineColor = Color.RED;
	private float lineWidth = 2f;

	public LimitLine(float limit) {
		this.limit = limit;
	}

	public float getLimit() {
		return limit;
	}

	public void setLineColor(int color) {
		lineColor = color;
	}

	public int getLineColor() {
		return lineColor;
	}

	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
