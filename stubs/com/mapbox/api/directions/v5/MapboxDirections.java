// Stand-in for the Mapbox Java SDK's MapboxDirections (mapbox-sdk-services is not on the class path, and
// nothing here goes to the internet): the route is the great-circle line from origin to destination, driven
// at a constant 40 km/h; callbacks come on the main thread, as Retrofit's do on Android.
package com.mapbox.api.directions.v5;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.api.directions.v5.models.DirectionsResponse;
import com.mapbox.api.directions.v5.models.DirectionsRoute;
import com.mapbox.geojson.Point;

import java.io.IOException;
import java.util.Collections;

import okhttp3.Request;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class MapboxDirections implements Call<DirectionsResponse> {
    private static final double DRIVING_SPEED_M_S = 40_000 / 3600.0;

    private final Builder builder;
    private volatile boolean executed;
    private volatile boolean canceled;

    private MapboxDirections(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void enqueueCall(Callback<DirectionsResponse> callback) {
        enqueue(callback);
    }

    @Override
    public Response<DirectionsResponse> execute() throws IOException {
        // A second execute or enqueue just runs again, and an earlier cancel is ignored here,
        // whereas a Retrofit call throws IllegalStateException once executed and IOException once
        // canceled.
        executed = true;
        return Response.success(answer());
    }

    @Override
    public void enqueue(Callback<DirectionsResponse> callback) {
        executed = true;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            DirectionsResponse response = answer();
            main.post(() -> {
                if (canceled) callback.onFailure(this, new IOException("Canceled"));
                else callback.onResponse(this, Response.success(response));
            });
        }, "directions").start();
    }

    private DirectionsResponse answer() {
        Point a = builder.origin;
        Point b = builder.destination;
        // Missing ends or a profile other than driving give code InvalidInput and no routes
        // instead of a builder exception, and the access token is never checked.
        if (a == null || b == null || !DirectionsCriteria.PROFILE_DRIVING.equals(builder.profile)) {
            return new DirectionsResponse("InvalidInput", Collections.emptyList());
        }
        double dLat = Math.toRadians(b.latitude() - a.latitude());
        double dLng = Math.toRadians(b.longitude() - a.longitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude()))
                * Math.cos(Math.toRadians(b.latitude())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        // Haversine distance on a 6371008.8 m sphere: one degree of latitude gives about 111195 m
        // and, at 40 km/h, about 10008 s.
        double metres = 6371008.8 * 2 * Math.atan2(Math.sqrt(h), Math.sqrt(1 - h));
        return new DirectionsResponse("Ok",
                Collections.singletonList(new DirectionsRoute(metres, metres / DRIVING_SPEED_M_S)));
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
    public Call<DirectionsResponse> clone() {
        return new MapboxDirections(builder);
    }

    @Override
    public Request request() {
        return new Request.Builder().url("http://127.0.0.1/directions/v5/mapbox/" + builder.profile + "/"
                + builder.origin.longitude() + "," + builder.origin.latitude() + ";"
                + builder.destination.longitude() + "," + builder.destination.latitude()).build();
    }

    public static final class Builder {
        private String accessToken;
        private Point origin;
        private Point destination;
        private String profile = DirectionsCriteria.PROFILE_DRIVING;

        public Builder accessToken(String accessToken) { this.accessToken = accessToken; return this; }
        public Builder origin(Point origin) { this.origin = origin; return this; }
        public Builder destination(Point destination) { this.destination = destination; return this; }
        public Builder profile(String profile) { this.profile = profile; return this; }

        public MapboxDirections build() {
            return new MapboxDirections(this);
        }
    }
}
