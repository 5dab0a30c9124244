/*
 * Records a walking route on an AMap 2D map. Location fixes become route points, kept both in
 * memory and in a temporary SQLite table, and are drawn as line segments with a start dot and a
 * profile-picture marker. Meanwhile a static Timer counts seconds and updateStep adds up wristband
 * steps. Session state lives in static MyUtilities fields and in shared preferences (PATH_ID,
 * PATH_START), so when gpsON is already set a recreated fragment resumes the same route. onPause
 * starts LocationService; onResume stops it and redraws from the temp table. Finishing saves a
 * summary and the points, uploads a zipped JSON file of the points, then posts the summary before
 * showing Amap_finished_tracking.
 */
package com.elbetra.amap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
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
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.android.volley.VolleyError;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.IDT_Wristband.view.CircleImageView;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.AmapAddRouteTrackingAPI;
import com.elbetra.Network.UploadFileAPIController;
import com.elbetra.Network.UploadFileAPIDataResponeInterface;
import com.elbetra.WristbandSDK.WristbandAppHelper;
import com.elbetra.tool.ZipHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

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
 * Serves as the map's LocationSource: AMap calls activate once init enables the location layer,
 * and fixes reach onLocationChanged(AMapLocation), which passes them to the map's listener and
 * also records them.
 */
public class Amap_GPS extends BaseFragment implements LocationSource,AMapLocationListener{

	private MapView mMapView;
	private AMap aMap;
	private LocationManagerProxy aMapManager = null;  
    private OnLocationChangedListener mListener;  
    private View v;
    private TextView tv_step,tv_distance;
    private SharedPreferences sharedPref;
    /**
     * Route id written into every point and into the summary; it is kept in preferences so a
     * resumed session goes on using it.
     */
    private int mPathId;
    private SqliteDAO dao;
    /**
     * Segment lines and start dots, collected here as they are added to the map.
     */
    private ArrayList<Polyline> mPolyline = new ArrayList<Polyline>();
    private ArrayList<Marker> mMarker = new ArrayList<Marker>();
    /**
     * Last recorded point; a new fix with exactly these coordinates is skipped, and the next
     * segment starts from here.
     */
    private MapLocation mPrevious = null;
    /**
     * Current-position marker, removed and added again at each new point rather than moved.
     */
    private Marker mCMarker = null; 
    /**
     * Layout holding the profile picture; it is rendered to a bitmap to make the marker icon.
     */
    private View mMarkerView = null;
    /**
     * Icon made from mMarkerView once the profile image loads, reused every time the marker is
     * added again.
     */
    private BitmapDescriptor mBD = null;
    /**
     * Start time of the route, saved as PATH_START and used for both dates in the summary.
     */
    private Date mCurrent = null;
    /**
     * Distance in kilometres, summed only over segments shorter than 100 m.
     */
    private float mDistance = 0;
    /**
     * False means the next step reading becomes the baseline instead of adding steps; only a
     * freshly started route sets it false.
     */
    private boolean mGetFlag = true;
    /**
     * Points in recording order with a 1-based index; the single source for drawing, saving and
     * upload.
     */
    private List<MapLocation> mRouteList = new ArrayList<MapLocation>();
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
    	
    	v = inflater.inflate(R.layout.amap_gps_main, container,false);
		if(getActivity() instanceof MainActivity){
			MainActivity act = (MainActivity)getActivity();
			act.hideActionBar();
		}
		
		// The DAO is opened here and opened again in onResume, because onPause closes it.
		dao = new SqliteDAO(getActivity());
		dao.open();
		
		sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY , Context.MODE_PRIVATE);
		// The shared timer posts its UI updates to this activity, so it follows the current one.
		if(MyUtilities.gpsTimerActivity!=getActivity()){
			MyUtilities.gpsTimerActivity = getActivity();
		}

		// New route: the id is the clock's milliseconds cast to int, which keeps the low 32 bits,
		// then made absolute; the temp table is emptied and the time and step totals are zeroed.
		if(MyUtilities.gpsON==false){
			mPathId = Math.abs((int)(new Date().getTime()));
			Log.e("mPathID", new Date().getTime()+"   "+mPathId);
			SharedPreferences.Editor PE = sharedPref.edit();
			dao.removeAllTemp();
			PE.putInt("PATH_ID", mPathId);
			mCurrent = new Date();
			PE.putLong("PATH_START", mCurrent.getTime());
			PE.commit();
			MyUtilities.gpsON = true;
			// With the flag false, the first updateStep reading becomes the baseline, so steps
			// counted before the route began are not added.
			mGetFlag = false;
			MyUtilities.mTime = 0;
			MyUtilities.mFinalStep = 0;
			Log.e("First Time","reset All Value");
		}else{
			// Resuming: the clock defaults apply only if preferences lack the keys; the route is
			// reloaded from the temp table and LocationService is stopped, since this fragment now
			// requests the fixes.
			mPathId = sharedPref.getInt("PATH_ID", (int)(new Date().getTime()));
			mCurrent = new Date(sharedPref.getLong("PATH_START", new Date().getTime()));
			mRouteList = dao.getAllTempPoints();
			getActivity().stopService(new Intent(getActivity(), LocationService.class));
			Log.e("Stop service", " Stop service");
		}
		
	    WalkingSdkManager mgr = WalkingSdkManager.getInstance(getActivity());
        mgr.requestActiveDeviceConnection();
		
		tv_step = (TextView)v.findViewById(R.id.tv_step);
		// The time view is stored statically so the shared timer task can reach the view made by
		// the latest fragment.
		MyUtilities.tv_time = (TextView)v.findViewById(R.id.tv_time);
		tv_distance = (TextView)v.findViewById(R.id.tv_distance);
		// Only one timer exists across fragment instances; after a 1000 ms delay it ticks every
		// 1000 ms, adding one second to mTime. Example: mTime 125 shows 2 minutes 5 seconds
		// (125/60 = 2, 125%60 = 5).
		if(MyUtilities.timer == null){
			MyUtilities.timer = new Timer();
			MyUtilities.timer.scheduleAtFixedRate(new TimerTask() {  
			    @Override  
			    public void run() {  
			    	MyUtilities.mTime++;
			    	// The timer thread cannot touch views, so the text update is posted to
			    	// gpsTimerActivity's UI thread.
			    	MyUtilities.gpsTimerActivity.runOnUiThread(new Runnable() {  
			            public void run() {  
			            	int min = (int)(MyUtilities.mTime/60);
			            	int second = (int)(MyUtilities.mTime%60);
			            	if(MyUtilities.tv_time!=null){
			            		MyUtilities.tv_time.setText(MyUtilities.gpsTimerActivity.getResources().getString(R.string.amap_time_value,min,second));
			            	}
			            }});  
			    }  
			},1000, 1000);		
		}
		
		if(mCurrent==null){
			mCurrent = new Date();
		}
		
		mMapView = (MapView) v.findViewById(R.id.map);
		// MapView needs its lifecycle calls forwarded; onCreate must run before init calls getMap.
		mMapView.onCreate(savedInstanceState);
		// The marker layout is inflated once and kept for rendering.
		if(mMarkerView == null){
			mMarkerView = inflater.inflate(R.layout.amap_current_location, null);
		}
		
		init();
		
		ImageView btn_menu = (ImageView)v.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(getActivity() instanceof MainActivity) {
			        ((MainActivity)getActivity()).showSliderMenu(true);
			    } 
			}
		});
		
		final ImageView btn_finish = (ImageView)v.findViewById(R.id.btn_finish);
		btn_finish.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Finishing needs at least one point; the button is disabled so a second tap
				// cannot open another dialog.
				if(mRouteList.size()>0){
					btn_finish.setEnabled(false);
					finishAction();
				}
			}
		});
		
		ImageButton btn_gps = (ImageButton)v.findViewById(R.id.btn_gps);
		btn_gps.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Recentres on the last recorded point, and does nothing before the first one.
				if(mPrevious !=null){
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mPrevious.getLatitude(), mPrevious.getLongitude())));
				}
			}
		});
		
		return v;
    }
	
	private void init() {  
        if (aMap == null) {  
            aMap = mMapView.getMap();  
        }
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory  
                .fromResource(R.drawable.dot_bottom));// 设置小蓝点的图标
        myLocationStyle.strokeColor(Color.TRANSPARENT);
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);
        myLocationStyle.strokeWidth(0);
        
        aMap.setMyLocationStyle(myLocationStyle);
        // Later camera moves only change the centre, so this close zoom level stays.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
        // Registering this fragment as the source makes AMap call activate once the location layer
        // is enabled on the next line.
        aMap.setLocationSource(this);// 设置定位监听  
        aMap.setMyLocationEnabled(true);
        UiSettings ui = aMap.getUiSettings();
        // The built-in location button and zoom controls are hidden; btn_gps does the recentring.
        ui.setMyLocationButtonEnabled(false);
        ui.setZoomControlsEnabled(false);
       
        // Draws any route already loaded, such as a resumed one, and shows its totals.
        redrawMap();
        tv_distance.setText(String.format("%.2f",mDistance));
        tv_step.setText(""+MyUtilities.mFinalStep);
    }
	
	/**
	 * Draws the whole in-memory route and recomputes mDistance from zero. As in
	 * onLocationChanged, segments of 100 m or more add no distance.
	 */
	public void redrawMap(){
		
		// The old current-position marker is removed because a new one is added at the last point.
		if(mCMarker!=null){
			mCMarker.remove();
		}

		MapLocation pPoint = null;
		BitmapDescriptor icon = BitmapDescriptorFactory
		.fromResource(R.drawable.dot_top);
		if(mDistance>0){
			mDistance = 0;
		}
		
		for(MapLocation point:mRouteList){
			
			double lat2 = point.getLatitude();
			double lon2 = point.getLongitude();
			// Each point after the first adds a segment from the one before it. Example: 42.5 m
			// adds 0.0425 km, while a 150 m jump adds nothing, yet unlike in onLocationChanged its
			// line is still drawn.
			if(pPoint!=null){
				double lat1 = pPoint.getLatitude();
				double lon1 = pPoint.getLongitude();
				float d = AMapUtils.calculateLineDistance(new LatLng(lat1,
						lon1), new LatLng(lat2, lon2));
				if(d<100){
					mDistance += d/1000;
				}
				LatLng start = new LatLng(lat1, lon1);
				LatLng dest = new LatLng(lat2, lon2);
				
	            PolylineOptions p = new PolylineOptions();
				p.add(start);
				p.add(dest);
				p.color(getResources().getColor(R.color.amap_route));
				p.geodesic(false);
				
				mPolyline.add(aMap.addPolyline(p));
				
			}else{
				// The first point gets the centred start dot.
				mMarker.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(lat2, lon2)).icon(icon)));
			}
			
			pPoint = point;
		}
		
		// With a route, the camera centres on its last point and the profile marker goes there,
		// anchored at its bottom centre so its tip sits on the point.
		if(pPoint!=null){
			mPrevious = pPoint;
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mPrevious.getLatitude(), mPrevious.getLongitude())));
			CircleImageView pic = (CircleImageView)mMarkerView.findViewById(R.id.profilePic);
			mCMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).position(new LatLng(mPrevious.getLatitude(), mPrevious.getLongitude())));
			
			// The icon is set only when the user's image has loaded into the layout, which is then
			// rendered to a bitmap; until then the marker shows the default icon.
			ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""), pic, new ImageLoadingListener() {
		  		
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
		  			Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
		  			mBD = BitmapDescriptorFactory.fromBitmap(bm);
		  			mCMarker.setIcon(mBD);
		  		}
		  		
		  		@Override
		  		public void onLoadingCancelled(String imageUri, View view) {
		  		}
		  		
		  	});
		}else{
			// With no route in memory, the camera centres on the latest stored point, if there is
			// one, and nothing is drawn.
			pPoint = dao.getLatestPoint();
			if(pPoint!=null){
				Log.e("pPoint", ""+pPoint.getDate());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(pPoint.getLatitude(), pPoint.getLongitude())));
			}
		}
	
	}
	
    @Override  
    public void onCreate(Bundle savedInstanceState) {  
        super.onCreate(savedInstanceState);  
    }
    
    @Override
    public void onResume() {
        // Reopens the DAO that onPause closed.
        dao.open();
    	Log.e("Onresume","on resume");
    	super.onResume();
        mMapView.onResume();
        
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
		
		 WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(getActivity());
		 mWristbandAppHelper.StartWristband();
		 
		 // Points are re-read from the temp table rather than kept from memory, and the background
		 // service is stopped because this fragment requests fixes again.
		 mRouteList = dao.getAllTempPoints();
		 getActivity().stopService(new Intent(getActivity(), LocationService.class));
		 redrawMap();
		 
        // A manager can survive a pause, so both branches request updates again after onPause
        // removed them, passing the "lbs" provider with 5000 ms and 5 m arguments.
        if(aMapManager==null){
            Log.e("YES","YES is null");
            aMapManager = LocationManagerProxy.getInstance(getActivity());
            Log.e("activate","activate");
            aMapManager.requestLocationData("lbs",5000L,5f,this);
            aMapManager.setGpsEnable(true);
        }else {
            Log.e("No","No is not null");
            aMapManager.requestLocationData("lbs", 5000L, 5f, this);
            aMapManager.setGpsEnable(true);
        }
    }
    
    @Override  
    public void onPause() {  
        super.onPause();  
        mMapView.onPause();  
        // The DAO stays closed while paused; onResume reopens it before any use.
        dao.close();
        if (aMapManager != null){
            aMapManager.removeUpdates(this);
        }
        Log.e("onPause","onPause");
        // While a route is open, LocationService is started so that a service runs while this
        // fragment is not in the foreground.
        if(MyUtilities.gpsON){
        	getActivity().startService(new Intent(getActivity(), LocationService.class));
        }

    }  
    
    @Override  
    public void onSaveInstanceState(Bundle outState) {  
        super.onSaveInstanceState(outState);  
        mMapView.onSaveInstanceState(outState);  
    }  
    
    @Override  
    public void onDestroy() {  
        super.onDestroy();  
        dao.close();
        mMapView.onDestroy();
        Log.e("onDestroy","onDestroy");
        // deactivate removes updates and destroys the location manager, and the service is stopped
        // as well.
        deactivate();
        getActivity().stopService(new Intent(getActivity(), LocationService.class));
     }


	/**
	 * The plain Android location callbacks have empty bodies; fixes arrive through the
	 * AMapLocation overload.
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
	
	
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		Log.e("MRoutlist size", ""+mRouteList.size()+" pathID"+mPathId);
		// Fixes are ignored when the layer is deactivated (no listener) or when either coordinate
		// is exactly 0.0.
		if (mListener != null&&aLocation.getLatitude()!=0.0&&aLocation.getLongitude()!=0.0) {  
            Log.e("location update",""+aLocation.getLatitude()+"  "+aLocation.getLongitude());
	        mListener.onLocationChanged(aLocation);
	        // A fix at exactly the previous coordinates only reaches the map's listener; nothing
	        // is recorded or drawn.
	        if(mPrevious==null||!(mPrevious.getLatitude()==aLocation.getLatitude()&&mPrevious.getLongitude()==aLocation.getLongitude())){
	        	Log.e("location point","update");
	        	
	        	aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aLocation.getLatitude(), aLocation.getLongitude())));
		        
		        MapLocation record = new MapLocation();
		        // The index is 1-based in recording order, and only the first point is flagged as
		        // the start.
		        record.setIndexId(mRouteList.size()+1);
		        record.setId(mPathId);
		        record.setLatitude(aLocation.getLatitude());
		        record.setLongitude(aLocation.getLongitude());
		        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		        Date now = new Date();
		        String formatNow  = sdf.format(now);
		        record.setDate(formatNow);
		        record.setIsStartPoint((mRouteList.size()==0)?1:0);
		        // The point goes to memory and to the temp table, so a recreated or resumed
		        // fragment can reload it.
		        mRouteList.add(record);
		        dao.writePositionToTempDB(record);
		        
		        BitmapDescriptor icon = BitmapDescriptorFactory
		                .fromResource(R.drawable.dot_top);
		        
		        if(mPrevious!=null){
		        	double lat1 = mPrevious.getLatitude();
		            double lon1 = mPrevious.getLongitude();
		            double lat2 = aLocation.getLatitude();
		            double lon2 = aLocation.getLongitude();
		            float distance = AMapUtils.calculateLineDistance(new LatLng(lat1,
		                    lon1), new LatLng(lat2, lon2));
		            
		            LatLng start = new LatLng(lat1, lon1);
		            LatLng dest = new LatLng(lat2, lon2);
		            
		            // Segments of 100 m or more add no distance and draw no line, but mPrevious
		            // still moves to the new point, so the next segment starts there. Example: a
		            // 30 m step adds 0.03 km and shows 0.03.
		            if(distance<100){
		            	mDistance += AMapUtils.calculateLineDistance(new LatLng(lat1,
		            			lon1), new LatLng(lat2, lon2))/1000;
		            	tv_distance.setText(String.format("%.2f",mDistance));
		            	
		            	 PolylineOptions p = new PolylineOptions();
		 	            p.add(start);
		 	            p.add(dest);
		 	            p.color(getResources().getColor(R.color.amap_route));
		 	            p.geodesic(false);
		 	                
		 	            mPolyline.add(aMap.addPolyline(p));
		            }
		        }else{
		        	double lat2 = aLocation.getLatitude();
		            double lon2 = aLocation.getLongitude();
		        	mMarker.add(aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(lat2, lon2)).icon(icon)));
		        }
		         
		        mPrevious = record;
		        // The first marker waits for the image load to get its icon; later ones reuse mBD,
		        // with the old marker removed and a new one added at the fix.
		        if(mCMarker==null){
		        	Log.e("Marker","null marker");
		        	mCMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).position(new LatLng(aLocation.getLatitude(), aLocation.getLongitude())));
		           
		        	SharedPreferences sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY , Context.MODE_PRIVATE);
		            CircleImageView pic = (CircleImageView)mMarkerView.findViewById(R.id.profilePic);
		            ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""), pic, new ImageLoadingListener() {
		        		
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
		        			Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
		        			mBD = BitmapDescriptorFactory.fromBitmap(bm);
		        			mCMarker.setIcon(mBD);
		        		}
		        		
		        		@Override
		        		public void onLoadingCancelled(String imageUri, View view) {
		        		}
		        		
		        	});
		        }else{
		        	Log.e("Marker","update marker");
		        	mCMarker.remove();
		        	mCMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 1f).position(new LatLng(aLocation.getLatitude(), aLocation.getLongitude())).icon(mBD));
		        }
		        
	        }
        }  
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// AMap calls this when the location layer is enabled, and the listener gets each fix so
		// AMap can draw its own location dot. A manager is created only if onResume has not
		// already made one.
		mListener = listener;  
        if (aMapManager == null) {  
        	aMapManager = LocationManagerProxy.getInstance(getActivity());  
        	Log.e("activate","activate");
            aMapManager.requestLocationData("lbs",5000L,5f,this);
            aMapManager.setGpsEnable(true);
            
        }  
		
	}

	@Override
	public void deactivate() {
		Log.e("listener destroy","destroy");
        // With the listener cleared, onLocationChanged ignores fixes; nulling the manager lets
        // activate or onResume build a new one.
        mListener = null;  
        if (aMapManager != null) {  
            aMapManager.removeUpdates(this);  
            aMapManager.destory();  
        }  
        aMapManager = null;  
	}
	
	/**
	 * Returns today's date as yyyy/MM/dd in the default locale and time zone.
	 */
	private String getToday(){
                //使用Date
                Date date = new Date();
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
                return sdf.format(date);
    }
	
	private void finishAction(){
		// The timer stops before the dialog, so the time stays frozen whether the route is saved
		// or discarded; nulling it lets the next route start a new timer in onCreateView.
		MyUtilities.timer.cancel();
		MyUtilities.timer = null;
		aMap.setMyLocationEnabled(false);
		
        
		AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
				getActivity());
		MyAlertDialog.setMessage(R.string.amap_confirm_save);
		MyAlertDialog.setPositiveButton(R.string.amap_save,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Both dates come from the route start time mCurrent, not the time of
						// saving.
						SimpleDateFormat sdfR = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
						SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd"); 
				        String dateRaw  = sdfR.format(mCurrent);
				        String dateF  = sdf.format(mCurrent);
				        
				        MapStep summary = new MapStep();
				        summary.setId(mPathId);
					    summary.setDate(dateRaw);
					    summary.setFormat_Date(dateF);
					    summary.setCalories(0);
					    summary.setActiveTime(0);
					    // setHour receives mTime, which is the timer's count of seconds.
					    summary.setHour(MyUtilities.mTime);
					    summary.setKilometer(mDistance);
					    summary.setSteps(MyUtilities.mFinalStep);
					    summary.setIsComplete(1);
					    // This file path matches the name that uploadRouteTracking gives the JSON
					    // file.
					    summary.setFilePath(ApplicationController.userID+"_"+summary.getId());
					    
					    WalkingSdkManager mgr = WalkingSdkManager.getInstance(getActivity());
                        // The uuid of the device returned by the active connection request is
                        // stored with the summary.
                        Device d=mgr.requestActiveDeviceConnection();
                        String uuid=d.getUuid();
					    summary.setUuid(uuid);
					    summary.setUploadFlag(true);
					    summary.setDeleteFlag(false);
					    
					    dao.writeSummaryToDB(summary);
						
					    Log.e("MRoutlist size", ""+mRouteList.size()+" ");
						// The route is saved from memory, then the temp table is cleared.
						for(MapLocation point:mRouteList){
							dao.writePositionToDB(point);
						}
						dao.removeAllTemp();
						
						// With gpsON cleared, the next onCreateView starts a new route and onPause
						// no longer starts the service.
						MyUtilities.gpsON = false;
						uploadRouteTracking(summary);
					}
				});
		MyAlertDialog.setNegativeButton(
				R.string.amap_cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel discards the temp points and returns to the previous screen;
						// nothing is written to the permanent tables.
						dao.removeAllTemp();
						getActivity().getFragmentManager().popBackStack();
						MyUtilities.gpsON = false;
						mRouteList.clear();
					}
				});
		// The dialog cannot be dismissed, so the user must pick save or discard.
		MyAlertDialog.setCancelable(false);
		MyAlertDialog.show();
	}

	/**
	 * Posts the summary as JSON in the p parameter, alongside the language, device, user and
	 * session fields.
	 */
	public void addRouteTracking(final MapStep summary){
		AmapAddRouteTrackingAPI data = new AmapAddRouteTrackingAPI(getActivity());  
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", ""+GsonConstant.Device);
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);  
	    params.put("userId", ApplicationController.userID); 
	    params.put("session", ApplicationController.userSession); 
	    
		// The summary travels inside a list field, so it is wrapped in a one-element list.
		Amap_GsonMode_MAP_RECORD record = new Amap_GsonMode_MAP_RECORD();
		List<MapStep> list = new ArrayList<MapStep>();
		list.add(summary);
		record.setMapStepData(list);
		
		Gson g = new Gson();
		String s = g.toJson(record);
		Log.e("p GSON",""+s);
		params.put("p", s);
		
		data.setParams(params);
	    Log.e("UserId", ""+ApplicationController.userID); 
	    
	    data.setApiDataResponeInterface(new APIDataResponeInterface(){
			@Override
			public void onResponse(String response) {
				Log.e("server get Route Tracking response",response.toString());
				Gson g = new Gson();
				Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_AddRouteTracking.class);
				Log.d("response parse error",""+j.getErrorCode()+"  ");
				// On error code 0 the DAO's flag is updated for this summary's id; every outcome
				// then shows Amap_finished_tracking above this hidden fragment, and only the
				// failure paths clear mRouteList.
				if(j.getErrorCode() == 0){ 
					dao.updateFlag((int)summary.getId());
					Amap_finished_tracking aft = new Amap_finished_tracking();
					aft.setMapStep(summary);
					getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this).add(R.id.main_fragment, aft).addToBackStack(null).commit();
				}else{
					Log.e("error code", ""+j.getErrorCode());
					Log.e("error msg", j.getErrorMessage());
					Amap_finished_tracking aft = new Amap_finished_tracking();
					aft.setMapStep(summary);
					getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this).add(R.id.main_fragment, aft).addToBackStack(null).commit();
					mRouteList.clear();
				}
			}
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ERROR", ""+error);
				Amap_finished_tracking aft = new Amap_finished_tracking();
				aft.setMapStep(summary);
				getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this).add(R.id.main_fragment, aft).addToBackStack(null).commit();
				mRouteList.clear();
			}
	    }); 
	    data.getAPIData();
	}
	
	/**
	 * Writes mRouteList as JSON to external storage, zips it, renames the zip after its MD5 hash
	 * and uploads it; only a server reply accepting the file leads to addRouteTracking sending the
	 * summary.
	 */
	public void uploadRouteTracking(final MapStep summary){
		Log.e("Upload", ""+ApplicationController.userID); 
		Gson g = new Gson();
		ZipHelper zp = new ZipHelper();
		Amap_GsonMode_maplocation agm = new Amap_GsonMode_maplocation();
		agm.setMapLocationData(mRouteList);
		String message = g.toJson(agm);
		Log.e("message", message);
		
    	File mFile1= Environment.getExternalStorageDirectory();
    	String fileName = ApplicationController.userID+"_"+summary.getId();
    	// The name userID_pathId matches the file path stored in the summary.
    	final File mFile2=new File(mFile1, "/"+fileName); 
    	try { 
			FileOutputStream outStream=new FileOutputStream(mFile2); 
			outStream.write(message.getBytes()); 
			outStream.flush();
			outStream.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mFile2.delete();
			showFinishedTracking(summary);
			return;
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
    	
         // The hex digest is lower-cased for the file name.
         String md5checkSum = getMd5OfFile(outputFile).toLowerCase();
         final File newFile = new File(mFile1, md5checkSum+".zip");
         outputFile.renameTo(newFile);
    
		UploadFileAPIController up = new UploadFileAPIController(GsonConstant.DOMAIN_API+"uploadRouteTracking.do");
		up.addParam("fileName", newFile);
		up.setUploadFileAPIDataResponeInterface(new UploadFileAPIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.e("response parse error", response);
				Gson g = new Gson();
	    		Amap_GsonMode_AddRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_AddRouteTracking.class);
	    		Log.e("response parse error",""+j.getErrorCode()+"  ");
				// Only error code 0 together with result 1 goes on to addRouteTracking; with code
				// 0 the three files are deleted whatever the result.
				if(j.getErrorCode() == 0){ 
					if(j.getResult() == 1){
						addRouteTracking(summary);
					}
					mFile2.delete();
					outputFile.delete();
					newFile.delete();
				}else {
					Log.e("error code", ""+j.getErrorCode());
					Log.e("error msg", j.getErrorMessage());
					Amap_finished_tracking aft = new Amap_finished_tracking();
					aft.setMapStep(summary);
					getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this).add(R.id.main_fragment, aft).addToBackStack(null).commit();
					mRouteList.clear();
					mFile2.delete();
					outputFile.delete();
					newFile.delete();
				}
			}

			@Override
			public void onErrorResponse(Exception error) {
				Amap_finished_tracking aft = new Amap_finished_tracking();
				aft.setMapStep(summary);
				getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this).add(R.id.main_fragment, aft).addToBackStack(null).commit();
				mRouteList.clear();
				mFile2.delete();
				outputFile.delete();
				newFile.delete();
			}
		});
		up.upload(getActivity());
	}
	
    /**
     * Common exit for failures before the upload: shows the finished screen for this summary over
     * the hidden fragment and clears the in-memory route.
     */
    private void showFinishedTracking(MapStep summary){
        Amap_finished_tracking aft = new Amap_finished_tracking();
        aft.setMapStep(summary);
        getActivity().getFragmentManager().beginTransaction().hide(Amap_GPS.this).add(R.id.main_fragment, aft).addToBackStack(null).commit();
        mRouteList.clear();
    }

    /**
     * Reads the file in 1024-byte chunks into an MD5 digest and returns its bytes as upper-case
     * hex, two characters per byte.
     */
    public static String getMd5OfFile(File file) {
        String returnVal = "";
        try {
            InputStream input = new FileInputStream(file);
            byte[] buffer = new byte[1024];
            MessageDigest md5Hash = MessageDigest.getInstance("MD5");
            int numRead = 0;
            // read returns -1 at end of file, and only positive counts feed the digest.
            while (numRead != -1) {
                numRead = input.read(buffer);
                if (numRead > 0)
                    md5Hash.update(buffer, 0, numRead);
            }
            input.close();

            byte [] md5Bytes = md5Hash.digest();
            for (int i=0; i < md5Bytes.length; i++){
                // Adding 0x100 forces three hex digits, so substring(1) keeps two, including a
                // leading zero. Example: byte 0x0A gives 10 + 256 = 266, written "10a", which
                // becomes "0a".
                returnVal += Integer.toString( ( md5Bytes[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
        } catch(Throwable t) {t.printStackTrace();}
        return returnVal.toUpperCase();
    }
    
    /**
     * Turns absolute step counts from the device into a route total kept in
     * MyUtilities.mFinalStep.
     */
    public void updateStep(long steps){
    	Log.e("step_check", MyUtilities.mStartStep+"  "+steps+" "+MyUtilities.changeMode);
    	// A fresh route or a mode change takes the current count as the baseline, so that reading
    	// adds nothing.
    	if(mGetFlag==false||MyUtilities.changeMode){
    		MyUtilities.mStartStep = steps;
    		mGetFlag = true;
    		MyUtilities.changeMode = false;
    	}
    	
    	Log.e("step_check Aft", MyUtilities.mStartStep+"  "+steps+"  "+MyUtilities.changeMode);
    	
    	// Before the view exists, readings are ignored and the baseline stays as it was.
    	if(tv_step!=null){
    		// Only increases are added; a lower reading just becomes the new baseline. Example:
    		// with baseline 1000, a reading of 1030 adds 30; a following reading of 1020 adds
    		// nothing and becomes the baseline.
    		if((steps-MyUtilities.mStartStep)>0){
    			MyUtilities.mFinalStep += (steps-MyUtilities.mStartStep);
    		}
    		
    		MyUtilities.mStartStep = steps;
    		
    		tv_step.setText(""+MyUtilities.mFinalStep);
    	}

    }

}
