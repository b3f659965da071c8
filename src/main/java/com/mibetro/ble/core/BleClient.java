package com.mibetro.ble.core;

import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.core.bluetooth.BluetoothManager;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/**
 * Request/response messaging with one connected device over a write and a notify (or indicate)
 * characteristic of its service. The GATT link itself is made through BluetoothManager; call
 * onReset (or onConnected) once it is up to subscribe to the device's replies.
 * <p>
 * A message is [packet type][flags][payload length, 2 bytes LE][payload]; flag bit 0 marks a
 * payload encrypted with DeviceAesCrypt under the key given to setAesKey (only for clients whose
 * subclass asks for encryption, and only once a key is set). Messages are cut into writes of
 * [frame index][up to 19 bytes], index 0 starting a message; replies come back the same way and
 * go, whole and decrypted, to the request manager, which matches them to pending requests by
 * packet type and their callbacks' parse.
 */
public abstract class BleClient {

    private static final String TAG = "BleClient";
    private static final int FRAME_SIZE = 20;
    private static final int HEADER = 4;
    private static final int FLAG_AES = 1;
    /** BleResult code of a request whose message could not be written. */
    public static final int CODE_WRITE_FAILED = 2;

    private final String mMac;
    private final BleRequestManager mRequestManager;
    private volatile String mAesKey;
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();
    private int mNextFrame;
    private boolean mSubscribed;

    private final BleResponse<byte[]> mNotifyResponse = new BleResponse<byte[]>() {
        @Override
        public void onResponse(byte[] value) {
            onFrame(value);
        }

        @Override
        public void onFailed(int errorCode) {
        }
    };

    public BleClient(String mac) {
        this(mac, null);
    }

    public BleClient(String mac, String name) {
        mMac = mac;
        mRequestManager = new BleRequestManager(name, mac);
    }

    // ---- the device's GATT layout (subclasses name what they use; the rest stays null) ----

    protected abstract UUID getServiceUuid();

    protected UUID getWriteUuid() {
        return null;
    }

    protected UUID getWriteCharacteristicUuid() {
        return getWriteUuid();
    }

    protected UUID getNotifyUuid() {
        return null;
    }

    protected UUID getNotifyCharacteristicUuid() {
        return getNotifyUuid();
    }

    protected UUID getIndicateUuid() {
        return null;
    }

    protected UUID getIndicateCharacteristicUuid() {
        return getIndicateUuid();
    }

    protected UUID getReadUuid() {
        return null;
    }

    protected UUID getReadCharacteristicUuid() {
        return getReadUuid();
    }

    /** Descriptors of the notify, indicate and read characteristics (the standard CCC is used). */
    protected UUID getNotifyDescriptorUuid() {
        return null;
    }

    protected UUID getIndicateDescriptorUuid() {
        return null;
    }

    protected UUID getReadDescriptorUuid() {
        return null;
    }

    /** A second service some devices carry for bulk data; not used for requests. */
    protected UUID getSecondaryServiceUuid() {
        return null;
    }

    protected UUID getDataServiceUuid() {
        return getSecondaryServiceUuid();
    }

    protected UUID getSecondaryWriteUuid() {
        return null;
    }

    protected UUID getDataCharacteristicUuid() {
        return getSecondaryWriteUuid();
    }

    protected UUID getSecondaryNotifyUuid() {
        return null;
    }

    protected UUID getSecondaryReadUuid() {
        return null;
    }

    protected UUID getSecondaryIndicateUuid() {
        return null;
    }

    /** Whether payloads are encrypted once a key is set. */
    protected boolean useEncryption() {
        return false;
    }

    public boolean needsEncryption() {
        return useEncryption();
    }

    /** Whether replies come as notifications (else as indications on the indicate characteristic). */
    protected boolean needsNotify() {
        return getNotifyCharacteristicUuid() != null;
    }

    // ---- link ----

    public String getMac() {
        return mMac;
    }

    public BleRequestManager getRequestManager() {
        return mRequestManager;
    }

    public boolean isConnected() {
        return BluetoothManager.get().isConnected(mMac);
    }

    /** The hex AES key of the device; null switches encryption off. */
    public void setAesKey(String aesKey) {
        mAesKey = aesKey;
    }

    /** Subscribes to the device's replies on a fresh link and drops half-received data. */
    public void onReset() {
        synchronized (mIncoming) {
            mIncoming.reset();
            mNextFrame = 0;
        }
        UUID reply = replyUuid();
        if (reply == null) {
            return;
        }
        BluetoothManager manager = BluetoothManager.get();
        manager.removeNotificationResponse(mMac, getServiceUuid(), reply, mNotifyResponse);
        mSubscribed = manager.addNotificationResponse(mMac, getServiceUuid(), reply, mNotifyResponse);
        manager.enableNotification(mMac, getServiceUuid(), reply, new BleResponse<Void>() {
            @Override
            public void onResponse(Void value) {
            }

            @Override
            public void onFailed(int errorCode) {
                BleLog.w(TAG, "enable notification failed: " + errorCode);
            }
        });
        mRequestManager.onReset();
    }

    public void onConnected() {
        onReset();
    }

    /** Fails every pending request with code 3. */
    public void cancelAll() {
        mRequestManager.cancelAll();
    }

    /** Drops pending requests and listeners silently and stops hearing the device. */
    public void clearAll() {
        mRequestManager.clearAll();
        if (mSubscribed) {
            UUID reply = replyUuid();
            BluetoothManager.get().removeNotificationResponse(mMac, getServiceUuid(), reply, mNotifyResponse);
            mSubscribed = false;
        }
    }

