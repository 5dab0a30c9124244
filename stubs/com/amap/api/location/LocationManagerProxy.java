/*
 * Stand-in for the AMap location SDK v1 class com.amap.api.location.LocationManagerProxy (the SDK
 * is not served by any registry). It hands on to Android's own LocationManager: a request
 * registers for network fixes (and GPS fixes once GPS is enabled), and every fix Android reports
 * reaches the listener as an AMapLocation with its latitude, longitude, accuracy and time.
 * AMapLocationClient/AMapLocationClientOption are deliberately not defined (map2d probes for them).
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocationManagerProxy {

	private static final String TAG = "LocationManagerProxy";

	private final LocationManager locationManager;
	private final Map<AMapLocationListener, Request> requests = new HashMap<AMapLocationListener, Request>();
	private boolean gpsEnable = false;

	private LocationManagerProxy(Context context) {
		locationManager = (LocationManager) context.getApplicationContext()
				.getSystemService(Context.LOCATION_SERVICE);
	}

	public static LocationManagerProxy getInstance(Context context) {
		return new LocationManagerProxy(context);
	}

	/**
	 * "lbs" (or any provider other than "gps") asks for network fixes, plus GPS fixes while GPS is
	 * enabled; "gps" asks for GPS fixes only. A repeated request for the same listener replaces it.
	 */
	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener) {
		if (listener == null) {
			return;
		}
		removeUpdates(listener);
		Request request = new Request(listener, minTime, minDistance,
				LocationManager.GPS_PROVIDER.equals(provider));
		requests.put(listener, request);
		request.register();
	}

	public void removeUpdates(AMapLocationListener listener) {
		Request request = requests.remove(listener);
		if (request != null) {
			request.unregister();
		}
	}

	/** Mixes GPS fixes into the running requests, or takes them out again. */
	public void setGpsEnable(boolean enable) {
		if (gpsEnable == enable) {
			return;
		}
		gpsEnable = enable;
		for (Request request : new ArrayList<Request>(requests.values())) {
			request.unregister();
			request.register();
		}
	}

	public void destory() {
		for (Request request : new ArrayList<Request>(requests.values())) {
			request.unregister();
		}
		requests.clear();
	}

	/** One listener's registration with the platform LocationManager. */
	private class Request implements LocationListener {
		private final AMapLocationListener listener;
		private final long minTime;
		private final float minDistance;
		private final boolean gpsOnly;

		Request(AMapLocationListener listener, long minTime, float minDistance, boolean gpsOnly) {
			this.listener = listener;
			this.minTime = minTime;
			this.minDistance = minDistance;
			this.gpsOnly = gpsOnly;
		}

		void register() {
			if (locationManager == null) {
				return;
			}
			List<String> providers = new ArrayList<String>();
			if (!gpsOnly) {
				providers.add(LocationManager.NETWORK_PROVIDER);
			}
			if (gpsOnly || gpsEnable) {
				providers.add(LocationManager.GPS_PROVIDER);
			}
			List<String> available = locationManager.getAllProviders();
			for (String p : providers) {
				if (available == null || !available.contains(p)) {
					continue;
				}
				try {
					locationManager.requestLocationUpdates(p, minTime, minDistance, this,
							Looper.getMainLooper());
				} catch (SecurityException e) {
					Log.w(TAG, "no location permission for " + p, e);
				}
			}
		}

		void unregister() {
			if (locationManager != null) {
				locationManager.removeUpdates(this);
			}
		}

		@Override
		public void onLocationChanged(Location location) {
			if (location != null) {
				listener.onLocationChanged(new AMapLocation(location));
			}
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			listener.onStatusChanged(provider, status, extras);
		}

		@Override
		public void onProviderEnabled(String provider) {
			listener.onProviderEnabled(provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			listener.onProviderDisabled(provider);
		}
	}
}
