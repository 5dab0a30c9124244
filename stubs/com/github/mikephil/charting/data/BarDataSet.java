/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.data.BarDataSet
 * (served by no registry): the bars of a chart with their colours and spacing.
 */
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.ArrayList;

public class BarDataSet {

	private final ArrayList<BarEntry> yVals;
	private final String label;
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	private float barSpacePercent = 15f;

	public BarDataSet(ArrayList<BarEntry> yVals, String label) {
		this.yVals = yVals == null ? new ArrayList<BarEntry>() : yVals;
		this.label = label;
		colors.add(Color.rgb(140, 234, 255));
	}

	public ArrayList<BarEntry> getYVals() {
		return yVals;
	}

	public String getLabel() {
		return label;
	}

	public void setBarSpacePercent(float percent) {
		barSpacePercent = percent;
	}

	public float getBarSpacePercent() {
		return barSpacePercent;
	}

	public void setColor(int color) {
		colors = new ArrayList<Integer>();
		colors.add(color);
	}

	/** One colour per stacked value, used in turn. */
	public void setColors(ArrayList<Integer> colors) {
		if (colors != null && !colors.isEmpty()) {
			this.colors = colors;
		}
	}

	public int getColor(int index) {
		return colors.get(index % colors.size());
	}
}
