/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.data.Entry (the
 * library is served by no registry): a value at an x index, plus the customised "real" value that
 * the marker shows when the drawn value differs from it.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private float val;
	private float rVal;
	private int xIndex;

	public Entry(float val, float rVal, int xIndex) {
		this.val = val;
		this.rVal = rVal;
		this.xIndex = xIndex;
	}

	public float getVal() {
		return val;
	}

	public float getRVal() {
		return rVal;
	}

	public int getXIndex() {
		return xIndex;
	}
}
