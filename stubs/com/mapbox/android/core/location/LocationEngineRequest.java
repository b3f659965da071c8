// Stand-in for the Mapbox location core's LocationEngineRequest (not served).
package com.mapbox.android.core.location;

/**
 * Has no displacement setting, unlike Mapbox's request, so updates from this stub's engine carry
 * no minimum distance.
 */
public final class LocationEngineRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 0;
    public static final int PRIORITY_BALANCED_POWER_ACCURACY = 1;
    public static final int PRIORITY_LOW_POWER = 2;
    public static final int PRIORITY_NO_POWER = 3;

    private final long interval;
    private final int priority;
    private final long fastestInterval;
    private final long maxWaitTime;

    private LocationEngineRequest(Builder b) {
        interval = b.interval;
        priority = b.priority;
        fastestInterval = b.fastestInterval;
        maxWaitTime = b.maxWaitTime;
    }

    public long getInterval() { return interval; }
    public int getPriority() { return priority; }
    public long getFastestInterval() { return fastestInterval; }
    public long getMaxWaitTime() { return maxWaitTime; }

    public static final class Builder {
        private final long interval;
        private int priority = PRIORITY_HIGH_ACCURACY;
        private long fastestInterval;
        private long maxWaitTime;

        public Builder(long interval) {
            this.interval = interval;
        }

        public Builder setPriority(int priority) { this.priority = priority; return this; }
        public Builder setFastestInterval(long fastestInterval) { this.fastestInterval = fastestInterval; return this; }
        public Builder setMaxWaitTime(long maxWaitTime) { this.maxWaitTime = maxWaitTime; return this; }

        public LocationEngineRequest build() {
            return new LocationEngineRequest(this);
        }
    }
}
