/*
 * Draws a rotating radius that steps, one point per draw, around the petal outline published by
 * EKGPetalsView, over two dashed guide circles. Each onDraw takes the next point from
 * EKGPetalsView.getPointList() and draws a line from it to the centre on a canvas turned by rotate
 * - 90. It tells the FlowerRotateListener when that point is one of the petal top or bottom
 * points. The index and the rotation advance only when the view is redrawn.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Set;

public class EKGTrainingLineView extends View {

	private Paint linePaint = new Paint();
	private Paint circleLinePaint = new Paint();
	/**
	 * Extra canvas rotation in degrees. It grows by 0.3 per draw, the same step EKGPetalsView
	 * uses, and returns to 0 after reaching 360.
	 */
	private float rotate = 0;
	/**
	 * Position of the next point in EKGPetalsView's shared list. It returns to 0 after the last
	 * point.
	 */
	private int currentPointIndex = 0;
	
	private FlowerRotateListener flowerRotateListener;
	
	public EKGTrainingLineView(Context context) {
		super(context);
		initPaint();
	} 

	public EKGTrainingLineView(Context context , AttributeSet attr){
		super(context, attr);
		initPaint();
	}

	public EKGTrainingLineView(Context context, AttributeSet attr,
			int defStyle) {
		super(context, attr, defStyle);
		initPaint();
	}

	private void initPaint(){
		linePaint.setColor(Color.argb(204, 0, 0, 255));
		linePaint.setStrokeWidth(7);
		
		
		circleLinePaint.setColor(Color.BLACK);
		circleLinePaint.setStyle(Paint.Style.STROKE);
		circleLinePaint.setStrokeWidth(7);
		circleLinePaint.setAntiAlias(true);
		circleLinePaint.setPathEffect(new DashPathEffect(new float[]{10,5},0));
	}
	
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		 
		int width = getWidth();
		int height = getHeight();
		
		ArrayList<PointF> pointList = EKGPetalsView.getPointList();
		
		if(pointList != null && pointList.size() > 0){
			
			PointF pf = pointList.get(currentPointIndex ++);
			
			if(pf != null){
				float x = width / 2f;
				float y = height / 2f;
				canvas.save();
				// Uses the same -90 offset as EKGPetalsView's canvas, plus the running rotation.
				canvas.rotate(rotate - 90, getWidth() / 2f, getHeight() / 2f);
				canvas.drawLine(pf.x, pf.y, x, y, linePaint);
				canvas.restore();
				
				if(flowerRotateListener!=null){
					// Top is checked first, so a point found in both sets fires only atTop.
					if(checkExist(EKGPetalsView.getTopPointList(), pf)){
						flowerRotateListener.atTop();
					}else if(checkExist(EKGPetalsView.getBottomPointList(), pf)){
						flowerRotateListener.atBottom();
					}
				}
			}
			
			if(currentPointIndex >= pointList.size()){
				currentPointIndex = 0;
			}
			
		 
		}
		
		// Outer dashed circle at half the width and inner at a quarter, each drawn 5 px inside
		// those radii.
		canvas.drawCircle(width/2f, height/2f, width/2f-5, circleLinePaint);
		canvas.drawCircle(width/2f, height/2f, width/4f-5, circleLinePaint);
		 
		if(rotate >= 360){
			rotate = 0;
		}else{
			rotate += 0.3;
		}
		  
		
	}  
	
	/**
	 * Matches by exact x and y with a linear scan. A null or empty set gives false.
	 */
	private boolean checkExist(Set<PointF> set ,PointF point){
		 boolean isExist = false;
		 if(set != null && set.size() > 0){
			 for(PointF p : set){
				 if(p.x == point.x && p.y == point.y){
					 isExist = true;
					 break;
				 }
			 }
		 }
		 return isExist;
	}
	
	interface FlowerRotateListener {
		void atBottom();

		void atTop();
	}

	public void setFlowerRotateListener(FlowerRotateListener flowerRotateListener){
		this.flowerRotateListener = flowerRotateListener;
	}
}
