/*
 * Adapts a MapController to the MapViewAdapter contract. createView builds the controller, creates
 * its map from the saved state, reapplies a click listener stored before the view existed and adds
 * the map view to the container at full size. Lifecycle callbacks and most marker and camera calls
 * forward to the controller without a null check, so they rely on createView having run first.
 * addLocationMarker turns the map into a point picker: a fixed centre pin, camera-idle events,
 * then selectPoint asks the geocoder and hands the point and its result to the stored
 * LocationCallback.
 */
package com.mibetro.midrive.app.map.view;

import android.graphics.PointF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mibetro.midrive.app.map.MapBoxGeocodeManager;
import com.mibetro.midrive.app.map.MapController;
import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.map.model.GeoPoint;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.geometry.LatLng;

import listener.GeocodeCallback;
import listener.LocationCallback;

import listener.MapListener;

import map.view.MapViewAdapter;

import java.util.List;

public class MapViewFragment extends MapViewAdapter {
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Null until createView; unlike setClickListener, the methods below dereference it directly.
     */
    MapController mapView;
    /**
     * Kept so that a listener set before createView can be applied once the controller exists.
     */
    MapListener style;

    @Override
    public void setClickListener(MapListener style) {
        // Stored before the null check, so the listener survives an early call and createView can
        // pass it on later.
        this.style = style;
        if (mapView == null) return;
        mapView.setListener(style);
    }

    @Override
    public GeoPoint createMarkerModel(double latitude, double longitude) {
        Point point = Point.fromLngLat(longitude, latitude);
        return new GeoPoint(latitude, longitude);
    }

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapController(getContext());
        mapView.createMap(savedInstanceState);
        if (style != null) {
            // Calling setClickListener again now reaches the controller, because mapView is no
            // longer null.
            setClickListener(style);
        }
        container.addView(mapView.getMapView(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void drawRouteAnimated(View startView, View endView, List<Pair<Double, Double>> points, List<Integer> colors, int lineWidth, int to, int warn, int padding, int mapType, String title, float zoom) {
        mapView.drawRoute(startView, endView, points, colors, lineWidth, to, warn, padding, mapType, title, zoom);
    }

    @Override
    public void moveTo(double latitude, double longitude) {
        // Passes 0.0 as the zoom argument, while moveCameraTo forwards the caller's zoom.
        mapView.animateCamera(latitude, longitude, 0.0);
    }

    @Override
    public void moveCameraTo(double latitude, double longtitude, float zoom) {
        mapView.animateCamera(latitude, longtitude, zoom);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Each lifecycle override calls super first, then the same callback on the underlying map
        // view.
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
        // The map's own state goes into the same bundle that createView later passes to createMap.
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
        // The view argument is not used; only the marker and id reach the controller, with null in
        // the middle slot.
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

    @Override
    public void setZoomControls(ImageView zoomIn, ImageView zoomOut) {
        // Each tap fetches the map asynchronously and animates one whole level from the current
        // zoom, for example 14 to 15 here and 14 to 13 for zoom out.
        zoomIn.setOnClickListener(v -> mapView.getMapView().getMapAsync(map ->
                map.animateCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom + 1))));
        zoomOut.setOnClickListener(v -> mapView.getMapView().getMapAsync(map ->
                map.animateCamera(CameraUpdateFactory.zoomTo(map.getCameraPosition().zoom - 1))));
    }

    /**
     * A pin fixed at the map's centre over (latitude, longitude): the point under it is the picked
     * one. Touches go to the callback, and each time the map comes to rest the callback is told it
     * moved and then gets the point under the pin with its reverse-geocoded place.
     */
    @Override
    public void addLocationMarker(double latitude, double longitude, LocationCallback callback) {
        // true only on the first call, so the pin, the touch listener and the idle listener are
        // installed once; later calls just replace the callback and recentre the camera.
        boolean first = locationCallback == null;
        locationCallback = callback;
        if (first) {
            ImageView pin = new ImageView(getContext());
            pin.setImageResource(R.mipmap.ic_map_location);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((ViewGroup) mapView.getMapView().getParent()).addView(pin, params);
            // Returning false leaves the touch unconsumed, so the map still receives it and can
            // pan. The lambda reads the field, so it always reaches the latest callback.
            mapView.getMapView().setOnTouchListener((v, event) -> {
                locationCallback.onTouchEvent(event);
                return false;
            });
        }
        mapView.getMapView().getMapAsync(map -> {
            if (first) {
                // Registered only once, since each registration would add another listener and
                // report every selection again.
                map.addOnCameraIdleListener(() -> {
                    locationCallback.onMapMoved();
                    // The camera target is the map point under the centred pin.
                    selectPoint(map.getCameraPosition().target.getLatitude(), map.getCameraPosition().target.getLongitude());
                });
            }
            // Recentres without animation at a fixed zoom of 16 on every call.
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 16));
        });
    }

    /**
     * Null until the first addLocationMarker; the touch and idle listeners read it when events
     * arrive, not when they were registered.
     */
    private LocationCallback locationCallback;

    private void selectPoint(double latitude, double longitude) {
        // The lookup result arrives through the callback; latitude and longitude are captured
        // here, so the result stays paired with the point that was asked for even if the camera
        // has moved again.
        MapBoxGeocodeManager.getInstance(getContext()).onLocationEnd(latitude, longitude, new GeocodeCallback() {
            @Override
            public void onGeocodeResult(com.mibetro.midrive.base.map.model.GeocodeResult result) {
                // The entity carries only the queried coordinates; whatever the geocoder found is
                // passed separately as result.
                PoiEntity poi = new PoiEntity();
                poi.setLatitude(latitude);
                poi.setLongitude(longitude);
                locationCallback.onPointSelect(poi, result);
            }
        });
    }
}
