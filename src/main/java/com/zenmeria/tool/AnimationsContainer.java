/*
 * Plays a looping frame-by-frame image animation on an ImageView. convertToCollection pairs
 * resource ids with per-frame delays, and createAnim wraps them in a FramesSequenceAnimation. That
 * animation shows frame 0 at once. On start it posts a Runnable that reschedules itself, shows the
 * next frame and adds a fade-in/fade-out alpha effect. On API 11+ it decodes each frame into one
 * reused bitmap. stop only clears a flag: the loop ends at its next tick and then calls the
 * OnAnimationStoppedListener. The view is held by a SoftReference, and the loop also ends once the
 * view is collected.
 */
package com.zenmeria.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import com.pelraro.libcore.Logger;

import java.lang.ref.SoftReference;

public class AnimationsContainer {
	public int FPS = 30; // animation FPS
	private static AnimationsContainer mInstance;

	private AnimationsContainer() {
	}

	public static AnimationsContainer getInstance() {
		if (mInstance == null) {
			mInstance = new AnimationsContainer();
		}
		return mInstance;
	}

	/**
	 * The arrays are paired by index; delayTime must be at least as long as resId. Delays are in
	 * milliseconds.
	 */
	public AnimationsCollection[] convertToCollection(int[] resId, int[] delayTime) {
		AnimationsCollection[] collection = new AnimationsCollection[resId.length];
		for (int i = 0; i < resId.length; i++) {
			AnimationsCollection col = new AnimationsCollection();
			col.setResId(resId[i]);
			col.setDelayTime(delayTime[i]);
			collection[i] = col;
		}
		return collection;
	}

	/**
	 * One frame: a drawable resource id and its delay in milliseconds.
	 */
	public static class AnimationsCollection {

		int resId;
		int delayTime;

		public int getResId() {
			return resId;
		}

		public void setResId(int resId) {
			this.resId = resId;
		}

		public int getDelayTime() {
			return delayTime;
		}

		public void setDelayTime(int delayTime) {
			this.delayTime = delayTime;
		}
	}

	/**
	 * @param imageView
	 * @param collection
	 * @param size
	 * @return frame sequence animation
	 */
	public FramesSequenceAnimation createAnim(ImageView imageView,
			AnimationsCollection[] collection, Point size) {
		return new FramesSequenceAnimation(imageView, collection, size);
	}

	public static class FramesSequenceAnimation {
		AnimationsCollection[] mCollection;
		int delayTime;
		private Handler mHandler;
		private Point screenSize;
		private int mIndex;// 当前帧索引
		private boolean mIsRunning;// 是否在播放
		private boolean mShouldRun;// 是否继续播放
		private SoftReference<ImageView> mSoftReferenceImageView;// 播放动画的View

		private BitmapFactory.Options mBitmapOptions;

		private OnAnimationStoppedListener mOnAnimationStoppedListener;// 结束播放的回调

		private Bitmap mBitmap = null;

		/**
		 * @param imageView
		 *            播放动画的View
		 */
		public FramesSequenceAnimation(ImageView imageView,
				AnimationsCollection[] collection, Point size) {
			init(imageView, collection, size);
		}

		public void init(ImageView imageView, AnimationsCollection[] collection,
				Point size) {
			mHandler = new Handler();
			// Starting at −1 makes the first getNext return index 0.
			mIndex = -1;
			mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
			mShouldRun = false;
			mIsRunning = false;
			mCollection = collection;
			screenSize = size;
			// Requires a non-empty collection. Frame 0 is shown here, before start is called.
			imageView.setImageResource(mCollection[0].resId);
			delayTime = mCollection[0].delayTime;

			// use in-bitmap available in SDK >= 11
			if (Build.VERSION.SDK_INT >= 11) {
				// Try to find bitmap to use for inBitmap
				Bitmap bmp = ((BitmapDrawable) imageView.getDrawable())
						.getBitmap();
				int width = bmp.getWidth();
				int height = bmp.getHeight();
				Bitmap.Config config = bmp.getConfig();

				mBitmap = Bitmap.createBitmap(width, height, config);
				mBitmapOptions = new BitmapFactory.Options();
				mBitmapOptions.inBitmap = mBitmap;
				// inBitmap needs a mutable target; before API 19 it also needs same-size frames
				// and an inSampleSize of 1.
				mBitmapOptions.inMutable = true;
				mBitmapOptions.inSampleSize = 1;
			}
		}

		/**
		 * Advances cyclically; with 3 frames the index goes 0, 1, 2, 0.
		 */
		private int getNext() {
			mIndex++;
			if (mIndex >= mCollection.length)
				mIndex = 0;
			return mCollection[mIndex].resId;
		}

		/**
		 * 开始播放
		 */
		public synchronized void start() {
			// Setting the flag before the running check means a start that follows a stop before
			// the next tick keeps the current loop going, rather than launching a second one.
			mShouldRun = true;
			if (mIsRunning)
				return;

			Runnable runnable = new Runnable() {
				@Override
				public void run() {
					ImageView imageView = mSoftReferenceImageView.get();
					// This exit path runs when stop was called or the view is gone. It resets the
					// running state and notifies the listener.
					if (!mShouldRun || imageView == null) {
						mIsRunning = false;
						if (mOnAnimationStoppedListener != null) {
							mOnAnimationStoppedListener.AnimationStopped();
						}
						return;
					}

					mIsRunning = true;
					// The next tick is scheduled before the frame changes, using delayTime's value
					// before it is updated. A hidden view still ticks but does not advance.
					mHandler.postDelayed(this, delayTime);

					if (imageView.isShown()) {
						int imageRes = getNext();
						delayTime = mCollection[mIndex].delayTime;
						if (mBitmap != null) { // so Build.VERSION.SDK_INT >=
												// 11
							Bitmap bitmap = null;
							try {
								bitmap = BitmapFactory.decodeResource(
										imageView.getResources(), imageRes,
										mBitmapOptions);
							} catch (Exception e) {
								e.printStackTrace();
							}
							// If decoding into the reused bitmap fails, this frame falls back to
							// setImageResource. The buffer is released, so every later frame takes
							// the else branch below.
							if (bitmap != null) {
								imageView.setImageBitmap(bitmap);
							} else {
								imageView.setImageResource(imageRes);
								mBitmap.recycle();
								mBitmap = null;
							}
						} else {
							imageView.setImageResource(imageRes);
						}
						setAnimation(imageView);
					}
				}
			};

			// Marked running before the first tick, so repeated start calls return early.
			mIsRunning = true;
			mHandler.post(runnable);
		}

		/**
		 * 停止播放
		 */
		public synchronized void stop() {
			mShouldRun = false;
		}

		/**
		 * 播放动画
		 */
		private void setAnimation(ImageView imageView) {
			// clear previous animation if exists
			AnimationSet oldSet = (AnimationSet) imageView.getAnimation();
			if (oldSet != null) {
				oldSet.cancel();
			}

			// Fades in over the first half of the frame delay and out over the second. For
			// example, a 200 ms delay gives 100 ms in and 100 ms out.
			Animation fadeIn = new AlphaAnimation(0.3f, 1.0f);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(delayTime / 2);

			Animation fadeOut = new AlphaAnimation(1.0f, 0.3f);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(delayTime / 2);
			fadeOut.setDuration(delayTime / 2);

			Logger.log("delayTime " + delayTime);

			AnimationSet animation = new AnimationSet(false);
			animation.addAnimation(fadeIn);
			animation.addAnimation(fadeOut);
			animation.setRepeatCount(Animation.INFINITE);

			imageView.setAnimation(animation);
			animation.start();
		}
	}
}
