/*
 * Shows the user's live position on a 2D AMap map, scatters four tree landmarks around the first
 * location fix, and opens the route-tracking start screen when a tree is tapped. onCreateView
 * inflates the layout, may show a tutorial dialog, renders the tree icon and calls init, which
 * registers this fragment as the map's location source. The map then calls activate, which starts
 * location requests, and each fix goes to onLocationChanged. That method places the trees once,
 * then creates or moves the user's marker. onMarkerClick matches taps against the stored tree
 * markers and swaps in the start fragment.
 */
package com.zenmeria.amap;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.miun.app.BaseFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.amap.api.maps2d.model.Circle;
import com.amap.api.maps2d.model.GroundOverlayOptions;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.zenmeria.IDT_Wristband.CGAConstant;
import com.zenmeria.IDT_Wristband.MainActivity;
import com.zenmeria.IDT_Wristband.MyUtilities;
import com.zenmeria.IDT_Wristband.view.CircleImageView;
import com.ralbero.R;
import com.pelraro.libcore.Logger;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class Amap_route_tracking extends BaseFragment implements LocationSource,
        AMapLocationListener, AMap.OnMarkerClickListener {

    /**
     * Created in activate and destroyed in deactivate; non-null only while location updates are
     * requested.
     */
    private LocationManagerProxy aMapManager;
    /**
     * Callback supplied by the map that draws the built-in location dot; null outside
     * activate/deactivate, which makes onLocationChanged ignore late fixes.
     */
    private OnLocationChangedListener mListener;
    private MapView mMapView;
    private AMap aMap;
    /**
     * The user's own marker, created on the first fix and moved on later ones.
     */
    private Marker mCMarker = null;
    /**
     * Layouts that are never attached to the screen; they are rendered to bitmaps to serve as
     * marker icons.
     */
    private View mMarkerView, landMarkerTree;
    private BitmapDescriptor mBD = null, mlandMarkBD;
    /**
     * Set after the trees have been placed, so only the first fix places them.
     */
    private boolean randTree = false;
    /**
     * Tree markers only; onMarkerClick compares taps against this list to ignore the user's
     * marker.
     */
    private ArrayList<Marker> mMarker = new ArrayList<>();
    private ArrayList<Circle> mCircle = new ArrayList<>();
    /**
     * Most recent fix, handed to the start fragment when a tree is tapped.
     */
    private AMapLocation last = null;

    private View v;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        v = inflater.inflate(R.layout.amap_route_tracking, container, false);

        // The tutorial appears unless the "Not_alert" preference is true; it defaults to false, so
        // a fresh install shows it.
        if (!getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY,
                Context.MODE_PRIVATE).getBoolean("Not_alert", false)) {
            showTutor();
        }

        ((TextView) v.findViewById(R.id.app_topic)).setText(R.string.route_tracking_start_btn);

        mMarkerView = inflater.inflate(R.layout.amap_current_location, null);
        landMarkerTree = inflater.inflate(R.layout.amap_landmark_tree, null);

        mMapView = (MapView) v.findViewById(R.id.map);

        // MapView must receive onCreate before init calls getMap on it.
        mMapView.onCreate(savedInstanceState);

        // The tree bitmap is built before init, so it exists before any fix can arrive and place
        // trees.
        Bitmap bm = MyUtilities.getViewBitmap(landMarkerTree);
        mlandMarkBD = BitmapDescriptorFactory
                .fromBitmap(bm);

        init();

        ImageView btn_back = (ImageView) v.findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Pops the back stack through the "toRT" entry inclusively, removing this fragment
                // and anything pushed above it.
                getActivity().getFragmentManager().popBackStack("toRT", FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        });


        return v;
    }

    public void showTutor() {
        // Removes any existing "dialog" fragment first so that two tutorials never stack.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        // Back-stack entry lets the back key undo the dialog transaction.
        ft.addToBackStack(null);

        // Create and show the dialog.
        DialogFragment newFragment = AmapDialogFragment.newInstance();
        newFragment.show(ft, "dialog");
        // The dialog cannot be dismissed by tapping outside it or pressing back.
        newFragment.setCancelable(false);
    }

    /**
     * MapView needs each lifecycle event forwarded from its hosting fragment.
     */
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

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
    }

    /**
     * Empty callbacks of the platform location-listener interface; fixes arrive through the
     * AMapLocation overload below.
     */
    public void onLocationChanged(Location location) {
    }

    public void onStatusChanged(String s, int i, Bundle bundle) {

    }

    public void onProviderEnabled(String s) {

    }

    public void onProviderDisabled(String s) {

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Skips fixes that arrive after deactivate has cleared the listener.
        if (mListener != null) {
            mListener.onLocationChanged(aLocation); // 显示系统小蓝点
            last = aLocation;
            if (!randTree) {
                // Centres the map on the first fix before placing trees around it.
                aMap.moveCamera(CameraUpdateFactory
                        .changeLatLng(new LatLng(aLocation.getLatitude(),
                                aLocation.getLongitude())));

                randTree = true;
                // Place trees 0.2 km away (earth radius in km) at a random bearing and then every 90 degrees
                double lat1 = Math.toRadians(aLocation.getLatitude()), lon1 = Math.toRadians(aLocation.getLongitude()), d = 0.2, r = 6378.1, lat2, lon2;
                BitmapDescriptorFactory
                        .fromResource(R.drawable.dot_top);
                // Start bearing in degrees; the loop then adds 90 three times, giving four trees
                // at b, b+90, b+180 and b+270.
                double b = Math.random() * 361;
                // Great-circle destination formula with angular distance d/r ≈ 0.2/6378.1 ≈
                // 3.14e-5 rad. For b = 0 (north), lat2 = lat1 + 3.14e-5 rad ≈ lat1 + 0.0018
                // degrees, and lon2 = lon1 because sin(0) = 0.
                lat2 = Math.asin(Math.sin(lat1) * Math.cos(d / r) +
                        Math.cos(lat1) * Math.sin(d / r) * Math.cos(Math.toRadians(b)));
                lon2 = lon1 + Math.atan2(Math.sin(Math.toRadians(b)) * Math.sin(d / r) * Math.cos(lat1),
                        Math.cos(d / r) - Math.sin(lat1) * Math.sin(lat2));
                mMarker.add(aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 0.5f)
                        .position(new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2)))
                        .icon(mlandMarkBD)));
                // A 10%-transparent 100 by 100 ground image is placed under each tree, centred on
                // the same point.
                aMap.addGroundOverlay(new GroundOverlayOptions()
                        .anchor(0.5f, 0.5f)
                        .transparency((float) 0.1)
                        .image(BitmapDescriptorFactory.fromResource(R.drawable.shape_under_tree))
                        .position(new LatLng(Math.toDegrees(lat2), Math.toDegrees(lon2)),
                        100, 100));
                for (int i = 0; i < 3; i++) {
                    b += 90;
                    double lat = Math.asin(Math.sin(lat1) * Math.cos(d / r) +
                            Math.cos(lat1) * Math.sin(d / r) * Math.cos(Math.toRadians(b)));
                    double lon = lon1 + Math.atan2(Math.sin(Math.toRadians(b)) * Math.sin(d / r) * Math.cos(lat1),
                            Math.cos(d / r) - Math.sin(lat1) * Math.sin(lat));

                    mMarker.add(aMap.addMarker(new MarkerOptions()
                            .anchor(0.5f, 0.5f)
                            .position(new LatLng(Math.toDegrees(lat), Math.toDegrees(lon)))
                            .icon(mlandMarkBD)));
                    aMap.addGroundOverlay(new GroundOverlayOptions()
                            .anchor(0.5f, 0.5f)
                            .transparency((float) 0.1)
                            .image(BitmapDescriptorFactory.fromResource(R.drawable.shape_under_tree))
                            .position(new LatLng(Math.toDegrees(lat), Math.toDegrees(lon)),
                                    100, 100));
                }
            }

            if (mCMarker == null) {
                // Bottom-centre anchor puts the pin's tip on the position. Until the profile image
                // loads, the marker uses the default icon.
                mCMarker = aMap.addMarker(new MarkerOptions()
                        .anchor(0.5f, 1.0f)
                        .position(new LatLng(aLocation.getLatitude(), aLocation
                                .getLongitude())));
                SharedPreferences sharedPref = getActivity().getSharedPreferences(CGAConstant.GENERAL_SHARE_PREF_KEY, Context.MODE_PRIVATE);
                CircleImageView pic = (CircleImageView) mMarkerView.findViewById(R.id.profilePic);
                // Loads the stored "userIcon" image into the hidden marker layout. If loading
                // fails or is cancelled, the default icon stays.
                ImageLoader.getInstance().displayImage(sharedPref.getString("userIcon", ""), pic, new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The loaded picture is now inside mMarkerView, so snapshotting the layout
                        // gives an icon that includes it.
                        Bitmap bm = MyUtilities.getViewBitmap(mMarkerView);
                        mBD = BitmapDescriptorFactory
                                .fromBitmap(bm);
                        mCMarker.setIcon(mBD);

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });


            } else {
                mCMarker.setPosition(new LatLng(aLocation.getLatitude(),
                        aLocation.getLongitude()));
            }
        }
    }

    /**
     * 激活定位
     */
    public void activate(OnLocationChangedListener listener) {
        // Called by the map once setMyLocationEnabled(true) is set in init.
        mListener = listener;
        // The null check keeps repeated activations from registering a second request.
        if (aMapManager == null) {
            aMapManager = LocationManagerProxy.getInstance(getActivity());
            // 第一个参数是定位provider，第二个参数时间最短是2000毫秒，第三个参数距离间隔单位是米，第四个参数是定位监听者
            aMapManager.requestLocationData("lbs",
                    2000, 50, this);
        }
    }

    /**
     * 停止定位
     */
    public void deactivate() {
        // Clears the listener first so a fix that is still being delivered is dropped.
        mListener = null;
        if (aMapManager != null) {
            aMapManager.removeUpdates(this);
            aMapManager.destory();
        }
        // Reset to null so a later activate builds a new proxy.
        aMapManager = null;
    }

    /**
     * 自定义系统定位小蓝点
     */
    private void init() {
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // The accuracy circle is made invisible by giving it transparent stroke and fill and zero
        // width.
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.dot_bottom));

        myLocationStyle.strokeColor(Color.TRANSPARENT);// 设置圆形的边框颜色
        myLocationStyle.radiusFillColor(Color.TRANSPARENT);// 设置圆形的填充颜色
        myLocationStyle.strokeWidth(0);// 设置圆形的边框粗细
        aMap.setMyLocationStyle(myLocationStyle);
        // Zoom 18 is fixed, since zoom gestures and buttons are turned off below.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        aMap.setLocationSource(this);// 设置定位监听
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        aMap.setOnMarkerClickListener(this);// add the oClick
        UiSettings mUiSettings = aMap.getUiSettings();
        mUiSettings.setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        mUiSettings.setZoomControlsEnabled(false);// 设置默认缩放按钮是否显示
        mUiSettings.setZoomGesturesEnabled(false);// 设置手势

        // Centres the map on the most recently stored point, if there is one, so the view starts
        // near the user before the first fix.
        SqliteDAO dao = new SqliteDAO(getActivity());
        dao.open();
        MapLocation pPoint = dao.getLatestPoint();
        if (pPoint != null)
            aMap.moveCamera(CameraUpdateFactory
                    .changeLatLng(new LatLng(pPoint.getLatitude(),
                            pPoint.getLongitude())));
    }

    @Override
    public boolean onMarkerClick(Marker selectedMarker) {
        Logger.log(selectedMarker.getPosition().latitude + "  " + selectedMarker.getPosition().longitude + " Here");
        // Only tree markers open the start screen; taps on the user's own marker just get logged.
        for (Marker mark : mMarker) {
            if (selectedMarker.equals(mark)) {
                Logger.log(selectedMarker.toString());
                // The tapped position is shared through a static field for the start fragment to
                // read.
                MyUtilities.mSelectMarker = selectedMarker.getPosition();
                if (!MyUtilities.rtsON) {
                    // A new start fragment is built from the last fix only while rtsON is false.
                    // Both activity classes' static fields get the same kind of fragment, so
                    // either host can use it.
                    MainActivity.mAmap_RTS = new Amap_route_tracking_start(last);
                    com.ralbero.device42.MainActivity.mAmap_RTS = new Amap_route_tracking_start(last);
                }
                // The host activity's type decides which static fragment is added. The current
                // fragment is hidden, not removed, so back returns to it under the "toRTS" entry.
                if (getActivity() instanceof com.ralbero.device42.MainActivity) {
                    getActivity().getFragmentManager().beginTransaction().hide(Amap_route_tracking.this).add(R.id.main_fragment, com.ralbero.device42.MainActivity.mAmap_RTS).addToBackStack("toRTS").commit();
                } else if (getActivity() instanceof MainActivity) {
                    getActivity().getFragmentManager().beginTransaction().hide(Amap_route_tracking.this).add(R.id.main_fragment, MainActivity.mAmap_RTS).addToBackStack("toRTS").commit();
                }
                break;
            }
        }
        // Returning false lets the map also apply its default marker-click handling.
        return false;
    }
}
