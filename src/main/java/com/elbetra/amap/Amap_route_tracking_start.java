/*
 * Records a walking route on an AMap map and scores visits to four 90° sectors within 50 m of
 * MyUtilities.mSelectMarker. Each new location fix is appended to mRouteList and to a temporary
 * database table, drawn as a segment, and tested by checkArea, which reveals a heart per sector
 * and sets mFinish once all four are seen. Route state lives in shared static MyUtilities fields
 * (rtsON, timer, mTime, mFinalStep, mStartStep) and in the PATH_ID and PATH_START preferences, so
 * a recreated fragment resumes the same route. While paused, a LocationService is started;
 * onResume stops it, reloads the temporary points and redraws. The finish button then either saves
 * a summary and every point, or asks to give up the route.
 */
package com.elbetra.amap;

import android.app.AlertDialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.ralbero.R;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.IDT_Wristband.view.CircleImageView;
import com.elbetra.WristbandSDK.WristbandAppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class Amap_route_tracking_start extends BaseFragment implements
		LocationSource, AMapLocationListener
{
	private View v;
	private AMap aMap;
	private MapView mMapView;
	private LocationSource.OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;
	private Marker mCMarker = null;
	private BitmapDescriptor mBD = null;
	/**
	 * Last recorded point; it starts the next segment, filters out repeated fixes, and is where
	 * the GPS button moves the camera.
	 */
	private MapLocation mPrevious = null;
	/**
	 * Identifier shared by the summary and every point of this route, taken from PATH_ID or from
	 * the current time.
	 */
	private int mPathId;
	private SqliteDAO dao;
	private boolean isStartPoint = false;
	/**
	 * Points of the current route in recording order; onResume replaces it with the contents of
	 * the temporary table.
	 */
	private List<MapLocation> mRouteList = new ArrayList<MapLocation>();
	/**
	 * Route length in kilometres, summed only from segments shorter than 100 m.
	 */
	private float mDistance = 0;
	private Marker mSelectMarker;
	private SharedPreferences sharedPref;
	private View mMarkerView;
	/**
	 * One flag per 90° sector around the selected marker, indexed by floor(angle / 90); a flag
	 * becomes 1 the first time a point falls in that sector.
	 */
	private int[] mAreaComplete = new int[4];
	/**
	 * True once all four sectors are visited; it decides whether the finish button saves the route
	 * or offers to give it up.
	 */
	private boolean mFinish = false;
	private Date mCurrent = null;
	private View landMarkerTree;
	private BitmapDescriptor mlandMarkBD = null;
	/**
	 * False on a fresh route, so that the next updateStep call only takes a step baseline instead
	 * of counting steps.
	 */
	private boolean mGetFlag =true;
	/**
	 * Fix handed in by the second constructor; redrawMap centres on it when no route point is
	 * stored yet.
	 */
	private AMapLocation last;

	public Amap_route_tracking_start() 
	{
		
	}
	
	public Amap_route_tracking_start(AMapLocation l) 
	{
		this.last =l;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.amap_route_tracking_start, container, false);

		if (getActivity() instanceof MainActivity)
		{
			MainActivity act = (MainActivity) getActivity();
			act.hideActionBar();
		}
		
		landMarkerTree = inflater.inflate(R.layout.amap_landmark_tree, null);
		Bitmap bm = MyUtilities.getViewBitmap(landMarkerTree);
		mlandMarkBD = BitmapDescriptorFactory.fromBitmap(bm);

		dao = new SqliteDAO(getActivity());
		dao.open();
		sharedPref = getActivity().getSharedPreferences(
				login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		
		final View btn_finish 		= v.findViewById(R.id.btn_container_finish);
		ImageView btn_back	= (ImageView) v.findViewById(R.id.btn_back);
		btn_back.setBackgroundResource(R.drawable.btn_menu);


		// A route is already running: restore its id and start time, falling back to the current
		// time when a preference is missing, and stop the background service, which this fragment
		// replaces.
		if (MyUtilities.rtsON)
		{
			mPathId = sharedPref.getInt("PATH_ID",
					(int) new Date().getTime());
			mCurrent = new Date(sharedPref.getLong("PATH_START",
					new Date().getTime()));
			
			mRouteList = dao.getAllTempPoints();
			Log.e("routeList size", mRouteList.size() + " size");
			getActivity().stopService(
					new Intent(getActivity(), LocationService.class));

		}
		else
		{
			MyUtilities.rtsON = true;
			// The millisecond clock is cast to int, which keeps only its low 32 bits and can give
			// a negative value, so the absolute value is taken.
			mPathId = Math.abs((int) new Date().getTime());
			Log.e("mPathID", new Date().getTime() + "   " + mPathId);
			Editor PE = sharedPref.edit();
			// Temporary points of any earlier route are dropped before the new id is stored, so
			// onResume reloads only this route.
			dao.removeAllTemp();
			PE.putInt("PATH_ID", mPathId);
			mCurrent = new Date();
			PE.putLong("PATH_START", mCurrent.getTime());
			PE.commit();
			mGetFlag = false;
			MyUtilities.mTime = 0;
			MyUtilities.mFinalStep = 0;
			Log.e("First Time", "reset All Value");
			for (int i = 0; i < 4; i++)
			{
				mAreaComplete[i] = 0;
			}
		}
		// The timer is static and started only once, so it keeps counting seconds into
		// MyUtilities.mTime across fragment recreation. The finish and give-up buttons cancel and
		// null it.
		if(MyUtilities.timer==null)
		{
			MyUtilities.timer = new Timer();
			MyUtilities.timer.scheduleAtFixedRate(new TimerTask()
			{
				@Override
				public void run()
				{
					MyUtilities.mTime++;
				}
			}, 1000, 1000);
		}

		mMarkerView = inflater.inflate(R.layout.amap_current_location,	null);
		mMapView = (MapView) v.findViewById(R.id.map);
		// The MapView must receive onCreate before init calls getMap on it.
		mMapView.onCreate(savedInstanceState);

		// The route start time; kept across recreation and written into the summary on finish.
		if (mCurrent == null)
		{
			mCurrent = new Date();
		}

		init();
		
		

		btn_back.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				
				if (getActivity() instanceof MainActivity)
				{
					((MainActivity) getActivity()).showSliderMenu(true);
				}
			}
		});
		
		btn_finish.setOnClickListener(new OnClickListener()
		{
			
			@Override
			public void onClick(View v)
			{
				// Saves the route: the hour field gets the seconds counted in mTime, the kilometre
				// field gets mDistance and the steps field gets mFinalStep. The file path is built
				// as userID_pathId, and the selected marker position is written next to the
				// summary.
				if (mFinish)
				{
					MyUtilities.timer.cancel();
					MyUtilities.timer = null;
					MyUtilities.rtsON = false;

					aMap.setMyLocationEnabled(false);

					SimpleDateFormat sdfR = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf3 = new SimpleDateFormat("yyyy-MM-dd");
					String dateRaw = sdfR.format(mCurrent);
					String dateF = sdf3.format(mCurrent);

					MapStep summary = new MapStep();
					summary.setId(mPathId);
					summary.setDate(dateRaw);
					summary.setFormat_Date(dateF);
					summary.setCalories(0);
					summary.setActiveTime(0);
					summary.setHour(MyUtilities.mTime);
					summary.setKilometer(mDistance);
					summary.setSteps(MyUtilities.mFinalStep);
					summary.setIsComplete(1);
					summary.setFilePath(ApplicationController.userID
							+ "_" + summary.getId());

					WalkingSdkManager mgr = WalkingSdkManager
							.getInstance(getActivity());
					// The active device's uuid is stored with the summary.
					Device d = mgr.requestActiveDeviceConnection();
					String uuid = d.getUuid();
					summary.setUuid(uuid);
					summary.setUploadFlag(true);
					summary.setDeleteFlag(false);
					Log.e("Marker",mSelectMarker.getPosition().latitude
							+ "  " + mSelectMarker.getPosition().longitude);
					dao.writeEventSummaryToDB(summary, mSelectMarker
							.getPosition().latitude, mSelectMarker
							.getPosition().longitude);

					Log.e("MRoutlist size", mRouteList.size() + " ");

					// Every point is copied to the permanent table, then the list and temporary
					// table are cleared so the next route starts empty.
					for (MapLocation l : mRouteList)
						dao.writeEventPositionToDB(l);

					mRouteList.clear();
					dao.removeAllTemp();
					
					// This fragment is hidden rather than removed, so returning through the back
					// stack shows it again.
					getActivity().getFragmentManager().beginTransaction().hide(Amap_route_tracking_start.this)
						.add(R.id.main_fragment, new Amap_add_friend()).addToBackStack("toAmapAddFriend").commit();
				}
				else
				{
					// Sectors are not all visited, so the user must confirm. The positive button
					// stops the timer, clears rtsON and pops back through the "toRT" entry
					// inclusively; the negative button does nothing, and the dialog cannot be
					// dismissed any other way.
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
			        MyAlertDialog.setMessage(R.string.route_giveup_confirm);
			        
			        MyAlertDialog.setPositiveButton(R.string.route_giveup_pbtn, new DialogInterface.OnClickListener()
			        { 
			          public void onClick(DialogInterface dialog, int which)
			          { 
			        	  //Pop Out
			        	  if (MyUtilities.timer != null)
			        	  {
			        		  MyUtilities.timer.cancel();
			        		  MyUtilities.timer = null;
			        	  }
			        	  MyUtilities.rtsON = false;
			        	  getActivity().getFragmentManager().popBackStack("toRT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
			        	  aMap.setMyLocationEnabled(false);
			          } 
			        });
			        MyAlertDialog.setNegativeButton(R.string.route_giveup_nbtn,  new DialogInterface.OnClickListener() 
			        { 
			          public void onClick(DialogInterface dialog, int which)
			          {
			        	  
			          } 
			        });
			        MyAlertDialog.setCancelable(false);
			        
			        MyAlertDialog.show(); 
				}

			}
		});
		
		ImageButton btn_gps	= (ImageButton) v.findViewById(R.id.btn_gps);
		btn_gps.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Does nothing until at least one point has been recorded or reloaded.
				if (aMap != null && mPrevious != null)
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						mPrevious.getLatitude(), mPrevious.getLongitude())));
			}
		});


		return v;
	}

	@Override
	public void onResume()
	{
		// The database was closed in onPause, so it must be reopened before the temporary points
		// are read below.
		dao.open();
		Log.e("Onresume", "on resume");
		super.onResume();
		mMapView.onResume();
		
		IntentFilter stepFilter = new IntentFilter(
				"com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");

		WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(getActivity());
		mWristbandAppHelper.StartWristband();
		
		// The temporary table is the stored copy of the route; reloading it and stopping the
		// service before redrawMap lets the map show every stored point.
		mRouteList = dao.getAllTempPoints();
		getActivity().stopService(new Intent(getActivity(), LocationService.class));
		redrawMap();
		
		if (aMapManager == null)
		{
			Log.e("YES", "YES is null");
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			Log.e("activate", "activate");
			// Both branches make the same request, 5000 ms interval and minimum distance 5; only a
			// missing proxy is created first.
			aMapManager.requestLocationData(
					"lbs", 5000, 5, this);
			aMapManager.setGpsEnable(true);
		}
		else
		{
			Log.e("No", "No is not null");
			aMapManager.requestLocationData(
					"lbs", 5000, 5, this);
			aMapManager.setGpsEnable(true);
		}
	}

	@Override
	public void onPause()
	{
		// Foreground updates stop here. While the route is still active, LocationService is
		// started so tracking goes on without this fragment.
		super.onPause();
		mMapView.onPause();
		dao.close();
		if (aMapManager != null)
			aMapManager.removeUpdates(this);
		Log.e("onPause", "onPause");
		if (MyUtilities.rtsON)
		{
			getActivity().startService(
					new Intent(getActivity(), LocationService.class));
		}

	}

	@Override
	public void onDestroy()
	{// 重写此方法，用于管理地图资源
		super.onDestroy();
		dao.close();
		mMapView.onDestroy();
		Log.e("onDestroy", "onDestroy");
		// deactivate releases and nulls the location proxy, and the background service is stopped
		// as well.
		deactivate();
		getActivity().stopService(new Intent(getActivity(), LocationService.class));
	}

	@Override
	public void onLocationChanged(Location location)
	{

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{

	}

	@Override
	public void onProviderEnabled(String provider)
	{

	}

	@Override
	public void onProviderDisabled(String provider)
	{

	}

	@Override
	public void onLocationChanged(AMapLocation aLocation)
	{

		// Fixes are ignored until activate supplies mListener, and whenever latitude or longitude
		// is exactly 0.
		if (mListener != null && aLocation.getLatitude() != 0
				&& aLocation.getLongitude() != 0)
		{
			mListener.onLocationChanged(aLocation);// 显示系统小蓝点
			Log.e("location update1", aLocation.getLatitude() + "  "
					+ aLocation.getLongitude());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					aLocation.getLatitude(), aLocation.getLongitude())));

			// A point is recorded only when the fix differs from the last recorded point; an
			// identical fix only moves the camera.
			if (mPrevious == null
					|| (mPrevious.getLatitude() != aLocation.getLatitude() || mPrevious
							.getLongitude() != aLocation.getLongitude()))
			{
				checkArea(aLocation.getLatitude(), aLocation.getLongitude());
				// This angle is only logged; checkArea computes its own.
				double az = calAngle(MyUtilities.mSelectMarker.latitude,MyUtilities.mSelectMarker.longitude, 
						aLocation.getLatitude(), aLocation.getLongitude());
				Log.e("Angle", "angle " + az );

				Log.e("location update2", aLocation.getLatitude() + "  "
						+ aLocation.getLongitude());

				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						aLocation.getLatitude(), aLocation.getLongitude())));

				BitmapDescriptor icon = BitmapDescriptorFactory
						.fromResource(R.drawable.dot_top);

				MapLocation toput = new MapLocation();
				// Index numbers are 1-based in recording order, and only the first point of an
				// empty list is flagged as the start point.
				toput.setIndexId(mRouteList.size() + 1);
				toput.setId(mPathId);
				toput.setLatitude(aLocation.getLatitude());
				toput.setLongitude(aLocation.getLongitude());

				SimpleDateFormat sdf = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				Date now = new Date();
				String formatNow = sdf.format(now);
				toput.setDate(formatNow);
				toput.setIsStartPoint(mRouteList.size() == 0 ? 1 : 0);

				mRouteList.add(toput);

				// Written to the temporary table at once, so the point survives the fragment being
				// recreated.
				dao.writePositionToTempDB(toput);

				double lat1, lat2, lon1, lon2;
				if (mPrevious != null)
				{
					lat1 = mPrevious.getLatitude();
					lon1 = mPrevious.getLongitude();
					lat2 = aLocation.getLatitude();
					lon2 = aLocation.getLongitude();
					float distance = AMapUtils.calculateLineDistance(new LatLng(
							lat1, lon1), new LatLng(lat2, lon2));
					
					LatLng start = new LatLng(lat1, lon1);
					LatLng dest = new LatLng(lat2, lon2);
					// A jump of 100 m or more is neither drawn nor counted; for example, a 40 m
					// step adds 0.04 km.
					if (distance < 100)
					{
						mDistance += distance / 1000;
						
						PolylineOptions p = new PolylineOptions();
						p.add(start);
						p.add(dest);
						p.color(getResources().getColor(R.color.amap_route));
						p.geodesic(false);
						mPolyline.add(aMap.addPolyline(p));
					}
					
					// The start marker is placed once, at the earlier point of the first segment
					// drawn live.
					if (!isStartPoint)
					{
						aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
								.position(new LatLng(lat1, lon1)).icon(icon));
						isStartPoint = true;
					}
				}
				mPrevious = toput;

				// The user marker is created on the first recorded point. Its icon is set only
				// after the profile image loads into mMarkerView, which is then rendered to a
				// bitmap. Later fixes only move the marker.
				if (mCMarker == null)
				{
					mCMarker = aMap.addMarker(new MarkerOptions()
							.anchor(0.5f, 1.0f).position(
									new LatLng(aLocation.getLatitude(),
											aLocation.getLongitude())));

					SharedPreferences sharedPref = getActivity()
							.getSharedPreferences(login.SHARE_PREF_KEY,
									Context.MODE_PRIVATE);
					CircleImageView pic = (CircleImageView) mMarkerView
							.findViewById(R.id.profilePic);
					ImageLoader.getInstance().displayImage(
							sharedPref.getString("userIcon", ""), pic,
							new ImageLoadingListener()
							{

								@Override
								public void onLoadingStarted(String imageUri,
										View view)
								{

								}

								@Override
								public void onLoadingFailed(String imageUri,
										View view, FailReason failReason)
								{

								}

								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage)
								{
									Bitmap bm = MyUtilities
											.getViewBitmap(mMarkerView);
									mBD = BitmapDescriptorFactory.fromBitmap(bm);
									mCMarker.setIcon(mBD);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view)
								{

								}
							});
				}
				else
				{
					mCMarker.setPosition(new LatLng(aLocation.getLatitude(),
							aLocation.getLongitude()));
				}
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener)
	{
		// AMap calls this after setLocationSource and setMyLocationEnabled. It requests 2000 ms
		// updates with minimum distance 50 only when no proxy exists yet.
		mListener = listener;
		if (aMapManager == null)
		{
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			aMapManager.requestLocationData(
					"lbs", 2000, 50, this);
		}
	}

	@Override
	public void deactivate()
	{
		// Destroying and nulling the proxy makes the next onResume create a new one.
		mListener = null;
		if (aMapManager != null)
		{
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;
	}

	/**
	 * 初始化AMap对象
	 */
	private void init()
	{
		// Sets up the location layer with a transparent accuracy circle, zoom 18 and gesture zoom
		// only. It then marks the selected spot and redraws any stored route.
		if (aMap == null)
		{
			aMap = mMapView.getMap();
		}
		// 设置自定义定位蓝点
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.dot_bottom));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.0f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位

		UiSettings ui = aMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
		ui.setZoomControlsEnabled(false);
		ui.setZoomGesturesEnabled(true);

		
		// The tree marker and a 100 by 100 ground overlay are centred on the selected spot, so the
		// overlay reaches 50 m on each side, the radius that checkArea tests.
		mSelectMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
				.position(MyUtilities.mSelectMarker).icon(mlandMarkBD));
		GroundOverlayOptions groundOverlay = new GroundOverlayOptions()
				.anchor(0.5f, 0.5f)
				.transparency((float) 0.1)
				.image(BitmapDescriptorFactory
						.fromResource(R.drawable.shape_under_tree))
				.position(MyUtilities.mSelectMarker, 100, 100);

		aMap.addGroundOverlay(groundOverlay);
		redrawMap();


	}

	@SuppressWarnings("deprecation")
	private void redrawMap()
	{
	
		// Rebuilds the route drawing from mRouteList. The old user marker is removed first,
		// because a new one is added below when points exist.
		if (mCMarker != null)
		{
			mCMarker.remove();
		}
		
		MapLocation pPoint = null;
		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.dot_top);
		// The distance is recomputed from the whole stored list. This redraw adds every segment,
		// but jumps of 100 m or more add no distance, as in live tracking.
		if (mDistance > 0)
		{
			mDistance = 0;
		}
		// The first point gets the start marker and each later point adds a segment from its
		// predecessor. checkArea replays every point, so visited sectors and their hearts are
		// restored after recreation.
		for (MapLocation toPut : mRouteList)
		{

			double lat2 = toPut.getLatitude();
			double lon2 = toPut.getLongitude();
			checkArea(lat2, lon2);

			if (pPoint != null)
			{

				double lat1 = pPoint.getLatitude();
				double lon1 = pPoint.getLongitude();
				float d = AMapUtils.calculateLineDistance(new LatLng(lat1,
						lon1), new LatLng(lat2, lon2));
				if (d < 100)
					mDistance += d / 1000;
				LatLng start = new LatLng(lat1, lon1);
				LatLng dest = new LatLng(lat2, lon2);
				PolylineOptions p = new PolylineOptions();
				p.add(start);
				p.add(dest);
				p.color(getResources().getColor(R.color.amap_route));
				p.geodesic(false);
				mPolyline.add(aMap.addPolyline(p));
			}

			else
			{

				aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
						.position(new LatLng(lat2, lon2)).icon(icon));
				isStartPoint = true;
			}
			pPoint = toPut;

		}
		// With points, the camera and a new user marker go to the last point, and mPrevious is set
		// so that live tracking continues from it. With none, the camera falls back to the
		// constructor's fix, if any.
		if (pPoint != null)
		{
			mPrevious = pPoint;
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					mPrevious.getLatitude(), mPrevious.getLongitude())));
			CircleImageView pic = (CircleImageView) mMarkerView
					.findViewById(R.id.profilePic);
			mCMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f)
					.position(
							new LatLng(mPrevious.getLatitude(), mPrevious
									.getLongitude())));
			ImageLoader.getInstance().displayImage(
					sharedPref.getString("userIcon", ""), pic,
					new ImageLoadingListener()
					{

						@Override
						public void onLoadingStarted(String imageUri,
								View view)
						{
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason)
						{
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage)
						{
							Bitmap bm = MyUtilities
									.getViewBitmap(mMarkerView);
							mBD = BitmapDescriptorFactory.fromBitmap(bm);
							mCMarker.setIcon(mBD);
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view)
						{
						}
					});
		}
		else if (last != null)
		{
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					last.getLatitude(), last.getLongitude())));
		}
		
	}

	private ArrayList<Polyline> mPolyline = new ArrayList<Polyline>();

	/**
	 * Only points within 50 m of the selected marker count. The sector is floor(angle / 90); for
	 * example, an angle of 135 gives sector 1, which shows heart2. Sector 2 shows heart4 and
	 * sector 3 shows heart3. A sector that is already flagged changes nothing.
	 */
	private void checkArea(double lat2, double lon2)
	{
		if (AMapUtils
				.calculateLineDistance(MyUtilities.mSelectMarker, new LatLng(
						lat2, lon2)) <= 50)
		{
			double angle = calAngle(MyUtilities.mSelectMarker.latitude,MyUtilities.mSelectMarker.longitude, lat2, lon2);
			int area = (int) Math.floor(angle/90);
			
			if (mAreaComplete[area] == 0)
			{
				mAreaComplete[area] = 1;
				Log.e("Angle", "Area : "+ area + " " );
				switch (area)
				{
				case 0:
					ImageView heart1 = (ImageView) v.findViewById(R.id.heart1);
					heart1.setVisibility(View.VISIBLE);
					break;
					
				case 1:
					ImageView heart2 = (ImageView) v.findViewById(R.id.heart2);
					heart2.setVisibility(View.VISIBLE);
					break;
					
				case 2:
					ImageView heart4 = (ImageView) v.findViewById(R.id.heart4);
					heart4.setVisibility(View.VISIBLE);
					break;
					
				case 3:
					ImageView heart3 = (ImageView) v.findViewById(R.id.heart3);
					heart3.setVisibility(View.VISIBLE);
					break;
					
					
				default:
					break;
				}
				
				
				mFinish = checkFinish();

				if (mFinish)
				{
					TextView tv_gameMsg = (TextView) v.findViewById(R.id.game_msg);
					tv_gameMsg.setText(getResources().getString(R.string.route_tracking_complete));
					
				}
			}
		}
	}

	/**
	 * Returns true only when all four sector flags are set.
	 */
	private boolean checkFinish()
	{
		for (int i = 0; i < 4; i++)
			if (mAreaComplete[i] == 0)
				return false;

		return true;
	}
	
	

	/**
	 * Gives the direction of p2 as seen from p1, in degrees clockwise from north. A point is built
	 * from p2's latitude and the longitude difference and turned into Cartesian coordinates; R
	 * cancels out through R2/R, so its radius only scales the vector. Rotating about the y axis by
	 * -p1lat turns z into a north component and y into an east component. For example, a point due
	 * north has y = 0 and z > 0, so theta = 90 and the result is 0; a point due east gives theta ≈
	 * 0 and the result 90.
	 */
	private double calAngle(final double p1lat, final double p1lon, final double p2lat, final double p2lon)
	{
		double R1 = EarthRadiusInMeter(Math.toRadians(p1lat));
		double R2 = EarthRadiusInMeter(Math.toRadians(p2lat));

		LatLng centerOfEclipsoid = new LatLng(Math.toDegrees(Math.toRadians(p2lat)),
				Math.toDegrees(Math.toRadians(p2lon)) - Math.toDegrees(Math.toRadians(p1lon)));
		double R = EarthRadiusInMeter(centerOfEclipsoid.longitude);

		double cx = R * Math.cos(Math.toRadians(centerOfEclipsoid.latitude)) * Math.cos(Math.toRadians(centerOfEclipsoid.longitude)) * (R2/R);
		double cy = R * Math.cos(Math.toRadians(centerOfEclipsoid.latitude)) * Math.sin(Math.toRadians(centerOfEclipsoid.longitude)) * (R2/R);
		double cz = R * Math.sin(Math.toRadians(centerOfEclipsoid.latitude)) * (R2/R);
		
		double x1 = Math.cos(-1*Math.toRadians(p1lat)) * cx - Math.sin(-1*Math.toRadians(p1lat)) * cz;
		double y1 = cy;
		double z1 = Math.sin(-1*Math.toRadians(p1lat)) * cx + Math.cos(-1*Math.toRadians(p1lat)) * cz;
		
		double theta =  Math.atan2(z1, y1) * (180/Math.PI);
		
		double angle = 90 - theta;
		if (angle < 0)
		angle += 360; 
		if (angle > 360)
		angle -= 360;
		
		return angle;
		
	}
	

	/**
	 * Distance from the Earth's centre to the ellipsoid surface at the given latitude in radians,
	 * using the geocentric radius formula. At 0 it returns a exactly; at π/2 it returns b.
	 */
	private double EarthRadiusInMeter(final double latitudeRadians)
	{
		
		final double a=6378137.0;  // equatorial radius in meters
		final double b=6356752.3;  // polar radius in meters
		double cos = Math.cos(latitudeRadians);
		double sin = Math.sin(latitudeRadians);
		double t1 = a*a*cos;
		double t2 = b*b*sin;
		double t3 = a*cos;
		double t4 = b*sin;
	    return Math.sqrt( (t1*t1+t2*t2)/(t3*t3+t4*t4) );
	}
	
	/**
	 * t is a running step count. On a fresh route, or when MyUtilities.changeMode is set, the
	 * first call only sets the baseline. After that each positive increase is added to mFinalStep;
	 * for example, a baseline of 1000 and t = 1012 adds 12. A smaller t adds nothing but still
	 * becomes the new baseline.
	 */
	public void updateStep(long t)
	{
		Log.e("step_check", MyUtilities.mStartStep + "  " +t + " " + MyUtilities.changeMode);
		if (!mGetFlag  || MyUtilities.changeMode)
		{
			MyUtilities.mStartStep = t;
			mGetFlag = true;
			MyUtilities.changeMode = false;
		}
		Log.e("step_check Aft", MyUtilities.mStartStep + "  " +t + "  " + MyUtilities.changeMode);
	
		if (t - MyUtilities.mStartStep > 0 )
		{
			MyUtilities.mFinalStep += t - MyUtilities.mStartStep;
		}
		MyUtilities.mStartStep = t;
		
	}
	
}
