/*
 * Records a walking route on an AMap 2D map around a landmark point held in
 * MyUtilities.mSelectMarker, and scores the walk by whether the walker comes within 50 m of that
 * point from each of four compass quadrants. Each accepted location fix becomes a MapLocation that
 * is appended to mRouteList, stored in a temp table through SqliteDAO and drawn as a polyline
 * segment, while mDistance sums the short segments in kilometres. Run state lives partly in static
 * MyUtilities fields (rtsON, timer, mTime, step counters), so a run survives this fragment being
 * recreated: onCreateView either resumes from the temp table and shared preferences or resets
 * everything. While the fragment is paused, tracking is handed to LocationService and taken back
 * on resume, when redrawMap replays the stored points. Once all quadrants are reached, the finish
 * button saves a summary and every point, then opens the add-friend screen.
 */
package com.zenmeria.amap;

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
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.IDT_Wristband.view.CircleImageView;
import com.zenmeria.WristbandSDK.WristbandAppHelper;
import com.zenmeria.tool.NetworkManager;
import com.zenmeria.walking.sdk.WalkingSdkManager;
import com.zenmeria.walking.sdk.data.Device;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * As the map's LocationSource, the fragment receives fixes in onLocationChanged(AMapLocation) and
 * passes them on to the map's own listener, held in mListener, only between activate and
 * deactivate.
 */
