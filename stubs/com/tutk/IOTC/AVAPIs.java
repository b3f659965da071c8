// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): AV streaming module, with the device's AV server.
package com.tutk.IOTC;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * AV clients on IOTC sessions to the stand-in device (see StandInDevice). The device's AV server
 * sends what its live stream carries: the H.264 stream (Annex B) it serves at the path
 * "tutk.standin.av" on its port 80; a device without that setting has no AV server, and
 * avClientStartEx reports AV_ER_TIMEOUT as the SDK does when none replies. The start-stream IO
 * control (511) makes the device send, the stop (767) ends it; the client receives one access unit
 * per avRecvFrameData2, with the SDK's 16-byte frame info (codec id, flags 1 for a key frame,
 * timestamp in ms at 12, little-endian). The device sends no audio. Calls on a client that never
 * started, stopped, or whose session closed report AV_ER_INVALID_SID.
 */
public class AVAPIs {

    public static final int AV_ER_NoERROR = 0;
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_BUFPARA_MAXSIZE_INSUFF = -20001;
    public static final int AV_ER_EXCEED_MAX_CHANNEL = -20002;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_DATA_NOREADY = -20012;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    static final int IOTYPE_USER_IPCAM_START = 511;
    static final int IOTYPE_USER_IPCAM_STOP = 767;
    static final int MEDIA_CODEC_VIDEO_H264 = 0x4E;
    static final int IPC_FRAME_FLAG_IFRAME = 0x01;

    private static int maxChannels;
    private static boolean initialized;
    private static final Map<Integer, Client> clients = new HashMap<>();

    public static synchronized int avInitialize(int maxChannelNum) {
        if (maxChannelNum <= 0) {
            return AV_ER_INVALID_ARG;
        }
        maxChannels = maxChannelNum;
        initialized = true;
        return maxChannels;
    }

    public static synchronized int avDeInitialize() {
        for (Client client : clients.values()) {
            client.stopStream();
        }
        clients.clear();
        initialized = false;
        return AV_ER_NoERROR;
    }

    /** Returns the AV client's index (>= 0) or an error. */
    public static int avClientStartEx(St_AVClientStartInConfig in, St_AVClientStartOutConfig out) {
        synchronized (AVAPIs.class) {
            if (!initialized) {
                return AV_ER_NOT_INITIALIZED;
            }
        }
        if (in == null || out == null) {
            return AV_ER_INVALID_ARG;
        }
        if (!IOTCAPIs.isSessionOpen(in.iotc_session_id)) {
            return AV_ER_INVALID_SID;
        }
        String stream = StandInDevice.avStreamUrl();
        if (stream == null) {
            return AV_ER_TIMEOUT;
        }
        synchronized (AVAPIs.class) {
            for (int index = 0; index < maxChannels; index++) {
                if (!clients.containsKey(index)) {
                    clients.put(index, new Client(in.iotc_session_id, stream));
                    out.resend = in.resend;
                    out.security_mode = in.security_mode;
                    return index;
                }
            }
            return AV_ER_EXCEED_MAX_CHANNEL;
        }
    }

    public static void avClientStop(int avIndex) {
        Client client;
        synchronized (AVAPIs.class) {
            client = clients.remove(avIndex);
        }
        if (client != null) {
            client.stopStream();
        }
    }

    public static int avServSetResendSize(int avIndex, int size) {
        return client(avIndex) == null ? AV_ER_INVALID_SID : AV_ER_NoERROR;
    }

