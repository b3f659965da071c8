// Stand-in for the Mapbox annotation plug-in's AnnotationManager (the plug-in is not served): keeps the
// annotations and has the MapView draw them.
package com.mapbox.mapboxsdk.plugins.annotation;

import android.graphics.Canvas;

import com.mapbox.mapboxsdk.maps.MapView;
import com.mapbox.mapboxsdk.maps.MapboxMap;
import com.mapbox.mapboxsdk.maps.Style;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public abstract class AnnotationManager<T extends Annotation, O> implements MapView.Overlay {
    protected final MapView mapView;
    protected final MapboxMap mapboxMap;
    protected final Style style;
    protected final Map<Long, T> annotations = new LinkedHashMap<>();
    private long nextId;

    protected AnnotationManager(MapView mapView, MapboxMap mapboxMap, Style style) {
        this.mapView = mapView;
        this.mapboxMap = mapboxMap;
        this.style = style;
        mapView.addOverlay(this);
    }

    protected abstract T build(long id, O options);

    public T create(O options) {
        T annotation = build(nextId++, options);
        annotations.put(annotation.getId(), annotation);
        mapView.invalidate();
        return annotation;
    }

    public void update(T annotation) {
        if (annotations.containsKey(annotation.getId())) {
            annotations.put(annotation.getId(), annotation);
        }
        mapView.invalidate();
    }

    public void delete(T annotation) {
        annotations.remove(annotation.getId());
        mapView.invalidate();
    }

    public void deleteAll() {
        annotations.clear();
        mapView.invalidate();
    }

    /**
     * Returns a List copy in insertion order, unlike the plug-in, which returns a LongSparseArray
     * keyed by annotation id.
     */
    public List<T> getAnnotations() {
        return new ArrayList<>(annotations.values());
    }

    public void onDestroy() {
        mapView.removeOverlay(this);
    }

    @Override
    public void clearOverlay() {
        deleteAll();
    }

    @Override
    public final void drawOverlay(Canvas canvas, MapboxMap map) {
        for (T annotation : new ArrayList<>(annotations.values())) {
            draw(canvas, map, annotation);
        }
    }

    protected abstract void draw(Canvas canvas, MapboxMap map, T annotation);
}
