package com.mibetro.midrive.base.map.utils;

import com.mibetro.midrive.base.map.model.WheelPathPoint;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * Track smoothing with static state: feed GPS fixes with smoothTrajCal, drain the smoothed points
 * with hasSmoothPoint/getPoint, and flush the last ones with flushRemainingGps. Each point is moved to
 * the mean position of the fixes up to HALF_WINDOW before and after it, so a point is released once
 * the fixes after it have arrived. Time, distance and the heading value (kept as the point's speed)
 * stay those of the fix.
 */
public final class WheelPathUtil {
    private static final int HALF_WINDOW = 2;

    private static final List<double[]> fixes = new ArrayList<>();
    private static final ArrayDeque<WheelPathPoint> ready = new ArrayDeque<>();
    private static int nextToSmooth;

    private WheelPathUtil() {
    }

    public static synchronized void init() {
        fixes.clear();
        ready.clear();
        nextToSmooth = 0;
    }

    /** One fix: longitude, latitude, heading, time, distance travelled so far. */
    public static synchronized void smoothTrajCal(double lon, double lat, int heading, int timestamp, double distance) {
        fixes.add(new double[]{lon, lat, heading, timestamp, distance});
        while (nextToSmooth + HALF_WINDOW < fixes.size()) {
            ready.add(smoothed(nextToSmooth++));
        }
    }

    /** Releases the fixes still waiting for later ones, smoothed over the fixes there are. */
    public static synchronized void flushRemainingGps() {
        while (nextToSmooth < fixes.size()) {
            ready.add(smoothed(nextToSmooth++));
        }
    }

    public static synchronized boolean hasSmoothPoint() {
        return !ready.isEmpty();
    }

    public static synchronized WheelPathPoint getPoint() {
        return ready.poll();
    }

    private static WheelPathPoint smoothed(int index) {
        int from = Math.max(0, index - HALF_WINDOW);
        int to = Math.min(fixes.size() - 1, index + HALF_WINDOW);
        double lon = 0;
        double lat = 0;
        for (int i = from; i <= to; i++) {
            lon += fixes.get(i)[0];
            lat += fixes.get(i)[1];
        }
        int n = to - from + 1;
        double[] fix = fixes.get(index);
        WheelPathPoint point = new WheelPathPoint.Builder(lat / n, lon / n)
                .speed((float) fix[2])
                .timestamp((long) fix[3])
                .build();
        point.setDistance(fix[4]);
        return point;
    }
}
