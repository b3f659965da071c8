// Stand-in for the Mapbox Maps SDK Source (the SDK is not served).
package com.mapbox.mapboxsdk.style.sources;

public abstract class Source {
    private final String id;
    Runnable onChange;

    protected Source(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** Called by the style that holds the source, to redraw on change. */
    public void setOnChange(Runnable onChange) {
        this.onChange = onChange;
    }
}
