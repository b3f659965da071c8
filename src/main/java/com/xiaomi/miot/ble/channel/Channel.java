/*
 * send builds one framed message in frameMessage, then hands it to the subclass's write either
 * whole or as an indexed frame chain driven by write callbacks. onRead rebuilds a message from
 * frames under this object's lock, then deliver checks CRC and encryption against both the flags
 * and this side's per-type policy before calling onReceive. Subclasses supply the transport and
 * the policy.
 */
package com.xiaomi.miot.ble.channel;

import com.xiaomi.common.util.DeviceAesCrypt;
import com.xiaomi.miot.ble.BleLog;

import java.io.ByteArrayOutputStream;
import java.util.zip.CRC32;

/**
 * Message framing over one characteristic. A message goes on the air as
 * [package type][flags][payload length, 2 bytes LE][payload][CRC32, 4 bytes LE, when verified];
 * flag bit 0 marks an AES payload (DeviceAesCrypt with getAesKey), bit 1 a CRC. Unless the device
 * takes single packets, the message is cut into frames of at most MTU - 3 bytes, each starting
 * with its index (0 starts a message), written one after the other. onRead reassembles incoming
 * frames the same way and hands whole messages to onReceive.
 */
public abstract class Channel implements IChannelSender {

    private static final String TAG = "Channel";
    /**
     * 23 is the smallest ATT MTU; setMtu never goes lower, so each frame carries at least 23 - 3 -
     * 1 = 19 message bytes.
     */
    private static final int DEFAULT_MTU = 23;
    private static final int ATT_HEADER = 3;
    private static final int HEADER = 4;
    private static final int FLAG_AES = 1;
    private static final int FLAG_CRC = 2;

    private int mMtu = DEFAULT_MTU;
    private final ByteArrayOutputStream mIncoming = new ByteArrayOutputStream();
    private int mNextFrame;

    /**
     * Called with the payload after its CRC is checked and it is decrypted.
     */
    public abstract void onReceive(byte[] protocol, int packageType);

    public abstract boolean useAesEncrypt();

    public abstract boolean useCrc32Verify();

    public abstract boolean useAesEncrypt(int packageType);

    public abstract boolean useCrc32Verify(int packageType);

    public abstract String getAesKey();

    public abstract boolean useSinglePacket();

    public abstract void write(byte[] data, ChannelCallback callback, boolean writeNoResponse);

    @Override
    public void setMtu(int mtu) {
        mMtu = Math.max(DEFAULT_MTU, mtu);
    }

    /** Drops a half-received message. */
    public synchronized void reset() {
        mIncoming.reset();
        mNextFrame = 0;
    }

    @Override
    public void send(byte[] data, int packageType, ChannelCallback callback) {
        byte[] message;
        try {
            message = frameMessage(data, packageType);
        } catch (Exception e) {
            BleLog.e(TAG, "encrypt failed", e);
            if (callback != null) {
                // -2 reports that framing or encryption failed before anything was written.
                callback.onCallback(-2);
            }
            return;
        }
        if (useSinglePacket()) {
            write(message, callback, false);
            return;
        }
        writeFrames(message, 0, callback);
    }

    private byte[] frameMessage(byte[] data, int packageType) throws Exception {
        // AES applies only when the type asks for it and a key exists; with no key the payload
        // goes in clear with the flag unset.
        boolean aes = useAesEncrypt(packageType) && getAesKey() != null;
        boolean crc = useCrc32Verify(packageType);
        byte[] payload = aes ? DeviceAesCrypt.encrypt(getAesKey(), data) : data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(packageType);
        out.write((aes ? FLAG_AES : 0) | (crc ? FLAG_CRC : 0));
        // Length in two bytes, low first: a 300-byte payload is written as 0x2C, 0x01.
        out.write(payload.length & 0xff);
        out.write((payload.length >> 8) & 0xff);
        out.write(payload, 0, payload.length);
        if (crc) {
            // The CRC covers the payload as sent (the ciphertext when encrypted), not the header.
            writeIntLe(out, crc32(payload));
        }
        return out.toByteArray();
    }

