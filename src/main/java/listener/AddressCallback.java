package listener;

/**
 * Result of a route request from the car to the user: first the user's start position and its
 * address, then the route's length in metres and duration in seconds, or an error.
 */
public interface AddressCallback {

    void onStartLocation(double startLatitude, double startLongitude, String locationDetail);

    void onRouteResult(float distance, long duration);

    void onError();
}
