/*
 * Listener that receives string messages through onMessage and a close notice through onClosed.
 */
package com.mibetro.calverel.manager;

public interface MessageCallback {
    void onMessage(String bytes);

    void onClosed();
}
