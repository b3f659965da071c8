package com.xiaomi.miot.core.bluetooth;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.BeaconRecognizer;
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer;

import android.util.Pair;

import com.xiaomi.miot.ble.BleLog;
import com.xiaomi.miot.ble.BluetoothConstants;
import com.xiaomi.miot.core.bluetooth.ble.response.BleResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Process-wide BLE entry point. Searching: one search at a time; each scan result goes through
 * the search's Recognizer and the devices it recognizes are reported to the SearchCallback on the
 * main thread.
 * Connections: one GATT link per address (upper-case MAC). GATT allows one operation at a time,
 * so reads, writes and descriptor writes of a link are queued and run in order; every result is
 * reported on the main thread. Notifications of a characteristic go to the responses added for
 * it, and link changes to the listeners added for the address.
 */
public class BluetoothManager {

    /** Reported to SearchCallback.onFailed when the scanner could not be started at all. */
    public static final int SEARCH_FAILED_UNAVAILABLE = -1;

    private static volatile BluetoothManager instance;
    private static volatile Context appContext;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Search currentSearch;

    private final GattLinks links = new GattLinks(mainHandler);

    public static BluetoothManager get() {
        if (instance == null) {
            synchronized (BluetoothManager.class) {
                if (instance == null) {
                    instance = new BluetoothManager();
                }
            }
        }
        return instance;
    }

