/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.data.BarData
 * (served by no registry): the x labels, the bars and the limit lines of a chart.
 */
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.LimitLine;

import java.util.ArrayList;

public class BarData {

	private final ArrayList<String> xVals;
	private final BarDataSet dataSet;
	private final ArrayList<LimitLine> limitLines = new ArrayList<LimitLine>();

	public BarData(ArrayList<String> xVals, BarDataSet dataSet) {
		this.xVals = xVals == null ? new ArrayList<String>() : xVals;
		this.dataSet = dataSet;
	}

	public void addLimitLine(LimitLine line) {
		limitLines.add(line);
	}

	public ArrayList<String> getXVals() {
		return xVals;
	}

	public BarDataSet getDataSet() {
		return dataSet;
	}

	public ArrayList<LimitLine> getLimitLines() {
		return limitLines;
	}
}
