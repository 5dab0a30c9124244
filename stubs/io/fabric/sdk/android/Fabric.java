/*
 * Stand-in for Fabric's io.fabric.sdk.android.Fabric (served by no registry): keeps the kits it
 * is given and starts each once; nothing is sent anywhere.
 */
package io.fabric.sdk.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class Fabric {

	private static Fabric singleton;

	private final List<Kit> kits = new ArrayList<Kit>();

	public static synchronized Fabric with(Context context, Kit... kits) {
		if (singleton == null) {
			singleton = new Fabric();
		}
		for (Kit kit : kits) {
			if (kit != null && !singleton.kits.contains(kit)) {
				singleton.kits.add(kit);
				kit.onStart(context);
			}
		}
		return singleton;
	}
}
