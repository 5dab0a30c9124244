package com.zenmeria.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Bitmap helpers for the large theme backgrounds and the frame animations.
 */
public class ImageUtil {

	/**
	 * Decodes the resource as an RGB_565 bitmap (half the memory of ARGB_8888) and wraps it in a
	 * drawable. A resource that is not a bitmap (an XML drawable) is loaded as it is.
	 */
	public static Drawable bitmapToDrawable(Context context, int resId) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		InputStream is = context.getResources().openRawResource(resId);
		Bitmap bitmap;
		try {
			bitmap = BitmapFactory.decodeStream(is, null, options);
		} finally {
			try {
				is.close();
			} catch (IOException ignored) {
			}
		}
		if (bitmap == null) {
			return context.getResources().getDrawable(resId);
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/**
	 * Frees the bitmaps of every frame of a stopped animation; the drawable must not be shown
	 * again afterwards.
	 */
	public static void recyleDrawable(AnimationDrawable animationDrawable) {
		if (animationDrawable == null) {
			return;
		}
		animationDrawable.stop();
		for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
			Drawable frame = animationDrawable.getFrame(i);
			if (frame instanceof BitmapDrawable) {
				Bitmap bitmap = ((BitmapDrawable) frame).getBitmap();
				if (bitmap != null && !bitmap.isRecycled()) {
					bitmap.recycle();
				}
			}
			frame.setCallback(null);
		}
		animationDrawable.setCallback(null);
	}
}
