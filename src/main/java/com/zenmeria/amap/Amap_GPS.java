/*
 * Records a walking route on an AMap 2D map, shows the elapsed time, step count and distance, and
 * saves and uploads the route when the user finishes. A route runs across fragment instances. Its
 * id and start time live in shared preferences and its points in a temporary database table, and
 * timer and session state live in static MyUtilities fields. onCreateView either starts a new
 * route or reloads the running one. onResume and onLocationChanged append points and draw them,
 * and onPause hands recording to LocationService. On finish the summary and points are stored, the
 * points are zipped and uploaded, then the summary is posted, and a finished screen follows.
 */
package com.zenmeria.amap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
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
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.IDT_Wristband.view.CircleImageView;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AmapAddRouteTrackingAPI;
import com.zenmeria.Network.WalkingApiRequest;
import com.zenmeria.Network.WalkingApiResponeHandler;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.tool.ZipHelper;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is both the map's location source and the AMap location listener, so the map asks
 * it to start and stop fixes through activate and deactivate, and fixes reach onLocationChanged.
 */
public class Amap_GPS extends BaseFragment implements LocationSource,AMapLocationListener {
	private AMap aMap;
	private MapView mMapView;
	private LocationManagerProxy aMapManager = null;
    private OnLocationChangedListener mListener;
    private View v;
    private TextView tv_step;
	private TextView tv_distance;
	
	/**
	 * Route segments added to the map; redrawMap and onLocationChanged only append to this list.
	 */
	private ArrayList<Polyline> mPolyline = new ArrayList<Polyline>();
	/**
	 * Start-point markers, added when the first point of a list or a route is drawn.
	 */
	private ArrayList<Marker> mMarker=new ArrayList<Marker>();
	
	/**
	 * Last recorded point. Each new fix is compared with it to skip repeats, and it is the start
	 * of the next segment and the target of the GPS button.
	 */
	private MapLocation mPrevious = null;
	private SqliteDAO dao;
	/**
	 * Id of the current route, kept in prefs as PATH_ID so a later instance continues the same
	 * route; it is written into every point and into the summary.
	 */
	private int mPathId;
	/**
	 * Marker with the user's picture at the latest point. It is removed and added again rather
	 * than moved.
	 */
	private Marker mCMarker = null;
	private View mMarkerView = null;
	/**
	 * Icon rendered from mMarkerView once the picture has loaded; null until then, so markers
	 * added earlier keep the default icon.
	 */
	private BitmapDescriptor mBD = null;
	private SharedPreferences sharedPref;
	/**
	 * Start of the route, restored from PATH_START when a running route is resumed; used for the
	 * summary dates.
	 */
	private Date mCurrent = null;
	/**
	 * Route length in kilometres, summed only from steps shorter than 100 m.
	 */
	private float mDistance = 0;
	/**
	 * False until updateStep has taken the first step count of a new route as its baseline.
	 */
	private boolean mGetFlag = true;

