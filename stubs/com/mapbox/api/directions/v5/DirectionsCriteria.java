// Stand-in for the Mapbox Java SDK's DirectionsCriteria (mapbox-sdk-services is not on the class path).
package com.mapbox.api.directions.v5;

public final class DirectionsCriteria {
    public static final String PROFILE_DRIVING = "driving";

    private DirectionsCriteria() {
    }
}
