/*
 * State flows one way: the setters store values, refresh the text views from mProgress through
 * updateTexts and ask for a redraw, while onDraw moves mCurrentProgress towards mProgress by a
 * step each frame and keeps posting invalidations until the two meet. Flag centres are cached in
 * each Flag by updateFlagPoints whenever the size, max or flag set changes, and onDraw only reads
 * them. The texts therefore show the target at once, while the fill and the flag states catch up.
 */
package com.example.seekarc_demo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.ralbero.R;

import java.util.ArrayList;

/**
 * The ring on the Walking and Sleeping pages: a 300-degree arc, open at the bottom, filled up to
 * the progress (steps against max, or the sleep quality against 100), with goal flags on it. The
 * fill grows from what is shown towards the value set, a little each frame. The arc writes the
 * value, the remaining steps to the next goal and a comment into the text views handed to it.
 */
public class SeekArc extends View {

	/**
	 * Angles here count clockwise from 12 o'clock, so the arc runs from -150 (about 7 o'clock)
	 * over the top to +150 (about 5 o'clock), leaving a 60-degree gap at the bottom.
	 */
	private static final int START_ANGLE = -150;
	private static final int SWEEP_ANGLE = 300;

	/** A flag on the arc: at value, or at the start or end. flagsPoint is the offset of its centre from the arc centre, negated. */
	public static class Flag {
		public Point flagsPoint = new Point();
		Drawable inactive;
		Drawable active;
		int value;

		Flag(Drawable inactive, Drawable active, int value) {
			this.inactive = inactive;
			this.active = active;
			this.value = value;
		}
	}

	private int mMax = 100;
	private int mProgress = 0;
	private int mCurrentProgress = 0;
	private int mPrevious = 0;
	private int mArcWidth = 40;
	private int mProgressWidth = 30;
	private boolean mTouchInside = true;
	private boolean mSleepMode = false;
	private boolean mNoData = false;
	private boolean mTutorialMode = false;
	/**
	 * Centre of the view, set in onSizeChanged; each flag's centre is this minus its flagsPoint.
	 */
	private int mTranslateX;
	private int mTranslateY;

	private final ArrayList<Flag> mFlags = new ArrayList<Flag>();
	private Flag mStartFlag;
	private Flag mEndFlag;

	private TextView mProgressText;
	private View mRemainingView;
	private TextView mStepsText;
	private TextView mCommentText;

	private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mProgressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mFlagTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mArcRect = new RectF();

	public SeekArc(Context context) {
		super(context);
		init();
	}

