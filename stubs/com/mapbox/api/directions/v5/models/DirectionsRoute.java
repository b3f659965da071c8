// Stand-in for the Mapbox Java SDK's DirectionsRoute model (mapbox-sdk-services is not on the class path).
package com.mapbox.api.directions.v5.models;

public final class DirectionsRoute {
    private final Double distance;
    private final Double duration;

    public DirectionsRoute(Double distance, Double duration) {
        this.distance = distance;
        this.duration = duration;
    }

    /** Metres. */
    public Double distance() {
        return distance;
    }

    /** Seconds. */
    public Double duration() {
        return duration;
    }
}
