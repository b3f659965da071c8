/*
 * Notified when a connection reports an error or is closed.
 */
package com.mibetro.p2pmanager;

public interface P2PStateListener {
    void onError();

    void onClosed();
}
