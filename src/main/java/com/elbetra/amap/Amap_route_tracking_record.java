/*
 * Shows one saved route record on an AMap 2D map and lets the user share or delete it.
 * onCreateView loads the summary, its route points and a landmark position from SqliteDAO into
 * mReport, mRoutList and tree, and fills the step, time and distance labels. init then reads those
 * fields to draw the route and its markers. setMapStep must be called before the view is created
 * to show a chosen record; otherwise the latest stored summary is used. deleteRouteTracking asks
 * the server to remove the record and, on success, deletes the local copy using mReport.
 */
package com.elbetra.amap;

import android.app.FragmentManager;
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
import com.amap.api.maps2d.model.GroundOverlayOptions;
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

public class Amap_route_tracking_record extends BaseFragment{
	private MapView mMapView;
	private AMap aMap;
	/**
	 * Route points in recorded order, filled from the database in onCreateView. init draws them in
	 * this order, so each point is linked to the one before it.
	 */
	private List<MapLocation> mRoutList = new ArrayList<MapLocation>();
	/**
	 * Summary of the record on screen. It is set by setMapStep, or loaded from the database when
	 * still null at view creation. Its id selects the points, the landmark and the row to delete.
	 */
	private MapStep mReport = null;
	/**
	 * Landmark position from dao.getEventTree. init uses it for the landmark marker and its ground
	 * overlay.
	 */
	private LatLng tree;
	/**
	 * True only after setMapStep. It decides how the back button pops the back stack.
	 */
	private boolean viewRecord = false;
	private SqliteDAO dao = null;
	/**
	 * Marker layout that holds the user's avatar. It is inflated once in init and turned into a
	 * bitmap when the avatar image finishes loading.
	 */
	private View mMarkerView = null;//for maker
	private View v = null;
	private BitmapDescriptor mlandMarkBD = null;
	
