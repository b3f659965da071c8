package com.mibetro.tirepressure.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.Constants;
import com.inuker.bluetooth.library.connect.listener.BleConnectStatusListener;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.tirepressure.model.BleNotifyResult;
import com.mibetro.tirepressure.model.DBDevice;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;

import app.tirepressure.device.BleCommandUtil;
import app.tirepressure.device.TirePressureDeviceConfig;

/**
 * A session with one bound tire-pressure monitor: connects, subscribes to the command
 * characteristic and signs in with the stored connect key (the connect-key command of binding).
 * Requests sent before that finishes wait; then they go out one at a time and each is answered by
 * the next notify. Notifies nobody waits for, and the sensor ids the monitor reports in learn
 * mode, go to the notify listener. A request whose callback is no longer active is still sent but
 * its answer is dropped. One session exists per device; connect and getInstance share it.
 */
public class BleCallbacks {

    private static final String TAG = "BleCallbacks";

    private static final Map<String, BleCallbacks> SESSIONS = new HashMap<>();
    /** How long one request waits for its notify. */
    private static final long REQUEST_TIMEOUT = 10000;

    public static final int ERROR_CONNECT = -1;
    public static final int ERROR_AUTH = -2;
    public static final int ERROR_WRITE = -3;
    public static final int ERROR_TIMEOUT = -4;
    public static final int ERROR_DISCONNECTED = -5;

    public interface BleResponseCallback<T> {
        void onResponse(T response);

        /** Failures come through onFailure or onError; a callback overrides whichever it likes. */
        default void onFailure(int code, String message) {
            FailureRelay.relay(this, code, message, true);
        }

        default void onError(int code, String message) {
            FailureRelay.relay(this, code, message, false);
        }

        /** False once the caller (e.g. its screen) is gone; its answer is then dropped. */
        default boolean isActive() {
            return isAlive();
        }

        /** Older name of isActive; callers override one of the two. */
        default boolean isAlive() {
            return true;
        }
    }

    /** Forwards a failure from one default method to the other, once per call. */
    static final class FailureRelay {
        private static final ThreadLocal<Boolean> RELAYING = new ThreadLocal<>();

        private FailureRelay() {
        }

        static void relay(BleResponseCallback<?> callback, int code, String message, boolean toError) {
            if (Boolean.TRUE.equals(RELAYING.get())) {
                return;
            }
            RELAYING.set(Boolean.TRUE);
            try {
                if (toError) {
                    callback.onError(code, message);
                } else {
                    callback.onFailure(code, message);
                }
            } finally {
                RELAYING.remove();
            }
        }
    }

    public interface BleNotifyListener {
        void onNotify(byte[] data);
    }

    private static class Request {
        final byte[] data;
        final BleResponseCallback<byte[]> callback;

        Request(byte[] data, BleResponseCallback<byte[]> callback) {
            this.data = data;
            this.callback = callback;
        }
    }

