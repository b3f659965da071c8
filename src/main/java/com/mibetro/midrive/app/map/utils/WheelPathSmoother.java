/*
 * Cleans GPS tracks held as WheelPathPoint lists. Instance methods run a scalar Kalman-style
 * filter on longitude and latitude separately (smoothPoints, smoothPair). filterSharpPoints keeps
 * only points that bend the path. The static smoothTrajectory feeds points through WheelPathUtil
 * and returns its output sorted by timestamp. Filter state lives in instance fields and carries
 * across calls, while smoothTrajectory works in one static list shared by all callers.
 */
package com.mibetro.midrive.app.map.utils;

import com.mibetro.midrive.base.map.model.WheelPathPoint;
import com.mibetro.midrive.base.map.utils.WheelPathUtil;
import com.mapbox.geojson.Point;
import com.mapbox.mapboxsdk.geometry.LatLng;

import geo.GeoUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WheelPathSmoother {
    /**
     * Shared by every caller of smoothTrajectory and returned from it directly; the next call
     * clears and refills this same list.
     */
    private static List<WheelPathPoint> smoothedPoints = new ArrayList<>();
    //smooth params
    private double startLng;

    private double endLng;

    private double startLat;

    private double endLat;

    private double outLng;

    private double outLat;

    private double noiseLng;

    private double noiseLat;

    /**
     * Running error terms of the per-axis filter. smoothStep rewrites them on every step, so
     * results depend on what this instance smoothed before.
     */
    private double errVarLng;

    private double errVarLat;

    private double predVarLng;

    private double predVarLat;

    private double gainLng;

    private double gainLat;

    //smmothed iterations
    private int iterations = 7;

    //smooth offset
    private double gainOffset = 0.000;

    //smooth offset
    private double varOffset = 0.000;

    /**
     * In meters: the distance of a point from the chord between its neighbours above which
     * filterSharpPoints keeps that point.
     */
    private float minDeviation = 0.3f;

    private float maxDeviation = 5f;




    /**
     * Lists of five or fewer points come back as the same list, unsmoothed.
     */
    public List<WheelPathPoint> smoothPoints(List<WheelPathPoint> originalPoints) {
        return smoothPointList(originalPoints, iterations);
    }

    /**
     * Keeps both endpoints and each point whose deviation exceeds minDeviation, dropping points
     * that lie near a straight line.
     */
    public List<WheelPathPoint> filterSharpPoints( List<WheelPathPoint> originalPoints) {
        return keepSharpPoints(originalPoints, minDeviation);
    }

    private List<WheelPathPoint> removeSharpPoints( List<WheelPathPoint> originalPoints) {
        return keepSmoothPoints(originalPoints, maxDeviation);
    }



    /**
     * Filter state carries over between calls on the same instance, so successive pairs are
     * smoothed as one running track.
     */
    public WheelPathPoint smoothPair(WheelPathPoint lastPoint, WheelPathPoint newPoint) {
        return smoothPoint(lastPoint, newPoint,iterations);
    }
    private static  WheelPathPoint getLastPoint(List<WheelPathPoint> originalPoints){
        if (originalPoints == null ||originalPoints.size() == 0 ) {
            return null;
        }
        return originalPoints.get(originalPoints.size() - 1);
    }

    /**
     * Returns the height from centerPoint to the line through point1 and point2: twice the Heron
     * area divided by the base. Sides of 3 and 4 m over a 5 m base give area 6 and deviation 2.4
     * m.
     */
    public static double pointDeviation(WheelPathPoint centerPoint, WheelPathPoint point1, WheelPathPoint point2) {

        double sideLength = GeoUtils.distance(
                Point.fromLngLat(point1.getWgLon(), point1.getWgLat()),
                Point.fromLngLat(point2.getWgLon(), point2.getWgLat()),
                "meters");

        double distance1 = GeoUtils.distance(
                Point.fromLngLat(centerPoint.getWgLon(), centerPoint.getWgLat()),
                Point.fromLngLat(point1.getWgLon(), point1.getWgLat()),
                "meters");

        double distance2 = GeoUtils.distance(
                Point.fromLngLat(centerPoint.getWgLon(), centerPoint.getWgLat()),
                Point.fromLngLat(point2.getWgLon(), point2.getWgLat()),
                "meters");

        double area = triangleArea(distance1, distance2, sideLength);

        // Coincident point1 and point2 give 0 / 0, which is NaN. NaN fails the greater-than test
        // in keepSharpPoints, so that point is dropped.
        double threePointDeviation = (area * 2) / sideLength;

        return threePointDeviation;
    }
    /**
     * Sets the measurement noise and starting error for both axes. smoothPointList calls it at the
     * start of every list, so one list's state does not leak into the next.
     */
    private void initNoise(){
        noiseLng = 0.001;
        noiseLat = 0.001;
        errVarLng = 0.0005698402909980532;
        errVarLat = 0.0005698402909980532;
    }
    /**
     * Runs one filter step per axis. It computes the predicted variance from noise and the last
     * error, then a gain from that, moves the output that fraction from start toward end, and sets
     * a new error from the gain. With the initial values the gain is about 0.755 and the error
     * term returns to its starting value. The offsets are zero, so they change nothing.
     */
    private LatLng smoothStep(double startLng, double endLng, double startLat, double endLat) {
        //kalaman for lng
        this.startLng = startLng;
        this.endLng = endLng;
        this.predVarLng = Math.sqrt(noiseLng * noiseLng + errVarLng * errVarLng) + varOffset;
        gainLng = Math.sqrt(predVarLng * predVarLng / (predVarLng*predVarLng + noiseLng*noiseLng)) + gainOffset;
        outLng = startLng + gainLng*(endLng - startLng);
        errVarLng = Math.sqrt((1 - gainLng) * predVarLng * predVarLng);

        //kalaman for lat
        this.startLat = startLat;
        this.endLat = endLat;
        this.predVarLat = Math.sqrt(noiseLat * noiseLat + errVarLat * errVarLat) + varOffset;
        gainLat = Math.sqrt(predVarLat * predVarLat / (predVarLat*predVarLat + noiseLat*noiseLat)) + gainOffset;
        outLat = startLat + gainLat*(endLat - startLat);
        errVarLat = Math.sqrt((1 - gainLat) * predVarLat * predVarLat);

        return new LatLng(outLat, outLng);
    }
    private List<WheelPathPoint> smoothPointList(List<WheelPathPoint> originalPoints, int iterations) {
        List<WheelPathPoint> sortedPoints = new ArrayList<>();
        if (originalPoints != null && originalPoints.size() > 5) {

            initNoise();
            WheelPathPoint lastPoint = originalPoints.get(0);
            sortedPoints.add(lastPoint);
            for (int i = 1; i < originalPoints.size(); i++) {
                WheelPathPoint newPoint = originalPoints.get(i);
                // The last point is appended as given, so both ends of the track keep their raw
                // positions.
                if (i >= originalPoints.size() - 1){
                    sortedPoints.add(newPoint);
                    continue;
                }

                // Each point is smoothed against the previous smoothed output, not the previous
                // raw point, so corrections carry along the track.
                WheelPathPoint newSmoothPoint = smoothPoint(lastPoint,newPoint,iterations);
                if (newSmoothPoint != null) {
                    sortedPoints.add(newSmoothPoint);
                    lastPoint = newSmoothPoint;
                }
            }
            return sortedPoints;
        } else {
            return originalPoints;
        }
    }

    private WheelPathPoint smoothPoint(WheelPathPoint lastPoint, WheelPathPoint newPoint, int iterations){
        // Zero noise means initNoise has not yet run on this instance, as on a first smoothPair
        // call.
        if (noiseLng == 0 || noiseLat == 0){
            initNoise();
        }
        if (lastPoint != null && newPoint != null) {
            // 递归次数小于1时,默认设定为1次.若大于10次,则设置为10次.
            if (iterations < 1) {
                iterations = 1;
            } else if (iterations > 10) {
                iterations = 10;
            }
            // Each pass pulls newPoint toward lastPoint by the gain. With a gain of about 0.755
            // and 7 passes, the remaining offset is 0.755^7, about 14% of the original.
            for (int i = 0; i < iterations; i++) {
                LatLng latLng = smoothStep(lastPoint.getWgLon(), newPoint.getWgLon(), lastPoint.getWgLat(), newPoint.getWgLat());
                newPoint = newPoint.changeLatLng(latLng.getLatitude(), latLng.getLongitude());
            }
            return newPoint;
        }
        // Null comes back when either point is null, and smoothPointList then skips that point.
        return null;
    }

    private List<WheelPathPoint> keepSmoothPoints(List<WheelPathPoint> originalPoints, float mDeviation) {
        if (originalPoints == null) {
            return null;
        }
        if (originalPoints.size() <= 2) {
            return originalPoints;
        }

        List<WheelPathPoint> smoothedPoints = new ArrayList<>();

        for (int i = 0; i < originalPoints.size(); i++) {
            WheelPathPoint lastPoint = getLastPoint(smoothedPoints);
            WheelPathPoint newPoint = originalPoints.get(i);
            if (lastPoint == null || i == 0 || i == originalPoints.size() - 1) {
                smoothedPoints.add(newPoint);
            } else {
                WheelPathPoint centerPoint = newPoint;
                WheelPathPoint point1 = lastPoint;
                WheelPathPoint point2 = originalPoints.get(i + 1);
                double deviation = pointDeviation(centerPoint, point1, point2);
                if (deviation < mDeviation) {
                    smoothedPoints.add(newPoint);
                }
            }
        }
        return smoothedPoints;
    }

    private List<WheelPathPoint> keepSharpPoints(List<WheelPathPoint> originalPoints, float mDeviation) {
        if (originalPoints == null) {
            return null;
        }
        // Two or fewer points are returned as the same list.
        if (originalPoints.size() <= 2) {
            return originalPoints;
        }

        List<WheelPathPoint> sharpPoints = new ArrayList<>();

        for (int i = 0; i < originalPoints.size(); i++) {
            WheelPathPoint lastPoint = getLastPoint(sharpPoints);
            WheelPathPoint newPoint = originalPoints.get(i);
            if (lastPoint == null || i == 0 || i == originalPoints.size() - 1) {

                sharpPoints.add(newPoint);
            } else {
                WheelPathPoint centerPoint = newPoint;
                WheelPathPoint point1 = lastPoint;
                // The chord runs from the last kept point, not the previous raw point, to the next
                // raw point, so a stretch of nearly straight points is measured against one
                // lengthening chord.
                WheelPathPoint point2 = originalPoints.get(i + 1);
                double deviation = pointDeviation(centerPoint, point1, point2);
                if (deviation > mDeviation) {
                    sharpPoints.add(newPoint);
                }
            }
        }
        return sharpPoints;
    }

    private static double triangleArea(double a, double b, double c) {
        // Heron's formula, with p as half the perimeter.
        double p = (a + b + c) / 2;
        double area = Math.sqrt(p * (p - a) * (p - b) * (p - c));
        return area;
    }

    public static  List<WheelPathPoint> smoothTrajectory( List<WheelPathPoint> originalPoints){
        return smoothByWheelPath( originalPoints);

    }
    /**
     * Because the shared list is cleared here, a list returned by an earlier call changes under
     * whoever still holds it.
     */
    private static List<WheelPathPoint> smoothByWheelPath( List<WheelPathPoint> originalPoints) {
        if (!smoothedPoints.isEmpty()){
            smoothedPoints.clear();
        }

        // WheelPathUtil is reset before each run; its output is drained after every fed point and
        // once more after flushRemainingGps.
        WheelPathUtil.init();
        for (int i = 0; i < originalPoints.size(); i++) {
            WheelPathPoint newPoint = originalPoints.get(i);
            // The first and last input points are copied in directly rather than fed through
            // WheelPathUtil.
            if (i == 0 || i == originalPoints.size() - 1) {
                smoothedPoints.add(newPoint);
                continue;
            }
            int heading = (int) newPoint.getSpeed();
            // The timestamp is truncated to int before being passed on.
            WheelPathUtil.smoothTrajCal(newPoint.getWgLon(), newPoint.getWgLat(), heading, (int)newPoint.getTimestamp(), newPoint.getDistance());
            while (WheelPathUtil.hasSmoothPoint()) {
                WheelPathPoint smoothpoint = WheelPathUtil.getPoint();
                smoothedPoints.add(smoothpoint);
            }
        }

        WheelPathUtil.flushRemainingGps();
        while (WheelPathUtil.hasSmoothPoint()) {
            WheelPathPoint smoothpoint = WheelPathUtil.getPoint();
            smoothedPoints.add(smoothpoint);
        }

        // Sorting by timestamp puts the copied endpoints and the smoothed points in time order;
        // Collections.sort is stable, so equal timestamps keep the order they were added.
        Collections.sort(smoothedPoints, new Comparator<WheelPathPoint>() {
            @Override
            public int compare(WheelPathPoint point1, WheelPathPoint point2) {
                return (int)point1.getTimestamp() - (int)point2.getTimestamp();
            }
        });
        return smoothedPoints;
    }

}
