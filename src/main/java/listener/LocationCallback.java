package listener;

import android.view.MotionEvent;

import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.map.model.PoiEntity;

/**
 * Follows the user picking a point on the map: touches, the map moving, and the picked point with
 * its reverse-geocode result.
 */
public interface LocationCallback {

    default void onPointSelect(PoiEntity poiEntity, GeocodeResult geocodeResult) {
    }

    default void onTouchEvent(MotionEvent event) {
    }

    default void onMapMoved() {
    }
}
