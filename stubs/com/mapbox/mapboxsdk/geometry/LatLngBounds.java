// Stand-in for the Mapbox Maps SDK LatLngBounds (the SDK is not served).
package com.mapbox.mapboxsdk.geometry;

public class LatLngBounds {
    public final double latitudeNorth;
    public final double longitudeEast;
    public final double latitudeSouth;
    public final double longitudeWest;

    LatLngBounds(double north, double east, double south, double west) {
        this.latitudeNorth = north;
        this.longitudeEast = east;
        this.latitudeSouth = south;
        this.longitudeWest = west;
    }

    public LatLng getNorthEast() {
        return new LatLng(latitudeNorth, longitudeEast);
    }

    public LatLng getSouthWest() {
        return new LatLng(latitudeSouth, longitudeWest);
    }

    public LatLng getCenter() {
        return new LatLng((latitudeNorth + latitudeSouth) / 2, (longitudeEast + longitudeWest) / 2);
    }

    public LatLngBounds include(LatLng latLng) {
        return new LatLngBounds(Math.max(latitudeNorth, latLng.getLatitude()),
                Math.max(longitudeEast, latLng.getLongitude()),
                Math.min(latitudeSouth, latLng.getLatitude()),
                Math.min(longitudeWest, latLng.getLongitude()));
    }

    public static final class Builder {
        private Double north, east, south, west;

        public Builder include(LatLng latLng) {
            double lat = latLng.getLatitude();
            double lng = latLng.getLongitude();
            north = north == null ? lat : Math.max(north, lat);
            south = south == null ? lat : Math.min(south, lat);
            east = east == null ? lng : Math.max(east, lng);
            west = west == null ? lng : Math.min(west, lng);
            return this;
        }

        public LatLngBounds build() {
            // A single point is enough here, while the SDK's builder throws
            // InvalidLatLngBoundsException when fewer than two points were included.
            if (north == null) {
                throw new IllegalStateException("Cannot create a LatLngBounds from no points");
            }
            return new LatLngBounds(north, east, south, west);
        }
    }
}
