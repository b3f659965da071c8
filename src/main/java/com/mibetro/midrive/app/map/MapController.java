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
import com.mapbox.mapboxsdk.maps.b0_2;
import com.mapbox.mapboxsdk.maps.f0_2;
import com.mapbox.mapboxsdk.maps.p_2;
import com.mapbox.mapboxsdk.maps.t_2;
import com.mapbox.mapboxsdk.plugins.annotation.j0_2;
import com.mapbox.mapboxsdk.plugins.annotation.l0_2;
import com.mapbox.mapboxsdk.plugins.annotation.m0_2;
import com.mapbox.mapboxsdk.plugins.annotation.q_2;
import com.mapbox.mapboxsdk.plugins.annotation.s_2;

import listener.MapListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The context passed in must implement MapListener. The constructor casts it and throws
 * ClassCastException otherwise.
 */
public class MapController implements t_2 {
    private static final String LAYER_ID_KEY = "LAYER_ID";
    private static final String SOURCE_ID_KEY = "SOURCE_ID";
    private static final String ICON_ID_KEY = "ICON_ID";
    private static final String START_VIEW_KEY = "start_view";
    private static final String END_VIEW_KEY = "end_view";
    private Context context;
    private MapView mapView;
    private p_2 mapboxMap;
    private b0_2 style;
    private MapListener listener;
    private l0_2 symbolManager;
    private q_2 lineManager;
    private ArrayMap<String,  j0_2> markerMap = new ArrayMap<>();
    public MapController(Context context) {
        this.context = context;
        mapView = new MapView(context);
        setListener((MapListener) context);


    }

    /**
     * style, symbolManager and lineManager stay null until the style callback below runs.
     * addMarker has no null check, so call it only after onMapLoaded. mapboxMap is likewise null
     * until this method runs, so camera and rotation calls made earlier throw.
     */
    @Override
    public void S(@NonNull p_2 mapboxMap) {
        this.mapboxMap = mapboxMap;
        disableUiControls(mapboxMap);
        mapboxMap.P1(new b0_2.c_2().g("mapbox://styles/mapbox/light-v10"), new b0_2.d_2() {
            @Override
            public void a(@NonNull b0_2 style) {
                MapController.this.style = style;
                lineManager = new q_2(MapController.this.mapView, MapController.this.mapboxMap, MapController.this.style);
                symbolManager = new l0_2(MapController.this.mapView, MapController.this.mapboxMap, MapController.this.style);
                symbolManager.l0(true);
                symbolManager.z0(true);
                // onMapLoaded fires only after both managers exist, so the listener may add
                // markers or routes from inside it.
                if (listener != null){
                    listener.onMapLoaded();
                }
            }
        });

    }
    private m0_2 createSymbolOptions( String iconId, Point point){
       return new m0_2()
                .K(point)
                .Q(iconId)
                .U(1.0F);
    }
    public void addMarker(String key,boolean searchMarker, GeoPoint point, View view, int tag, float bearin, float offsetX, float offsetY){
        // Only offsets of exactly 0.5 and 0.5 give "center", and every other pair gives "bottom".
        // For example, (0.5, 1.0) gives "bottom", and the offsets are not used in any other way.
        String anchor = offsetX == 0.5 && offsetY == 0.5?"center":"bottom" ;
        // The key serves as both the icon id and the markerMap key, so each marker has its own
        // bitmap. Reusing a key replaces the markerMap entry.
        style.a(key, MarkerBitmapFactory.viewToBitmap(view));
        m0_2 symbolOptions = new m0_2()
                .V(new LatLng(point.getLatitude(), point.getLongitude()))
                .Q(key)
                .L(anchor)
                .W((float) tag)
                .T(bearin)
                .U(1.0F);
        j0_2 marker = symbolManager.i(symbolOptions);
       markerMap.put(key,marker);
    }

