package com.xiaomi.miot.ble.channel;

/**
 * Result of one send on a channel: 0 when every frame was written, negative on failure.
 */
public interface ChannelCallback {
    void onCallback(int code);
}
