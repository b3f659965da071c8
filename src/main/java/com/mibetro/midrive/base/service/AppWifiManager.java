/*
 * Keeps one process-wide record of Wi-Fi state and turns system broadcasts into callbacks for four
 * kinds of listeners. The constructor registers the object as a receiver for network-state,
 * scan-result and Wi-Fi-state broadcasts, plus two configuration actions whose names a static
 * block reads by reflection. onReceive dispatches on the action. Connection changes update the
 * stored SSID before network listeners are asked whether they match, and configuration changes
 * check a reflected disable reason for authentication failures. requestNetwork drives one shared
 * NetworkCallback that posts at most one outcome message to the caller's Handler. release undoes
 * the registrations, and the next getInstance then builds a fresh object.
 */
package com.mibetro.midrive.base.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;
import com.mibetro.midrive.base.utils.ReflectUtils;

import java.util.ArrayList;
import java.util.List;

public class AppWifiManager extends BroadcastReceiver {

    private static final String TAG = "AppWifiManager";

    /**
     * Singleton slot, filled by getInstance and emptied by release.
     */
    private static AppWifiManager instance;

    private Context context;

    /**
     * Raw SSID as WifiInfo reports it, which may still carry surrounding double quotes, and null
     * while disconnected. Network listeners see this raw form, while SSID listeners see the
     * stripped form from getCurrentSsid.
     */
    private String currentSsid;

    /**
     * Fallback action names, which the static block overwrites with the framework's values. If
     * reflection yields null, the isEmpty checks in the constructor and onReceive skip that
     * action.
     */
    public static String configuredNetworksChangedAction = "android.net.wifi.CONFIGURED_NETWORKS_CHANGE";
    public static String linkConfigurationChangedAction = "android.net.wifi.LINK_CONFIGURATION_CHANGED";

    /**
     * The hidden WifiConfiguration constant, null where it cannot be read (Android 15 has none).
     * onReceive compares a reflected disableReason against this value to detect a password failure.
     */
    public static Integer disabledAuthFailure = Integer.MAX_VALUE;

