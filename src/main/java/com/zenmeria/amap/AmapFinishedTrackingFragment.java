/*
 * Shows one finished walk: onCreateView loads the walk's stored points from SqliteDAO by the id of
 * mReport, fills the step, time and distance labels in both the normal and the share containers,
 * writes the title dates, and then init draws the route on the map. setMapStep must be called
 * before the view is created, because onCreateView reads mReport without a null check. The share
 * button snapshots the view into walking.jpg and passes its path to an action sheet.
 * deleteRouteTracking asks the server to delete the walk, and only on error code 0 removes the
 * local record and leaves the screen. The MapView's lifecycle is forwarded from onResume, onPause
 * and onDestroy.
 */
package com.zenmeria.amap;

import android.app.FragmentManager;
import android.content.Context;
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
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class AmapFinishedTrackingFragment extends BaseFragment {

	/**
	 * The map widget only works when the fragment forwards its create, resume, pause and destroy
	 * calls to it, as the lifecycle overrides below do.
	 */
	private MapView mMapView;
	/**
	 * Route points in stored order, replaced by the database result in onCreateView; init draws
	 * them in this order.
	 */
	private List<MapLocation> mRoutList = new ArrayList<MapLocation>();
	/**
	 * Walk summary that supplies the id, steps, duration, distance and start date; it must be set
	 * before onCreateView runs.
	 */
	private MapStep mReport = null;

	private SqliteDAO dao = null;
	/**
	 * Layout for the user's avatar, inflated once and reused; init renders it to a bitmap that
	 * becomes the icon of the end marker.
	 */
	private View mMarkerView = null;
	/**
	 * Root of the inflated layout, kept so captureShareImage can swap containers and snapshot the
	 * whole screen.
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

	/**
	 * Must be called before the fragment's view is created, since onCreateView and setDayFormat
	 * both read this report.
	 */
	public void setMapStep(MapStep report) {
		this.mReport = report;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.amap_finished_tracking_view, container,
				false);
		mMapView = (MapView) v.findViewById(R.id.map);
		// The saved state goes to the map before any getMap call in init.
		mMapView.onCreate(savedInstanceState);

		dao = new SqliteDAO(getActivity());

		if (dao != null) {
			dao.open();
			Logger.log("PAthID" + mReport.getId() + "");
			// The report id is cast to int for the lookup; an empty result only logs, and init
			// then draws no markers or lines.
			mRoutList = dao.getAllPoints((int)mReport.getId());
			if(mRoutList.size()==0){
				Logger.log("NO DATA");
			}
			dao.close();
		}

		TextView title = (TextView) v.findViewById(R.id.app_topic);
		TextView title2 = (TextView) v.findViewById(R.id.app_topic2);
		TextView tv_step = (TextView) v.findViewById(R.id.tv_step);
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
		TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
		
		TextView tv_share_step = (TextView) v.findViewById(R.id.tv_share_step);
		TextView tv_share_distance = (TextView) v.findViewById(R.id.tv_share_distance);
		TextView tv_share_time = (TextView) v.findViewById(R.id.tv_share_time);
		
		tv_step.setText(mReport.getSteps() + "");
		
		tv_share_step.setText(mReport.getSteps()+ "");
		
		// The duration is split as seconds into minutes and seconds, so 125 gives 2 min 5 s.
		int min = (int) (mReport.getHour() / 60);
		int second = (int) (mReport.getHour() % 60);
		
		tv_time.setText(getString(R.string.amap_time_value,min,second));
		
		tv_share_time.setText(getString(R.string.amap_time_value,min,second));
		
		// Two decimals in the default locale, so 3.456 shows as 3.46.
		tv_distance.setText(String.format("%.2f", mReport.getKilometer()));
		tv_share_distance.setText(String.format("%.2f", mReport.getKilometer()));

		SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf;
		if (DateFormat.is24HourFormat(getActivity())) {
			sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		} else {
			sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm aaa");
		}
		Calendar calendar = Calendar.getInstance();
		Date date = null;
		try {
			// If the stored date does not parse, date stays null and the error is only printed.
			date = sdfOld.parse(mReport.getDate());
			calendar.setTime(date);
			sdfOld.applyPattern(sdf.toPattern());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		int minUse = (int) (mReport.getHour() / 60);
		calendar.add(Calendar.MINUTE, minUse);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int amOrpm = calendar.get(Calendar.AM_PM);

		// Both title views get the same text; they sit in the normal and the share layouts.
		setDayFormat(title, getActivity(), date);
		setDayFormat(title2, getActivity(), date);

		// Runs after mRoutList is loaded, because init draws from it.
		init(inflater);

		ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Pops back to and including the entry named "toGPS", and only when the back stack
				// is not empty.
				if (getActivity().getFragmentManager().getBackStackEntryCount() > 0)
					getActivity().getFragmentManager().popBackStack("toGPS",
							FragmentManager.POP_BACK_STACK_INCLUSIVE);

			}
		});
		ImageButton btn_share = (ImageButton) v.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection the click does nothing.
				if (NetworkManager.checkInternetConnected(getActivity()) == true) {
					Bundle budle = new Bundle();
					// The capture runs first, so the file path is added only when the JPEG was
					// written and exists; otherwise the share goes out with text and the icon
					// only.
					boolean written = captureShareImage();
					budle.putString("share_message_string", getString(R.string.share_walk_content));
					budle.putInt("share_image_path", R.drawable.share_heha_icon);
					File mFile1 = Environment.getExternalStorageDirectory();
					String fileName = "walking.jpg";
					// Builds the same path that captureShareImage writes: the external storage
					// root plus walking.jpg.
					String sdPath = mFile1.getAbsolutePath().toString()+"/"+fileName;
					if (written && new File(sdPath).exists()) {
						budle.putString("share_file_path", sdPath);
					}

					MyUtilities.showActionSheet(getActivity(),
							AmapFinishedTrackingFragment.this, budle,
							CGAConstant.share_aMap);
					

				}

			}
		});

		return v;
	}

	/**
	 * English shows day/month/year, in 12- or 24-hour form per the system setting; other languages
	 * build a 24-hour pattern from localized year, month, day, hour and minute suffixes. The
	 * report date is parsed again only as a check: when it fails, the calendar keeps the current
	 * time and the old "yyyy-MM-dd HH:mm" pattern is used.
	 */
	public void setDayFormat(TextView view, Context context, Date date) {
		SimpleDateFormat sdfOld = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		SimpleDateFormat sdf;
		if (LocaleManagement.isEnglish(PrefsHandler.instance()
				.getAppLanguage())) {
			if (DateFormat.is24HourFormat(context))
				sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm");
			else
				sdf = new SimpleDateFormat("dd/MM/yyyy hh:mm aaa");
		} else
			sdf = new SimpleDateFormat("yyyy"
					+ getResources().getString(R.string.year_format) + "MM"
					+ getResources().getString(R.string.month_format) + "dd"
					+ getResources().getString(R.string.day_format) + " HH"
					+ getResources().getString(R.string.hour_format) + "mm"
					+ getResources().getString(R.string.min_format));
		Calendar calendar = Calendar.getInstance();
		try {
			sdfOld.parse(mReport.getDate());
			calendar.setTime(date);
			sdfOld.applyPattern(sdf.toPattern());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// The shown time is the start plus whole minutes of the duration, so a 09:50 start with
		// 725 seconds shows 10:02.
		int minUse = (int) (mReport.getHour() / 60);
		calendar.add(Calendar.MINUTE, minUse);
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);
		int amOrpm = calendar.get(Calendar.AM_PM);
		view.setText(sdfOld.format(calendar.getTime()));
	}

	private void init(LayoutInflater inflater) {

		// Zoom 19 is kept when the camera is later centered on the last point.
		mMapView.getMap().moveCamera(CameraUpdateFactory.zoomTo(19));
		mMapView.getMap().setMyLocationEnabled(true);
		UiSettings ui = mMapView.getMap().getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);
		MapLocation pre = null;
		BitmapDescriptor icon = BitmapDescriptorFactory
				.fromResource(R.drawable.dot_top);

		// Each point after the first is joined to the one before it; the first point gets the
		// dot_top marker.
		for (MapLocation point : mRoutList) {
			if (pre != null) {
				double lat1 = pre.getLatitude();
				double lng1 = pre.getLongitude();
				double lat2 = point.getLatitude();
				double lng2 = point.getLongitude();
				float distance = AMapUtils.calculateLineDistance(new LatLng(lat1,
						lng1), new LatLng(lat2, lng2));
				LatLng coor1 = new LatLng(lat1, lng1);
				LatLng coor2 = new LatLng(lat2, lng2);
				// only connect points that are less than 100 m apart
				if(distance < 100){
					PolylineOptions p = new PolylineOptions();
					p.add(coor1);
					p.add(coor2);
					p.color(getResources().getColor(R.color.amap_route));
					p.geodesic(false);
					mMapView.getMap().addPolyline(p);
				}
				
			} else {
				double lat2 = point.getLatitude();
				double lng2 = point.getLongitude();
				mMapView.getMap().addMarker(
						new MarkerOptions().anchor(0.5f, 0.5f)
								.position(new LatLng(lat2, lng2)).icon(icon));
			}
			// pre moves on even when a segment was skipped, so a gap over 100 m breaks the line
			// only between those two points.
			pre = point;
		}
		// pre is null only when the route is empty; otherwise it holds the last point, which gets
		// the dot_bottom marker and the avatar marker.
		if (pre != null) {
			mMapView
					.getMap()
					.addMarker(
							new MarkerOptions()
									.anchor(0.5f, 0.5f)
									.position(
											new LatLng(pre.getLatitude(), pre
													.getLongitude()))
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.dot_bottom)));
			// Anchored at bottom center so the tip of the avatar pin sits on the last point; it
			// keeps the default icon until the avatar loads.
			final Marker mCMarker = mMapView
					.getMap()
					.addMarker(
							new MarkerOptions().anchor(0.5f, 1f).position(
									new LatLng(pre.getLatitude(), pre
											.getLongitude())));

			if (mMarkerView == null)
				mMarkerView = (View) inflater.inflate(
						R.layout.amap_current_location, null);

			SharedPreferences sharedPref = getActivity()
					.getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,
							Context.MODE_PRIVATE);

			CircleImageView iv_CurrentLation = (CircleImageView) mMarkerView
					.findViewById(R.id.profilePic);
			// The avatar URL comes from the "userIcon" preference, defaulting to an empty string;
			// on failure or cancel the marker keeps its default icon.
			ImageLoader.getInstance().displayImage(
					sharedPref.getString("userIcon", ""),
					iv_CurrentLation, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri, View view) {

						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {

						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// The whole marker layout, with the loaded image, is rendered to one
							// bitmap and set as the pin's icon.
							Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
							BitmapDescriptor mBD = BitmapDescriptorFactory
									.fromBitmap(bm);
							mCMarker.setIcon(mBD);

						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {

						}
					});

			// Centers on the last point without changing the zoom.
			mMapView.getMap().moveCamera(
					CameraUpdateFactory.changeLatLng(new LatLng(
							pre.getLatitude(), pre.getLongitude())));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView.onDestroy();
	}
	
	/**
	 * Sends the route id as "buId" together with the language, device details, user id and
	 * session.
	 */
	public void deleteRouteTracking(String routeId) {
		AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(
				getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);

		params.put("device", GsonConstant.Device+"");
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
				Logger.log(j.getErrorCode());
				// Error code 0 is taken as success: the local record for mReport is deleted, and
				// the back stack is popped only if the fragment is still attached.
				if (j.getErrorCode() == 0) {
					if (dao != null) {
						dao.open();
						dao.deleteRecord((int) mReport.getId());
						dao.close();
						if (getActivity() != null) {
							getActivity().getFragmentManager().popBackStack();
						}
					}
				} else {
					Logger.log(j.getErrorCode() + "");
					Logger.log(j.getErrorMessage());
				}

			}

			@Override
			public void onErrorResponse(VolleyError error) {
				// Network failures are only logged, and the local record is kept.
				Logger.error(error);
			}
		});
		// Starts the request; the outcome arrives later through the callbacks above.
		data.getAPIData();
	}
	
	/**
	 * Swaps in the share containers, snapshots the whole view as a JPEG at quality 70, and
	 * restores the normal containers before returning. Each call overwrites walking.jpg in the
	 * external storage root. Returns whether the file was written.
	 */
	public boolean captureShareImage(){
		//UI Visibilty
		View vU =  v.findViewById(R.id.infoContainer);
		// The share containers must be visible before buildDrawingCache, which draws the view as
		// it stands at that moment.
		View vSU = v.findViewById(R.id.share_infoContainer);
		vU.setVisibility(View.INVISIBLE);
		vSU.setVisibility(View.VISIBLE);

		View vG =  v.findViewById(R.id.ground);
		View vSG = v.findViewById(R.id.share_ground);
		vG.setVisibility(View.INVISIBLE);
		vSG.setVisibility(View.VISIBLE);
		
		//Generate Capture
		File mFile2 = null;
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);
		// getView returns the root stored in v, so this copies the full screen, with the share
		// containers showing.
		Bitmap bitMap_full = Bitmap.createBitmap(getView().getDrawingCache());
		Bitmap bitMap = Bitmap.createBitmap(bitMap_full,0, 0, bitMap_full.getWidth(), bitMap_full.getHeight());
		// The drawing cache is turned off once the bitmap is copied, so the copy does not depend
		// on the cache.
		v.setDrawingCacheEnabled(false);
		Canvas c = new Canvas(bitMap);
		File mFile1 = Environment.getExternalStorageDirectory();
		String fileName = "walking.jpg";
		mFile2 = new File(mFile1, fileName);
		FileOutputStream outStream = null;
		boolean written = false;
		try {
			outStream = new FileOutputStream(mFile2);
			c.drawBitmap(bitMap, 0, 0,null);
			// written follows compress, so a false result is returned to the caller even if an
			// empty file was left behind.
			written = bitMap.compress(Bitmap.CompressFormat.JPEG, 70, outStream);
			outStream.flush();
		} catch (IOException e) {
			// A failed capture leaves no file, so the share goes ahead without an image.
			e.printStackTrace();
			mFile2.delete();
		} finally {
			// The stream is closed on every path, and a close failure is only printed.
			if (outStream != null) {
				try {
					outStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		//Reset Stage
		vU.setVisibility(View.VISIBLE);
		// The normal containers are restored whether or not the write succeeded.
		vSU.setVisibility(View.INVISIBLE);
		
		vG.setVisibility(View.VISIBLE);
		vSG.setVisibility(View.INVISIBLE);
		
		return written;
	}


}
