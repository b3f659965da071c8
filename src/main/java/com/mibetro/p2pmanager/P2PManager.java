/*
 * Drives one device connection by UID through the IOTC SDK and opens its AV stream. All SDK work
 * is queued on a single static executor shared by every manager, which runs tasks one at a time
 * and guards the sdkUsers count, so the SDK is initialized by its first user and deinitialized by
 * its last. connect moves state from IDLE through INITIALIZED and CONNECTING to CONNECTED and then
 * hands the session to a P2PTunnelClient; openStream starts a P2PAvClient on channel 3 of that
 * session. Results and listener calls are posted to the main looper, and once release sets closed,
 * later connect and openStream calls do nothing.
 */
package com.mibetro.p2pmanager;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mibetro.midrive.base.utils.LogUtils;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.St_IOTCConnectInput;
import com.tutk.IOTC.TUTKGlobalAPIs;

import io.reactivex.functions.Consumer;

import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class P2PManager implements P2PStateListener {
    public static final String TAG = "P2PManager";
    /**
     * 524288 bytes, the default video receive buffer handed to each P2PAvClient.
     */
    public static final int DEFAULT_BUFFER_SIZE = 512 * 1024;
    public static final int DEFAULT_AUDIO_BUFFER_SIZE = 1024;
    /**
     * Passed to IOTC_Setup_Session_Alive_Timeout during SDK setup unless a constructor overrides
     * it.
     */
    public static final int DEFAULT_ALIVE_TIMEOUT = 60;
    /**
     * Passed to IOTC_Set_Max_Session_Number before IOTC_Initialize2 is called.
     */
    public static final int MAX_SESSIONS = 4;
    /** Length in ms of the window over which a stream's frame-loss rate is measured. */
    public static final long FRAME_CHECK_INTERVAL = 3000;
    public static final int CONNECT_MODE_P2P = 0;
    public static final int CONNECT_MODE_RELAY = 2;
    public static final int CONNECT_MODE_TUNNEL = 3;
    public static final int CONNECT_MODE_CLOUD = 1;
    /**
     * One of these two names is written on channel 1 after connecting, chosen by tunnelAv.
     */
    public static final String TUNNEL_P2P = "p2ptunnel";
    public static final String AV_PREFIX = "av";
    public static final String TUNNEL_AV = "tunnelav";

    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_CONNECTING = 2;
    private static final int STATE_CONNECTED = 3;
    /**
     * Static, so setTimeouts changes them for every manager at once.
     */
    public static int connectTimeoutMs = 5000;
    public static int maxRetries = 10;

    /**
     * One thread for all managers and their AV clients; work queued here runs one task at a time
     * in order, which the static sdkUsers and avUsers counts rely on.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** Number of managers that currently hold the SDK initialized; only touched on the executor. */
    private static int sdkUsers = 0;
    private Handler handler;
    private String uid;
    private P2PTunnelClient connectTask;
    /**
     * Moves IDLE, INITIALIZED, CONNECTING, CONNECTED; disconnectInternal returns it to INITIALIZED
     * and deinitialize to IDLE.
     */
    private volatile int state = STATE_IDLE;
    /**
     * Set once by release and never cleared, so a released manager cannot be reused.
     */
    private volatile boolean closed;
    private boolean tunnelAv = false;
    private boolean resendEnabled = false;
    /**
     * -1 while no session is held; set from IOTC_Get_SessionID on each connect attempt.
     */
    private volatile int sessionId = -1;
    private P2PAvClient avClient;
    private int videoBufferSize = DEFAULT_BUFFER_SIZE;
    private int audioBufferSize = DEFAULT_AUDIO_BUFFER_SIZE;
    private int aliveTimeout = DEFAULT_ALIVE_TIMEOUT;
    private P2PStateListener listener;
    private String regionCode;

    public P2PManager(String uid) {
        this.uid = uid;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public P2PManager(String uid, boolean tunnelAv, boolean resendEnabled) {
        this.uid = uid;
        this.tunnelAv = tunnelAv;
        this.resendEnabled = resendEnabled;
        this.handler = new Handler(Looper.getMainLooper());
    }

    public P2PManager(String uid, boolean tunnelAv, boolean resendEnabled, int videoBufferSize, int audioBufferSize) {
        this(uid, tunnelAv, resendEnabled);
        this.videoBufferSize = videoBufferSize;
        this.audioBufferSize = audioBufferSize;
    }

    public P2PManager(String uid, boolean tunnelAv, boolean resendEnabled, int videoBufferSize, int audioBufferSize, int aliveTimeout) {
        this(uid, tunnelAv, resendEnabled, videoBufferSize, audioBufferSize);
        this.aliveTimeout = aliveTimeout;
    }

    /**
     * Stops the AV client and the tunnel task before touching the session, then either stops an
     * unfinished connect or closes an open session, depending on state. It always ends with no
     * session and state INITIALIZED, so the SDK stays set up for the next connect.
     */
    private void disconnectInternal() {
        if (avClient != null) {
            avClient.stop();
            avClient = null;
        }
        if (connectTask != null) {
            connectTask.release();
            connectTask = null;
        }
        if (state == STATE_CONNECTING) {
            LogUtils.e(TAG, "IOTC_Connect_Stop_BySID()");
            LogUtils.e(TAG, String.format("IOTC_Connect_Stop_BySID()=[%d]", IOTCAPIs.IOTC_Connect_Stop_BySID(sessionId)));
        } else if (state == STATE_CONNECTED && sessionId >= 0) {
            LogUtils.e(TAG, "IOTC_Session_Close()+");
            IOTCAPIs.IOTC_Session_Close(sessionId);
            LogUtils.e(TAG, "IOTC_Session_Close()-");
        }
        sessionId = -1;
        state = STATE_INITIALIZED;
    }

    public static void setTimeouts(int connectTimeoutMs, int maxRetries) {
        P2PManager.connectTimeoutMs = connectTimeoutMs;
        P2PManager.maxRetries = maxRetries;
    }

    /**
     * Releases any earlier tunnel task first so a session has only one. On failure the disconnect
     * is queued on the executor behind the current task, while the failure and every status map
     * reach the caller's callback on the main thread.
     */
    private void startConnectTask(ConnectCallback2 callback, String cmdChn, int... channels) {
        if (connectTask != null) {
            connectTask.release();
            connectTask = null;
        }
        connectTask = new P2PTunnelClient(2, 4, 512 * 1000, this, executor);
        connectTask.connect(new ConnectCallback2() {
            @Override
            public void onFailed() {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        disconnectInternal();
                    }
                });
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailed();
                    }
                });
            }

            @Override
            public void onStatus(final Map<Integer, Integer> status) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onStatus(status);
                    }
                });
            }
        }, sessionId, cmdChn, channels);
    }

    /**
     * Called by the tunnel client, which got this manager as its state listener: tears the
     * connection down at once, then forwards the error on the main thread, where a listener
     * cleared in the meantime is skipped.
     */
    @Override
    public void onError() {
        disconnectInternal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onError();
                }
            }
        });
    }

    /**
     * Same teardown as onError, then forwards onClosed the same way.
     */
    @Override
    public void onClosed() {
        disconnectInternal();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onClosed();
                }
            }
        });

    }

    /**
     * Every step runs on the executor, and closed is checked again there because release may run
     * while the task waits in the queue. From IDLE it first sets up the SDK; in CONNECTED it keeps
     * the session and only restarts the tunnel task; from INITIALIZED or CONNECTING it drops any
     * leftover session and connects anew. For example, a second connect after success reuses the
     * session, while one after a failed attempt gets a fresh session id.
     */
    public void connect(final ConnectCallback2 callback, final String cmdChn, final int... channels) {
        if (closed) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                if (state == STATE_IDLE) {
                    // A failed license key ends the attempt with state still IDLE, so the next
                    // connect runs the whole setup again.
                    int ret = TutkUtils.setLicenseKey();

                    if (!TextUtils.isEmpty(regionCode)) {
                        TUTKGlobalAPIs.TUTK_SDK_Set_Region_Code(regionCode);
                    }

                    if (ret != 0) {
                        LogUtils.m(TAG, String.format("TUTK_SDK_Set_License_Key() error[%d]", ret));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                        state = STATE_IDLE;
                        return;
                    }
                    IOTCAPIs.IOTC_Set_Max_Session_Number(MAX_SESSIONS);

                    IOTCAPIs.IOTC_Setup_Session_Alive_Timeout(aliveTimeout);

                    ret = IOTCAPIs.IOTC_Initialize2(0);
                    LogUtils.e(TAG, String.format("IOTC_Initialize2()=[%d]", ret));

                    // -3: already initialized
                    if (ret != 0 && ret != -3) {
                        LogUtils.m(TAG, String.format("IOTC_Initialize2() error[%d]!", ret));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                        state = STATE_IDLE;
                        return;
                    }
                    state = STATE_INITIALIZED;
                    // Counted once per move out of IDLE, including the already-initialized case,
                    // and matched by the decrement in deinitialize.
                    sdkUsers++;
                }
                if (state == STATE_CONNECTED) {
                    startConnectTask(callback, cmdChn, channels);
                } else {
                    if (sessionId >= 0) {
                        disconnectInternal();
                    }

                    St_IOTCConnectInput connectInput = new St_IOTCConnectInput();
                    connectInput.authenticationType = 0;
                    connectInput.timeout = 20;
                    connectInput.authKey = "00000000";

                    sessionId = IOTCAPIs.IOTC_Get_SessionID();
                    LogUtils.m(TAG, String.format("IOTC_Get_SessionID()=[%d]", sessionId));
                    // Set before the blocking connect, so disconnectInternal in this state calls
                    // IOTC_Connect_Stop_BySID instead of closing the session.
                    state = STATE_CONNECTING;
                    int connectRet = IOTCAPIs.IOTC_Connect_ByUIDEx(uid, sessionId, connectInput);
                    LogUtils.e(TAG, String.format("IOTC_Connect_ByUIDEx()=[%d]", connectRet));
                    // On failure the session id is closed and dropped and state goes back to
                    // INITIALIZED, so the next connect skips SDK setup.
                    if (connectRet != 0) {
                        LogUtils.m(TAG, String.format("IOTC_Connect_ByUIDEx() UID[%s] error[%d]", uid, connectRet));
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                callback.onFailed();
                            }
                        });
                        IOTCAPIs.IOTC_Session_Close(sessionId);
                        sessionId = -1;
                        avClient = null;
                        state = STATE_INITIALIZED;
                        return;
                    }

                    // Channel 1 is switched on only for the tunnel-name writes below and switched
                    // off right after them.
                    IOTCAPIs.IOTC_Session_Channel_ON(sessionId, 1);

                    byte[] buf = null;
                    if (tunnelAv) {
                        buf = TUNNEL_AV.getBytes();
                    } else {
                        buf = TUNNEL_P2P.getBytes();
                    }
                    LogUtils.e(TAG, String.format("CHANNEL_CONTROL IOTC_Session_Write()=[%d]", 1000));
                    // The same name is written 1000 times in a row before CONNECTED is set.
                    for (int i = 0; i < 1000; i++) {
                        IOTCAPIs.IOTC_Session_Write(sessionId, buf, buf.length, 1);
                    }
                    LogUtils.e(TAG, "CHANNEL_CONTROL IOTC_Session_Write()");

                    IOTCAPIs.IOTC_Session_Channel_OFF(sessionId, 1);

                    // CONNECTED is set before the tunnel task starts, so a failure callback from
                    // it finds an open session for disconnectInternal to close.
                    state = STATE_CONNECTED;

                    startConnectTask(callback, cmdChn, channels);
                }
            }
        });
    }

    /**
     * Stops and replaces any earlier AV client, then starts a new one on AV channel 3 of the
     * current session; the client holds the listener weakly, so frames stop reaching it if the
     * caller drops its own reference.
     */
    public void openStream(final String account, final String password, final AvStreamListener listener) {
        if (closed) {
            return;
        }
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (closed) {
                    return;
                }
                if (avClient != null) {
                    avClient.stop();
                    avClient = null;
                }
                avClient = new P2PAvClient(sessionId, 3, resendEnabled, videoBufferSize, audioBufferSize, handler, executor);
                avClient.start(account, password, listener);
            }
        });
    }

    /**
     * Permanent: later connect and openStream calls return at once, the state listener is dropped
     * now, and the teardown is queued behind any pending work.
     */
    public void release() {
        closed = true;
        listener = null;
        deinitialize();
    }

    /**
     * Tears down any session and gives back this manager's SDK hold; the SDK is deinitialized only
     * when the count reaches 0. For example, with two initialized managers sdkUsers is 2: the
     * first call drops it to 1 and keeps the SDK, the second drops it to 0 and calls
     * IOTC_DeInitialize. State ends at IDLE, so a later connect sets the SDK up again.
     */
    public void deinitialize() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (sessionId >= 0) {
                    disconnectInternal();
                }
                if (state >= STATE_INITIALIZED) {
                    sdkUsers--;
                    if (sdkUsers <= 0) {
                        sdkUsers = 0;
                        LogUtils.e(TAG, String.format("IOTC_DeInitialize()=[%d]", IOTCAPIs.IOTC_DeInitialize()));
                    }
                    state = STATE_IDLE;
                }
            }
        });
    }

    /**
     * Stops only the AV client; the session and the tunnel task stay up.
     */
    public void closeAvClient() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (avClient != null) {
                    avClient.stop();
                    avClient = null;
                }
            }
        });
    }

    public String getUid() {
        return uid;
    }

    /**
     * Posts false when no AV client exists, otherwise the client's own result; a null callback is
     * allowed and is simply not called.
     */
    public void stopStreamAsync(Consumer<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                if (avClient != null) {
                    result = avClient.stopStream();
                }
                if (callback != null) {
                    notifyResult(callback, result);
                }
            }
        });
    }

    public void setListener(P2PStateListener listener) {
        this.listener = listener;
    }

    /**
     * Exceptions thrown by the consumer are printed on the main thread and not passed on.
     */
    private void notifyResult(Consumer<Boolean> callback, boolean result) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.accept(result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

    public void startStreamAsync(Consumer<Boolean> callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                boolean result = false;
                if (avClient != null) {
                    result = avClient.startStream();
                }
                if (callback != null) {
                    notifyResult(callback, result);
                }
            }
        });
    }

    /**
     * Read only while connect sets up the SDK from IDLE, so a change after setup takes effect at
     * the next initialization.
     */
    public void setRegionCode(String regionCode) {
        this.regionCode = regionCode;
    }

    public void clearListener() {
        this.listener = null;
    }
}
