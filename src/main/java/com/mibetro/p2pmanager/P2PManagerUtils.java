/*
 * Holds no members and cannot be instantiated from outside the class.
 */
package com.mibetro.p2pmanager;

public final class P2PManagerUtils {

    private P2PManagerUtils() {

    }
}
