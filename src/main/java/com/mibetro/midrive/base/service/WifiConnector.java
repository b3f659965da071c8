/*
 * Joins the device to a given Wi-Fi network and reports the outcome through a ResultCallback
 * holding a success flag and a result code. Each connect call runs a WifiConnectTask on a new
 * thread. From Android Q the task asks AppWifiManager for a network matching a
 * WifiNetworkSpecifier. Below Q it enables Wi-Fi, picks an SSID, enables a saved configuration and
 * calls the hidden WifiManager.connect by reflection. Progress comes back as messages to a
 * main-looper handler, which polls the connection once a second and ends in finish, which is also
 * reached from the NetworkListener callbacks.
 */
package com.mibetro.midrive.base.service;

import android.net.NetworkCapabilities;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.ReflectUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import functions.ResultCallback;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class WifiConnector implements AppWifiManager.NetworkListener {
    /**
     * Result codes passed as the callback's Integer; finish reports 0 with success true and every
     * other code with true only when a listed network is connected at that moment.
     */
    public static final int RESULT_FAILED = 0;
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_CONNECTING = 2;
    public static final int RESULT_TIMEOUT = 3;
    public static final int RESULT_CANCELLED = 4;
    public static final int RESULT_NOT_FOUND = 5;
    public static final int STATE_ERROR = 6;
    public static final int MSG_CHECK_STATE = 7;
    private static final String logTag = "b";
    private static final long SHORT_TIMEOUT = 10000L;
    private static final long LONG_TIMEOUT = 20000L;
    /**
     * Milliseconds used only by connectWithDefaultTimeout, and only the Q path hands the timeout
     * on, to requestNetwork.
     */
    private static final int DEFAULT_TIMEOUT = 8000;
    /**
     * Private handler message codes; MSG_CHECK carries the running poll count in arg1.
     */
    private static final int MSG_CONNECTED = 1;
    private static final int MSG_RETRY = 2;
    private static final int MSG_SCAN = 3;
    private static final int MSG_FAIL = 5;
    private static final int MSG_TIMEOUT = 6;
    private static final int MSG_CHECK = 7;
    /**
     * Bound to the main looper, so handler-driven polling and reporting run on the main thread
     * even though the connect work runs on a background thread.
     */
    private WifiStateHandler handler;
    /**
     * SSIDs that matchesSsid and the poll checks compare against. Only connectToAny and, below Q,
     * connectToList set it, so connect alone leaves it null or holding an earlier list.
     */
    private List<String> ssidList;
    private AppWifiManager appWifiManager;
    private WifiManager wifiManager;
    private ResultCallback<Boolean, Integer> callback;

    public WifiConnector(AppWifiManager appWifiManager,ResultCallback<Boolean, Integer> callback) {
        this.appWifiManager = appWifiManager;
        this.wifiManager = appWifiManager.getWifiManager();
        this.callback = callback;
        this.handler = new WifiStateHandler(Looper.getMainLooper());
    }

    /**
     * Reports without finishing: the listener stays registered and pending polls continue.
     * RESULT_FAILED goes out with true and every other code with false, and exceptions thrown by
     * the callback are printed and swallowed.
     */
    private void notifyResult(int result) {
        try {
            if (result == RESULT_FAILED) {
                if (callback != null) {
                    callback.onResult(true, result);
                }
            } else {
                if (callback != null) {
                    callback.onResult(false, result);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean matchesSsid(String ssid) {
        // Called through AppWifiManager.NetworkListener; a null list matches nothing.
        if (ssidList != null) {
            for (String s : ssidList) {
                if (WifiNetworkUtils.ssidEquals(ssid, s)) {
                    return true;
                }
            }
        }
        return false;
    }

    public void checkWifiState(int count) {
        LogUtils.error(logTag, "checkWifiState count:" + count);
        // Being connected to any listed SSID ends the attempt with RESULT_FAILED, which finish
        // reports as success true.
        if (WifiNetworkUtils.isConnectedToAnyWifi(appWifiManager.getContext(),ssidList)) {
            LogUtils.error(logTag, "checkWifiState CONNECT");
            finish(RESULT_FAILED);
        } else {
            // Starting from count 0, each miss adds one and re-polls after 1 s, so counts 0 to 14
            // give 15 checks before RESULT_TIMEOUT; a start at 5 allows 10 checks, and a start at
            // 8 allows 7.
            count++;
            if (count < 15) {
                if (this.handler != null) {
                    this.handler.sendMessageDelayed(this.handler.obtainMessage(MSG_CHECK, count, 0), 1000L);
                }
            } else {
                LogUtils.error(logTag, "checkWifiState NO CONNECT");
                finish(RESULT_TIMEOUT);
            }
        }
    }

    /**
     * Always returns true. For example, RESULT_SUCCESS after a refused enableNetwork still yields
     * success false if no listed network joined.
     */
    public boolean finish(int result) {
        appWifiManager.removeNetworkListener(this);
        if (handler != null) {
            // Clears the poll chain so no later timeout report follows this one.
            handler.removeMessages(MSG_CHECK);
            if (callback != null) {
                try {
                    callback.onResult(result == RESULT_FAILED || WifiNetworkUtils.isConnectedToAnyWifi(appWifiManager.getContext(),ssidList), result);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Stops polling and drops the callback, so later finish or notifyResult calls report nothing;
     * the network listener and any running task thread are left as they are.
     */
    public void release() {
        if (handler != null) {
            handler.removeMessages(MSG_CHECK);
        }
        this.callback = null;
    }

    /**
     * Each call starts its own background thread running a single-SSID task.
     */
    public void connect(String ssid, String password, int timeout) {
        new Thread(new WifiConnectTask(ssid, password, timeout)).start();
    }

    @Deprecated
    public void connectToAny(List<String> ssids) {
        // Registers for network events before the task starts. The task gets no password or
        // timeout, so from Android Q it always ends in MSG_FAIL and RESULT_CANCELLED.
        ssidList = ssids;
        appWifiManager.addNetworkListener(this);
        new Thread(new WifiConnectTask(ssids)).start();
    }

    public void connectToList(List<String> ssids, String password, int timeout) {
        // From Q on, the list is neither stored nor listened for, so matchesSsid returns false. An
        // empty list gives the task a null SSID, and a null list throws on the caller's thread
        // when the task is built.
        if (!isAndroidQ()){
            ssidList = ssids;
            appWifiManager.addNetworkListener(this);
        }
        new Thread(new WifiConnectTask(ssids, password, timeout)).start();
    }

    static String getLogTag() {
        return logTag;
    }

    @Override
    public void onAuthFailure() {
        // An authentication failure ends the attempt with RESULT_CONNECTING.
        finish(RESULT_CONNECTING);
    }

    @Override
    public void onConnected() {
        // A connected event ends the attempt with RESULT_FAILED, which is reported with success
        // true.
        finish(RESULT_FAILED);
    }

    public boolean isAndroidQ() {
        // Android 10, API level 29, and later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    public void connectWithDefaultTimeout(String ssid, String password) {
        connect(ssid, password, DEFAULT_TIMEOUT);
    }

    @Deprecated
    public void connectLegacy(String ssid, String password) {
        // The password is not used; this is connectToAny with a single SSID.
        connectToAny(Arrays.asList(ssid));
    }

    private class WifiStateHandler extends Handler {
        public WifiStateHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message message) {
            // Codes 100 to 102 go to notifyResult without ending the attempt: 100 maps to
            // RESULT_FAILED, 101 to MSG_CHECK_STATE and 102 to STATE_ERROR.
            switch (message.what) {
                case 102:
                    notifyResult(STATE_ERROR);
                    break;

                case 101:
                    notifyResult(MSG_CHECK_STATE);
                    break;

                case 100:
                    notifyResult(RESULT_FAILED);
                    break;

                case MSG_CONNECTED:
                    finish(RESULT_SUCCESS);
                    break;

                case MSG_RETRY:
                    // Replaces any pending poll with one that starts at count 5 after 5 s, which
                    // leaves 10 one-second checks before RESULT_TIMEOUT.
                    removeMessages(MSG_CHECK);
                    sendMessageDelayed(obtainMessage(MSG_CHECK, 5, 0), 5000L);
                    break;

                case MSG_SCAN:
                    // Same, but starting at count 8, which gives a shorter window of 7 checks.
                    removeMessages(MSG_CHECK);
                    sendMessageDelayed(obtainMessage(MSG_CHECK, 8, 0), 5000L);
                    break;

                case MSG_CHECK:
                    checkWifiState(message.arg1);
                    break;

                case MSG_FAIL:
                    finish(RESULT_CANCELLED);
                    break;

                case MSG_TIMEOUT:
                    finish(RESULT_NOT_FOUND);
                    break;

                default:
                    break;
            }
        }
    }

    class WifiConnectTask implements Runnable {
        /**
         * Shadows the outer ssidList; this copy only drives SSID selection.
         */
        private List<String> ssidList;
        private String ssid;
        private int timeout;
        private String password;

        public WifiConnectTask(List<String> ssidList) {
            this.ssidList = ssidList;
        }

        /**
         * Returns null for a null or empty list, and the single entry of a one-item list without
         * scanning.
         */
        private String findMatchingSsid(List<String> ssidList) {
            if (ssidList != null && ssidList.size() > 0) {
                if (ssidList.size() == 1) {
                    return ssidList.get(0);
                } else {
                    // With several candidates it scans, waits up to 3 s for the scan-results
                    // callback, then returns the first scan result whose SSID is listed, so scan
                    // order rather than list order decides.
                    boolean result = wifiManager.startScan();
                    LogUtils.error(logTag, "scan wifi " + result);
                    CountDownLatch latch = new CountDownLatch(1);
                    AppWifiManager.ScanResultListener listener=new AppWifiManager.ScanResultListener() {
                        @Override
                        public void onScanResults(List<ScanResult> scanResults) {
                                latch.countDown();
                        }
                    };
                    appWifiManager.addScanResultListener(listener);
                    try {
                        // A timed-out wait is not treated as an error; the latest cached scan
                        // results are read anyway.
                        latch.await(3, TimeUnit.SECONDS);
                        appWifiManager.removeScanResultListener(listener);
                        List<ScanResult> scanResults = wifiManager.getScanResults();
                        LogUtils.error(logTag, "scan wifi ScanResults : " + scanResults.size());
                        for (ScanResult scanResult : scanResults) {
                            for (String s : ssidList) {
                                if (WifiNetworkUtils.ssidEquals(scanResult.SSID, s)) {
                                    LogUtils.error(logTag, "scan wifi match : " + s);
                                    return s;
                                }
                            }
                        }
                    } catch (InterruptedException e) {
                        appWifiManager.removeScanResultListener(listener);
                        e.printStackTrace();
                    }
                    // No match, or an interrupted wait, falls back to the first listed SSID.
                    return ssidList.get(0);
                }
            }
            return null;
        }

        private boolean enableWifi() {
            // run ignores this result; its 2 s wait covers Wi-Fi that is still turning on.
            if (!wifiManager.isWifiEnabled()) {
                return wifiManager.setWifiEnabled(true);
            }
            return true;
        }

        private void removeMessage(int what) {
            if (handler != null) {
                handler.removeMessages(what);
            }
        }

        private void sendMessage(int what) {
            if (handler != null) {
                handler.sendEmptyMessage(what);
            }
        }

        /**
         * Invokes the hidden WifiManager.connect(WifiConfiguration, ActionListener) by reflection,
         * passing a dynamic proxy that stands in for ActionListener.
         */
        public void connectWithConfig(WifiConfiguration wifiConfig) {
            try {
                // Access ActionListener class
                Class actionlistenerClass = Class.forName("android.net.wifi.WifiManager$ActionListener");
                ConnectActionListener connectActionListener = new ConnectActionListener(new
                        Runnable() {
                            @Override
                            public void run() {
                                // On success the poll moves to MSG_RETRY's 5 s window.
                                LogUtils.error(logTag, "Wifi Reflex connect success");
                                removeMessage(MSG_CHECK);
                                sendMessage(MSG_RETRY);
                            }
                        }, new
                        Runnable() {
                            @Override
                            public void run() {
                                // On failure a reconnect is tried: MSG_RETRY if it was accepted,
                                // otherwise the shorter MSG_SCAN window.
                                LogUtils.error(logTag, "Wifi Reflex connect fail");
                                boolean reconnect = wifiManager.reconnect();
                                LogUtils.error(logTag, "Wifi Reflex reconnect " + reconnect);
                                removeMessage(MSG_CHECK);
                                sendMessage(reconnect ? MSG_RETRY : MSG_SCAN);
                            }
                        });

                if (handler != null) {
                    // Safety poll from count 0 after 1 s, allowing up to 15 checks, so an outcome
                    // is reported even if the listener never calls back; it is scheduled before
                    // the call so a quick callback can replace it.
                    handler.removeMessages(MSG_CHECK);
                    handler.sendMessageDelayed(handler.obtainMessage(MSG_CHECK, 0, 0), 1000);
                }

                ReflectUtils.invokeMethod(WifiManager.class.getName(), wifiManager, "connect", new Class<?>[]{WifiConfiguration.class, actionlistenerClass}, new Object[]{wifiConfig, Proxy.newProxyInstance(actionlistenerClass.getClassLoader(), new Class<?>[]{actionlistenerClass}, connectActionListener)});
            } catch (Exception e) {
                // A reflection failure takes the same reconnect fallback as a failure callback.
                e.printStackTrace();
                removeMessage(MSG_CHECK);
                boolean reconnect = wifiManager.reconnect();
                LogUtils.error(logTag, "Wifi Reflex invoke fail " + reconnect);
                sendMessage(reconnect ? MSG_RETRY : MSG_SCAN);
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.Q)
        public void connectWithSpecifier(String ssid, String password, int timeout) {
            // Uses a WPA2 passphrase only. The request drops the internet capability, so a Wi-Fi
            // network without internet access can still satisfy it.
            WifiNetworkSpecifier wifiNetworkSpecifier = new WifiNetworkSpecifier.Builder()
                    .setSsid(ssid)
                    .setWpa2Passphrase(password)
                    .build();
            NetworkRequest request = new NetworkRequest.Builder()
                    .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                    .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    .setNetworkSpecifier(wifiNetworkSpecifier)
                    .build();
            // The main-looper handler and the timeout go to AppWifiManager; this path schedules no
            // polling of its own.
            appWifiManager.requestNetwork(request,handler,timeout);
        }

        @Override
        public void run() {
            if (isAndroidQ()){
                // On Q both SSID and password are required; otherwise MSG_FAIL ends the attempt
                // with RESULT_CANCELLED.
                if (TextUtils.isEmpty(ssid) || TextUtils.isEmpty(password)) {
                    sendMessage(MSG_FAIL);
                    return;
                }
                connectWithSpecifier(ssid, password, timeout);
            }else {
                // Below Q the password and timeout are unused, and only a saved configuration for
                // the chosen SSID is tried.
                enableWifi();
                String matchingSsid = findMatchingSsid(ssidList);
                long timeMillis = System.currentTimeMillis();
                // Waits at most 2 s, in 100 ms steps, while the Wi-Fi state is still ENABLING.
                while (wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLING && System.currentTimeMillis() < (timeMillis + 2000L)) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException ignored) {
                    }
                }
                WifiConfiguration existingConfig = WifiNetworkUtils.findWifiConfiguration(appWifiManager.getContext(),matchingSsid);
                if (existingConfig != null) {
                    // true disables the other configured networks while enabling this one.
                    boolean result = wifiManager.enableNetwork(existingConfig.networkId, true);
                    LogUtils.error(logTag, "existed wifiConfig " + existingConfig.SSID + " enable " + result);
                    if (result) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        connectWithConfig(existingConfig);
                    } else {
                        // A refused enable still posts MSG_CONNECTED, so finish(RESULT_SUCCESS)
                        // runs and the success flag depends on whether a listed network is
                        // connected.
                        sendMessage(MSG_CONNECTED);
                    }
                } else {
                    // With no saved configuration, MSG_FAIL reports RESULT_CANCELLED.
                    sendMessage(MSG_FAIL);
                }
            }
        }

        public WifiConnectTask(String ssid, String password, int timeout) {
            this.ssid = ssid;
            // Wrapping the single SSID as a one-item list lets selection skip scanning.
            this.ssidList = Collections.singletonList(ssid);
            this.timeout = timeout;
            this.password = password;
        }

        public WifiConnectTask(List<String> ssidList, String password, int timeout) {
            // An empty list leaves ssid null.
            this.ssid = ssidList.size()>0 ? ssidList.get(0):null;
            this.ssidList = ssidList;
            this.timeout = timeout;
            this.password = password;
        }

        public class ConnectActionListener implements InvocationHandler {

            private Runnable onSuccessAction;

            private Runnable onFailureAction;

            public ConnectActionListener(Runnable onSuccessAction, Runnable onFailureAction) {
                this.onSuccessAction = onSuccessAction;
                this.onFailureAction = onFailureAction;
            }

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                // Every method name other than onSuccess, onFailure included, runs the failure
                // action; returning null suits ActionListener's void methods.
                if ("onSuccess".equals(method.getName())) {
                    onSuccessAction.run();
                } else {
                    onFailureAction.run();
                }

                return null;
            }
        }
    }
}
