/*
 * Reverse-geocodes a coordinate through the Mapbox Geocoding API without blocking, turning the
 * first returned feature into a PoiDetail with address, region, city, province, country and
 * district. The callback, when non-null, gets exactly one result per request: success when at
 * least one feature came back, failure for an empty or missing body or a network error. Start and
 * end requests behave the same.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.map.model.GeocodeResult;
import com.mibetro.midrive.base.map.model.PoiDetail;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import listener.GeocodeCallback;
import map.view.TrackingCallback;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapBoxGeocodeManager implements TrackingCallback {
    private Context context;
    private static MapBoxGeocodeManager sInstance;

    /**
     * Lazily created shared instance; it keeps the application context of the first caller, and
     * DMapView and MapManager both use it.
     */
    public static MapBoxGeocodeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new MapBoxGeocodeManager(context);
        }
        return sInstance;
    }

    private MapBoxGeocodeManager(Context context) {
        this.context = context.getApplicationContext();
    }

    @Override
    public void onLocationStart(double lat, double lng, GeocodeCallback callback) {
        // Start and end locations are resolved the same way.
        onLocationEnd(lat, lng, callback);
    }

    @Override
    public void onLocationEnd(double lat, double lng, GeocodeCallback callback) {
        // Build a Mapbox geocoding request
        final String mLanguage = Locale.getDefault().getLanguage();
        // Point.fromLngLat takes longitude first, following GeoJSON order, hence lng before lat.
        MapboxGeocoding client = MapboxGeocoding.builder()
                .accessToken(context.getString(R.string.mapbox_access_token))
                .query(Point.fromLngLat(lng, lat))
                .languages(mLanguage)
                .build();
        client.enqueueCall(new Callback<GeocodingResponse>() {
            @Override
            public void onResponse(Call<GeocodingResponse> call, Response<GeocodingResponse> response) {
                // A PoiDetail is handed to onGeocodeResult, so it serves as the GeocodeResult on
                // the success path.
                PoiDetail result = new PoiDetail();
                if (response.body() != null) {
                    LogUtils.e("MapBoxGeocode", "query  " +   response.body().toJson());
                    List<CarmenFeature> results = response.body().features();
                    // An empty feature list counts as failure, even though the request itself
                    // succeeded.
                    if (results.size() > 0) {
                        // Get the first Feature from the successful geocoding response
                        CarmenFeature feature = results.get(0);
                        result.setSuccess(true);
                        if (!TextUtils.isEmpty(feature.placeName())) {
                            result.setAddress(feature.placeName());
                        }
                        if (!TextUtils.isEmpty(feature.text())) {
                            result.setRegion(feature.text());
                        }
                        // The address parts: the feature itself when it is a city, then the areas it lies in.
                        if (feature.placeType().contains("place")) {
                            result.setCity(feature.text());
                        }
                        // A null context is treated as an empty list. A "place." entry overrides
                        // the city set from the feature, and a later entry overrides an earlier
                        // one of the same kind; a feature "Main St" inside "place.…" Springfield
                        // ends with city Springfield.
                        for (CarmenContext area : feature.context() == null ? new ArrayList<CarmenContext>() : feature.context()) {
                            if (area.id().startsWith("country.")) {
                                result.setCountry(area.text());
                            } else if (area.id().startsWith("region.")) {
                                result.setProvince(area.text());
                            } else if (area.id().startsWith("place.")) {
                                result.setCity(area.text());
                            } else if (area.id().startsWith("district.")) {
                                result.setDistrict(area.text());
                            }
                        }
                    } else {
                        result.setSuccess(false);
                    }
                } else {
                    result.setSuccess(false);
                }
                if (callback != null) {
                    callback.onGeocodeResult(result);
                }
            }

            @Override
            public void onFailure(Call<GeocodingResponse> call, Throwable throwable) {
                LogUtils.i("MapBoxGeocode", "MapBoxGeocodeManager query err: " + throwable);
                GeocodeResult result = new GeocodeResult();
                result.setSuccess(false);
                if (callback != null) {
                    callback.onGeocodeResult(result);
                }
            }
        });
    }
}
