// Stand-in for the Mapbox annotation plug-in's Circle (the plug-in is not served).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.mapboxsdk.geometry.LatLng;

public class Circle extends Annotation {
    LatLng latLng;
    float circleRadius;
    String circleColor;
    String circleStrokeColor;
    float circleStrokeWidth;

    Circle(long id, CircleOptions o) {
        super(id);
        latLng = o.latLng;
        circleRadius = o.circleRadius;
        circleColor = o.circleColor;
        circleStrokeColor = o.circleStrokeColor;
        circleStrokeWidth = o.circleStrokeWidth;
    }

    public LatLng getLatLng() { return latLng; }
    public void setLatLng(LatLng latLng) { this.latLng = latLng; }
    public Float getCircleRadius() { return circleRadius; }
    public void setCircleRadius(float radius) { this.circleRadius = radius; }
    public void setCircleColor(String color) { this.circleColor = color; }
    public void setCircleStrokeColor(String color) { this.circleStrokeColor = color; }
}
