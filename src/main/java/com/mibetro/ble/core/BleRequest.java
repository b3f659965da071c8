/*
 * Tracks one BLE request held by a BleRequestManager: its packet type, payload, timeout and
 * optional callback. The request can finish through complete with a status code, which also tells
 * the manager to drop it. It can also finish through handleResponse when the callback parses a
 * matching reply. Both paths set mCompleted under the object's lock, so the callback fires at most
 * once.
 */
package com.mibetro.ble.core;

public class BleRequest {
    private final BleRequestManager mManager;
    private final byte[] mData;
    private final int mTimeout;
    private boolean mCompleted;
    private final BleRequestManager.ResponseCallback mCallback;
    private volatile boolean mCancelled;
    private final int mType;
    private final boolean mRepeat;

    BleRequest(BleRequestManager manager, int type, byte[] data, boolean repeat, BleRequestManager.ResponseCallback callback, int timeout) {
        this.mManager = manager;
        this.mType = type;
        this.mData = data;
        this.mRepeat = repeat;
        this.mCallback = callback;
        this.mTimeout = timeout;
    }

    /**
     * Cancelling removes the request and its pending timeout but never invokes the callback; a
     * second call does nothing.
     */
    public synchronized void cancel() {
        if (!this.mCancelled) {
            this.mCancelled = true;
            this.mManager.removeRequest(this);
        }
    }

    void complete(int code) {
        synchronized (this) {
            if (this.mCompleted) {
                return;
            }
            this.mCompleted = true;
        }
        // The callback runs outside the lock, so it can call back into the request or manager
        // without holding this monitor.
        if (this.mCallback != null) {
            this.mCallback.onResult(new BleResult(code));
        }
        // Code 1 is what the manager's timeout handler passes. For it the timeout message is left
        // alone; for any other code that message is removed along with the request.
        this.mManager.completeRequest(this, code == 1);
    }

    boolean handleResponse(byte[] data) {
        if (this.mCompleted) {
            return true;
        }
        // Without a callback no reply can be parsed, so the request stays pending until it times
        // out, is cancelled or is cleared.
        if (this.mCallback == null) {
            return false;
        }
        Object obj = this.mCallback.parse(data);
        // A null parse means the reply is not for this request, which keeps waiting.
        if (obj == null) {
            return false;
        }
        synchronized (this) {
            if (this.mCompleted) {
                return true;
            }
            this.mCompleted = true;
        }
        // Code 0 marks success and carries the parsed object; removing the request from the
        // manager is left to dispatchResponse.
        this.mCallback.onResult(new BleResult(0, obj));
        return true;
    }

    byte[] getData() {
        return this.mData;
    }

    BleRequestManager.ResponseCallback getCallback() {
        return this.mCallback;
    }

    int getTimeout() {
        return this.mTimeout;
    }

    public int getType() {
        return this.mType;
    }

    synchronized boolean isCancelled() {
        return this.mCancelled;
    }

    boolean isRepeat() {
        return this.mRepeat;
    }
}