    /** The device starts (511) or stops (767) its stream; it takes other controls without a reply. */
    public int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        Client client = client(avIndex);
        if (client == null) {
            return AV_ER_INVALID_SID;
        }
        if (ioType == IOTYPE_USER_IPCAM_START) {
            client.startStream();
        } else if (ioType == IOTYPE_USER_IPCAM_STOP) {
            client.stopStream();
        }
        return AV_ER_NoERROR;
    }

    /** Audio frames waiting: none, the device sends no audio. */
    public int avCheckAudioBuf(int avIndex) {
        return client(avIndex) == null ? AV_ER_INVALID_SID : 0;
    }

    public int avRecvAudioData(int avIndex, byte[] data, int dataMaxSize, byte[] frameInfo, int frameInfoMaxSize, int[] frameIndex) {
        return client(avIndex) == null ? AV_ER_INVALID_SID : AV_ER_DATA_NOREADY;
    }

    /** Returns the frame's size, or AV_ER_DATA_NOREADY while the next one has not come. */
    public int avRecvFrameData2(int avIndex, byte[] data, int dataMaxSize, int[] actualFrameSize, int[] expectedFrameSize,
                                byte[] frameInfo, int frameInfoMaxSize, int[] actualFrameInfoSize, int[] frameIndex) {
        Client client = client(avIndex);
        if (client == null) {
            return AV_ER_INVALID_SID;
        }
        Frame frame = client.frames.poll();
        if (frame == null) {
            return AV_ER_DATA_NOREADY;
        }
        frameIndex[0] = frame.number;
        expectedFrameSize[0] = frame.data.length;
        if (frame.data.length > dataMaxSize) {
            return AV_ER_BUFPARA_MAXSIZE_INSUFF;
        }
        System.arraycopy(frame.data, 0, data, 0, frame.data.length);
        actualFrameSize[0] = frame.data.length;
        byte[] info = new byte[16];
        info[0] = (byte) MEDIA_CODEC_VIDEO_H264;
        info[2] = (byte) (frame.key ? IPC_FRAME_FLAG_IFRAME : 0);
        info[4] = 1; // viewers
        for (int i = 0; i < 4; i++) {
            info[12 + i] = (byte) (frame.timestamp >>> (8 * i));
        }
        actualFrameInfoSize[0] = Math.min(Math.min(frameInfoMaxSize, frameInfo.length), info.length);
        System.arraycopy(info, 0, frameInfo, 0, actualFrameInfoSize[0]);
        return frame.data.length;
    }

    /** The client at this index while its IOTC session is open. */
    private static synchronized Client client(int avIndex) {
        Client client = clients.get(avIndex);
        return client != null && IOTCAPIs.isSessionOpen(client.sid) ? client : null;
    }

    private static final class Frame {
        final byte[] data;
        final boolean key;
        final int number;
        final int timestamp;

        Frame(byte[] data, boolean key, int number, int timestamp) {
            this.data = data;
            this.key = key;
            this.number = number;
            this.timestamp = timestamp;
        }
    }

    /** One AV client and the device's stream to it, received into the SDK's frame buffer. */
    private static final class Client {
        final int sid;
        final String stream;
        final BlockingQueue<Frame> frames = new LinkedBlockingQueue<>(64);
        private volatile Thread receiver;
        private HttpURLConnection connection;
        private int frameNumber;
        private long startMs;

        Client(int sid, String stream) {
            this.sid = sid;
            this.stream = stream;
        }

        synchronized void startStream() {
            if (receiver != null) {
                return;
            }
            startMs = System.currentTimeMillis();
            receiver = new Thread(this::receive, "AVAPIs-" + sid);
            receiver.setDaemon(true);
            receiver.start();
        }

        synchronized void stopStream() {
            if (receiver == null) {
                return;
            }
            receiver.interrupt();
            receiver = null;
            if (connection != null) {
                connection.disconnect();
                connection = null;
            }
            frames.clear();
        }

        /** Reads the device's NAL units and queues them an access unit at a time. */
        private void receive() {
            Thread self = Thread.currentThread();
            try {
                HttpURLConnection c = (HttpURLConnection) new URL(stream).openConnection();
                synchronized (this) {
                    if (receiver != self) {
                        return;
                    }
                    connection = c;
                }
                try (InputStream in = new BufferedInputStream(c.getInputStream())) {
                    ByteArrayOutputStream nal = new ByteArrayOutputStream();
                    ByteArrayOutputStream unit = new ByteArrayOutputStream();
                    boolean[] picture = new boolean[2]; // the unit holds a slice; of a key frame
                    int zeros = 0;
                    int b;
                    while ((b = in.read()) >= 0 && receiver == self) {
                        if (b == 1 && zeros >= 2) {
                            nal(nal.toByteArray(), unit, picture);
                            nal.reset();
                            zeros = 0;
                        } else if (b == 0) {
                            zeros++;
                        } else {
                            for (; zeros > 0; zeros--) {
                                nal.write(0);
                            }
                            nal.write(b);
                        }
                    }
                }
            } catch (IOException e) {
                // the stream stopped
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        /**
         * Adds a NAL unit to the access unit being received; a delimiter, parameter set or SEI, or
         * the first slice of a picture, after a slice ends the unit, which is queued.
         */
        private void nal(byte[] nal, ByteArrayOutputStream unit, boolean[] picture) throws InterruptedException {
            if (nal.length == 0) {
                return;
            }
            int type = nal[0] & 0x1f;
            boolean slice = type == 1 || type == 5;
            if (picture[0] && ((type >= 6 && type <= 9) || (slice && (nal[1] & 0x80) != 0))) {
                frames.put(new Frame(unit.toByteArray(), picture[1], frameNumber++, (int) (System.currentTimeMillis() - startMs)));
                unit.reset();
                picture[0] = false;
                picture[1] = false;
            }
            unit.write(0);
            unit.write(0);
            unit.write(0);
            unit.write(1);
            unit.write(nal, 0, nal.length);
            picture[0] |= slice;
            picture[1] |= type == 5;
        }
    }
}
