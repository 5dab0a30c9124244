/*
 * Stand-in for the app's customised MPAndroidChart com.github.mikephil.charting.charts.BarChart
 * (the library is served by no registry, and the app uses a fork with setMode/setSleep/setUnit).
 * A renderer is not rebuilt: this View keeps the data, labels, limit lines and settings it is
 * given, returns them, and draws plain bars (stacked where an entry has several values), the limit
 * lines, x and y labels, and the marker over a touched bar. There is no zoom or drag.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.MarkerView;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Only a tap that ends with ACTION_UP does anything here: it toggles the highlight of the bar slot
 * under the finger. The pinch-zoom, drag-scale and double-tap-zoom settings are stored but never
 * read, whereas MPAndroidChart uses them to turn on those gestures.
 */
public class BarChart extends View {

	private BarData data;
	private final XLabels xLabels = new XLabels();
	private final YLabels yLabels = new YLabels();
	private MarkerView markerView;
	private String description = "";
	private String unit = "";
	private int mode = 0;
	private boolean sleep = false;
	private float valueTextSize = 9f;
	private int maxVisibleValueCount = 100;
	private boolean touchEnabled = true;
	private boolean highlightEnabled = true;
	private boolean pinchZoom = false;
	private boolean dragScaleEnabled = true;
	private boolean doubleTapToZoomEnabled = true;
	private boolean drawBarShadow = false;
	private boolean drawBorder = false;
	private boolean drawLegend = true;
	private boolean drawVerticalGrid = true;
	private boolean drawYLabels = true;
	private boolean drawYValues = true;
	private int highlighted = -1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public BarChart(Context context) {
		super(context);
	}

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(BarData data) {
		this.data = data;
		highlighted = -1;
		invalidate();
	}

	public BarData getData() {
		return data;
	}

	public XLabels getXLabels() {
		return xLabels;
	}

	public YLabels getYLabels() {
		return yLabels;
	}

	public void setMarkerView(MarkerView markerView) {
		this.markerView = markerView;
	}

	public void setDescription(String description) {
		this.description = description == null ? "" : description;
	}

	public void setValueTextSize(float size) {
		valueTextSize = size;
	}

	public void setMaxVisibleValueCount(int count) {
		maxVisibleValueCount = count;
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setHighlightEnabled(boolean enabled) {
		highlightEnabled = enabled;
		if (!enabled) {
			highlighted = -1;
		}
	}

	public void setPinchZoom(boolean enabled) {
		pinchZoom = enabled;
	}

	public void setDragScaleEnabled(boolean enabled) {
		dragScaleEnabled = enabled;
	}

	public void setDoubleTapToZoomEnabled(boolean enabled) {
		doubleTapToZoomEnabled = enabled;
	}

	public void setDrawBarShadow(boolean enabled) {
		drawBarShadow = enabled;
	}

	public void setDrawBorder(boolean enabled) {
		drawBorder = enabled;
	}

	public void setDrawLegend(boolean enabled) {
		drawLegend = enabled;
	}

	public void setDrawVerticalGrid(boolean enabled) {
		drawVerticalGrid = enabled;
	}

	public void setDrawYLabels(boolean enabled) {
		drawYLabels = enabled;
	}

	public void setDrawYValues(boolean enabled) {
		drawYValues = enabled;
	}

	/** Customised: the period the bars stand for; kept, the plain bars look alike in every mode. */
	public void setMode(int mode) {
		this.mode = mode;
	}

	/** Customised: a sleep chart writes its y labels with one decimal (hours). */
	public void setSleep(boolean sleep) {
		this.sleep = sleep;
	}

	/** Customised: appended to the y labels. */
	public void setUnit(String unit) {
		this.unit = unit == null ? "" : unit;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchEnabled || data == null) {
			return super.onTouchEvent(event);
		}
		if (event.getAction() == MotionEvent.ACTION_UP && highlightEnabled) {
			int count = data.getXVals().size();
			float left = contentLeft();
			float slot = count == 0 ? 0 : (getWidth() - getPaddingRight() - left) / count;
			int index = slot <= 0 ? -1 : (int) ((event.getX() - left) / slot);
			highlighted = (index < 0 || index >= count || index == highlighted) ? -1 : index;
			invalidate();
		}
		return true;
	}

	private float dp(float value) {
		return value * getResources().getDisplayMetrics().density;
	}

	private float contentLeft() {
		return getPaddingLeft() + (drawYLabels ? dp(40) : dp(4));
	}

