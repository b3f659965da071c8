/*
 * Supplies one process-wide channel manager for the secure-auth characteristic of the MISERVICE
 * service, with CRC32 verification turned off; the base class reads these overrides to build and
 * address each device's channel.
 */
package com.xiaomi.miot.core.bluetooth.ble.channel;

import com.xiaomi.miot.ble.BluetoothConstants;

import java.util.UUID;

public class AuthChannelManager extends ChannelManager {
    private static volatile AuthChannelManager sInstance;

    /**
     * Double-checked locking: the volatile field makes the unlocked first check see a fully built
     * instance, and the locked second check stops two threads from each creating one.
     */
    public static AuthChannelManager getInstance() {
        if (sInstance == null) {
            synchronized (AuthChannelManager.class) {
                if (sInstance == null) {
                    sInstance = new AuthChannelManager();
                }
            }
        }

        return sInstance;
    }

    private AuthChannelManager() {
    }

    @Override
    protected UUID getCharacteristicUUID() {
        return BluetoothConstants.CHARACTERISTIC_SECURE_AUTH;
    }

    @Override
    protected UUID getServiceUUID() {
        return BluetoothConstants.MISERVICE;
    }

    @Override
    public boolean useCrc32Verify() {
        return false;
    }
}
