package com.mibetro.midrive.app.map;

import android.content.Context;

import com.mibetro.midrive.app.map.location.LocationTracker;
import com.mibetro.midrive.app.map.view.DMapFragment;
import com.mibetro.midrive.app.map.view.MapViewFragment;
import com.mibetro.midrive.app.map.view.WheelPathMapFragment;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.model.LatLng;

import map.view.MapQueryListener;
import map.view.MapViewAdapter;
import map.view.MapViewBase;
import map.view.OverlayRenderer;
import map.view.TrackingCallback;

/**
 * Hands out the Mapbox-backed map parts. The singleton stores only the application context.
 */
public class MapManager implements IMapManager {
    private static MapManager sInstance;
    private Context mContext;

    public MapManager(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public MapViewAdapter getMapView(Context context, int fragType) {
        // Only fragType 3 yields a MapViewFragment. Every other value, including unknown ones,
        // gets a WheelPathMapFragment.
        if (fragType == 3) {
            return new MapViewFragment();
        }
        return new WheelPathMapFragment();
    }

    @Override
    public MapViewAdapter getRouteMapView(Context context) {
        return null;
    }

    @Override
    public LatLng fromGpsToAmap(Context context, double lat, double lng) {
        return null;
    }

    @Override
    public LatLng fromGpsToBDmap(Context context, double lat, double lng) {
        return null;
    }

    public static synchronized MapManager getInstance(Context context) {
        if (sInstance == null){
            sInstance = new MapManager(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public MapViewBase getDMapView(Context context) {
        // A new fragment is created on every call; nothing is cached.
        return new DMapFragment();
    }

    @Override
    public TrackingCallback getGeocodeManager(Context context) {
        // Every caller shares the same geocoder instance.
        return MapBoxGeocodeManager.getInstance(context);
    }

    @Override
    public OverlayRenderer getLocationManager(Context context) {
        return LocationTracker.getInstance();
    }

    @Override
    public MapQueryListener getPoiManager(Context context) {
        return PoiSearcher.getInstance(context);
    }
}
