/*
 * Reads string flags from a stream-status record. Each check method treats only the exact value
 * "1" as true, and null, empty or any other text as false.
 */
package com.mibetro.calverel.model;

import android.text.TextUtils;

public class StreamLicensed {

    private String remote_live_enable;
    private String getstream;
    private String device_state;

    public String getRemote_live_enable() {
        return remote_live_enable;
    }

    public void setRemote_live_enable(String remote_live_enable) {
        this.remote_live_enable = remote_live_enable;
    }

    public String getGetstream() {
        return getstream;
    }

    public void setGetstream(String getstream) {
        this.getstream = getstream;
    }

    public String getDevice_state() {
        return device_state;
    }

    public void setDevice_state(String device_state) {
        this.device_state = device_state;
    }

    /**
     * TextUtils.isEmpty runs first, so a null field returns false instead of throwing in equals.
     * For example, "1" gives true and "0" gives false.
     */
    public boolean canLive() {
        return !TextUtils.isEmpty(remote_live_enable) && remote_live_enable.equals("1");
    }

    public boolean isLive() {
        return !TextUtils.isEmpty(device_state) && device_state.equals("1");
    }

    public boolean hasStream() {
        return !TextUtils.isEmpty(getstream) && getstream.equals("1");
    }
}
