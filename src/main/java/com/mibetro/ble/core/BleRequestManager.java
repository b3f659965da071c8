/*
 * Keeps the pending BLE requests for one channel and routes incoming packets to them. send or
 * sendWithTimeout queues a request. dispatchResponse offers each incoming packet to every pending
 * request of the same type, then to the listeners for that packet type, and drops the requests
 * that accepted it. Timeouts are main-looper Handler messages whose object is the request, so one
 * request's timeout can be removed without touching the others; when one fires, the request
 * completes with code 1. The request list is guarded by mLock, while listeners sit in a
 * SparseArray keyed by packet type.
 */
package com.mibetro.ble.core;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.SparseArray;

import androidx.annotation.GuardedBy;
import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.xiaomi.miot.core.bluetooth.ble.ServiceVersion;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BleRequestManager {
    /**
     * Milliseconds used by send, so a request sent that way times out 8 seconds after its timeout
     * is scheduled.
     */
    private static final int DEFAULT_TIMEOUT = 8000;
    private static final int MSG_TIMEOUT = 0;

    public interface PacketListener {
        void onPacket(int packet, byte[] data);
    }

    public interface ResponseCallback<T> {
        void onResult(BleResult result);

        T parse(byte[] data);
    }

    static byte[] getRequestData(BleRequest request) {
        return request.getData();
    }

    private final Handler mHandler;
    private SparseArray<List<PacketListener>> mListeners;
    private final Object mLock = new Object();
    private final String mName;
    @GuardedBy("mLock")
    private List<BleRequest> mRequests = new ArrayList();
    protected ServiceVersion mServiceVersion = ServiceVersion.ServiceVersion_V0;
    private final String mTag;

    public BleRequestManager(@Nullable String name, @NonNull String tag) {
        this.mListeners = new SparseArray();
        this.mName = name;
        this.mTag = tag;
        // Bound to the main looper, so timeout completions and their callbacks run on the main
        // thread whichever thread scheduled them.
        this.mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_TIMEOUT) {
                    ((BleRequest) msg.obj).complete(1);
                }
            }
        };
    }

    private BleRequest createRequest(int packet, byte[] data, boolean repeat, ResponseCallback callback, int timeout) {
        // Zero or negative timeouts are rejected; scheduleTimeout skips non-positive values, so
        // such a request would never get a timeout message.
        if (timeout <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        BleRequest request = new BleRequest(this, packet, data, repeat, callback, timeout);
        // The request is only queued here; its timeout starts once scheduleTimeout is called for
        // it.
        addRequest(request);
        return request;
    }

    private void notifyListeners(int packet, byte[] data) {
        List<PacketListener> listeners = this.mListeners.get(packet);
        if (listeners != null) {
            // Iterating over a copy lets a listener add or remove listeners from inside onPacket.
            for (PacketListener listener : new ArrayList<>(listeners)) {
                listener.onPacket(packet, data);
            }
        }
    }

    @AnyThread
    void removeRequest(BleRequest request) {
        synchronized (this.mLock) {
            this.mRequests.remove(request);
        }
        this.mHandler.removeMessages(MSG_TIMEOUT, request);
    }

    public void addListener(int packet, PacketListener listener) {
        List<PacketListener> listeners = this.mListeners.get(packet);
        if (listeners == null) {
            listeners = new ArrayList();
            this.mListeners.put(packet, listeners);
        }
        // Duplicate registrations are ignored, so a listener receives each packet once.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    @AnyThread
    void addRequest(BleRequest request) {
        synchronized (this.mLock) {
            this.mRequests.add(request);
        }
    }

    @AnyThread
    public void cancelAll() {
        List<BleRequest> requests;
        synchronized (this.mLock) {
            // Snapshot under the lock, because complete removes each request from mRequests while
            // this loop runs.
            requests = new ArrayList<>(this.mRequests);
        }
        for (BleRequest request : requests) {
            // Code 3 reaches every pending callback and, being other than 1, also removes each
            // request's timeout message.
            request.complete(3);
        }
        requests.clear();
    }

    @AnyThread
    public void clearAll() {
        // Removing by message type alone drops every request's timeout; unlike cancelAll, no
        // callback is invoked.
        this.mHandler.removeMessages(MSG_TIMEOUT);
        synchronized (this.mLock) {
            this.mRequests.clear();
        }
        this.mListeners.clear();
    }

    @AnyThread
    void completeRequest(BleRequest request, boolean success) {
        synchronized (this.mLock) {
            this.mRequests.remove(request);
        }
        if (!success) {
            this.mHandler.removeMessages(MSG_TIMEOUT, request);
        }
    }

    public final BleRequest send(int packet, byte[] data, boolean repeat, ResponseCallback callback) {
        return sendWithTimeout(packet, data, repeat, callback, DEFAULT_TIMEOUT);
    }

    public final BleRequest sendWithTimeout(int packet, byte[] data, boolean repeat, ResponseCallback callback, int timeout) {
        return createRequest(packet, data, repeat, callback, timeout);
    }

    @AnyThread
    void scheduleTimeout(BleRequest request) {
        int timeout = request.getTimeout();
        if (timeout > 0) {
            // The request is the message object, which matches the per-request removeMessages
            // calls elsewhere.
            Message msg = this.mHandler.obtainMessage(MSG_TIMEOUT, request);
            this.mHandler.sendMessageDelayed(msg, timeout);
        }
    }

    public void removeListener(int packet, PacketListener listener) {
        List<PacketListener> list = this.mListeners.get(packet);
        if (list != null) {
            list.remove(listener);
        }
    }

    @AnyThread
    void removeRequests(List<BleRequest> requests) {
        synchronized (this.mLock) {
            this.mRequests.removeAll(requests);
        }
        for (BleRequest request : requests) {
            this.mHandler.removeMessages(MSG_TIMEOUT, request);
        }
    }

    public final String getName() {
        return this.mName;
    }

    BleRequest peekRequest() {
        synchronized (this.mLock) {
            if (!this.mRequests.isEmpty()) {
                return this.mRequests.get(0);
            }
            return null;
        }
    }

    final String getTag() {
        return this.mTag;
    }

    public void onReset() {
    }

    protected boolean isSupported() {
        return true;
    }

    protected final void dispatchResponse(int packet, byte[] data) {
        List<BleRequest> matched;
        synchronized (this.mLock) {
            // Works on a copy so that handleResponse and the callbacks run without mLock held.
            matched = new ArrayList<>(this.mRequests);
        }
        // Keep only the requests of this packet type that accepted the response
        Iterator<BleRequest> iterator = matched.iterator();
        while (iterator.hasNext()) {
            BleRequest request = iterator.next();
            // handleResponse also returns true for a request that has already completed, so stale
            // completed entries of this type are swept out too.
            if (!(packet == request.getType() && request.handleResponse(data))) {
                iterator.remove();
            }
        }
        // Listeners get every packet of their type, whether or not a request accepted it.
        notifyListeners(packet, data);
        if (!matched.isEmpty()) {
            removeRequests(matched);
        }
    }
}
