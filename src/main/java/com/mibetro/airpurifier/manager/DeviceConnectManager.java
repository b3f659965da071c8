/*
 * Runs one Bluetooth session per instance. create calls open, which connects, subscribes to the
 * plugin's characteristic and writes the connect-key command as a request without a callback. The
 * first notify decides the session: an accepted key sets ready and next starts draining the queue,
 * while anything else goes to failAll, which closes the session. queue, current, ready and closed
 * are shared by the connect, notify and write callbacks and by the timeout. current is non-null
 * while a write waits for its notify, so at most one request is in flight.
 */
package com.mibetro.airpurifier.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.Code;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.connect.response.BleNotifyResponse;
import com.inuker.bluetooth.library.connect.response.BleWriteResponse;
import com.inuker.bluetooth.library.model.BleGattProfile;
import com.mibetro.airpurifier.ble.BleCommands;
import com.mibetro.airpurifier.ble.BleUuids;
import com.mibetro.airpurifier.model.BleNotifyResult;
import com.mibetro.midrive.base.utils.LogUtils;

import java.util.LinkedList;
import java.util.UUID;

/**
 * A session with one bound purifier: connects, subscribes to the characteristic and signs in with
 * the stored connect key (the connect-key command of binding). Requests sent before that finishes
 * wait; then they go out one at a time and each is answered by the next notify. A request whose
 * callback is no longer active is still sent but its answer is dropped.
 */
public class DeviceConnectManager {

    private static final String TAG = "DeviceConnectManager";
    /** How long one request waits for its notify. */
    private static final long REQUEST_TIMEOUT = 10000;

    public static final int ERROR_CONNECT = -1;
    public static final int ERROR_AUTH = -2;
    public static final int ERROR_WRITE = -3;
    public static final int ERROR_TIMEOUT = -4;
    public static final int ERROR_DISCONNECTED = -5;

    public interface RequestCallback<T> {
        void onResponse(T response);

        void onFailure(int code, String message);

        /** False once the caller (e.g. its screen) is gone; its answer is then dropped. */
        boolean isActive();
    }

    /**
     * One queued write and its callback. The sign-in request has a null callback, so nothing is
     * reported for it.
     */
    private static class Request {
        final byte[] data;
        final RequestCallback<byte[]> callback;

        Request(byte[] data, RequestCallback<byte[]> callback) {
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
    /**
     * Set by failAll and disconnect and never cleared. Once it is true, every BLE callback returns
     * early and send fails at once.
     */
    private boolean closed;

    /**
     * One runnable serves all requests. Only current is in flight, so removeCallbacks(timeout)
     * cancels that one request's timer.
     */
    private final Runnable timeout = new Runnable() {
        @Override
        public void run() {
            finishCurrent(null, ERROR_TIMEOUT, "timeout");
        }
    };

    private DeviceConnectManager(Context context, String mac, String connectKey, String plugin) {
        this.client = BleConnectionManager.getClient();
        this.mac = mac;
        this.connectKey = connectKey;
        this.serviceUuid = BleUuids.getServiceUuid(plugin);
        this.characteristicUuid = BleUuids.getCharacteristicUuid(plugin);
    }

    /**
     * Returns before the link is up. send may be called at once, and its requests wait in the
     * queue until the key is accepted.
     */
    public static DeviceConnectManager create(Context context, String deviceId, String connectKey, String plugin) {
        DeviceConnectManager manager = new DeviceConnectManager(context, deviceId, connectKey, plugin);
        manager.open();
        return manager;
    }

    private void open() {
        client.connect(mac, new BleConnectResponse() {
            @Override
            public void onResponse(int code, BleGattProfile profile) {
                if (closed) return;
                if (code != Code.REQUEST_SUCCESS) {
                    failAll(ERROR_CONNECT, "connect failed: " + code);
                    return;
                }
                // The subscription comes before the sign-in write so that the device's answer to
                // the sign-in can be received.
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
            current = new Request(BleCommands.buildConnectKey(mac, connectKey), null);
            write(current);
        }

        @Override
        public void onNotify(UUID service, UUID character, byte[] value) {
            if (closed || current == null) return;
            if (!ready) {
                BleNotifyResult result = new BleNotifyResult(value);
                handler.removeCallbacks(timeout);
                current = null;
                // Per BleNotifyResult, this holds for the frame [CMD_CONNECT_KEY, 0, 1]. A status
                // of 1, a payload byte of 0, another command, or a frame shorter than three bytes
                // all end in ERROR_AUTH.
                if (result.getCmd() == BleCommands.CMD_CONNECT_KEY && Boolean.TRUE.equals(result.getData())) {
                    ready = true;
                    next();
                } else {
                    failAll(ERROR_AUTH, "connect key refused");
                }
                return;
            }
            // The raw bytes are passed on as they are; the request's callback does any decoding.
            finishCurrent(value, 0, null);
        }
    };

    private void write(final Request request) {
        // Armed before the write, so the ten seconds cover both the write and the wait for the
        // notify.
        handler.postDelayed(timeout, REQUEST_TIMEOUT);
        client.write(mac, serviceUuid, characteristicUuid, request.data, new BleWriteResponse() {
            @Override
            public void onResponse(int code) {
                // A failure is acted on only if its request is still current, so a write that
                // fails after its request timed out cannot end the next one. A successful write
                // does nothing, because the answer arrives by notify.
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

    /**
     * A null value means failure with code and message. The timer is cancelled first so that a
     * late timeout cannot finish the next request.
     */
    private void finishCurrent(byte[] value, int code, String message) {
        handler.removeCallbacks(timeout);
        Request request = current;
        current = null;
        // This path is reached only when the sign-in timed out.
        if (!ready) {
            // Only the sign-in can be pending before the session is ready.
            failAll(ERROR_AUTH, message);
            return;
        }
        // An inactive callback gets nothing, but next still runs, so the queue keeps moving.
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
        // These guards keep one request in flight and hold the queue until sign-in succeeds.
        if (closed || !ready || current != null || queue.isEmpty()) return;
        current = queue.removeFirst();
        write(current);
    }

    /** Ends a session that could not be set up: every waiting and later request fails. */
    private void failAll(int code, String message) {
        LogUtils.e(TAG, mac + " " + message);
        // Every caller of failAll runs before ready. At that point any request in flight is the
        // sign-in, which has no callback, so only queued callbacks are told.
        closed = true;
        client.disconnect(mac);
        while (!queue.isEmpty()) {
            Request request = queue.removeFirst();
            if (request.callback != null && request.callback.isActive()) {
                request.callback.onFailure(code, message);
            }
        }
    }

    /** Queues data for the device; the callback gets the notify that answers it. */
    public void send(byte[] data, RequestCallback<byte[]> callback) {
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

    /**
     * Waiting and in-flight requests are dropped without their callbacks being called, and the
     * instance cannot be reopened; a new session needs create.
     */
    public void disconnect() {
        closed = true;
        handler.removeCallbacks(timeout);
        queue.clear();
        current = null;
        client.disconnect(mac);
    }
}
