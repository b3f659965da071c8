/*
 * Shows the car as a marker on a DMapView and finds the driving route to it from the user's
 * current location. requestAddress stores the car's position and runs a chain of callbacks: one
 * location fix, a reverse geocode of that fix, then a Mapbox Directions request. Each step starts
 * the next, and the caller's AddressCallback receives the start address, then the route or an
 * error. The car position and the zoom buttons may arrive before or after createView. Each is kept
 * in a field and applied by whichever side runs second.
 */
package com.mibetro.midrive.app.map.view;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mibetro.midrive.app.map.DMapView;
import com.mibetro.midrive.app.map.MapBoxGeocodeManager;
import com.mibetro.midrive.app.map.R;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.map.model.MapLocation;
import com.mapbox.api.directions.v5.DirectionsCriteria;
import com.mapbox.api.directions.v5.MapboxDirections;
import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;

import listener.AddressCallback;
import listener.GeocodeCallback;
import listener.LocationListener;
import map.view.MapViewAdapter;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The car-route map: the car on a DMapView, and the driving route to it from the user's position.
 * Calls made before the fragment's view exists are kept and applied in createView.
 */
public class RouteMapFragment extends MapViewAdapter {
    private DMapView mapView;
    private ImageView zoomIn, zoomOut;
    /**
     * Boxed, so null means no car position yet; showCar checks for it.
     */
    private Double carLat, carLng;

    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new DMapView(getContext());
        container.addView(mapView.getView());
        mapView.onCreate(savedInstanceState);
        // Zoom buttons passed in before the view existed are applied now.
        if (zoomIn != null) {
            mapView.setZoomButtons(zoomIn, zoomOut);
        }
        // Draws the car if requestAddress has already run.
        showCar();
    }

    @Override
    public void setZoomControls(ImageView zoomIn, ImageView zoomOut) {
        this.zoomIn = zoomIn;
        this.zoomOut = zoomOut;
        if (mapView != null) {
            mapView.setZoomButtons(zoomIn, zoomOut);
        }
    }

    /**
     * Locates the user once, reports that start and its address, then the driving route from it to
     * the car at (latitude, longitude).
     */
    @Override
    public void requestAddress(double latitude, double longitude, AddressCallback callback) throws Exception {
        carLat = latitude;
        carLng = longitude;
        // Draws only if the map view exists; otherwise createView draws the car later.
        showCar();
        Context app = BaseApplication.getAppContext();
        BaseApplication.fromContext(app).getMapManager().getLocationManager(app).render(new LocationListener() {
            @Override
            public void onLocated(MapLocation start) {
                MapBoxGeocodeManager.getInstance(app).onLocationStart(start.getLatitude(), start.getLongitude(),
                        new GeocodeCallback() {
                            @Override
                            public void onGeocodeResult(GeocodeResult result) {
                                // The start point and its geocoded address reach the caller before
                                // the route is requested.
                                callback.onStartLocation(start.getLatitude(), start.getLongitude(), result.getAddress());
                                route(app, start, callback);
                            }
                        });
            }
        }, true);
    }

    private void route(Context app, MapLocation start, AddressCallback callback) {
        // Point.fromLngLat takes longitude first, so each pair is swapped from the latitude-first
        // fields. The destination reads carLat and carLng when the request is built, after the
        // location and geocode steps have finished.
        MapboxDirections.builder()
                .accessToken(app.getString(R.string.mapbox_access_token))
                .origin(Point.fromLngLat(start.getLongitude(), start.getLatitude()))
                .destination(Point.fromLngLat(carLng, carLat))
                .profile(DirectionsCriteria.PROFILE_DRIVING)
                .build()
                .enqueueCall(new Callback<DirectionsResponse>() {
                    @Override
                    public void onResponse(Call<DirectionsResponse> call, Response<DirectionsResponse> response) {
                        // A null body covers an unsuccessful HTTP reply. A reply with no routes
                        // also counts as an error.
                        if (response.body() == null || response.body().routes().isEmpty()) {
                            callback.onError();
                            return;
                        }
                        DirectionsRoute route = response.body().routes().get(0);
                        // Only the first route is used. Directions reports distance in meters and
                        // duration in seconds, and longValue drops the fraction, so 125.9 s
                        // becomes 125.
                        callback.onRouteResult(route.distance().floatValue(), route.duration().longValue());
                    }

                    @Override
                    public void onFailure(Call<DirectionsResponse> call, Throwable t) {
                        // A network or parsing failure gives the caller the same onError as an
                        // empty reply.
                        callback.onError();
                    }
                });
    }

    private void showCar() {
        // Needs both the map view and a car position. It can therefore be called from createView
        // and from requestAddress in either order, and it draws once both exist.
        if (mapView == null || carLat == null) return;
        ImageView car = new ImageView(getContext());
        car.setImageResource(R.drawable.end_marker);
        mapView.setDevice(carLat, carLng, car, true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mapView == null) return;
        mapView.onPause();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mapView != null) mapView.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mapView != null) mapView.onStop();
    }
}
