// Stand-in for the Mapbox Java SDK's MapboxGeocoding (mapbox-sdk-services is not on the class path, and
// nothing here goes to the internet): answers from a small list of places, forward by name and reverse
// by the nearest place; callbacks come on the main thread, as Retrofit's do on Android.
package com.mapbox.api.geocoding.v5;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.api.geocoding.v5.models.CarmenContext;
import com.mapbox.api.geocoding.v5.models.CarmenFeature;
import com.mapbox.api.geocoding.v5.models.GeocodingResponse;
import com.mapbox.geojson.Point;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MapboxGeocoding implements Call<GeocodingResponse> {
    /** Reverse geocoding finds nothing farther than this from every listed place. */
    private static final double REVERSE_RADIUS_M = 100_000;

    /** name, region, country, latitude, longitude */
    private static final Object[][] PLACES = {
            {"Beijing", "Beijing", "China", 39.9042, 116.4074},
            {"Shanghai", "Shanghai", "China", 31.2304, 121.4737},
            {"Guangzhou", "Guangdong", "China", 23.1291, 113.2644},
            {"Shenzhen", "Guangdong", "China", 22.5431, 114.0579},
            {"Hong Kong", "Hong Kong", "China", 22.3193, 114.1694},
            {"Taipei", "Taiwan", "China", 25.0330, 121.5654},
            {"Tokyo", "Tokyo", "Japan", 35.6762, 139.6503},
            {"Seoul", "Seoul", "South Korea", 37.5665, 126.9780},
            {"Singapore", "Singapore", "Singapore", 1.3521, 103.8198},
            {"Bangkok", "Bangkok", "Thailand", 13.7563, 100.5018},
            {"Delhi", "Delhi", "India", 28.7041, 77.1025},
            {"Moscow", "Moscow", "Russia", 55.7558, 37.6173},
            {"Berlin", "Berlin", "Germany", 52.5200, 13.4050},
            {"Paris", "Île-de-France", "France", 48.8566, 2.3522},
            {"London", "England", "United Kingdom", 51.5074, -0.1278},
            {"Madrid", "Madrid", "Spain", 40.4168, -3.7038},
            {"Rome", "Lazio", "Italy", 41.9028, 12.4964},
            {"New York", "New York", "United States", 40.7128, -74.0060},
            {"Los Angeles", "California", "United States", 34.0522, -118.2437},
            {"San Francisco", "California", "United States", 37.7749, -122.4194},
            {"Mexico City", "Mexico City", "Mexico", 19.4326, -99.1332},
            {"São Paulo", "São Paulo", "Brazil", -23.5505, -46.6333},
            {"Sydney", "New South Wales", "Australia", -33.8688, 151.2093},
            {"Dubai", "Dubai", "United Arab Emirates", 25.2048, 55.2708},
    };

    private final Builder builder;
    private volatile boolean executed;
    private volatile boolean canceled;

    private MapboxGeocoding(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void enqueueCall(Callback<GeocodingResponse> callback) {
        enqueue(callback);
    }

    public Response<GeocodingResponse> executeCall() throws IOException {
        return execute();
    }

    /**
     * A repeated or canceled call is not rejected here, unlike a Retrofit call.
     */
    @Override
    public Response<GeocodingResponse> execute() throws IOException {
        executed = true;
        return Response.success(answer());
    }

    @Override
    public void enqueue(Callback<GeocodingResponse> callback) {
        executed = true;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            GeocodingResponse response = answer();
            main.post(() -> {
                if (canceled) callback.onFailure(this, new IOException("Canceled"));
                else callback.onResponse(this, Response.success(response));
            });
        }, "geocoding").start();
    }

    private GeocodingResponse answer() {
        List<CarmenFeature> features = new ArrayList<>();
        // Reverse lookups give at most one feature, the nearest listed place within 100 km, typed
        // place whatever types were asked for, and the query echoes longitude then latitude.
        if (builder.point != null) {
            Point p = builder.point;
            Object[] nearest = null;
            double best = Double.MAX_VALUE;
            for (Object[] place : PLACES) {
                double d = distance(p.latitude(), p.longitude(), (Double) place[3], (Double) place[4]);
                if (d < best) {
                    best = d;
                    nearest = place;
                }
            }
            if (nearest != null && best <= REVERSE_RADIUS_M) features.add(feature(nearest, "place"));
            return new GeocodingResponse(Arrays.asList(String.valueOf(p.longitude()), String.valueOf(p.latitude())), features);
        }
        // Forward lookups match the trimmed lower-case text as a substring of name, region and
        // country, so china returns the six Chinese entries; only the first requested type is used
        // and languages are never read.
        String q = builder.query == null ? "" : builder.query.trim().toLowerCase(Locale.ROOT);
        if (!q.isEmpty()) {
            for (Object[] place : PLACES) {
                String all = (place[0] + " " + place[1] + " " + place[2]).toLowerCase(Locale.ROOT);
                if (all.contains(q)) {
                    features.add(feature(place, builder.types == null ? "place" : builder.types.get(0)));
                }
            }
        }
        return new GeocodingResponse(Collections.singletonList(q), features);
    }

    /**
     * Ids are the type or context kind plus the absolute String hash of the text, not Mapbox
     * feature ids, so they stay the same across runs.
     */
    private static CarmenFeature feature(Object[] place, String type) {
        String placeName = place[0] + ", " + place[1] + ", " + place[2];
        List<CarmenContext> context = Arrays.asList(
                new CarmenContext("region." + Math.abs(place[1].hashCode()), (String) place[1]),
                new CarmenContext("country." + Math.abs(place[2].hashCode()), (String) place[2]));
        return new CarmenFeature(type + "." + Math.abs(placeName.hashCode()), (String) place[0], placeName,
                Collections.singletonList(type), Point.fromLngLat((Double) place[4], (Double) place[3]), context);
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371008.8 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    @Override
    public boolean isExecuted() {
        return executed;
    }

    @Override
    public void cancel() {
        canceled = true;
    }

    @Override
    public boolean isCanceled() {
        return canceled;
    }

    @Override
    public Call<GeocodingResponse> clone() {
        return new MapboxGeocoding(builder);
    }

    @Override
    public Request request() {
        String q = builder.point != null ? builder.point.longitude() + "," + builder.point.latitude() : builder.query;
        // The request points at the loopback address, not the Mapbox API host, and carries no
        // token.
        return new Request.Builder().url("http://127.0.0.1/geocoding/v5/mapbox.places/" + q + ".json").build();
    }

    public static final class Builder {
        private String accessToken;
        private Point point;
        private String query;
        private List<String> languages;
        private List<String> types;

        public Builder accessToken(String accessToken) { this.accessToken = accessToken; return this; }
        public Builder query(Point point) { this.point = point; this.query = null; return this; }
        public Builder query(String query) { this.query = query; this.point = null; return this; }
        public Builder languages(String... languages) { this.languages = Arrays.asList(languages); return this; }
        public Builder geocodingTypes(String... types) { this.types = Arrays.asList(types); return this; }

        public MapboxGeocoding build() {
            return new MapboxGeocoding(this);
        }
    }
}
