package com.meldenix.socket;

/** One open socket to the cloud for a device. */
public interface SocketConnection {
    boolean isConnected();

    /** Sends one text frame; false when the socket is not open. */
    boolean send(String text);
}
