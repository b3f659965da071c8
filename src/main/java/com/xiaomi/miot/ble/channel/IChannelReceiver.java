package com.xiaomi.miot.ble.channel;

/**
 * Gets each whole message a channel reassembled, with the package type it was sent with.
 */
public interface IChannelReceiver {
    void onReceive(byte[] data, int packageType);
}
