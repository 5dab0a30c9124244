/*
 * Entry point for phone step counting. It starts or stops StepCounterService through the given
 * Context and forwards reset and restore to StepCounter's static totals, and startService also
 * marks the phone as the active device.
 */
package com.zenmeria.walking.sdk.inapp;

import android.content.Context;
import android.content.Intent;

public class InAppSdkManager {

	public void startService(Context ctx) {
		Intent intent = new Intent(ctx, StepCounterService.class);
		ctx.startService(intent);

		StepCounter.updateActiveDevice(ctx);
	}

	public void stopService(Context ctx) {
		Intent intent = new Intent(ctx, StepCounterService.class);
		ctx.stopService(intent);
	}

	public static void reset(Context ctx) {
		StepCounter.reset(ctx);
	}

	public static void restoreData(Context ctx) {
		StepCounter.restoreData(ctx);
	}
}
