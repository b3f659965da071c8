/*
 * Tracks one queued request until it ends: a matching response through tryComplete, a result code
 * through complete, or cancel. complete and tryComplete share the completed flag, so the callback
 * runs at most once between them. complete and cancel hand the request back to the queue through
 * finishRequest, which drops it and, if it was in flight, sends the next one.
 */
package com.meldenix.socket.api;

import com.meldenix.socket.WsRequest;
import com.meldenix.socket.WsResponse;

public class PendingRequest {
    private final WsRequestQueue queue;
    private final WsRequestQueue.ResponseCallback callback;
    private final int timeoutMs;
    private static final int RESULT_OK = 1;
    private volatile boolean cancelled;
    private WsRequest request;
    private boolean completed;


    PendingRequest(WsRequestQueue queue, WsRequest request,
                   WsRequestQueue.ResponseCallback callback, int timeoutMs) {
        this.queue = queue;
        this.request = request;
        this.callback = callback;
        this.timeoutMs = timeoutMs;
    }

    public synchronized void cancel() {
        if (!cancelled) {
            cancelled = true;
            queue.removePending(this);
            queue.finishRequest(this, false);
        }
    }

    void complete(int resultCode) {
        if (completed) {
            return;
        }
        completed = true;

        if (callback != null) {
            callback.onResult(resultCode, null);
        }
        queue.finishRequest(this, resultCode == RESULT_OK);
    }

    /**
     * Returns true for a request that is already settled, so onMessage still drops it. Unlike
     * complete, this leaves removing the request from the queue to the caller.
     */
    boolean tryComplete(WsResponse.ResponseBody responseBody) {
        if (completed) {
            return true;
        }
        if (callback == null || responseBody == null) {
            return false;
        }
        completed = true;
        callback.onResult(responseBody.getCode(), responseBody.getObject());
        return true;
    }

    public WsRequest getRequest() {
        return request;
    }

    int getTimeoutMs() {
        return timeoutMs;
    }

    public int getType() {
        return request.getType();
    }

    synchronized boolean isCancelled() {
        return cancelled;
    }
}
