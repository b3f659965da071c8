// Stand-in for the Mapbox Java SDK's CarmenFeature (mapbox-sdk-services is not on the class path).
package com.mapbox.api.geocoding.v5.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mapbox.geojson.Point;

import java.util.Collections;
import java.util.List;

public class CarmenFeature {
    private final String id;
    private final String text;
    private final String placeName;
    private final List<String> placeType;
    private final Point center;
    private final List<CarmenContext> context;

    public CarmenFeature(String id, String text, String placeName, List<String> placeType, Point center) {
        this(id, text, placeName, placeType, center, null);
    }

    /** context: the areas the feature lies in, smallest first. */
    public CarmenFeature(String id, String text, String placeName, List<String> placeType, Point center,
                         List<CarmenContext> context) {
        this.context = context;
        this.id = id;
        this.text = text;
        this.placeName = placeName;
        // A null place type becomes an empty list here, while the SDK's feature keeps null when no
        // place type is set.
        this.placeType = placeType == null ? Collections.emptyList() : placeType;
        this.center = center;
    }

    public String id() { return id; }
    public String text() { return text; }
    public String placeName() { return placeName; }
    public List<String> placeType() { return placeType; }
    public Point center() { return center; }
    public List<CarmenContext> context() { return context; }

    JsonObject toJsonObject() {
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("type", "Feature");
        o.addProperty("text", text);
        o.addProperty("place_name", placeName);
        JsonArray types = new JsonArray();
        for (String t : placeType) types.add(t);
        o.add("place_type", types);
        JsonArray c = new JsonArray();
        c.add(center.longitude());
        c.add(center.latitude());
        o.add("center", c);
        if (context != null) {
            JsonArray areas = new JsonArray();
            for (CarmenContext area : context) {
                JsonObject a = new JsonObject();
                a.addProperty("id", area.id());
                a.addProperty("text", area.text());
                areas.add(a);
            }
            o.add("context", areas);
        }
        return o;
    }
}
