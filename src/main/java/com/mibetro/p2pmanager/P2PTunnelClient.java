/*
 * Opens a TUTK P2P tunnel to a remote device and exposes chosen remote ports as local loopback
 * ports. The first connect configures and initializes the tunnel agent. Every connect attaches a
 * session, sets its buffer size, maps each requested remote port to a free local port and reports
 * the resulting map. SDK callbacks re-apply the buffer size on session changes. Disconnect
 * statuses run a teardown on the supplied executor and notify the listener. release performs the
 * same teardown on the caller's thread. sessionId, portMappings and tunnelReady are the shared
 * state that connect sets and both teardown paths clear.
 */
package com.mibetro.p2pmanager;

import com.mibetro.midrive.base.utils.LogUtils;
import com.tutk.IOTC.P2PTunnelAPIs;
import com.tutk.IOTC.P2PTunnelConnectionType;
import com.tutk.IOTC.sP2PTunnelSessionInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

public class P2PTunnelClient implements P2PTunnelAPIs.IP2PTunnelCallback {

    private final static String logTag = "P2PManager|P2PTunnelClient";

    /**
     * -1 means no attached session; connect overwrites it with the attach result and the
     * disconnect handler resets it.
     */
    private int sessionId = -1;
    /**
     * Ids of successful port mappings, stopped and cleared by both release and the disconnect
     * handler.
     */
    private List<Integer> portMappings = new ArrayList<>();
    private P2PTunnelAPIs tunnelApi = new P2PTunnelAPIs(this);
    private int uid;
    /**
     * Set once the agent has been configured and initialized, so later connect calls skip that
     * setup; volatile because the disconnect handler clears it on the executor thread.
     */
    private volatile boolean tunnelReady;
    private int mode;
    private int bufSize;
    private P2PStateListener callback;
    private ExecutorService executor;

    /**
     * bufSizeKB is stored unchanged and passed as is to P2PTunnel_SetBufSize after each attach and
     * on each session info change.
     */
    P2PTunnelClient(int uid, int mode, int bufSizeKB, P2PStateListener callback, ExecutorService executor) {
        this.uid = uid;
        this.mode = mode;
        this.bufSize = bufSizeKB;
        this.callback = callback;
        this.executor = executor;
    }

    /**
     * Returns the chosen local port, or -1 when no free port is found or the SDK returns a
     * negative mapping id; only successful ids are recorded.
     */
    private int mapLocalPort(int sessionId, int remotePort) {
        // Maps a free local port to the given remote port
        int nLocalPort = findFreeLocalPort();

        if (nLocalPort > 0) {
            int pm_id = tunnelApi.P2PTunnelAgent_PortMapping(sessionId, nLocalPort, remotePort);
            LogUtils.e(logTag, "P2PTunnelAgent_PortMapping(" + nLocalPort + ", " + remotePort + ")=" + pm_id);
            if (pm_id >= 0) {
                LogUtils.e(logTag, "vist: http://127.0.0.1:" + nLocalPort);
                portMappings.add(pm_id);
                return nLocalPort;
            }
        } else
            LogUtils.e(logTag, "no more local port!");
        return -1;
    }

    /**
     * The callback parameter shadows the field: connect outcomes go to this ConnectCallback2,
     * while later tunnel disconnects go to the P2PStateListener given at construction.
     */
    void connect(final ConnectCallback2 callback, int sid, String auth, int... remotePorts) {
        int nRet;
        byte[] auth_key;

        if (!tunnelReady) {
            nRet = tunnelApi.P2PTunnelSetConnectionOption(
                    P2PTunnelConnectionType.TUNNEL_CONNECT_MANUAL);
            if (nRet != 0) {
                LogUtils.m(logTag, String.format("P2PTunnelSetConnectionOption() error[%d]!", nRet));
                callback.onFailed();
                return;
            }
            //P2PTunnel Initialize
            nRet = tunnelApi.P2PTunnelAgentInitialize(mode);
            // -30007 is accepted alongside 0, so setup continues and the agent is marked ready.
            if (nRet != 0 && nRet != -30007) {
                //P2P Tunnel Client initialize fail
                LogUtils.m(logTag, String.format("P2PTunnelAgentInitialize() error[%d]", nRet));
                callback.onFailed();
                return;
            }
            tunnelReady = true;
        }

        //P2P Tunnel Connect
        auth_key = auth.getBytes();

        // One-element array the SDK fills with the connect error code, which is only logged.
        int[] nConnErrorNO = new int[1];
        sessionId = tunnelApi.P2PTunnelAgent_Attach_Connect(sid, uid, auth_key, auth_key.length, nConnErrorNO);
        LogUtils.e(logTag, "P2PTunnelAgent_Attach_Connect(.)=" + sessionId);
        LogUtils.e(logTag, "P2PTunnelAgent_Attach_Connect(.) Error Message = " + nConnErrorNO[0]);

        // A negative result means the attach failed, and sessionId keeps that negative value.
        if (sessionId >= 0) {
            final int size = bufSize;
            int nResult = tunnelApi.P2PTunnel_SetBufSize(sessionId, size);
            LogUtils.e(logTag, "P2PTunnel_SetBufSize SID[" + sessionId + "], result=>" + nResult);

            // Keys are remote ports and values are the local ports they map to. Ports that fail to
            // map are left out, so empty varargs or a total mapping failure still reports an empty
            // map through onStatus rather than onFailed. For example, remote ports 80 and 554 with
            // only 80 mapped give {80=1024} if 1024 was the first free port.
            Map<Integer, Integer> portMap = new HashMap<>();
            for (int remotePort : remotePorts) {
                int localPort = mapLocalPort(sessionId, remotePort);
                if (localPort > 0) {
                    portMap.put(remotePort, localPort);
                }
            }
            callback.onStatus(portMap);
        } else {
            callback.onFailed();
        }
    }