    public void drawRoute(View highlightView,View normalView, List<Pair<Double, Double>> points, List<Integer> colors, int lineWidth, int iconHeight, int iconMaxTextLength, int iconVirtualPadding, int markerType, String ariTemp, float cameraZoom) {
        // A line needs at least two points. With fewer points, or before the style has loaded, the
        // method returns without drawing anything.
        if (style == null || points.size() < 2) {
            return;
        }
        List<Point> lngLatPoints = new ArrayList<>();
        List<LatLng> latLngList = new ArrayList<>();
        for (int i = 0; i < points.size(); i++) {
            // Each Pair is (latitude, longitude). Point.fromLngLat takes longitude first, while
            // LatLng takes latitude first.
            lngLatPoints.add(Point.fromLngLat(
                    points.get(i).second, points.get(i).first));
            latLngList.add(new LatLng(points.get(i).first,points.get(i).second));
        }
        // highlightView's image goes on the first point and normalView's image on the last.
        style.a(START_VIEW_KEY, MarkerBitmapFactory.viewToBitmap(highlightView));
        style.a(END_VIEW_KEY, MarkerBitmapFactory.viewToBitmap(normalView));

        s_2 options = new s_2();
        // Only colors.get(0) is read, so colors must hold at least one element.
        s_2 lineOptions =  options
                .r(LineString.fromLngLats(lngLatPoints))
                .A((float) lineWidth)
                .w("round")
                .u(com.mapbox.mapboxsdk.utils.c_2.c(colors.get(0)));
        symbolManager.i(createSymbolOptions(START_VIEW_KEY, lngLatPoints.get(0)));
        // latLngList and lngLatPoints are filled in the same loop, so this index is the last
        // element of lngLatPoints.
        symbolManager.i(createSymbolOptions(END_VIEW_KEY, lngLatPoints.get(latLngList.size()-1)));
        lineManager.i(lineOptions);
    }

    public void createMap(Bundle bundle) {

        mapView.M(bundle);
        mapView.C(this);
    }

    public void animateCamera(double lat,double lon, double heading){
        CameraPosition position = new CameraPosition.b_2()
                .e(new LatLng(lat, lon))
                .g(14.5)
                .a(heading)
                .b();
        mapboxMap.t(com.mapbox.mapboxsdk.camera.b_2.b(position), 200);
    }


    /**
     * Keys never passed to addMarker are ignored here and in the other update methods.
     */
    public void updateMarkerPosition(String key,GeoPoint latLng){
        j0_2 marker = markerMap.get(key);
        if (marker != null){
            marker.d0(new LatLng(latLng.getLatitude(), latLng.getLongitude()));
            symbolManager.F(marker);
        }
    }

    public void updateMarkerTitle(String key, GeoPoint ponit, String highMarkerTitle) {
        j0_2 marker = markerMap.get(key);
        if (marker != null){
            marker.i0(highMarkerTitle);
            symbolManager.F(marker);

        }

    }
    public void updateMarkerRotation(String key,float bearin) {
        j0_2 marker = markerMap.get(key);
        if (marker != null){
            // The sign is flipped after adding the camera bearing. For example, bearin 30 with a
            // camera bearing of 45 gives -75.
            float newRotation = (float)( bearin+mapboxMap.S().bearing)* -1.0f;
            marker.u0(newRotation);
            marker.b0(newRotation);
            symbolManager.F(marker);

        }
    }
    public void updateMarkerStyle(String key,PointF offset, String anchor,float rotation) {
        j0_2 marker = markerMap.get(key);
        if (marker != null){
            marker.h0(anchor);
            marker.r0(offset);
            marker.v0(rotation);
            symbolManager.F(marker);

        }
    }
    public MapView getMapView() {
       return mapView;
    }
    private void disableUiControls(p_2 mapboxMap){
        f0_2 uiSettings = mapboxMap.s0();
        uiSettings.G0(false);
        uiSettings.n0(false);
        uiSettings.s0(false);
        uiSettings.S0(false);
        uiSettings.k0(false);
    }
    public void setListener(MapListener listener) {
        this.listener = listener;
    }

    public void setCameraBearing(float heading) {
        CameraPosition position = new CameraPosition.b_2()
                .a(heading)
                .b();
        mapboxMap.s(com.mapbox.mapboxsdk.camera.b_2.b(position));
    }
}
