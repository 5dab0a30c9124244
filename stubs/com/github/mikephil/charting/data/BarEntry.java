/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.data.BarEntry
 * (served by no registry): one bar, either a single value (with its real value) or a stack of
 * values whose sum is the bar's value.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	private float[] vals;

	public BarEntry(float[] vals, int xIndex) {
		super(sum(vals), sum(vals), xIndex);
		this.vals = vals;
	}

	public BarEntry(float val, float rVal, int xIndex) {
		super(val, rVal, xIndex);
	}

	/** The stacked values, or null for a single-value bar. */
	public float[] getVals() {
		return vals;
	}

	private static float sum(float[] vals) {
		float sum = 0f;
		if (vals != null) {
			for (float v : vals) {
				sum += v;
			}
		}
		return sum;
	}
}
