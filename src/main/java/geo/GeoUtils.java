package geo;

import com.mapbox.geojson.Point;

/**
 * Distance between two GeoJSON points, as Turf measures it: great circle, in the units asked for
 * ("meters", "metres", "kilometers", "kilometres", "miles"; anything else gives kilometres).
 */
public final class GeoUtils {

    private GeoUtils() {
    }

    public static double distance(Point from, Point to, String units) {
        double metres = DistanceUtils.distance(from.longitude(), from.latitude(), to.longitude(), to.latitude());
        if ("meters".equals(units) || "metres".equals(units)) {
            return metres;
        }
        if ("miles".equals(units)) {
            return metres / 1609.344;
        }
        return metres / 1000;
    }
}
