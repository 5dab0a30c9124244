/*
 * Stand-in for the AMap location SDK v1 class com.amap.api.location.AMapLocation (the SDK is not
 * served by any registry). A fix from Android's own LocationManager, carried as an AMapLocation.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	public AMapLocation(String provider) {
		super(provider);
	}

	/** Copies provider, latitude, longitude, accuracy, time and the rest of a platform fix. */
	public AMapLocation(Location location) {
		super(location);
	}
}
