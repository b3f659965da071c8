package com.meldenix.socket;

/** Receives every text message of one device's socket. */
public interface MessageListener {
    void onMessage(String msg);
}
