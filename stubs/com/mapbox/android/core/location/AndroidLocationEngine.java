// Stand-in for the Mapbox location core's Android engine (not served): hands over the last location
// Android's LocationManager has, then its updates.
package com.mapbox.android.core.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

final class AndroidLocationEngine implements LocationEngine {
    private final LocationManager locationManager;
    private final Map<LocationEngineCallback<LocationEngineResult>, LocationListener> listeners = new HashMap<>();

    AndroidLocationEngine(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private Location lastKnown() {
        Location best = null;
        for (String provider : locationManager.getProviders(true)) {
            Location l = locationManager.getLastKnownLocation(provider);
            if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
        }
        return best;
    }

    @Override
    public void getLastLocation(LocationEngineCallback<LocationEngineResult> callback) {
        try {
            Location l = lastKnown();
            if (l != null) callback.onSuccess(LocationEngineResult.create(l));
            else callback.onFailure(new Exception("Last location unavailable"));
        } catch (SecurityException e) {
            callback.onFailure(e);
        }
    }

    @Override
    public void requestLocationUpdates(LocationEngineRequest request, LocationEngineCallback<LocationEngineResult> callback,
                                       Looper looper) {
        Handler handler = new Handler(looper == null ? Looper.getMainLooper() : looper);
        handler.post(() -> {
            try {
                Location l = lastKnown();
                if (l != null) callback.onSuccess(LocationEngineResult.create(l));
                // The provider is GPS only for high-accuracy requests while GPS is on, and the
                // network provider otherwise; Mapbox's engine instead asks LocationManager for the
                // best provider matching the priority's criteria.
                String provider = request.getPriority() == LocationEngineRequest.PRIORITY_HIGH_ACCURACY
                        && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                        ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
                if (!locationManager.isProviderEnabled(provider)) {
                    if (l == null) callback.onFailure(new Exception("No location provider enabled"));
                    return;
                }
                LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        callback.onSuccess(LocationEngineResult.create(location));
                    }

                    @Override
                    public void onStatusChanged(String p, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String p) {
                    }

                    @Override
                    public void onProviderDisabled(String p) {
                    }
                };
                listeners.put(callback, listener);
                // Minimum distance is fixed at 0 m, where Mapbox's engine passes the request's
                // displacement.
                locationManager.requestLocationUpdates(provider, request.getInterval(), 0f, listener,
                        looper == null ? Looper.getMainLooper() : looper);
            } catch (SecurityException e) {
                callback.onFailure(e);
            }
        });
    }

    @Override
    public void removeLocationUpdates(LocationEngineCallback<LocationEngineResult> callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) locationManager.removeUpdates(listener);
    }
}
