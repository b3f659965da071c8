// Stand-in for the Mapbox Maps SDK GeoJsonSource (the SDK is not served): holds its features.
package com.mapbox.mapboxsdk.style.sources;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GeoJsonSource extends Source {
    private List<Feature> features = new ArrayList<>();

    public GeoJsonSource(String id) {
        super(id);
    }

    public GeoJsonSource(String id, FeatureCollection collection) {
        super(id);
        setGeoJson(collection);
    }

    public void setGeoJson(FeatureCollection collection) {
        List<Feature> list = collection == null ? null : collection.features();
        features = list == null ? new ArrayList<>() : new ArrayList<>(list);
        changed();
    }

    public void setGeoJson(Feature feature) {
        features = new ArrayList<>(Collections.singletonList(feature));
        changed();
    }

    public void setGeoJson(Geometry geometry) {
        setGeoJson(Feature.fromGeometry(geometry));
    }

    public List<Feature> getFeatures() {
        return Collections.unmodifiableList(features);
    }

    private void changed() {
        if (onChange != null) onChange.run();
    }
}
