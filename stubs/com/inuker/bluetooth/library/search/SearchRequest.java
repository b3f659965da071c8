// Stands in for com.inuker.bluetooth.library.search.SearchRequest (BluetoothKit): a BLE scan plan.
package com.inuker.bluetooth.library.search;

public class SearchRequest {

    /** Duration of one BLE scan in milliseconds. */
    private final int duration;
    /** How many scans run back to back. */
    private final int times;

    private SearchRequest(int duration, int times) {
        this.duration = duration;
        this.times = times;
    }

    public int getDuration() {
        return duration;
    }

    public int getTimes() {
        return times;
    }

    public static class Builder {
        private int duration = 10000;
        private int times = 1;

        public Builder searchBluetoothLeDevice(int duration, int times) {
            this.duration = duration;
            this.times = Math.max(1, times);
            return this;
        }

        public SearchRequest build() {
            return new SearchRequest(duration, times);
        }
    }
}