	public SeekArc(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SeekArc(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mArcPaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		mArcPaint.setStyle(Paint.Style.STROKE);
		mProgressPaint.setColor(Color.rgb(0x3C, 0xB3, 0x71));
		mProgressPaint.setStyle(Paint.Style.STROKE);
		mFlagTextPaint.setColor(Color.WHITE);
		mFlagTextPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setMax(int max) {
		// Zero or negative becomes 1, which keeps the divisions by mMax in pointAt and onDraw
		// defined.
		mMax = max > 0 ? max : 1;
		updateFlagPoints();
		updateTexts();
		invalidate();
	}

	public void setProgress(int progress) {
		// Only negatives are clamped; a value above mMax is kept for the texts, while the fill
		// stops at full.
		mProgress = Math.max(0, progress);
		updateTexts();
		invalidate();
	}

	/** The value the fill shows now (it grows towards the value set). */
	public int getCurrentProgress() {
		return mCurrentProgress;
	}

	/** Empties the fill, so that it grows again from zero to the value set. */
	public void resetProgress() {
		mCurrentProgress = 0;
	}

	public void setArcWidth(int width) {
		mArcWidth = width;
		requestLayout();
	}

	public void setProgressWidth(int width) {
		mProgressWidth = width;
		requestLayout();
	}

	public void setRoundedEdges(boolean rounded) {
		Paint.Cap cap = rounded ? Paint.Cap.ROUND : Paint.Cap.BUTT;
		mArcPaint.setStrokeCap(cap);
		mProgressPaint.setStrokeCap(cap);
	}

	public void setTouchInSide(boolean touchInside) {
		mTouchInside = touchInside;
	}

	public void setSleepMode(boolean sleepMode) {
		mSleepMode = sleepMode;
		mProgressPaint.setColor(sleepMode ? Color.rgb(0x4A, 0x6F, 0xD8) : Color.rgb(0x3C, 0xB3, 0x71));
		updateTexts();
	}

	public void setNoData(boolean noData) {
		mNoData = noData;
		if (noData) {
			mProgress = 0;
			mCurrentProgress = 0;
		}
		updateTexts();
		invalidate();
	}

	/** Number of days before today on which the end goal was reached in a row. */
	public void setPrevious(int previous) {
		mPrevious = previous;
		updateTexts();
	}

	/** Tutorial arc: shows half of the scale filled and the tutorial comment. */
	public void tutorialMode(boolean tutorial) {
		mTutorialMode = tutorial;
		if (tutorial) {
			// Setting both values together skips the grow animation; e.g. with mMax 10000 the arc
			// shows 5000 at once.
			mProgress = mMax / 2;
			mCurrentProgress = mProgress;
		}
		updateTexts();
		invalidate();
	}

	/** Adds (or replaces) the goal flag at value. */
	public void addFlags(Drawable inactive, Drawable active, int value) {
		// Only the first flag with an equal value is removed, and the new flag goes at the end, so
		// the draw order follows insertion.
		for (int i = 0; i < mFlags.size(); i++) {
			if (mFlags.get(i).value == value) {
				mFlags.remove(i);
				break;
			}
		}
		mFlags.add(new Flag(inactive, active, value));
		if (mTutorialMode) {
			mProgress = value;
			mCurrentProgress = value;
		}
		updateFlagPoints();
		updateTexts();
		invalidate();
	}

	public void addStartFlag(Drawable flag) {
		mStartFlag = new Flag(flag, flag, 0);
		updateFlagPoints();
		invalidate();
	}

	public void addEndFlag(Drawable active, Drawable inactive) {
		// Its value is reset to mMax in every updateFlagPoints, so a later setMax moves it to the
		// new end.
		mEndFlag = new Flag(inactive, active, mMax);
		updateFlagPoints();
		invalidate();
	}

	public ArrayList<Flag> getFlag() {
		return mFlags;
	}

	public Flag getEndFlag() {
		if (mEndFlag == null) {
			// A placeholder with no drawables: drawFlag skips it, but its flagsPoint is still
			// computed for callers.
			mEndFlag = new Flag(null, null, mMax);
			updateFlagPoints();
		}
		return mEndFlag;
	}

	public int getTranslatX() {
		return mTranslateX;
	}

	public int getTranslatY() {
		return mTranslateY;
	}

	public void setTextViews(TextView comment) {
		mCommentText = comment;
		updateTexts();
	}

	public void setTextViews(TextView progress, View remaining, TextView steps, TextView comment) {
		mProgressText = progress;
		mRemainingView = remaining;
		mStepsText = steps;
		mCommentText = comment;
		updateTexts();
	}

	/**
	 * Returns the smallest flag value above mProgress, or mMax if there is none; e.g. flags 3000
	 * and 6000 with max 10000 and progress 4000 give 6000, and flags above mMax are never chosen.
	 */
	private int nextGoal() {
		int next = mMax;
		for (Flag f : mFlags) {
			if (f.value > mProgress && f.value < next) {
				next = f.value;
			}
		}
		return next;
	}

	private boolean reachedFlag() {
		for (Flag f : mFlags) {
			if (f.value <= mProgress) {
				return true;
			}
		}
		return false;
	}

	private void updateTexts() {
		if (mTutorialMode) {
			if (mCommentText != null) {
				mCommentText.setText(getContext().getString(R.string.seekarc_tutorial_comment));
			}
			return;
		}
		// In sleep mode the progress is a quality score, read against 80 and 50 below; with no
		// data the text shows "--" and the remaining view is hidden with INVISIBLE, which keeps
		// its layout space.
		if (mSleepMode) {
			if (mProgressText != null) {
				mProgressText.setText(mNoData ? "--" : String.valueOf(mProgress));
			}
			if (mRemainingView != null) {
				mRemainingView.setVisibility(mNoData ? View.INVISIBLE : View.VISIBLE);
			}
			if (mStepsText != null) {
				mStepsText.setText(getContext().getString(R.string.seekarc_sleep_quality));
			}
			if (mCommentText != null) {
				int res;
				if (mNoData) {
					res = R.string.seekarc_sleep_no_data;
				} else if (mProgress >= 80) {
					res = R.string.seekarc_sleep_good;
				} else if (mProgress >= 50) {
					res = R.string.seekarc_sleep_fair;
				} else {
					res = R.string.seekarc_sleep_poor;
				}
				mCommentText.setText(getContext().getString(res));
			}
			return;
		}
		if (mProgressText != null) {
			mProgressText.setText(String.valueOf(mProgress));
		}
		if (mStepsText != null) {
			mStepsText.setText(getContext().getString(R.string.seekarc_steps));
		}
		// The remaining text is written only when the view handed in is a TextView; sleep mode
		// only toggles that view's visibility.
		if (mRemainingView instanceof TextView) {
			if (mProgress >= mMax) {
				((TextView) mRemainingView).setText(getContext().getString(R.string.seekarc_goal_reached, mMax));
			} else {
				int goal = nextGoal();
				((TextView) mRemainingView).setText(getContext().getString(R.string.seekarc_remaining, goal - mProgress, goal));
			}
		}
		if (mCommentText != null) {
			String comment;
			if (mProgress >= mMax) {
				// mPrevious counts earlier days in a row, so reaching the goal today makes it
				// mPrevious + 1; e.g. 2 previous days give 3.
				comment = getContext().getString(R.string.seekarc_comment_max, mPrevious + 1);
			} else if (reachedFlag()) {
				comment = getContext().getString(R.string.seekarc_comment_half);
			} else {
				comment = getContext().getString(R.string.seekarc_comment_start);
			}
			mCommentText.setText(comment);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
		// Height follows width unless it is fixed: under AT_MOST it is the smaller of the width
		// and the limit, and when unspecified it equals the width, which gives a square.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, MeasureSpec.getSize(heightMeasureSpec)) : width;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		mTranslateX = w / 2;
		mTranslateY = h / 2;
		updateFlagPoints();
	}

	private float radius() {
		int size = Math.min(getWidth(), getHeight());
		// Insets by the wider stroke and the top padding, floored at 0; e.g. a 400x400 view with
		// widths 40 and 30 and no padding gives 160.
		return Math.max(0, size / 2f - Math.max(mArcWidth, mProgressWidth) - getPaddingTop());
	}

	private void pointAt(Flag flag, float r) {
		int value = Math.min(Math.max(flag.value, 0), mMax);
		// Maps a value in 0..mMax onto -150..+150 degrees; e.g. mMax/2 gives 0, the top of the
		// arc, and clamped values put out-of-range flags at an end.
		double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * (double) value / mMax);
		// The offset is stored negated: with r 160 at angle 0 this gives (0, 160), and drawFlag
		// then centres the flag 160 px above the arc centre.
		flag.flagsPoint.x = (int) Math.round(-r * Math.sin(angle));
		flag.flagsPoint.y = (int) Math.round(r * Math.cos(angle));
	}

	private void updateFlagPoints() {
		float r = radius();
		for (Flag f : mFlags) {
			pointAt(f, r);
		}
		if (mStartFlag != null) {
			pointAt(mStartFlag, r);
		}
		if (mEndFlag != null) {
			mEndFlag.value = mMax;
			pointAt(mEndFlag, r);
		}
	}

	private void drawFlag(Canvas canvas, Flag flag) {
		// Lights the flag from the animated value, so flags turn active as the fill passes them;
		// value 0 (the start flag) always uses the inactive drawable.
		Drawable d = mCurrentProgress >= flag.value && flag.value > 0 ? flag.active : flag.inactive;
		if (d == null) {
			return;
		}
		int half = Math.max(mArcWidth, 24);
		int cx = mTranslateX - flag.flagsPoint.x;
		int cy = mTranslateY - flag.flagsPoint.y;
		d.setBounds(cx - half, cy - half, cx + half, cy + half);
		d.draw(canvas);
		if (!mSleepMode && flag.value > 0) {
			// the goal is written on its flag, so the tappable flag carries a word
			mFlagTextPaint.setTextSize(half * 0.6f);
			canvas.drawText(String.valueOf(flag.value), cx, cy + half * 0.2f, mFlagTextPaint);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float r = radius();
		mArcRect.set(mTranslateX - r, mTranslateY - r, mTranslateX + r, mTranslateY + r);
		mArcPaint.setStrokeWidth(mArcWidth);
		mProgressPaint.setStrokeWidth(mProgressWidth);
		// Canvas angles start at 3 o'clock; the arc's 0 is at 12 o'clock.
		canvas.drawArc(mArcRect, START_ANGLE - 90, SWEEP_ANGLE, false, mArcPaint);
		// A target below the shown value is jumped to at once; only growth is animated.
		if (mCurrentProgress != mProgress) {
			if (mCurrentProgress > mProgress) {
				mCurrentProgress = mProgress;
			} else {
				// Steps an eighth of the gap, at least 1, and never past the target; e.g. from 0
				// to 800 the steps are 100, 87, 76 and so on, ending in steps of 1 once the gap
				// drops below 16.
				mCurrentProgress += Math.max(1, (mProgress - mCurrentProgress) / 8);
				postInvalidate();
			}
		}
		// Capped at mMax so that progress beyond the goal fills the arc exactly; e.g. 5000 of
		// 10000 sweeps 150 degrees.
		float sweep = SWEEP_ANGLE * (float) Math.min(mCurrentProgress, mMax) / mMax;
		if (sweep > 0 && !mNoData) {
			canvas.drawArc(mArcRect, START_ANGLE - 90, sweep, false, mProgressPaint);
		}
		for (Flag f : mFlags) {
			drawFlag(canvas, f);
		}
		if (mStartFlag != null) {
			drawFlag(canvas, mStartFlag);
		}
		if (mEndFlag != null) {
			drawFlag(canvas, mEndFlag);
		}
	}
}
