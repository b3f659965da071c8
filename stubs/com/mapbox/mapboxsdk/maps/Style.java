// Stand-in for the Mapbox Maps SDK Style (the SDK is not served): images, sources and layers in order;
// the MapView draws them over a plain light ground.
package com.mapbox.mapboxsdk.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Style {
    public static final String LIGHT = "mapbox://styles/mapbox/light-v10";

    private final String uri;
    private final MapView mapView;
    private final Map<String, Bitmap> images = new HashMap<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final List<Layer> layers = new ArrayList<>();
    boolean loaded;

    Style(String uri, MapView mapView) {
        this.uri = uri;
        this.mapView = mapView;
    }

    public String getUri() {
        return uri;
    }

    public boolean isFullyLoaded() {
        return loaded;
    }

    public void addImage(String name, Bitmap bitmap) {
        images.put(name, bitmap);
        mapView.invalidate();
    }

    public void addImage(String name, Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            addImage(name, ((BitmapDrawable) drawable).getBitmap());
            return;
        }
        int w = Math.max(1, drawable.getIntrinsicWidth());
        int h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        addImage(name, bitmap);
    }

    public void addImages(HashMap<String, Bitmap> bitmaps) {
        images.putAll(bitmaps);
        mapView.invalidate();
    }

    public Bitmap getImage(String name) {
        return images.get(name);
    }

    public void removeImage(String name) {
        images.remove(name);
        mapView.invalidate();
    }

    /**
     * A duplicate id throws IllegalStateException here, unlike the SDK, which throws its own
     * CannotAddSourceException.
     */
    public void addSource(Source source) {
        if (sources.containsKey(source.getId())) {
            throw new IllegalStateException("Source " + source.getId() + " already exists");
        }
        source.setOnChange(mapView::invalidate);
        sources.put(source.getId(), source);
        mapView.invalidate();
    }

    public Source getSource(String id) {
        return sources.get(id);
    }

    public boolean removeSource(String id) {
        Source removed = sources.remove(id);
        mapView.invalidate();
        return removed != null;
    }

    /**
     * A layer whose id is already present is added again here, unlike the SDK, which throws
     * CannotAddLayerException for a duplicate layer id.
     */
    public void addLayer(Layer layer) {
        layer.setOnChange(mapView::invalidate);
        layers.add(layer);
        mapView.invalidate();
    }

    public void addLayerBelow(Layer layer, String below) {
        layer.setOnChange(mapView::invalidate);
        int index = layers.size();
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(below)) {
                index = i;
                break;
            }
        }
        layers.add(index, layer);
        mapView.invalidate();
    }

    public Layer getLayer(String id) {
        for (Layer layer : layers) {
            if (layer.getId().equals(id)) return layer;
        }
        return null;
    }

    public boolean removeLayer(String id) {
        Layer layer = getLayer(id);
        if (layer == null) return false;
        layers.remove(layer);
        mapView.invalidate();
        return true;
    }

    List<Layer> layers() {
        return layers;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public static class Builder {
        private String uri;

        public Builder fromUri(String uri) {
            this.uri = uri;
            return this;
        }

        public String getUri() {
            return uri;
        }

        Style build(MapView mapView) {
            return new Style(uri, mapView);
        }
    }
}