	/**
	 * Points of the current route in recorded order, loaded from the temp table and appended by
	 * onLocationChanged.
	 */
	private List<MapLocation> mRouteList = new ArrayList<MapLocation>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.amap_gps_main, container,false);
		
		// Opened here and again in onResume, closed in onPause and onDestroy.
		dao = new SqliteDAO(getActivity());
		dao.open();
		sharedPref=getActivity().getSharedPreferences(
				CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		
		// The timer task posts its updates through this static activity, so it is pointed at the
		// current activity each time the view is built.
		if(MyUtilities.gpsTimerActivity!=getActivity())
		{
			MyUtilities.gpsTimerActivity=getActivity();
		}
		
		// gpsON false means no route is running, so a new one starts: the temp table is cleared
		// and the id and start time go to prefs. Otherwise the running route's id, start and
		// points are reloaded, and LocationService, which records while the fragment is paused, is
		// stopped.
		if(MyUtilities.gpsON==false) 
		{
			// The current time in milliseconds is cut to an int and made positive, giving a
			// per-route id.
			mPathId = Math.abs((int)new Date().getTime());
			Logger.log(new Date().getTime()+"   "+mPathId);
			
			SharedPreferences.Editor PE = sharedPref.edit();
			dao.removeAllTemp();
			PE.putInt("PATH_ID", mPathId);
			mCurrent = new Date();
			PE.putLong("PATH_START", mCurrent.getTime());
			// commit writes at once, so a fragment built right after reads the new id and start.
			PE.commit();
			
			MyUtilities.gpsON=true;
			// Makes updateStep take the next count as the baseline instead of adding it.
			mGetFlag = false;
			
			// Elapsed seconds and step total are static, so they are reset only when a new route
			// starts.
			MyUtilities.mTime=0;
			MyUtilities.mFinalStep=0;
			Logger.log("reset All Value");
		}
		else 
		{
			mPathId=sharedPref.getInt("PATH_ID",(int)new Date().getTime());
			mCurrent=new Date(sharedPref.getLong("PATH_START",new Date().getTime()));
			mRouteList=dao.getAllTempPoints();
			
			getActivity().stopService(
					new Intent(getActivity(),
							LocationService.class));
			Logger.log(" Stop service");
		}
	
		WalkingSdkManager.instance().requestActiveDeviceConnection();
		
		tv_step=(TextView)v.findViewById(R.id.tv_step);
		
		// The time view is static because the timer task outlives this fragment and writes to
		// whatever view the latest instance set.
		MyUtilities.tv_time=(TextView)v.findViewById(R.id.tv_time);
		tv_distance=(TextView)v.findViewById(R.id.tv_distance);
		
		// Only one timer runs across instances. finishAction and cancelRouteTracking cancel it and
		// set it to null, so the next route makes a new one.
		if(MyUtilities.timer==null)
		{
			MyUtilities.timer=new Timer();
			// Every 1000 ms, after a first delay of 1000 ms, mTime grows by one and the text is
			// set on the UI thread, since TimerTask runs on its own thread. For example, mTime 125
			// shows 2 minutes and 5 seconds.
			MyUtilities.timer.scheduleAtFixedRate( 
				    new TimerTask(){
				        @Override
				        public void run(){
				        	MyUtilities.mTime++;
				        	MyUtilities.gpsTimerActivity.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									int min=(int) (MyUtilities.mTime/60);
									int second=(int) (MyUtilities.mTime % 60);
									
									if(MyUtilities.tv_time!=null)
									{
										MyUtilities.tv_time.setText(MyUtilities.gpsTimerActivity.getResources().getString(R.string.amap_time_value,min,second));
									}						
								}
				        	});
				        }
				    }, 1000,1000 
			);
		}	
		// Start time of the session, used for the summary date; kept across fragment instances.
		if (mCurrent == null) mCurrent = new Date();
		mMapView=(MapView)v.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		
		// Inflated once per instance; redrawMap and onLocationChanged render it to a bitmap for
		// the picture marker.
		if (mMarkerView == null)
		mMarkerView = inflater.inflate(R.layout.amap_current_location, null);
		// init must follow the map creation and the lookups of the text views and marker layout,
		// because it redraws the route and sets those texts.
		init();

		ImageView btn_menu = (ImageView) v.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showSliderMenu(true);
			}
		});
		final ImageView btn_finish = (ImageView) v.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				
				// With no point recorded, the finish button does nothing.
				if (mRouteList.size() > 0)
				{
					// Disabled at once so a second tap cannot start another finish. The temp table
					// keeps the route until the user chooses, so a resume meanwhile reloads it.
					btn_finish.setEnabled(false);
					finishAction();
				}
			}
		});

		ImageButton btn_gps = (ImageButton) v.findViewById(R.id.btn_gps);
		btn_gps.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Recentres on the last point; before the first fix there is nothing to move to.
				if (mPrevious != null) {

				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						mPrevious.getLatitude(), mPrevious.getLongitude())));
				}

			}
		});
		return v;
	}

	/**
	 * Gets the map once, hides the accuracy circle by making its stroke and fill transparent,
	 * zooms to level 19 and registers this fragment as the location source, so enabling the layer
	 * makes the map call activate. It then draws the stored route and shows the totals.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bottom));// 设置小蓝点的图标
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
		myLocationStyle.strokeWidth(0.f);// 设置圆形的边框粗细
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
		UiSettings ui = aMap.getUiSettings();
		// The map's own location button and zoom controls are hidden; btn_gps does the recentring.
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);
		redrawMap();
		tv_distance.setText(String.format("%.2f", mDistance));
		tv_step.setText(""+MyUtilities.mFinalStep);
	}
	


/**
 * Rebuilds the drawing and the total distance from mRouteList: the first point gets the start
 * marker, each later point a segment. As in onLocationChanged, jumps of 100 m or more add no
 * distance.
 */
