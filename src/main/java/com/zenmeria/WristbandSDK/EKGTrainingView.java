/*
 * Plots a stream of EKG samples as a filled polar trace around the view centre, one sample per 0.3
 * degrees, with each lap in its own translucent colour. addEKGValue appends to a static list
 * shared by all instances and advances currentDegress. drawColor walks the list from angle 0 and
 * splits the points into paths for the first lap, the second lap and everything after. Neither the
 * adder nor the rotation setter redraws the view, so changes appear on the next draw.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class EKGTrainingView extends View{

	private Path round1Path = new Path();
	private Path round2Path = new Path();
	private Path round3Path = new Path();
	private Paint ovalPaint = new Paint();
	
	/**
	 * Static, so every instance plots the same samples, and resetEKGData clears them for all.
	 */
	private static List<Integer> ekgList = new ArrayList<Integer>();
	
	private int round1Color = Color.parseColor("#99bde2e0");
	private int round2Color = Color.parseColor("#99fbaf95");
	private int round3Color = Color.parseColor("#99febf02");

	private float centerX = 0f;
	private float centerY = 0f;
	
	/**
	 * Angle covered by samples added through this instance, 0.3 degrees each. Together with the
	 * list size, it bounds the plotting loop.
	 */
	private float currentDegress = 0f;
	private float rotateDegress = 0f;
	
	public EKGTrainingView(Context context){
		super(context);
		initPaint();
	}
	
	public EKGTrainingView(Context context, AttributeSet attr){
		super(context, attr);
		initPaint();
	}
	
	public EKGTrainingView(Context context, AttributeSet attr, int defStyle){
		super(context, attr, defStyle);
		initPaint();
	}
	
	public void initPaint(){
		ovalPaint.setAntiAlias(true);
		ovalPaint.setStyle(Paint.Style.FILL);
		
		round1Path.reset();
		round1Path.moveTo(centerX, centerY);
		
		round2Path.reset();
		round2Path.moveTo(centerX, centerY);
		
		round3Path.reset();
		round3Path.moveTo(centerX, centerY);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		drawColor(canvas);
	}
	
	private void drawColor(Canvas canvas){
		
		if(ekgList.isEmpty()){
			return ;
		}
		
		float width = getWidth();
		float height = getHeight();
		centerX = width / 2f;
		centerY = height / 2f;
		
		// Turns the whole trace by the angle given to setRotateDegress.
		canvas.rotate(rotateDegress, centerX, centerY);
		
		round1Path.reset();
		round1Path.moveTo(centerX, centerY);
		
		round2Path.reset();
		round2Path.moveTo(centerX, centerY);
		
		round3Path.reset();
		round3Path.moveTo(centerX, centerY);
		
		int i = 0;
		for(float d = 0f; d <= currentDegress;d += 0.3f){
			double radians = Math.toRadians(d);
		 
			// Values are scaled so that 1200 reaches centerY less 5 px. With centerY 105, a value
			// of 600 gives r = 600 × 100 / 1200 = 50.
			float r = (float) (ekgList.get(i++) * (centerY - 5) / 1200d);
			//y轴是反转的,所以要用centerY + -sin值
			float x = (float) Math.cos(radians) * r + centerX;
			float y = centerY - (float) Math.sin(radians) * r;
			
			// Angles up to 360 degrees (about 1200 samples) go in round3Path, up to 720 in
			// round2Path, and the rest in round1Path.
			if(d <= 360f){
				round3Path.lineTo(x, y);
			}else if(d <= 720){
				round2Path.lineTo(x, y);
			}else{
				round1Path.lineTo(x, y);
			}
			
			// Stops when the samples run out, even if currentDegress reaches further.
			if(i >= ekgList.size()){
				break;
			}
		} 
		
		// Each path is closed through the centre into a filled shape. The drawing order puts later
		// laps over earlier ones.
		ovalPaint.setColor(round3Color);
 		round3Path.lineTo(centerX, centerY);
 		round3Path.close();
		canvas.drawPath(round3Path, ovalPaint);

		ovalPaint.setColor(round2Color);
 		round2Path.lineTo(centerX, centerY);
 		round2Path.close();
		canvas.drawPath(round2Path, ovalPaint);

  		ovalPaint.setColor(round1Color);
  		round1Path.lineTo(centerX, centerY);
		round1Path.close();
		canvas.drawPath(round1Path, ovalPaint);
	}
	 
	public void addEKGValue(int ekgValue){
		ekgList.add(ekgValue);
		this.currentDegress += 0.3;
	}
	
	public void setRotateDegress(float degress){
		this.rotateDegress = degress;
	}
	
	public static void resetEKGData(){
		ekgList.clear();
	}
}
