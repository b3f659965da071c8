// Stand-in for the Mapbox Java SDK's GeocodingCriteria (mapbox-sdk-services is not on the class path).
package com.mapbox.api.geocoding.v5;

public final class GeocodingCriteria {
    public static final String TYPE_PLACE = "place";
    public static final String TYPE_POI = "poi";

    private GeocodingCriteria() {
    }
}
