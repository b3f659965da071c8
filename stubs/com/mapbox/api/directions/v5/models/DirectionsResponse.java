// Stand-in for the Mapbox Java SDK's DirectionsResponse model (mapbox-sdk-services is not on the class path).
package com.mapbox.api.directions.v5.models;

import java.util.List;

public final class DirectionsResponse {
    private final String code;
    private final List<DirectionsRoute> routes;

    public DirectionsResponse(String code, List<DirectionsRoute> routes) {
        this.code = code;
        this.routes = routes;
    }

    public String code() {
        return code;
    }

    public List<DirectionsRoute> routes() {
        return routes;
    }
}
