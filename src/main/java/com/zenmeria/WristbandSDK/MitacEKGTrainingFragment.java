/*
 * Runs a three-minute paced-breathing session that alternates inhale and exhale phases, animates
 * them, and shows the heart rate and a catch-up rating taken from incoming EKG readings. A
 * java.util.Timer ticks every 50 ms on its own thread: it advances the phase clock, the countdown
 * and the round, and posts message codes to trainingHandler, which changes views only while the
 * fragment is visible. The phase lengths come from setTrainingNumber, so it must be called before
 * onCreateView; onCreateView starts the timer and builds the animations from those lengths.
 * refreshEKGData stamps the time of the last reading, and the tick stops the session if readings
 * stop arriving. The timer thread and stopTimer share the counters under the fragment's monitor.
 */
package com.zenmeria.WristbandSDK;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.media.MediaPlayer;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zenmeria.walking.sdk.wristband.MitacCPCEKG;
import com.ralbero.R;
import com.pelraro.analytics.googleanalytics.GoogleAnalyticsHandler;

import java.util.Timer;
import java.util.TimerTask;

public class MitacEKGTrainingFragment extends BaseFragment implements
		ConnectionStateHandler {
	public static final String TAG = "MitacEKGTrainingFragment";

	/**
	 * Session length in ms: 3 * 60 * 1000 = 180000, which is also the progress bar maximum.
	 */
	public static final int ekgTime = 3 * 60 * 1000;
	/**
	 * Remaining ms; the tick lowers it by scheduleTimePeriod and formats it as "mm : ss".
	 */
	private int currentTime = ekgTime;
	private boolean stopTraining = false;
	/**
	 * Set from the remaining minutes: 3 or 2 gives 3, 1 gives 2, and 0 gives 1.
	 */
	private int roundValue = 1;
	/**
	 * Inhale and exhale lengths in ms, set by setTrainingNumber; they stay 0 until it is called.
	 */
	private float levelRise = 0;
	private float levelDrop = 0;
	/**
	 * Breath cycles per minute; 8, 7 and 6 choose the level 1, 2 and 3 label and icon in
	 * onCreateView.
	 */
	private int eventTrainingNumber = 6;
	private int scheduleTimePeriod = 50;
	private boolean isRise = true;
	/**
	 * Ms spent in the current phase; the overshoot past a phase end carries into the next phase
	 * instead of being dropped.
	 */
	private float duringCount = 0;
	/**
	 * Catch-up rating shown by showCatchup; -1 hides it. It is reset at the end of each inhale and
	 * read from currentEKG at the end of each exhale.
	 */
	private int catchupValue = -1;
	/**
	 * Counts 50 ms ticks; every 20th tick (1 s) refreshes the clock and the round.
	 */
	private int tickCount = 1;

	/**
	 * Time of the last EKG reading; 0 turns the 13 s no-data check off.
	 */
	private long lastGetEKGDataTime = 0;


	private Timer mTimer;
	private String timeValue;
	private MitacCPCEKG currentEKG;

	private TextView timeValueView;
	private TextView roundValueView;
	private TextView heartRateView;
	private TextView resultlView;
	private TextView actionTextView;
	private TextView training_level_txt;
	private ImageView training_level_iv;
	private ImageView inhaleHeadView;
	private ImageView circleBigView;
	private ProgressBar progressBar;
	private EKGTrainingSeekArc actionProgressBar;
	private DisplayMetrics metrics;

	private static final int UPDATE_TIME = 0;
	private static final int UPDATE_ROUND = 1;
	private static final int RISE_PROGRESS = 2;
	private static final int DROP_PROGRESS = 3;
	private static final int REFRESS_PROGRESS = 4;
	private static final int SHOW_CATCHUP_VALUE = 5;

	private AnimatorSet inhaleAnimSet = new AnimatorSet();
	private AnimatorSet exhaleAnimSet = new AnimatorSet();

	// Backsound
	private MediaPlayer mPlayer = null;
	private int length = 0;
	/**
	 * The background-music player and button are set up only when this is true.
	 */
	private boolean isProQi = false;
	
	// Background Music
	private Button btn_bgm;
	/**
	 * 0 while the music plays, 1 while it is muted; the bgm button toggles it.
	 */
	private int bgm_flag = 0;

	/**
	 * Built with no Looper argument, so it runs on the thread that creates the fragment. The timer
	 * thread sends message codes here and never touches these views itself. Messages that arrive
	 * while the fragment is not visible are consumed without effect.
	 */
	private Handler trainingHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			if (!isVisible()) {
				return true;
			}
			switch (msg.what) {
			case UPDATE_TIME:
				if (timeValue != null) {
					timeValueView.setText(timeValue);
				}
				break;
			case UPDATE_ROUND:
				roundValueView.setText(roundValue+"");
				break;
			case RISE_PROGRESS:
				inhaleAnim();
				break;
			case DROP_PROGRESS:
				exhaleAnim();
				break;
			case SHOW_CATCHUP_VALUE:
				showCatchup(catchupValue);
				break;
			default:
				break;
			}
			return true;
		}
	});

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		GoogleAnalyticsHandler.instance().visitScreen(
				"qi_my_health_breath_training_breath");
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		View v = inflater.inflate(R.layout.mitac_ekg_training_fragment,
				container, false);
		v.setKeepScreenOn(true);
		
		// Background Music
		btn_bgm = (Button) v.findViewById(R.id.btn_bgm);
		btn_bgm.setBackgroundResource(R.drawable.voice_on_3);

		if(isProQi){
			mPlayer = MediaPlayer.create(getActivity(), R.raw.qi_bgm);
			mPlayer.start();
			
			btn_bgm.setVisibility(View.VISIBLE);
			btn_bgm.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(bgm_flag == 0){
						pauseMusic();
						btn_bgm.setBackgroundResource(R.drawable.voice_mute);
						bgm_flag = 1;
					} else {
						resumeMusic();
						btn_bgm.setBackgroundResource(R.drawable.voice_on_3);
						bgm_flag = 0;
					}
				}
			});
		} else {
			btn_bgm.setVisibility(View.INVISIBLE);
		}
		
		roundValueView = (TextView) v.findViewById(R.id.round_value_view);
		heartRateView = (TextView) v.findViewById(R.id.heart_rate_value);
		resultlView = (TextView) v.findViewById(R.id.training_result);
		actionTextView = (TextView) v.findViewById(R.id.action_text_view);
		training_level_txt = (TextView)v.findViewById(R.id.training_level_txt);
		timeValueView = (TextView) v.findViewById(R.id.time_value);
		inhaleHeadView = (ImageView) v.findViewById(R.id.inhale_head_view);
		circleBigView = (ImageView) v.findViewById(R.id.circle_big_view);
		training_level_iv = (ImageView)v.findViewById(R.id.training_level_iv);
		progressBar = (ProgressBar) v.findViewById(R.id.progressBar1);
		progressBar.setMax(ekgTime);
		actionProgressBar = (EKGTrainingSeekArc) v
				.findViewById(R.id.action_progress);

		// Picks the header label and icon from the cycle count; any count other than 8, 7 or 6
		// leaves the layout defaults.
		int level = eventTrainingNumber;
		if (level == 8) {
			training_level_txt.setText(getActivity().getResources()
					.getString(R.string.ekg_training_level1s));
			training_level_iv
					.setImageResource(R.drawable.icon_level_1);
		} else if (level == 7) {
			training_level_txt.setText(getActivity().getResources()
					.getString(R.string.ekg_training_level2s));
			training_level_iv
					.setImageResource(R.drawable.icon_level_2);
		} else if (level == 6) {
			training_level_txt.setText(getActivity().getResources()
					.getString(R.string.ekg_training_level3s));
			training_level_iv
					.setImageResource(R.drawable.icon_level_3);
		}

		((TextView) v.findViewById(R.id.app_topic))
				.setText(R.string.ekg_training_menu);
		ImageView back = (ImageView) v.findViewById(R.id.backBtn);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Resets the countdown, stops the EKG and returns to the EKG main screen, then
				// stopTimer cancels the ticks and resets the phase state.
				currentTime = ekgTime;
				stopEKG(false);
				skipToEKGMain();
				stopTimer();
			}
		});
		// Starting here means the phase lengths must already be set by setTrainingNumber.
		startTimer();

		return v;
	}

	/**
	 * Builds the inhale and exhale sets once per timer start. The circle scale, the arc progress
	 * and the head fade run together, and the durations match the phase lengths, so each set lasts
	 * one phase.
	 */
	private void initAnimation() {
		circleBigView.clearAnimation();
		inhaleHeadView.clearAnimation();
		ObjectAnimator inhaleAnim = rotateAndZoom(circleBigView, 0.6f, 1.0f,
				360, (int) levelRise, 0);
		ObjectAnimator exhaleAnim = rotateAndZoom(circleBigView, 1.0f, 0.6f,
				-360, (int) levelDrop, 0);

		ObjectAnimator inhaleActionTextAnim = actionTextAnim(actionProgressBar,
				(int) levelRise, (int) levelRise, 0);
		ObjectAnimator exhaleActionTextAnim = actionTextAnim(actionProgressBar,
				(int) levelDrop, (int) levelDrop, 0);

		ObjectAnimator inhaleHeadAnim = ObjectAnimator.ofFloat(inhaleHeadView,
				"alpha", new float[] { 0.0f, 1.0f }).setDuration(1000);
		inhaleHeadAnim.setInterpolator(new DecelerateInterpolator());

		ObjectAnimator exhaleHeadAnim = ObjectAnimator.ofFloat(inhaleHeadView,
				"alpha", new float[] { 1.0f, 0.0f }).setDuration(1000);
		exhaleHeadAnim.setInterpolator(new DecelerateInterpolator());

		inhaleAnimSet.play(inhaleAnim).with(inhaleActionTextAnim)
				.with(inhaleHeadAnim);
		exhaleAnimSet.play(exhaleAnim).with(exhaleActionTextAnim)
				.with(exhaleHeadAnim);
	}

	/**
	 * Runs on the handler thread when the tick ends an exhale. It cancels the exhale set, switches
	 * the arc to the inhale length and colour, and restarts the inhale set.
	 */
	private void inhaleAnim() {
		GoogleAnalyticsHandler.instance().visitScreen(
				"qi_my_health_breath_training_breathin");
		exhaleAnimSet.cancel();
		actionProgressBar.clearAnimation();
		actionProgressBar.setMax((int) levelRise);
		actionProgressBar.setProgressColor(getActivity().getResources()
				.getColor(R.color.training_orange));
		circleBigView.setAlpha(0.0f);
		actionTextView.setText(R.string.ekg_training_inhale);
		circleBigView.clearAnimation();
		inhaleHeadView.clearAnimation();
		circleBigView.setImageResource(R.drawable.circle_inhale_big);
		circleBigView.setAlpha(1.0f);
		inhaleAnimSet.start();

	}

	/**
	 * Mirror of inhaleAnim for the exhale phase, with the levelDrop length, the green colour and
	 * the exhale image.
	 */
	private void exhaleAnim() {
		GoogleAnalyticsHandler.instance().visitScreen(
				"qi_my_health_breath_training_breathout");
		inhaleAnimSet.cancel();
		actionProgressBar.clearAnimation();
		actionProgressBar.setMax((int) levelDrop);
		actionProgressBar.setProgressColor(getActivity().getResources()
				.getColor(R.color.training_green));
		circleBigView.setAlpha(0.0f);
		actionTextView.setText(R.string.ekg_training_exhale);
		circleBigView.clearAnimation();
		inhaleHeadView.clearAnimation();
		circleBigView.setImageResource(R.drawable.circle_exhale_big);
		circleBigView.setAlpha(1.0f);
		exhaleAnimSet.start();
	}

	/**
	 * Scale starts at 0 so the view stays hidden during any start delay. It then grows or shrinks
	 * between the two scales while turning by rotateValue degrees (360 or -360 here).
	 */
	private ObjectAnimator rotateAndZoom(View v, float startScale,
			float finalScale, int rotateValue, int duration, int delay) {
		v.setScaleX(0f);
		v.setScaleY(0f);

		PropertyValuesHolder propx = PropertyValuesHolder.ofFloat(
				View.SCALE_X, startScale, finalScale);
		PropertyValuesHolder propy = PropertyValuesHolder.ofFloat(
				View.SCALE_Y, startScale, finalScale);
		PropertyValuesHolder rotate = PropertyValuesHolder.ofFloat(
				View.ROTATION, 0.0f, rotateValue);

		ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(v,
				propx, propy, rotate);
		animator.setStartDelay(delay);
		animator.setDuration(duration);
		animator.setInterpolator(new DecelerateInterpolator());

		return animator;
	}

	/**
	 * Animates the arc's "progress" from 1 to maxProgress. Callers pass the phase length for both
	 * the maximum and the duration, so progress tracks elapsed ms, eased by the decelerate curve.
	 */
	private ObjectAnimator actionTextAnim(View v, int maxProgress,
			int duration, long delay) {
		ObjectAnimator animator = ObjectAnimator.ofInt(v, "progress", new int[] {
				1, maxProgress });
		animator.setDuration(duration);
		animator.setStartDelay(delay);
		animator.setInterpolator(new DecelerateInterpolator());
		return animator;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDetach() {
		// stopTraining makes any tick already queued return at once.
		super.onDetach();
		// The timer is cancelled here, so getActivity() is not reached after detach.
		stopTraining = true;
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Restarting while a timer exists only clears stopTraining and restamps the data time; the
	 * countdown, timer and animations are created only when mTimer is null.
	 */
	private void startTimer() {
		stopTraining = false;
		lastGetEKGDataTime = System.currentTimeMillis();
		if (mTimer == null) {
			currentTime = ekgTime;
			mTimer = new Timer();
			mTimer.schedule(new EkgProgressTimeTask(), 0, scheduleTimePeriod);
			initAnimation();
			inhaleAnim();
		}
	}

	/**
	 * Synchronized with the tick, so no tick sees the state half reset.
	 */
	public synchronized void stopTimer() {
		resetTime();
		isRise = true;
		stopTraining = true;
		currentTime = ekgTime;

		lastGetEKGDataTime = 0;


		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Each run is one 50 ms step. Phase switch example at 6 cycles per minute: levelRise is
	 * 3703.7, so on the 75th tick duringCount reaches 3750 and the phase flips to exhale with 46.3
	 * ms carried over.
	 */
	private class EkgProgressTimeTask extends TimerTask {
		@Override
		public void run() {
			boolean noData = false;
			boolean timeOver = false;
			synchronized (MitacEKGTrainingFragment.this) {
			if (stopTraining) {
				return;
			}

			// If no data arrives for 13 s, the session stops.
			if (lastGetEKGDataTime != 0
					&& System.currentTimeMillis() - lastGetEKGDataTime > 13000) {
				noData = true;
			} else {
				duringCount += scheduleTimePeriod;
				if (isRise) {
					if (duringCount >= levelRise) {
						isRise = false;
						duringCount = duringCount - levelRise;
						catchupValue = -1;
						trainingHandler.sendEmptyMessage(DROP_PROGRESS);
					}
				} else {
					if (duringCount >= levelDrop) {
						isRise = true;
						duringCount = duringCount - levelDrop;
						if (currentEKG != null) {
							catchupValue = currentEKG.getCatchUp();
						}
						trainingHandler.sendEmptyMessage(RISE_PROGRESS);
					}
				}
				trainingHandler.sendEmptyMessage(REFRESS_PROGRESS);
				trainingHandler.sendEmptyMessage(SHOW_CATCHUP_VALUE);

				if (tickCount++ % 20 == 0) {
					// For example, a currentTime of 125000 gives m = 2 and s = 5, which shows as
					// "02 : 05" with round 3.
					int m = currentTime / 60000;
					int s = (currentTime % 60000) / 1000;
					String mstr;
					String sstr;
					if (m < 10) {
						mstr = "0" + m;
					} else {
						mstr = m + "";
					}
					if (s < 10) {
						sstr = "0" + s;
					} else {
						sstr = s + "";
					}
					if (m == 3 || m == 2) {
						roundValue = 3;
					} else if (m == 1) {
						roundValue = 2;
					} else {
						roundValue = 1;
					}
					timeValue = String.format("%s : %s", mstr, sstr);
					trainingHandler.sendEmptyMessage(UPDATE_TIME);
					trainingHandler.sendEmptyMessage(UPDATE_ROUND);
				}
				// The countdown ends on the first tick after currentTime drops below 0. From
				// 180000 that takes 3600 steps to reach 0, then one more to reach -50.
				if (currentTime < 0) {
					timeOver = true;
				} else {
					currentTime -= scheduleTimePeriod;
					progressBar.setProgress(ekgTime - currentTime);
				}

			}
			}

			// The session is stopped outside the lock: stopEKG calls into the SDK, and an SDK
			// callback that stops the EKG takes the lock in stopTimer. The warning goes through
			// runOnUiThread because this code runs on the timer thread.
			if (noData) {
				stopEKG(false);
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showEKGWarning(false);
					}
				});
			} else if (timeOver) {
				stopEKG(true);
				stopTimer();
			}
		}

	}

	@Override
	public void onDeviceConnected(String paramString) {

	}

	@Override
	public void onDeviceConnecting() {

	}

	@Override
	public void onDeviceDisconnected() {

	}

	/**
	 * Ratings 1, 2 and 3 show poor, good and perfect with an icon; any other value, including -1,
	 * hides the result view.
	 */
	public void showCatchup(int ekgCatchUp) {
		if (resultlView != null) {
			int catchup = -1;
			int img = 0;
			switch (ekgCatchUp) {
			case 1:
				catchup = R.string.ekg_training_poor;
				img = R.drawable.icon_bad_big;
				break;
			case 2:
				catchup = R.string.ekg_training_good;
				img = R.drawable.icon_good_big;
				break;
			case 3:
				catchup = R.string.ekg_training_perfect;
				img = R.drawable.icon_perfect_big;
				break;
			}
			if (img == 0) {
				resultlView.setVisibility(View.INVISIBLE);
			} else {
				resultlView.setVisibility(View.VISIBLE);
				resultlView.setText(catchup);
				resultlView.setCompoundDrawablesWithIntrinsicBounds(img, 0, 0, 0);
			}
		}
	}

	/**
	 * The reading is kept even while the fragment is hidden. The no-data timestamp moves only
	 * while it is visible, and a heart rate of 0 or less leaves the last shown value.
	 */
	public void refreshEKGData(MitacCPCEKG ekg) {
		currentEKG = ekg;
		if (isVisible()) {
			if (ekg != null) {
				lastGetEKGDataTime = System.currentTimeMillis();
				if (heartRateView != null && ekg.getHeartRate() > 0) {
					heartRateView.setText(String.valueOf(ekg.getHeartRate()));
				}
			}
		}
	}

	/**
	 * Also clears the stored data of EKGTrainingView through its static reset.
	 */
	public void resetTime() {
		duringCount = 0;
		isRise = true;
		currentTime = ekgTime;
		EKGTrainingView.resetEKGData();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * Splits one cycle of 60000 / number ms so that inhale is 1/2.7 of it and exhale the rest.
	 * With 8, a 7500 ms cycle gives 2777.8 ms in and 4722.2 ms out. A count of 0 makes levelRise
	 * Infinity and levelDrop NaN, so the phase never changes.
	 */
	public void setTrainingNumber(int number) {
		eventTrainingNumber = number;

		EKGPetalsView.setPetalNumber(eventTrainingNumber);

		float oneTime = (float) (60000) / ((float) eventTrainingNumber);
		levelRise = oneTime / 2.7f;
		levelDrop = oneTime - levelRise;
	}
	
	/**
	 * These music methods require mPlayer to exist; they are reached from the bgm button, which is
	 * wired only after the player is created.
	 */
	public void pauseMusic() {
		if (mPlayer.isPlaying()) {
			mPlayer.pause();
			// Saves the paused position so that resumeMusic can seek back to it.
			length = mPlayer.getCurrentPosition();
		}
	}

	public void resumeMusic() {
		if (!mPlayer.isPlaying()) {
			mPlayer.seekTo(length);
			mPlayer.start();
		}
	}

	/**
	 * Releases the player and nulls it, so pauseMusic and resumeMusic must not run afterwards.
	 */
	public void stopMusic() {
		mPlayer.stop();
		mPlayer.release();
		mPlayer = null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mPlayer != null) {
			// finally nulls the player even if stop or release throws.
			try {
				mPlayer.stop();
				mPlayer.release();
			} finally {
				mPlayer = null;
			}
		}
	}

}
