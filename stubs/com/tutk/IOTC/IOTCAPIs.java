// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): IOTC session layer.
package com.tutk.IOTC;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Keeps the session table of the SDK. A connect by UID succeeds when the stand-in device host
 * (see StandInDevice) accepts a TCP connection on port "tutk.standin.port" (default 554, the
 * camera's RTSP port) within the timeout; sessions and channels then behave as in the SDK.
 */
public class IOTCAPIs {

    public static final int IOTC_ER_NoERROR = 0;
    public static final int IOTC_ER_ALREADY_INITIALIZED = -3;
    public static final int IOTC_ER_NOT_INITIALIZED = -12;
    public static final int IOTC_ER_TIMEOUT = -13;
    public static final int IOTC_ER_INVALID_SID = -14;
    public static final int IOTC_ER_EXCEED_MAX_SESSION = -18;
    public static final int IOTC_ER_CH_NOT_ON = -26;
    public static final int IOTC_ER_CONNECT_IS_CALLING = -35;
    public static final int IOTC_ER_DEVICE_OFFLINE = -90;
    public static final int IOTC_ER_INVALID_ARG = -46;

    private static boolean initialized;
    private static int maxSessions = 128;
    private static int aliveTimeoutSec = 60;
    private static int nextSid = 0;
    private static final Map<Integer, String> sessions = new HashMap<>();
    private static final Set<Integer> reserved = new HashSet<>();
    private static final Map<Integer, Set<Integer>> channels = new HashMap<>();
    private static final Map<Integer, Socket> connecting = new HashMap<>();

    public static synchronized int IOTC_Set_Max_Session_Number(int max) {
        maxSessions = max;
        return IOTC_ER_NoERROR;
    }

    /**
     * The timeout is only stored and nothing here reads it, so a session never closes on its own,
     * while the SDK drops a session whose peer stays silent that long.
     */
    public static synchronized int IOTC_Setup_Session_Alive_Timeout(int seconds) {
        aliveTimeoutSec = seconds;
        return IOTC_ER_NoERROR;
    }

    /**
     * The udpPort argument is ignored and no socket is bound, unlike the SDK, which binds its
     * local UDP port here.
     */
    public static synchronized int IOTC_Initialize2(int udpPort) {
        if (initialized) {
            return IOTC_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_DeInitialize() {
        sessions.clear();
        reserved.clear();
        channels.clear();
        initialized = false;
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Get_SessionID() {
        if (!initialized) {
            return IOTC_ER_NOT_INITIALIZED;
        }
        if (sessions.size() + reserved.size() >= maxSessions) {
            return IOTC_ER_EXCEED_MAX_SESSION;
        }
        int sid = nextSid++;
        reserved.add(sid);
        return sid;
    }

    /** Blocks up to input.timeout seconds while the device host is tried. */
    public static int IOTC_Connect_ByUIDEx(String uid, int sid, St_IOTCConnectInput input) {
        Socket socket = new Socket();
        synchronized (IOTCAPIs.class) {
            if (!initialized) {
                return IOTC_ER_NOT_INITIALIZED;
            }
            if (uid == null || uid.isEmpty() || input == null) {
                return IOTC_ER_INVALID_ARG;
            }
            if (!reserved.contains(sid)) {
                return IOTC_ER_INVALID_SID;
            }
            connecting.put(sid, socket);
        }
        int timeoutMs = (input.timeout > 0 ? input.timeout : 20) * 1000;
        boolean reached;
        try {
            socket.connect(new InetSocketAddress(StandInDevice.host(), port()), timeoutMs);
            reached = true;
        } catch (IOException e) {
            reached = false;
        } finally {
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
        synchronized (IOTCAPIs.class) {
            boolean stopped = connecting.remove(sid) == null;
            reserved.remove(sid);
            if (stopped || !reached) {
                return stopped ? IOTC_ER_TIMEOUT : IOTC_ER_DEVICE_OFFLINE;
            }
            sessions.put(sid, uid);
            Set<Integer> on = new HashSet<>();
            on.add(0);
            channels.put(sid, on);
            return IOTC_ER_NoERROR;
        }
    }

    public static int IOTC_Connect_Stop_BySID(int sid) {
        Socket socket;
        synchronized (IOTCAPIs.class) {
            socket = connecting.remove(sid);
        }
        if (socket == null) {
            return IOTC_ER_INVALID_SID;
        }
        try {
            socket.close();
        } catch (IOException ignored) {
        }
        return IOTC_ER_NoERROR;
    }

    public static synchronized void IOTC_Session_Close(int sid) {
        sessions.remove(sid);
        channels.remove(sid);
        reserved.remove(sid);
    }

    public static synchronized int IOTC_Session_Channel_ON(int sid, int channel) {
        Set<Integer> on = channels.get(sid);
        if (on == null) {
            return IOTC_ER_INVALID_SID;
        }
        on.add(channel);
        return IOTC_ER_NoERROR;
    }

    public static synchronized int IOTC_Session_Channel_OFF(int sid, int channel) {
        Set<Integer> on = channels.get(sid);
        if (on == null) {
            return IOTC_ER_INVALID_SID;
        }
        on.remove(channel);
        return IOTC_ER_NoERROR;
    }

    /** Returns the number of bytes accepted. */
    public static synchronized int IOTC_Session_Write(int sid, byte[] buf, int size, int channel) {
        Set<Integer> on = channels.get(sid);
        if (on == null) {
            return IOTC_ER_INVALID_SID;
        }
        if (!on.contains(channel)) {
            return IOTC_ER_CH_NOT_ON;
        }
        if (buf == null || size < 0 || size > buf.length) {
            return IOTC_ER_INVALID_ARG;
        }
        // Nothing is sent to the device: the size is reported as written without the bytes going
        // anywhere, unlike the SDK, which sends them over the channel.
        return size;
    }

    static synchronized boolean isSessionOpen(int sid) {
        return sessions.containsKey(sid);
    }

    private static int port() {
        try {
            return Integer.parseInt(System.getProperty("tutk.standin.port", "554"));
        } catch (NumberFormatException e) {
            return 554;
        }
    }
}
