// Stand-in for the Mapbox annotation plug-in's CircleManager (the plug-in is not served): draws each
// circle with its fill and stroke (radius and stroke in dp, as the SDK takes them).
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;
import com.mapbox.mapboxsdk.utils.ColorUtils;

public class CircleManager extends AnnotationManager<Circle, CircleOptions> {
    public CircleManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        super(mapView, mapboxMap, style);
    }

    @Override
    protected Circle build(long id, CircleOptions options) {
        return new Circle(id, options);
    }

    @Override
    protected void draw(Canvas canvas, MapboxMap map, Circle c) {
        if (c.latLng == null) return;
        float density = mapView.getResources().getDisplayMetrics().density;
        PointF p = map.getProjection().toScreenLocation(c.latLng);
        float r = c.circleRadius * density;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // With no color given, this stub draws no fill; the style spec's circle-color default
        // would paint the circle black.
        if (c.circleColor != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(ColorUtils.rgbaToColor(c.circleColor));
            canvas.drawCircle(p.x, p.y, r, paint);
        }
        if (c.circleStrokeColor != null && c.circleStrokeWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(c.circleStrokeWidth * density);
            paint.setColor(ColorUtils.rgbaToColor(c.circleStrokeColor));
            canvas.drawCircle(p.x, p.y, r, paint);
        }
    }
}
