// Stand-in for the Mapbox annotation plug-in's CircleOptions (the plug-in is not served).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class CircleOptions {
    LatLng latLng;
    float circleRadius = 5f;
    /**
     * Left null, which draws no fill in this stub, unlike the style spec, whose circle-color
     * default is black.
     */
    String circleColor;
    String circleStrokeColor;
    float circleStrokeWidth;
    boolean draggable;

    public CircleOptions withLatLng(LatLng latLng) { this.latLng = latLng; return this; }
    public CircleOptions withCircleRadius(float radius) { this.circleRadius = radius; return this; }
    public CircleOptions withCircleColor(String color) { this.circleColor = color; return this; }
    public CircleOptions withCircleStrokeColor(String color) { this.circleStrokeColor = color; return this; }
    public CircleOptions withCircleStrokeWidth(float width) { this.circleStrokeWidth = width; return this; }
    public CircleOptions withDraggable(boolean draggable) { this.draggable = draggable; return this; }
}
