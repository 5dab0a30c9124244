/*
 * Shows one finished walk: a MapStep summary given through setMapStep and its point list given
 * through setMapLocation, both of which must be set before the view is created. onCreateView fills
 * the summary fields and the end-time title, then init draws the route on an AMap 2D map and
 * places start, end and avatar markers. The delete button asks for confirmation, calls the server
 * through deleteRouteTracking, then updates the local SQLite copy before leaving the screen. The
 * share button renders a share variant of the layout into walking.jpg and passes it to the action
 * sheet. The fragment forwards its lifecycle callbacks to the MapView.
 */
package com.elbetra.amap;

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
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Amap_view_pass_record extends BaseFragment  {
	private MapView mMapView= null;
	private AMap aMap=null;
	/**
	 * Supplied by the caller before onCreateView; onCreateView, init, the delete callbacks and the
	 * share title all read it without a null check.
	 */
	private MapStep mReport = null;
	/**
	 * Points to draw in list order; init needs at least one, because the end markers and the
	 * camera use the last point.
	 */
	private List<MapLocation> mRoutList = null;
	private SqliteDAO dao = null;
	/**
	 * Inflated once and reused; once the avatar has loaded, a bitmap of this layout becomes the
	 * icon of the top marker.
	 */
	private View mMarkerView = null;
	/**
	 * Root of the inflated layout, kept so captureShareImage can swap its child views and snapshot
	 * it.
	 */
	private View v = null;
	
	@Override
	public void onResume() {
		super.onResume();
		// MapView only works if the host forwards its lifecycle to it; onCreate, onResume, onPause
		// and onDestroy are each relayed.
		mMapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mMapView.onPause();
	}
	
	public void setMapStep(MapStep report){
		mReport = report;
	}
	public void setMapLocation(List<MapLocation> location){
		mRoutList = location;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.amap_layout_record, container, false);

		mMapView = (MapView) v.findViewById(R.id.map);
	
		// 创建地图
		mMapView.onCreate(savedInstanceState);

		//init sqlite database
		dao = new SqliteDAO(getActivity());
		
		
		
		//set up value on earth view, display value on infoContainer
		TextView title = (TextView)v.findViewById(R.id.app_topic);
		TextView title2 = (TextView)v.findViewById(R.id.app_topic2);
		TextView tv_step = (TextView)v.findViewById(R.id.tv_step);
		TextView tv_time = (TextView)v.findViewById(R.id.tv_time);
		TextView tv_distance = (TextView)v.findViewById(R.id.tv_distance);
		TextView tv_share_step = (TextView)v.findViewById(R.id.tv_share_step);
		TextView tv_share_distance = (TextView)v.findViewById(R.id.tv_share_distance);
		TextView tv_share_time = (TextView)v.findViewById(R.id.tv_share_time);

		// The main and share panels get the same values, so the snapshot in captureShareImage
		// shows the same numbers as the screen.
		tv_step.setText(""+mReport.getSteps());
		tv_share_step.setText(""+mReport.getSteps());
		// getHour is read as a number of seconds: 135 splits into 2 minutes and 15 seconds.
		int min = (int)(mReport.getHour() / 60);
		int second = (int)(mReport.getHour() % 60);
		tv_time.setText(getString(R.string.amap_time_value, min, second));
		tv_share_time.setText(getString(R.string.amap_time_value, min, second));
		tv_distance.setText(String.format("%.2f",mReport.getKilometer()));
		tv_share_distance.setText(String.format("%.2f",mReport.getKilometer()));
		
		// The title shows when the walk ended: the start parsed from getDate plus the whole
		// minutes of getHour, so a start at 08:10 with 135 seconds shows 08:12. If parsing fails,
		// the calendar keeps the current time and the minutes are still added.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		Calendar calendar = Calendar.getInstance();
		try {
			Date date = sdf.parse(mReport.getDate());
			calendar.setTime(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		int minUse=(int)(mReport.getHour()/60);
		calendar.add(Calendar.MINUTE,(int) minUse);
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, hence the +1.
		int month = calendar.get(Calendar.MONTH) +1;
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minutes = calendar.get(Calendar.MINUTE);
		title.setText(getString(R.string.amap_date, year, month, day, hour, minutes));
		title2.setText(getString(R.string.amap_date, year, month, day, hour, minutes));
		// Runs after mMapView.onCreate, so getMap inside init has a created map.
		init(inflater);	
		//init on click event
		ImageView btn_back = (ImageView)v.findViewById(R.id.btn_back);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().getFragmentManager().popBackStack();
			}
		});
		
		ImageButton btn_delete = (ImageButton)v.findViewById(R.id.btn_delete);
		btn_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//Call Alert Dialog, do you really want to delete data
				AlertDialog.Builder MyAlertDialog = new AlertDialog.Builder(getActivity());
				MyAlertDialog.setMessage(R.string.amap_confirm_delete);
				MyAlertDialog.setPositiveButton(R.string.amap_delete, new DialogInterface.OnClickListener() {
		
		           public void onClick(DialogInterface dialog, int which) { 
						// Only the positive button deletes; the negative button just dismisses the
						// dialog.
						deleteRouteTracking(String.valueOf(mReport.getId()));
		           }});
				
				MyAlertDialog.setNegativeButton(R.string.amap_cancel, new DialogInterface.OnClickListener() {
		
		            public void onClick(DialogInterface dialog, int which) { 
		
		            }});
		    
				
				// Not cancelable, so back or an outside tap cannot close it; only one of the two
				// buttons can.
				MyAlertDialog.setCancelable(false);
				MyAlertDialog.show();
			
			}
		});
		
		ImageButton btn_share = (ImageButton)v.findViewById(R.id.btn_share);
		btn_share.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// With no connection, the share does nothing and shows nothing.
				if(!NetworkManager.checkInternetConnected(getActivity()))
					return;
				
				Bundle budle = new Bundle();
				
				//detect the screen and get bitmap and save into sdcard
				boolean written = captureShareImage();
				
				budle.putString("share_message_string", getString(R.string.share_walk_content));
				budle.putInt("share_image_path", R.drawable.share_heha_icon);
				
				File mFile1 = Environment.getExternalStorageDirectory();
			    String fileName = "walking.jpg";
			    // Same path that captureShareImage writes. The path is added only when the write
			    // succeeded and the file exists; otherwise the action sheet gets only the message
			    // and the icon resource.
			    String sdPath = mFile1.getAbsolutePath().toString() + "/" + fileName;
				
			    if (written && new File(sdPath).exists())
			    	budle.putString("share_file_path", sdPath);
			
				MyUtilities.showActionSheet(getActivity(),Amap_view_pass_record.this, budle,2);
			}
		});
		return v;
	}
	
	private void init(LayoutInflater inflater) {
		// The map is fetched once and reused by later calls.
		if (aMap == null) {
			aMap = mMapView.getMap();			
		}
		//设置缩放级别为最大
		aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
		// 显示我的位置
		aMap.setMyLocationEnabled(true);
		UiSettings ui  = aMap.getUiSettings();
		ui.setMyLocationButtonEnabled(false);
		ui.setZoomControlsEnabled(false);
		BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.dot_top);
		// Holds the point before the current one; after the loop it holds the last point.
		MapLocation previous = null;
		//画出自己的路径
		for (MapLocation point : mRoutList) {		
			//如果不等于第一个开始点，画一条线，
			if(previous != null)
			{
				double prelat = previous.getLatitude();
				double prelng = previous.getLongitude();
				
				double lat = point.getLatitude();
				double lng = point.getLongitude();
				//如果线之间的距离小于100米，就画，不然就不画了（漂移点）
				float length = AMapUtils.calculateLineDistance(new LatLng(prelat, prelng), new LatLng(lat, lng));		

				LatLng start = new LatLng(prelat, prelng);
				LatLng dest = new LatLng(lat, lng);
				
				if(length < 100){
					
					PolylineOptions p = new PolylineOptions();
					p.add(start);
					p.add(dest);
					//设置路径颜色
					p.color(getResources().getColor(R.color.amap_route));		
					//两点间连线是否为大地线类型
					p.geodesic(false);
					//添加路径
					aMap.addPolyline(p);
				}
			}else{
				//开始点的标记
				double lat = point.getLatitude();
				double lng = point.getLongitude();
				// Only the first point, when previous is still null, gets the dot_top marker.
				aMap.addMarker(new MarkerOptions()
				.anchor(0.5f,0.5f)
				.position(new LatLng(lat,lng))
				.icon(icon));
			}
			previous = point;
		}		
		
		//设置最后一地点的图标，并把地图放到最后一个点
		aMap.addMarker(new MarkerOptions()
		.anchor(0.5f,0.5f)
		.position(new LatLng(previous.getLatitude(),previous.getLongitude()))
		.icon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bottom)));
		// 显示用户位置在地图最顶端
		final Marker mCMarker = aMap.addMarker(new MarkerOptions()
		.anchor(0.5f,1.0f)
		.position(new LatLng(previous.getLatitude(),previous.getLongitude())));
		// Anchor (0.5, 1.0) puts the bottom centre of the avatar marker on the last point, so it
		// sits above the dot_bottom marker at the same position.
		if(mMarkerView == null)
			mMarkerView = inflater.inflate(R.layout.amap_current_location, null);	
		// The avatar URL comes from the userIcon preference and defaults to an empty string.
		SharedPreferences sharedPref = getActivity().getSharedPreferences(
				login.SHARE_PREF_KEY, Context.MODE_PRIVATE);
		CircleImageView pic = (CircleImageView) mMarkerView.findViewById(R.id.profilePic);
		//加载用户头像，加载完成后设为标记图标
		ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""),pic,new ImageLoadingListener(){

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
				// Snapshots the whole marker layout after the avatar has been drawn into it. On
				// failure or cancel the marker keeps its default icon.
				Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
				BitmapDescriptor mBD = BitmapDescriptorFactory.fromBitmap(bm);
				mCMarker.setIcon(mBD);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
	    });
		
		// Centres on the last point at the zoom level 19 set at the start of init.
		aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(previous.getLatitude(),previous.getLongitude())));

	}
	

	@Override
	public void onDestroy() {
		// Guarded in case onCreateView never ran.
		if (mMapView != null)
			mMapView.onDestroy();
		super.onDestroy();	
	}
	/**
	 * Sends the delete request for routeId. On errorCode 0 the local record is removed; on a
	 * server error code or a network error it is only marked through deleteFlag. Whenever the DAO
	 * exists and the fragment is still attached, the screen is then popped.
	 */
	public void deleteRouteTracking(String routeId) {
		AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(getActivity());

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("lang", GsonConstant.Language);
		params.put("device", "" + GsonConstant.Device);
		params.put("deviceVerNum", GsonConstant.DeviceVerNum);
		params.put("userId", ApplicationController.userID);
		params.put("session", ApplicationController.userSession);
		// buId carries the route id taken from mReport.getId().
		params.put("buId", routeId);
		data.setParams(params);
		 Log.e("UserId", ""+ApplicationController.userID);
		 
		data.setApiDataResponeInterface(new APIDataResponeInterface() {

			@Override
			public void onResponse(String response) {
				 Log.e("server get Route Tracking response",  response.toString());
				 Gson g = new Gson();	
				 Amap_GsonMode_DeleteRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_DeleteRouteTracking.class);
				 Log.d("response parse error",j.getErrorCode()+"  ");
					
				// Only errorCode 0 counts as success.
				if(j.getErrorCode() == 0)	
				{	
					if(dao != null)
					{		//update sqlite
							// Each DAO call is wrapped in its own open and close.
							dao.open();
							dao.deleteRecord((int)mReport.getId());
							dao.close();
							
							//get back to amapfragment
							if (getActivity() != null)
								getActivity().getFragmentManager().popBackStack();
					}
				}else{
					Log.e("error code", "" + j.getErrorCode());
            		Log.e("error msg", j.getErrorMessage());
            		
					// The record stays in the local database and is only marked through
					// deleteFlag.
					if(dao != null)
					{
						dao.open();
						dao.deleteFlag((int)mReport.getId());
						dao.close();
						if (getActivity() != null)
							getActivity().getFragmentManager().popBackStack();
					}
				}
			}

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("ERROR", "" + error);
				
				// A network failure is handled the same way as a server error code: mark through
				// deleteFlag, then leave the screen.
				if(dao != null)
				{
					dao.open();
					dao.deleteFlag((int)mReport.getId());
					dao.close();
					if (getActivity() != null)
						getActivity().getFragmentManager().popBackStack();
				}				
			}
		});
		
		// The outcome comes back through the interface set above.
		data.getAPIData();	
	}
	
	  /**
	   * Swaps the on-screen info and ground views for their share versions, snapshots the root
	   * view into walking.jpg, then swaps them back. The existing file is overwritten on each
	   * share. Returns whether the file was written.
	   */
	  public boolean captureShareImage(){
		  v.findViewById(R.id.navgationbar);
		  v.findViewById(R.id.share_navgationbar);
		  View vU = v.findViewById(R.id.infoContainer);
		  View vSU = v.findViewById(R.id.share_infoContainer);
		  View vG = v.findViewById(R.id.ground);
		  View vSG = v.findViewById(R.id.share_ground);
		  // Hides the on-screen panels and shows the share panels so the snapshot holds the share
		  // layout.
		  vU.setVisibility(View.INVISIBLE);
		  vSU.setVisibility(View.VISIBLE);
		  vG.setVisibility(View.INVISIBLE);
		  vSG.setVisibility(View.VISIBLE);
				// 根据设计好的view,来创建一个Bitmap对象。
	
				  v.setDrawingCacheEnabled(true);
		  		  v.buildDrawingCache(true);
		  		  // getView() is the same root v. The cache bitmap is copied before
		  		  // setDrawingCacheEnabled(false), because disabling the cache discards its
		  		  // bitmap.
		  		  Bitmap bitMap_full = Bitmap.createBitmap(getView().getDrawingCache());
				// 根据width和height来创建一个Bitmap对象。
				  Bitmap bitMap = Bitmap.createBitmap(bitMap_full, 0, 0,
						  bitMap_full.getWidth(),
						  bitMap_full.getHeight());
				// 关闭捕获cache。
				v.setDrawingCacheEnabled(false);
				Canvas mCanvas = new Canvas(bitMap);
				
				File mFile1 = Environment.getExternalStorageDirectory();
				
			    String fileName = "walking.jpg";
			    
			    File mFile2 = new File(mFile1, fileName);
				FileOutputStream fileOutputStream = null;
				boolean written = false;
				
				try {
					// Opening the stream truncates any earlier walking.jpg.
					fileOutputStream = new FileOutputStream(mFile2);
					
					mCanvas.drawBitmap(bitMap, 0, 0, null);
					// JPEG at quality 100. A failed write removes the file, and the restore below
					// still runs.
					written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100,
							fileOutputStream);
					fileOutputStream.flush();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
					mFile2.delete();
				} catch (IOException e) {
					e.printStackTrace();
					mFile2.delete();
				} finally {
					if (fileOutputStream != null) {
						try {
							fileOutputStream.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
				
		  
		  // Restores the on-screen panels whether or not the write succeeded.
		  vU.setVisibility(View.VISIBLE);
		  vSU.setVisibility(View.INVISIBLE);
		  vG.setVisibility(View.VISIBLE);
		  vSG.setVisibility(View.INVISIBLE);
		  return written;
	}
}