public class Amap_route_tracking_start extends BaseFragment implements
		LocationSource, AMapLocationListener {
	private View v;

	private AMap aMap;
	private MapView mMapView;
	private OnLocationChangedListener mListener;
	private LocationManagerProxy aMapManager;

	/**
	 * Current-position marker; it carries the user's avatar once the image loads, and each
	 * redrawMap removes and recreates it.
	 */
	private Marker mCMarker = null;
	private BitmapDescriptor mBD = null;
	// 记录上一点
	private MapLocation mPrevious = null;
	// 绘制浮游线
	private ArrayList<Polyline> mPolyline = new ArrayList<Polyline>();
	/**
	 * True once a start-point dot has been drawn, so live tracking adds that dot at most once.
	 */
	private boolean isStartPoint = false;

	/**
	 * Points of the current run in recording order; on every resume this list is replaced with the
	 * temp table's contents.
	 */
	private List<MapLocation> mRouteList = new ArrayList<MapLocation>();

	/**
	 * Running route length in kilometres, counting only segments shorter than 100 m.
	 */
	private float mDistance = 0;
	// 以90度作为一个区域,目前有四个区域
	private int[] mAreaComplete = new int[4];
	/**
	 * Set by checkArea when all four entries of mAreaComplete are 1; it switches the finish button
	 * from giving up to saving the run.
	 */
	private boolean mFinish = false;

	/**
	 * Start time of the run, restored from PATH_START when a run is resumed.
	 */
	private Date mCurrent = null;

	private View mMarkerView;
	private Marker mSelectMarker;
	
	private SqliteDAO dao;
	private BitmapDescriptor mlandMarkBD=null;
	private View landMarkerTree;
	/**
	 * False only between starting a new run and the first updateStep call, so that call sets a
	 * step baseline instead of counting steps.
	 */
	private boolean mGetFlag=true;
	/**
	 * Fix passed in by the caller; used only to centre the map when there are no route points yet.
	 */
	private AMapLocation last;
	private SharedPreferences sharedPref;
	/**
	 * Identifier shared by every point of the run and by its saved summary.
	 */
	private int mPathId;
	public Amap_route_tracking_start() {

	}
	public Amap_route_tracking_start(AMapLocation last) {
		this.last = last;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.amap_route_tracking_start, container,
				false);

		landMarkerTree = inflater.inflate(R.layout.amap_landmark_tree, null);
		// The landmark layout is rendered to a bitmap once here and reused as the landmark marker
		// icon in init.
		Bitmap bm=MyUtilities.getViewBitmap(landMarkerTree);
		mlandMarkBD=BitmapDescriptorFactory.fromBitmap(bm);
		dao = new SqliteDAO(getActivity());
		dao.open();
		sharedPref = getActivity()
				.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,
						Context.MODE_PRIVATE);
		View btn_finish = v.findViewById(R.id.btn_container_finish);
		ImageView btn_back = ((ImageView) v.findViewById(R.id.btn_back));
		btn_back.setBackgroundResource(R.drawable.btn_menu);
		
		// A run already in progress is resumed: its id and start time come from shared preferences
		// and its points from the temp table, and LocationService is stopped so that only this
		// fragment records.
		if (MyUtilities.rtsON) {
			mPathId = sharedPref.getInt("PATH_ID", (int) (new Date()).getTime());
			mCurrent = new Date(sharedPref.getLong("PATH_START", (new Date()).getTime()));
			mRouteList = dao.getAllTempPoints();
			Logger.log(mRouteList.size()+" size");
			getActivity().stopService(
					new Intent(getActivity(), LocationService.class));
		} else {
			MyUtilities.rtsON = true;
			// The millisecond clock is truncated to an int and made non-negative to form a new
			// path id; it is saved with the start time so a recreated fragment can resume the same
			// run.
			mPathId = Math.abs((int) (new Date()).getTime());
			Logger.log((new  Date()).getTime()+"   "+mPathId);
			Editor PE=sharedPref.edit();
			// Temp points of any earlier run are removed before the new run starts, so the temp
			// table holds one run at a time.
			dao.removeAllTemp();
			PE.putInt("PATH_ID", mPathId);
			mCurrent = new Date();
			PE.putLong("PATH_START", mCurrent.getTime());
			PE.commit();
			mGetFlag=false;
			MyUtilities.mTime = 0;
			MyUtilities.mFinalStep=0;
			Logger.log("reset All Value");
			// Quadrant flags start at 0; a fresh run must reach all four again.
			for (int i = 0; i < 4; i++) {
				mAreaComplete[i] = 0;
			}
		}
		
		
		// The shared timer adds one to MyUtilities.mTime every second on its own thread. It is
		// created only once per run and cancelled when the run is saved or given up.
		if (MyUtilities.timer==null) {
			MyUtilities.timer = new Timer();
			MyUtilities.timer.scheduleAtFixedRate(new TimerTask() {
				@Override
				public void run() {	
					MyUtilities.mTime++;
					
				}
			}, 1000, 1000);			
		}
		mMarkerView = inflater.inflate(R.layout.amap_current_location, null);

		mMapView = (MapView) v.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		
		if(mCurrent==null){
			mCurrent=new Date();
		}
		
		// init must come after mMapView.onCreate, since it obtains the AMap from that view.
		init();
		btn_back.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showSliderMenu(true);
			}
		});
		
		btn_finish.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Before all four quadrants are reached, the button only offers to give up the
				// run; nothing is saved in that case.
				if (!mFinish) {
					AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
							getActivity());
					MyAlertDialog.setMessage(R.string.route_giveup_confirm);
					MyAlertDialog.setPositiveButton(
							R.string.route_giveup_pbtn,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {
									// Giving up stops the shared timer and clears rtsON so the
									// next opening starts a fresh run, then pops the back stack up
									// to and including the "toRT" entry.
									if (MyUtilities.timer!=null) {
										MyUtilities.timer.cancel();
										MyUtilities.timer=null;
									}
									MyUtilities.rtsON=false;
									getActivity().getFragmentManager()
											.popBackStack("toRT",
													FragmentManager.POP_BACK_STACK_INCLUSIVE);
									aMap.setMyLocationEnabled(false);
								}
							});

					MyAlertDialog.setNegativeButton(
							R.string.route_giveup_nbtn,
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialoginterface, int i) {

								}
							});
					MyAlertDialog.setCancelable(false);
					MyAlertDialog.show();
				} else {
					// Saving happens only with an internet connection; without one the tap does
					// nothing and the run goes on.
					if (NetworkManager.checkInternetConnected(getActivity())) {
						MyUtilities.timer.cancel();
						MyUtilities.timer=null;
						
						MyUtilities.rtsON=false;
						aMap.setMyLocationEnabled(false);
						SimpleDateFormat sdfR=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						SimpleDateFormat sdf3=new SimpleDateFormat("yyyy-MM-dd");
						String dateRaw=sdfR.format(mCurrent);
						String dateF=sdf3.format(mCurrent);
						MapStep summary=new MapStep();
						summary.setId(mPathId);
						
						summary.setDate(dateRaw);
						summary.setFormat_Date(dateF);
						summary.setCalories(0);
						summary.setActiveTime(0);
						// MyUtilities.mTime is the timer's one-per-second count, so the stored
						// duration is in seconds; the distance is mDistance in kilometres.
						summary.setHour(MyUtilities.mTime);
						summary.setKilometer(mDistance);
						summary.setSteps(MyUtilities.mFinalStep);
						summary.setIsComplete(1);
						summary.setFilePath(ApplicationController.userID+"_"+summary.getId());
						Device d=WalkingSdkManager.instance().requestActiveDeviceConnection();
						String uuid=d.getUuid();
						summary.setUuid(uuid);
						summary.setUploadFlag(true);
						summary.setDeleteFlag(false);
						Logger.log(mSelectMarker.getPosition().latitude+"  "+mSelectMarker.getPosition().longitude);
						// The landmark's position is stored with the summary, then every route
						// point is written under the same path id before the temp table is
						// emptied.
						dao.writeEventSummaryToDB(summary, mSelectMarker.getPosition().latitude,mSelectMarker.getPosition().longitude);
						Logger.log("MRoutlist size "+mRouteList.size());
						for(MapLocation point:mRouteList){
							dao.writeEventPositionToDB(point);
						}
						mRouteList.clear();
						dao.removeAllTemp();
						
						// This fragment is hidden rather than replaced, so it stays on the back
						// stack under the add-friend screen.
						getActivity()
								.getFragmentManager()
								.beginTransaction()
								.hide(Amap_route_tracking_start.this)
								.add(R.id.main_fragment,
										new Amap_add_friend())
								.addToBackStack("toAmapAddFriend").commit();

					}
				}
			}
		});

		ImageButton btn_gps = (ImageButton) v.findViewById(R.id.btn_gps);
		btn_gps.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Re-centres on the last recorded point; does nothing before the first point
				// exists.
				if (aMap != null && mPrevious != null) {
					aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
							mPrevious.getLatitude(), mPrevious.getLongitude())));
				}
			}
		});

		return v;
	}

	@Override
	public void onResume() {
		// The DAO is closed in onPause, so it is reopened here before any read.
		dao.open();
		Logger.log("on resume");
		super.onResume();
		mMapView.onResume();
		
		IntentFilter filter1 = new IntentFilter(
				"com.zenmeria.walking.sdk.inapp.StepInfoBroadcastReceiver");
		WristbandAppHelper mWristbandAppHelper = new WristbandAppHelper(
				getActivity());
		mWristbandAppHelper.StartWristband();
		// The temp table is read again so that redrawMap shows every point stored for the run,
		// including those saved while the fragment was paused.
		mRouteList = dao.getAllTempPoints();
		getActivity().stopService(
				new Intent(getActivity(), LocationService.class));
		redrawMap();
		// Either way, updates are requested with a 5000 ms interval and a 5 m minimum distance and
		// GPS is enabled, replacing the 2000 ms / 50 m request that activate may have made.
		if (aMapManager == null) {
			Logger.log("YES is null");
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			Logger.log("activate");
			aMapManager.requestLocationData(
					"lbs", 5000, 5, this);
			aMapManager.setGpsEnable(true);

		} else {
			Logger.log("No is not null");
			aMapManager.requestLocationData(
					"lbs", 5000, 5, this);
			aMapManager.setGpsEnable(true);

		}
	}

	@Override
	public void onPause() {
		// While a run is active, location tracking moves to LocationService; this fragment's own
		// updates are removed and its DAO closed.
		super.onPause();
		mMapView.onPause();
		dao.close();
		if (aMapManager != null)
			aMapManager.removeUpdates(this);
		Logger.log("onPause");
		if (MyUtilities.rtsON) {
			getActivity().startService(
					new Intent(getActivity(), LocationService.class));
		} 
	}

	@Override
	public void onDestroy() {
		// deactivate also destroys the location manager, and LocationService is stopped, so no
		// tracking goes on after the fragment is gone.
		super.onDestroy();
		dao.close();
		mMapView.onDestroy();
		deactivate();
		getActivity().stopService(
				new Intent(getActivity(), LocationService.class));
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
		// Fixes are ignored until activate has set mListener, and whenever latitude or longitude
		// is exactly 0.
		if (mListener != null && aLocation.getLatitude() != 0&&aLocation.getLongitude() !=0) {
			mListener.onLocationChanged(aLocation);
			// 整个地图的中心点
			Logger.log(aLocation.getLatitude() + "  " + aLocation.getLongitude());
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(aLocation
					.getLatitude(), aLocation.getLongitude())));
			// 如果不是初始的地点则需要标记小圈点
			if (mPrevious == null
					|| mPrevious.getLatitude() != aLocation.getLatitude() || mPrevious
							.getLongitude() != aLocation.getLongitude()) {

				// A fix at exactly the previous point's position is skipped; a new one is first
				// checked against the landmark quadrants, then recorded.
				checkArea(aLocation.getLatitude(), aLocation.getLongitude());
				double az = calAngle(MyUtilities.mSelectMarker.latitude,
						MyUtilities.mSelectMarker.longitude,
						aLocation.getLatitude(), aLocation.getLongitude());
				Logger.log("angle " + az);
				Logger.log(aLocation.getLatitude() + "  "
						+ aLocation.getLongitude());
				aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
						aLocation.getLatitude(), aLocation.getLongitude())));
				BitmapDescriptor icon = BitmapDescriptorFactory
						.fromResource(R.drawable.dot_top);
				MapLocation record = new MapLocation();
				// Index ids are 1-based in recording order, and only the first point of the run
				// gets isStartPoint 1.
				record.setIndexId(mRouteList.size() + 1);
				record.setId(mPathId);
				record.setLatitude(aLocation.getLatitude());
				record.setLongitude(aLocation.getLongitude());
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date now = new Date();
				record.setDate(sdf.format(now));
				record.setIsStartPoint(mRouteList.size()==0 ? 1 : 0);
				mRouteList.add(record);
				// Each point is written to the temp table as soon as it is recorded, so a
				// recreated fragment can rebuild the route.
				dao.writePositionToTempDB(record);
				// 如果不是初始点，则画一条线
				if (mPrevious != null) {
					double lat1 = mPrevious.getLatitude();
					double lon1 = mPrevious.getLongitude();
					double lat2 = aLocation.getLatitude();
					double lon2 = aLocation.getLongitude();
					// Straight-line distance in metres; for example, 40 m adds 0.04 to mDistance
					// and draws a segment, while 150 m does neither.
					float distance = AMapUtils.calculateLineDistance(
							new LatLng(lat1, lon1), new LatLng(lat2, lon2));
					LatLng start = new LatLng(lat1, lon1);
					LatLng dest = new LatLng(lat2, lon2);
					// A jump of 100 m or more between fixes is neither drawn nor added to
					// mDistance. The point is still stored and becomes mPrevious.
					if(distance<100){
						mDistance += distance / 1000;
						PolylineOptions p = new PolylineOptions();
						p.add(start);
						p.add(dest);
						p.color(getResources().getColor(R.color.amap_route));
						p.geodesic(false);
						mPolyline.add(aMap.addPolyline(p));
					}					
					// 标记起点
					if (!isStartPoint) {
						// The start dot goes on the previous point when the second point arrives,
						// unless redrawMap already drew one.
						aMap.addMarker((new MarkerOptions())
								.anchor(0.5f, 0.5f)
								.position(new LatLng(lat1, lon1)).icon(icon));
						isStartPoint = true;
					}
				}
				mPrevious = record;

				// The first time, the current-position marker is created without an icon; the
				// avatar loads asynchronously, then mMarkerView is rendered to a bitmap and set as
				// the icon. Later fixes only move the marker.
				if (mCMarker == null) {
					mCMarker = aMap
							.addMarker((new MarkerOptions())
									.anchor(0.5f, 1f)
									.position(
											new LatLng(aLocation.getLatitude(),
													aLocation.getLongitude())));
					SharedPreferences sharedPref = getActivity()
							.getSharedPreferences(
									CGAConstant.GENERAL_SHARE_PREF_KEY,
									Context.MODE_PRIVATE);
					CircleImageView pic = (CircleImageView) mMarkerView
							.findViewById(R.id.profilePic);
					ImageLoader.getInstance().displayImage(
							sharedPref.getString("userIcon", ""), pic,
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
									Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
									mBD = BitmapDescriptorFactory.fromBitmap(bm);
									mCMarker.setIcon(mBD);
								}

								@Override
								public void onLoadingCancelled(String imageUri,
										View view) {

								}
							});
					
				} else {
						mCMarker.setPosition(new LatLng(
									aLocation.getLatitude(), aLocation
											.getLongitude()));
				}
			}
		}
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		// The map calls this when the location layer is enabled in init; a manager with 2000 ms /
		// 50 m updates is created only if none exists yet.
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			aMapManager.requestLocationData(
					"lbs", 2000, 50, this);
		}
	}

	@Override
	public void deactivate() {
		// With mListener cleared, onLocationChanged ignores any late fix; the manager is destroyed
		// and set to null so the next onResume creates a new one.
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;
	}

	/**
	 * Sets up the map: hidden accuracy circle, zoom level 18, this fragment as location source,
	 * then the landmark marker and a 100 m by 100 m ground image centred on the landmark.
	 */
	private void init() {
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bottom));
		myLocationStyle.strokeColor(Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(Color.TRANSPARENT);
		myLocationStyle.strokeWidth(0f);
		aMap.setMyLocationStyle(myLocationStyle);
		//设置缩放级别
		aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位
		UiSettings ui = aMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);// 隐藏放大缩小按钮
		ui.setZoomGesturesEnabled(true);

	
		
		// 加入一个特别的地标
		mSelectMarker = aMap.addMarker((new MarkerOptions())
				.anchor(0.5f, 0.5f).position(MyUtilities.mSelectMarker)
				.icon(mlandMarkBD));

		// 加入一个宽高100米的底图
		aMap.addGroundOverlay(new GroundOverlayOptions()
				.anchor(0.5f, 0.5f)
				.transparency(0.1f)
				.image(BitmapDescriptorFactory
						.fromResource(R.drawable.shape_under_tree))
				.position(MyUtilities.mSelectMarker, 100, 100));

		redrawMap();
	}

	/**
	 * Rebuilds the drawn route from mRouteList: the first point gets the start dot, each later
	 * point a segment from its predecessor, and every point passes through checkArea so quadrant
	 * hearts and mFinish are restored. The last point becomes mPrevious and gets a new
	 * current-position marker.
	 */
	private void redrawMap() {
		if (mCMarker != null) {
			mCMarker.remove();
		}
		MapLocation pPoint = null;
		
		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.dot_top);
		
		// redrawMap replays the whole route list, so the total is rebuilt from zero rather than
		// added on top. As in live tracking, jumps of 100 m or more add no distance.
		if(mDistance>0){
			mDistance=0;
		}
		
		// Here every segment is drawn, including jumps of 100 m or more; only the distance total
		// skips them.
		for (MapLocation point : mRouteList) {
			double lat2 = point.getLatitude();
			double lon2 = point.getLongitude();
			checkArea(lat2, lon2);
			if (pPoint != null) {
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
			} else {
				aMap.addMarker((new MarkerOptions()).anchor(0.5f, 0.5f)
						.position(new LatLng(lat2, lon2)).icon(icon));
				isStartPoint = true;
			}
			pPoint = point;
		}
		if (pPoint != null) {
			mPrevious = pPoint;
			// 整个地图的中心点
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(mPrevious
					.getLatitude(), mPrevious.getLongitude())));

			CircleImageView pic = (CircleImageView) mMarkerView.findViewById(R.id.profilePic);
			mCMarker = aMap
					.addMarker((new MarkerOptions())
							.anchor(0.5f, 1f)
							.position(
									new LatLng(mPrevious.getLatitude(),
											mPrevious.getLongitude())));
			ImageLoader.getInstance().displayImage(
					sharedPref.getString("userIcon", ""), pic,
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
							Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
							mBD = BitmapDescriptorFactory.fromBitmap(bm);
							mCMarker.setIcon(mBD);
						}

						@Override
						public void onLoadingCancelled(String imageUri, View view) {

						}
					});

		}else if(last!=null){
			// With no stored points, the map is centred on the fix passed to the constructor, if
			// there is one.
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(last
					.getLatitude(), last.getLongitude())));
		}
	}

	/**
	 * 判定是否到达指定区域
	 * 
	 * @param lat2
	 * @param lon2
	 */
	private void checkArea(double lat2, double lon2) {

		// Only points within 50 m of the landmark count; their bearing from the landmark picks a
		// 90-degree quadrant, so a bearing of 135 degrees gives floor(1.5) = 1.
		if (AMapUtils.calculateLineDistance(MyUtilities.mSelectMarker,
				new LatLng(lat2, lon2)) <= 50) {
			int zone = (int) Math.floor(calAngle(
					MyUtilities.mSelectMarker.latitude,
					MyUtilities.mSelectMarker.longitude, lat2, lon2) / 90);
			// Each quadrant is marked, and its heart shown, only the first time; zones 2 and 3
			// reveal heart4 and heart3 respectively.
			if (mAreaComplete[zone] == 0) {
				mAreaComplete[zone] = 1;
				Logger.log("Area : " + zone + " ");
				switch (zone) {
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
				}
				// mFinish is recomputed after each newly reached quadrant, and once it is true the
				// completion message is shown.
				mFinish = checkFinish();
				if (mFinish) { 
						TextView tv_gameMsg = (TextView) v
								.findViewById(R.id.game_msg);
						tv_gameMsg.setText(getResources().getString(
								R.string.route_tracking_complete));
				}
			}
		}
	}

	/**
	 * check 是否所有点都经历
	 * 
	 * @return
	 */
	private boolean checkFinish() {
		// Returns true only when each of the four quadrant flags is 1.
		for (int i = 0; i < 4; i++) {
			if (mAreaComplete[i] == 0) {
				return false;
			}
		}
		return true;
	}
	/**
	 * 计算第二点相对第一点的方位角（以真北为基准，单位为度）
	 *
	 * @param p1lat
	 * @param p1lon
	 * @param p2lat
	 * @param p2lon
	 * @return
	 */
	private double calAngle(double p1lat, double p1lon, double p2lat,
			double p2lon) {
		// The second point becomes a vector that uses its longitude difference from the first
		// point and the Earth radius at its own latitude. That vector is rotated about the y axis
		// by the first point's latitude, and atan2 of the rotated z against y gives an angle
		// measured from east.
		double p1latRad = Math.toRadians(p1lat);
		double p1lonRad = Math.toRadians(p1lon);

		double p2latRad = Math.toRadians(p2lat);
		double p2lonRad = Math.toRadians(p2lon);

		// 地球的半径不一样，赤道半径>那么南北极
		EarthRadiusInMeter(p1latRad);
		double br = EarthRadiusInMeter(p2latRad);
		LatLng c = new LatLng(Math.toDegrees(p2latRad), Math.toDegrees(p2lonRad)
				- Math.toDegrees(p1lonRad));
		double cr = EarthRadiusInMeter(c.longitude);

		double alat = p1latRad;
		double clat = Math.toRadians(c.latitude);
		double clon = Math.toRadians(c.longitude);
		double x = Math.cos(clon) * Math.cos(clat) * cr * (br / cr);
		double y = Math.sin(clon) * Math.cos(clat) * cr * (br / cr);
		double z = Math.sin(clat) * cr * (br / cr);

		// 绕y轴旋转到第一点的纬度
		double p1cos = Math.cos(-1 * alat);
		double p1sin = Math.sin(-1 * alat);
		double bx = x * p1cos - z * p1sin;
		double bz = x * p1sin + z * p1cos;

		// atan2 yields -180 to 180 degrees, so 90 - theta lies between -90 and 270; adding 360 to
		// negatives gives a result in [0, 360), for example theta 180 gives 270. That range keeps
		// checkArea's zone index between 0 and 3.
		double theta = Math.atan2(bz, y) * 180.0 / Math.PI;
		double Az = 90.0 - theta;// 以真北为基准的转角
		if (Az < 0)
			Az += 360;
		if (Az > 360)
			Az -= 360;
		return Az;

	}
	/**
	 * 计算指定纬度（弧度）处的地球半径
	 *
	 * @param lat
	 * @return
	 */
	private double EarthRadiusInMeter(double lat) {
		// Geocentric radius of an ellipsoid with these semi-axes, taking latitude in radians: at
		// latitude 0 the expression reduces to a, and at pi/2 to b.
		double a = 6378137; // equatorial radius (meters)
		double b = 6356752.3; // polar radius (meters)
		double pcos = Math.cos(lat);
		double psin = Math.sin(lat);
		return Math.sqrt(((a * a * pcos) * (a * a * pcos) + (b * b * psin) * (b * b * psin))
				/ ((a * pcos) * (a * pcos) + (b * psin) * (b * psin)));
	}

	/**
	 * Adds step-counter increases to MyUtilities.mFinalStep. The first call of a new run, or the
	 * first after changeMode is set, only records steps as the baseline.
	 */
	public void updateStep(long steps) {
		Logger.log(MyUtilities.mStartStep+"  "+steps+" "+MyUtilities.changeMode);
		if(!mGetFlag||MyUtilities.changeMode){	
			MyUtilities.mStartStep=steps;
			mGetFlag=true;
			MyUtilities.changeMode=false;
		}
		Logger.log(MyUtilities.mStartStep+"  "+steps+"  "+MyUtilities.changeMode);
		// Only positive differences count: with baseline 1000, steps 1030 adds 30, while a drop to
		// 5 adds nothing and still makes 5 the new baseline.
		if(steps-MyUtilities.mStartStep>0){
			MyUtilities.mFinalStep += steps-MyUtilities.mStartStep;
		}
		MyUtilities.mStartStep = steps;		
	}
	


}
