/*
 * Keeps one HalfDuplexChannel per device MAC address and drives notification setup and teardown
 * for the service and characteristic a subclass supplies. registerChannel must run first, because
 * the notification methods look the channel up and return false or do nothing when none is stored.
 * enableNotification attaches the channel's listener and only then asks BluetoothManager to switch
 * notifications on. disableNotification detaches the listener first and switches notifications off
 * only if that removal succeeded.
 */
package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.miot.ble.channel.IChannelReceiver;
import com.xiaomi.miot.ble.channel.IChannelSender;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public abstract class ChannelManager {
    /**
     * Keyed by MAC; registerChannel adds entries and only unregisterChannel removes them.
     */
    private ConcurrentMap<String, HalfDuplexChannel> mChannels = new ConcurrentHashMap<>();

    protected abstract UUID getCharacteristicUUID();

    protected abstract boolean useCrc32Verify();

    public synchronized HalfDuplexChannel getChannel(String mac) {
        return mChannels.get(mac);
    }

    protected abstract UUID getServiceUUID();

    public void enableNotification(String mac) {
        // When no channel is stored for this MAC, or its listener can't be added, notifications
        // are never requested; success and failure of the request are both ignored.
        if (registerNotificationResponse(mac)) {
            BluetoothManager.get().enableNotification(mac, getServiceUUID(), getCharacteristicUUID(), new BleResponse<Void>() {
                @Override
                public void onResponse(Void value) {

                }

                @Override
                public void onFailed(int errorCode) {
                }
            });
        }
    }

    public boolean registerNotificationResponse(String mac) {
        HalfDuplexChannel channel = mChannels.get(mac);
        if (channel != null) {
            return channel.registerNotificationResponse();
        }

        return false;
    }

    public boolean unregisterNotificationResponse(String mac) {
        HalfDuplexChannel channel = mChannels.get(mac);
        if (channel != null) {
            return channel.unregisterNotificationResponse();
        }

        return false;
    }

    /**
     * Unlike the other notification methods, this goes straight to BluetoothManager and needs no
     * stored channel.
     */
    public boolean registerNotificationCallback(String mac) {
        return BluetoothManager.get().registerNotificationCallback(mac, getServiceUUID(), getCharacteristicUUID());
    }

    public void disableNotification(String mac) {
        // Returns false when no listener was attached, so notifications are switched off only for
        // a channel that held one.
        if (unregisterNotificationResponse(mac)) {
            BluetoothManager.get().disableNotification(mac, getServiceUUID(), getCharacteristicUUID(), new BleResponse<Void>() {
                @Override
                public void onResponse(Void value) {

                }

                @Override
                public void onFailed(int errorCode) {
                }
            });
        }
    }

    /**
     * An existing channel for the MAC is returned as is, so a second call keeps the first receiver
     * and drops the new one; new channels are built with package types off.
     */
    public synchronized IChannelSender registerChannel(String mac, IChannelReceiver receiver) {
        HalfDuplexChannel channel = mChannels.get(mac);
        if (channel == null) {
            channel = new HalfDuplexChannel(mac,
                    useCrc32Verify(),
                    false,
                    getServiceUUID(),
                    getCharacteristicUUID(),
                    receiver);

            mChannels.put(mac, channel);
        }

        return channel;
    }

    /**
     * Removing the entry leaves any attached notification listener in place, and afterwards
     * disableNotification can no longer find this channel by MAC.
     */
    public synchronized void unregisterChannel(String mac) {
        mChannels.remove(mac);
    }
}