    // Hidden framework constants, read by reflection where available
    static {
        // Each constant is read in its own try, so a failed lookup keeps only that field at its
        // initial value.
        try {
            configuredNetworksChangedAction =
                    (String) ReflectUtils.getFieldValue(WifiManager.class.getName(), null, "CONFIGURED_NETWORKS_CHANGED_ACTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            linkConfigurationChangedAction =
                    (String) ReflectUtils.getFieldValue(WifiManager.class.getName(), null, "LINK_CONFIGURATION_CHANGED_ACTION");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // A lookup that throws leaves Integer.MAX_VALUE in place. A lookup that returns null
            // stores null, which onReceive checks before comparing.
            disabledAuthFailure =
                    (Integer) ReflectUtils.getFieldValue(WifiConfiguration.class.getName(), null, "DISABLED_AUTH_FAILURE");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private WifiManager wifiManager;

    private ConnectivityManager connectivityManager;

    private List<WifiEnabledListener> wifiEnabledListeners = new ArrayList<>();

    private List<ScanResultListener> scanResultListeners = new ArrayList<>();

    private List<NetworkListener> networkListeners = new ArrayList<>();

    private List<SsidListener> ssidListeners = new ArrayList<>();

    /**
     * Handler of the pending requestNetwork call. The callback clears it after posting, so each
     * request yields at most one message.
     */
    private Handler handler;

    /**
     * Tracks whether networkCallback is currently handed to ConnectivityManager, so
     * unregisterNetworkCallback only unregisters what was registered.
     */
    private boolean networkCallbackRegistered;

    /**
     * Values networkCallback puts in Message.what: available, unavailable (which also covers a
     * timed-out request) and lost.
     */
    public final static int MSG_AVAILABLE = 100;
    public final static int MSG_UNAVAILABLE = 101;
    public final static int MSG_LOST = 102;

    private AppWifiManager(Context context) {
        // Only the application context is kept, so the singleton never holds an Activity, and the
        // receiver is registered and unregistered on this same context.
        this.context = context.getApplicationContext();
        wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        if(!TextUtils.isEmpty(configuredNetworksChangedAction)) {
            filter.addAction(configuredNetworksChangedAction);
        }
        if(!TextUtils.isEmpty(linkConfigurationChangedAction)) {
            filter.addAction(linkConfigurationChangedAction);
        }
        this.context.registerReceiver(this, filter);

        // Seeds the SSID from the current connection. No listener has been added yet, so nobody is
        // notified.
        updateCurrentSsid(WifiNetworkUtils.getWifiInfo(context));
    }

    /**
     * Builds the instance on first use. Later calls return it and ignore their argument until
     * release clears it.
     */
    public static AppWifiManager getInstance(Context context) {
        if(instance == null) {
            instance = new AppWifiManager(context);
        }
        return instance;
    }

    /**
     * Any non-empty SSID counts as connected and anything else as disconnected. Every SSID
     * listener is then told the stripped value, even when it did not change.
     */
    private void updateCurrentSsid(WifiInfo wifiInfo) {
        if (wifiInfo != null && !TextUtils.isEmpty(wifiInfo.getSSID())) {
            currentSsid = wifiInfo.getSSID();
            LogUtils.e(TAG, "Wifi connected " + currentSsid);
        } else {
            currentSsid = null;
            LogUtils.e(TAG, "Wifi disconnected!");
        }
        // Iterates over a copy, so a listener can add or remove listeners inside its callback
        // without disturbing the loop.
        List<SsidListener> listeners = new ArrayList<>();
        listeners.addAll(ssidListeners);
        for (SsidListener listener : listeners) {
            listener.onSsidChanged(getCurrentSsid());
        }
    }

    /**
     * The new listener is called at once with the current stripped SSID, which is null when
     * disconnected.
     */
    public void addSsidListener(SsidListener listener) {
        ssidListeners.add(listener);
        listener.onSsidChanged(getCurrentSsid());
    }

    /**
     * Strips one pair of surrounding quotes: the value "Home" with its quotes becomes Home, an
     * unquoted Home is returned as is, and a null or empty SSID gives null.
     */
    public String getCurrentSsid() {
        if(!TextUtils.isEmpty(currentSsid)) {
            if(currentSsid.startsWith("\"") && currentSsid.endsWith("\"")) {
                return currentSsid.substring(1, currentSsid.length() - 1);
            } else {
                return currentSsid;
            }
        }
        return null;
    }

    /**
     * Unregisters the network callback first, while connectivityManager is still in use, then
     * drops the listeners and the receiver. Clearing instance lets getInstance build and register
     * a new object.
     */
    public void release() {
        unregisterNetworkCallback();
        wifiEnabledListeners.clear();
        scanResultListeners.clear();
        networkListeners.clear();
        ssidListeners.clear();
        this.wifiManager = null;
        this.context.unregisterReceiver(this);
        AppWifiManager.instance = null;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        if(WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            intent.getStringExtra(WifiManager.EXTRA_BSSID);
            WifiInfo wifiInfo = intent.getParcelableExtra(WifiManager.EXTRA_WIFI_INFO);

            LogUtils.e(TAG, networkInfo.getState() + " " + networkInfo.getDetailedState() + " " + networkInfo.getReason() + " " + (wifiInfo != null ? wifiInfo.getSSID() : ""));

            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                if(networkInfo.isConnected()) {
                    // The SSID is stored before the loop, so matchesSsid is asked about the new
                    // network in its raw, possibly quoted form. A null WifiInfo makes it null.
                    updateCurrentSsid(wifiInfo);
                    List<NetworkListener> listeners = new ArrayList<>();
                    listeners.addAll(networkListeners);
                    for (NetworkListener listener : listeners) {
                        if(!listener.matchesSsid(currentSsid)) {
                            continue;
                        }
                        listener.onConnected();
                    }
                } else {
                    // Intermediate states such as CONNECTING keep the old SSID, and only a full
                    // DISCONNECTED clears it.
                    if(networkInfo.getState() == NetworkInfo.State.DISCONNECTED) {
                        updateCurrentSsid(null);
                    }
                }
            }
        } else if((!TextUtils.isEmpty(configuredNetworksChangedAction) && configuredNetworksChangedAction.equals(intent.getAction()))
            || (!TextUtils.isEmpty(linkConfigurationChangedAction) && linkConfigurationChangedAction.equals(intent.getAction()))) {
            // For each network listener, the first saved configuration whose SSID it matches is
            // checked. The search for that listener stops there whether or not the configuration
            // failed.
            List<WifiConfiguration> list = wifiManager.getConfiguredNetworks();
            List<NetworkListener> listeners = new ArrayList<>();
            listeners.addAll(networkListeners);
            for (NetworkListener listener : listeners) {
                if(list != null) {
                    for (WifiConfiguration configuration : list) {
                        if (!listener.matchesSsid(configuration.SSID)) {
                            continue;
                        }
                        try {
                            // A missing field or failed read is only logged and falls through to
                            // the break.
                            int disableReason = (Integer) ReflectUtils.getFieldValue(WifiConfiguration.class.getName(), configuration, "disableReason");
                            if (disabledAuthFailure != null
                                    && disableReason == disabledAuthFailure) {
                                LogUtils.e(TAG, configuration.SSID + " password_failure");
                                listener.onAuthFailure();
                                // Returning ends the whole broadcast, so listeners after the one
                                // told of the failure are not checked.
                                return;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    }
                }
            }
        } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            // Only the enabled state is acted on, and disabling and transitional states pass
            // through the switch unhandled.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
            switch (wifiState) {
                case WifiManager.WIFI_STATE_ENABLED: {
                    List<WifiEnabledListener> listeners = new ArrayList<>();
                    listeners.addAll(wifiEnabledListeners);
                    for (WifiEnabledListener listener : listeners) {
                        listener.onWifiEnabled();
                    }
                    break;
                }
            }
        } else if(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION.equals(intent.getAction())) {
            List<ScanResultListener> listeners = new ArrayList<>();
            listeners.addAll(scanResultListeners);
            for (ScanResultListener listener : listeners) {
                if(listener == null) {
                    continue;
                }
                // Scan results are fetched anew for each listener rather than once per broadcast.
                listener.onScanResults(wifiManager.getScanResults());
            }
        }
    }


    /**
     * Any earlier request is ended first, because the same callback object is reused, and the new
     * handler replaces the old one. ConnectivityManager reports an expired timeout through
     * onUnavailable.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void requestNetwork(NetworkRequest request, Handler handler, int timeoutMs) {
        unregisterNetworkCallback();
        this.handler = handler;
        this.networkCallbackRegistered = true;
        connectivityManager.requestNetwork(request, networkCallback, timeoutMs);
    }

    /**
     * Shared by every request. It reads the handler field when an event arrives, so it posts to
     * whichever handler the latest requestNetwork set.
     */
    private ConnectivityManager.NetworkCallback networkCallback = new ConnectivityManager.NetworkCallback() {
        @Override
        public void onAvailable(@NonNull Network network) {
            super.onAvailable(network);
            Message message = Message.obtain();
            message.what = AppWifiManager.MSG_AVAILABLE;
            // onAvailable keeps the callback registered, so the requested network stays held and
            // isConnecting keeps returning true.
            if(handler != null) {
                handler.sendMessage(message);
                handler = null;
            }
            LogUtils.e(TAG, "  onAvailable ");
        }

        @Override
        public void onLost(@NonNull Network network) {
            super.onLost(network);
            Message message = Message.obtain();
            message.what = AppWifiManager.MSG_LOST;
            if(handler != null) {
                handler.sendMessage(message);
                handler = null;
            }
            unregisterNetworkCallback();
            LogUtils.e(TAG, "  wifi onLost ");
        }

        @Override
        public void onUnavailable() {
            super.onUnavailable();
            Message message = Message.obtain();
            message.what = AppWifiManager.MSG_UNAVAILABLE;
            if(handler != null) {
                handler.sendMessage(message);
                handler = null;
            }
            unregisterNetworkCallback();
            LogUtils.e(TAG, "  onUnavailable ");
        }
    };

    /**
     * Whether the app holds an open network request (requestNetwork called and not yet ended by
     * lost, unavailable or unregisterNetworkCallback), i.e. it is joining a network itself.
     */
    public boolean isConnecting() {
        return networkCallbackRegistered;
    }

    /**
     * Returns true only when it actually unregistered. With nothing registered it does nothing and
     * returns false.
     */
    public boolean unregisterNetworkCallback() {
        if(networkCallbackRegistered) {
            connectivityManager.unregisterNetworkCallback(networkCallback);
            networkCallbackRegistered = false;
            return true;
        }
        return false;
    }

    /**
     * There is no duplicate check: a listener added twice is notified twice, and one remove takes
     * out only one copy.
     */
    public void addNetworkListener(NetworkListener listener) {
        this.networkListeners.add(listener);
    }

    public void addScanResultListener(ScanResultListener listener) {
        this.scanResultListeners.add(listener);
    }

    public void addWifiEnabledListener(WifiEnabledListener listener) {
        this.wifiEnabledListeners.add(listener);
    }

    public Context getContext() {
        return context;
    }

    /**
     * Delegates to wifiManager, which release sets to null.
     */
    public List<ScanResult> getScanResults() {
        return wifiManager.getScanResults();
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }

    public boolean isWifiEnabled() {
        return wifiManager.isWifiEnabled();
    }

    public void removeNetworkListener(NetworkListener listener) {
        this.networkListeners.remove(listener);
    }

    public void removeSsidListener(SsidListener listener) {
        this.ssidListeners.remove(listener);
    }

    public void removeScanResultListener(ScanResultListener listener) {
        this.scanResultListeners.remove(listener);
    }

    public void removeWifiEnabledListener(WifiEnabledListener listener) {
        this.wifiEnabledListeners.remove(listener);
    }

    public interface WifiEnabledListener {

        void onWifiEnabled();

    }

    public interface ScanResultListener {

        void onScanResults(List<ScanResult> results);

    }

    /**
     * matchesSsid receives raw SSIDs, either the stored connection SSID (which may be null) or a
     * saved configuration's SSID, and both may be in quotes.
     */
    public interface NetworkListener {

        void onConnected();

        boolean matchesSsid(String ssid);

        /**
         * Called when a saved configuration this listener matches carries the
         * authentication-failure disable reason.
         */
        void onAuthFailure();

    }

    public interface SsidListener {

        void onSsidChanged(String ssid);

    }
}
