/*
 * Stand-in for the AMap location SDK v1 interface com.amap.api.location.AMapLocationListener (the
 * SDK is not served by any registry). LocationManagerProxy delivers each fix to it as an AMapLocation.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {

	void onLocationChanged(AMapLocation location);
}
