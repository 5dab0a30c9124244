/*
 * Fills a vertical bar in proportion to progress / maxProgress. When rising, the rise colour grows
 * up from the bottom; when dropping, the drop colour fills the part above the level. The setters
 * store values and call postInvalidate, which may be called from any thread, and onDraw does the
 * geometry.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class EKGTrainingProgressView extends View {

	/**
	 * Picks both the colour and which side of the level line gets filled.
	 */
	private boolean isRise = true; 
	
	private float progress = 0f;
	private float maxProgress = 0f;
	private Paint risePaint = new Paint();
	private Paint dropPaint = new Paint();
	private RectF drawRect = new RectF();
	
	private int riseColor = Color.parseColor("#fbba00");
	private int dropColor = Color.parseColor("#94c120");
	
	public EKGTrainingProgressView(Context context){
		super(context);
		init();
	}
	
	public EKGTrainingProgressView(Context context , AttributeSet attr){
		super(context , attr);
		init();
	}
	
	public EKGTrainingProgressView(Context context, AttributeSet attr, int defStyle){
		super(context, attr, defStyle);
		init();
	}
	
	private void init(){
		risePaint.setColor(riseColor);
		dropPaint.setColor(dropColor);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// A maxProgress of 0 falls back to the view height, so progress is then read in pixels.
		// The fallback is stored until setMaxProgress replaces it.
		if(maxProgress == 0)
			maxProgress = getHeight();
		
		float h = getHeight() * progress / maxProgress;
		
		// Within 10 px of the top, the bar snaps to full height.
		if(h >= getHeight() - 10)
			h = getHeight();
		
		drawRect.left = 0f;
		drawRect.right = getWidth();
		// With height 200, maxProgress 100 and progress 25, h is 50 and y is 150. Rising fills 150
		// to 200 and dropping fills 0 to 150.
		int y = (int) (getHeight() - h);
		drawRect.top = isRise?y:0;
		drawRect.bottom = isRise?getHeight():y;
		canvas.drawRect(drawRect, isRise?risePaint:dropPaint);
	}
	
	public void setProgress(float progress){
		this.progress = progress;
		postInvalidate();
	}
	
	public void setMaxProgress(float maxProgress , boolean isRise){
		this.maxProgress = maxProgress;
		this.isRise = isRise;
		postInvalidate();
	}

}
