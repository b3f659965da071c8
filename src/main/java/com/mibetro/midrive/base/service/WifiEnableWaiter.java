/*
 * Turns Wi-Fi on and reports the outcome once through a Consumer<Boolean>. It reports true at once
 * if Wi-Fi is already on, true when the listener reports it enabled, or false after a 15 s
 * timeout. finish is the single exit: it cancels the timeout, unregisters the listener, and then
 * calls the consumer.
 */
package com.mibetro.midrive.base.service;

import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * 等待WiFi打开类，请务必在使用完之后调用clearCallback,防止内存泄漏.
 *
 */
public class WifiEnableWaiter implements AppWifiManager.WifiEnabledListener {

    private static final long WIFI_ENABLE_TIMEOUT_MS = 15 * 1000;

    private AppWifiManager appWifiManager;
    private io.reactivex.functions.Consumer<Boolean> resultCallback;
    private WifiManager wifiManager;
    private WifiTimeoutHandler timeoutHandler;

    public WifiEnableWaiter(AppWifiManager appWifiManager, io.reactivex.functions.Consumer<Boolean> resultCallback) {
        this.appWifiManager = appWifiManager;
        this.wifiManager = appWifiManager.getWifiManager();
        this.resultCallback = resultCallback;
        timeoutHandler = new WifiTimeoutHandler(Looper.getMainLooper());
    }

    /**
     * Removes the pending timeout and the listener before calling the consumer, so a later timeout
     * or enable event does not report a second time. Any exception from the consumer is caught and
     * only printed.
     */
    public void finish(boolean b) {
        timeoutHandler.removeMessages(0);
        appWifiManager.removeWifiEnabledListener(this);
        try {
            resultCallback.accept(b);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public void start() {
        if (!appWifiManager.isWifiEnabled()) {
            appWifiManager.addWifiEnabledListener(this);
            wifiManager.setWifiEnabled(true);
            // Clears an older pending timeout first, so calling start twice leaves only one 15 s
            // timer.
            timeoutHandler.removeMessages(0);
            timeoutHandler.sendEmptyMessageDelayed(0, WIFI_ENABLE_TIMEOUT_MS);
        } else {
            finish(true);
        }
    }

    @Override
    public void onWifiEnabled() {
        finish(true);
    }

    public void clearCallback() {
        resultCallback = null;
    }

    /**
     * Runs on the main looper, so the timeout's finish(false) is delivered on the UI thread.
     * Message code 0 is the only one used.
     */
    private class WifiTimeoutHandler extends Handler {

        public WifiTimeoutHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            finish(false);
        }
    }
}
