/*
 * Draws a line chart of a sample series over a fixed grid: horizontal rules labelled from minValue
 * downward in steps of 200, an x axis labelled 15 to 120, and axis captions. Every setData
 * overload ends in setData(float[]), which stores the array and invalidates the view. Each onDraw
 * maps the samples to points in mListPoint, strokes segments between them, rings each point with
 * drawArc and fills the area under the curve with a vertical gradient. With fewer than two samples
 * only the grid and labels are drawn.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import com.ralbero.R;

import java.util.ArrayList;
import java.util.List;

public class HeartRateCurveView extends View {
	/**
	 * Samples last passed to setData(float[]); the array itself is held, so changes to it show on
	 * the next draw.
	 */
	private float[] mPts = null;
	private Paint m_Paint = null;
	private Paint arc_Paint = null;
	private Paint linePaint = null;

	private float mX = 0;

	/**
	 * Screen points for mPts, cleared and refilled on every onDraw; x is measured from the plot's
	 * left edge, and xPading is added when drawing.
	 */
	private List<PointF> mListPoint = new ArrayList<PointF>();
	/**
	 * Vertical range: onDraw puts minValue on the top grid line and maxValue lengthY rows below
	 * it, so with these defaults the axis runs from 1200 at the top down to 0.
	 */
	float maxValue = 0;
	float minValue = 1200;

	private int spFontSize = 10;

	private Context context;

	public HeartRateCurveView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public HeartRateCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public HeartRateCurveView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	private void init() {
		arc_Paint = new Paint();
		arc_Paint.setStrokeWidth(3);
		arc_Paint.setColor(Color.rgb(153, 198, 46));
		arc_Paint.setStyle(Paint.Style.FILL);

		m_Paint = new Paint();
		m_Paint.setStrokeWidth(5);
		m_Paint.setColor(Color.rgb(153, 198, 46));
		m_Paint.setAntiAlias(true);
		m_Paint.setStyle(Paint.Style.STROKE);

		linePaint = new Paint();
		linePaint.setStrokeWidth(1);
		linePaint.setColor(Color.rgb(200, 200, 200));
		linePaint.setAntiAlias(true);
	}

	/**
	 * Multiplies by the font scale and adds 0.5 before truncating, which rounds positive values to
	 * nearest: 10 sp at a scaled density of 1.5 gives 15.5, truncated to 15.
	 */
	public int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int saveCount = canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);

		float actualWidth = this.getWidth();
		float actualHeight = this.getHeight();

		float pxFontSize = sp2px(context, spFontSize);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(pxFontSize);
		textPaint.setColor(Color.BLACK);
		Rect bounds = new Rect();
		textPaint.getTextBounds("(BPM)", 0, "(BPM)".length(), bounds);
		int maxTextWidth = bounds.width();
		
		
		float dm = context.getResources().getDisplayMetrics().density;

		// Left margin is the width of "(BPM)" plus 15 px; y labels are right-aligned 10 px left of
		// it.
		float pading = 15 + maxTextWidth;
		// Right margin of 30 dp plus 6 px; half of the 6 px is also used as an extra left shift
		// for every point and x label.
		float linePading = 6 + 30 * dm;

		float width = Float.valueOf(actualWidth) - pading - linePading;

		// Half of this margin lies above the grid and half below it, where the x labels sit.
		float topPadding = 60.0f * dm;

		int j;
		float pointY;
		float delta = maxValue - minValue;
		// Points use pointY = (value - minValue) * scale + topPadding / 2, rewritten with
		// heightOffset. With the defaults delta is -1200, so scale is negative and larger values
		// sit higher: on a 660 px view at density 1, scale is -0.5, 1200 lands at y 30 and 0 at y
		// 630.
		float scale = Float.valueOf(actualHeight - topPadding) / delta;

		float heightOffset = minValue * scale - topPadding / 2;

		float straightValue = 0;

		int scaleY = 200;
		// The cast applies to Math.abs before the integer division, so rows round down: a range of
		// 1200 gives 6 rows sharing the height below topPadding.
		int lengthY = (int) Math.abs(maxValue - minValue) / scaleY;
		float tableHeight = Float.valueOf(actualHeight
				- topPadding)
				/ Float.valueOf(lengthY);

		// vertical
		canvas.drawLine(pading - 1, topPadding / 2, pading - 1, lengthY
				* tableHeight + topPadding / 2, linePaint);

		for (int k = 0; k <= lengthY; k++) {
			float mTableHeight = tableHeight * k;

			canvas.drawLine(pading, mTableHeight + topPadding / 2, actualWidth
					- 30f * dm, mTableHeight + topPadding / 2, linePaint);

			// The label reduces to minValue - 200 * k, so with the defaults rows read 1200, 1000
			// and so on down to 0.
			String text = String
					.valueOf((int) (minValue / 2 + ((minValue / 2) - scaleY * k)));
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			canvas.drawText(text, pading - bounds.width() - 10, topPadding / 2
					+ mTableHeight + 4.0f * dm, textPaint);
		}

		int scaleX = 15;
		// Eight columns, labels 15 through 120 centred on x = tableWidth * k; the count does not
		// depend on how many samples there are.
		int lengthX = 120 / scaleX;
		float tableWidth = Float.valueOf(actualWidth - pading
				- linePading)
				/ Float.valueOf(lengthX);
		int textHeight = 0;
		int textWidth = 0;

		for (int k = 1; k <= lengthX; k++) {
			float mTableWidth = tableWidth * k;

			String text = String.valueOf(scaleX * k);
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			textWidth = bounds.width();
			textHeight = bounds.height();
			canvas.drawText(text, pading + mTableWidth + (linePading - 30f * dm)
					/ 2 - textWidth / 2.0f, lengthY * tableHeight + topPadding / 2
					+ textHeight + 10, textPaint);
		}

		String milliSecondsecondsText = "("
				+ context.getResources().getString(R.string.label_milli_second)
				+ ")";
		textPaint.getTextBounds(milliSecondsecondsText, 0,
				milliSecondsecondsText.length(), bounds);
		int yAxisTextWidth = bounds.width();
		canvas.drawText(milliSecondsecondsText, pading - yAxisTextWidth - 10,
				topPadding / 2 - 15.0f * dm, textPaint);

		String secondsText = "("
				+ context.getResources().getString(R.string.label_seconds)
				+ ")";
		textPaint.getTextBounds(secondsText, 0, secondsText.length(), bounds);
		textWidth = bounds.width();
		canvas.drawText(secondsText, this.getWidth() - textWidth - 5,
				lengthY * tableHeight + topPadding / 2 + textHeight + 10,
				textPaint);

		// With no data or one sample xWidth below would divide by zero, so only the axes are drawn
		// and the canvas is restored.
		if (mPts == null || mPts.length < 2) {
			canvas.restoreToCount(saveCount);
			return;
		}

		float xWidth = width / (mPts.length - 1);
		// rebuild the points from the current data on every draw
		mListPoint.clear();
		mX = 0;
			// The last sample is pinned to width exactly so float error in the running sum of
			// xWidth cannot push it past width and trip the break in the drawing loop.
			for (j = 0; j < mPts.length; j++) {
				if (j == mPts.length - 1)
					mX = width;
				pointY = mPts[j] * scale - heightOffset;
				setLinePoint(mX, pointY);
	
				mX += xWidth;
				straightValue += mPts[j];
			}


		// gradient for rectangle
		float arcPading = 1.8f * dm;

		Paint p = new Paint();
		p.setStrokeWidth(3);
		p.setAntiAlias(true);
		p.setARGB(80, 209, 241, 191);
		p.setStyle(Paint.Style.FILL);

		Path path = new Path();
		Path gradientPath= new Path();
		gradientPath.reset();
		float xPading = pading + (linePading - 30f * dm) / 2;

		// The fill outline follows the curve 2 px below the stroke, then drops to the bottom grid
		// line and returns to the first point before closing.
		gradientPath.moveTo(mListPoint.get(0).x + xPading, mListPoint.get(0).y+2);
		
		for (j = 0; j < mListPoint.size() - 1; j++) {
			PointF p0 = mListPoint.get(j);
			PointF p1 = mListPoint.get(j + 1);
			
			// Stops at the first segment ending beyond width; j then holds the index of the last
			// point reached.
			if (p1.x > width) {
				break;
			} else {
				path.reset();
				path.moveTo(p0.x + xPading, p0.y);
				path.lineTo(p1.x + xPading, p1.y);

				canvas.drawPath(path, m_Paint);

				// Only each segment's start point gets a marker here; the final point's marker is
				// drawn after the loop.
				drawArc(canvas, p0, xPading, arcPading);
				
				gradientPath.lineTo(p0.x + xPading, p0.y+2);
				gradientPath.lineTo(p1.x + xPading, p1.y+2);
		
			}
		}
		
		int[] colors = new int[] { 0xff00ff00, 0xff00ff00, 0xff00ff00,
				Color.rgb(200, 240, 180), Color.rgb(209, 241, 191),
				Color.rgb(209, 241, 191), Color.rgb(209, 241, 191),
				Color.rgb(209, 241, 191), Color.rgb(245, 244, 216) };
		
		drawArc(canvas, mListPoint.get(j), xPading, arcPading);
		// With null positions the colour stops are spaced evenly from y 0 to the bottom grid line,
		// mirroring beyond it.
		Shader shader = new LinearGradient(mListPoint.get(0).x + xPading, 0,
				mListPoint.get(0).x + xPading, lengthY * tableHeight + topPadding
						/ 2, colors, null, Shader.TileMode.MIRROR);
		p.setShader(shader);
		gradientPath.lineTo(mListPoint.get(j).x + xPading, lengthY * tableHeight + topPadding / 2);
		gradientPath.lineTo(mListPoint.get(0).x + xPading, lengthY * tableHeight + topPadding / 2);
		gradientPath.close();
		canvas.drawPath(gradientPath, p);
		int sc = canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.restoreToCount(saveCount);
		
	}

	/**
	 * Draws a marker ring: a green stroked circle of radius arcPading, then a white disc 2 px
	 * smaller on the same centre. At density 2 the radii are 3.6 and 1.6 px. Colour and style are
	 * set on each call because the two passes change them.
	 */
	private void drawArc(Canvas canvas, PointF p, float xPading, float arcPading){
		arc_Paint.setColor(Color.rgb(153, 198, 46));
		arc_Paint.setStyle(Paint.Style.STROKE);
		RectF rect = new RectF(p.x + xPading - arcPading, p.y - arcPading, p.x
				+ xPading + arcPading, p.y + arcPading);
		canvas.drawArc(rect, 360, 360, false, arc_Paint);

		arc_Paint.setColor(Color.WHITE);
		arc_Paint.setStyle(Paint.Style.FILL);
		arcPading -= 2;
		RectF rect2 = new RectF(p.x + xPading - arcPading, p.y - arcPading, p.x
				+ xPading + arcPading, p.y + arcPading);
		canvas.drawArc(rect2, 360, 360, false, arc_Paint);

	}
	
	private void setLinePoint(float curX, float curY) {
		PointF p = new PointF(curX, curY);
		mListPoint.add(p);
	}

	/**
	 * Widens each int to float into a new array and passes it on; a null array throws.
	 */
	public void setData(int[] pts) {
		float[] dt = new float[pts.length];
		for (int i = 0; i < pts.length; i++) {
			dt[i] = pts[i];
		}
		setData(dt);
	}

	/**
	 * Stores the array without copying and calls invalidate; null is accepted and draws only the
	 * grid.
	 */
	public void setData(float[] pts) {
		this.mPts = pts;
		invalidate();
	}

	/**
	 * Unboxes each element, so a null element throws.
	 */
	public void setData(List<Float> pts) {
		float[] dt = new float[pts.size()];
		for (int i = 0; i < pts.size(); i++) {
			dt[i] = pts.get(i);
		}
		setData(dt);
	}
	
	public void setDataForInteger(List<Integer> pts) {
		float[] dt = new float[pts.size()];
		for (int i = 0; i < pts.size(); i++) {
			dt[i] = pts.get(i);
		}
		setData(dt);
	}
}
