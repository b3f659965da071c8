/*
 * Entry point of the map module behind IMapManager: it hands out map fragments, the shared
 * geocoder, location tracker and POI searcher, and converts GPS coordinates. Fragment getters
 * build a new fragment on each call, while the service getters return shared instances.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;

import com.mibetro.midrive.app.map.location.LocationTracker;
import com.mibetro.midrive.app.map.view.DMapFragment;
import com.mibetro.midrive.app.map.view.MapViewFragment;
import com.mibetro.midrive.app.map.view.RouteMapFragment;
import com.mibetro.midrive.app.map.view.WheelPathMapFragment;
import com.mibetro.midrive.base.map.IMapManager;
import com.mibetro.midrive.base.map.model.LatLng;

import map.view.MapQueryListener;
import map.view.MapViewAdapter;
import map.view.MapViewBase;
import map.view.OverlayRenderer;
import map.view.TrackingCallback;

public class MapManager implements IMapManager {
    private static MapManager sInstance;
    private Context mContext;

    public MapManager(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public MapViewAdapter getMapView(Context context, int fragType) {
        if (fragType == 3) {
            return new MapViewFragment();
        }
        return new WheelPathMapFragment();
    }

    @Override
    public MapViewAdapter getRouteMapView(Context context) {
        return new RouteMapFragment();
    }

    /**
     * GPS (WGS-84) to the GCJ-02 coordinates Amap uses; points outside China are left as they are.
     */
    @Override
    public LatLng fromGpsToAmap(Context context, double lat, double lng) {
        // Points outside this latitude/longitude box come back unchanged. For example, lat 48.85,
        // lng 2.35 fails the lng < 72.004 test and is returned as given.
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            return new LatLng(lat, lng);
        }
        double a = 6378245.0;
        double ee = 0.00669342162296594323;
        // The offsets are computed from the point's distance to the reference point lat 35, lng
        // 105.
        double x = lng - 105.0;
        double y = lat - 35.0;
        double dLat = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0
                + (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        double dLng = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x))
                + (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0
                + (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0
                + (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        // Both offsets are scaled into degrees by a radius term that depends on the point's
        // latitude; the longitude term also divides by cos(lat), so its correction grows toward
        // higher latitudes.
        double radLat = lat / 180.0 * Math.PI;
        double magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        return new LatLng(lat + dLat, lng + dLng);
    }

    @Override
    public LatLng fromGpsToBDmap(Context context, double lat, double lng) {
        return null;
    }

    /**
     * Synchronized lazy singleton that keeps the application context of the first caller.
     */
    public static synchronized MapManager getInstance(Context context) {
        if (sInstance == null){
            sInstance = new MapManager(context.getApplicationContext());
        }
        return sInstance;
    }

    @Override
    public MapViewBase getDMapView(Context context) {
        return new DMapFragment();
    }

    @Override
    public TrackingCallback getGeocodeManager(Context context) {
        // The same instance DMapView uses for its click geocoding.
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
