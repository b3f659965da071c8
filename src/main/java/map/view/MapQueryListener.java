/*
 * Declares map queries for a route, an address, and adding, removing or updating an overlay. Each
 * method reports through a ResultCallback and may throw.
 */
package map.view;

import listener.ResultCallback;

public interface MapQueryListener {
    /**
     * The start coordinates are doubles but the end coordinates are ints, so callers must pass the
     * end position as whole numbers.
     */
    void queryRoute(double startLongitude, double startLatitude, int endLongitude, int latitude, int dt, ResultCallback callback) throws Exception;

    void queryAddress(double type, double limit, ResultCallback callback) throws Exception;

    void addOverlay(String shapeList, ResultCallback callback) throws Exception;

    void removeOverlay(String overlay, ResultCallback callback) throws Exception;

    void updateOverlay(String overlay, int soh, int locationList, ResultCallback callback) throws Exception;
}
