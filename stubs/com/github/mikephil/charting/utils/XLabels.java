/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.utils.XLabels
 * (served by no registry): where a chart draws its x labels.
 */
package com.github.mikephil.charting.utils;

public class XLabels {

	public enum XLabelPosition {
		TOP, BOTTOM
	}

	private XLabelPosition position = XLabelPosition.TOP;
	private boolean centerXLabelText = false;

	public void setPosition(XLabelPosition position) {
		this.position = position;
	}

	public XLabelPosition getPosition() {
		return position;
	}

	public void setCenterXLabelText(boolean center) {
		centerXLabelText = center;
	}

	public boolean isCenterXLabelTextEnabled() {
		return centerXLabelText;
	}
}
