// Stand-in for the Mapbox annotation plug-in's LineOptions (the plug-in is not served).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.LineString;

public class LineOptions {
    LineString geometry;
    float lineWidth = 1f;
    String lineJoin;
    String lineColor;

    public LineOptions withGeometry(LineString geometry) { this.geometry = geometry; return this; }
    public LineOptions withLineWidth(float lineWidth) { this.lineWidth = lineWidth; return this; }
    public LineOptions withLineJoin(String lineJoin) { this.lineJoin = lineJoin; return this; }
    public LineOptions withLineColor(String lineColor) { this.lineColor = lineColor; return this; }
}
