/*
 * Draws a full ring: a grey track and, over it, a green round-capped arc whose sweep is progress
 * out of max, both starting at the top. init gives both strokes 5 px, the width setters change
 * them, and onDraw sizes the ring from the wider one.
 */
package com.example.seekarc_demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that shows the firmware download and upgrade progress (0-100) on the upgrade page.
 * The grey track is drawn arcWidth wide, the green progress progressWidth wide.
 */
public class OTASeekArc extends View {

	private int max = 100;
	private int progress = 0;
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcRect = new RectF();

	public OTASeekArc(Context context) {
		super(context);
		init();
	}

	public OTASeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public OTASeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setColor(Color.parseColor("#dddddd"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#94c120"));
		setArcWidth(5);
		setProgressWidth(5);
	}

	public void setArcWidth(int width) {
		arcPaint.setStrokeWidth(width);
	}

	public void setProgressWidth(int width) {
		progressPaint.setStrokeWidth(width);
	}

	public void setProgress(int value) {
		// Clamped, so 150 draws as a full ring and -5 as an empty one.
		progress = Math.max(0, Math.min(max, value));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Inset by the wider stroke so that neither stroke is clipped at the edge; e.g. a 200x300
		// view with 5 px strokes gives a 195 px square at left 2.5, top 52.5.
		float stroke = Math.max(arcPaint.getStrokeWidth(), progressPaint.getStrokeWidth());
		float size = Math.min(getWidth(), getHeight()) - stroke;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		arcRect.set(left, top, left + size, top + size);
		// Starts at the top and runs clockwise.
		canvas.drawArc(arcRect, -90, 360, false, arcPaint);
		// Multiplying by 360f first keeps the fraction: 25 of 100 gives 90 degrees.
		canvas.drawArc(arcRect, -90, 360f * progress / max, false, progressPaint);
	}
}
