// Stand-in for the Mapbox location core's LocationEngineCallback (not served).
package com.mapbox.android.core.location;

public interface LocationEngineCallback<T> {
    void onSuccess(T result);

    void onFailure(Exception exception);
}
