/*
 * Wraps a Mapbox MapView for drawing markers and a route on a light-styled map. createMap passes
 * the saved state to the MapView and requests the map asynchronously. onMapReady then hides UI
 * controls and loads the style. Only once the style has loaded are the line and symbol managers
 * built and the listener told through onMapLoaded. The marker, route and camera methods read
 * style, symbolManager, lineManager or mapboxMap, so they belong after that callback. Markers made
 * by addMarker are kept by key so the update methods can find and change them later.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.ArrayMap;
import android.util.Pair;
import android.view.View;

import androidx.annotation.NonNull;

import com.mibetro.midrive.app.map.utils.MarkerBitmapFactory;
import com.mibetro.midrive.base.map.model.GeoPoint;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.maps.UiSettings;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.OnMapReadyCallback;
import com.mapbox.mapboxsdk.plugins.annotation.Symbol;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolManager;
import com.mapbox.mapboxsdk.plugins.annotation.SymbolOptions;
import com.mapbox.mapboxsdk.plugins.annotation.LineManager;
import com.mapbox.mapboxsdk.plugins.annotation.LineOptions;
import com.mapbox.mapboxsdk.camera.CameraUpdateFactory;
import com.mapbox.mapboxsdk.utils.ColorUtils;

import listener.MapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * A context that implements MapListener is told when the map has loaded.
 */
public class MapController implements OnMapReadyCallback {
    private static final String LAYER_ID_KEY = "LAYER_ID";
    private static final String SOURCE_ID_KEY = "SOURCE_ID";
    private static final String ICON_ID_KEY = "ICON_ID";
    private static final String START_VIEW_KEY = "start_view";
    private static final String END_VIEW_KEY = "end_view";
    private Context context;
    private MapView mapView;
    private MapboxMap mapboxMap;
    private Style style;
    private MapListener listener;
    private SymbolManager symbolManager;
    private LineManager lineManager;
    /**
     * Symbols placed by addMarker, stored under the same key that names their style image. The
     * start and end symbols from drawRoute are not stored here, so the update methods cannot reach
     * them.
     */
    private ArrayMap<String,  Symbol> markerMap = new ArrayMap<>();
    /**
     * The MapView is built here but does nothing until createMap drives it; setListener can later
     * replace a listener picked up from the context.
     */
    public MapController(Context context) {
        this.context = context;
        mapView = new MapView(context);
        if (context instanceof MapListener) {
            setListener((MapListener) context);
        }


    }

    @Override
    public void onMapReady(@NonNull MapboxMap mapboxMap) {
        // Kept for animateCamera, updateMarkerRotation and setCameraBearing, which call it
        // directly.
        this.mapboxMap = mapboxMap;
        disableUiControls(mapboxMap);
        mapboxMap.setStyle(new Style.Builder().fromUri("mapbox://styles/mapbox/light-v10"), new Style.OnStyleLoaded() {
            @Override
            public void onStyleLoaded(@NonNull Style style) {
                MapController.this.style = style;
                // Both managers need the loaded style, which is why they are made inside this
                // callback rather than in onMapReady.
                lineManager = new LineManager(MapController.this.mapView, MapController.this.mapboxMap, MapController.this.style);
                symbolManager = new SymbolManager(MapController.this.mapView, MapController.this.mapboxMap, MapController.this.style);
                // Overlap is allowed so icons and labels stay visible when markers sit close
                // together, instead of being hidden by collision checks.
                symbolManager.setIconAllowOverlap(true);
                symbolManager.setTextAllowOverlap(true);
                // The listener hears only after the managers exist, so it may add markers or
                // routes straight away.
                if (listener != null){
                    listener.onMapLoaded();
                }
            }
        });

    }
    /**
     * Used for the route's start and end icons; the icon id must already be registered on the
     * style, as drawRoute does just before calling it.
     */
    private SymbolOptions createSymbolOptions( String iconId, Point point){
       return new SymbolOptions()
                .withGeometry(point)
                .withIconImage(iconId)
                .withIconSize(1.0F);
    }
    public void addMarker(String key,boolean searchMarker, GeoPoint point, View view, int tag, float bearin, float offsetX, float offsetY){
        // Center anchoring is chosen only when both offsets are exactly 0.5; any other pair, such
        // as 0.5 and 1.0, pins the icon's bottom edge to the point.
        String anchor = offsetX == 0.5 && offsetY == 0.5?"center":"bottom" ;
        // The view is rendered to a bitmap and registered under the marker's key, so adding the
        // same key again also replaces its image.
        style.addImage(key, MarkerBitmapFactory.viewToBitmap(view));
        // The tag becomes the symbol sort key, which orders overlapping symbols, and bearin is
        // applied as a fixed icon rotation.
        SymbolOptions symbolOptions = new SymbolOptions()
                .withLatLng(new LatLng(point.getLatitude(), point.getLongitude()))
                .withIconImage(key)
                .withIconAnchor(anchor)
                .withSymbolSortKey((float) tag)
                .withIconRotate(bearin)
                .withIconSize(1.0F);
        // A symbol already stored under this key is deleted first, so each key maps to at most one
        // symbol on the map.
        Symbol oldMarker = markerMap.get(key);
        if (oldMarker != null) {
            symbolManager.delete(oldMarker);
        }
        Symbol marker = symbolManager.create(symbolOptions);
       markerMap.put(key,marker);
    }

