/*
 * Runs one Bluetooth LE scan at a time through the Nordic compat scanner, forwarding results and
 * failures to a ScanListener and ending the scan after a caller-given period. startScan always
 * tears down any earlier scan first, then stores the scanner callback and a timeout runnable
 * posted on the main thread. stopScan releases both, so an earlier callback or timer cannot
 * outlive a new scan.
 */
package com.mibetro.calverel.manager;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.xiaomi.miot.core.bluetooth.BluetoothUtil;

import java.util.Collections;

import no.nordicsemi.android.support.v18.scanner.BluetoothLeScannerCompat;
import no.nordicsemi.android.support.v18.scanner.ScanCallback;
import no.nordicsemi.android.support.v18.scanner.ScanFilter;
import no.nordicsemi.android.support.v18.scanner.ScanResult;
import no.nordicsemi.android.support.v18.scanner.ScanSettings;

public class BluetoothScanner {
    private final Handler mainHandler;

    private ScanCallback scanCallback;

    private Runnable stopRunnable;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile BluetoothScanner instance;

    public BluetoothScanner() {
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static BluetoothScanner getInstance() {
        if (instance == null) {
            synchronized (BluetoothScanner.class) {
                if (instance == null) {
                    instance = new BluetoothScanner();
                }
            }
        }
        return instance;
    }

    private void onScanTimeout(final ScanListener listener) {
        // Cleared before stopScan so it does not try to remove the runnable that is already
        // running.
        stopRunnable = null;
        listener.onStop();
        stopScan();
    }

    public void startScan(final ScanFilter filter, @NonNull final ScanListener listener,
                          final int scanPeriodMillis) {
        // Stopping first drops the previous callback and its pending timeout, so an old timer
        // cannot end this new scan.
        stopScan();

        // With Bluetooth off the listener gets -1, and no callback or timeout is created.
        if (!BluetoothUtil.isBluetoothEnabled()) {
            listener.onScanFailed(-1);
            return;
        }

        stopRunnable = () -> onScanTimeout(listener);
        scanCallback = new ScanCallback() {
            @Override
            public void onScanFailed(final int i) {
                listener.onScanFailed(i);
                // A failed scan is also torn down, which removes the pending timeout, so onStop is
                // not called afterwards.
                stopScan();
            }

            @Override
            public void onScanResult(final int i, @NonNull final ScanResult result) {
                listener.onScanResult(i, result);
            }
        };

        BluetoothLeScannerCompat scanner = BluetoothLeScannerCompat.getScanner();
        // setLegacy(false) lets extended advertisements be reported as well as legacy ones, and
        // low-latency mode scans most often.
        final ScanSettings scanSettings = new ScanSettings.Builder()
                .setLegacy(false)
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build();
        scanner.startScan(
                Collections.singletonList(filter),
                scanSettings,
                scanCallback);
        // The timeout runs on the main thread; onStop is reported only by this path, never by
        // stopScan or a failure.
        mainHandler.postDelayed(stopRunnable, scanPeriodMillis);
    }

    public void stopScan() {
        if (scanCallback != null) {
            // With Bluetooth off the scanner is not called, but the callback is still forgotten.
            if (BluetoothUtil.isBluetoothEnabled()) {
                BluetoothLeScannerCompat.getScanner().stopScan(scanCallback);
            }
            scanCallback = null;
        }

        final Runnable runnable = stopRunnable;
        if (runnable != null) {
            mainHandler.removeCallbacks(runnable);
            stopRunnable = null;
        }
    }

    public interface ScanListener {
        void onStop();

        /**
         * Callback when a BLE advertisement has been found.
         *
         * @param callbackType Determines how this callback was triggered. Could be one of {@link
         *                     ScanSettings#CALLBACK_TYPE_ALL_MATCHES}, {@link
         *                     ScanSettings#CALLBACK_TYPE_FIRST_MATCH} or {@link
         *                     ScanSettings#CALLBACK_TYPE_MATCH_LOST}
         * @param result       A Bluetooth LE scan result.
         */
        void onScanResult(final int callbackType, @NonNull final ScanResult result);

        /**
         * Callback when the scan failed.
         *
         * @param errorCode Error code for scan failure, or -1 when Bluetooth is disabled.
         */
        void onScanFailed(final int errorCode);
    }

}
