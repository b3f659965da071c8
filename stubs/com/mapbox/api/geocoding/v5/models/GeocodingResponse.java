// Stand-in for the Mapbox Java SDK's GeocodingResponse (mapbox-sdk-services is not on the class path).
package com.mapbox.api.geocoding.v5.models;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class GeocodingResponse {
    private final List<String> query;
    private final List<CarmenFeature> features;

    public GeocodingResponse(List<String> query, List<CarmenFeature> features) {
        this.query = query;
        this.features = features;
    }

    /**
     * Always the fixed "FeatureCollection" in this stub, whatever built the response; the SDK's
     * response returns the type it read from the JSON.
     */
    public String type() {
        return "FeatureCollection";
    }

    public List<String> query() {
        return query;
    }

    public List<CarmenFeature> features() {
        return features;
    }

    public String toJson() {
        JsonObject o = new JsonObject();
        o.addProperty("type", type());
        JsonArray q = new JsonArray();
        for (String s : query) q.add(s);
        o.add("query", q);
        JsonArray f = new JsonArray();
        for (CarmenFeature feature : new ArrayList<>(features)) f.add(feature.toJsonObject());
        o.add("features", f);
        return o.toString();
    }
}
