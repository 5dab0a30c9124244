/*
 * Draws a score gauge: a grey 270-degree track, with a green round-capped arc over it whose sweep
 * is in proportion to progress out of max. setProgress keeps the value within 0 to max and asks
 * for a redraw. Nothing in the class changes max, so the scale stays 0 to 100.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Read-only arc that shows a breathing-training score (0-100) on the result page.
 */
public class EKGSeekArc extends View {

	private int max = 100;
	private int progress = 0;
	private float arcWidth = 12f;
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcRect = new RectF();

	public EKGSeekArc(Context context) {
		super(context);
		init();
	}

	public EKGSeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EKGSeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// The stroke is 6 dp, for example 18 px at density 3.0. It is set here because dp needs
		// the display density.
		arcWidth = 6 * getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(arcWidth);
		arcPaint.setColor(Color.parseColor("#dddddd"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(arcWidth);
		progressPaint.setStrokeCap(Paint.Cap.ROUND);
		progressPaint.setColor(Color.parseColor("#94c120"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The square is inset by one stroke width so that half the stroke on each side stays
		// inside the view. For a 300x200 view with an 18 px stroke: size 182, left 59, top 9.
		float size = Math.min(getWidth(), getHeight()) - arcWidth;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		arcRect.set(left, top, left + size, top + size);
		// The arc opens at the bottom: it starts at 135 degrees and sweeps 270.
		canvas.drawArc(arcRect, 135, 270, false, arcPaint);
		// Float math avoids integer truncation. Progress 50 of 100 gives a sweep of 135 degrees,
		// which ends straight up.
		canvas.drawArc(arcRect, 135, 270f * progress / max, false, progressPaint);
	}

	public void setProgress(int progress) {
		// Values are clamped rather than rejected, so -5 draws as 0 and 120 draws as a full
		// 270-degree arc.
		if (progress < 0) {
			progress = 0;
		} else if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		invalidate();
	}
}
