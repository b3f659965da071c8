package com.mibetro.midrive.base.map;

import android.content.Context;

import com.mibetro.midrive.base.map.model.LatLng;

import map.view.MapQueryListener;
import map.view.MapViewAdapter;
import map.view.MapViewBase;
import map.view.OverlayRenderer;
import map.view.TrackingCallback;

/**
 * Entry point of the map module, loaded by BaseApplication from the mibetro_map_manager meta-data.
 * Hands out map views and the geocode, location and POI services.
 */
public interface IMapManager {

    /** A map view; fragType picks the kind of map the page shows. */
    MapViewAdapter getMapView(Context context, int fragType);

    MapViewAdapter getRouteMapView(Context context);

    /** Converts a GPS (WGS-84) coordinate to the AMap coordinate system. */
    LatLng fromGpsToAmap(Context context, double lat, double lng);

    /** Converts a GPS (WGS-84) coordinate to the Baidu map coordinate system. */
    LatLng fromGpsToBDmap(Context context, double lat, double lng);

    MapViewBase getDMapView(Context context);

    TrackingCallback getGeocodeManager(Context context);

    OverlayRenderer getLocationManager(Context context);

    MapQueryListener getPoiManager(Context context);
}
