/*
 * Searches for points of interest by text through the Mapbox geocoding API and reports them to a
 * ResultCallback. addOverlay forwards to removeOverlay, which does the work. After a short latch
 * wait, removeOverlay builds a request limited to the poi type and queues it. Each returned
 * feature that has a center becomes a PoiEntity with name, latitude and longitude. Results arrive
 * asynchronously through onSuccess, and errors arrive through onFailure with the HTTP code or -1.
 */
package com.mibetro.midrive.app.map;

import android.content.Context;
import android.text.TextUtils;

import com.mibetro.midrive.base.map.model.PoiEntity;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mapbox.api.geocoding.v5.MapboxGeocoding;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;

import listener.ResultCallback;

import map.view.MapQueryListener;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;


public class PoiSearcher implements MapQueryListener{


    /**
     * Nothing in this class counts the latch down, so each search first waits out the 100 ms
     * timeout.
     */
    private CountDownLatch initLatch = new CountDownLatch(1);

    private static PoiSearcher instance;

    private Context appContext;

    public PoiSearcher(Context appContext){
        // Only the application context is kept, so a short-lived context passed in is not held.
        this.appContext = appContext.getApplicationContext();
    }


    /**
     * The first caller's context creates the shared instance; contexts passed on later calls are
     * ignored.
     */
    public static PoiSearcher getInstance (Context context){
        if (instance == null){
           instance = new PoiSearcher(context);
        }
        return instance;
    }


    @Override
    public void addOverlay(String poi, ResultCallback listener) throws Exception {
        removeOverlay(poi, listener);
    }


    @Override
    public void updateOverlay(String poi, int unquieId, int index, ResultCallback listener) throws Exception {

    }

    @Override
    public void removeOverlay(String query, ResultCallback listener) throws Exception {
        try {
            // An interrupt only prints its stack trace; the search still goes ahead.
            initLatch.await(100, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A null or empty query sends no request and calls neither callback method.
        if (!TextUtils.isEmpty(query)) {
            MapboxGeocoding client = MapboxGeocoding.builder()
                    .accessToken(appContext.getString(R.string.mapbox_access_token))
                    .query(query)
                    .geocodingTypes("poi")
                    .build();
            // enqueueCall runs the request asynchronously, and the query and listener are captured
            // for use in the callback.
            client.enqueueCall(new retrofit2.Callback<GeocodingResponse>() {
                @Override
                public void onResponse(retrofit2.Call<GeocodingResponse> call, retrofit2.Response<GeocodingResponse> response) {
                    List<PoiEntity> result = new ArrayList<>();
                    // A successful response with no body still reports success, with an empty
                    // list.
                    if (response.isSuccessful()) {
                        if (response.body() != null) {
                            LogUtils.e("DMapTest1", "query " + query);
                            for ( CarmenFeature feature : response.body().features()){
                                PoiEntity item = new PoiEntity();
                                item.setName(feature.placeName());
                                Point tmp = feature.center() ;
                                double lat = 0;
                                double lon = 0;
                                // Features without a center are skipped rather than added with
                                // zero coordinates.
                                if (tmp != null) {
                                    lat = tmp.latitude();
                                    lon = tmp.longitude();
                                    item.setLatitude(lat);
                                    item.setLongitude(lon);
                                    result.add(item);
                                }

                            }
                        }
                        if (listener != null) {
                            listener.onSuccess(query, result);
                        }
                    } else {
                        if (listener != null) {
                            // Unsuccessful HTTP responses pass their status code, while transport
                            // errors in onFailure below pass -1.
                            listener.onFailure(query, response.code());
                        }
                    }
                }

                @Override
                public void onFailure(retrofit2.Call<GeocodingResponse> call, Throwable throwable) {
                    if (listener != null) {
                        listener.onFailure(query, -1);
                    }
                }
            });
        }
    }

    @Override
    public void queryRoute(double lat, double lon, int method, int type, int retryTimes, ResultCallback listener) throws Exception {

    }

    @Override
    public void queryAddress(double lat, double lon, ResultCallback listener) throws Exception {
    }
}
