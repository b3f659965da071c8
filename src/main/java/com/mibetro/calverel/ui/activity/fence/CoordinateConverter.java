package com.mibetro.calverel.ui.activity.fence;

import com.mibetro.midrive.base.map.model.GeoPoint;

/**
 * Brings a point picked on the map to the form a fence stores. Stored fences are drawn back on
 * the same map without conversion, so the point keeps its coordinate system; only the precision
 * is fixed, to 6 decimal places (about 0.1 m).
 */
public final class CoordinateConverter {

    private static final double SCALE = 1e6;

    private CoordinateConverter() {
    }

    public static GeoPoint convert(double lat, double lng) {
        return new GeoPoint(Math.round(lat * SCALE) / SCALE, Math.round(lng * SCALE) / SCALE);
    }
}
