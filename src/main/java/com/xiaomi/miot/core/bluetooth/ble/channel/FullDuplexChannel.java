/*
 * Pairs two HalfDuplexChannels on one device and service: sends go out on the TX characteristic,
 * and only the RX characteristic passes incoming data to the receiver. Service version, AES
 * settings and notification listeners are applied to both halves so they frame data alike. The MTU
 * is set only on the sending half.
 */
package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.miot.ble.channel.ChannelCallback;
import com.xiaomi.miot.ble.channel.IChannelReceiver;
import com.xiaomi.miot.ble.channel.IChannelSender;
import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;

import java.util.UUID;

public class FullDuplexChannel implements IChannelSender {
    private final HalfDuplexChannel mRXChannel;

    private final HalfDuplexChannel mTXChannel;

    public FullDuplexChannel(String mac,
                             boolean useCrc32Verify,
                             boolean usePackageType,
                             UUID serviceUUID,
                             UUID txCharacteristicUUID,
                             UUID rxCharacteristicUUID,
                             IChannelReceiver receiver) {
        // The TX half gets a null receiver, so anything it receives is dropped rather than passed
        // on.
        mTXChannel = new HalfDuplexChannel(mac, useCrc32Verify, usePackageType, serviceUUID, txCharacteristicUUID, null);
        mRXChannel = new HalfDuplexChannel(mac, useCrc32Verify, usePackageType, serviceUUID, rxCharacteristicUUID, receiver);
    }

    /**
     * Each half's boolean result is discarded, so a failed registration on either half goes
     * unreported.
     */
    public void registerNotificationResponse() {
        mTXChannel.registerNotificationResponse();
        mRXChannel.registerNotificationResponse();
    }

    public void reset() {
        mTXChannel.reset();
        mRXChannel.reset();
    }

    public void setServiceVersion(ServiceVersion serviceVersion) {
        mTXChannel.setServiceVersion(serviceVersion);
        mRXChannel.setServiceVersion(serviceVersion);
    }

    public void setUseAesEncrypt(boolean useEncrypt, String key) {
        mTXChannel.setUseAesEncrypt(useEncrypt, key);
        mRXChannel.setUseAesEncrypt(useEncrypt, key);
    }

    public void unregisterNotificationResponse() {
        mTXChannel.unregisterNotificationResponse();
        mRXChannel.unregisterNotificationResponse();
    }

    @Override
    public void send(byte[] data, int packageType, ChannelCallback callback) {
        mTXChannel.send(data, packageType, callback);
    }

    @Override
    public void setMtu(int mtu) {
        mTXChannel.setMtu(mtu);
    }
}
