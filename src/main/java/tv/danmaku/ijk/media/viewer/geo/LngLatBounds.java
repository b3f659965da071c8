/*
 * Keeps the smallest longitude/latitude rectangle around the points given so far. The constructor
 * feeds each point to extend. extend sets both corners from the first point and after that only
 * widens them. contains and getCenter read the two corners.
 */
package tv.danmaku.ijk.media.viewer.geo;

/**
 * The smallest longitude/latitude rectangle holding the given points.
 */
public class LngLatBounds {
    public LngLat southWest;
    public LngLat northEast;

    /**
     * With an empty array both corners stay null, so contains returns false and getCenter needs at
     * least one extended point first.
     */
    public LngLatBounds(LngLat[] points) {
        for (LngLat point : points) {
            extend(point);
        }
    }

    public LngLatBounds extend(LngLat point) {
        if (southWest == null) {
            southWest = point.clone();
            northEast = point.clone();
        } else {
            // Each coordinate is widened on its own: SW (10, 5) and NE (10, 5), extended by (12,
            // 3), become SW (10, 3) and NE (12, 5).
            southWest.lng = Math.min(point.lng, southWest.lng);
            southWest.lat = Math.min(point.lat, southWest.lat);
            northEast.lng = Math.max(point.lng, northEast.lng);
            northEast.lat = Math.max(point.lat, northEast.lat);
        }
        return this;
    }

    public boolean contains(LngLat point) {
        return southWest != null
                && point.lng >= southWest.lng && point.lng <= northEast.lng
                && point.lat >= southWest.lat && point.lat <= northEast.lat;
    }

    public LngLat getCenter() {
        return new LngLat((southWest.lng + northEast.lng) / 2, (southWest.lat + northEast.lat) / 2);
    }
}
