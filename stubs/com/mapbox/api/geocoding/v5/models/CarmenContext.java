// Stand-in for the Mapbox Java SDK's CarmenContext (mapbox-sdk-services is not on the class path): one
// enclosing area of a geocoded feature, its id naming the kind ("region.123", "country.45").
package com.mapbox.api.geocoding.v5.models;

public class CarmenContext {
    private final String id;
    private final String text;

    public CarmenContext(String id, String text) {
        this.id = id;
        this.text = text;
    }

    public String id() { return id; }
    public String text() { return text; }
}
