package geo;

/**
 * Distances between WGS84 coordinates, on a sphere of the WGS84 equatorial radius.
 */
public final class DistanceUtils {

    private static final double EARTH_RADIUS = 6378137;
    private static final double RAD = Math.PI / 180;

    private DistanceUtils() {
    }

    /** Great-circle distance in metres (haversine); longitude comes before latitude. */
    public static double distance(double lon1, double lat1, double lon2, double lat2) {
        double sinDLat = Math.sin((lat2 - lat1) * RAD / 2);
        double sinDLon = Math.sin((lon2 - lon1) * RAD / 2);
        double h = sinDLat * sinDLat + Math.cos(lat1 * RAD) * Math.cos(lat2 * RAD) * sinDLon * sinDLon;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
