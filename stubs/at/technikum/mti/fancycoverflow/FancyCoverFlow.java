/*
 * Stand-in for at.technikum.mti.fancycoverflow.FancyCoverFlow (served by no registry): a Gallery
 * that shows its adapter's views, the further an item is from the centre (up to the action
 * distance) the smaller (down to the unselected scale), the more turned (up to the maximum
 * rotation, in degrees) and the greyer (down to the unselected saturation) it is drawn.
 */
package at.technikum.mti.fancycoverflow;

import android.content.Context;
import android.graphics.Camera;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Transformation;
import android.widget.Gallery;

import java.util.WeakHashMap;

public class FancyCoverFlow extends Gallery {

	public static class LayoutParams extends Gallery.LayoutParams {
		public LayoutParams(int width, int height) {
			super(width, height);
		}
	}

	private float unselectedScale = 0.75f;
	private float unselectedSaturation = 0f;
	private float scaleDownGravity = 0.5f;
	private int maxRotation = 75;
	private int actionDistance = Integer.MAX_VALUE;
	private final Camera camera = new Camera();
	private final WeakHashMap<View, Float> saturations = new WeakHashMap<View, Float>();

	public FancyCoverFlow(Context context) {
		super(context);
		setStaticTransformationsEnabled(true);
	}

	public FancyCoverFlow(Context context, AttributeSet attrs) {
		super(context, attrs);
		setStaticTransformationsEnabled(true);
	}

	public void setActionDistance(int distance) {
		actionDistance = distance;
	}

	public void setMaxRotation(int degrees) {
		maxRotation = degrees;
	}

	/** 0 shrinks items towards their top, 1 towards their bottom. */
	public void setScaleDownGravity(float gravity) {
		scaleDownGravity = gravity;
	}

	public void setUnselectedSaturation(float saturation) {
		unselectedSaturation = saturation;
	}

	public void setUnselectedScale(float scale) {
		unselectedScale = scale;
	}

	@Override
	protected boolean getChildStaticTransformation(View child, Transformation t) {
		int center = getWidth() / 2;
		int childCenter = child.getLeft() + child.getWidth() / 2;
		int distance = actionDistance == Integer.MAX_VALUE ? Math.max(1, getWidth() / 2) : Math.max(1, actionDistance);
		float effect = Math.max(-1f, Math.min(1f, (childCenter - center) / (float) distance));

		t.clear();
		t.setTransformationType(Transformation.TYPE_MATRIX);
		Matrix matrix = t.getMatrix();
		float px = child.getWidth() / 2f;
		float py = child.getHeight() * scaleDownGravity;
		if (maxRotation != 0) {
			camera.save();
			camera.rotateY(-effect * maxRotation);
			camera.getMatrix(matrix);
			camera.restore();
			matrix.preTranslate(-px, -py);
			matrix.postTranslate(px, py);
		}
		float scale = 1f - (1f - unselectedScale) * Math.abs(effect);
		matrix.postScale(scale, scale, px, py);

		float saturation = 1f - (1f - unselectedSaturation) * Math.abs(effect);
		Float last = saturations.get(child);
		if (last == null || Math.abs(last - saturation) > 0.02f) {
			saturations.put(child, saturation);
			ColorMatrix colors = new ColorMatrix();
			colors.setSaturation(saturation);
			Paint paint = new Paint();
			paint.setColorFilter(new ColorMatrixColorFilter(colors));
			child.setLayerType(View.LAYER_TYPE_HARDWARE, paint);
		}
		return true;
	}
}
