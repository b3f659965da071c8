/*
 * Delivers device positions from the Mapbox LocationEngine to a LocationListener as MapLocation
 * objects, through one process-wide instance. render and startLocation register a shared callback
 * with a request built once in the constructor. The callback reads the listener and singleUpdate
 * fields, so each new start replaces the previous caller's listener and mode. In single-update
 * mode the first success or failure calls stop, which removes updates and clears the listener.
 */
package com.mibetro.midrive.app.map.location;

import android.annotation.SuppressLint;
import android.location.Location;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.map.model.MapLocation;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mapbox.android.core.location.LocationEngine;
import com.mapbox.android.core.location.LocationEngineCallback;
import com.mapbox.android.core.location.LocationEngineProvider;
import com.mapbox.android.core.location.LocationEngineRequest;
import com.mapbox.android.core.location.LocationEngineResult;

import listener.LocationListener;

import map.view.OverlayRenderer;

public class LocationTracker implements OverlayRenderer {
    private LocationEngine locationEngine;
    private LocationEngineRequest locationRequest;
    private boolean singleUpdate;
    private LocationListener listener;
    /**
     * volatile makes the fully built instance visible to other threads in the double-checked lock
     * below.
     */
    private static volatile LocationTracker instance = null;
    private LocationTracker() {
        buildRequest();
    }
    public static LocationTracker getInstance() {
         if(instance == null) {
            synchronized (LocationTracker.class) { // 为了在多线程中的安全，故加锁
                if(instance == null) {
                    instance = new LocationTracker();
                }
            }
        }

        return instance;
    }
    private void buildRequest() {
        // Asks for updates every 5 seconds, accepts them as often as every 2 seconds, and lets
        // delivery be delayed by up to 10 seconds.
        locationRequest = new LocationEngineRequest.Builder(5 * 1000)
                .setPriority(0)
                .setFastestInterval(2 * 1000)
                .setMaxWaitTime(10 * 1000)
                .build();
    }
    @Override
    public void render(LocationListener listener, boolean singleUpdate) {
        LogUtils.d("===> queryLocation");
        startLocation(listener,singleUpdate);
    }

    private final LocationEngineCallback<LocationEngineResult> locationCallback = new LocationEngineCallback<LocationEngineResult>() {
        @Override
        public void onSuccess(LocationEngineResult result) {
            // A null result skips delivery, but it still counts as the single update below.
            if (result != null && listener != null) {
                Location location = result.getLastLocation();
                MapLocation mapLocation = new MapLocation();
                mapLocation.setLongitude(location.getLongitude());
                mapLocation.setLatitude(location.getLatitude());
                listener.onLocationChanged(mapLocation);

            }
            // Stopping happens whether or not anything was delivered, so single-update mode never
            // leaves the engine running after its first callback.
            if(singleUpdate){
                stop();
            }
        }

        @Override
        public void onFailure(@NonNull Exception exception) {
            LogUtils.d(("===> location fail " + exception.getMessage()));
            if(singleUpdate){
                stop();
            }
        }
    };
    @SuppressLint("MissingPermission")
    public void startLocation(LocationListener locationListener, boolean singleUpdate) {
        listener = locationListener;
        this.singleUpdate = singleUpdate;
        // The callback is removed from any earlier engine before a new one is fetched, so it is
        // not registered twice.
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(locationCallback);
        }
        locationEngine = LocationEngineProvider.getBestLocationEngine(BaseApplication.getAppContext());
        // Callbacks run on the main looper, so the listener is called on the UI thread.
        locationEngine.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    @Override
    public void stop() {
        LogUtils.d("===> stop location");
        if (locationEngine != null) {
            locationEngine.removeLocationUpdates(locationCallback);
        }
        // Clearing the listener makes any callback that still arrives a no-op.
        listener = null;

    }

}
