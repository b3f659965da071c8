package listener;

import com.mibetro.midrive.base.map.model.MapLocation;

/**
 * Receives the location fixes of a map's location manager.
 */
public interface MapLocationListener {

    void onLocationChanged(MapLocation location);
}
