// Stand-in for the Mapbox location core's LocationEngine (not served).
package com.mapbox.android.core.location;

import android.os.Looper;

/**
 * Lacks the PendingIntent forms of Mapbox's interface.
 */
public interface LocationEngine {
    void getLastLocation(LocationEngineCallback<LocationEngineResult> callback);

    void requestLocationUpdates(LocationEngineRequest request, LocationEngineCallback<LocationEngineResult> callback,
                                Looper looper);

    void removeLocationUpdates(LocationEngineCallback<LocationEngineResult> callback);
}