    private final BluetoothClient client;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String mac;
    private final String connectKey;
    private final UUID serviceUuid;
    private final UUID characteristicUuid;
    private final LinkedList<Request> queue = new LinkedList<>();
    private Request current;
    private boolean ready;
    private boolean closed;
    private BleNotifyListener notifyListener;
    private String sessionKey;

    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishCurrent(null, ERROR_TIMEOUT, "timeout");
        }
    };

    private BleCallbacks(String mac, String connectKey) {
        this.client = BleManager.getInstance();
        this.mac = mac;
        this.connectKey = connectKey;
        this.serviceUuid = TirePressureDeviceConfig.getServiceUuid();
        this.characteristicUuid = TirePressureDeviceConfig.getCharacteristicUuid();
    }

    /** The device's session, opened now unless one is already open. */
    public static synchronized BleCallbacks connect(Context context, String deviceId, String connectKey) {
        BleCallbacks session = SESSIONS.get(deviceId);
        if (session == null || session.closed) {
            session = new BleCallbacks(deviceId, connectKey);
            session.sessionKey = deviceId;
            SESSIONS.put(deviceId, session);
            session.open();
        }
        return session;
    }

    /**
     * The device's open session; without one, a session is opened to the address with the connect
     * key stored for the device.
     */
    public static synchronized BleCallbacks getInstance(Context context, String deviceId, String address) {
        BleCallbacks session = SESSIONS.get(deviceId);
        if (session != null && !session.closed) {
            return session;
        }
        DBDevice device = DeviceManager.getInstance(context).getDevice(deviceId);
        session = new BleCallbacks(address, device != null ? device.getConnectKey() : null);
        session.sessionKey = deviceId;
        SESSIONS.put(deviceId, session);
        session.open();
        return session;
    }

    public void setNotifyListener(BleNotifyListener listener) {
        this.notifyListener = listener;
    }

    /** Ends the session when the link drops, so the next getInstance opens a new one. */
    private final BleConnectStatusListener statusListener = new BleConnectStatusListener() {
        @Override
        public void onConnectStatusChanged(String address, int status) {
            if (closed || status != Constants.STATUS_DISCONNECTED) return;
            handler.removeCallbacks(timeout);
            Request request = current;
            current = null;
            if (request != null && request.callback != null && request.callback.isActive()) {
                request.callback.onFailure(ERROR_DISCONNECTED, "disconnected");
            }
            failAll(ERROR_DISCONNECTED, "disconnected");
        }
    };

    private void open() {
        client.registerConnectStatusListener(mac, statusListener);
        client.connect(mac, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (closed) return;
                if (code != Code.REQUEST_SUCCESS) {
                    failAll(ERROR_CONNECT, "connect failed: " + code);
                    return;
                }
                client.notify(mac, serviceUuid, characteristicUuid, notifyResponse);
            }
        });
    }

    private final BleNotifyResponse notifyResponse = new BleNotifyResponse() {
        @Override
        public void onResponse(int code) {
            if (closed) return;
            if (code != Code.REQUEST_SUCCESS) {
                failAll(ERROR_CONNECT, "notify failed: " + code);
                return;
            }
            // Sign in first; queued requests follow once the key is accepted.
            current = new Request(BleCommandUtil.connectKeyCommand(mac, connectKey), null);
            write(current);
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (closed) return;
            if (ready && (current == null || (value != null && value.length > 0
                    && value[0] == BleCommandUtil.CMD_LEARNED_SENSOR))) {
                if (notifyListener != null) {
                    notifyListener.onNotify(value);
                }
                return;
            }
            if (current == null) return;
            if (!ready) {
                BleNotifyResult result = new BleNotifyResult(value);
                handler.removeCallbacks(timeout);
                current = null;
                if (result.getCmd() == BleCommandUtil.CMD_CONNECT_KEY && Boolean.TRUE.equals(result.getData())) {
                    ready = true;
                    next();
                } else {
                    failAll(ERROR_AUTH, "connect key refused");
                }
                return;
            }
            finishCurrent(value, 0, null);
        }
    };

    private void write(final Request request) {
        handler.postDelayed(timeout, REQUEST_TIMEOUT);
        client.write(mac, serviceUuid, characteristicUuid, request.data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                if (code != Code.REQUEST_SUCCESS && request == current) {
                    if (ready) {
                        finishCurrent(null, ERROR_WRITE, "write failed: " + code);
                    } else {
                        handler.removeCallbacks(timeout);
                        current = null;
                        failAll(ERROR_AUTH, "write failed: " + code);
                    }
                }
            }
        });
    }

    private void finishCurrent(byte[] value, int code, String message) {
        handler.removeCallbacks(timeout);
        Request request = current;
        current = null;
        if (!ready) {
            // Only the sign-in can be pending before the session is ready.
            failAll(ERROR_AUTH, message);
            return;
        }
        if (request != null && request.callback != null && request.callback.isActive()) {
            if (value != null) {
                request.callback.onResponse(value);
            } else {
                request.callback.onFailure(code, message);
            }
        }
        next();
    }

    private void next() {
        if (closed || !ready || current != null || queue.isEmpty()) return;
        current = queue.removeFirst();
        write(current);
    }

    /** Ends a session that could not be set up: every waiting and later request fails. */
    private void failAll(int code, String message) {
        LogUtils.e(TAG, mac + " " + message);
        closed = true;
        client.unregisterConnectStatusListener(mac, statusListener);
        client.disconnect(mac);
        while (!queue.isEmpty()) {
            Request request = queue.removeFirst();
            if (request.callback != null && request.callback.isActive()) {
                request.callback.onFailure(code, message);
            }
        }
    }

    /** Queues data for the device; the callback gets the notify that answers it. */
    public void send(byte[] data, BleResponseCallback<byte[]> callback) {
        if (closed) {
            if (callback != null && callback.isActive()) {
                callback.onFailure(ERROR_DISCONNECTED, "disconnected");
            }
            return;
        }
        queue.add(new Request(data, callback));
        next();
    }

    public boolean isReady() {
        return ready && !closed;
    }

    public void disconnect() {
        synchronized (BleCallbacks.class) {
            if (SESSIONS.get(sessionKey) == this) {
                SESSIONS.remove(sessionKey);
            }
        }
        closed = true;
        notifyListener = null;
        handler.removeCallbacks(timeout);
        queue.clear();
        current = null;
        client.unregisterConnectStatusListener(mac, statusListener);
        client.disconnect(mac);
    }
}