    private void writeFrames(final byte[] message, final int index, final ChannelCallback callback) {
        // One byte of each frame is the index: at MTU 23 a chunk is 19 bytes, so a 45-byte message
        // goes as frame 0 with bytes 0-18, frame 1 with 19-37 and frame 2 with the last 7.
        int chunk = mMtu - ATT_HEADER - 1;
        int start = index * chunk;
        int end = Math.min(message.length, start + chunk);
        byte[] frame = new byte[end - start + 1];
        frame[0] = (byte) index;
        System.arraycopy(message, start, frame, 1, end - start);
        final boolean last = end >= message.length;
        write(frame, new ChannelCallback() {
            @Override
            public void onCallback(int code) {
                // The next frame is written only from the previous write's callback, so frames
                // leave in order and the first non-zero code ends the chain and reaches the
                // caller.
                if (code != 0 || last) {
                    if (callback != null) {
                        callback.onCallback(code);
                    }
                } else {
                    writeFrames(message, index + 1, callback);
                }
            }
        }, false);
    }

    /** One notification from the device. */
    public void onRead(byte[] data) {
        if (data == null || data.length == 0) {
            return;
        }
        byte[] message;
        synchronized (this) {
            if (useSinglePacket()) {
                message = data;
            } else {
                int index = data[0] & 0xff;
                // Frame 0 always restarts reassembly, discarding any half-built message.
                if (index == 0) {
                    mIncoming.reset();
                    mNextFrame = 0;
                }
                // A gap or repeat drops the buffer; later frames of that message then fail this
                // check until a frame 0 arrives.
                if (index != mNextFrame) {
                    BleLog.w(TAG, "frame " + index + " out of order, expected " + mNextFrame);
                    reset();
                    return;
                }
                mNextFrame++;
                mIncoming.write(data, 1, data.length - 1);
                byte[] buffered = mIncoming.toByteArray();
                // Waits for the 4 header bytes, then for the declared length plus 4 CRC bytes when
                // flagged: length 16 with CRC needs 24 bytes.
                if (!isComplete(buffered)) {
                    return;
                }
                message = buffered;
                reset();
            }
        }
        deliver(message);
    }

    private static boolean isComplete(byte[] buffered) {
        if (buffered.length < HEADER) {
            return false;
        }
        return buffered.length >= messageLength(buffered);
    }

    private static int messageLength(byte[] message) {
        int length = (message[2] & 0xff) | ((message[3] & 0xff) << 8);
        return HEADER + length + ((message[1] & FLAG_CRC) != 0 ? 4 : 0);
    }

    private void deliver(byte[] message) {
        // Single-packet messages skip the completeness check in onRead, so length is checked here;
        // bytes past the declared end are ignored.
        if (message.length < HEADER || message.length < messageLength(message)) {
            BleLog.w(TAG, "short message dropped");
            return;
        }
        int packageType = message[0] & 0xff;
        int flags = message[1];
        int length = (message[2] & 0xff) | ((message[3] & 0xff) << 8);
        byte[] payload = new byte[length];
        System.arraycopy(message, HEADER, payload, 0, length);
        if ((flags & FLAG_CRC) != 0) {
            int crc = readIntLe(message, HEADER + length);
            if (crc != crc32(payload)) {
                BleLog.w(TAG, "crc mismatch, message dropped");
                return;
            }
        } else if (useCrc32Verify(packageType)) {
            BleLog.w(TAG, "message without crc dropped");
            return;
        }
        if ((flags & FLAG_AES) != 0) {
            try {
                payload = DeviceAesCrypt.decrypt(getAesKey(), payload);
            } catch (Exception e) {
                BleLog.e(TAG, "decrypt failed", e);
                return;
            }
        } else if (useAesEncrypt(packageType) && getAesKey() != null) {
            BleLog.w(TAG, "message without aes dropped");
            return;
        }
        onReceive(payload, packageType);
    }

    private static int crc32(byte[] data) {
        CRC32 crc = new CRC32();
        crc.update(data);
        // getValue is unsigned in a long; the cast keeps the low 32 bits so it compares with
        // readIntLe's signed int.
        return (int) crc.getValue();
    }

    private static void writeIntLe(ByteArrayOutputStream out, int value) {
        out.write(value & 0xff);
        out.write((value >> 8) & 0xff);
        out.write((value >> 16) & 0xff);
        out.write((value >> 24) & 0xff);
    }

    private static int readIntLe(byte[] data, int offset) {
        return (data[offset] & 0xff) | ((data[offset + 1] & 0xff) << 8)
                | ((data[offset + 2] & 0xff) << 16) | ((data[offset + 3] & 0xff) << 24);
    }
}
