// Stand-in for the Mapbox location core's LocationEngineProvider (not served): an engine on Android's
// LocationManager.
package com.mapbox.android.core.location;

import android.content.Context;

public final class LocationEngineProvider {
    private LocationEngineProvider() {
    }

    public static LocationEngine getBestLocationEngine(Context context) {
        return new AndroidLocationEngine(context.getApplicationContext());
    }
}
