package com.meldenix.socket;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.mibetro.midrive.base.model.MaiCommonResult;
import com.mibetro.midrive.base.model.SocketAccessInfo;
import com.mibetro.midrive.base.ui.route.IConfigProvide;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * Keeps one cloud websocket per device. subscribe() asks the cloud for the device's socket address
 * and token, then connects; a dropped socket reconnects after a delay unless the device is paused.
 * Every text message goes to the device's MessageListeners; messages that parse as a WsResponse
 * are also pushed to its SocketListeners as (type, payload JSON).
 */
public class SocketManager {

    private static final String TAG = "SocketManager";
    private static final long RECONNECT_DELAY_MS = 5000;
    private static volatile SocketManager instance;

    private final OkHttpClient client = new OkHttpClient.Builder()
            .pingInterval(30, TimeUnit.SECONDS)
            .build();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Gson gson = new Gson();
    private final Map<String, Connection> connections = new ConcurrentHashMap<>();
    private final Map<String, List<MessageListener>> messageListeners = new ConcurrentHashMap<>();
    private final Map<String, List<StatusListener>> statusListeners = new ConcurrentHashMap<>();
    private final Map<String, List<SocketListener>> socketListeners = new ConcurrentHashMap<>();

    public static SocketManager getInstance() {
        if (instance == null) {
            synchronized (SocketManager.class) {
                if (instance == null) {
                    instance = new SocketManager();
                }
            }
        }
        return instance;
    }

    private static <T> List<T> listOf(Map<String, List<T>> map, String id) {
        List<T> list = map.get(id);
        if (list == null) {
            list = new CopyOnWriteArrayList<>();
            map.put(id, list);
        }
        return list;
    }

    public SocketConnection getConnection(String deviceId) {
        return deviceId == null ? null : connections.get(deviceId);
    }

    public void addMessageListener(String deviceId, MessageListener listener) {
        listOf(messageListeners, deviceId).add(listener);
    }

    public void removeMessageListener(String deviceId, MessageListener listener) {
        listOf(messageListeners, deviceId).remove(listener);
    }

    public void addStatusListener(String deviceId, StatusListener listener) {
        listOf(statusListeners, deviceId).add(listener);
    }

    public void removeStatusListener(String deviceId, StatusListener listener) {
        listOf(statusListeners, deviceId).remove(listener);
    }

    /** Pushes of the device reach the listener until unregister. */
    public void register(String deviceId, SocketListener listener) {
        List<SocketListener> list = listOf(socketListeners, deviceId);
        if (!list.contains(listener)) {
            list.add(listener);
        }
    }

    public void unregister(String deviceId, SocketListener listener) {
        listOf(socketListeners, deviceId).remove(listener);
    }

    /** Connects the device's socket unless it is already open or opening. */
    public void subscribe(String deviceId) {
        if (deviceId == null) {
            return;
        }
        Connection conn = connections.get(deviceId);
        if (conn == null) {
            conn = new Connection(deviceId);
            connections.put(deviceId, conn);
        }
        conn.open();
    }

    /** Closes the device's socket and stops reconnecting. */
    public void unsubscribe(String deviceId) {
        Connection conn = deviceId == null ? null : connections.remove(deviceId);
        if (conn != null) {
            conn.close();
        }
    }

    /** Stops reconnecting the device's socket until resumeConnection (a command is in progress). */
    public void pauseConnection(String deviceId) {
        Connection conn = getConnectionImpl(deviceId);
        if (conn != null) {
            conn.paused = true;
        }
    }

    /** Allows reconnecting again, and reconnects now when the socket dropped meanwhile. */
    public void resumeConnection(String deviceId) {
        Connection conn = getConnectionImpl(deviceId);
        if (conn != null) {
            conn.paused = false;
            if (!conn.isConnected()) {
                conn.open();
            }
        }
    }

    private Connection getConnectionImpl(String deviceId) {
        return deviceId == null ? null : connections.get(deviceId);
    }

    private void dispatchMessage(String deviceId, String text) {
        for (MessageListener l : listOf(messageListeners, deviceId)) {
            l.onMessage(text);
        }
        List<SocketListener> listeners = listOf(socketListeners, deviceId);
        if (listeners.isEmpty()) {
            return;
        }
        WsResponse resp;
        try {
            resp = gson.fromJson(text, WsResponse.class);
        } catch (Exception e) {
            return;
        }
        if (resp == null) {
            return;
        }
        WsResponse.ResponseBody body = resp.getObj();
        String payload = body != null && body.getObject() != null ? body.getObject().toString() : null;
        for (SocketListener l : listeners) {
            l.onNotify(resp.getType(), payload);
        }
    }

    private final class Connection implements SocketConnection {
        final String deviceId;
        volatile WebSocket socket;
        volatile boolean connected;
        volatile boolean opening;
        volatile boolean closed;
        volatile boolean paused;

        Connection(String deviceId) {
            this.deviceId = deviceId;
        }

        @Override
        public boolean isConnected() {
            return connected;
        }

        @Override
        public boolean send(String text) {
            WebSocket ws = socket;
            return connected && ws != null && ws.send(text);
        }

        void status(String message, int statusId, String error, boolean requesting) {
            for (StatusListener l : listOf(statusListeners, deviceId)) {
                l.onStatusChanged(deviceId, message, statusId, error, requesting);
            }
        }

        void open() {
            if (connected || opening) {
                return;
            }
            closed = false;
            opening = true;
            status("requesting", 0, null, true);
            IConfigProvide config = RouteNavigator.getService(IConfigProvide.class);
            if (config == null) {
                opening = false;
                onFailed("no config provider");
                return;
            }
            config.requestSocketAccessInfo(deviceId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::connect, t -> {
                        opening = false;
                        onFailed(t.getMessage());
                    });
        }

        private void connect(MaiCommonResult<SocketAccessInfo> result) {
            SocketAccessInfo info = result == null ? null : result.getResultBodyObject();
            if (info == null || info.getAddress() == null || closed) {
                opening = false;
                onFailed(result == null ? null : result.errorMessage);
                return;
            }
            status("connecting", 1, null, true);
            Request.Builder builder = new Request.Builder().url(info.getAddress());
            if (info.getToken() != null) {
                builder.header("token", info.getToken());
            }
            socket = client.newWebSocket(builder.build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    handler.post(() -> {
                        opening = false;
                        connected = true;
                        status("connected", 2, null, false);
                        for (StatusListener l : listOf(statusListeners, deviceId)) {
                            l.onConnected(deviceId);
                        }
                    });
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    handler.post(() -> dispatchMessage(deviceId, text));
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    handler.post(() -> onDropped(reason));
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    handler.post(() -> onDropped(t.getMessage()));
                }
            });
        }

        private void onDropped(String reason) {
            boolean wasConnected = connected;
            connected = false;
            opening = false;
            socket = null;
            if (wasConnected) {
                for (StatusListener l : listOf(statusListeners, deviceId)) {
                    l.onDisconnected(deviceId, reason);
                }
            }
            onFailed(reason);
        }

        private void onFailed(String error) {
            LogUtils.e(TAG, "socket " + deviceId + " down: " + error);
            status("disconnected", 3, error, false);
            if (!closed && !paused) {
                handler.postDelayed(() -> {
                    if (!closed && !paused && connections.get(deviceId) == this) {
                        open();
                    }
                }, RECONNECT_DELAY_MS);
            }
        }

        void close() {
            closed = true;
            WebSocket ws = socket;
            if (ws != null) {
                ws.close(1000, "closed");
            }
            connected = false;
            socket = null;
        }
    }
}
