// Stand-in for the Mapbox annotation plug-in's Annotation (the plug-in is not served).
package com.mapbox.mapboxsdk.plugins.annotation;

public abstract class Annotation {
    private final long id;

    protected Annotation(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }
}
