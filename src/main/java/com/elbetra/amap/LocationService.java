/*
 * A background service records the walking route. Each AMap location fix that passes its checks is
 * saved as a new point in the temporary SQLite table and in an in-memory list. onCreate opens the
 * DAO and reloads any stored temporary points, so a restarted service continues the same route; it
 * also reads the route id from shared preferences. onStartCommand starts location updates, and
 * onDestroy stops them and closes the DAO. The last stored point is kept so that fixes at exactly
 * the same position are skipped.
 */
package com.elbetra.amap;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.elbetra.IDT_Wristband.login;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/***
 * 定位服务
 */
public class LocationService extends Service implements AMapLocationListener{

	//声明定位管理对象
	private LocationManagerProxy mAMapLocManager = null;
	//声明数据库
	private SqliteDAO dao;
	//声明上一个点位置缓存
	private MapLocation mPrevious;
	//声明路径id
	private int mPathId;
	//声明路径集合List
	private List<MapLocation> mRouteList = new ArrayList<MapLocation>();
	
	private SharedPreferences sharedPref;

	public LocationService() {
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPrevious= null;
		Log.e("Service","onCreate");
		dao = new SqliteDAO(this);
		dao.open();
		
		mAMapLocManager = LocationManagerProxy.getInstance(this);
		
		// Reloading keeps both the index numbering and the start-point flag continuous across
		// restarts.
		mRouteList = dao.getAllTempPoints();
		
		sharedPref = getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		// Falls back to the current time in milliseconds. The int cast keeps only its low 32 bits,
		// so this default can be negative.
		mPathId = sharedPref.getInt("PATH_ID",(int)(new Date().getTime()));
		if(mRouteList.size() > 0 )
		{
			// Seeds the duplicate check with the last stored point.
			mPrevious = mRouteList.get(mRouteList.size()-1);
		}

		
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		 if (mAMapLocManager != null) {
			//启动后台定位
			 Log.e("Service","onCreate");
			// Asks the "lbs" provider for updates every 5000 ms or 5 m of movement, with this
			// service as listener.
			mAMapLocManager.requestLocationData(
					"lbs", 5000, 5, this);
			 mAMapLocManager.setGpsEnable(true);
		}
		// START_STICKY asks the system to recreate the service after killing it; the intent is
		// never read, so a null intent is harmless.
		return START_STICKY;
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
		Log.e("BACKGROUND RUNNING", "running");
		Log.e("MRoutlist size", mRouteList.size() + " pathId"+ mPathId);
		// Drops null fixes, fixes with zero latitude or longitude, and fixes exactly equal to the
		// previous point. A fix that differs from the last point in either coordinate is stored.
		if (aLocation != null && aLocation.getLatitude() != 0.0 && aLocation.getLongitude() != 0.0
				&&( mPrevious == null
				|| mPrevious.getLatitude() != aLocation.getLatitude()
						|| mPrevious.getLongitude() != aLocation
								.getLongitude())) {

			 Double lat = aLocation.getLatitude();
			 Double lon = aLocation.getLongitude();
			 if (mPrevious != null)
				 Log.e("BACKGROUND RUNNING",lat + "  " + mPrevious.getLatitude() + " ||| " + lon+  "   " + mPrevious.getLongitude());
			
			 MapLocation record = new MapLocation();
			 // The index is 1-based and follows list order: the first point gets 1, the next 2.
			 record.setIndexId(mRouteList.size()+1);
			 record.setId(mPathId);
			 record.setLatitude(aLocation.getLatitude());
			 record.setLongitude(aLocation.getLongitude());
	
			 SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
			 Date now = new Date();
			 String formatNow = sdf.format(now);
			 record.setDate(formatNow);
			 // Only the first point of the route, when the list is empty, is flagged as the start.
			 record.setIsStartPoint(mRouteList.size() == 0 ? 1:0);

			 // Written to the database first and then added to the list, so a reload in onCreate
			 // sees the same points.
			 dao.writePositionToTempDB(record);
			 //将目前位置推至自己位置list
			 mRouteList.add(record);
			 mPrevious = record;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e("destory","destory service");
		//移除定位请求
		if (mAMapLocManager != null) {
			// Stops updates to this listener before the proxy is released.
			mAMapLocManager.removeUpdates(this);
			mAMapLocManager.destory();
		}
		mAMapLocManager = null;
		// Closes the DAO opened in onCreate.
		dao.close();
	}

}
