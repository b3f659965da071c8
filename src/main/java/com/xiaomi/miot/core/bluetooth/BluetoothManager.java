package com.xiaomi.miot.core.bluetooth;

import android.os.Handler;
import android.os.Looper;

import com.xiaomi.miot.core.bluetooth.ble.BleDevice;
import com.xiaomi.miot.core.bluetooth.ble.callback.SearchCallback;
import com.xiaomi.miot.core.bluetooth.ble.recognize.Recognizer;

import java.util.List;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

/**
 * Process-wide BLE entry point. Searching: one search at a time; each scan result goes through
 * the search's Recognizer and the devices it recognizes are reported to the SearchCallback on the
 * main thread. Only the search part is written so far (connection, read/write and notification
 * members are used by the ble.channel / ble.connect classes, which are not yet in the build).
 */
public class BluetoothManager {

    /** Reported to SearchCallback.onFailed when the scanner could not be started at all. */
    public static final int SEARCH_FAILED_UNAVAILABLE = -1;

    private static volatile BluetoothManager instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Search currentSearch;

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
