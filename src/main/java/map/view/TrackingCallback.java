/*
 * Reports the start and end positions as longitude and latitude along with a GeocodeCallback. Both
 * methods may throw.
 */
package map.view;

import listener.GeocodeCallback;

public interface TrackingCallback {
    void onLocationStart(double longitude, double latitude, GeocodeCallback locationInfo) throws Exception;

    void onLocationEnd(double longitude, double latitude, GeocodeCallback locationInfo) throws Exception;
}
