/*
 * Runs one Wi-Fi scan with a 15 second limit and hands the outcome to a callback. startScan
 * registers this object for scan results, asks WifiManager to scan and posts a timeout message on
 * the main looper. Whichever comes first, results or the timeout, goes to deliverResults, which
 * cancels the timeout, unregisters and calls the callback, passing null on timeout.
 */
package com.mibetro.midrive.base.service;

import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.List;

import functions.Consumer;

public class WifiScanTask implements AppWifiManager.ScanResultListener {

    private static final long SCAN_TIMEOUT_MS = 15000L;

    private AppWifiManager appWifiManager;
    private WifiManager wifiManager;
    private Consumer<List<ScanResult>> callback;
    private TimeoutHandler handler;

    public WifiScanTask(AppWifiManager appWifiManager, Consumer<List<ScanResult>> callback) {
        this.appWifiManager = appWifiManager;
        this.wifiManager = appWifiManager.getWifiManager();
        this.callback = callback;
        handler = new TimeoutHandler(Looper.getMainLooper());
    }

    public void deliverResults(List<ScanResult> results) {
        handler.removeMessages(0);
        appWifiManager.removeScanResultListener(this);
        try {
            // Callback exceptions are logged and swallowed so they do not escape the listener or
            // the handler.
            callback.accept(results);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void startScan() {
        appWifiManager.addScanResultListener(this);
        wifiManager.startScan();
        // Clears any earlier timeout, so calling startScan again restarts the 15 second window.
        handler.removeMessages(0);
        handler.sendEmptyMessageDelayed(0, SCAN_TIMEOUT_MS);
    }

    @Override
    public void onScanResults(List<ScanResult> results) {
        deliverResults(results);
    }

    private class TimeoutHandler extends Handler {

        public TimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            deliverResults(null);
        }
    }
}
