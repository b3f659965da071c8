// Stand-in for the Mapbox annotation plug-in's LineManager (the plug-in is not served): draws each
// line as a polyline.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Canvas;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

public class LineManager extends AnnotationManager<Line, LineOptions> {
    private String lineCap = "butt";

    public LineManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        super(mapView, mapboxMap, style);
    }

    public void setLineCap(String lineCap) { this.lineCap = lineCap; mapView.invalidate(); }
    public String getLineCap() { return lineCap; }

    @Override
    protected Line build(long id, LineOptions options) {
        return new Line(id, options);
    }

    @Override
    protected void draw(Canvas canvas, MapboxMap map, Line line) {
        if (line.geometry == null) return;
        MapView.drawPolyline(canvas, map, line.geometry.coordinates(), line.lineColor, line.lineWidth,
                lineCap, line.lineJoin, mapView.getResources().getDisplayMetrics().density);
    }
}
