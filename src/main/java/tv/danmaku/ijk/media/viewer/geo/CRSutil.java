package tv.danmaku.ijk.media.viewer.geo;

/**
 * Web Mercator (EPSG:3857) projection of longitude/latitude to pixels at a fixed zoom level, as a
 * map view of the given size centred on the given point would draw them (256 px tiles).
 */
public class CRSutil {

    private static final double EARTH_RADIUS = 6378137;
    private static final double MAX_LATITUDE = 85.0511287798;
    private static final double DEG = Math.PI / 180;

    private final int zoom;
    private final Point pixelOrigin;

    /**
     * @param center {lng, lat} shown at the middle of the view
     * @param width  view width in px
     * @param height view height in px
     * @param zoom   map zoom level
     */
    public CRSutil(double[] center, int width, int height, int zoom) {
        this.zoom = zoom;
        this.pixelOrigin = project(center[0], center[1], zoom)
                .subtract(new Point(width / 2.0, height / 2.0));
    }

    /**
     * Packs a longitude and latitude as {lng, lat}, the form the pixel conversion takes.
     */
    public static double[] toLngLat(double lng, double lat) {
        return new double[]{lng, lat};
    }

    /**
     * Pixel position of {lng, lat} in the view.
     */
    public Point lngLatToPixelPoint(double[] lngLat) {
        return project(lngLat[0], lngLat[1], zoom).subtract(pixelOrigin);
    }

    private static Point project(double lng, double lat, int zoom) {
        double clampedLat = Math.max(Math.min(MAX_LATITUDE, lat), -MAX_LATITUDE);
        double sin = Math.sin(clampedLat * DEG);
        double x = EARTH_RADIUS * lng * DEG;
        double y = EARTH_RADIUS * Math.log((1 + sin) / (1 - sin)) / 2;
        double scale = 256 * Math.pow(2, zoom);
        double k = 0.5 / (Math.PI * EARTH_RADIUS);
        return new Point(scale * (k * x + 0.5), scale * (-k * y + 0.5));
    }
}