    /**
     * Process setup by the plug-ins that use BLE: keeps the application context and routes the BLE
     * layer's log lines to the given logger (null keeps logcat).
     */
    public static void init(Context context, BleLog.Logger logger) {
        if (context != null) {
            appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
        BleLog.setLogger(logger);
    }

    /** The context given to init, or null before it. */
    public static Context getContext() {
        return appContext;
    }

    /**
     * A search that reports the vendor beacons of the listed (device type, model) pairs; see
     * BeaconRecognizer for the advertisement layout.
     */
    public void searchBleByMiBeacon(List<Pair<Integer, Integer>> typeAndModel, SearchCallback callback, int durationMs) {
        searchBleByRecognizer(new BeaconRecognizer(typeAndModel), callback, durationMs);
    }

    /**
     * Scans for durationMs, then calls onStop. A running search is cancelled first (its callback
     * hears nothing more). A scanner error ends the search with onFailed.
     */
    public void searchBleByRecognizer(Recognizer recognizer, SearchCallback callback, int durationMs) {
        mainHandler.post(() -> {
            stopSearchOnMain();
            Search search = new Search(recognizer, callback);
            currentSearch = search;
            try {
                ScanSettings settings = new ScanSettings.Builder()
                        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                        .build();
                BluetoothLeScannerCompat.getScanner().startScan(null, settings, search);
            } catch (RuntimeException e) {
                // Bluetooth off or no adapter, or the scan permission missing.
                currentSearch = null;
                callback.onFailed(SEARCH_FAILED_UNAVAILABLE);
                return;
            }
            mainHandler.postDelayed(search.timeout, durationMs);
        });
    }

    /** Cancels the running search, if any, without calling its callback. */
    public void stopSearch() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            stopSearchOnMain();
        } else {
            mainHandler.post(this::stopSearchOnMain);
        }
    }

    private void stopSearchOnMain() {
        Search search = currentSearch;
        currentSearch = null;
        if (search != null) {
            search.finish();
        }
    }

    private void endSearch(Search search, boolean failed, int errorCode) {
        if (currentSearch != search) {
            return;
        }
        currentSearch = null;
        search.finish();
        if (failed) {
            search.callback.onFailed(errorCode);
        } else {
            search.callback.onStop();
        }
    }

    // ---- connections ----

    public BluetoothAdapter getAdapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Connects and checks that every (service, characteristic) pair exists on the device. */
    public void connectBle(String mac, boolean autoConnect, List<Pair<UUID, UUID>> required,
                           BleResponse<BluetoothGatt> response) {
        connectBle(mac, autoConnect, required, response, 0);
    }

    /** As above; a positive mtu is requested once the services are discovered. */
    public void connectBle(String mac, boolean autoConnect, List<Pair<UUID, UUID>> required,
                           BleResponse<BluetoothGatt> response, int mtu) {
        links.connect(mac, autoConnect, required, mtu, -1, 0, 0, response);
    }

    /**
     * As connectBle, with a preferred PHY (BluetoothDevice.PHY_LE_*_MASK, 0 for none), a time
     * budget in ms for the whole attempt and the wait in ms before retrying a failed attempt
     * within that budget.
     */
    public void connectBle(String mac, boolean autoConnect, int phy, int timeout, long interval,
                           List<Pair<UUID, UUID>> required, BleResponse<BluetoothGatt> response) {
        links.connect(mac, autoConnect, required, 0, phy, timeout, interval, response);
    }

    /** Connects to a device of the vendor security service (token and auth characteristics). */
    public void connectMiBle(String mac, BleResponse<BluetoothGatt> response) {
        List<Pair<UUID, UUID>> required = new ArrayList<>();
        required.add(new Pair<>(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_TOKEN));
        required.add(new Pair<>(BluetoothConstants.MISERVICE, BluetoothConstants.CHARACTERISTIC_AUTH));
        connectBle(mac, false, required, response);
    }

    public void disconnect(String mac, BleResponse<Void> response) {
        links.disconnect(mac, response);
    }

    public boolean isConnected(String mac) {
        return links.isConnected(mac);
    }

    public void read(String mac, UUID service, UUID characteristic, BleResponse<byte[]> response) {
        links.read(mac, service, characteristic, response);
    }

    public void write(String mac, UUID service, UUID characteristic, byte[] value, BleResponse<Void> response) {
        links.write(mac, service, characteristic, value, response);
    }

    /** Switches notifications on locally and on the device (its configuration descriptor). */
    public void enableNotification(String mac, UUID service, UUID characteristic, BleResponse<Void> response) {
        links.setNotification(mac, service, characteristic, true, response);
    }

    public void disableNotification(String mac, UUID service, UUID characteristic, BleResponse<Void> response) {
        links.setNotification(mac, service, characteristic, false, response);
    }

    /** Local part only: false when the device is not connected or lacks the characteristic. */
    public boolean registerNotificationCallback(String mac, UUID service, UUID characteristic) {
        return links.registerNotificationCallback(mac, service, characteristic);
    }

    /** The response hears every notification of the characteristic; false when not connected. */
    public boolean addNotificationResponse(String mac, UUID service, UUID characteristic, BleResponse<byte[]> response) {
        return links.addNotificationResponse(mac, service, characteristic, response);
    }

    public boolean removeNotificationResponse(String mac, UUID service, UUID characteristic, BleResponse<byte[]> response) {
        return links.removeNotificationResponse(mac, service, characteristic, response);
    }

    public void addConnectStatusListener(String mac, BluetoothConnectStateListener listener) {
        links.addStateListener(mac, listener);
    }

    public void removeConnectStatusListener(String mac, BluetoothConnectStateListener listener) {
        links.removeStateListener(mac, listener);
    }

    /** One search round; stays registered with the scanner until finish. */
    private class Search extends ScanCallback {
        final Recognizer recognizer;
        final SearchCallback callback;
        final Runnable timeout = () -> endSearch(this, false, 0);

        Search(Recognizer recognizer, SearchCallback callback) {
            this.recognizer = recognizer;
            this.callback = callback;
        }

        void finish() {
            mainHandler.removeCallbacks(timeout);
            try {
                BluetoothLeScannerCompat.getScanner().stopScan(this);
            } catch (RuntimeException ignored) {
                // Bluetooth was turned off meanwhile; the scan is already gone.
            }
        }

        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            mainHandler.post(() -> deliver(result));
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            mainHandler.post(() -> {
                for (ScanResult result : results) {
                    deliver(result);
                }
            });
        }

        @Override
        public void onScanFailed(int errorCode) {
            mainHandler.post(() -> endSearch(this, true, errorCode));
        }

        private void deliver(ScanResult result) {
            if (currentSearch != this) {
                return;
            }
            BleDevice device = recognizer.recognize(result);
            if (device != null) {
                callback.onFound(device);
            }
        }
    }
}
