package listener;

import com.mibetro.midrive.base.map.model.PoiEntity;

import java.util.List;

/**
 * Result of a POI search for a keyword: the places found, or an error code (-1 when there was no
 * response at all).
 */
public interface ResultCallback {

    void onSuccess(String keyword, List<PoiEntity> pois);

    void onFailure(String keyword, int code);
}