    public void release() {
        clearAll();
    }

    private UUID replyUuid() {
        return needsNotify() ? getNotifyCharacteristicUuid() : getIndicateCharacteristicUuid();
    }

    // ---- requests ----

    /**
     * Sends one message of this packet type. The callback's parse picks its reply among incoming
     * messages of the same type; with no reply in 8 s it gets code 1. repeat: a message whose
     * write fails is written once more before the request fails.
     */
    public BleRequest send(int packet, byte[] data, boolean repeat, BleRequestManager.ResponseCallback callback) {
        return sendWithTimeout(packet, data, repeat, callback, 8000);
    }

    public BleRequest send(int packet, byte[] data, boolean repeat, BleRequestManager.ResponseCallback callback, int timeout) {
        return sendWithTimeout(packet, data, repeat, callback, timeout);
    }

    public BleRequest sendPacket(int packet, byte[] data, boolean repeat, BleRequestManager.ResponseCallback callback) {
        return send(packet, data, repeat, callback);
    }

    public BleRequest sendPacket(int packet, byte[] data, boolean repeat, BleRequestManager.ResponseCallback callback, int timeout) {
        return sendWithTimeout(packet, data, repeat, callback, timeout);
    }

    public BleRequest sendPacketWithTimeout(int packet, byte[] data, boolean repeat, BleRequestManager.ResponseCallback callback, int timeout) {
        return sendWithTimeout(packet, data, repeat, callback, timeout);
    }

    public BleRequest sendWithTimeout(int packet, byte[] data, boolean repeat, BleRequestManager.ResponseCallback callback, int timeout) {
        BleRequest request = mRequestManager.sendWithTimeout(packet, data, repeat, callback, timeout);
        byte[] message;
        try {
            message = encode(packet, data);
        } catch (Exception e) {
            BleLog.e(TAG, "encrypt failed", e);
            request.complete(CODE_WRITE_FAILED);
            return request;
        }
        writeMessage(request, message, repeat);
        return request;
    }

    private byte[] encode(int packet, byte[] data) throws Exception {
        String key = mAesKey;
        boolean aes = needsEncryption() && key != null;
        byte[] payload = aes ? DeviceAesCrypt.encrypt(key, data) : data;
        byte[] message = new byte[HEADER + payload.length];
        message[0] = (byte) packet;
        message[1] = (byte) (aes ? FLAG_AES : 0);
        message[2] = (byte) payload.length;
        message[3] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, message, HEADER, payload.length);
        return message;
    }

    // synchronized: a message's frames go out together whichever thread sends it
    private synchronized void writeMessage(final BleRequest request, final byte[] message, final boolean retry) {
        UUID write = getWriteCharacteristicUuid();
        int chunk = FRAME_SIZE - 1;
        int frames = Math.max(1, (message.length + chunk - 1) / chunk);
        for (int i = 0; i < frames; i++) {
            int start = i * chunk;
            int end = Math.min(message.length, start + chunk);
            byte[] frame = new byte[end - start + 1];
            frame[0] = (byte) i;
            System.arraycopy(message, start, frame, 1, end - start);
            final boolean last = i == frames - 1;
            BluetoothManager.get().write(mMac, getServiceUuid(), write, frame, new BleResponse<Void>() {
                @Override
                public void onResponse(Void value) {
                    if (last && !request.isCancelled()) {
                        if (request.getCallback() == null) {
                            request.complete(0);
                        } else {
                            mRequestManager.scheduleTimeout(request);
                        }
                    }
                }

                @Override
                public void onFailed(int errorCode) {
                    if (!last) {
                        return; // the last frame's write fails too and reports once
                    }
                    BleLog.w(TAG, "write failed: " + errorCode);
                    if (retry && !request.isCancelled()) {
                        writeMessage(request, message, false);
                    } else {
                        request.complete(CODE_WRITE_FAILED);
                    }
                }
            });
        }
    }

    // ---- replies ----

    private void onFrame(byte[] frame) {
        if (frame == null || frame.length == 0) {
            return;
        }
        byte[] message;
        synchronized (mIncoming) {
            int index = frame[0] & 0xff;
            if (index == 0) {
                mIncoming.reset();
                mNextFrame = 0;
            }
            if (index != mNextFrame) {
                BleLog.w(TAG, "frame " + index + " out of order, expected " + mNextFrame);
                mIncoming.reset();
                mNextFrame = 0;
                return;
            }
            mNextFrame++;
            mIncoming.write(frame, 1, frame.length - 1);
            byte[] buffered = mIncoming.toByteArray();
            if (buffered.length < HEADER) {
                return;
            }
            int length = (buffered[2] & 0xff) | ((buffered[3] & 0xff) << 8);
            if (buffered.length < HEADER + length) {
                return;
            }
            message = buffered;
            mIncoming.reset();
            mNextFrame = 0;
        }
        int packet = message[0] & 0xff;
        int length = (message[2] & 0xff) | ((message[3] & 0xff) << 8);
        byte[] payload = new byte[length];
        System.arraycopy(message, HEADER, payload, 0, length);
        if ((message[1] & FLAG_AES) != 0) {
            try {
                payload = DeviceAesCrypt.decrypt(mAesKey, payload);
            } catch (Exception e) {
                BleLog.e(TAG, "decrypt failed, packet " + packet + " dropped", e);
                return;
            }
        }
        mRequestManager.dispatchResponse(packet, payload);
    }
}
