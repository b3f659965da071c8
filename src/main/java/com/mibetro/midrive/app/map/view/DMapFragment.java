/*
 * Wraps a DMapView in the MapViewBase contract. createView builds the view, adds it to the given
 * container, passes it the saved state and hands it the listener fields held by the base class.
 * Each other override forwards to a single DMapView call. Most of them return early while mapView
 * is null, so calls made before createView are dropped without effect. onMapReady touches only
 * mapListener.
 */
package com.mibetro.midrive.app.map.view;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.DMapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;

import map.view.MapViewBase;

public class DMapFragment extends MapViewBase implements OnMapReadyCallback {
    /**
     * Null until createView runs; the guarded methods below check it so they can be called at any
     * point in the fragment's life.
     */
    private DMapView mapView;
    private RelativeLayout container;

    @Override
    public void stopTracking() {
        if (mapView == null) return;
        mapView.stopPulse();
    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // Only the listener is notified; the MapboxMap passed in is not kept or configured here.
        if (mapListener != null) {
            mapListener.onMapLoaded();
        }
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new DMapView(getContext());
        // The view joins the container before onCreate receives the saved state.
        container.addView(mapView.getView());
        mapView.onCreate(savedInstanceState);
        // The listener fields are read once at this moment, so replacing one of them after
        // createView does not reach the view.
        mapView.setMapLoadedListener(mapListener);
        mapView.setClickListener(locationListener);
        mapView.setListener(mapClickListener);
        mapView.setStatusListener(infoWindowAdapter);
    }

    @Override
    public void startTracking() {
        if (mapView == null) return;
        mapView.clearAnnotations();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // super runs first, and the map call is skipped when the view was never created.
        if (mapView == null) return;
        mapView.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onStop();
    }

    @Override
    public void drawCarMarker(double latBD, double lngBD, int addr_type, String address, int resId, int offsetY, int height, int btnRes) {
        if (mapView == null) return;
        mapView.setFence(latBD, lngBD, addr_type, address, resId, offsetY, height, btnRes);
    }

    @Override
    public void setMapType(int type) {
        if (mapView == null) return;
        mapView.setRadius(type);
    }

    @Override
    public void zoomIn() {
        if (mapView == null) return;
        mapView.stopPulse();
    }

    @Override
    public void zoomOut() {
        if (mapView == null) return;
        mapView.updateOverlays();
    }

    @Override
    public void showInfoWindow(double lat, double lng, View layout, boolean isMine) {
        if (mapView == null) return;
        mapView.setDevice(lat, lng, layout, isMine);

    }

    @Override
    public void moveToCurrent() {
        if (mapView == null) return;
        mapView.markDestroyed();
    }

    @Override
    public void setZoomButtons(ImageView btnZoomIn, ImageView btnZoomOut) {
        if (mapView == null) return;
        mapView.setZoomButtons(btnZoomIn, btnZoomOut);
    }

    @Override
    public void moveCamera(double lat, double lng) {
        if (mapView == null) return;
        mapView.startPulse(lat, lng);
    }
}
