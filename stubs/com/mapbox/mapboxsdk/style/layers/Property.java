// Stand-in for the Mapbox Maps SDK Property constants (the SDK is not served).
package com.mapbox.mapboxsdk.style.layers;

public final class Property {
    public static final String VISIBLE = "visible";
    public static final String NONE = "none";

    private Property() {
    }
}
