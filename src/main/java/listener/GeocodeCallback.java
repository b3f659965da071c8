package listener;

import com.mibetro.midrive.base.map.model.GeocodeResult;

/**
 * Receives the result of one reverse-geocode lookup. Implementations override either
 * onGeocodeResult or onResult; onResult is another name for the same event.
 */
public interface GeocodeCallback {

    default void onGeocodeResult(GeocodeResult result) {
        onResult(result);
    }

    default void onResult(GeocodeResult result) {
    }
}
