package com.zenmeria.zxing;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Confirms a scan with a short beep (only when the ringer is in normal mode) and a vibration.
 */
final class BeepManager {
	private static final int BEEP_MS = 150;
	private static final long VIBRATE_MS = 200L;

	private final Activity activity;
	private ToneGenerator toneGenerator;

	BeepManager(Activity activity) {
		this.activity = activity;
	}

	synchronized void playBeepSoundAndVibrate() {
		AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		if (audioManager == null || audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
			try {
				if (toneGenerator == null) {
					toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
				}
				toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
			} catch (RuntimeException e) {
				// no audio output available: the vibration still confirms the scan
				toneGenerator = null;
			}
		}
		Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator != null && vibrator.hasVibrator()) {
			vibrator.vibrate(VIBRATE_MS);
		}
	}

	synchronized void close() {
		if (toneGenerator != null) {
			toneGenerator.release();
			toneGenerator = null;
		}
	}
}
