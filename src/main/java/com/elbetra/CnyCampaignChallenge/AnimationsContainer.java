package com.elbetra.CnyCampaignChallenge;

import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Frame animation of the CNY campaign pages: shows its frames (drawable ids) one after another in
 * one ImageView, each for its interval, once or in a loop. stop() pauses at the current frame and
 * start() resumes there; removeAllFrames() drops the frames.
 */
public class AnimationsContainer {

	private ImageView mImageView;
	private final List<Integer> mFrames = new ArrayList<Integer>();
	private final List<Integer> mIntervals = new ArrayList<Integer>();
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private boolean mLoop = false;
	private boolean mRunning = false;
	private int mIndex = 0;

	private final Runnable mNextFrame = new Runnable() {
		@Override
		public void run() {
			if (!mRunning) {
				return;
			}
			if (mIndex >= mFrames.size()) {
				if (!mLoop || mFrames.isEmpty()) {
					mRunning = false;
					return;
				}
				mIndex = 0;
			}
			mImageView.setImageResource(mFrames.get(mIndex));
			int interval = mIntervals.get(mIndex);
			mIndex++;
			mHandler.postDelayed(this, interval);
		}
	};

	/**
	 * Binds the animation to the view that shows it.
	 */
	public AnimationsContainer getInstance(ImageView imageView) {
		mImageView = imageView;
		return this;
	}

	public void addAllFrames(int[] resIds, int interval) {
		for (int resId : resIds) {
			mFrames.add(resId);
			mIntervals.add(interval);
		}
	}

	public void setLoop(boolean loop) {
		mLoop = loop;
	}

	public void start() {
		if (mRunning || mImageView == null || mFrames.isEmpty()) {
			return;
		}
		mRunning = true;
		mHandler.post(mNextFrame);
	}

	public void stop() {
		mRunning = false;
		mHandler.removeCallbacks(mNextFrame);
	}

	public void removeAllFrames() {
		mFrames.clear();
		mIntervals.clear();
		mIndex = 0;
	}
}
