/*
 * Shows a 2D AMap inside the header of an expandable list of saved walking records, grouped by
 * date strings read through SqliteDAO. The isLuckWalk toggle chooses between plain records and
 * event records and decides what the start button opens; both choices require the GPS provider to
 * be on. The fragment is also the map's LocationSource: activate starts AMap updates, and each fix
 * is forwarded to the map, recentres the camera and moves a marker drawn from the user's profile
 * image. The DAO is opened in onCreateView, onResume and onHiddenChanged and closed in onPause, so
 * refreshAdapter must run while it is open.
 */
package com.elbetra.amap;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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
import com.amap.api.maps2d.AMap;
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
import com.diegocarloslima.fgelv.lib.FloatingGroupExpandableListView;
import com.diegocarloslima.fgelv.lib.WrapperExpandableListAdapter;
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.IDT_Wristband.MainActivity;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.IDT_Wristband.view.CircleImageView;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.AmapNianOnOffAPI;
import com.elbetra.Network.DownloadImageController;
import com.elbetra.tool.LogUtil;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The map pulls locations through activate and deactivate, and AMap pushes fixes back through
 * onLocationChanged(AMapLocation); the plain android Location callbacks are left empty.
 */
public class Amap_main_fragment extends BaseFragment implements
		LocationSource, AMapLocationListener {
	
	/**
	 * Created lazily in activate and destroyed and nulled in deactivate, so a null value means no
	 * location updates are running.
	 */
	private LocationManagerProxy aMapManager;
	private MapView mMapView;
	private AMap aMap;
	/**
	 * The map's callback, stored by activate; onLocationChanged drops fixes while it is null,
	 * which is the state after deactivate runs in onPause.
	 */
	private LocationSource.OnLocationChangedListener mListener;
	private View mHeaderView;
	private SqliteDAO dao;
	private FloatingGroupExpandableListView mList;
	/**
	 * Root view from onCreateView; changeMode, refreshAdapter, captureShareImage and the network
	 * callback all look up views through it, so none of them may run before onCreateView.
	 */
	private View v;
	protected DownloadImageController mDownloadImageController;
	private BitmapDescriptor mBD = null;
	private View mMarkerView;
	/**
	 * Added on the first fix and only moved on later fixes.
	 */
	private Marker mCMarker = null;
	/**
	 * Built only when onCreateView finds it null; refreshAdapter swaps its data in place rather
	 * than creating a new adapter.
	 */
	private SampleAdapter mAdapter = null;
	private WrapperExpandableListAdapter mWrapperAdapter = null;
	private ImageView btn_gps_start, btn_switch;
	private TextView tv_gps_start, tv_switch;
	/**
	 * Selects which DAO queries fill the list, what the start button launches, and the group bar
	 * background in SampleAdapter.
	 */
	private boolean isLuckWalk = false;
	HashMap<String, List<String>> listDataChild;
	/**
	 * Server flag controlling the mode switch container; it stays false until getNianOnOff
	 * receives a response with error code 0.
	 */
	private boolean openLuckWalk = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	/**
	 * Requests the on/off flag and parses the response with Gson. Only error code 0 updates
	 * openLuckWalk and the switch visibility. The reply arrives after onCreateView has already
	 * applied the default false, which is why the callback sets visibility again. On a network
	 * error the failure is only logged, so the container keeps whatever visibility it last had.
	 */
	public void getNianOnOff(){
		AmapNianOnOffAPI data = new AmapNianOnOffAPI(getActivity());
		data.setApiDataResponeInterface(new APIDataResponeInterface() {
			@Override
			public void onResponse(String response) {
				Log.e("LuckWalk response", response.toString());
				Gson g = new Gson();
				Amap_GsonMode_NianOnOff j = g.fromJson(response.toString(), 
						Amap_GsonMode_NianOnOff.class);
				Log.d("response parse error", j.getErrorCode()+"  ");
				if(j.getErrorCode() == 0){
					openLuckWalk = j.isResult();

					// The view is found through the fragment's root, so this callback needs
					// onCreateView to have set v.
					View siwtchModeContainer = v.findViewById(R.id.btn_switch_container);
					if (!openLuckWalk) {
						siwtchModeContainer.setVisibility(View.GONE);
					} else {
						siwtchModeContainer.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ERROR",error+"");
			}
		});
		data.getAPIData();
	}
	
	/**
	 * 初始化AMap对象
	 */
	private void init() {
		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.dot_bottom));
		myLocationStyle.strokeColor(Color.TRANSPARENT);// 設置圓形的邊框顏色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);//設置圓形的填充顏色
        myLocationStyle.strokeWidth(0);//設置圓形的邊框粗細
		aMap.setMyLocationStyle(myLocationStyle);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
		// The location source must be registered before my-location is enabled, because enabling
		// it is what makes the map call activate on this fragment.
		aMap.setLocationSource(this);
		aMap.setMyLocationEnabled(true);

		final UiSettings ui = aMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);
		ui.setZoomGesturesEnabled(false);
	}

	/**
	 * Inflates the layout and starts the flag request. It resumes a pending GPS or route-tracking
	 * screen, builds the map header and the list, then wires the buttons. Order matters:
	 * mMapView.onCreate must come before init, and dao.open must come before getHeader reads the
	 * database.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		v = inflater.inflate(R.layout.amap_main_fragment, container, false);
		//getData
		getNianOnOff();
		
		
		if (getActivity() instanceof MainActivity) {
			MainActivity act = (MainActivity) getActivity();
			act.hideActionBar();
		}

		// A set gpsON or rtsON means a recording screen was still running. This fragment hides
		// itself and re-adds that screen on the back stack, but the rest of the setup below still
		// runs for the hidden fragment.
		if (MyUtilities.gpsON) {
			// 如果gps沒關的話表示從GPS記錄關掉後回來
			MainActivity.mAmap_GPS = new Amap_GPS();
			getActivity().getFragmentManager().beginTransaction()
					.hide(this).add(R.id.main_fragment, MainActivity.mAmap_GPS)
					.addToBackStack("toGPS")
					.commit();
		} else if (MyUtilities.rtsON) {
			// 如果routeTrackingSettingFragment沒關的話代表從RTS關掉後回復
			MainActivity.mAmap_RTS = new Amap_route_tracking_start();
			getActivity().getFragmentManager().beginTransaction()
					.hide(this).add(R.id.main_fragment, MainActivity.mAmap_RTS)
					.addToBackStack("toRTS")
					.commit();
		}

		// Inflated with no parent and never attached. It is only a template that onLocationChanged
		// renders to a bitmap for the marker icon.
		mMarkerView = inflater.inflate(R.layout.amap_current_location, null);
		mHeaderView = inflater.inflate(R.layout.amap_main_fragment_upper, null);
		// The map header takes three fifths of the screen height; for example, a 1920 px screen
		// gives a 1920*3/5 = 1152 px header.
		mHeaderView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,
				(getResources().getDisplayMetrics().heightPixels) * 3 / 5));

		mList = (FloatingGroupExpandableListView) v.findViewById(R.id.lv_exp);
		mList.addHeaderView(mHeaderView);

		mMapView = (MapView) mHeaderView.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);// 此方法必须重写
		init();

		dao = new SqliteDAO(getActivity());
		dao.open();

		// initData

		List<String> header = getHeader();

		HashMap<String, List<MapStep>> Summary = getHashMapDateSet(header);

		if (mAdapter == null) {
			mAdapter = new SampleAdapter(getActivity(), Summary, header,
					SampleAdapter.DISPLAY_MODE);
			mWrapperAdapter = new WrapperExpandableListAdapter(mAdapter);
			mList.setAdapter(mWrapperAdapter);
			// New groups start collapsed, so every group is expanded to show all records without
			// tapping.
			for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
				mList.expandGroup(i);
			}
			if(mWrapperAdapter.getGroupCount() == 0){
				TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
				tv_empty.setVisibility(View.VISIBLE);
			}
		}
		mList.setGroupIndicator(null);

		// Uses the current openLuckWalk value, which is false on first creation because the
		// network reply has not arrived yet; the callback corrects it later.
		View siwtchModeContainer = v.findViewById(R.id.btn_switch_container);
		if (!openLuckWalk) {
			siwtchModeContainer.setVisibility(View.GONE);
		} else {
			siwtchModeContainer.setVisibility(View.VISIBLE);
		}
		btn_gps_start = (ImageView) v.findViewById(R.id.btn_gps_start);
		btn_switch = (ImageView) v.findViewById(R.id.btn_switch);
		tv_gps_start = (TextView) v.findViewById(R.id.tv_gps_start);
		tv_switch = (TextView) v.findViewById(R.id.tv_switch);
		// Applies the labels for the current mode and reloads the list through refreshAdapter.
		changeMode();

		btn_switch.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isLuckWalk = !isLuckWalk;
				changeMode();
			}
		});
		btn_gps_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The same button starts route tracking in LuckWalk mode and GPS recording
				// otherwise.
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
				// Opens the delete screen as an activity with FLAG_ACTIVITY_CLEAR_TOP rather than
				// as a fragment on this back stack.
				Intent myIntent = new Intent(getActivity(),
						Amap_delete_main_fragment.class);
				myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        startActivity(myIntent);
			}
		});
		
		ImageView btn_menu = (ImageView) v.findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (getActivity() instanceof MainActivity) {
					MainActivity act = (MainActivity) getActivity();
					act.showSliderMenu(true);
				}
			}
		});
		return v;
	}

	/**
	 * Checks the system GPS provider. When it is off, the user gets a non-cancellable dialog whose
	 * only button just dismisses it. When it is on, this fragment is hidden and a new Amap_GPS,
	 * kept in MainActivity.mAmap_GPS, is added under the back-stack name "toGPS". Going back then
	 * pops it and triggers onHiddenChanged(false) here.
	 */
	public void gpsStart() {
		LocationManager lm = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);

		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// GPS定位開啟你才能做導航功能
		if (!gps) { // 如果GPS定位沒開，顯示提示
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
					getActivity());
			MyAlertDialog.setMessage(R.string.amap_gps_alert);
			MyAlertDialog.setNeutralButton(
					R.string.amap_gps_alert_comfirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = MyAlertDialog.show();
			// The message view is looked up only after show(), because the dialog's content view
			// exists only once the dialog is shown; it is then centred.
			TextView messageText = (TextView) dialog
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			MainActivity.mAmap_GPS = new Amap_GPS();
			getActivity().getFragmentManager().beginTransaction().hide(this)
					.add(R.id.main_fragment, MainActivity.mAmap_GPS)
					.addToBackStack("toGPS").commit();
		}
	}

	/**
	 * Does the same GPS check as gpsStart, but on success adds a fresh Amap_route_tracking under
	 * "toRT" without storing it in MainActivity.
	 */
	public void luckWalk() {
		LocationManager lm = (LocationManager) getActivity()
				.getSystemService(Context.LOCATION_SERVICE);

		boolean gps = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		// GPS定位開啟你才能做導航功能
		if (!gps) { // 如果GPS定位沒開，顯示提示
			AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
					getActivity());
			MyAlertDialog.setMessage(R.string.amap_gps_alert);
			MyAlertDialog.setNeutralButton(
					R.string.amap_gps_alert_comfirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					});
			AlertDialog dialog = MyAlertDialog.show();
			TextView messageText = (TextView) dialog
					.findViewById(android.R.id.message);
			messageText.setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
			dialog.show();
		} else {
			getActivity().getFragmentManager().beginTransaction().hide(this)
					.add(R.id.main_fragment, new Amap_route_tracking())
					.addToBackStack("toRT").commit();
		}
	}

	/**
	 * The switch button shows the other mode's label and the start button shows the current mode's
	 * action. The description is made INVISIBLE rather than GONE, so the layout keeps its space.
	 * Ends with refreshAdapter so the list matches the mode. The button fields must already be
	 * set, which happens in onCreateView.
	 */
	public void changeMode() {
		TextView tv_routeTracking_description = (TextView) v
				.findViewById(R.id.routeTracking_description);
		if (isLuckWalk) {
			btn_switch.setBackgroundResource(R.drawable.amap_green_btn);
			btn_gps_start.setBackgroundResource(R.drawable.btn_next);
			tv_switch.setText(getString(R.string.amap_start_gps));
			tv_gps_start
					.setText(getString(R.string.route_tracking_start_btn));
			tv_routeTracking_description.setVisibility(View.VISIBLE);
		} else {
			btn_switch.setBackgroundResource(R.drawable.amap_next_btn);
			btn_gps_start
					.setBackgroundResource(R.drawable.start_gps_green_btn);
			tv_switch.setText(getString(R.string.route_tracking_start_btn));
			tv_gps_start.setText(getString(R.string.amap_start_gps));
			tv_routeTracking_description.setVisibility(View.INVISIBLE);
		}
		refreshAdapter();

	}

	/**
	 * Hides the banner, the buttons and the action bar, and shows the background. It then takes
	 * the root's drawing cache and crops it, writes a quality-100 JPEG to the external storage
	 * root, and restores the views. The file is overwritten on every call. Write errors are only
	 * printed, and the views are restored either way.
	 */
	public void captureShareImage() {
		ViewGroup bg = (ViewGroup) v.findViewById(R.id.rl_bg);
		bg.setVisibility(View.VISIBLE);
		ViewGroup image_banner_container = (ViewGroup) v
				.findViewById(R.id.image_banner_container);
		// The heights are read before the views are set to GONE, so the crop below uses their last
		// laid-out sizes.
		int image_banner_container_height = image_banner_container.getHeight();
		image_banner_container.setVisibility(View.GONE);
		ViewGroup info_btn_layout = (ViewGroup) v
				.findViewById(R.id.info_btn_layout);
		info_btn_layout.setVisibility(View.INVISIBLE);
		ViewGroup share_btn_layout = (ViewGroup) v
				.findViewById(R.id.share_btn_layout);
		share_btn_layout.setVisibility(View.INVISIBLE);
		ViewGroup refresh_btn_layout = (ViewGroup) v
				.findViewById(R.id.refresh_btn_layout);
		refresh_btn_layout.setVisibility(View.INVISIBLE);
		ImageView banner_icon_over = (ImageView) v
				.findViewById(R.id.banner_icon_over);
		// The previous visibility is saved so this icon returns to its earlier state, while the
		// other views are forced back to VISIBLE.
		int isVisible = banner_icon_over.getVisibility();
		banner_icon_over.setVisibility(View.INVISIBLE);
		View action_bar = v.findViewById(R.id.action_bar);
		int action_bar_height = action_bar.getHeight();
		action_bar.setVisibility(View.GONE);

		v.setDrawingCacheEnabled(true);

		Bitmap bitMap_full = getView().getDrawingCache();
		// The crop skips the action bar at the top and the banner at the bottom; for example, a
		// 1920 px cache with a 150 px bar and a 300 px banner gives rows 150 to 1620, a height of
		// 1920-300-150 = 1470.
		Bitmap bitMap = Bitmap.createBitmap(bitMap_full, 0,
				action_bar_height, bitMap_full.getWidth(),
				bitMap_full.getHeight() - image_banner_container_height
						- action_bar_height);

		File mFile1 = Environment.getExternalStorageDirectory();

		String fileName = "sleeping.jpg";
		File mFile2 = new File(mFile1, fileName);
		FileOutputStream outStream = null;
		try {
			outStream = new FileOutputStream(mFile2);
			bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
			outStream.close();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		bg.setVisibility(View.GONE);
		image_banner_container.setVisibility(View.VISIBLE);
		info_btn_layout.setVisibility(View.VISIBLE);
		share_btn_layout.setVisibility(View.VISIBLE);
		refresh_btn_layout.setVisibility(View.VISIBLE);
		banner_icon_over.setVisibility(isVisible);
		action_bar.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Runs when a fragment added over this one is popped. It hides the action bar again, reopens
	 * the DAO and reloads the list, so records saved by the other screen appear.
	 */
	@Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
        	if (getActivity() instanceof MainActivity) {
    			MainActivity act = (MainActivity) getActivity();
    			act.hideActionBar();
    		}
        	dao.open();
        	refreshAdapter();
        	for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
    			mList.expandGroup(i);
    		}
        	if(mWrapperAdapter.getGroupCount() == 0){
        		TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
        		tv_empty.setVisibility(View.VISIBLE);
        	}else{
        		TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
        		tv_empty.setVisibility(View.GONE);
        	}
        	
        }
    }

	/**
	 * The MapView needs its lifecycle forwarded. The DAO is reopened because onPause closed it.
	 * The list is reloaded through changeMode only once the adapter exists, so a resume before the
	 * list is built only reopens the DAO.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
		dao.open();
		Log.e("onResume", "onResume");
		if(mList != null){
            Log.e("come Back", "list not null");
            if(mAdapter != null){
                changeMode();
                if(mWrapperAdapter.getGroupCount() == 0){
	        		TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
	        		tv_empty.setVisibility(View.VISIBLE);
	        	}else{
	        		TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
	        		tv_empty.setVisibility(View.GONE);
	        	}
                
            }
        }
		
	}
	
	/**
	 * Picks the record or event queries by mode and hands the result to the adapter in place.
	 * Groups are re-expanded, because new groups start collapsed. The empty text is shown exactly
	 * when there are zero groups. Needs the DAO open and mAdapter built.
	 */
	public void refreshAdapter() {

		List<String> header;

		HashMap<String, List<MapStep>> Summary;

		if (isLuckWalk == false) {
			header = getHeader();

			Summary = getHashMapDateSet(header);

		} else {
			header = getEventHeader();

			Summary = getEventHashMapDateSet(header);
		}
		Log.e("Switch", header.size() + "");
		mAdapter.setRecord(Summary, header);
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < mWrapperAdapter.getGroupCount(); i++) {
			mList.expandGroup(i);
		}
		if(mWrapperAdapter.getGroupCount() == 0){
			TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
			tv_empty.setVisibility(View.VISIBLE);
		}else{
			TextView tv_empty = (TextView) v.findViewById(R.id.tv_empty);
			tv_empty.setVisibility(View.GONE);
		}
	}

	/**
	 * Closing the DAO and calling deactivate here stops database access and location fixes while
	 * the fragment is in the background.
	 */
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
		dao.close();
		deactivate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}

	/**
	 * Only the first call after deactivate creates the proxy and requests updates; a repeated call
	 * just replaces the listener.
	 */
	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (aMapManager == null) {
			aMapManager = LocationManagerProxy.getInstance(getActivity());
			// 参数2为两次定位的间隔(毫秒)，参数3为距离间隔(米)，参数4为定位监听者
			aMapManager.requestLocationData("lbs", 2000, 50, this);
		}
	}

	/**
	 * Removes updates, destroys the proxy and nulls it, so the next activate creates a fresh one.
	 */
	@Override
	public void deactivate() {
		mListener = null;
		if (aMapManager != null) {
			aMapManager.removeUpdates(this);
			aMapManager.destory();
		}
		aMapManager = null;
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

	/**
	 * Fixes arriving while mListener is null are ignored. Each accepted fix is passed to the map
	 * and recentres the camera without changing the zoom. The first fix adds a marker anchored at
	 * its bottom centre, so the tip sits on the position. The marker keeps the default icon until
	 * the profile image loads; after a load failure it stays that way. Later fixes only move the
	 * marker.
	 */
	@Override
	public void onLocationChanged(AMapLocation aLocation) {
		if (mListener != null) {
			mListener.onLocationChanged(aLocation);
			aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
					aLocation.getLatitude(), aLocation.getLongitude())));
			if (mCMarker == null) {
				mCMarker = aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 1.0f)
						.position(
								new LatLng(aLocation.getLatitude(), aLocation
										.getLongitude())));
				// 這裡新增取得userIcon
				SharedPreferences sharedPref = getActivity()
						.getSharedPreferences(login.SHARE_PREF_KEY,
								Context.MODE_PRIVATE);
				// The image URL comes from the "userIcon" preference. After it loads into the
				// detached marker view, the whole view is rendered to a bitmap and set as the
				// marker icon.
				CircleImageView pic = (CircleImageView) mMarkerView
						.findViewById(R.id.profilePic);
				// set iconView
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

			} else {
				mCMarker.setPosition(new LatLng(aLocation.getLatitude(),
						aLocation.getLongitude()));
			}
		}
	}

	/**
	 * Returns the DAO's list as is; the empty ArrayList is replaced. These strings become the
	 * group keys, which getGroupView compares against yyyy-MM-dd dates.
	 */
	private List<String> getHeader() {
		List<String> data = new ArrayList<String>();

		data = dao.findDistinct();

		return data;
	}
	
	private List<String> getEventHeader() {
		List<String> data = new ArrayList<String>();

		data = dao.findEventDistinct();

		return data;
	}

	/**
	 * Maps each key to its summary rows, skipping keys whose query returns no rows. The header
	 * list itself is not changed, and an empty header gives an empty map.
	 */
	private HashMap<String, List<MapStep>> getHashMapDateSet(List<String> header) {
		HashMap<String, List<MapStep>> report = new HashMap<String, List<MapStep>>();
		List<MapStep> records = null;
		for (String date : header) {
			records = dao.getDateSummary(date);
			if (records.size() > 0) {
				report.put(date, records);
			}
		}

		return report;
	}

	/**
	 * Same as getHashMapDateSet, but with the event summary query used in LuckWalk mode.
	 */
	private HashMap<String, List<MapStep>> getEventHashMapDateSet(
			List<String> header) {
		HashMap<String, List<MapStep>> report = new HashMap<String, List<MapStep>>();
		List<MapStep> eventRecords = null;
		for (String date : header) {
			eventRecords = dao.getEventDateSummary(date);
			if (eventRecords.size() > 0) {
				report.put(date, eventRecords);
			}
		}

		return report;
	}

	/**
	 * Does nothing until the header view exists. Distance is shown with two decimals in the
	 * default locale, so 3.14159 becomes "3.14".
	 */
	public void updateInfo(long step, float distance) {
		if (mHeaderView != null) {
			TextView tv_step = (TextView) mHeaderView.findViewById(R.id.tv_step);
			tv_step.setText(step + "");
			TextView tv_distance = (TextView) mHeaderView
					.findViewById(R.id.tv_distance);
			tv_distance.setText(String.format("%.2f", distance));
		}
	}

	// List Adapter
	public class SampleAdapter extends BaseExpandableListAdapter {
		/**
		 * Group i is mGroups.get(i), and its children are mReport.get(mGroups.get(i)); the mode
		 * fixed at construction picks the child layout and whether rows react to taps.
		 */
		private final Context mContext;
		private final LayoutInflater mLayoutInflater;
		private HashMap<String, List<MapStep>> mReport;
		/**
		 * Created only in DELETE_MODE, so getCheckStat returns null for the display-mode adapter
		 * this fragment builds.
		 */
		private HashMap<Integer, boolean[]> mChildCheckStates;
		private List<String> mGroups;
		private int mode;
		public static final int DISPLAY_MODE = 0;
		public static final int DELETE_MODE = 1;

		/**
		 * Clears the previously held map and list objects before switching to the new ones, so
		 * anything else still referencing the old objects sees them empty. In delete mode the
		 * check states are reset, since their positions referred to the old groups.
		 */
		public void setRecord(HashMap<String, List<MapStep>> report,
				List<String> group) {
			if (mReport != null)
				mReport.clear();
			if (mGroups != null)
				mGroups.clear();
			mReport = report;
			mGroups = group;

			if (mode == DELETE_MODE) {
				mChildCheckStates.clear();
				mChildCheckStates = new HashMap<Integer, boolean[]>();
			}

		}

		public SampleAdapter(Context context,
				HashMap<String, List<MapStep>> report, List<String> group,
				int mode) {
			this.mContext = context;
			this.mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// summary{date : MapStep}
			this.mReport = report;
			this.mode = mode;
			// date by group
			this.mGroups = group;

			if (this.mode == DELETE_MODE) {
				mChildCheckStates = new HashMap<Integer, boolean[]>();
			}

		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mReport.get(mGroups.get(groupPosition)).get(childPosition);
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			// Ids are just positions, which is why hasStableIds returns false.
			return childPosition;
		}

		@Override
		public View getChildView(final int groupPosition, final int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {

			// Recycled views can be reused directly because the mode, and with it the layout,
			// never changes for an adapter.
			if (convertView == null) {
				if (mode == DISPLAY_MODE) {
					convertView = mLayoutInflater.inflate(
							R.layout.amap_list_item, parent, false);
				}else{
					convertView = mLayoutInflater.inflate(
							R.layout.amap_delete_list_item, parent, false);
				}
				
			}

			TextView tv_dayInfo = (TextView) convertView
					.findViewById(R.id.date_info);
			TextView tv_step = (TextView) convertView
					.findViewById(R.id.tv_step);
			TextView tv_distance = (TextView) convertView
					.findViewById(R.id.tv_distance);
			TextView tv_total_time = (TextView) convertView
					.findViewById(R.id.tv_total_time);

			final MapStep data = mReport.get(mGroups.get(groupPosition)).get(
					childPosition);

			String date = data.getDate();
			// If parsing fails, the calendar keeps the current time, so the row shows the moment
			// it was drawn.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Calendar calendar = Calendar.getInstance();
			try {
				Date d = sdf.parse(date);
				calendar.setTime(d);
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			int year = calendar.get(Calendar.YEAR);
			int month = calendar.get(Calendar.MONTH) + 1;
			int day = calendar.get(Calendar.DAY_OF_MONTH);
			int hour = calendar.get(Calendar.HOUR_OF_DAY);
			int minutes = calendar.get(Calendar.MINUTE);

			tv_dayInfo
					.setText(mContext.getString(R.string.amap_date, year,
							month, day, hour, minutes));
			tv_step.setText(mContext.getString(R.string.amap_listitem_step,
					data.getSteps()));
			tv_distance.setText(mContext.getString(
					R.string.amap_listitem_distance,
					String.format("%.2f", data.getKilometer())));
			// The value is split as a count of seconds: 754 gives 754/60 = 12 minutes and 754%60 =
			// 34 seconds.
			long timeUse = data.getHour();
			int minUse = (int) (timeUse / 60);
			int secondUse = (int) (timeUse % 60);
			tv_total_time.setText(mContext.getString(
					R.string.amap_total_step_time, minUse, secondUse));

		
			// Only display-mode rows get a listener; delete-mode rows are inflated without one.
			if (mode == DISPLAY_MODE) {
				convertView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each tap opens its own DAO and closes it on every path: right away for
						// LuckWalk, before navigating, or in the download callbacks.
						final SqliteDAO dao = new SqliteDAO(getActivity());
						dao.open();
						final MapStep report = mReport.get(
								mGroups.get(groupPosition)).get(childPosition);
						if (isLuckWalk) {
							dao.close();
							Amap_route_tracking_record aft = new Amap_route_tracking_record();

							aft.setMapStep(report);

							getActivity().getFragmentManager()
									.beginTransaction().hide(Amap_main_fragment.this)
									.add(R.id.main_fragment, aft)
									.addToBackStack(null).commit();
						} else {
							// The record id is narrowed to int to look up its stored track points.
							int pathId = (int) report.getId();
							Log.e("filePathId", pathId + "");
							Log.e("filePath", report.getFilePath() + "");
							List<MapLocation> mLocation = dao
									.getAllPoints(pathId);

							// No local points means the track file is downloaded, read as one
							// string, and parsed as JSON into points. Each point is written to the
							// DB, so the next tap finds them locally. The file is then deleted and
							// the track view opened.
							if (mLocation.size() == 0) {
								// 本地沒有軌跡點時下載軌跡檔並寫入資料庫
								DownloadController downloadController = new DownloadController();
								
								downloadController.Download(
										getActivity(),
										report.getFilePath(),
										new DownloadController.DownloadListener() {
											@Override
											public void onFinish(File file_Path) {
												Log.e("file_Path",
														file_Path.getPath());
												BufferedReader br = null;
												try {
													
													br = new BufferedReader(new FileReader(file_Path.getPath()));
													StringBuilder sb = new StringBuilder();
													try {
														String line = br
																.readLine();

														// Lines are joined without separators, which does
														// not change the JSON being parsed.
														while (line != null) {
															sb.append(line);
															line = br
																	.readLine();
														}
														String str_location = sb
																.toString();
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
														// The downloaded file is deleted only after parsing
														// and the DB writes succeed; on an IO error it
														// remains on disk.
														file_Path.delete();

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
														Log.e("str_location",
																"io error");
														dao.close();
														e.printStackTrace();
													}
												} catch (FileNotFoundException e) {
													Log.e("str_location",
															"file not found error");
													dao.close();
													e.printStackTrace();
												} 

											}

											@Override
											public void onError() {
												LogUtil.e(
														"downloadDBController",
														"onError");
												dao.close();

											}

										});
							} else {
								// Points already stored are passed straight to the track view
								// without downloading.
								dao.close();
								Amap_view_pass_record avpr = new Amap_view_pass_record();
								avpr.setMapStep(report);
								avpr.setMapLocation(mLocation);
								getActivity().getFragmentManager()
										.beginTransaction()
										.hide(Amap_main_fragment.this)
										.add(R.id.main_fragment, avpr)
										.addToBackStack("toPassRecord")
										.commit();

							}
						}
					}
				});

			} 

			return convertView;
		}
		
		public HashMap<Integer, boolean[]> getCheckStat(){
			return mChildCheckStates;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mReport.get(mGroups.get(groupPosition)).size();
		}
		
		

		@Override
		public Object getGroup(int groupPosition) {
			return mGroups.get(groupPosition);
		}

		@Override
		public int getGroupCount() {
			return mGroups.size();
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			// The bar background follows the fragment's current mode. Keys matching today or
			// yesterday, formatted from the device clock, get localized labels, and other keys are
			// shown raw.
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
			// Calendar.add handles month and year boundaries, so on the first day of a month
			// yesterday becomes the last day of the previous month.
			c.add(Calendar.DATE, -1);

			String yesterday = sdf.format(c.getTime());

			if (today.equals(mGroups.get(groupPosition))) {
				text.setText(mContext.getResources().getString(
						R.string.amap_today));
			} else if (yesterday.equals(mGroups.get(groupPosition))) {
				text.setText(mContext.getResources().getString(
						R.string.amap_yesterday));
			} else {
				text.setText(mGroups.get(groupPosition));
			}

			ImageView expandedImage = (ImageView) convertView
					.findViewById(R.id.indicator);
			// The down arrow marks an expanded group and the up arrow a collapsed one.
			expandedImage.setImageResource(isExpanded ? R.drawable.community_gradient_green_bar_arrow_down
					: R.drawable.community_gradient_green_bar_arrow_up);
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// The list does not treat children as selectable; display-mode taps are handled by the
			// listener getChildView sets on each row view.
			return false;
		}
	}
}
