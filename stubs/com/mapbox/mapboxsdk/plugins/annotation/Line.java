// Stand-in for the Mapbox annotation plug-in's Line (the plug-in is not served).
package com.mapbox.mapboxsdk.plugins.annotation;

import com.mapbox.geojson.LineString;

public class Line extends Annotation {
    LineString geometry;
    float lineWidth;
    String lineJoin;
    String lineColor;

    Line(long id, LineOptions o) {
        super(id);
        geometry = o.geometry;
        lineWidth = o.lineWidth;
        lineJoin = o.lineJoin;
        lineColor = o.lineColor;
    }

    public LineString getGeometry() { return geometry; }
    public void setGeometry(LineString geometry) { this.geometry = geometry; }
}
