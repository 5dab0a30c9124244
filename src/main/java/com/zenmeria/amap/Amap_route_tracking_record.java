/*
 * Shows one recorded walk: it loads the walk's summary, track points and a landmark position from
 * the local SQLite store, fills the step, time and distance labels, and draws the route on an AMap
 * 2D map with start, end, landmark and user-avatar markers. onCreateView reads the data through
 * the DAO and then calls init, which draws from mRoutList, tree and mReport. If setMapStep runs
 * before the view is created, that record is shown; otherwise the newest stored one is. Sharing
 * renders the screen to a JPEG on external storage, and deleteRouteTracking removes the record on
 * the server and then locally.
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
import com.zenmeria.Community.GsonModel.GsonConstant;
import com.zenmeria.IDT_Wristband.CGAConstant;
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class Amap_route_tracking_record extends BaseFragment{
    private MapView mMapView = null;
    //地图控制器
    private AMap aMap;
    /**
     * Track points of the shown record, loaded in onCreateView; init draws them in list order.
     */
    private List<MapLocation> mRoutList=new ArrayList<MapLocation>();
    /**
     * Summary of the shown record; stays null until setMapStep or onCreateView sets it, and its id
     * keys the point, landmark and delete queries.
     */
    private MapStep mReport=null;
    /**
     * True only when the record came through setMapStep; it picks how the back button pops the
     * back stack.
     */
    private boolean viewRecord=false;
    private SqliteDAO dao = null;
    /**
     * Landmark position read by getEventTree; init places the landmark marker and ground overlay
     * here once at least one point exists.
     */
    private LatLng tree;
    /**
     * Avatar marker layout, inflated once and reused as the source drawn into the marker icon.
     */
    private View mMarkerView=null;
    private BitmapDescriptor mlandMarkBD=null;

    /**
     * Forwards the fragment lifecycle to MapView, as the AMap SDK requires for the map to resume
     * and pause rendering.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        mMapView.onResume();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        mMapView.onPause();
    }
    /**
     * Takes effect only if called before onCreateView, since onCreateView loads the newest summary
     * only when mReport is still null.
     */
    public void setMapStep(MapStep report)
    {
        mReport=report;
        viewRecord=true;
    }
    /**
     * Root layout kept so captureShareImage can find and toggle the share views.
     */
    private View v = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v=inflater.inflate(R.layout.amap_luckwalk_record, container,false);
        TextView tv_topic = (TextView) v.findViewById(R.id.app_topic);
        tv_topic.setText(getResources().getString(R.string.route_tracking_start_btn));
        mMapView= (MapView)v.findViewById(R.id.map);
        // MapView must receive onCreate with the saved state before init calls getMap.
        mMapView.onCreate(savedInstanceState);
        View landMarkerTree=inflater.inflate(R.layout.amap_landmark_tree,null);
        // Markers take bitmap icons, so the landmark layout is rendered to a bitmap once here and
        // reused by init.
        Bitmap bm= MyUtilities.getViewBitmap(landMarkerTree);
        mlandMarkBD= BitmapDescriptorFactory.fromBitmap(bm);
        dao = new SqliteDAO(getActivity());
        if(dao != null){
            dao.open();
            if(mReport==null)
            {
                mReport=dao.getLatestEventSummary();
            }

            // Points and landmark are read while the database is open, and it is closed right
            // after.
            mRoutList=dao.getAllEventPoints((int)mReport.getId());
            tree=dao.getEventTree((int)mReport.getId());
            if(mRoutList.size()==0)
                Logger.log("NO DATA");
            dao.close();

        }

        TextView view1 = (TextView)v.findViewById(R.id.app_topic);
        TextView view2 = (TextView)v.findViewById(R.id.app_topic2);
        TextView tv_step=(TextView)v.findViewById(R.id.tv_step);
        TextView tv_time=(TextView)v.findViewById(R.id.tv_time);
        TextView tv_distance=(TextView)v.findViewById(R.id.tv_distance);
        TextView tv_share_step=(TextView)v.findViewById(R.id.tv_share_step);
        TextView tv_share_distance=(TextView)v.findViewById(R.id.tv_share_distance);
        TextView tv_share_time=(TextView)v.findViewById(R.id.tv_share_time);
        tv_step.setText(mReport.getSteps()+"");
        tv_share_step.setText(mReport.getSteps()+"");

        // The value from getHour is split as a count of seconds: 125 gives 2 minutes and 5
        // seconds.
        int min=(int)(mReport.getHour()/60);
        int second=(int)(mReport.getHour()%60);
        tv_time.setText(getString(R.string.amap_time_value, min, second));
        tv_share_time.setText(getString(R.string.amap_time_value, min, second));

        // Two decimals with the default locale, so 1.236 km shows as 1.24.
        tv_distance.setText(String.format("%.2f",mReport.getKilometer()));
        tv_share_distance.setText(String.format("%.2f",mReport.getKilometer()));

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Calendar calendar = Calendar.getInstance();

        // If the stored date does not match "yyyy-MM-dd HH:mm", the calendar keeps the current
        // time.
        try {
            Date date = sdf.parse(mReport.getDate());
            calendar.setTime(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int date = calendar.get(Calendar.DATE);
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        int minute = calendar.get(Calendar.MINUTE);
        // Runs after the data load above, because drawing reads mRoutList and tree.
        init(inflater);


        ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing happens on an empty back stack; without setMapStep it pops every entry
                // down to and including the one named "toRT", otherwise only the top entry.
                if (getActivity().getFragmentManager().getBackStackEntryCount() > 0) {
                    if(viewRecord==false) {
                        getActivity().getFragmentManager().popBackStack("toRT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
                    }else
                    {
                        getActivity().getFragmentManager().popBackStack();
                    }
                }
            }
        });
        ImageButton btn_share = (ImageButton)v.findViewById(R.id.btn_share);
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sharing needs a connection; the image is captured first, and its path is added
                // only if the write succeeded and the file exists.
                if(NetworkManager.checkInternetConnected(getActivity())){
                    Bundle budle = new Bundle();
                    boolean written = captureShareImage();
                    budle.putString("share_message_string", getString(R.string.route_tracking_luckwalk_share_msg_group));
                    budle.putInt("share_image_path", R.drawable.share_heha_icon);
                    File mFile1 = Environment.getExternalStorageDirectory();
                    String fileName = "walking.jpg" ;

                    // Same location that captureShareImage writes, the external storage root plus
                    // walking.jpg.
                    String sdPath = mFile1.getAbsolutePath().toString() + "/" +fileName;
                    if (written && new File(sdPath).exists())
                        budle.putString("share_file_path", sdPath);
                    MyUtilities.showActionSheet(getActivity(), Amap_route_tracking_record.this, budle, CGAConstant.share_Luckwalk);
                }
            }
        });
        return v;
    }
    private void init(LayoutInflater inflater) {

        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Fixed zoom level 19; the my-location layer is on but its button and the zoom controls
        // are hidden.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(19));
        aMap.setMyLocationEnabled(true);
        UiSettings ui = aMap.getUiSettings();
        ui.setMyLocationButtonEnabled(false);
        ui.setZoomControlsEnabled(false);

        MapLocation prevLoc=null;

        BitmapDescriptor icon=BitmapDescriptorFactory.fromResource(R.drawable.dot_top);
        // The first point gets the dot_top start marker; each later point is joined to the one
        // before it.
        for(MapLocation loc: mRoutList)
        {
            if(prevLoc!=null)
            {
                double latA=prevLoc.getLatitude();
                double lngA=prevLoc.getLongitude();
                double latB=loc.getLatitude();
                double lngB=loc.getLongitude();
                // Straight-line distance in metres; points 30 m apart get a segment, while a 150 m
                // jump leaves a gap in the drawn route.
                float distance=AMapUtils.calculateLineDistance(new LatLng(latA,lngA),new LatLng(latB,lngB));
                LatLng start=new LatLng(latA,lngA);
                LatLng dest=new LatLng(latB,lngB);
                // Skip segments of 100 m or more
                if(distance<100) {
                    PolylineOptions p = new PolylineOptions();
                    p.add(start);
                    p.add(dest);
                    p.color(getResources().getColor(R.color.amap_route));
                    // Segments are drawn straight in the map projection, not as great-circle arcs.
                    p.geodesic(false);
                    aMap.addPolyline(p);
                }
            }else
            {
                double latB=loc.getLatitude();
                double lngB=loc.getLongitude();
                aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(latB,lngB)).icon(icon));
            }
            prevLoc=loc;
        }
        // With no points there is no end marker, landmark, avatar or camera move.
        if(prevLoc==null)
            return;
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(new LatLng(prevLoc.getLatitude(), prevLoc.getLongitude())).icon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bottom)));
        Logger.log(tree.latitude+"  "+tree.longitude);
        aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).position(tree).icon(mlandMarkBD));

        // Shaded ground area centred on the landmark, 100 by 100 metres, with low transparency.
        aMap.addGroundOverlay(new GroundOverlayOptions().anchor(0.5f, 0.5f).transparency(0.1f).image(
                BitmapDescriptorFactory.fromResource(R.drawable.shape_under_tree)).position(tree, 100, 100));

        // Anchored at bottom centre so the pin tip sits on the last point; it shows the default
        // icon until the avatar loads.
        final Marker mCMarker=aMap.addMarker(new MarkerOptions().anchor(0.5f, 1.0f).position(new LatLng(prevLoc.getLatitude(), prevLoc.getLongitude())));
        if(mMarkerView==null)
            mMarkerView=inflater.inflate(R.layout.amap_current_location,null);
        SharedPreferences sharedPref =getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);

        CircleImageView pic=(CircleImageView)mMarkerView.findViewById(R.id.profilePic);
        // Avatar URL comes from the "userIcon" preference, empty by default; only a completed load
        // replaces the marker icon, and failures or cancellation leave the default.
        ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""),pic, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

                // Renders the whole marker layout after the avatar has been placed into it.
                Bitmap bm= MyUtilities.getViewBitmap(mMarkerView);
                BitmapDescriptor mBD=BitmapDescriptorFactory.fromBitmap(bm);
                mCMarker.setIcon(mBD);

            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // Centres the map on the last track point, where the avatar marker sits.
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(prevLoc.getLatitude(), prevLoc.getLongitude())));

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mMapView != null)
            mMapView.onDestroy();
    }

    /**
     * Sends the record id as buId together with language, device, user and session values; the
     * reply arrives asynchronously through the interface below.
     */
    public void deleteRouteTracking(String routeId){
        AmapDeleteRouteTrackingAPI data = new AmapDeleteRouteTrackingAPI(getActivity());
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("lang", PrefsHandler.instance().getAppLanguage());
        params.put("device", ""+GsonConstant.Device);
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
                Amap_GsonMode_DeleteRouteTracking j = g.fromJson(response.toString(), Amap_GsonMode_DeleteRouteTracking.class);
                Logger.log(j.getErrorCode() + "  ");
                // Error code 0 means the server deleted it; only then is the local record removed
                // and the screen closed, while other codes and network errors are only logged.
                if (j.getErrorCode() == 0) {
                    if (dao != null) {
                        dao.open();
                        dao.deleteRecord((int)mReport.getId());
                        dao.close();
                        getActivity().getFragmentManager().popBackStack();
                    }
                } else {
                    Logger.log(j.getErrorCode() + "");
                    Logger.log(j.getErrorMessage());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.log("ERROR");
                Logger.error(error);
            }
        });
        data.getAPIData();
    }

    /**
     * Capture Share Image; returns whether the file was written.
     */
    public boolean captureShareImage(){
        View nav = v.findViewById(R.id.navgationbar);
        View shareNav = v.findViewById(R.id.share_navgationbar);
        View vU = v.findViewById(R.id.infoContainer);
        View vSU = v.findViewById(R.id.share_infoContainer);
        View vG = v.findViewById(R.id.ground);
        View vSG = v.findViewById(R.id.share_ground);
        // Swaps the normal info and ground views for their share variants; INVISIBLE keeps their
        // space so the layout does not shift during capture.
        vU.setVisibility(View.INVISIBLE);
        vSU.setVisibility(View.VISIBLE);
        vG.setVisibility(View.INVISIBLE);
        vSG.setVisibility(View.VISIBLE);

        v.setDrawingCacheEnabled(true);
        v.buildDrawingCache(true);

        // getView returns the root inflated in onCreateView, so this copies the cache that v just
        // built before the cache is disabled.
        Bitmap bitMap_full = Bitmap.createBitmap(getView().getDrawingCache());

        Bitmap bitMap = Bitmap.createBitmap(bitMap_full,
                0,
                0,
                bitMap_full.getWidth(),
                bitMap_full.getHeight()
        );
        v.setDrawingCacheEnabled(false);
        Canvas c = new Canvas(bitMap);
        File mFile1 = Environment.getExternalStorageDirectory();
        String fileName = "walking.jpg" ;
        File mFile2 = new File(mFile1, fileName);
        FileOutputStream outStream = null;
        // Stays false if the stream cannot open or writing throws; in those cases the partial file
        // is deleted.
        boolean written = false;
        try {
            outStream= new FileOutputStream(mFile2);
            c.drawBitmap(bitMap, 0,0, null);
            // Full-quality JPEG; the result of compress decides what the share handler receives.
            written = bitMap.compress(Bitmap.CompressFormat.JPEG, 100, outStream);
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

        // Restores the normal views; this runs even after a failed write, because the catch blocks
        // do not return.
        vU.setVisibility(View.VISIBLE);
        vSU.setVisibility(View.INVISIBLE);
        vG.setVisibility(View.VISIBLE);
        vSG.setVisibility(View.INVISIBLE);

        return written;
    }
}
