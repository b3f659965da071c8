// Stand-in for the Mapbox Maps SDK CameraPosition (the SDK is not served).
package com.mapbox.mapboxsdk.camera;

import com.mapbox.mapboxsdk.geometry.LatLng;

/**
 * No equals or hashCode here, so two positions compare by identity, unlike the SDK's
 * CameraPosition, which compares its values.
 */
public final class CameraPosition {
    public final LatLng target;
    public final double zoom;
    public final double bearing;
    public final double tilt;

    public CameraPosition(LatLng target, double zoom, double tilt, double bearing) {
        this.target = target;
        this.zoom = zoom;
        this.tilt = tilt;
        this.bearing = bearing;
    }

    public static final class Builder {
        private LatLng target;
        private Double zoom;
        private Double bearing;
        private Double tilt;

        public Builder() {
        }

        public Builder(CameraPosition previous) {
            if (previous != null) {
                target = previous.target;
                zoom = previous.zoom;
                bearing = previous.bearing;
                tilt = previous.tilt;
            }
        }

        public Builder target(LatLng target) {
            this.target = target;
            return this;
        }

        public Builder zoom(double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder bearing(double bearing) {
            this.bearing = bearing;
            return this;
        }

        public Builder tilt(double tilt) {
            this.tilt = tilt;
            return this;
        }

        /** Unset values are taken from the map's current camera when the update is applied. */
        public CameraPosition build() {
            return new CameraPosition(target, zoom == null ? -1 : zoom, tilt == null ? -1 : tilt,
                    bearing == null ? -1 : bearing);
        }
    }
}
