/*
 * Binds the Channel framing base to one characteristic on one device: outgoing packets go to
 * BluetoothManager.write, and notification data comes in through a listener that calls the base's
 * onRead. The constructor flags and later setters decide, per package type, whether AES encryption
 * and CRC32 checks apply, and the service version decides single-packet mode. Notifications reach
 * this channel only after registerNotificationResponse has succeeded.
 */
package com.xiaomi.miot.core.bluetooth.ble.channel;

import androidx.annotation.Nullable;

import com.xiaomi.miot.ble.channel.Channel;
import com.xiaomi.miot.ble.channel.ChannelCallback;
import com.xiaomi.miot.ble.channel.IChannelReceiver;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.UUID;

public class HalfDuplexChannel extends Channel {
    private final UUID mCharacteristicUUID;
    private final IChannelReceiver mChannelReceiver;
    private final String mMac;
    private final UUID mServiceUUID;
    private final boolean mUseCrcVerify;
    private String mAesKey;
    private BleResponse<byte[]> mNotificationResponse;
    /**
     * Defaults to V0; useSinglePacket reads it on every call, so setServiceVersion affects later
     * packets.
     */
    private ServiceVersion mServiceVersion = ServiceVersion.ServiceVersion_V0;
    private boolean mUsePackageType;
    private boolean mUseAesEncrypt;

    public HalfDuplexChannel(String mac, boolean useCrcVerify, boolean usePackageType, UUID serviceUUID, UUID characteristicUUID,
                             @Nullable IChannelReceiver receiver) {
        mMac = mac;
        mServiceUUID = serviceUUID;
        mCharacteristicUUID = characteristicUUID;
        mUseCrcVerify = useCrcVerify;
        mChannelReceiver = receiver;
        mUsePackageType = usePackageType;
    }

    @Override
    public void onReceive(byte[] protocol, int packageType) {
        if (mChannelReceiver != null) {
            mChannelReceiver.onReceive(protocol, packageType);
        }
    }

    public boolean registerNotificationResponse() {
        // Idempotent: a listener already held counts as success and no second one is added.
        if (mNotificationResponse != null) {
            return true;
        }

        BleResponse<byte[]> response = new BleResponse<byte[]>() {
            @Override
            public void onResponse(byte[] response) {
                onRead(response);
            }

            @Override
            public void onFailed(int errorCode) {
            }
        };

        // The listener is kept only when BluetoothManager accepted it, so a failed add leaves the
        // field null and a later call tries again.
        if (BluetoothManager.get().addNotificationResponse(mMac, mServiceUUID, mCharacteristicUUID, response)) {
            mNotificationResponse = response;
            return true;
        }

        return false;
    }

    public void setUseAesEncrypt(boolean useEncrypt, String aesKey) {
        mUseAesEncrypt = useEncrypt;
        mAesKey = aesKey;
    }

    public boolean unregisterNotificationResponse() {
        if (mNotificationResponse != null) {
            boolean success = BluetoothManager.get().removeNotificationResponse(mMac, mServiceUUID, mCharacteristicUUID,
                    mNotificationResponse);
            // Cleared even when removal failed, so the channel then counts as unregistered and the
            // failure shows only in the return value.
            mNotificationResponse = null;
            return success;
        }

        return false;
    }

    @Override
    public boolean useAesEncrypt() {
        return mUseAesEncrypt;
    }

    @Override
    public boolean useCrc32Verify() {
        return mUseCrcVerify;
    }

    @Override
    public boolean useAesEncrypt(int packageType) {
        // Example with encryption on and package types on: type 1 gives true, type 0 or 2 gives
        // false; with package types off, the type is ignored.
        if (mUsePackageType) {
            // only packets of package type 1 are encrypted
            return useAesEncrypt() && (packageType == 1);
        } else {
            return useAesEncrypt(); // all packets are encrypted
        }
    }

    @Override
    public boolean useCrc32Verify(int packageType) {
        if (mUsePackageType) {
            // Example with CRC on and package types on: type 2 gives false, types 0 and 1 give
            // true.
            return useCrc32Verify() && (packageType != 2);  // all package types except 2 are verified
        } else {
            return useCrc32Verify(); // all packets are verified
        }
    }

    @Override
    public String getAesKey() {
        return mAesKey;
    }

    public void setServiceVersion(ServiceVersion version) {
        mServiceVersion = version;
    }

    @Override
    public boolean useSinglePacket() {
        return mServiceVersion.supportV1();
    }

    @Override
    public void write(byte[] data, final ChannelCallback callback, final boolean writeNoResponse) {
        // The callback gets 0 on success and -1 on failure, but neither is delivered when
        // writeNoResponse is true; the same BluetoothManager.write call is made either way.
        BluetoothManager.get().write(mMac, mServiceUUID, mCharacteristicUUID, data, new BleResponse<Void>() {
            @Override
            public void onResponse(Void aVoid) {
                if (!writeNoResponse && callback != null) {
                    callback.onCallback(0);
                }
            }

            @Override
            public void onFailed(int errorCode) {
                if (!writeNoResponse && callback != null) {
                    callback.onCallback(-1);
                }
            }
        });
    }
}
