/*
 * Shows a map of the user's current position as a list header, above an expandable list of saved
 * walk records grouped by date. Each visit re-centres the map, reopens the shared SQLite DAO and
 * rebuilds the list from local records; on the first visit after login it also downloads records
 * from the server, replaces the local table and refreshes the list. The fragment is its own
 * location source: activate starts location requests, and each fix moves the camera and a marker
 * drawn from the user's profile picture. Tapping a record opens either a record view or a path
 * view, first downloading and storing the path points when none are held locally.
 */
package com.zenmeria.amap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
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
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.IDT_Wristband.view.CircleImageView;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AmapGetRouteTrackingAPI;
import com.zenmeria.Network.DownloadImageController;
import com.zenmeria.tool.NetworkManager;
import com.crashlytics.android.Crashlytics;
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implements LocationSource so the map asks this fragment for fixes, and AMapLocationListener so
 * the location proxy delivers them back here; the two sides meet in activate and
 * onLocationChanged(AMapLocation).
 */
public class Amap_main_fragment extends BaseFragment implements LocationSource,
		AMapLocationListener {
	/**
	 * Root view kept for the later findViewById calls that show or hide the tv_empty label during
	 * refreshes.
	 */
	private View v;
	/**
	 * List header that holds the map; updateInfo writes step and distance text into it.
	 */
	private View mHeaderView;
	private ImageView btn_gps_start, btn_switch;
	private TextView tv_gps_start, tv_switch;
	private MapView mMapView;
	private BitmapDescriptor mBD = null;
	/**
	 * Current-location marker: created on the first fix, moved on later fixes, and destroyed in
	 * onPause so the next fix rebuilds it with a freshly loaded picture.
	 */
	private Marker mCMarker = null;
	/**
	 * Set by activate and cleared by deactivate; while it is null, onLocationChanged ignores
	 * incoming fixes.
	 */
	private OnLocationChangedListener mListener;
	/**
	 * Non-null only between activate and deactivate; the null check in activate keeps a second set
	 * of location requests from being registered.
	 */
	private LocationManagerProxy aMapManager;
	private FloatingGroupExpandableListView mList;
	/**
	 * Created once in onCreateView; the null check there keeps the existing adapter and its data
	 * when the view is rebuilt.
	 */
	private SampleAdapter mAdapter = null;
	private View mMarkerView;
	private WrapperExpandableListAdapter mWrapperAdapter = null;
	/**
	 * Shared DAO read by getHeader and the grouping methods; it is opened in onCreateView,
	 * onResume and onHiddenChanged and closed in onPause, so every list rebuild must happen while
	 * it is open.
	 */
	private SqliteDAO dao;
	HashMap<String, List<String>> listDataChild;
	// shows event (luck walk) records instead of route records
	private boolean isLuckWalk = false;
	private boolean openLuckWalk = false;
	protected DownloadImageController mDownloadImageController;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

	}

	/**
	 * Runs on every resume. It gives the my-location layer a custom icon with a fully transparent
	 * accuracy circle and zero stroke, so only the icon shows. It fixes the zoom at 19 and turns
	 * off the zoom controls and gestures, then registers this fragment as the location source.
	 */
	private void init() {
		Logger.log("onresume init");
		MyLocationStyle myLocationStyle;
		myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.dot_bottom));
		myLocationStyle.strokeColor(android.graphics.Color.TRANSPARENT);
		myLocationStyle.radiusFillColor(android.graphics.Color.TRANSPARENT);
		myLocationStyle.strokeWidth(0.0f);
		mMapView.getMap().setMyLocationStyle(myLocationStyle);
		mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(19));
		// The source must be registered before my-location is enabled, because enabling it is what
		// makes the map call activate on this fragment.
		mMapView.getMap().setLocationSource(this);
		mMapView.getMap().setMyLocationEnabled(true);
		UiSettings ui = mMapView.getMap().getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);
		ui.setZoomGesturesEnabled(false);

	}

	/**
	 * Builds the list and map header. If a tracking session flag is already set, it first stacks
	 * the matching tracking screen over this hidden fragment. The list starts with no groups; real
	 * records arrive in onResume.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.amap_main_fragment, container, false);

		// With a GPS session running, this fragment hides itself and adds a fresh Amap_GPS under
		// back-stack name "toGPS", so Back returns here. Both MainActivity classes get a new
		// instance in their static field, but only the one matching the hosting activity is added.
		if (MyUtilities.gpsON) {
			MainActivity.mAmap_GPS = new Amap_GPS();
			com.ralbero.device42.MainActivity.mAmap_GPS = new Amap_GPS();
			if (getActivity() instanceof com.ralbero.device42.MainActivity) {
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(this)
						.add(R.id.main_fragment,
								com.ralbero.device42.MainActivity.mAmap_GPS)
						.addToBackStack("toGPS").commit();
			} else if (getActivity() instanceof MainActivity) {
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(this)
						.add(R.id.main_fragment, MainActivity.mAmap_GPS)
						.addToBackStack("toGPS").commit();
			}
		} else if (MyUtilities.rtsON) {
			// Same as the GPS branch, but for a route-tracking session: Amap_route_tracking_start
			// is added under back-stack name "toRTS".
			MainActivity.mAmap_RTS = new Amap_route_tracking_start();
			com.ralbero.device42.MainActivity.mAmap_RTS = new Amap_route_tracking_start();
			if (getActivity() instanceof com.ralbero.device42.MainActivity) {
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(this)
						.add(R.id.main_fragment,
								com.ralbero.device42.MainActivity.mAmap_RTS)
						.addToBackStack("toRTS").commit();
			} else if (getActivity() instanceof MainActivity) {
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(this)
						.add(R.id.main_fragment, MainActivity.mAmap_RTS)
						.addToBackStack("toRTS").commit();
			}
		}
		mHeaderView = inflater.inflate(R.layout.amap_main_fragment_upper, null);
		// The header takes the full width (MATCH_PARENT) and 3/5 of the screen height; a 1920-pixel-tall
		// screen gives a 1152-pixel header.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, getResources()
				.getDisplayMetrics().heightPixels * 3 / 5));
		mList = (FloatingGroupExpandableListView) v.findViewById(R.id.lv_exp);
		mList.addHeaderView(mHeaderView);
		// The map lives inside the list header. MapView.onCreate must receive the saved state
		// before the map is used; the other lifecycle calls are forwarded in onResume, onPause,
		// onDestroy and onSaveInstanceState.
		mMapView = (MapView) mHeaderView.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		dao = new SqliteDAO(getActivity());
		dao.open();

		List<String> header = new ArrayList<String>();
		HashMap<String, List<MapStep>> summary = new HashMap<String, List<MapStep>>();

		if (mAdapter == null) {
			// Mode 0 selects the normal clickable row layout rather than the delete layout with
			// check states. With an empty header list the expand loop does nothing and the empty
			// label is shown.
			mAdapter = new SampleAdapter(getActivity(), summary, header, 0);
			mWrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
			mList.setAdapter(mWrapperAdapter);
			for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
				mList.expandGroup(i);
			}
			if(mWrapperAdapter.getGroupCount()==0){
				TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
				tv_empty.setVisibility(View.VISIBLE);
			}
		}
		// Removes the default group arrow; getGroupView draws its own indicator image instead.
		mList.setGroupIndicator(null);

		btn_gps_start = (ImageView) v.findViewById(R.id.btn_gps_start);
		tv_gps_start = (TextView) v.findViewById(R.id.tv_gps_start);

		btn_gps_start.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same start button launches either an event walk or a GPS route session,
				// depending on which record kind the list is showing.
				if (isLuckWalk) {
					luckWalk();
				} else {
					gpsStart();
				}

			}
		});

		ImageView btn_delete = (ImageView) v.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The delete screen is started as a separate activity; FLAG_ACTIVITY_CLEAR_TOP
				// reuses an existing instance already on the task stack instead of stacking a
				// second one.
				Intent myIntent = new Intent(getActivity(),Amap_delete_main_fragment.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(myIntent);
				
			}
		});

		ImageView btn_menu = (ImageView) v.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showSliderMenu(true);

			}
		});


		return v;

	}

	/**
	 * Fetches the user's route summaries from the server, identified by language, device
	 * constants, user id and session. On error code 0 it replaces the local summaries, clears the
	 * firstTimeAmap flag so onResume stops fetching, and posts a list refresh. On any other code
	 * or exception the flag stays true, so the next resume tries again.
	 */
	private void getRouteTracking(){
		Logger.log("try to get user route record");
		AmapGetRouteTrackingAPI data = new AmapGetRouteTrackingAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();

		params.put("lang", PrefsHandler.instance().getAppLanguage());
		params.put("device", GsonConstant.Device + "");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);

		data.setParams(params);
		Logger.log("UserId " + ApplicationController.userID);

		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				// A separate DAO instance, opened here and closed in finally, so the fragment's
				// shared dao keeps its own open or closed state.
				SqliteDAO dao = null;
				try {

					dao = new SqliteDAO(getActivity());
					dao.open();

					Logger.log("Get Route " + response.toString());
					Gson g = new Gson();
					Amap_GsonMode_GetRouteTracking j = g
							.fromJson(response.toString(),
									Amap_GsonMode_GetRouteTracking.class);
					Logger.log("response parse error " + j.getErrorCode() + "  ");
					if (j.getErrorCode() == 0) {
						// Rebuilding the table before the writes makes the server list replace the
						// local summaries instead of adding to them.
						dao.rebuild();
						List<MapStep> sList = j.getResult().getMapStepData();
						for (int i = 0; i < sList.size(); i++) {
							MapStep step = sList.get(i);
							// Records from the server are marked as neither waiting for upload nor
							// waiting for deletion.
							step.setUploadFlag(false);
							step.setDeleteFlag(false);
							dao.writeSummaryToDB(step);
						}

						// update flag
						SharedPreferences settings = getActivity()
								.getSharedPreferences(
										CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
						SharedPreferences.Editor PE = settings.edit();
						PE.putBoolean("firstTimeAmap", false);
						PE.commit();
						Logger.log("firstTimeAmap");
						
						// The Handler binds to the looper of the thread running this callback;
						// posting defers the list rebuild until the callback has returned.
						Handler h = new Handler();
						h.post(new Runnable() {

							@Override
							public void run() {
								
								try {
									// The rebuild reads through the fragment's shared dao, not the
									// local one closed in finally, so it relies on the shared dao
									// still being open.
									List<String> header = getHeader();
									HashMap<String, List<MapStep>> summary = getHashMapDateSet(header);
									mAdapter.setRecord(summary, header);
									mAdapter.notifyDataSetChanged();
									mWrapperAdapter.notifyDataSetChanged();
									for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
										mList.expandGroup(i);
									}
									// This path only hides the empty label once groups exist; it
									// never shows the label.
									if (mWrapperAdapter.getGroupCount() > 0) {
										v.findViewById(R.id.tv_empty).setVisibility(View.GONE);
									}
								} catch (Exception e) {
									Crashlytics.logException(e);
								}
								
								
							}
						
						
						});
					}else{
						Logger.log("error code " + j.getErrorCode());
						Logger.log("error msg " + j.getErrorMessage());
					}
				} catch (Exception e) {
					Logger.error(e);
					Crashlytics.logException(e);
				
				} finally {
					if (dao != null) {
						dao.close();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Logger.error(error);
			}
		});
		// Sends the request; the result comes back only through the interface set above.
		data.getAPIData();
	}
	
	/**
	 * Checks the GPS provider first. If it is off, a non-cancelable alert is shown whose button
	 * only dismisses it. If it is on, a new Amap_GPS screen is pushed exactly as in onCreateView.
	 */
	@SuppressWarnings("deprecation")
	public void gpsStart() {
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!enabled) {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
					getActivity());
			MyAlertDialog.setMessage(R.string.amap_gps_alert);
			MyAlertDialog.setNeutralButton(R.string.amap_gps_alert_comfirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = MyAlertDialog.show();
			TextView textMessage = (TextView) dialog
					.findViewById(android.R.id.message);
			// Gravity is set after show(), because the dialog's message view only exists once the
			// dialog has been shown.
			textMessage.setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			MainActivity.mAmap_GPS = new Amap_GPS();
			com.ralbero.device42.MainActivity.mAmap_GPS = new Amap_GPS();
			if (getActivity() instanceof com.ralbero.device42.MainActivity) {
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(this)
						.add(R.id.main_fragment,
								com.ralbero.device42.MainActivity.mAmap_GPS)
						.addToBackStack("toGPS").commit();
			} else if (getActivity() instanceof MainActivity) {
				getActivity()
						.getFragmentManager()
						.beginTransaction()
						.hide(this)
						.add(R.id.main_fragment, MainActivity.mAmap_GPS)
						.addToBackStack("toGPS").commit();
			}
		}
	}

	/**
	 * Performs the same GPS check as gpsStart, then pushes a new Amap_route_tracking under
	 * back-stack name "toRT" without keeping a static reference to it.
	 */
	public void luckWalk() {
		LocationManager locationManager = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);
		boolean enabled = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!enabled) {
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
					getActivity());
			MyAlertDialog.setMessage(R.string.amap_gps_alert);
			MyAlertDialog.setNeutralButton(R.string.amap_gps_alert_comfirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = MyAlertDialog.show();
			TextView textMessage = (TextView) dialog
					.findViewById(android.R.id.message);
			textMessage.setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
			dialog.show();
		} else {

			getActivity()
					.getFragmentManager()
					.beginTransaction()
					.hide(this)
					.add(R.id.main_fragment, new Amap_route_tracking())
					.addToBackStack("toRT").commit();

		}

	}

	/**
	 * Runs when an overlaid screen is popped and this fragment is shown again. It reopens the
	 * shared dao and rebuilds the list for the current record kind; the label is explicitly shown
	 * or hidden here because refreshAdapter only ever shows it. Hiding the fragment does nothing
	 * here.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (hidden == false) {
			dao.open();
			refreshAdapter();			
			for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
				mList.expandGroup(i);
			}
			if (mWrapperAdapter.getGroupCount() == 0) {
				TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
				tv_empty.setVisibility(View.VISIBLE);
			} else {
				TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
				tv_empty.setVisibility(View.GONE);
			}
		}
		
	}

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		init();
		// The dao is reopened on every resume because onPause closes it.
		dao.open();

		if (mList != null) {

			Logger.log("list not null");
			if (mAdapter != null) {
				refreshAdapter();
				if (mWrapperAdapter.getGroupCount() == 0) {
					TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
					tv_empty.setVisibility(View.VISIBLE);
				} else {
					TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
					tv_empty.setVisibility(View.GONE);
				}

			}
		}
		// The server fetch runs only when online, on the first visit after login (firstTimeAmap,
		// set by LoginActivity and cleared once the records are downloaded). Otherwise the list
		// shows local records only.
		if (NetworkManager.checkInternetConnected(getActivity()) && getActivity()
				.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE).getBoolean("firstTimeAmap", true)) {
			// getRouteTracking is started on a new thread so building and sending the request does
			// not run on the UI thread.
			Thread thread = new Thread(new Runnable() {
				public void run() {
					
					getRouteTracking();
				}
			});
			thread.start();
		} 
	}
	
	/**
	 * Loads date headers and the records grouped under them from either the route tables or the
	 * event tables, depending on isLuckWalk. Setting the wrapper adapter again makes the list
	 * rebuild its views before every group is re-expanded. The method only shows the empty label,
	 * so callers hide it themselves when groups exist.
	 */
	public void refreshAdapter(){
		List<String> header;
		HashMap<String, List<MapStep>> Summary;
		if (!isLuckWalk) {
			 header = getHeader();
			 Summary = getHashMapDateSet(header);
		} else {
			 header = getEventHeader();
			 Summary = getEventHashMapDateSet(header);
		}
		Logger.log(header.size() + "");
		mAdapter.setRecord(Summary, header);
		mAdapter.notifyDataSetChanged();
		mList.setAdapter(mWrapperAdapter);
		for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
			mList.expandGroup(i);
		}
		if (mWrapperAdapter.getGroupCount() == 0) {
			TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
			tv_empty.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();

		// Closing the dao and stopping location updates here is matched by dao.open and init
		// (which re-triggers activate) in onResume.
		dao.close();
		deactivate();
		if (mCMarker != null) {
			// Destroying the marker makes the first fix after resume rebuild it, which reloads the
			// profile picture.
			mCMarker.destroy();
			mCMarker = null;
		}
		mMarkerView = null;

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * Keeps the map's listener and creates the location proxy only once, asking the "lbs" provider
	 * for updates at least 2000 ms and 50 m apart, delivered to this fragment.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			aMapManager.requestLocationData("lbs",
					2000, 50, this);
		}
	}

	/**
	 * 停止定位
	 */
	@Override
	public void deactivate() {
		// Unregisters, destroys and nulls the proxy, so the next activate creates a new one.
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mMapView.onSaveInstanceState(outState);
	}

	/**
	 * The plain Android location callbacks are required by the listener interface but do nothing;
	 * fixes are handled only by the AMapLocation overload below.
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
	 * Passes each fix to the map's my-location layer and re-centres the camera at the current
	 * zoom. The first fix creates a marker anchored at bottom-centre (0.5, 1.0), so the tip of the
	 * pin sits on the coordinate. Its icon is swapped for a rendering of the profile layout once
	 * the userIcon image loads, and until then the marker keeps the default icon. Later fixes only
	 * move the marker.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
			mMapView.getMap().moveCamera(
					CameraUpdateFactory.changeLatLng(new LatLng(aLocation
							.getLatitude(), aLocation.getLongitude())));

			Logger.log("not null listener");

			if ((mCMarker == null) && (getActivity() != null)) {

				Logger.log("null marker");

				Logger.log(aLocation.getLatitude());
				Logger.log(aLocation.getLongitude());
				mCMarker = mMapView.getMap().addMarker(
						new MarkerOptions().anchor(0.5f, 1.0f).position(
								new LatLng(aLocation.getLatitude(), aLocation
										.getLongitude())));

				SharedPreferences sharedPref = getActivity()
						.getSharedPreferences(
								CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
				mMarkerView = getActivity().getLayoutInflater().inflate(
						R.layout.amap_current_location, null);
				CircleImageView pic = (CircleImageView) mMarkerView
						.findViewById(R.id.profilePic);
				ImageLoader.getInstance().displayImage(
						sharedPref.getString("userIcon", ""), pic,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {

							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {

								// The whole marker layout, including the loaded picture, is drawn
								// into a bitmap and used as the icon; any failure leaves the
								// current icon in place.
								try {
									Bitmap bm = MyUtilities
											.getViewBitmap(mMarkerView);
									mBD = BitmapDescriptorFactory.fromBitmap(bm);
									mCMarker.setIcon(mBD);

								} catch (Exception e) {

								}

							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {

							}
						});

			} else {
				mCMarker.setPosition(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));

			}
		}
	}

	/**
	 * Returns the distinct record dates; if the query throws, an empty list is returned and the
	 * screen shows the empty label.
	 */
	private List<String> getHeader() {
		List<String> header = new ArrayList<String>();
		try {
			header = dao.findDistinct();
		} catch (Exception e) {
			Logger.log(e.getMessage());
		}
		return header;

	}

	private List<String> getEventHeader() {
		List<String> header = new ArrayList<String>();
		try {
			header = dao.findEventDistinct();
		} catch (Exception e) {
			Logger.log(e.getMessage());
		}
		return header;

	}

	/**
	 * Maps each header date to its route summaries, leaving out dates that have no records. For
	 * example, headers [A, B] where A has 2 records and B has none give {A: 2 records}. B stays in
	 * the header list, and getChildrenCount returns 0 for it. An exception stops the loop and
	 * returns whatever has been collected so far.
	 */
	@SuppressWarnings("null")
	private HashMap<String, List<MapStep>> getHashMapDateSet(List<String> header) {
		List<MapStep> records = null;
		HashMap<String, List<MapStep>> report = new HashMap<String, List<MapStep>>();
		try {
			Iterator<String> iterator = header.iterator();
			while (iterator.hasNext()) {
				String headerStr = iterator.next();

				records = dao.getDateSummary(headerStr);
				if (records.size() > 0) {

					report.put(headerStr, records);
				}
			}

		} catch (Exception e) {
			Logger.log(e.getMessage());
		}
		return report;

	}

	/**
	 * The event-record twin of getHashMapDateSet, with the same rules for empty dates and
	 * exceptions.
	 */
	@SuppressWarnings("null")
	private HashMap<String, List<MapStep>> getEventHashMapDateSet(
			List<String> header) {
		List<MapStep> records = null;
		HashMap<String, List<MapStep>> report = new HashMap<String, List<MapStep>>();
		try {

			Iterator<String> iterator = header.iterator();
			while (iterator.hasNext()) {
				String headerStr = iterator.next();

				records = dao.getEventDateSummary(headerStr);
				if (records.size() > 0) {

					report.put(headerStr, records);
				}
			}

		} catch (Exception e) {
			Logger.log(e.getMessage());
		}
		return report;

	}

	/**
	 * Groups are the date strings in mGroups, in list order; each group's children are the MapStep
	 * list looked up in mReport by that date. Mode 0 uses clickable rows; any other mode uses the
	 * delete row layout, and mode 1 also creates the check-state map. Group colours and click
	 * targets follow the fragment's isLuckWalk.
	 */
	public class SampleAdapter extends BaseExpandableListAdapter {

		private List<String> mGroups;

		private HashMap<String, List<MapStep>> mReport;
		private final Context mContext;
		private final LayoutInflater mLayoutInflater;
		private int mode;
		/**
		 * Created only in mode 1; it stays null in mode 0, and getCheckStat returns it as is.
		 */
		private HashMap<Integer, boolean[]> mChildCheckStates;

		/**
		 * Clears the old containers before storing the new ones, so callers must pass fresh
		 * collections, as getHeader and the grouping methods do; passing the same list again would
		 * empty it. The caller must still notify the adapter afterwards.
		 */
		public void setRecord(HashMap<String, List<MapStep>> report,
				List<String> group) {
			if (mReport != null) {
				mReport.clear();
			}
			if (mGroups != null) {
				mGroups.clear();
			}
			this.mReport = report;
			this.mGroups = group;
			if (mode == 1) {
				mChildCheckStates.clear();
				mChildCheckStates = new HashMap<Integer, boolean[]>();
			}
		}

		public SampleAdapter(Context context,
				HashMap<String, List<MapStep>> report, List<String> group,
				int mode) {

			mContext = context;
			mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.mReport = report;
			this.mode = mode;
			this.mGroups = group;
			if (this.mode == 1) {
				mChildCheckStates = new HashMap<Integer, boolean[]>();
			}

		}

		@Override
		public int getGroupCount() {
			return mGroups != null ? mGroups.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are plain positions and hasStableIds is false, so the list does not track rows
			// across data changes.
			return groupPosition;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		/**
		 * Group keys are expected as yyyy-MM-dd text. A key equal to today's or yesterday's date
		 * shows the localized "today" or "yesterday" label; any other key is shown as is. The
		 * background follows the record kind, and the arrow image follows the expanded state.
		 */
		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.amap_list_group,
						parent, false);
			}
			if (isLuckWalk) {
				convertView.setBackgroundResource(R.drawable.luckwalk_bar);
			} else {
				convertView
						.setBackgroundResource(R.drawable.community_gradient_green_bar);
			}
			TextView text = (TextView) convertView
					.findViewById(R.id.lblListHeader);

			Date d = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String today = sdf.format(d);
			Calendar c = Calendar.getInstance();
			c.setTime(d);
			// Calendar.add handles month and year roll-over, so on the first of a month, yesterday
			// becomes the last day of the previous month.
			c.add(Calendar.DATE, -1);
			String yesterday = sdf.format(c.getTime());

			if (today.equals(mGroups.get(groupPosition))) {
				text.setText(mContext.getResources().getString(R.string.amap_today));
			} else if (yesterday.equals(mGroups.get(groupPosition))) {
				text.setText(mContext.getResources().getString(R.string.amap_yesterday));
			} else {
				text.setText(mGroups.get(groupPosition));
			}

			ImageView expandedImage = (ImageView) convertView
					.findViewById(R.id.indicator);
			expandedImage
					.setImageResource(isExpanded ? R.drawable.community_gradient_green_bar_arrow_down
							: R.drawable.community_gradient_green_bar_arrow_up);
			return convertView;

		}

		@Override
		public int getChildrenCount(int groupPosition) {
			int size = 0;
			try {
				// A date that has no entry in mReport makes get return null; the resulting
				// NullPointerException is caught and 0 is returned, so the group shows no rows.
				size = mReport.get(mGroups.get(groupPosition)).size();
			}catch (NullPointerException e) {
				Logger.log("track null");
				Logger.error(e);
			}
			return size;
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mReport.get(mGroups.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}

		/**
		 * Inflates the row layout for the mode, then fills in the route image, date, steps,
		 * distance and duration from the MapStep at this position. In mode 0 it also attaches the
		 * click handling that opens the detail screens.
		 */
		@Override
		public View getChildView(final int groupPosition,
				final int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			View view;

			if (mode == 0) {
				view = mLayoutInflater.inflate(R.layout.amap_list_item, parent,
						false);
			} else {
				view = mLayoutInflater.inflate(R.layout.amap_delete_list_item,
						parent, false);
			}

			ImageView share_image = (ImageView) view
					.findViewById(R.id.pic_routh);
			TextView tv_dayInfo = (TextView) view.findViewById(R.id.date_info);
			TextView tv_step = (TextView) view.findViewById(R.id.tv_step);
			TextView tv_distance = (TextView) view.findViewById(R.id.tv_distance);
			TextView tv_total_time = (TextView) view
					.findViewById(R.id.tv_total_time);

			final MapStep data = mReport.get(mGroups.get(groupPosition)).get(
					childPosition);
			
			File mFile1 = Environment.getExternalStorageDirectory();
			// A locally saved picture at <external storage>/<record id>.jpg takes priority; only
			// when that file is absent is the record's remote image path loaded.
			String sdPath = mFile1.getAbsolutePath().toString() + "/" + data.getId() + ".jpg";
			
			Logger.log(groupPosition + "  " + childPosition + "  ID: " + data.getId());
			
			File imgFile = new  File(sdPath);
			Logger.log("path = " + sdPath);
				
			if(imgFile.exists()){

			    Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
			    share_image.setImageBitmap(myBitmap);

			}else{
				// An empty image path means there is no picture to load, so the image is cleared.
				if(!data.getImagePath().equals("")){
				
					ImageLoader.getInstance().displayImage(
							data.getImagePath(), share_image, new ImageLoadingListener() {
	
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
								}
	
								@Override
								public void onLoadingCancelled(String imageUri, View view) {
	
								}
							});
				}else{
					share_image.setImageBitmap(null);
				}
			}

			// Stored dates are parsed as "yyyy-MM-dd HH:mm" and then re-formatted with the display
			// pattern, which is applied to the same formatter. In English with a 12-hour clock, a
			// stored time of 13:05 shows as 01:05 PM. If parsing fails, the pattern is not applied
			// and the row shows the current time in the stored format.
			SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			SimpleDateFormat sdf;
			
			if(LocaleManagement.isEnglish(PrefsHandler.instance()
					.getAppLanguage())){
				if(DateFormat.is24HourFormat(getActivity())){
					sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
				}else{
					sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
					
				}
				
			}else{
				// For other languages the pattern places the localized year, month, day, hour and
				// minute unit strings after each field.
				sdf = new SimpleDateFormat("yyyy" + getResources().getString(R.string.year_format) + "MM" + getResources().getString(R.string.month_format) + "dd" 
						+ getResources().getString(R.string.day_format) + " HH"
						+ getResources().getString(R.string.hour_format) + "mm"
						+ getResources().getString(R.string.min_format));
			}
			
			

			Calendar calendar = Calendar.getInstance();
			try {
				Date date = sdfOld.parse(data.getDate());
				calendar.setTime(date);
				sdfOld.applyPattern(sdf.toPattern());
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;// 月份
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minute = calendar.get(Calendar.MINUTE);

			tv_dayInfo.setText(sdfOld.format(calendar.getTime()));

			tv_step.setText(mContext.getString(R.string.amap_listitem_step,
					data.getSteps()));

			// Distance is shown with two decimals, so 1.234 km becomes "1.23".
			tv_distance.setText(mContext.getString(
					R.string.amap_listitem_distance,
					String.format("%.2f", data.getKilometer())));

			// The duration value is split into minutes and seconds: 125 gives 2 minutes 5 seconds.
			long timeUse = data.getHour();
			int minUse = (int) (timeUse / 60);
			int secondUse = (int) (timeUse % 60);
			tv_total_time.setText(mContext.getString(
					R.string.amap_total_step_time, minUse, secondUse));
			if (mode == 0) {
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View Button) {
						// Each tap opens its own DAO, and every branch below closes it: at once
						// for event records, before navigating when points are already stored, and
						// after the download finishes or fails otherwise.
						final SqliteDAO dao = new SqliteDAO(getActivity());
						dao.open();

						final MapStep report = mReport.get(mGroups.get(groupPosition)).get(
								childPosition);
						if (isLuckWalk) {
							dao.close();
							// Event records go straight to the record screen with the summary; no
							// path points are loaded.
							Amap_route_tracking_record aft = new Amap_route_tracking_record();
							aft.setMapStep(report);
							getActivity()
									.getFragmentManager()
									.beginTransaction()
									.hide(Amap_main_fragment.this)
									.add(R.id.main_fragment, aft)
									.addToBackStack(null).commit();

						} else {

							// The record id, cast to int, selects the stored path points. If none
							// exist, the JSON file at the record's file path is downloaded and
							// parsed, and each point is written to the database so the next tap
							// finds it locally. The temporary file is then deleted and the path
							// view is opened under back-stack name "toSleepStat".
							int pathId = (int) report.getId();
							Logger.log(pathId + "");
							Logger.log(report.getFilePath() + "");
							List<MapLocation> mLocation = dao
									.getAllPoints(pathId);
							if (mLocation.size() == 0) {

								DownloadController downloadController = new DownloadController();
								downloadController.download(getActivity(),
										report.getFilePath(),
										new DownloadController.DownloadListener() {

											@SuppressWarnings("deprecation")
											@Override
											public void onFinish(File f) {
												Logger.log(f.getPath());
												try {

													BufferedReader br = new BufferedReader(
															new FileReader(f
																	.getPath()));
													StringBuilder sb = new StringBuilder();

													try {
														String line = br
																.readLine();
														while (line != null) {
															sb.append(line);
															line = br
																	.readLine();
														}
														String str_location = sb
																.toString();

														// The reader is closed only after the whole file has
														// been read into one string, because Gson parses the
														// complete JSON text in one call.
														br.close();
														Gson g = new Gson();
														List<MapLocation> mList = g
																.fromJson(
																		str_location,
																		Amap_GsonMode_maplocation.class)
																.getMapLocationData();

														for (MapLocation point : mList) {
															dao.writePositionToDB(point);
														}

														f.delete();
														dao.close();
														Amap_view_pass_record avpr = new Amap_view_pass_record();
														avpr.setMapStep(report);
														avpr.setMapLocation(mList);
														getActivity()
																.getFragmentManager()
																.beginTransaction()
																.hide(Amap_main_fragment.this)
																.add(R.id.main_fragment,
																		avpr)
																.addToBackStack(
																		"toSleepStat")
																.commit();
													} catch (IOException e) {
														Logger.log("io error");
														dao.close();
														Logger.error(e);
													}
												} catch (FileNotFoundException e) {
													Logger.log("file not found error");
													dao.close();
													Logger.error(e);
												}
											}

											@Override
											public void onError() {
												// A failed download only closes the DAO; the user
												// stays on the list.
												Logger.error("downloadDBController onError");
												dao.close();

											}
										});
							} else {
								// Points already stored locally are passed straight to the path
								// view, added under back-stack name "toPassRecord".
								dao.close();
								Amap_view_pass_record avpr = new Amap_view_pass_record();
								avpr.setMapStep(report);
								avpr.setMapLocation(mLocation);
								getActivity()
										.getFragmentManager()
										.beginTransaction()
										.hide(Amap_main_fragment.this)
										.add(R.id.main_fragment, avpr)
										.addToBackStack("toPassRecord").commit();
							}

						}

					}
				});
			}

			return view;
		}

		/**
		 * Returns the per-group check flags used by the delete layout; the value is null in mode
		 * 0.
		 */
		public HashMap<Integer, boolean[]> getCheckStat() {
			return mChildCheckStates;
		}

	}
	
	/**
	 * Writes the step count and the distance (two decimals) into the header's own text views.
	 * Searching mHeaderView keeps list rows that reuse the same ids from matching; before
	 * onCreateView has run, the call does nothing.
	 */
	public void updateInfo(long step, float distance){
		if(mHeaderView!=null){
			TextView tv_step = (TextView) mHeaderView.findViewById(R.id.tv_step);
			tv_step.setText(step + "");
			
			TextView tv_distance = (TextView) mHeaderView.findViewById(R.id.tv_distance);
			tv_distance.setText(String.format("%.2f", distance));
		}
		
	}

}