    public void drawRoute(View startView,View endView, List<Pair<Double, Double>> points, List<Integer> colors, int lineWidth, int iconHeight, int iconMaxTextLength, int iconVirtualPadding, int markerType, String ariTemp, float cameraZoom) {
        // Nothing is drawn before the style has loaded or when fewer than two points are given,
        // since a line needs two positions.
        if (style == null || points.size() < 2) {
            return;
        }
        List<Point> lngLatPoints = new ArrayList<>();
        List<LatLng> latLngList = new ArrayList<>();
        // Each pair holds latitude in first and longitude in second. Point takes longitude first
        // while LatLng takes latitude first, hence the swapped order in the two calls.
        for (int i = 0; i < points.size(); i++) {
            lngLatPoints.add(Point.fromLngLat(
                    points.get(i).second, points.get(i).first));
            latLngList.add(new LatLng(points.get(i).first,points.get(i).second));
        }
        // startView's image goes on the first point and endView's image on the last.
        style.addImage(START_VIEW_KEY, MarkerBitmapFactory.viewToBitmap(startView));
        // Fixed image ids mean a later call replaces both images, which also changes the icons of
        // start and end symbols drawn earlier.
        style.addImage(END_VIEW_KEY, MarkerBitmapFactory.viewToBitmap(endView));

        LineOptions options = new LineOptions();
        // Only the first color is used for the whole line, so colors must hold at least one entry.
        LineOptions lineOptions =  options
                .withGeometry(LineString.fromLngLats(lngLatPoints))
                .withLineWidth((float) lineWidth)
                .withLineJoin("round")
                .withLineColor(ColorUtils.colorToRgbaString(colors.get(0)));
        symbolManager.create(createSymbolOptions(START_VIEW_KEY, lngLatPoints.get(0)));
        // Both lists grow in the same loop, so their sizes match and this index picks the last
        // point.
        symbolManager.create(createSymbolOptions(END_VIEW_KEY, lngLatPoints.get(latLngList.size()-1)));
        lineManager.create(lineOptions);
    }

    public void createMap(Bundle bundle) {

        // onCreate must reach the MapView before the async request; this controller's onMapReady
        // runs once the map is available.
        mapView.onCreate(bundle);
        mapView.getMapAsync(this);
    }

    public void animateCamera(double lat,double lon, double heading){
        // The zoom is fixed at 14.5 whatever the current zoom, and the move animates over 200
        // milliseconds.
        CameraPosition position = new CameraPosition.Builder()
                .target(new LatLng(lat, lon))
                .zoom(14.5)
                .bearing(heading)
                .build();
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position), 200);
    }


    public void updateMarkerPosition(String key,GeoPoint latLng){
        // Unknown keys are ignored; only markers made by addMarker can be moved.
        Symbol marker = markerMap.get(key);
        if (marker != null){
            marker.setLatLng(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            symbolManager.update(marker);
        }
    }

    public void updateMarkerTitle(String key, GeoPoint ponit, String highMarkerTitle) {
        Symbol marker = markerMap.get(key);
        if (marker != null){
            marker.setTextField(highMarkerTitle);
            symbolManager.update(marker);

        }

    }
    public void updateMarkerRotation(String key,float bearin) {
        Symbol marker = markerMap.get(key);
        if (marker != null){
            // The marker bearing is added to the camera bearing and the sum is negated. For
            // example, bearin 30 with the camera at 90 gives -120, and icon and text get the same
            // angle.
            float newRotation = (float)( bearin+mapboxMap.getCameraPosition().bearing)* -1.0f;
            marker.setIconRotate(newRotation);
            marker.setTextRotate(newRotation);
            symbolManager.update(marker);

        }
    }
    public void updateMarkerStyle(String key,PointF offset, String anchor,float rotation) {
        Symbol marker = markerMap.get(key);
        if (marker != null){
            // Unlike updateMarkerRotation, the rotation is applied as given, with no camera
            // bearing folded in.
            marker.setIconAnchor(anchor);
            marker.setIconOffset(offset);
            marker.setIconRotate(rotation);
            symbolManager.update(marker);

        }
    }
    public MapView getMapView() {
       return mapView;
    }
    private void disableUiControls(MapboxMap mapboxMap){
        // Hides the logo, compass and attribution, and turns off double-tap zoom and rotation
        // gestures.
        UiSettings uiSettings = mapboxMap.getUiSettings();
        uiSettings.setLogoEnabled(false);
        uiSettings.setCompassEnabled(false);
        uiSettings.setDoubleTapGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setAttributionEnabled(false);
    }
    public void setListener(MapListener listener) {
        this.listener = listener;
    }

    public void setCameraBearing(float heading) {
        // Only the bearing is set on the position, and the animation uses the SDK's default
        // duration.
        CameraPosition position = new CameraPosition.Builder()
                .bearing(heading)
                .build();
        mapboxMap.animateCamera(CameraUpdateFactory.newCameraPosition(position));
    }
}
