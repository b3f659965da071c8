/*
 * Shows a location on an embedded map above a title. Construction fetches the app's map manager
 * and binds the inflated children. showLocation stores coordinates, creates the map view on first
 * use and builds a fresh marker image. When the map reports it has loaded, a marker is added at
 * the stored coordinates and the camera moves there. The view takes no touch input of its own.
 */
package com.mibetro.midrive.app.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.mibetro.midrive.app.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.model.GeoPoint;

import listener.MapListener;
import map.view.MapViewAdapter;
import map.view.TrackingCallback;

public class MapScrollView extends RelativeLayout implements MapListener {
    private TextView titleView;
    ImageView locationIv;
    private TextView addressView;
    private View mapFrame;
    private MapViewAdapter mapView;
    private IMapManager mapManager;
    private Context context;
    private TrackingCallback geocodeManager;
    /**
     * Read by onMapLoaded, so the marker uses the coordinates from the latest showLocation call.
     */
    double latitude;
    double longitude;

    public MapScrollView(Context context) {
        super(context);
        init(context);
    }

    /**
     * Managers are fetched before inflation. Child views are bound right after inflation.
     */
    private void init(Context context) {
        this.context = context;
        mapManager = BaseApplication.fromContext(context).getMapManager();
        geocodeManager = mapManager.getGeocodeManager(context);
        LayoutInflater.from(context).inflate(R.layout.media_location, this);
        titleView = findViewById(R.id.title);
        addressView = findViewById(R.id.address);
        mapFrame = findViewById(R.id.map_frame);
    }

    /**
     * Needs the child views to be bound, since titleView is used first. The map view is created
     * and attached only once. Later calls just store new coordinates and a new marker view for
     * onMapLoaded.
     */
    public void showLocation(FragmentManager supportFragmentManager, double latitude, double longitude) {
        titleView.setText(context.getString(R.string.wheel_path));
        this.latitude = latitude;
        this.longitude = longitude;
        if(mapView == null) {
            mapView = mapManager.getMapView(context, 3);
            supportFragmentManager.beginTransaction().replace(R.id.map_frame, mapView).commit();
            // Registering this view here passes it to the map as its MapListener.
            mapView.setClickListener(this);
        }
        locationIv = new ImageView(context);
        locationIv.setImageResource(R.mipmap.ic_map_location);
    }

    @Override
    public void onMapLoaded() {
        // Needs showLocation to have run first, because mapView and locationIv are set there.
        mapView.addCustomMarker("img_pis", true, new GeoPoint(latitude, longitude), locationIv, 3, 0, 0.5f, 0.5f);
        mapView.moveCameraTo(latitude, longitude, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }



    /**
     * Does nothing until the title view has been bound.
     */
    public void setTitle(String title) {
        if(titleView != null) {
            titleView.setText(title);
        }
    }

    public MapScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MapScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
}