	private String formatY(float value) {
		String text;
		if (sleep) {
			text = new DecimalFormat("0.#").format(value);
		} else if (yLabels.isSeparateThousandsEnabled()) {
			text = new DecimalFormat("#,##0").format(value);
		} else {
			text = new DecimalFormat("0").format(value);
		}
		return text + unit;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		textPaint.setColor(Color.DKGRAY);
		textPaint.setTextSize(dp(valueTextSize));
		float left = contentLeft();
		float right = getWidth() - getPaddingRight() - dp(4);
		float top = getPaddingTop() + dp(12);
		float bottom = getHeight() - getPaddingBottom() - dp(20);
		if (data == null || data.getDataSet() == null || right <= left || bottom <= top) {
			canvas.drawText("No chart data", getPaddingLeft() + dp(4), getHeight() / 2f, textPaint);
			return;
		}
		BarDataSet set = data.getDataSet();
		ArrayList<String> xVals = data.getXVals();
		int count = Math.max(xVals.size(), set.getYVals().size());
		float max = 0f;
		for (BarEntry e : set.getYVals()) {
			max = Math.max(max, e.getVal());
		}
		for (LimitLine l : data.getLimitLines()) {
			max = Math.max(max, l.getLimit());
		}
		max = max <= 0f ? 1f : max * 1.05f;
		float height = bottom - top;
		float slot = count == 0 ? 0 : (right - left) / count;
		float space = slot * set.getBarSpacePercent() / 100f;

		paint.setStyle(Paint.Style.FILL);
		if (drawVerticalGrid || drawBarShadow) {
			for (int i = 0; i < count; i++) {
				if (drawBarShadow) {
					paint.setColor(Color.rgb(215, 215, 215));
					canvas.drawRect(left + i * slot + space / 2, top, left + (i + 1) * slot - space / 2, bottom, paint);
				}
				if (drawVerticalGrid) {
					paint.setColor(Color.LTGRAY);
					canvas.drawLine(left + i * slot, top, left + i * slot, bottom, paint);
				}
			}
		}

		boolean showValues = drawYValues && set.getYVals().size() <= maxVisibleValueCount;
		for (BarEntry e : set.getYVals()) {
			int i = e.getXIndex();
			float x0 = left + i * slot + space / 2;
			float x1 = left + (i + 1) * slot - space / 2;
			float[] vals = e.getVals() != null ? e.getVals() : new float[] { e.getVal() };
			float base = 0f;
			for (int k = 0; k < vals.length; k++) {
				paint.setColor(set.getColor(k));
				if (i == highlighted) {
					paint.setAlpha(160);
				}
				canvas.drawRect(x0, bottom - (base + vals[k]) / max * height, x1, bottom - base / max * height, paint);
				base += vals[k];
			}
			if (showValues) {
				textPaint.setTextAlign(Paint.Align.CENTER);
				canvas.drawText(formatY(e.getVal()), (x0 + x1) / 2, bottom - base / max * height - dp(2), textPaint);
			}
		}

		for (LimitLine l : data.getLimitLines()) {
			paint.setColor(l.getLineColor());
			// The limit line is stroked at half its set width in dp, whereas MPAndroidChart draws
			// the full width it has converted from dp.
			paint.setStrokeWidth(dp(l.getLineWidth() / 2f));
			float y = bottom - l.getLimit() / max * height;
			canvas.drawLine(left, y, right, y, paint);
		}
		paint.setStrokeWidth(0f);

		textPaint.setTextAlign(Paint.Align.CENTER);
		float labelWidth = 0f;
		for (String s : xVals) {
			labelWidth = Math.max(labelWidth, textPaint.measureText(s));
		}
		int step = slot <= 0 ? 1 : Math.max(1, (int) Math.ceil((labelWidth + dp(4)) / slot));
		float labelY = xLabels.getPosition() == XLabels.XLabelPosition.TOP ? top - dp(2) : bottom + dp(14);
		for (int i = 0; i < xVals.size(); i += step) {
			canvas.drawText(xVals.get(i), left + (i + 0.5f) * slot, labelY, textPaint);
		}

		if (drawYLabels) {
			boolean atLeft = yLabels.getPosition() == YLabels.YLabelPosition.LEFT;
			textPaint.setTextAlign(atLeft ? Paint.Align.RIGHT : Paint.Align.LEFT);
			// There are always five y labels, at quarters of a top that sits 5% above the largest
			// value or limit line, whatever the data. MPAndroidChart instead rounds its axis steps
			// to significant values.
			for (int k = 0; k <= 4; k++) {
				float value = max * k / 4f;
				canvas.drawText(formatY(value), atLeft ? left - dp(4) : right + dp(2),
						bottom - value / max * height + dp(4), textPaint);
			}
		}

		if (drawBorder) {
			paint.setStyle(Paint.Style.STROKE);
			paint.setColor(Color.GRAY);
			canvas.drawRect(left, top, right, bottom, paint);
			paint.setStyle(Paint.Style.FILL);
		}

		textPaint.setTextAlign(Paint.Align.RIGHT);
		if (description.length() > 0) {
			canvas.drawText(description, right, getHeight() - getPaddingBottom() - dp(2), textPaint);
		}
		if (drawLegend && set.getLabel() != null) {
			textPaint.setTextAlign(Paint.Align.LEFT);
			paint.setColor(set.getColor(0));
			float y = getHeight() - getPaddingBottom() - dp(2);
			canvas.drawRect(getPaddingLeft(), y - dp(8), getPaddingLeft() + dp(8), y, paint);
			canvas.drawText(set.getLabel(), getPaddingLeft() + dp(12), y, textPaint);
		}

		if (markerView != null && highlighted >= 0) {
			for (BarEntry e : set.getYVals()) {
				if (e.getXIndex() == highlighted) {
					markerView.draw(canvas, left + (highlighted + 0.5f) * slot,
							bottom - e.getVal() / max * height, e);
				}
			}
		}
	}
}
