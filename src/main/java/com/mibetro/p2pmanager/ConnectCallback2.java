/*
 * Reports a connection attempt's status as an integer-to-integer map, or its failure.
 */
package com.mibetro.p2pmanager;

import java.util.Map;

public interface ConnectCallback2 {
    void onStatus(Map<Integer, Integer> status);

    void onFailed();
}
