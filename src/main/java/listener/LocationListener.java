package listener;

import com.mibetro.midrive.base.map.model.MapLocation;

/**
 * A location-fix listener for the location manager. Implementations override onLocated;
 * onLocationChanged, which the manager calls, forwards to it.
 */
public interface LocationListener extends MapLocationListener {

    default void onLocated(MapLocation location) {
    }

    @Override
    default void onLocationChanged(MapLocation location) {
        onLocated(location);
    }

    /** A trip map's camera was moved by the user. */
    default void onIdle() {
    }

    /** A trip map's route animation stopped, or its camera went back to the fitted route. */
    default void onFinish() {
    }
}
