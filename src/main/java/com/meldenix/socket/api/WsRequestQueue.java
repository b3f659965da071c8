/*
 * Queues requests for one device's socket connection and matches the JSON responses that come back
 * to the requests still waiting. send adds a request to the pending list. dispatch writes a
 * request to the connection only while it is connected, and current marks the one in flight. A
 * main-looper handler schedules a timeout for each dispatched request. Responses, timeouts,
 * cancels and cancelAll each remove settled entries, and when the in-flight request is among them
 * the head of the list is sent next. start must run first so the queue receives messages and
 * connect events.
 */
package com.meldenix.socket.api;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.GuardedBy;
import androidx.annotation.Nullable;

import com.meldenix.socket.MessageListener;
import com.meldenix.socket.SocketConnection;
import com.meldenix.socket.SocketManager;
import com.meldenix.socket.StatusListener;
import com.meldenix.socket.WsRequest;
import com.meldenix.socket.WsResponse;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WsRequestQueue {
    public static final int DEFAULT_TIMEOUT_MS = 15_000;
    private final String deviceId;
    private final Object lock = new Object();
    public boolean subscribed;
    @GuardedBy("mLock")
    private List<PendingRequest> pending = new ArrayList<>();
    public static final int MSG_TIMEOUT = 0;
    private PendingRequest current;
    private final Handler handler;
    private MessageListener messageListener;
    private StatusListener statusListener;

    public WsRequestQueue(@Nullable String deviceId) {
        this.deviceId = deviceId;
        // Timeouts are handled on the main looper, so the timeout completion and any next dispatch
        // run on the main thread. msg.obj carries the request, so each request's timeout can be
        // removed on its own.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(android.os.Message msg) {
                switch (msg.what) {
                    case MSG_TIMEOUT:
                        PendingRequest pending = (PendingRequest) msg.obj;
                        // Completes with code 2, not RESULT_OK, so the callback and finishRequest
                        // see a failure.
                        pending.complete(2);
                        break;
                }
            }
        };
        messageListener = new MessageListener() {

            @Override
            public void onMessage(String msg) {
                WsRequestQueue.this.onMessage(msg);
            }
        };
        statusListener = new StatusListener() {

            @Override
            public void onStatusChanged(String id, String message, int statusId, String errorMsg, boolean requesting) {

            }

            @Override
            public void onConnected(String id) {
                // Only connect events for this queue's device resume sending, and a null deviceId
                // never matches.
                if (id.equals(deviceId)) {
                    sendNextPending();
                }
            }

            @Override
            public void onDisconnected(String id, String errorMsg) {

            }
        };
    }

    private void sendWithTimeout(WsRequest request, ResponseCallback callback,
                                 int timeoutMs) {
        // Zero or negative timeouts are rejected here, so every request added through send gets a
        // timeout scheduled in dispatch.
        if (timeoutMs <= 0) {
            throw new IllegalArgumentException("timeout should larger than 0");
        }
        PendingRequest pending = new PendingRequest(this, request, callback, timeoutMs);
        enqueue(pending);
    }

    private void subscribe() {
        if (!subscribed) {
            SocketManager.getInstance().addMessageListener(deviceId, messageListener);
            SocketManager.getInstance().addStatusListener(deviceId, statusListener);
            subscribed = true;
        }
    }

    /**
     * Sends the oldest pending request. With none left it clears current, so the next enqueue
     * dispatches at once.
     */
    private void sendNextPending() {
        PendingRequest next = peekPending();
        if (next != null) {
            dispatch(next);
        } else {
            current = null;
        }
    }

    private void unsubscribe() {
        if (subscribed) {
            SocketManager.getInstance().removeMessageListener(deviceId, messageListener);
            SocketManager.getInstance().removeStatusListener(deviceId, statusListener);
            subscribed = false;
        }
    }

    void removePending(PendingRequest pendingRequest) {
        synchronized (lock) {
            pending.remove(pendingRequest);
        }
        handler.removeMessages(MSG_TIMEOUT, pendingRequest);
    }

    void enqueue(PendingRequest pendingRequest) {
        synchronized (lock) {
            pending.add(pendingRequest);
        }
        // While a request is in flight, the new one waits in the list until finishRequest or
        // onMessage sends the next.
        if (current == null) {
            dispatch(pendingRequest);
        }
    }

    /**
     * Called from complete and cancel. Only finishing the in-flight request triggers the next
     * send, while a request still waiting in the list is just dropped.
     */
    void finishRequest(PendingRequest pendingRequest, boolean success) {
        synchronized (lock) {
            pending.remove(pendingRequest);
        }
        if (!success) {
            handler.removeMessages(MSG_TIMEOUT, pendingRequest);
        }
        if (current == pendingRequest) {
            sendNextPending();
        }
    }

    void removeAllPending(List<PendingRequest> pendingRequests) {
        synchronized (lock) {
            pending.removeAll(pendingRequests);
        }
        for (PendingRequest req : pendingRequests) {
            handler.removeMessages(MSG_TIMEOUT, req);
        }
    }

    protected void onMessage(String msg) {
        WsResponse resp = new Gson().fromJson(msg, WsResponse.class);
        if (resp == null) {
            return;
        }
        List<PendingRequest> requests;
        synchronized (lock) {
            requests = new ArrayList<>(pending);
        }
        Iterator<PendingRequest> iterator = requests.iterator();
        WsResponse.ResponseBody responseBody = resp.getObj();
        // Keeps in the list only the requests this response settles. The body must be present, the
        // types must agree modulo 1000 (2005 matches 5 or 1005), and tryComplete must accept it.
        // Every pending request of a matching type receives the same body.
        while (iterator.hasNext()) {
            PendingRequest documentRequest = iterator.next();
            if (responseBody == null || (documentRequest.getType() % 1000 != resp.getType() % 1000)
                    || !documentRequest.tryComplete(responseBody)) {
                iterator.remove();
            }
        }
        // Settled requests leave the pending list and lose their timeouts. If the in-flight one
        // was among them, the next is sent.
        if (!requests.isEmpty()) {
            removeAllPending(requests);
            if (requests.contains(current)) {
                current = null;
                sendNextPending();
            }
        }
    }

    void dispatch(PendingRequest request) {
        SocketConnection conn = SocketManager.getInstance().getConnection(deviceId);

        // When the device is not connected nothing is sent and current stays as it was;
        // onConnected later sends the head of the list.
        if (conn != null && conn.isConnected()) {
            int timeout = request.getTimeoutMs();
            if (timeout > 0) {
                android.os.Message timeoutMessage = handler.obtainMessage(
                        MSG_TIMEOUT, request);
                handler.sendMessageDelayed(timeoutMessage, timeout);
            }
            current = request;
            String reqStr = new Gson().toJson(request.getRequest());
            conn.send(reqStr);
        }
    }

    PendingRequest peekPending() {
        synchronized (lock) {
            return pending.isEmpty() ? null : pending.get(0);
        }
    }

    /**
     * Drops every pending request and every timeout without calling any callback.
     */
    public void reset() {
        current = null;
        unsubscribe();
        handler.removeMessages(MSG_TIMEOUT);
        synchronized (lock) {
            pending.clear();
        }
    }

    public void cancelAll() {
        unsubscribe();
        final List<PendingRequest> requests;
        synchronized (lock) {
            requests = new ArrayList<>(pending);
        }
        // Clearing current first means each complete(3) below finishes a request that is not
        // current, so finishRequest removes it without dispatching another. Each callback gets
        // code 3 and a null response.
        current = null;
        for (PendingRequest pendingRequest : requests) {
            pendingRequest.complete(3);
        }
        requests.clear();
    }

    public void send(WsRequest request, ResponseCallback callback) {
        send(request, callback, DEFAULT_TIMEOUT_MS);
    }

    public void send(WsRequest request, ResponseCallback callback, int timeout) {
        sendWithTimeout(request, callback, timeout);
    }

    /**
     * Registers the message and status listeners only once; send does not do this itself.
     */
    public void start() {
        subscribe();
    }

    public static final int RESULT_OK = 1;

    public interface ResponseCallback {
        public <T> void onResult(int code, T resp);
    }
}
