// Stand-in for the Mapbox Maps SDK Projection (the SDK is not served): Web Mercator, 512 px tiles.
package com.mapbox.mapboxsdk.maps;

import android.graphics.PointF;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Projection {
    static final double TILE_SIZE = 512;
    private static final double EARTH_CIRCUMFERENCE = 40075016.686;
    private final MapboxMap map;

    Projection(MapboxMap map) {
        this.map = map;
    }

    public double getMetersPerPixelAtLatitude(double latitude) {
        double worldSize = TILE_SIZE * Math.pow(2, map.getCameraPosition().zoom);
        return Math.cos(Math.toRadians(latitude)) * EARTH_CIRCUMFERENCE / worldSize;
    }

    static double worldX(double lng, double zoom) {
        return (lng + 180) / 360 * TILE_SIZE * Math.pow(2, zoom);
    }

    static double worldY(double lat, double zoom) {
        double clamped = Math.max(-85.05112878, Math.min(85.05112878, lat));
        double sin = Math.sin(Math.toRadians(clamped));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * TILE_SIZE * Math.pow(2, zoom);
    }

    /**
     * Ignores camera bearing and tilt, since the camera state holds only latitude, longitude and
     * zoom, unlike the SDK, whose projection accounts for both; fromScreenLocation below does the
     * same.
     */
    public PointF toScreenLocation(LatLng latLng) {
        CameraPositionState c = map.state();
        double x = worldX(latLng.getLongitude(), c.zoom) - worldX(c.lng, c.zoom);
        double y = worldY(latLng.getLatitude(), c.zoom) - worldY(c.lat, c.zoom);
        return new PointF((float) (x + map.viewWidth() / 2.0), (float) (y + map.viewHeight() / 2.0));
    }

    public LatLng fromScreenLocation(PointF point) {
        CameraPositionState c = map.state();
        double scale = TILE_SIZE * Math.pow(2, c.zoom);
        double wx = worldX(c.lng, c.zoom) + point.x - map.viewWidth() / 2.0;
        double wy = worldY(c.lat, c.zoom) + point.y - map.viewHeight() / 2.0;
        double lng = wx / scale * 360 - 180;
        double n = Math.PI - 2 * Math.PI * wy / scale;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    /** The camera as plain numbers. */
    static final class CameraPositionState {
        final double lat, lng, zoom;

        CameraPositionState(double lat, double lng, double zoom) {
            this.lat = lat;
            this.lng = lng;
            this.zoom = zoom;
        }
    }
}
