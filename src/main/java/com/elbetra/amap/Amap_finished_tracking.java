/*
 * Shows one finished walking route on an AMap map, with its step count, duration, distance and
 * finish time, and lets the user share a snapshot of the screen. setMapStep must be called before
 * the view is created, because onCreateView reads the report to load its stored points through
 * SqliteDAO and to fill the labels. init then draws the route and markers from those points.
 * captureShareImage writes walking.jpg to external storage, and the share button passes that path
 * on. deleteRouteTracking asks the server to delete the route, and on success removes the local
 * record and leaves the screen.
 */
package com.elbetra.amap;

import android.app.FragmentManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.miun.app.ApplicationController;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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
import com.google.gson.Gson;
import com.ralbero.R;
import com.elbetra.Community.GsonModel.GsonConstant;
import com.elbetra.IDT_Wristband.MyUtilities;
import com.elbetra.IDT_Wristband.login;
import com.elbetra.IDT_Wristband.view.CircleImageView;
import com.elbetra.Network.APIDataResponeInterface;
import com.elbetra.Network.AmapDeleteRouteTrackingAPI;
import com.elbetra.tool.NetworkManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Amap_finished_tracking extends BaseFragment {

	private AMap aMap;
	private MapView mMapView;
	/**
	 * Points of the shown route in stored order, replaced in onCreateView by the DAO result for
	 * the report id; init draws the route from this order.
	 */
	private List<MapLocation> mRoutList = new ArrayList<MapLocation>();
	/**
	 * Must be set through setMapStep before onCreateView runs; the view and deleteRouteTracking
	 * both read it without a null check.
	 */
	private MapStep mReport = null;
	private SqliteDAO dao = null;
	/**
	 * Avatar marker layout, inflated once and reused, then rendered to a bitmap to become the icon
	 * of the last-point marker.
	 */
	private View mMarkerView = null;
	/**
	 * Root view of the layout; captureShareImage looks up its containers in it and snapshots it.
	 */
	private View v = null;
	

	@Override
	public void onResume() {
		super.onResume();
		// MapView has to receive the fragment's lifecycle calls itself, or the map does not
		// resume, pause or release its resources with the fragment.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	public void setMapStep(MapStep report) {
		mReport = report;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		v = inflater.inflate(R.layout.amap_finished_tracking_view, container, false);
		mMapView = (MapView) v.findViewById(R.id.map);
		mMapView.onCreate(savedInstanceState);
		
		dao = new SqliteDAO(getActivity());
		if (dao != null) {
			dao.open();
			Log.e("PAthID", mReport.getId()+"");
			// The report id is a long cast to int for the DAO lookup; an empty result only logs,
			// and init then skips the markers and centering.
			mRoutList = dao.getAllPoints((int) mReport.getId());
			if (mRoutList.size() == 0) {
				Log.e("NULL List", "NO DATA");
			}
			dao.close();
		}
		
		//找到UI
		TextView title = (TextView) v.findViewById(R.id.app_topic);
		TextView title2 = (TextView) v.findViewById(R.id.app_topic2);
		TextView tv_step = (TextView) v.findViewById(R.id.tv_step);
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
		TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
		TextView tv_share_step = (TextView) v.findViewById(R.id.tv_share_step);
		TextView tv_share_distance = (TextView) v.findViewById(R.id.tv_share_distance);
		TextView tv_share_time = (TextView) v.findViewById(R.id.tv_share_time);
		
		//设定值
		tv_step.setText(mReport.getSteps()+"");
		tv_share_step.setText(mReport.getSteps()+"");
		
		// The value is split as total seconds: 135 gives 2 minutes and 15 seconds.
		int min = (int) (mReport.getHour()/60);
		int second = (int) (mReport.getHour()%60);
		tv_time.setText(getString(R.string.amap_time_value,min,second));
		tv_share_time.setText(getString(R.string.amap_time_value,min,second));
		
		tv_distance.setText(String.format("%.2f", mReport.getKilometer()));
		tv_share_distance.setText(String.format("%.2f", mReport.getKilometer()));
		
		//日期時間
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar  calendar = Calendar.getInstance();
		try {
			// If the stored date does not match "yyyy-MM-dd HH:mm", the calendar keeps the current
			// time, and the title is built from that instead.
			Date date = sdf.parse(mReport.getDate());
			calendar.setTime(date);  //輸入String的Date
		} catch (ParseException e) {
			e.printStackTrace();
		}
	
		int minUse = (int) (mReport.getHour()/60);
		// Only whole minutes of the duration are added, so the title shows the finish time: a
		// start of 10:50 with 135 gives 10:52.
		calendar.add(Calendar.MINUTE, minUse);
		
		int year = calendar.get(Calendar.YEAR);
		// Calendar months are zero-based, so one is added for display.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		int hour = calendar.get(Calendar.HOUR_OF_DAY); // 小時數 24小時制
		int minutes = calendar.get(Calendar.MINUTE);// 分鐘數
		title.setText(getString(R.string.amap_date, year, month, day		
				,hour, minutes));
		title2.setText(getString(R.string.amap_date, year, month, day		
				,hour, minutes));
		
		//init Step List & Maps
		init(inflater);
		ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
					// Pops every entry down to and including the one named "toGPS", so the screen
					// returns to the state before the tracking flow began.
					getActivity().getFragmentManager().popBackStack("toGPS", FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
			}
			
		});
		ImageButton btn_share = (ImageButton) v.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				if (NetworkManager
						.checkInternetConnected(getActivity())) {
					Bundle budle = new Bundle();					
					// The capture runs before the path check below, so the file exists only if
					// this call wrote it.
					boolean written = captureShareImage();
					budle.putString("share_message_string",
							getString(R.string.share_walk_content));
					budle.putInt("share_image_path",
							R.drawable.share_heha_icon);
					File mFile1 = Environment.getExternalStorageDirectory();
					String fileName = "walking.jpg";
					// Must name the same file that captureShareImage writes, which is walking.jpg
					// in the external storage root.
					String sdPath = mFile1.getAbsolutePath().toString() + "/"+fileName;
					// The file path is added only when the JPEG was written, so the action sheet
					// gets no path to a file that is stale or missing.
					if (written && new File(sdPath).exists()) {
						budle.putString("share_file_path", sdPath);
					}

					MyUtilities.showActionSheet(getActivity(),
							Amap_finished_tracking.this, budle,
							2);					
				}
			}
		});
		return v;
		
	}

	/**
	 * 初始化地图
	 */
	private void init(LayoutInflater inflater) {
		
		if (aMap == null) {
			aMap = mMapView.getMap();
		}

		aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
		// The location layer is turned on while its button and the zoom controls are hidden, so
		// the user cannot move the view with them.
		aMap.setMyLocationEnabled(true);
		UiSettings ui = aMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);

		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.dot_top);
		
		MapLocation fp2 = null;
		// Walks the points in order, keeping the previous one in fp2, and draws one segment for
		// each consecutive pair.
		for (MapLocation fp : mRoutList) {
			if (fp2 != null) {
				
				// draw line
				double lat1 = fp2.getLatitude();
				double lon1 = fp2.getLongitude();
				double lat2 = fp.getLatitude();
				double lon2 = fp.getLongitude();
				
				float distance = AMapUtils.calculateLineDistance(
						new LatLng(lat1, lon1),
						new LatLng(lat2, lon2));
				
				LatLng start = new LatLng(lat1, lon1);
				LatLng dest = new LatLng(lat2, lon2);
				// A pair whose calculateLineDistance result is 100 or more is left unjoined, so a
				// jump between two fixes shows as a gap instead of a long straight line.
				if (distance < 100) {					
					PolylineOptions p = new PolylineOptions();
			      	p.add(start);
			      	p.add(dest);
			      	p.color(getResources().getColor(R.color.amap_route));
			      	p.geodesic(false);
			      	aMap.addPolyline(p);
				}
				
			} else {
				
				// first point
				
				double lat2 = fp.getLatitude();
				double lon2 = fp.getLongitude();				
				
				// The first point gets the dot_top icon, centered on the point.
				aMap.addMarker(new MarkerOptions()
						.anchor(0.5f, 0.5f)
						.position(new LatLng(lat2, lon2))
						.icon(icon));
				
			}				
			
			fp2 = fp;
		}
		// no recorded points
		if (fp2 == null) {
			// With no points, no marker is added and the camera keeps zoom 19 without being
			// centered.
			return;
		}
		// last point
		aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(new LatLng(fp2.getLatitude(), fp2.getLongitude()))
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bottom)));

		// Anchored at bottom-center so the tip of the avatar icon rests on the last point; it
		// keeps the default icon until the image has loaded.
		final Marker mCMarker = aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 1f)
				.position(new LatLng(fp2.getLatitude(), fp2.getLongitude())));
		

		if (mMarkerView == null)
			mMarkerView = inflater.inflate(R.layout.amap_current_location, null);
		
		SharedPreferences sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, Context.MODE_PRIVATE); 
		
		CircleImageView pic = (CircleImageView)mMarkerView.findViewById(R.id.profilePic);
		// Loads the saved user icon into the avatar layout; only completion is handled, so on
		// failure or cancel the marker keeps its default icon.
		ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""),pic, new ImageLoadingListener() {						
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {						
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {						
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {						
				
				// Renders the whole avatar layout, not just the loaded image, into the bitmap used
				// as the marker icon.
				Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);	
				BitmapDescriptor mBD = BitmapDescriptorFactory.fromBitmap(bm);
				mCMarker.setIcon(mBD);;
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {						
				
			}
		});
		// Centers the map on the route's end point at the zoom set above.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(fp2.getLatitude(), fp2.getLongitude())));
	}	

	@Override
	public void onDestroy() {
		
		super.onDestroy();
		mMapView.onDestroy();
	}
	public void deleteRouteTracking(String routeId){
		AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", GsonConstant.Device+"");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);
		// The route to delete is sent under the "buId" key.
		params.put("buId", routeId);
		
		data.setParams(params);
		
		Log.e("UserId", "delete route request");
		data.setApiDataResponeInterface(new APIDataResponeInterface(){

			@Override
			public void onResponse(String response) {
				
				Log.e("server get Route Tracking response", response.toString());
				
				Gson g = new Gson();
				Amap_GsonMode_DeleteRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_DeleteRouteTracking.class);
				Log.d("response parse error",j.getErrorCode() + "  " );
				// Error code 0 counts as success; only then are the local points deleted, and any
				// other code leaves the local record in place.
				if(j.getErrorCode()==0){
					if (dao != null) {
						dao.open();
						// Deletes by the report's own id rather than by the routeId argument sent
						// to the server.
						dao.deleteRecord((int) mReport.getId());
						dao.close();
						// The response may arrive after the fragment has left its activity, so the
						// back stack is popped only while it is still attached.
						if (getActivity() != null) {
							getActivity().getFragmentManager().popBackStack();
						}
					}
				}else{
					Log.e("error code", j.getErrorCode()+"");
					Log.e("error msg", j.getErrorMessage());
				}
				
				
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				
				// Network failures are only logged, so the screen and the local data stay as they
				// were.
				Log.e("ERROR", "" + error);
			}});
			data.getAPIData();
	}

	// Returns whether the file was written.
	public boolean captureShareImage() {
		View vU = v.findViewById(R.id.infoContainer);
		View vSU = v.findViewById(R.id.share_infoContainer);
		View vG = v.findViewById(R.id.ground);
		View vSG = v.findViewById(R.id.share_ground);
		// Swaps the normal info and background views for their share versions so the snapshot
		// shows the share layout; the last lines of the method swap them back.
		vU.setVisibility(View.INVISIBLE);
		vSU.setVisibility(View.VISIBLE);
		vG.setVisibility(View.INVISIBLE);
		vSG.setVisibility(View.VISIBLE);

		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache(true);
		
		// The cache is copied before drawing caching is turned off below, so the snapshot survives
		// that step.
		Bitmap bitMap_full = Bitmap.createBitmap(getView().getDrawingCache());
		Bitmap bitMap = Bitmap.createBitmap(bitMap_full,
				0, 0, bitMap_full.getWidth(), bitMap_full.getHeight());

		v.setDrawingCacheEnabled(false);

		Canvas c = new Canvas(bitMap);

		File mFile1 = Environment.getExternalStorageDirectory();

		String fileName = "walking.jpg";
		File mFile2 = new File(mFile1, fileName);
		FileOutputStream outStream = null;
		boolean written = false;
		try {
			outStream = new FileOutputStream(mFile2);
			c.drawBitmap(bitMap, 0, 0, null);

			// The result is compress's own return value, so a JPEG that fails to encode reports
			// false even though the stream opened.
			written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
			outStream.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// On a write error the file, which may be partly written, is deleted so the share path
			// check does not find it.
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
