/*
 * Shows one recorded walk: onCreateView fills the step, time and distance labels from the MapStep
 * given to setMapStep, and init draws the route from the point list given to setMapLocation. Both
 * setters must be called before the view is created, because onCreateView and init read mReport
 * and mRoutList without null checks. Delete sends the route id to a remote API and then updates
 * the local record before popping the back stack. Share swaps in the share layout, captures the
 * fragment view to a JPEG on external storage and passes its path to an action sheet.
 */
package com.zenmeria.amap;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.PolylineOptions;
import com.android.volley.VolleyError;
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.LocaleManagement;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.IDT_Wristband.view.CircleImageView;
import com.zenmeria.Network.APIDataResponeInterface;
import com.zenmeria.Network.AmapDeleteRouteTrackingAPI;
import com.zenmeria.tool.NetworkManager;
import com.google.gson.Gson;
import com.ralbero.PrefsHandler;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Amap_view_pass_record extends BaseFragment {
	/**
	 * The map view's lifecycle is forwarded from onCreateView, onResume, onPause and onDestroy.
	 */
	private MapView mMapView = null;;
	private AMap aMap;
	private MapStep mReport = null;
	private SqliteDAO dao = null;
	private List<MapLocation> mRoutList;
	private View mMarkerView = null;
	/**
	 * The inflated root is kept so captureShareImage can find and toggle its child views after
	 * onCreateView returns.
	 */
	private View v = null;

	@Override
	public void onResume() {
		super.onResume();
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}

	public void setMapStep(MapStep report) {
		this.mReport = report;
	}

	public void setMapLocation(List<MapLocation> location) {
		this.mRoutList = location;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.amap_layout_record, container, false);
		mMapView = (MapView) v.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		dao = new SqliteDAO(getActivity());
		TextView title = (TextView) v.findViewById(R.id.app_topic);
		TextView title2 = (TextView) v.findViewById(R.id.app_topic2);

		TextView tv_step = (TextView) v.findViewById(R.id.tv_step);
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
		TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
		TextView tv_share_step = (TextView) v.findViewById(R.id.tv_share_step);
		TextView tv_share_distance = (TextView) v
				.findViewById(R.id.tv_share_distance);
		TextView tv_share_time = (TextView) v.findViewById(R.id.tv_share_time);

		tv_step.setText(mReport.getSteps() + "");
		tv_share_step.setText(mReport.getSteps() + "");
		// getHour is split into whole minutes and a remainder below 60; for example 135 gives min
		// 2 and second 15.
		int min = (int) (mReport.getHour() / 60);
		int second = (int) (mReport.getHour() % 60);
		tv_time.setText(getString(R.string.amap_time_value,min,second));
		tv_share_time.setText(getString(R.string.amap_time_value,min,second));
		
		// Distances are shown with two decimals in the default locale, so 3.456 becomes "3.46".
		tv_distance.setText(String.format("%.2f", mReport.getKilometer()));

		tv_share_distance.setText(String.format("%.2f", mReport.getKilometer()));

		// sdfOld parses the stored date as "yyyy-MM-dd HH:mm". After a successful parse, its
		// pattern is replaced with the display pattern so the same object formats the titles. If
		// parsing fails, the calendar keeps the current time and the titles use the stored-format
		// pattern.
		SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf;

		if (LocaleManagement.isEnglish(PrefsHandler.instance()
				.getAppLanguage())) {
			// English dates follow the device's 12- or 24-hour setting.
			if (DateFormat.is24HourFormat(getActivity())){
				sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");				
			}else{
				sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
			}
			
		} else {
			// Other languages build the pattern with localized unit suffixes from string resources
			// placed after each field.
			sdf = new SimpleDateFormat("yyyy"
					+ getResources().getString(R.string.year_format) + "MM"
					+ getResources().getString(R.string.month_format) + "dd"
					+ getResources().getString(R.string.day_format) + " HH"
					+ getResources().getString(R.string.hour_format) + "mm"
					+ getResources().getString(R.string.min_format));
		}

		Calendar calendar = Calendar.getInstance();
		try {

			Date date = sdfOld.parse(mReport.getDate());

			calendar.setTime(date);

			sdfOld.applyPattern(sdf.toPattern());

		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The title shows the start time plus the whole minutes of the duration; for example 08:00
		// with a value of 135 shows 08:02.
		int minUse = (int) (mReport.getHour() / 60);
		calendar.add(Calendar.MINUTE, minUse);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int Minute = calendar.get(Calendar.MINUTE);
		title.setText(sdfOld.format(calendar.getTime()));

		title2.setText(sdfOld.format(calendar.getTime()));

		init(inflater);

		ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back);

		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();

			}
		});

		ImageButton btn_delete = (ImageButton) v.findViewById(R.id.btn_delete);

		btn_delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(
						getActivity());
				MyAlertDialog.setMessage(R.string.amap_confirm_delete);
				MyAlertDialog.setPositiveButton(R.string.amap_delete,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								// Deletion runs only from the positive button, and
								// setCancelable(false) forces the user to choose a button.
								deleteRouteTracking(String.valueOf(mReport
										.getId()));
							}
						});
				MyAlertDialog.setNegativeButton(R.string.amap_cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

							}
						});
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();

			}
		});

		ImageButton btn_share = (ImageButton) v.findViewById(R.id.btn_share);

		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sharing does nothing without a network connection.
				if (NetworkManager.checkInternetConnected(getActivity())) {
					Bundle budle = new Bundle();

					// The image path is attached only when compress reported success and the file
					// exists. Otherwise the bundle carries just the message and the drawable
					// resource id.
					boolean written = captureShareImage();
					
					budle.putString("share_message_string",
							getString(R.string.share_walk_content));
					budle.putInt("share_image_path", R.drawable.share_heha_icon);
					
					File mFile1 = Environment.getExternalStorageDirectory();
					String fileName = "walking.jpg";
					String sdPath = mFile1.getAbsolutePath().toString() + "/"
							+ fileName;
					
					if (written && new File(sdPath).exists()) {
						budle.putString("share_file_path", sdPath);
					}
					Logger.log("before go into wechart" + sdPath);
					MyUtilities.showActionSheet(getActivity(),
							Amap_view_pass_record.this, budle, CGAConstant.share_aMap);
				}
			}
		});

		return v;
	}

	/**
	 * Draws the route on the map. The first point gets a start dot, each later point is joined to
	 * the one before it, and the last point gets an end dot plus a profile marker. mRoutList needs
	 * at least one point, because previous is dereferenced after the loop.
	 */
	private void init(LayoutInflater inflater) {

		// The existing map object is reused if the view is created again.
		if (aMap == null) {
			aMap = mMapView.getMap();

		}
		aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
		aMap.setMyLocationEnabled(true);

		UiSettings ui = aMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);

		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.dot_top);

		MapLocation previous = null;

		for (MapLocation point : mRoutList) {

			if (previous != null) {
				double lat1 = previous.getLatitude();
				double lon1 = previous.getLongitude();
				double lat2 = point.getLatitude();
				double lon2 = point.getLongitude();

				float distance = AMapUtils.calculateLineDistance(new LatLng(
						lat1, lon1), new LatLng(lat2, lon2));

				LatLng start = new LatLng(lat1, lon1); // 纬度，经度
				LatLng dest = new LatLng(lat2, lon2); // 纬度，经度
				// segments of 100 m or more are not drawn
				if (distance < 100) {
					PolylineOptions p = new PolylineOptions();
					p.add(start);
					p.add(dest);
					p.color(getResources().getColor(R.color.amap_route));
					p.geodesic(false);
					aMap.addPolyline(p);
				}

			} else {
				double lat2 = point.getLatitude();
				double lon2 = point.getLongitude();
				aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f)
						.position(new LatLng(lat2, lon2)).icon(icon));

			}

			// After the loop, previous holds the last point, which the end markers and the final
			// camera move use.
			previous = point;
		}
		BitmapDescriptor icon_end = BitmapDescriptorFactory
				.fromResource(R.drawable.dot_bottom);
		aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(
				new LatLng(previous.getLatitude(), previous.getLongitude()))
				.icon(icon_end));

		// This marker is anchored at its bottom centre so its pin points at the last location,
		// while the dots are centred. Until the profile image loads, it shows the default icon.
		final Marker mCMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f,
				1.0f).position(
				new LatLng(previous.getLatitude(), previous.getLongitude())));

		// The marker layout is inflated once and reused if init runs again.
		if (mMarkerView == null)
			mMarkerView = (View) inflater.inflate(R.layout.amap_current_location,
					null);
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
		CircleImageView pic = (CircleImageView) mMarkerView
				.findViewById(R.id.profilePic);
		if (pic == null) {
			Logger.log("pic is null");
		}

		// The image URI comes from the "userIcon" shared preference. When loading completes, the
		// whole marker layout is rendered to a bitmap and set as the marker icon. A failed or
		// cancelled load leaves the default icon.
		ImageLoader.getInstance().displayImage(
				sharedPref.getString("userIcon", ""), pic, new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String imageUri, View view) {
					}

					@Override
					public void onLoadingCancelled(String imageUri,
							View view) {
					}

					@Override
					public void onLoadingComplete(String imageUri,
							View view, Bitmap loadedImage) {
						if (mMarkerView == null) {
							Logger.log("marker is null");
						} else {
							Logger.log("marker is not null");
							Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
							BitmapDescriptor mBD = BitmapDescriptorFactory
									.fromBitmap(bm);
							mCMarker.setIcon(mBD);
						}

					}

					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
					}
				});

		// The camera is centred on the last recorded point at the zoom level set above.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(previous
				.getLatitude(), previous.getLongitude())));
	}

	@Override
	public void onDestroy() {
		if (mMapView != null)
			mMapView.onDestroy();
		super.onDestroy();

	}

	/*
	 * call the delete route tracking api
	 */
	public void deleteRouteTracking(String routeId) {
		AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(
				getActivity());

		// Request parameters carry device and session data, and "buId" is the route id being
		// deleted.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", GsonConstant.Device + "");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);
		params.put("buId", routeId);

		data.setParams(params);
		Logger.log(ApplicationController.userID + "");
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {

				Logger.log(response.toString());
				Gson g = new Gson();
				Amap_GsonMode_DeleteRouteTracking j = g.fromJson(
						response.toString(),
						Amap_GsonMode_DeleteRouteTracking.class);
				Logger.log(j.getErrorCode() + "  ");

				// An error code of 0 calls deleteRecord. Any other code, and a network error, call
				// deleteFlag for the same id instead. Every path closes the DAO and leaves the
				// screen.
				if (j.getErrorCode() == 0) {
					if (dao != null) {
						dao.open();
						dao.deleteRecord((int) mReport.getId());
						dao.close();
						// The fragment may be detached by the time the response arrives, so the
						// back stack is popped only while an activity is attached.
						if (getActivity() != null)
							getActivity().getFragmentManager().popBackStack();
					}
				} else {
					Logger.log(j.getErrorCode() + "");
					Logger.log(j.getErrorMessage());
					if (dao != null) {
						dao.open();
						dao.deleteFlag((int) mReport.getId());
						dao.close();
						if (getActivity() != null)
							getActivity().getFragmentManager().popBackStack();
					}

				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {

				Logger.log("ERROR");
				Logger.error(error);

				if (dao != null) {
					dao.open();
					dao.deleteFlag((int) mReport.getId());
					dao.close();
					if (getActivity() != null)
						getActivity().getFragmentManager().popBackStack();
				}

			}
		});
		data.getAPIData();
	}

	// Returns whether the file was written.
	public boolean captureShareImage() {
		
		
		// The normal info and ground views are hidden and the share variants shown while the view
		// is drawn. All four are restored afterwards, whether or not the write succeeded.
		View vC =  v.findViewById(R.id.navgationbar);
		View vSC = v.findViewById(R.id.share_navgationbar);
		
		
		
		
		View vU = v.findViewById(R.id.infoContainer);
		View vSU = v.findViewById(R.id.share_infoContainer);
		
		View vG = v.findViewById(R.id.ground);
		View vSG = v.findViewById(R.id.share_ground);

		// show the share layout while the screen is captured
		vU.setVisibility(View.INVISIBLE);
		vSU.setVisibility(View.VISIBLE);
		
		vG.setVisibility(View.INVISIBLE);
		vSG.setVisibility(View.VISIBLE);

		
		
		
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);

		// The drawing cache is copied before caching is disabled, because disabling caching
		// releases the cached bitmap.
		Bitmap bitMap_full = Bitmap.createBitmap(getView().getDrawingCache());

		Bitmap bitMap = Bitmap.createBitmap(bitMap_full, 0, 0,
				bitMap_full.getWidth(), bitMap_full.getHeight());
		 v.setDrawingCacheEnabled(false);

		Canvas c = new Canvas(bitMap);
			File mFile1 = Environment.getExternalStorageDirectory();
		String fileName = "walking.jpg";
		File mFile2 = new File(mFile1, fileName);
		FileOutputStream outStream = null;
		boolean written = false;
		try {
			// The fixed name "walking.jpg" is overwritten on each share and matches the path that
			// the share button checks.
			outStream = new FileOutputStream(mFile2);
			c.drawBitmap(bitMap, 0, 0, null);

			// written reflects only the JPEG encode at quality 70. An I/O error deletes the
			// partial file and leaves written false.
			written = bitMap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			outStream.flush();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
			mFile2.delete();
		} catch (IOException e) {
			e.printStackTrace();
			mFile2.delete();
		} finally {
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		vU.setVisibility(View.VISIBLE);
		vSU.setVisibility(View.INVISIBLE);
		vG.setVisibility(View.VISIBLE);
		vSG.setVisibility(View.INVISIBLE);
		
		return written;
	}
}
