package com.xiaomi.miot.ble.channel;

/**
 * Sending side of a channel: whole messages in, frames on the air.
 */
public interface IChannelSender {
    void send(byte[] data, int packageType, ChannelCallback callback);

    void setMtu(int mtu);
}