public void redrawMap() {

	// Only the picture marker is taken off first; it is added again at the last point below.
	if (mCMarker != null) {
		mCMarker.remove();
	}
		MapLocation pPoint = null;
	BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.dot_top);
	
	// The total is rebuilt from the list, so it is zeroed first to keep a reload from adding the
	// same steps twice.
	if(mDistance>0){
		mDistance=0;
	}
	
	for (MapLocation point : mRouteList) {
		double lat2 = point.getLatitude();
		double lon2 = point.getLongitude();
		if (pPoint != null) {
			double lat1 = pPoint.getLatitude();
			double lon1 = pPoint.getLongitude();
			// Meters to kilometers; 50 m adds 0.05.
			float d=AMapUtils.calculateLineDistance(new LatLng(lat1,lon1), new LatLng(lat2,lon2));
			// A step of 150 m adds nothing to the distance, but here its segment is still drawn.
			if(d<100)
				mDistance+=d/1000;
			
			LatLng start = new LatLng(lat1,lon1);
			LatLng dest = new LatLng(lat2,lon2);
			PolylineOptions p = new PolylineOptions();
			p.add(start);
			p.add(dest);
			p.color(getResources().getColor(R.color.amap_route));
			p.geodesic(false);
			mPolyline.add(aMap.addPolyline(p));
		} 
			else 
		{
			mMarker.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(new LatLng(lat2, lon2)).icon(icon)));
		}

			pPoint = point;
	}

	// With points, the camera and picture marker move to the last one, which also becomes
	// mPrevious so the next fix links to it.
	if (pPoint != null) {
		mPrevious = pPoint;
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
				mPrevious.getLatitude(), mPrevious.getLongitude())));
		final CircleImageView pic = (CircleImageView) mMarkerView
				.findViewById(R.id.profilePic);

		mCMarker = aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 1.0f)
				.position(
						new LatLng(mPrevious.getLatitude(), mPrevious
								.getLongitude())));

		// The picture URL comes from prefs. Only when loading completes is the marker layout
		// rendered and set as the icon, and failure or cancel leaves the default icon.
		ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""), pic,
				new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

						Bitmap bm = MyUtilities
								.getViewBitmap(mMarkerView);
						mBD = BitmapDescriptorFactory.fromBitmap(bm);

						mCMarker.setIcon(mBD);
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
					}
				});

	}
	else
	{
		// With an empty route the camera centres on the latest point the dao returns, if any, and
		// no marker is drawn.
		pPoint = dao.getLatestPoint();
		if(pPoint!=null)
		{
			Logger.log(""+ pPoint.getDate());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
			pPoint.getLatitude(), pPoint.getLongitude())));
		}
	

	}
}
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onResume() {
		// Reopens the dao that onPause closed.
		dao.open();
		Logger.log("on resume");
		super.onResume();

		mMapView.onResume();
		
		String STEP_UPDATE_ACTION = "com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver";
		IntentFilter i = new IntentFilter(STEP_UPDATE_ACTION);
	
		WristbandAppHelper mWristbandAppHelper=new WristbandAppHelper(getActivity());
		mWristbandAppHelper.StartWristband();
		
		// Reloads the points LocationService wrote to the temp table while the fragment was
		// paused, then stops the service so only this fragment records, and redraws.
		mRouteList=dao.getAllTempPoints();
		getActivity().stopService(
				new Intent(getActivity(),
						LocationService.class));
		redrawMap();
		// Both branches request updates the same way. The proxy is made only when missing, which
		// happens after deactivate has set it to null.
		if (aMapManager == null)
		{
			Logger.log("YES is null");
		    aMapManager = LocationManagerProxy.getInstance(getActivity());
			Logger.log("activate");
		    aMapManager.requestLocationData("lbs", 5000, 5, this);
		    aMapManager.setGpsEnable(true);
		}
		else
		{
			Logger.log("No is not null");
			aMapManager.requestLocationData("lbs", 5000, 5, this);
			aMapManager.setGpsEnable(true);
		}
		
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onPause() {
		// Updates are removed so no fixes arrive here while paused. If a route is running,
		// LocationService takes over recording, and onResume stops it again.
		super.onPause();
		mMapView.onPause();
		dao.close();
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
		}
		
		Logger.log("onPause");
		
		if(MyUtilities.gpsON==true)
		{
			 getActivity().startService(
					new Intent(getActivity(),
							LocationService.class));
			
		}
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		dao.close();
		mMapView.onDestroy();
		Logger.log("onDestroy");
		// Frees the location proxy; the service is stopped since this fragment is going away,
		// while gpsON is left as it is.
		deactivate();
		
		getActivity().stopService(
				new Intent(getActivity(),
						LocationService.class));
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			Logger.log("activate");
	        	aMapManager.requestLocationData("lbs", 5000, 5, this);
	        aMapManager.setGpsEnable(true);
		}
	}

	/**
	 * 定位成功后回调函数
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
	
	Logger.log( mRouteList.size() +" pathID" + mPathId);
		if (mListener != null&&aLocation.getLatitude()!=0&&aLocation.getLongitude()!=0) {	
		Logger.log(aLocation.getLatitude()+"  "+aLocation.getLongitude());
		mListener.onLocationChanged(aLocation);
			
		// Exact comparison, so any change in either coordinate counts as a new point.
		if(mPrevious==null || ( mPrevious.getLatitude()!=aLocation.getLatitude() ||mPrevious.getLongitude()!=aLocation.getLongitude()))
		{	
		Logger.log("update");
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
				aLocation.getLatitude(), aLocation.getLongitude())));
		
		MapLocation record = new MapLocation();
		// The index is 1-based in arrival order: the third point gets index 3 and start flag 0.
		record.setIndexId(mRouteList.size()+1);
		record.setId(mPathId);
		record.setLatitude(aLocation.getLatitude());
		record.setLongitude(aLocation.getLongitude());
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date now = new Date();
		record.setDate(sdf.format(now));
		record.setIsStartPoint(mRouteList.size()==0?1:0);
		
		mRouteList.add(record);
		dao.writePositionToTempDB(record);
		
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.dot_top);

		if (mPrevious != null) {
			
			double lat1 = mPrevious.getLatitude();
			double lon1 = mPrevious.getLongitude();
			double lat2 = aLocation.getLatitude();
			double lon2 = aLocation.getLongitude();
			float distance=AMapUtils.calculateLineDistance(new LatLng(lat1,lon1), new LatLng(lat2,lon2));
			
			LatLng start = new LatLng(lat1,lon1);
			LatLng dest = new LatLng(lat2,lon2);
			
			// A jump of 100 m or more adds no distance and no segment, but the point is still
			// stored and becomes mPrevious, so the next segment starts there. Example: 40 m adds
			// 0.04 km, 120 m adds nothing.
			if(distance<100)
			{
			mDistance+=AMapUtils.calculateLineDistance(new LatLng(lat1,lon1), new LatLng(lat2,lon2))/1000;
			tv_distance.setText(String.format("%.2f", mDistance));
			
			PolylineOptions p = new PolylineOptions();
			p.add(start);
			p.add(dest);
			p.color(getResources().getColor(R.color.amap_route));
			p.geodesic(false);
			
			mPolyline.add(aMap.addPolyline(p));
			}
			
		} 
		
		else 
		{
			double lat2 = aLocation.getLatitude();
			double lon2 = aLocation.getLongitude();
			mMarker.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
					.position(new LatLng(lat2, lon2)).icon(icon)));
		}

		// Set after the comparison and drawing, so the next fix is measured from this one.
		mPrevious = record;

		// The first marker triggers the picture load. Later fixes add a new marker with mBD, which
		// is still null if the picture has not loaded yet.
		if (mCMarker == null) 
		{

			Logger.log("null marker");
			mCMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1.0f)
					.position(
							new LatLng(aLocation.getLatitude(), aLocation
									.getLongitude())));

			// Reads the same prefs file as the field it shadows.
			final SharedPreferences sharedPref = getActivity()
					.getSharedPreferences(
							CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

			final CircleImageView pic = (CircleImageView) mMarkerView
					.findViewById(R.id.profilePic);

			ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""), pic,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {

							Bitmap bm = MyUtilities
									.getViewBitmap(mMarkerView);
							mBD = BitmapDescriptorFactory.fromBitmap(bm);

							mCMarker.setIcon(mBD);
							
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

		}
		else
		{
			Logger.log("update marker");
			mCMarker.remove();
			mCMarker = aMap.addMarker(new MarkerOptions()
					.anchor(0.5f, 1.0f)
					.position(
							new LatLng(aLocation.getLatitude(), aLocation
									.getLongitude())).icon(mBD));
			
		}
		}}
	}
	

	@Override
    public void deactivate() {
		// Called by the map and by onDestroy. Clearing the listener makes onLocationChanged ignore
		// fixes, and the proxy is destroyed and set to null so onResume or activate make a new
		// one.
		Logger.log("destroy");
        mListener = null;
        if (aMapManager != null) {
	aMapManager.removeUpdates(this);
	aMapManager.destory();
        }
        
        aMapManager = null;
    }

	private String getToday() {

		Date date = new Date();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
		return sdf.format(date);
	}

	/**
	 * Stops the timer and the location layer, then asks in a dialog that cannot be dismissed. Save
	 * stores the summary and every point, clears the temp table, ends the route and uploads.
	 * Cancel clears the temp table, pops the back stack and ends the route. The timer stays
	 * stopped either way.
	 */
	private void finishAction() {
		
		MyUtilities.timer.cancel();
		MyUtilities.timer=null;
		
		aMap.setMyLocationEnabled(false);
		
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
		MyAlertDialog.setMessage( R.string.amap_confirm_save);
		MyAlertDialog.setPositiveButton(R.string.amap_save, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					SimpleDateFormat sdfR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					String dateRaw = sdfR.format(mCurrent);
					String dateF = sdf.format(mCurrent);
					MapStep summary = new MapStep();
					summary.setId(mPathId);
					summary.setDate(dateRaw);
					summary.setFormat_Date(dateF);
					summary.setCalories(0);
					summary.setActiveTime(0);

					// The elapsed seconds counted by the timer go into the hour value; the
					// distance is in kilometres.
					summary.setHour(MyUtilities.mTime);
					summary.setKilometer(mDistance);
					summary.setSteps(MyUtilities.mFinalStep);
					summary.setIsComplete(1);
					// Same name as the JSON file uploadRouteTracking writes.
					summary.setFilePath(ApplicationController.userID+"_"+summary.getId());

					// The snapshot must exist as mPathId.jpg before encodeToString reads it; if
					// the file cannot be read, the image string is empty.
					captureShareImage2();
					String base64Str=encodeToString(""+mPathId);
					summary.setBase64Image(base64Str);

					Device d = WalkingSdkManager.instance()
							.requestActiveDeviceConnection();
					String uuid = d.getUuid();
					summary.setUuid(uuid);

					summary.setUploadFlag(true);
					summary.setDeleteFlag(false);

					dao.writeSummaryToDB(summary);
					Logger.log(mRouteList.size()+" ");
					// The in-memory list is saved, then the temp table is cleared.
					for (MapLocation point : mRouteList) {
						dao.writePositionToDB(point); // write all route track into db
					}
					dao.removeAllTemp();
					// With gpsON false the next onCreateView starts a new route and onPause starts
					// no service.
					MyUtilities.gpsON=false;
					uploadRouteTracking(summary);
				}
			});

			MyAlertDialog.setNegativeButton( R.string.amap_cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

					dao.removeAllTemp();
					getActivity().getFragmentManager().popBackStack();
					MyUtilities.gpsON=false;
					mRouteList.clear();
				}
			});
			MyAlertDialog.setCancelable(false);

			MyAlertDialog.show();

	}
		
	
	/**
	 * Second upload step, run only after the route file was accepted with result 1. It posts the
	 * summary as a one-item list with language, device, user and session parameters. On error code
	 * 0 the summary's flag is updated by id, and every outcome opens the finished screen.
	 */
	public void addRouteTracking(final MapStep summary) {

		AmapAddRouteTrackingAPI data = new AmapAddRouteTrackingAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", PrefsHandler.instance().getAppLanguage());
		params.put("device", "" + GsonConstant.Device);
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);
		Amap_GsonMode_MAP_RECORD record = new Amap_GsonMode_MAP_RECORD();
		List<MapStep> list = new ArrayList<MapStep>();
		list.add(summary);
		record.setMapStepData(list);
		Gson g = new Gson();
		String s = g.toJson(record);
		Logger.log("" + s);
		params.put("p", s);
		data.setParams(params);
		Logger.log(ApplicationController.userID + "  " + ApplicationController.userSession);
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {

				Logger.log(response.toString());
				Gson g = new Gson();
				Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(),Amap_GsonMode_AddRouteTracking.class);
				Logger.log(j.getErrorCode());
				
				if (j.getErrorCode() == 0) {
					dao.updateFlag((int) summary.getId());
					

					AmapFinishedTrackingFragment aft = new AmapFinishedTrackingFragment();
					aft.setMapStep(summary);
					getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this)
							.add(R.id.main_fragment, aft).addToBackStack(null).commit();
				} else {
					
					Logger.log("" + j.getErrorCode());
					Logger.log(j.getErrorMessage());
					
					AmapFinishedTrackingFragment aft = new AmapFinishedTrackingFragment();
					aft.setMapStep(summary);
					getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this)
							.add(R.id.main_fragment, aft).addToBackStack(null).commit();
					mRouteList.clear();
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				
				Logger.log("" + error);
				AmapFinishedTrackingFragment aft = new AmapFinishedTrackingFragment();
				aft.setMapStep(summary);
				getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this)
						.add(R.id.main_fragment, aft).addToBackStack(null).commit();
				
				mRouteList.clear();
			}

		});

		data.getAPIData();
	}

	/**
	 * Serializes mRouteList to JSON in a file named userID_pathId on external storage, zips it,
	 * and renames the zip to its lowercase MD5 plus ".zip" before uploading it. A failed write or
	 * zip opens the finished screen without uploading. After any response the three files are
	 * deleted.
	 */
	public void uploadRouteTracking(final MapStep summary) {

		Logger.log(ApplicationController.userID + "  "
				+ ApplicationController.userSession);

		Gson g = new Gson();
		new ZipHelper();

		Amap_GsonMode_maplocation agm = new Amap_GsonMode_maplocation();
		agm.setMapLocationData(mRouteList);

		String s = g.toJson(agm);

		Logger.log(s);

		File mFile1 = Environment.getExternalStorageDirectory();
		String fileName = ApplicationController.userID+"_"+summary.getId();
		final File mFile2 = new File(mFile1, "/" + fileName );

		try {

			FileOutputStream outStream = new FileOutputStream(mFile2);

			outStream.write(s.getBytes());
			outStream.flush();
			outStream.close();
		} catch (IOException e) {
			e.printStackTrace();
			mFile2.delete();
			showFinishedTracking(summary);
			return;
		}

		final File outputFile = new File(mFile1, "MapLocationData.zip");

		try {
			ZipHelper.zip2(mFile2, outputFile);
		} catch (IOException e) {
			e.printStackTrace();
			mFile2.delete();
			outputFile.delete();
			showFinishedTracking(summary);
			return;
		}

		// getMd5OfFile returns uppercase hex, lowered here; if hashing failed it returns an empty
		// string, leaving the name ".zip".
		String md5checkSum = getMd5OfFile(outputFile).toLowerCase();

		final File newFile = new File(mFile1, md5checkSum + ".zip");
		outputFile.renameTo(newFile);
		
		WalkingApiRequest up= new WalkingApiRequest(
				GsonConstant.DOMAIN_API+"uploadRouteTracking.do");
        up.addParam("fileName", newFile);
        up.setWalkingApiResponeHandler(new WalkingApiResponeHandler(){

          @Override
            public void onResponse(String response) {
            	Logger.log(response);
				Gson g = new Gson();
				Amap_GsonMode_AddRouteTracking j = g.fromJson(
						response.toString(),
						Amap_GsonMode_AddRouteTracking.class);
				Logger.log(j.getErrorCode() + "  ");
				if (j.getErrorCode() == 0) 
				{
					// Only result 1 goes on to addRouteTracking; with error code 0 and any other
					// result, only the files are deleted.
					if (j.getResult() == 1) 
					{
						addRouteTracking(summary);
					}
					mFile2.delete();
					outputFile.delete();
					newFile.delete();
				} 
				else 
				{
					Logger.log("" + j.getErrorCode());
					Logger.log(j.getErrorMessage());
					
					showFinishedTracking(summary);
					
					mFile2.delete();
					outputFile.delete();
					newFile.delete();
				}
            }
            
            @Override
            public void onErrorResponse(Exception error) {

				showFinishedTracking(summary);
				
				mFile2.delete();
				outputFile.delete();
				newFile.delete();

			}
        });
        up.execute(getActivity());
	}

	/**
	 * Opens the finished screen when the route was not uploaded (the file could not be written or
	 * zipped, or the upload failed); the summary stays flagged for the next upload.
	 */
	private void showFinishedTracking(MapStep summary) {
		AmapFinishedTrackingFragment aft = new AmapFinishedTrackingFragment();
		aft.setMapStep(summary);
		getActivity().getFragmentManager()
				.beginTransaction().hide(Amap_GPS.this)
				.add(R.id.main_fragment, aft)
				.addToBackStack(null).commit();
		mRouteList.clear();
	}

	/**
	 * Adds to the static total the positive difference between this count and the previous one.
	 * The first count of a new route, or the first after changeMode is set, only becomes the
	 * baseline. Example: baseline 1000, then 1012 adds 12, then 1010 adds nothing but sets the
	 * baseline to 1010, so 1015 adds 5.
	 */
	public void updateStep(long step)
	{
		Logger.log(""+MyUtilities.mStartStep +"  "+step+" "+MyUtilities.changeMode);
		if(mGetFlag==false||MyUtilities.changeMode==true){
			MyUtilities.mStartStep=step;
			mGetFlag=true;
			MyUtilities.changeMode=false;
			}	

		Logger.log(MyUtilities.mStartStep+"  "+step+"  "+MyUtilities.changeMode);
		// While the view is not built, the count is neither added nor taken as the new baseline.
		if(tv_step!=null)
		{
			if((step-MyUtilities.mStartStep)>0)
			{
				MyUtilities.mFinalStep+=(step-MyUtilities.mStartStep);
			}

			MyUtilities.mStartStep=step;
			tv_step.setText(""+MyUtilities.mFinalStep);
		}
	}


	/**
	 * Hashes the file in 1024-byte chunks. Adding 0x100 gives each byte three hex digits and
	 * substring(1) drops the leading one, so 0x0a becomes "0a". The result is uppercase, and any
	 * error gives an empty string.
	 */
	public static String getMd5OfFile(File file) {
		String returnVal = "";
		try {
			InputStream input = new FileInputStream(file);
			byte[] buffer = new byte[1024];
			MessageDigest md5Hash = MessageDigest.getInstance("MD5");
			int numRead = 0;
			while (numRead != -1) {
				numRead = input.read(buffer);
				if (numRead > 0)
					md5Hash.update(buffer, 0, numRead);
			}
			input.close();

			byte[] md5Bytes = md5Hash.digest();
			StringBuffer stringBuffer = new StringBuffer();
			for (int i = 0; i < md5Bytes.length; i++) {
				stringBuffer.append(Integer.toString(
						(md5Bytes[i] & 0xff) + 0x100, 16).substring(1));
			}
			returnVal = stringBuffer.toString();
		} catch (Throwable t) {
			t.printStackTrace();
		}

		return returnVal.toUpperCase();
	}

	/**
	 * Draws the root view into its cache and crops a centred region a quarter of its width and
	 * height. The crop is saved as JPEG at quality 70 to mPathId.jpg. Example: a 1080x1920 view
	 * gives a 270x480 crop starting at (405, 720).
	 */
	public void captureShareImage2() {
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);

		Bitmap bitMap_full = Bitmap.createBitmap(getView().getDrawingCache());

		int cw = bitMap_full.getWidth() / 2;
		int ch = bitMap_full.getHeight() / 2;

		int newW = bitMap_full.getWidth() / 4;
		int newH = bitMap_full.getHeight() / 4;
		Bitmap bitMap = Bitmap.createBitmap(bitMap_full, cw - (newW / 2), ch
				- (newH / 2), newW, newH);

		v.setDrawingCacheEnabled(false);

		Canvas c = new Canvas(bitMap);
		File mFile1 = Environment.getExternalStorageDirectory();
		String fileName = mPathId + ".jpg";
		File mFile2 = new File(mFile1, fileName);

		try {

			FileOutputStream outStream = new FileOutputStream(mFile2);
			c.drawBitmap(bitMap, 0, 0, null);
			bitMap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);

			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	//get Image from given file name and convert to base64 string
		public String encodeToString(String filename){
				
				File mFile =new File(Environment.getExternalStorageDirectory() + "/" + filename  + ".jpg");
				
				InputStream inputStream = null;
				try {
					inputStream = new FileInputStream(mFile);
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return "";
				}
				byte[] buffer = new byte[8192];
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				try {
					int bytesRead;
					while ((bytesRead = inputStream.read(buffer)) != -1) {
						output.write(buffer, 0, bytesRead);
					}
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				byte[] bytes = output.toByteArray();
				return Base64.encodeToString(bytes, Base64.DEFAULT);
		}
		
		/**
		 * Required by the listener interface; AMap fixes arrive through the AMapLocation overload,
		 * so these stay empty.
		 */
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
	    
	    /**
	     * Ends the route without saving: the timer and location layer stop, gpsON is cleared and
	     * the in-memory points are dropped, while the temp table is left as is. The service is
	     * stopped only while the fragment is attached to an activity.
	     */
	    public void cancelRouteTracking(){
	    	
	    	MyUtilities.timer.cancel();
			MyUtilities.timer=null;
			aMap.setMyLocationEnabled(false);
	    	MyUtilities.gpsON=false;
	    	mRouteList.clear();
	    	if(getActivity() != null){
	    		getActivity().stopService(new Intent(getActivity(), LocationService.class));
	    	}
	    	
	    	
	    }
		
}