	@Override
	public void onResume(){
		super.onResume();
		// The MapView must receive the fragment's lifecycle calls; onPause and onDestroy forward
		// theirs the same way.
		mMapView.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	/**
	 * Call before the fragment's view is created. onCreateView only loads the latest record when
	 * mReport is still null, so a later call changes nothing that is already drawn.
	 */
	public void setMapStep(MapStep report) {
		this.mReport = report;
		viewRecord = true;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater.inflate(
				R.layout.amap_luckwalk_record, container, false);
		TextView tv_topic = (TextView) v.findViewById(R.id.app_topic);
		tv_topic.setText(getResources().getString(R.string.route_tracking_start_btn));
		
		mMapView = (MapView) v.findViewById(R.id.map);
		// The map view needs onCreate with the saved state before getMap is used in init.
		mMapView.onCreate(savedInstanceState);// 必须要写
		
		final View landMarkerTree = inflater.inflate(R.layout.amap_landmark_tree, null);
		// The landmark layout is drawn to a bitmap once here, so init can use it as a marker icon.
		final Bitmap bm = MyUtilities.getViewBitmap(landMarkerTree);
		mlandMarkBD = BitmapDescriptorFactory.fromBitmap(bm);
		/********************** load data from db **********************/
        //query the db
		dao = new SqliteDAO(getActivity());


        if (dao!= null){
            // The database is opened only for these reads and closed again at once.
            // deleteRouteTracking reopens it the same way.
            dao.open();
            if(mReport == null){
                mReport = dao.getLatestEventSummary();
            }
    		// The record id is narrowed to int for the queries. If no summary exists, mReport
    		// stays null here.
    		mRoutList = dao.getAllEventPoints((int) mReport.getId());
    		tree = dao.getEventTree((int) mReport.getId());
    		
    		
    		if(mRoutList.size() == 0){
    			Log.e("NULL List", "NO DATA");
    		}
            dao.close();
        }
		

		/********************** load data from db **********************/
		
		TextView view1 = (TextView) v.findViewById(R.id.app_topic);
		TextView view2 = (TextView) v.findViewById(R.id.app_topic2);
		
		TextView tv_step = (TextView) v.findViewById(R.id.tv_step);
		TextView tv_time = (TextView) v.findViewById(R.id.tv_time);
		TextView tv_distance = (TextView) v.findViewById(R.id.tv_distance);
		
		TextView tv_share_step = (TextView) v.findViewById(R.id.tv_share_step);
		TextView tv_share_distance = (TextView) v.findViewById(R.id.tv_share_distance);
		TextView tv_share_time = (TextView) v.findViewById(R.id.tv_share_time);
		
		tv_step.setText(mReport.getSteps() + "");
		tv_share_step.setText(mReport.getSteps() + "");
		
		// getHour is treated as a count of seconds: 125 gives min 2 and second 5.
		int  min = (int) (mReport.getHour() / 60);
		int  second = (int) (mReport.getHour() % 60);
		tv_time.setText(getString(R.string.amap_time_value, min, second));
		tv_share_time.setText(getString(R.string.amap_time_value, min, second));

		// Two decimals, so a distance of 1.234 is shown as "1.23". The share labels get the same
		// values for the snapshot.
		tv_distance.setText(String.format("%.2f", mReport.getKilometer()));
		tv_share_distance.setText(String.format("%.2f", mReport.getKilometer()));
		
		
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = sdf.parse(mReport.getDate());
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int year = calendar.get(Calendar.YEAR);
		int month = calendar.get(Calendar.MONTH)+1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		// init must run after the database load, because it draws from mRoutList, tree and the map
		// view created above.
		init(inflater);
		
		ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Does nothing when the back stack is empty. A record opened through setMapStep
				// pops one entry. Otherwise the stack is popped back through the entry named
				// "toRT", inclusive.
				if(getActivity().getFragmentManager().getBackStackEntryCount() > 0)
				{
					if(!viewRecord){
						getActivity().getFragmentManager().popBackStack("toRT", FragmentManager.POP_BACK_STACK_INCLUSIVE);                        
					}else{
						getActivity().getFragmentManager().popBackStack();
					}
				}
				
			}
		});
		
		ImageButton btn_share = (ImageButton) v.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				// Sharing is offered only with a network connection. Without one, the tap does
				// nothing.
				if(NetworkManager.checkInternetConnected(getActivity())){
					Bundle  budle = new Bundle();
					boolean written = captureShareImage();
					budle.putString("share_message_string", getString(R.string.route_tracking_luckwalk_share_msg_group));
					budle.putInt("share_image_path", R.drawable.share_heha_icon);
					File mFile1 = Environment.getExternalStorageDirectory();   
					String fileName = "walking.jpg";
					String sdPath = mFile1.getAbsolutePath().toString()+ "/" +  fileName; 
					// The file path is added only when the snapshot was written and the file
					// exists. The action sheet still opens without it, carrying the message and
					// drawable id.
					if (written && new File(sdPath).exists())
						budle.putString("share_file_path",sdPath);
					MyUtilities.showActionSheet(getActivity(), Amap_route_tracking_record.this, budle, 2);
				}
			}
		});
		return v;
	}

	/**
	 * init amap
	 */
	private void init(LayoutInflater inflater) {

		if (aMap == null) {
			aMap = mMapView.getMap();
		}
		


		/*************Zoom Level **************/
		aMap.moveCamera(CameraUpdateFactory.zoomTo(19));

		aMap.setMyLocationEnabled(true);
		UiSettings ui = aMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);

		MapLocation latlng = null;
		
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.dot_top);
		
		// Each point after the first is joined to the previous one by a separate two-point line.
		// The first point instead gets the dot_top marker.
		for(MapLocation point : mRoutList){
			
			//add line and point
			if(latlng != null){
				double startLati = latlng.getLatitude();
				double startLong = latlng.getLongitude();
				// The first variable holds the latitude and the second the longitude, which is the
				// order LatLng expects.
				double last_Longitude = point.getLatitude();
				double last_Lantitude = point.getLongitude();
				
				float DIS = AMapUtils.calculateLineDistance(new LatLng(startLati, startLong), new LatLng(last_Longitude, last_Lantitude));
				
				LatLng bjLatLng = new LatLng(startLati, startLong);
				LatLng shLatLng = new LatLng(last_Longitude, last_Lantitude);
			
				// calculateLineDistance returns metres. Points 40 m apart are joined; a 150 m jump
				// is left as a gap, so no line is drawn across it.
				if(DIS < 100){
					PolylineOptions p = new PolylineOptions();
					p.add(bjLatLng);
					p.add(shLatLng);
					p.color(getResources().getColor(R.color.amap_route));
					p.geodesic(false);
					aMap.addPolyline(p);
				}
				
			}else{
				
				double last_Longitude = point.getLatitude();
				double last_Lantitude = point.getLongitude();
				
				aMap.addMarker(new MarkerOptions()
				.anchor(0.5f, 0.5f)
				.position(new LatLng(last_Longitude, last_Lantitude))
				.icon(icon));
			}
			latlng = point;
		}

		// no recorded points: nothing to mark
		if(latlng == null)
			return;
		
		// The last point gets the dot_bottom marker. With a single point, both end markers share
		// one position.
		aMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 0.5f)
		.position(new LatLng(latlng.getLatitude(), latlng.getLongitude()))
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bottom)));
		
		
		Log.e("Marker", String.valueOf(tree.latitude) + "  " + tree.longitude);
		aMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 0.5f)
		.position(tree)
		.icon(mlandMarkBD));

		// Under the landmark, a drawable is laid over the map, 100 by 100 and centred on the tree
		// position, with transparency 0.1.
		aMap.addGroundOverlay(new GroundOverlayOptions()
		.anchor(0.5f, 0.5f)
		.transparency((float) 0.1f)
        .image(BitmapDescriptorFactory.fromResource(R.drawable.shape_under_tree))
        .position(tree,100,100));
		
		// Avatar marker at the last point, anchored at its bottom centre so it sits above the
		// spot. It shows the default icon until the avatar loads.
		final Marker mCMarker = aMap.addMarker(new MarkerOptions()
		.anchor(0.5f, 1.0f)
		.position(new LatLng(latlng.getLatitude(), latlng.getLongitude())));

		if(mMarkerView == null)
			mMarkerView = inflater.inflate(R.layout.amap_current_location, null);
		
        final SharedPreferences sharedPref = getActivity().getSharedPreferences(login.SHARE_PREF_KEY, 0);
		final CircleImageView pic = (CircleImageView) mMarkerView.findViewById(R.id.profilePic);
		// The URL comes from shared preferences, with an empty string when none is stored. On
		// failure or cancel, the marker keeps its default icon.
		ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""), pic, new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
			}
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// The whole marker layout, now holding the loaded avatar, is redrawn to a bitmap
				// and set on the marker kept above.
				Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
				BitmapDescriptor mBD = BitmapDescriptorFactory.fromBitmap(bm);
				mCMarker.setIcon(mBD);
			}
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
			}
		});

		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(latlng.getLatitude(), latlng.getLongitude())));

	}


	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers the fragment being destroyed before onCreateView created the map
		// view.
		if (mMapView != null)
			mMapView.onDestroy();
	}
	
	/**
	 * routeId is sent to the server as buId. The local row deleted on success is taken from
	 * mReport's id, not from routeId.
	 */
	public void deleteRouteTracking(String routeId) {
		AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(getActivity());
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", GsonConstant.Device + "");
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);

		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);
		params.put("buId", routeId);
		data.setParams(params);
		
		Log.e("UserId", "delete route tracking request");

		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				Log.e("server get Route Tracking response", response.toString());
				Gson g = new Gson();
				// An error code of 0 means success. Only then is the local record removed and the
				// fragment popped off the back stack. Other codes, and network errors, are only
				// logged.
				Amap_GsonMode_DeleteRouteTracking j  = g.fromJson(response.toString(), Amap_GsonMode_DeleteRouteTracking.class);
				
				Log.d("response parse error", j.getErrorCode() + "  ");
				if (j.getErrorCode() == 0) {
					if(dao!= null){
						dao.open();

						dao.deleteRecord((int) mReport.getId());
						
						dao.close();
						getActivity().getFragmentManager().popBackStack();
					}
			        
				}else{
					Log.e("error code", j.getErrorCode() + "");
					Log.e("error msg",  j.getErrorMessage());
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {

				Log.e("ERROR", "" + error);
			}
		});

		// The request is sent only after the parameters and listener are set, so the response
		// always reaches the listener above.
		data.getAPIData();
	}
	 /**
	  * Swaps the info and ground views for their share variants, snapshots the fragment view to
	  * walking.jpg, then restores the normal views. Returns whether the file was written.
	  */
	 public boolean captureShareImage(){
		
        View cta = v.findViewById(R.id.navgationbar);
        View ctaS = v.findViewById(R.id.share_navgationbar);

        View vU = v.findViewById(R.id.infoContainer);
        View vSU = v.findViewById(R.id.share_infoContainer);

        View vG = v.findViewById(R.id.ground);
        View vSG = v.findViewById(R.id.share_ground);

        // The normal info and ground views are hidden and their share versions shown, so the
        // snapshot contains the share layout.
        vU.setVisibility(View.INVISIBLE);
        vSU.setVisibility(View.VISIBLE);
        		
        vG.setVisibility(View.INVISIBLE);
        vSG.setVisibility(View.VISIBLE);
        
        v.setDrawingCacheEnabled(true);   
        v.buildDrawingCache(true);   
        // The bitmaps are made from the drawing cache before caching is turned off again on the
        // next lines.
        Bitmap bitMap_full = Bitmap.createBitmap(this.getView().getDrawingCache()); 
        Bitmap bitMap = Bitmap.createBitmap(bitMap_full,0,0,bitMap_full.getWidth(),bitMap_full.getHeight()) ;
        v.setDrawingCacheEnabled(false);
        Canvas c =new Canvas(bitMap);   
        File mFile1 = Environment.getExternalStorageDirectory();   
        
        String fileName = "walking.jpg";
        File mFile2 = new File(mFile1, fileName);  
        
            FileOutputStream outStream = null;   
            boolean written = false;
            try {   
                outStream = new FileOutputStream(mFile2);    
			    c.drawBitmap(bitMap, 0, 0, null);
			       
                // JPEG at quality 100. written takes the result of compress, so a failed encode
                // also returns false.
                written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);         
				outStream.flush();   
                outStream.close();   
                   
            } catch (FileNotFoundException e) {   
                e.printStackTrace();   
                // A partly written file is removed when opening or writing fails, and written
                // stays false.
                mFile2.delete();
            } catch (IOException e) {   
                e.printStackTrace();   
                mFile2.delete();
            } finally {
                if (outStream != null) {
                    try {
                        // The stream is closed again here, so it is also closed when an exception
                        // skipped the close above.
                        outStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            
            // The normal views are restored whatever the outcome, so the screen returns to its
            // usual layout after the capture.
            vU.setVisibility(View.VISIBLE);
            vSU.setVisibility(View.INVISIBLE);
            
            vG.setVisibility(View.VISIBLE);
            vSG.setVisibility(View.INVISIBLE);
    
            return written;
	}
}
