/*
 * Holds one BluetoothClient in a lazily created, synchronized singleton. search, stopSearch,
 * connect and disconnect pass their arguments straight to it, while DeviceConnectManager takes the
 * client itself through getClient for notify and write.
 */
package com.mibetro.airpurifier.manager;

import com.inuker.bluetooth.library.BluetoothClient;
import com.inuker.bluetooth.library.connect.response.BleConnectResponse;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.mibetro.midrive.base.BaseApplication;

/**
 * The one Bluetooth client the air purifier screens share (scan, connect, write, notify), created
 * on first use with the application context.
 */
public class BleConnectionManager {

    private static BleConnectionManager sInstance;

    private final BluetoothClient client;

    private BleConnectionManager() {
        // Uses BaseApplication.getAppContext rather than a caller's context, so creating the
        // client needs no context argument.
        client = new BluetoothClient(BaseApplication.getAppContext());
    }

    public static synchronized BleConnectionManager getInstance() {
        if (sInstance == null) {
            sInstance = new BleConnectionManager();
        }
        return sInstance;
    }

    /**
     * Static, so the first call also creates the instance; every caller gets the same client.
     */
    public static BluetoothClient getClient() {
        return getInstance().client;
    }

    public void search(SearchRequest request, SearchResponse response) {
        client.search(request, response);
    }

    public void stopSearch() {
        client.stopSearch();
    }

    public void connect(String mac, BleConnectResponse response) {
        client.connect(mac, response);
    }

    public void disconnect(String mac) {
        client.disconnect(mac);
    }
}
