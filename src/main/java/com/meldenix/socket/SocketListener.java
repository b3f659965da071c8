package com.meldenix.socket;

/** Receives a device's pushes: the message type and its payload as JSON. */
public interface SocketListener {
    void onNotify(int type, String body);
}
