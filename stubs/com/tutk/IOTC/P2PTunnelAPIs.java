// Stand-in for the proprietary TUTK IOTC P2P SDK (com.tutk.IOTC): P2P tunnel agent.
package com.tutk.IOTC;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Tunnel agent attached to an IOTC session. A port mapping listens on 127.0.0.1:localPort and
 * relays every accepted connection to remotePort on the stand-in device host (see StandInDevice),
 * which is what the real tunnel does through the P2P session.
 */
public class P2PTunnelAPIs {

    public static final int TUNNEL_ER_NoERROR = 0;
    public static final int TUNNEL_ER_INVALID_SID = -30001;
    public static final int TUNNEL_ER_BIND_LOCAL_SERVICE = -30003;
    public static final int TUNNEL_ER_DISCONNECTED = -30006;
    public static final int TUNNEL_ER_ALREADY_INITIALIZED = -30007;
    public static final int TUNNEL_ER_AUTH_FAILED = -30008;
    public static final int TUNNEL_ER_NOT_INITIALIZED = -30009;
    public static final int TUNNEL_ER_INVALID_ARG = -30010;

    public interface IP2PTunnelCallback {
        void onTunnelStatusChanged(int status, int sid);

        int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sessionInfo);
    }

    private final IP2PTunnelCallback callback;
    private boolean initialized;
    private int connectionOption = P2PTunnelConnectionType.TUNNEL_CONNECT_AUTO;
    private final Map<Integer, Integer> bufSizes = new HashMap<>();
    private final Map<Integer, PortMapping> mappings = new HashMap<>();
    private int nextMappingId = 0;

    public P2PTunnelAPIs(IP2PTunnelCallback callback) {
        this.callback = callback;
    }

    /**
     * The option is stored but nothing here reads it, so every attach connects the same way
     * whatever is set.
     */
    public synchronized int P2PTunnelSetConnectionOption(int option) {
        connectionOption = option;
        return TUNNEL_ER_NoERROR;
    }

    /**
     * maxSessions is ignored, so no limit on tunnel sessions applies, unlike the SDK, which caps
     * them by this number.
     */
    public synchronized int P2PTunnelAgentInitialize(int maxSessions) {
        if (initialized) {
            return TUNNEL_ER_ALREADY_INITIALIZED;
        }
        initialized = true;
        return TUNNEL_ER_NoERROR;
    }

    public int P2PTunnelAgentDeInitialize() {
        List<PortMapping> all;
        synchronized (this) {
            all = new ArrayList<>(mappings.values());
            mappings.clear();
            bufSizes.clear();
            initialized = false;
        }
        for (PortMapping mapping : all) {
            mapping.close();
        }
        return TUNNEL_ER_NoERROR;
    }

    /**
     * Attaches to the open IOTC session sid; the tunnel session id is that sid. errFromDevice[0]
     * receives the device's answer (0 when accepted).
     */
    public int P2PTunnelAgent_Attach_Connect(int sid, int uid, byte[] auth, int authLen, int[] errFromDevice) {
        synchronized (this) {
            if (!initialized) {
                return TUNNEL_ER_NOT_INITIALIZED;
            }
        }
        // Only the buffer's bounds are checked; the uid and auth bytes are never sent or compared,
        // so TUNNEL_ER_AUTH_FAILED is never returned, whereas in the SDK the device can refuse the
        // credentials.
        if (auth == null || authLen < 0 || authLen > auth.length) {
            return TUNNEL_ER_INVALID_ARG;
        }
        if (!IOTCAPIs.isSessionOpen(sid)) {
            if (errFromDevice != null && errFromDevice.length > 0) {
                errFromDevice[0] = TUNNEL_ER_INVALID_SID;
            }
            return TUNNEL_ER_INVALID_SID;
        }
        if (errFromDevice != null && errFromDevice.length > 0) {
            errFromDevice[0] = 0;
        }
        if (callback != null) {
            // The NAT type is always reported as 0 here rather than the type the SDK detects for
            // the session.
            callback.onTunnelSessionInfoChanged(new sP2PTunnelSessionInfo(sid, StandInDevice.host(), 0));
        }
        return sid;
    }

    public synchronized int P2PTunnel_SetBufSize(int sid, int size) {
        if (!IOTCAPIs.isSessionOpen(sid)) {
            return TUNNEL_ER_INVALID_SID;
        }
        // The size is kept but never applied to the relay, which always copies through its fixed
        // 16 KB buffer.
        bufSizes.put(sid, size);
        return TUNNEL_ER_NoERROR;
    }

    /** Returns the mapping id (>= 0) or an error. */
    public int P2PTunnelAgent_PortMapping(int sid, int localPort, int remotePort) {
        if (!IOTCAPIs.isSessionOpen(sid)) {
            return TUNNEL_ER_INVALID_SID;
        }
        PortMapping mapping;
        try {
            mapping = new PortMapping(sid, localPort, remotePort);
        } catch (IOException e) {
            return TUNNEL_ER_BIND_LOCAL_SERVICE;
        }
        int id;
        synchronized (this) {
            id = nextMappingId++;
            mappings.put(id, mapping);
        }
        mapping.start();
        return id;
    }

    public void P2PTunnelAgent_StopPortMapping(int mappingId) {
        PortMapping mapping;
        synchronized (this) {
            mapping = mappings.remove(mappingId);
        }
        if (mapping != null) {
            mapping.close();
        }
    }

    /** Stops the session's mappings; the IOTC session itself stays with IOTCAPIs. */
    public int P2PTunnelAgent_Disconnect(int sid) {
        List<PortMapping> stopped = new ArrayList<>();
        synchronized (this) {
            for (Map.Entry<Integer, PortMapping> entry : new ArrayList<>(mappings.entrySet())) {
                if (entry.getValue().sid == sid) {
                    stopped.add(mappings.remove(entry.getKey()));
                }
            }
            bufSizes.remove(sid);
        }
        for (PortMapping mapping : stopped) {
            mapping.close();
        }
        return TUNNEL_ER_NoERROR;
    }

    private void onRelayBroken(PortMapping mapping) {
        boolean wasActive;
        synchronized (this) {
            wasActive = mappings.containsValue(mapping);
        }
        if (wasActive && !IOTCAPIs.isSessionOpen(mapping.sid) && callback != null) {
            callback.onTunnelStatusChanged(TUNNEL_ER_DISCONNECTED, mapping.sid);
        }
    }

    private final class PortMapping extends Thread {
        final int sid;
        final int remotePort;
        final ServerSocket server;
        final List<Socket> sockets = new ArrayList<>();

        PortMapping(int sid, int localPort, int remotePort) throws IOException {
            super("P2PTunnel:" + localPort);
            this.sid = sid;
            this.remotePort = remotePort;
            this.server = new ServerSocket(localPort, 50, InetAddress.getByName("127.0.0.1"));
            setDaemon(true);
        }

        @Override
        public void run() {
            while (!server.isClosed()) {
                Socket local;
                try {
                    local = server.accept();
                } catch (IOException e) {
                    return;
                }
                Socket remote;
                try {
                    remote = new Socket(StandInDevice.host(), StandInDevice.port(remotePort));
                } catch (IOException e) {
                    closeQuietly(local);
                    onRelayBroken(this);
                    continue;
                }
                synchronized (sockets) {
                    sockets.add(local);
                    sockets.add(remote);
                }
                pipe(local, remote);
                pipe(remote, local);
            }
        }

        private void pipe(final Socket from, final Socket to) {
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    byte[] buf = new byte[16 * 1024];
                    try {
                        InputStream in = from.getInputStream();
                        OutputStream out = to.getOutputStream();
                        int n;
                        while ((n = in.read(buf)) >= 0) {
                            out.write(buf, 0, n);
                            out.flush();
                        }
                    } catch (IOException ignored) {
                    } finally {
                        closeQuietly(from);
                        closeQuietly(to);
                    }
                }
            }, getName() + "-relay");
            t.setDaemon(true);
            t.start();
        }

        void close() {
            try {
                server.close();
            } catch (IOException ignored) {
            }
            synchronized (sockets) {
                for (Socket s : sockets) {
                    closeQuietly(s);
                }
                sockets.clear();
            }
        }
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
