// Stand-in for the Mapbox Maps SDK BackgroundLayer (the SDK is not served).
package com.mapbox.mapboxsdk.style.layers;

public class BackgroundLayer extends Layer {
    private final String sourceId;

    public BackgroundLayer(String id) {
        super(id);
        this.sourceId = null;
    }

    public String getSourceId() {
        return sourceId;
    }

    public BackgroundLayer withProperties(PropertyValue<?>... values) {
        setProperties(values);
        return this;
    }
}
