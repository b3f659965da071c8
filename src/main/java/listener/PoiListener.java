package listener;

import android.view.MotionEvent;

import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.map.model.PoiDetail;
import com.mibetro.midrive.base.map.model.PoiEntity;

/**
 * A map's location-marker callback in POI terms: the lookup started, the place was found, the map
 * is touched. The map calls the LocationCallback methods, which forward here.
 */
public interface PoiListener extends LocationCallback {

    void onPoiLoaded(PoiEntity poi, PoiDetail poiDetail);

    void onMapTouch(MotionEvent event);

    void onPoiLoading();

    @Override
    default void onPointSelect(PoiEntity poiEntity, GeocodeResult geocodeResult) {
        onPoiLoaded(poiEntity, geocodeResult instanceof PoiDetail ? (PoiDetail) geocodeResult : PoiDetail.from(geocodeResult));
    }

    @Override
    default void onTouchEvent(MotionEvent event) {
        onMapTouch(event);
    }

    @Override
    default void onMapMoved() {
        onPoiLoading();
    }
}
