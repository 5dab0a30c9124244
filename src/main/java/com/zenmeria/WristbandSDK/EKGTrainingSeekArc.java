package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring around the breathing circle of the training page. Its "progress" is animated by
 * ObjectAnimator over one inhale or exhale, with max set to that phase's duration.
 */
public class EKGTrainingSeekArc extends View {

	private int max = 100;
	private int progress = 0;
	private float arcWidth = 12f;
	private Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF arcRect = new RectF();

	public EKGTrainingSeekArc(Context context) {
		super(context);
		init();
	}

	public EKGTrainingSeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public EKGTrainingSeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		arcWidth = 6 * getResources().getDisplayMetrics().density;
		arcPaint.setStyle(Paint.Style.STROKE);
		arcPaint.setStrokeWidth(arcWidth);
		arcPaint.setColor(Color.parseColor("#dddddd"));
		progressPaint.setStyle(Paint.Style.STROKE);
		progressPaint.setStrokeWidth(arcWidth);
		progressPaint.setColor(Color.parseColor("#fbba00"));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float size = Math.min(getWidth(), getHeight()) - arcWidth;
		float left = (getWidth() - size) / 2;
		float top = (getHeight() - size) / 2;
		arcRect.set(left, top, left + size, top + size);
		canvas.drawArc(arcRect, 0, 360, false, arcPaint);
		// A full ring, clockwise from 12 o'clock.
		canvas.drawArc(arcRect, -90, 360f * progress / max, false, progressPaint);
	}

	public void setMax(int max) {
		// A max of 0 or less would divide by zero in onDraw.
		this.max = max > 0 ? max : 1;
		invalidate();
	}


	public void setProgressColor(int color) {
		progressPaint.setColor(color);
		invalidate();
	}

	public void setProgress(int progress) {
		if (progress < 0) {
			progress = 0;
		} else if (progress > max) {
			progress = max;
		}
		this.progress = progress;
		invalidate();
	}
}
