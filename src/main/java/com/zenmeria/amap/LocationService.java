/*
 * Records walk points in the background. onCreate opens the DAO, reloads stored temporary points
 * and restores the path id. onStartCommand starts AMap location updates with GPS enabled. Each
 * AMap fix with non-zero coordinates that differs from the previous point is written to the
 * temporary table and appended to the in-memory list. The DAO stays open from onCreate until
 * onDestroy.
 */
package com.zenmeria.amap;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.pelraro.libcore.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class LocationService extends Service implements AMapLocationListener {
	private LocationManagerProxy mAMapLocManager = null;

	private MapLocation mPrevious = null;
	private List<MapLocation> mRouteList = new ArrayList<MapLocation>();

	private int mPathId;
	private SqliteDAO dao;
	private SharedPreferences sharedPref;
	@Override
	public void onCreate() {

		super.onCreate();
		dao = new SqliteDAO(this);
		dao.open();
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		// The last stored point becomes mPrevious, so the first fix after a restart is compared
		// against it.
		mRouteList = dao.getAllTempPoints();
		sharedPref = getSharedPreferences(
				CGAConstant.GENERAL_SHARE_PREF_KEY, MODE_PRIVATE);
		// Without a stored "PATH_ID", the current time in milliseconds is cast to int, which keeps
		// only its low 32 bits.
		mPathId = sharedPref.getInt("PATH_ID",
				(int) new Date().getTime());

		if (mRouteList.size() > 0) {
			mPrevious = mRouteList.get(mRouteList.size() - 1);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (mAMapLocManager != null) {
			mAMapLocManager.requestLocationData(
					"lbs", 5 * 1000, 5, this);
			mAMapLocManager.setGpsEnable(true);
		}
		// START_STICKY asks the system to recreate the service if it is killed.
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		Logger.log("destory service");
		if (mAMapLocManager != null) {

			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		dao.close();

	}

	@Override
	public void onLocationChanged(Location location) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		Logger.log("BACKGROUND RUNNING");
		Logger.log("MRoutlist size " + mRouteList.size() + " pathId" + mPathId);
		// A latitude or longitude of exactly 0 is treated as no fix and ignored.
		if (aLocation != null && aLocation.getLatitude() != 0 && aLocation.getLongitude() != 0) {
			// only store the point if it differs from the previous one
			if (mPrevious == null
					|| mPrevious.getLatitude() != aLocation.getLatitude()
					|| mPrevious.getLongitude() != aLocation.getLongitude()) {
				Double lat = aLocation.getLatitude(), lon = aLocation.getLongitude();
				Logger.log(lat + "  " + (mPrevious != null ? mPrevious.getLatitude() : null) + " ||| " + lon
						+ "   " + (mPrevious != null ? mPrevious.getLongitude() : null));

				MapLocation record = new MapLocation();
				// The index is 1-based on the list size, so with 3 points stored the next gets 4.
				// Only the first point of a path is marked as the start point.
				record.setIndexId(mRouteList.size() + 1);
				record.setId(mPathId);
				record.setLatitude(aLocation.getLatitude());
				record.setLongitude(aLocation.getLongitude());

				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = new Date();
				record.setDate(sdf.format(now));
				record.setIsStartPoint(mRouteList.size() == 0 ? 1 : 0);
				dao.writePositionToTempDB(record);
				mRouteList.add(record);

				mPrevious = record;

			}

		}
	}

}
