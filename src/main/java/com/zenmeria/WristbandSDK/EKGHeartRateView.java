/*
 * Draws a horizontally scrolling strip of heart-rate graphic tiles along the bottom edge of the
 * view. Each onDraw tiles the bitmap forward and backward from the offset px, then advances px by
 * 5 pixels, so each redraw shifts the strip right.
 */
package com.zenmeria.WristbandSDK;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.ralbero.R;

public class EKGHeartRateView extends View {

    private Paint paint = new Paint();
    private Bitmap lineBitmap = null;
    private Bitmap heartRateBitmap = null;

    /**
     * Tiling anchor in pixels; it grows by 5 on every draw and is never reset.
     */
    private int px = 0;

    public EKGHeartRateView(Context context) {
        super(context);
        init();
    }

    public EKGHeartRateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EKGHeartRateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void init() {
        lineBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.line);
        heartRateBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.graphic_heart_frequency);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawHeartRate(canvas);
    }

    private void drawHeartRate(Canvas canvas) {
        int x = 0;
        int y = getHeight();
        int w = heartRateBitmap.getWidth();
        // The rate is fixed and nonzero, so the heart bitmap is always drawn and drawLine is never
        // reached from here.
        int heartRate = 70;


        // Draw forward
        x = px;
        while (x <= getWidth()) {
            drawHeartRate(canvas, heartRate, x, y, w);
            x += w;
        }

        // Draw backward
        x = px;
        // Tiles leftward from px. E.g. width 300, tile 100, px 250: the forward loop draws at 250,
        // and this loop draws at 150, 50, -50 and -150, then stops.
        while (x >= -1 * w) {
            x -= w;
            if (x < getWidth()) {
                drawHeartRate(canvas, heartRate, x, y, w);
            }
        }

        px += 5;

    }

    private void drawHeartRate(Canvas canvas, int heartRate, float x, float y, float w) {
        if (heartRate == 0) {
            drawLine(canvas, x, y, w);
        } else {
            drawRateLine(canvas, x, y, w);
        }

    }

    private void drawLine(Canvas canvas, float x, float y, float w) {

        Rect src = new Rect(0, 0, lineBitmap.getWidth(), lineBitmap.getHeight());
        // Bottom-aligned at y with the bitmap's own height; the line bitmap is stretched
        // horizontally to the heart tile width w.
        Rect dst = new Rect((int) x, (int) (y-src.height()), (int) (x+w), (int) y);
        canvas.drawBitmap(lineBitmap, src, dst, paint);

    }

    private void drawRateLine(Canvas canvas, float x, float y, float w) {

        Rect src = new Rect(0, 0, heartRateBitmap.getWidth(), heartRateBitmap.getHeight());
        // Because w is this bitmap's own width, the tile is drawn unscaled, with its bottom on the
        // view's bottom edge.
        Rect dst = new Rect((int) x, (int) (y - src.height()), (int) (x + w), (int) y);
        canvas.drawBitmap(heartRateBitmap, src, dst, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is always 200 px; the width is the size the parent's spec gives.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), 200);
    }
}
