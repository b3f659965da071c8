package com.meldenix.socket;

/** Connection state of one device's socket. */
public interface StatusListener {
    void onConnected(String id);

    void onDisconnected(String id, String errorMsg);

    void onStatusChanged(String id, String message, int statusId, String errorMsg, boolean requesting);
}
