// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): AV streaming module.
package com.tutk.IOTC;

/**
 * The stand-in device is reached through the tunnel only (see P2PTunnelAPIs); it has no TUTK AV
 * server. So avClientStartEx checks its arguments and the IOTC session like the SDK, then reports
 * AV_ER_TIMEOUT, the SDK's answer when no AV server replies on the channel. Calls on a client
 * that never started report AV_ER_INVALID_SID.
 */
public class AVAPIs {

    public static final int AV_ER_NoERROR = 0;
    public static final int AV_ER_INVALID_ARG = -20000;
    public static final int AV_ER_EXCEED_MAX_CHANNEL = -20002;
    public static final int AV_ER_INVALID_SID = -20010;
    public static final int AV_ER_TIMEOUT = -20011;
    public static final int AV_ER_NOT_INITIALIZED = -20019;

    private static int maxChannels;
    private static boolean initialized;

    public static synchronized int avInitialize(int maxChannelNum) {
        if (maxChannelNum <= 0) {
            return AV_ER_INVALID_ARG;
        }
        maxChannels = maxChannelNum;
        initialized = true;
        return maxChannels;
    }

    public static synchronized int avDeInitialize() {
        initialized = false;
        return AV_ER_NoERROR;
    }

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
        return AV_ER_TIMEOUT;
    }

    public static void avClientStop(int avIndex) {
    }

    public static int avServSetResendSize(int avIndex, int size) {
        return AV_ER_INVALID_SID;
    }

    public int avSendIOCtrl(int avIndex, int ioType, byte[] data, int size) {
        return AV_ER_INVALID_SID;
    }

    public int avCheckAudioBuf(int avIndex) {
        return AV_ER_INVALID_SID;
    }

    public int avRecvAudioData(int avIndex, byte[] data, int dataMaxSize, byte[] frameInfo, int frameInfoMaxSize, int[] frameIndex) {
        return AV_ER_INVALID_SID;
    }

    public int avRecvFrameData2(int avIndex, byte[] data, int dataMaxSize, int[] actualFrameSize, int[] expectedFrameSize,
                                byte[] frameInfo, int frameInfoMaxSize, int[] actualFrameInfoSize, int[] frameIndex) {
        return AV_ER_INVALID_SID;
    }
}
