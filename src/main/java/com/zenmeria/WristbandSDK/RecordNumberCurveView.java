/*
 * Draws a line chart of float values, spaced so that pointNumber of them span the plot width, over
 * a horizontal grid. Value labels sit on the left, a unit caption above and optional date labels
 * below each point. Despite their names, minValue holds the top of the scale and maxValue the
 * bottom: setMax, setMaxAndMin and setParameter write the top into minValue, and grid lines run
 * downward from it in steps of scaleY. Every setter calls invalidate(), and onDraw recomputes the
 * layout from the current view size and rebuilds mListPoint each time.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RecordNumberCurveView extends View {
	/**
	 * setData(float[], String[]) keeps the caller's array by reference; the other setData
	 * overloads first build a new float array.
	 */
	private float[] mPts = null;
	private String[] mDates = null;
	private Paint m_Paint = null;
	private Paint arc_Paint = null;
	private Paint linePaint = null;
	private float mX = 0;
	private List<PointF> mListPoint = new ArrayList<PointF>();
	private float maxValue = 0;
	/**
	 * Top of the scale, default 100, which getMax may raise; maxValue above is the bottom, default
	 * 0.
	 */
	private float minValue = 100;
	private int scaleY = 25;
	/**
	 * Number of point slots across the plot width; values beyond this many fall past the right
	 * edge and are not joined by the line.
	 */
	private int pointNumber = 7;
	private String yUnit;
	private int spFontSize = 10;
	private Context context;

	public RecordNumberCurveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public RecordNumberCurveView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}
	
	public RecordNumberCurveView(Context context){
		super(context);
		this.context = context;
		init();
	};

	// 初始化畫筆Paint
	private void init() {
		arc_Paint = new Paint();
		arc_Paint.setStrokeWidth(3);
		arc_Paint.setColor(Color.rgb(153, 198, 46)); //控制外圓球顏色 
		arc_Paint.setStyle(Paint.Style.FILL);
		
		m_Paint = new Paint();
		m_Paint.setStrokeWidth(5); // 設置畫筆的寬度
		m_Paint.setColor(Color.rgb(153, 198, 46)); // 設置畫筆的顏色
		m_Paint.setAntiAlias(true);
		m_Paint.setStyle(Paint.Style.STROKE);

		linePaint = new Paint();
		linePaint.setStrokeWidth(1); // 設置畫筆的寬度
		linePaint.setColor(Color.rgb(200, 200, 200)); // 設置畫筆的顏色
		linePaint.setAntiAlias(true);
	}

	/**
	 * Rounds to the nearest pixel: 10 sp at a scaledDensity of 2.75 gives 27.5 + 0.5, so 28 px.
	 */
	public int sp2px(Context context, float spValue) {
		final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
		return (int) (spValue * fontScale + 0.5f);
	}
	
	/**
	 * Raises minValue, the top value, to the first whole step above the bottom that reaches the
	 * largest point, so no point is drawn above the top line. The raised value carries into later draws.
	 */
	private void getMax() {
		for(float mPt : mPts) {
			if (minValue < mPt) {
				// Example: top 100, bottom 0, scaleY 25 and a point of 130 give 0 + ceil(5.2) * 25
				// = 150.
				minValue = maxValue + (float) Math.ceil((mPt - maxValue) / scaleY) * scaleY;
			}
		}
		
	}

	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (mPts == null || mPts.length == 0) {
			return;
		}

		if (mDates == null) {
			// Created once and kept, so with no dates every label is drawn as an empty string.
			mDates = new String[mPts.length];
		}
		
		// blank out consecutive duplicate date labels
		String tDates = mDates[0];
		for(int i = 1; i < mDates.length; i++) {
			if(mDates[i] != null && mDates[i].equals(tDates)) {
				mDates[i] = "";
			} else {
				tDates = mDates[i];
			}
			
		}
		
		canvas.save(Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
				| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		
		getMax();
		float pxFontSize = sp2px(context, spFontSize);
		Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(pxFontSize);
		textPaint.setColor(Color.BLACK);
		Rect bounds = new Rect();
		// The width of the top value's label sets the left margin; every label is drawn as a whole
		// number.
		textPaint.getTextBounds(String.valueOf(Float.valueOf(minValue).intValue()), 0, String.valueOf(Float.valueOf(minValue).intValue()).length(), bounds);
		int maxTextWidth = bounds.width();
		
		yUnit = yUnit == null ? "" : yUnit;
		textPaint.getTextBounds(yUnit, 0, yUnit.length(), bounds);
		int unitTextHeight = bounds.height();
		
		float dm = context.getResources().getDisplayMetrics().density;
		
		// Half of topPadding lies above the grid and half below it, so the grid spans getHeight()
		// - topPadding.
		float topPadding = unitTextHeight + 30*dm;
		float pading = maxTextWidth;
		float linePading = maxTextWidth + 5*dm;
		
		float xPading = (pading + linePading) / 2;
		float width = getWidth() - pading - linePading / 2 - 26 * dm;
		float delta = maxValue - minValue;
		// scale is negative because delta is bottom minus top. Example: height 500, topPadding
		// 100, top 100 and bottom 0 give scale -4, so value v maps to y = 50 + (100 - v) * 4, and
		// 75 lands at 150 on the second grid line.
		float scale = (Float.valueOf(getHeight() - topPadding) / delta);
		float heightOffset = minValue * scale - topPadding/2;
		
		float totalValue = 0;
		// The cast binds before the division, making it integer division: top 100, bottom 0 and
		// scaleY 25 give 4 bands, with five lines labelled 100, 75, 50, 25 and 0.
		int lengthY = (int) Math.abs(maxValue - minValue) / scaleY;
		float tableHeight = Float.valueOf(getHeight() - topPadding) / Float.valueOf(lengthY);
		float mTableHeight = 0;
		
		
		
		textPaint.getTextBounds(yUnit, 0, yUnit.length(), bounds);
		canvas.drawText(yUnit, pading - maxTextWidth, topPadding/2 + mTableHeight - 10 * dm, textPaint);
		
		canvas.drawLine(xPading, topPadding/2, xPading, topPadding/2 + (lengthY) * tableHeight, linePaint);
		for(int i = 0; i <= lengthY; i++) {
			mTableHeight = tableHeight * i;
			canvas.drawLine(xPading, topPadding/2 + mTableHeight, getWidth(), topPadding/2 + mTableHeight, linePaint);
			
			String text = String.valueOf((int)(minValue - scaleY * i));
			textPaint.getTextBounds(text, 0, text.length(), bounds);
			float textY = pading - bounds.width();
			canvas.drawText(text, textY, topPadding/2 + mTableHeight + 4 * dm, textPaint);
		}
		
		// pointNumber 7 gives six gaps, so the seventh value sits at the right edge of width.
		float xWidth = width / (pointNumber-1);
		int mDatesLength = 0;
		if(mDates.length > mPts.length) {
			mDatesLength = mPts.length;
		}else {
			mDatesLength = mDates.length;
		}
		
		for(int i = 0; i < mDatesLength; i++) {
			float mTableWidth = xWidth * i;
			
			String s = "";
			if(mDates[i] == null) {
				s = "";
			} else {
				s = mDates[i];
			}
			textPaint.getTextBounds(s, 0, s.length(), bounds);
			int textWidth = bounds.width();
			int textHeight = bounds.height();
			// Date labels are centred under their points, which are drawn xPading + 20 dp to the
			// right of their stored x.
			canvas.drawText(s, xPading + mTableWidth + 20*dm - textWidth/2, topPadding/2 + (lengthY) * tableHeight + textHeight + 2*dm, textPaint);
		}
		int index=0;
		mListPoint.clear();
		mX = 0;
		for (index = 0; index < mPts.length; index++) {
			
			// Only the final value is pulled back to width when it lies past it; earlier values
			// keep their positions.
			if (index == mPts.length-1 && mX > width) {
				mX = width;
			}
			
			float mY = mPts[index] * scale - heightOffset;
			setLinePoint(mX, mY);
			mX += xWidth;
			totalValue += mPts[index];
		}
		
		float arcPading = 4*dm;
		Paint areaPaint = new Paint();
		areaPaint.setStrokeWidth(10); // 設置畫筆的寬度
		areaPaint.setAntiAlias(true);
		areaPaint.setARGB(80, 209, 241, 191);
		areaPaint.setStyle(Paint.Style.FILL);
		
		Path curvePath = new Path();
		Path areaPath = new Path();
		areaPath.reset();
		areaPath.moveTo(mListPoint.get(0).x+xPading, mListPoint.get(0).y + 2);
		for (index = 0; index < mListPoint.size() - 1; index++) {
			PointF p0 = mListPoint.get(index);
			PointF p1 = mListPoint.get(index + 1);
			// The line stops at the first segment ending past width. The drawArc after the loop
			// then marks the point where it stopped, or the last point when none lies past.
			if (p1.x > width) {
				break;
			}
			curvePath.reset();
			curvePath.moveTo(p0.x+xPading + 20*dm, p0.y);
			curvePath.lineTo(p1.x + xPading + 20*dm, p1.y);
			canvas.drawPath(curvePath, m_Paint);
			// Drawing the marker after the segment that leaves p0 puts it over both segments that
			// meet there.
			drawArc(canvas, p0, xPading + 20*dm, arcPading);
		}
		drawArc(canvas, mListPoint.get(index), xPading + 20*dm, arcPading);
		int count2 = canvas.save(Canvas.MATRIX_SAVE_FLAG
				| Canvas.CLIP_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG
				| Canvas.FULL_COLOR_LAYER_SAVE_FLAG
				| Canvas.CLIP_TO_LAYER_SAVE_FLAG);
		canvas.restoreToCount(count2);
	}
	
	private void drawArc(Canvas canvas, PointF p, float xPading, float arcPading) {
		// Draws a green ring of radius arcPading, then a white disc 2 px smaller inside it, giving
		// a hollow marker. Colour and style are reset on every call because one Paint serves both
		// passes.
		arc_Paint.setColor(Color.rgb(153, 198, 46));
		arc_Paint.setStyle(Paint.Style.STROKE); 
		RectF rect = new RectF(p.x + xPading - arcPading, p.y - arcPading, p.x + xPading + arcPading, p.y + arcPading);
		canvas.drawArc(rect, 360, 360, false, arc_Paint);
		
		arc_Paint.setColor(Color.WHITE);
		arc_Paint.setStyle(Paint.Style.FILL); 
		arcPading  = arcPading - 2;
		rect = new RectF(p.x + xPading - arcPading, p.y - arcPading, p.x + xPading + arcPading, p.y + arcPading);
		canvas.drawArc(rect, 360, 360, false, arc_Paint);
	}

	/**
	 * Sets the top of the scale, which is stored in minValue.
	 */
	public void setMax(float mv) {
		minValue = mv;
		invalidate();
	}
	
	/**
	 * Sets the bottom of the scale, which is stored in maxValue.
	 */
	public void setMin(float mv) {
		maxValue = mv;
		invalidate();
	}
	
	public void setScale(int scale) {
		scaleY = scale;
		invalidate();
	}
	
	public void setMaxAndMin(float maxV, float minV, int scale) {
		minValue = maxV;
		maxValue = minV;
		scaleY = scale;
		invalidate();
	}
	
	// 設置每個折線點
	private void setLinePoint(float curX, float curY) {
		PointF pointF = new PointF(curX, curY);
		mListPoint.add(pointF);
	}

	public void setData(int[] mPts ) {
		
		// 更新UI
		float[] tmpPts = new float[mPts.length];
		for(int i = 0; i < mPts.length; i++) {
			tmpPts[i] = mPts[i];
		}
		
		setData(tmpPts, mDates);
	}
	
	public void setData(float[] mPts, String[] mDates) {
		this.mPts = mPts;
		this.mDates = mDates;
		invalidate();
	}
	
	public void setData(List<Float> mPts, String[] mDates) {
		float[] tmpPts = new float[mPts.size()];
		for(int i = 0; i < mPts.size(); i++) {
			tmpPts[i] = mPts.get(i);
		}
		
		setData(tmpPts, mDates);
	}
	
	public void setDataForInteger(List<Integer> mPts) {
		float[] tmpPts = new float[mPts.size()];
		for(int i = 0; i < mPts.size(); i++) {
			tmpPts[i] = mPts.get(i);
		}
		
		setData(tmpPts, mDates);
	}
	
	public void setYunit(String yUnit) {
		this.yUnit = yUnit;
		invalidate();
	}

	/**
	 * Same as setMaxAndMin plus the unit caption, with a single redraw.
	 */
	public void setParameter(float maxV, float minV, int scale, String yUnit) {
		minValue = maxV;
		maxValue = minV;
		scaleY = scale;
		this.yUnit = yUnit;
		invalidate();
		
	}
	

}
