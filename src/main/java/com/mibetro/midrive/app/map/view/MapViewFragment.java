package com.mibetro.midrive.app.map.view;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mibetro.midrive.app.map.MapController;
import com.mibetro.midrive.base.map.model.GeoPoint;
import com.mapbox.geojson.Point;

import listener.MapListener;

import map.view.MapViewAdapter;

import java.util.List;

/**
 * Forwards map calls to a MapController. The click listener is kept in style so that one set
 * before createView is applied once the map exists.
 */
public class MapViewFragment extends MapViewAdapter {
    Handler handler = new Handler(Looper.getMainLooper());
    MapController mapView;
    MapListener style;

    @Override
    public void setClickListener(MapListener style) {
        this.style = style;
        if (mapView == null) return;
        mapView.setListener(style);
    }

    @Override
    public GeoPoint createMarkerModel(double latitude, double longitude) {
        Point point = Point.fromLngLat(longitude, latitude);
        GeoPoint g = new GeoPoint(latitude, longitude);
        return g;
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapController(getContext());
        // The map is created from the saved state before the stored listener is applied and before
        // its view is added to the container.
        mapView.createMap(savedInstanceState);
        if (style != null) {
            setClickListener(style);
        }
        container.addView(mapView.getMapView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void drawRouteAnimated(View view, View view1, List<Pair<Double, Double>> points, List<Integer> levels, int from, int to, int warn, int padding, int mapType, String title, float zoom) {
        mapView.drawRoute(view, view1, points, levels, from, to, warn, padding, mapType, title, zoom);
    }

    @Override
    public void moveTo(double latitude, double longitude) {
        // Passes 0.0 in the zoom position that moveCameraTo fills with its caller's zoom.
        mapView.animateCamera(latitude, longitude, 0.0);
    }

    @Override
    public void moveCameraTo(double latitude, double longtitude, float zoom) {
        mapView.animateCamera(latitude, longtitude, zoom);
    }

    /**
     * Each lifecycle callback forwards to the map view after the superclass call. None checks for
     * a missing controller, so createView must have run first.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.getMapView().onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.getMapView().onLowMemory();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.getMapView().onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.getMapView().onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.getMapView().onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mapView.getMapView().onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        mapView.getMapView().onStop();
    }

    @Override
    public void showTip(String marker, View view) {
    }

    @Override
    public void updateTip(String marker, View view, String id) {
        mapView.updateMarkerTitle(marker, null, id);
    }

    @Override
    public void addMarker(String id, GeoPoint gp) {
        mapView.updateMarkerPosition(id, gp);

    }

    @Override
    public void setMarkerAlpha(String id, float bearing) {
        mapView.updateMarkerRotation(id, bearing);
    }

    @Override
    public void addLabel(String id, PointF pointF, String label, float anchor) {
        mapView.updateMarkerStyle(id, pointF, label, anchor);
    }

    @Override
    public void setZoom(float zoom) {
        mapView.setCameraBearing(zoom);
    }

    @Override
    public void addCustomMarker(String id, boolean stay, GeoPoint g, View view, int tx, float ag, float tag, float anchor) {
        mapView.addMarker(id, stay, g, view, tx, ag, tag, anchor);
    }
}