    /**
     * Tears down in the reverse order of setup: port mappings, then the session, then the agent.
     */
    void release() {
        LogUtils.e(logTag, "---sysDestroy");
        if (tunnelApi != null) {
            for (int pmId : portMappings) {
                if (pmId >= 0)
                    tunnelApi.P2PTunnelAgent_StopPortMapping(pmId);
            }
            portMappings.clear();

            if (sessionId >= 0) {
                LogUtils.e(logTag, "---sysDestroy P2PTunnelAgent_Disconnect");
                tunnelApi.P2PTunnelAgent_Disconnect(sessionId);
            }

            if (tunnelReady) {
                LogUtils.e(logTag, "---sysDestroy P2PTunnelAgentDeInitialize");
                tunnelApi.P2PTunnelAgentDeInitialize();
            }
            tunnelReady = false;
        }
    }

    @Override
    public int onTunnelSessionInfoChanged(sP2PTunnelSessionInfo sessionInfo) {
        LogUtils.e(logTag, "sessionInfo: SID["+sessionInfo.getSID()+"] IP["+sessionInfo.getRemoteIP()+"] NAT["+sessionInfo.getNatType()+"]");

        int nResult = tunnelApi.P2PTunnel_SetBufSize(sessionInfo.getSID(), bufSize);
        LogUtils.e(logTag, "P2PTunnel_SetBufSize SID[" + sessionId + "], result=>" + nResult);
        return 0;
    }

    /**
     * Scans ports 1024 to 65534 upward and returns the first one on which a loopback TCP connect
     * fails, or -1 if every probe connects; each probe is a blocking connect attempt.
     */
    private int findFreeLocalPort() {
        int localPort = -1;
        int i;

        for (i = 1024; i < 65535; i++) {
            if (!TutkUtils.isPortBusy(i)) {
                localPort = i;
                break;
            }
        }
        return localPort;
    }

    /**
     * Runs the teardown on the executor rather than on the SDK callback thread. Unlike release, it
     * disconnects the sid given by the SDK and deinitializes the agent without checking
     * tunnelReady.
     */
    private void onTunnelDisconnect(final boolean authFail, final int sid) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                LogUtils.e(logTag, "MSG_TUNNEL_DISCONNECT(nSID)" + sid + " (authFail)" + authFail);
                for (int pm_id : portMappings) {
                    if (pm_id >= 0)
                        tunnelApi.P2PTunnelAgent_StopPortMapping(pm_id);
                }
                portMappings.clear();

                int nRetunDisconnect = tunnelApi.P2PTunnelAgent_Disconnect(sid);
                sessionId = -1;
                LogUtils.e(logTag, "recv: msg.arg2(nRetunDisconnect)" + nRetunDisconnect);
                tunnelApi.P2PTunnelAgentDeInitialize();
                tunnelReady = false;

                // A -30008 status arrives here as authFail and maps to onClosed; -30006 maps to
                // onError.
                if (callback != null) {
                    if (authFail) {
                        callback.onClosed();
                    } else {
                        callback.onError();
                    }
                }
            }
        });
    }

    /**
     * Status codes other than the two below are ignored.
     */
    @Override
    public void onTunnelStatusChanged(int status, int sid) {
        // -30006 and -30008 close the tunnel; -30008 is treated as an auth failure
        if (status == -30006) {
            onTunnelDisconnect(false, sid);
        } else if (status == -30008) {
            onTunnelDisconnect(true, sid);
        }
    }
}
