package tv.danmaku.ijk.media.viewer.geo;

/**
 * Distances on the earth, taken as a sphere of the WGS84 equatorial radius.
 */
public final class CRS {
    private static final double EARTH_RADIUS = 6378137;
    private static final double RAD = Math.PI / 180;

    private CRS() {
    }

    /** Great-circle distance in metres (haversine). */
    public static double distance(LngLat a, LngLat b) {
        double lat1 = a.lat * RAD;
        double lat2 = b.lat * RAD;
        double sinDLat = Math.sin((b.lat - a.lat) * RAD / 2);
        double sinDLng = Math.sin((b.lng - a.lng) * RAD / 2);
        double h = sinDLat * sinDLat + Math.cos(lat1) * Math.cos(lat2) * sinDLng * sinDLng;
        return 2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
