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
}
