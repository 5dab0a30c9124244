/*
 * Stand-in for Fabric's io.fabric.sdk.android.Kit (served by no registry): a component that
 * Fabric.with starts.
 */
package io.fabric.sdk.android;

import android.content.Context;

public abstract class Kit {

	/** Called once by Fabric.with. */
	protected void onStart(Context context) {
	}
}
