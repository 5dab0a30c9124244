/*
 * Draws a flower of petalNumber petals around the view centre as stroked paths, and stores every
 * sampled petal point in static collections that other views read. onDraw turns the canvas -90
 * degrees, then drawPetals splits the full circle into equal sectors and has drawPetal trace each
 * one in 0.3 degree steps. The point list, the top set and the bottom set are static, so all
 * instances share them and each draw replaces them. startAnimation separately spins the whole view
 * 0.3 degrees per call.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.RotateAnimation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class EKGPetalsView extends View {
	
	/**
	 * Static, so setPetalNumber changes every instance from its next draw on. It is a float
	 * because it also divides the circle into sectors and sets the sine frequency in drawPetal.
	 */
	private static float petalNumber = 8;
	private static ArrayList<PointF> pointList;
	private static Set<PointF> topPointList = new HashSet<PointF>(); 
	private static Set<PointF> bottomPointList = new HashSet<PointF>();
	
	private boolean isStart = false;
	
	/**
	 * Bounds of the next rotation step applied by startAnimation. Both advance 0.3 degrees per
	 * step and return to 0 after a full turn.
	 */
	private float fromDegrees = 0;
	private float toDegrees = 0.3f;
	
	private Paint petalPaint = new Paint();
	private int riseColor = Color.argb(0x99, 0x0, 0xff, 0xff);  
	private int dropColor = Color.argb(0x99, 0xff, 0x0, 0xff);

	public EKGPetalsView(Context context) {
		super(context);
		init();
	}
	
	public EKGPetalsView(Context context , AttributeSet attr){
		super(context, attr);
		init();
	}
 
	public EKGPetalsView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		init();
	}
	
	public void init(){
		fromDegrees = 0;
		toDegrees = 0.3f; 
		isStart = false;
		
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		// Turning -90 degrees about the centre moves angle 0 from the right to the top.
		// EKGTrainingLineView applies the same -90 offset.
		canvas.rotate(-90, getWidth() / 2f, getHeight() / 2f);
		petalPaint.setStyle(Paint.Style.STROKE); 
		petalPaint.setStrokeWidth(7);
		pointList = drawPetals(canvas);
		
	}
	
	private ArrayList<PointF> drawPetals(Canvas canvas){
		ArrayList<PointF> lst = new ArrayList<PointF>();
		float degressFrom = 0f;
		float lastDegress = 360f + degressFrom;
		// A quarter of the height less a 10 px margin. drawPetal can push points out to roughly
		// twice this, which is still within half the height.
		float radius = (getHeight() - 10) / 4f;
		PointF centerPoint = new PointF(getWidth() / 2f , getHeight()/2f);
		if(topPointList !=null) topPointList.clear();
		if(bottomPointList != null) bottomPointList.clear();
		
		for(float i = 0f; i < petalNumber; i++){
			float degressTo = degressFrom + (360f / petalNumber);
			
			// The last sector ends at exactly 360, so rounding in the repeated 360/petalNumber
			// additions cannot leave a gap where the flower closes.
			if(i == petalNumber - 1){
				degressTo = lastDegress;
			}
			
			ArrayList<PointF> points = drawPetal(canvas, centerPoint, radius, degressFrom, degressTo , petalNumber);
			
			if(points != null && points.size() > 0){
				if(topPointList == null) topPointList = new HashSet<PointF>();
				if(bottomPointList == null) bottomPointList = new HashSet<PointF>();
				// The middle sample is kept as the petal's top, and the first and last samples as
				// its bottom. EKGTrainingLineView matches against these sets to fire atTop and
				// atBottom.
				int mid = points.size() / 2;
				topPointList.add(points.get(mid));
				bottomPointList.add(points.get(points.size() - 1));
				bottomPointList.add(points.get(0));		
			} 
			degressFrom = degressTo;
			
			lst.addAll(points);
			 
		} 
		return lst;
	}
	
	/**
	 * For each 0.3 degree step, takes the point at that angle on the chord joining the sector's
	 * two ends on the base circle. It adds A times |sin(lines/2 · angle)| and plots the result at
	 * the same angle from point. With 8 lines the term is sin(4·angle), which is 0 at 0 and 45
	 * degrees and peaks at 22.5, giving one bulge per sector.
	 */
	private ArrayList<PointF> drawPetal(Canvas canvas ,PointF point, float radius, float fromDegrees, float toDegrees ,float lines){
		ArrayList<PointF> lst = new ArrayList<PointF>();
		PointF startPoint = getPointByDegree(toRadians(fromDegrees), radius);//三角函数生成启始坐标
		PointF endPoint = getPointByDegree(toRadians(toDegrees), radius);//三角函数生成结束坐标
		
		//求解权重范围系数  y = kx + b
		float k = (endPoint.y - startPoint.y) / (endPoint.x - startPoint.x);
		// b averages the intercepts computed from both end points, so the line passes through
		// both.
		float b = (startPoint.y + endPoint.y -k * (startPoint.x + endPoint.x)) / 2f;
		
		float A = radius;
		
		boolean shouldDraw = true;
		
		float deltaDegrees = 0.3f;
		
		//前半段用riseColor画，后半段用dropColor画
		Path path = new Path();
		for(float a = fromDegrees; a < toDegrees; a += deltaDegrees){
			PointF sinPoint = getPointByDegree(toRadians(a), radius);
			
			// A near-vertical chord (slope above 30) is replaced by k = 0, with b taken from the
			// current angle's tangent, and the bulge shrinks by 10 px.
			if(k>30){
				k = 0;
				b = (float) (sinPoint.x * -Math.tan(toRadians(a)));
				A = radius - 10;
			}
			
			PointF sinPoint1 = new PointF(sinPoint.x, sinPoint.x * k + b);
			float distance = (float) (Math.sqrt(sinPoint1.x * sinPoint1.x + sinPoint1.y * sinPoint1.y) + Math.abs(A * Math.sin(lines / 2f * toRadians(a))));//求解ri
			PointF sinPoint2 = new PointF((float) Math.cos(toRadians(a)) * distance, (float) Math.sin(toRadians(a)) * distance);
			// Subtracting y turns the upward maths axis into the downward screen axis.
			PointF drawPoint = new PointF( point.x + sinPoint2.x, point.y - sinPoint2.y);
			
			if(a == fromDegrees){
				path.moveTo(drawPoint.x, drawPoint.y);
			}else{
				path.lineTo(drawPoint.x, drawPoint.y);
			}
			
			// Once the angle passes the sector midpoint, the first half is stroked in riseColor. A
			// new path then starts at the same point, so the dropColor half joins it without a
			// gap. For 0 to 45 degrees the switch comes at the first step above 22.35.
			if(a > (toDegrees - deltaDegrees + fromDegrees) / 2f && shouldDraw){
				petalPaint.setColor(riseColor);
				canvas.drawPath(path, petalPaint);
				
				path = new Path();
				path.moveTo(drawPoint.x, drawPoint.y);
				
				shouldDraw = false;
			} 
			
			lst.add(drawPoint);
		}
		petalPaint.setColor(dropColor);
		
		canvas.drawPath(path, petalPaint);
		 
		return lst;
	}
	
	private PointF getPointByDegree(double a, float radius){
		float x = (float) (radius * Math.cos(a));
		float y = (float) (radius * Math.sin(a));
		return new PointF(x,y);
	}
	
	private double toRadians(double x){
		return x * Math.PI / 180d;
	}
	
	public static void setPetalNumber(int n){
		petalNumber = (float)n;
	}
	
	public static ArrayList<PointF> getPointList(){
		return pointList;
	}
	
	public static Set<PointF> getTopPointList(){
		return topPointList;
	}

	public static Set<PointF> getBottomPointList(){
		return bottomPointList;
	}
	
	/**
	 * Each call posts one step. A zero-length RotateAnimation with fill-after leaves the view
	 * turned to toDegrees, then the window moves forward 0.3 degrees, or back to 0 once 360 is
	 * reached. Continuous spin needs repeated calls. Inside run, startAnimation(ra) resolves to
	 * View's startAnimation(Animation), not this method.
	 */
	public void startAnimation(){
		post(new Runnable() {
			
			@Override
			public void run() {
				if(!isStart)
					isStart = true;
				float x = getWidth() / 2f;
				float y = getHeight() / 2f;
				RotateAnimation ra = new RotateAnimation(fromDegrees, toDegrees, x, y);
				ra.setFillAfter(true);
				ra.setDuration(0);
				startAnimation(ra);
				
				if(toDegrees >= 360){
					fromDegrees = 0f;
					toDegrees = 0f;
				}else{
					fromDegrees = toDegrees;
					toDegrees = fromDegrees + 0.3f;
				}
				
			}
		});
	}
}
