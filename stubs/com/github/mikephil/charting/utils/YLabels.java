/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.utils.YLabels
 * (served by no registry): where a chart draws its y labels and how it writes them.
 */
package com.github.mikephil.charting.utils;

public class YLabels {

	public enum YLabelPosition {
		LEFT, RIGHT
	}

	private YLabelPosition position = YLabelPosition.LEFT;
	private boolean separateThousands = false;

	public void setPosition(YLabelPosition position) {
		this.position = position;
	}

	public YLabelPosition getPosition() {
		return position;
	}

	public void setSeparateThousands(boolean separate) {
		separateThousands = separate;
	}

	public boolean isSeparateThousandsEnabled() {
		return separateThousands;
	}
}
