/*
 * Static helpers for the device's Wi-Fi and connectivity state. They bind the process to a Wi-Fi
 * network, compare and look up saved SSIDs, disable or remove saved networks, derive the gateway
 * address, and check which network is active. No state is kept between calls: each method fetches
 * ConnectivityManager or WifiManager again and returns false, null or nothing when the service is
 * missing. The checks branch on SDK level, using NetworkCapabilities from R on and NetworkInfo
 * before it, and bindProcessToNetwork from M on.
 */
package com.mibetro.midrive.base.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.text.TextUtils;

import com.mibetro.midrive.base.BaseApplication;

import java.util.List;
import java.util.regex.Pattern;

public class WifiNetworkUtils {

    /**
     * The first Wi-Fi network in the list wins. From R on, any network with Wi-Fi transport
     * qualifies; before R it must also report connected. Once bound, sockets the process opens go
     * through that network even if it has no internet, until unbindProcessFromNetwork is called.
     * If no Wi-Fi network is found, any existing binding is left as it was.
     */
    public static void bindProcessToWifiNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        Network wifiNetwork = null;
        Network[] allNetworks = connectivityManager.getAllNetworks();
        for (Network network : allNetworks) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    wifiNetwork = network;
                    break;
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo == null) {
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    wifiNetwork = network;
                    break;
                }
            }
        }
        if (wifiNetwork != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                connectivityManager.bindProcessToNetwork(wifiNetwork);
            } else {
                ConnectivityManager.setProcessDefaultNetwork(wifiNetwork);
            }
        }
    }

    /**
     * The comparison ignores case and tolerates one side carrying the surrounding quotes the
     * platform puts on UTF-8 SSIDs. Example: ssid1 "Cam" with its quotes against ssid2 cam matches
     * through the second test. If either argument is null, the result is false.
     */
    public static boolean ssidEquals(String ssid1, String ssid2) {
        if (ssid1 == null) {
            return false;
        }
        if (ssid2 == null) {
            return false;
        }
        return ssid1.equalsIgnoreCase(ssid2)
                || ssid1.equalsIgnoreCase("\"" + ssid2 + "\"")
                || ssid2.equalsIgnoreCase("\"" + ssid1 + "\"");
    }

    public static void disconnectWifi(final Context context, String ssid) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        // Disconnects from the current network whatever the SSID, even when no saved config
        // matches or the list is null.
        wifiManager.disconnect();
        if (configs != null) {
            for (WifiConfiguration existingConfig : configs) {
                // Every saved config whose SSID matches is disabled, so duplicate entries are all
                // covered.
                if (ssidEquals(existingConfig.SSID, ssid)) {
                    boolean prev = wifiManager.disableNetwork(existingConfig.networkId);
                    LogUtils.d("Utils disconnectWifi disableNetwork " + existingConfig.SSID + " " + prev);
                }
            }
        }
    }

    public static void removeWifiNetworks(final Context context, boolean remove, Pattern pattern) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null) {
            return;
        }
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        wifiManager.disconnect();
        if (configs != null) {
            for (WifiConfiguration existingConfig : configs) {
                // matches() tests the whole stored SSID, so the pattern must also match any quotes
                // kept around it.
                if (!TextUtils.isEmpty(existingConfig.SSID)&&pattern.matcher(existingConfig.SSID).matches()) {
                    // A config is deleted, and the configuration saved, only when remove is true
                    // and the removal succeeds. Otherwise, including when the removal fails, it
                    // falls through and is disabled.
                    if (remove&&wifiManager.removeNetwork(existingConfig.networkId)) {
                        wifiManager.saveConfiguration();
                        LogUtils.d("Utils disconnectWifi removeNetwork " + existingConfig.SSID);
                        continue;
                    }
                    boolean prev = wifiManager.disableNetwork(existingConfig.networkId);
                    LogUtils.d("Utils disconnectWifi disableNetwork " + existingConfig.SSID + " " + prev);
                }
            }
        }
    }

    public static String getGatewayIp(String defaultIp) {
        WifiManager wifiManager = (WifiManager) BaseApplication.getAppContext().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            final DhcpInfo dhcp = wifiManager.getDhcpInfo();
            // A zero gateway means DHCP supplied none, so the method moves on to the fallback
            // below.
            if (dhcp != null && dhcp.gateway != 0) {
                String address = "";
                int octet =  dhcp.gateway & 0xFF;
                address += octet + ".";

                octet =  (dhcp.gateway >>>= 8) & 0xFF;
                address += octet + ".";

                octet =  (dhcp.gateway >>>= 8) & 0xFF;
                address += octet + ".";

                octet =  (dhcp.gateway >>>= 8) & 0xFF;
                address += octet;
                return address;
            }
        }

        // A null or empty defaultIp lets deviceIpSetting decide the address.
        return TextUtils.isEmpty(defaultIp) ? deviceIpSetting() : defaultIp;
    }

    /**
     * The camera's address when DHCP gives none: the host part of the system property
     * calverel.device.host (host[:port]), else the camera's fixed 192.168.0.1.
     */
    private static String deviceIpSetting() {
        String host = System.getProperty("calverel.device.host");
        if (host == null || host.trim().isEmpty()) {
            return "192.168.0.1";
        }
        host = host.trim();
        int colon = host.indexOf(':');
        return colon > 0 ? host.substring(0, colon) : host;
    }

    public static WifiInfo getWifiInfo(final Context context) {
        WifiManager manager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = null;
        if (manager != null) {
            // Any exception is printed and swallowed, so callers get null and treat it as not
            // connected.
            try {
                info = manager.getConnectionInfo();
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
        return info;
    }


    public static WifiConfiguration findWifiConfiguration(Context context, String ssid) {
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        List<WifiConfiguration> configs = null;
        if (wifiManager != null) {
            configs = wifiManager.getConfiguredNetworks();
        }
        if (configs != null) {
            // Returns the first saved config whose SSID matches. It returns null when none matches
            // or the list is unavailable.
            for (WifiConfiguration existingConfig : configs) {
                LogUtils.d("existingConfig "+existingConfig.SSID);
                if (ssidEquals(existingConfig.SSID, ssid)) {
                    return existingConfig;
                }
            }
        }
        return null;
    }

    /**
     * 判断当前是否处于蜂窝数据状态下
     *
     * @return true代表蜂窝数据网络可用
     */
    public static boolean isCellularConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        // Only the active default network is examined, so a device with cellular up but Wi-Fi
        // active reports false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false;
            }
            return capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR);
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable() && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }

    public static boolean hasInternetAccess() {
        ConnectivityManager connectivityManager = (ConnectivityManager) BaseApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Network network = connectivityManager.getActiveNetwork();
            if (network == null) {
                return false;
            }
            NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
            if (capabilities == null) {
                return false;
            }
            // From R on, the network must have passed the system's connectivity validation. Before
            // R, an available active network is enough, even without working internet.
            return capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } else {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isAvailable();
        }
    }

    /**
     * getSSID can return a placeholder when the system withholds the name. That placeholder
     * matches no real SSID, so the result is then false.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isConnectedToWifi(Context context,String ssid) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null) {
            return ssidEquals(wifiInfo.getSSID(), ssid);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isConnectedToAnyWifi(Context context,List<String> ssids) {
        WifiInfo wifiInfo = getWifiInfo(context);
        // A null list or a null WifiInfo gives false, and the first matching entry ends the loop.
        if (wifiInfo != null&&null!=ssids) {
            for(String ssid:ssids){
                if(ssidEquals(wifiInfo.getSSID(), ssid)){
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isConnectedToWifiOrBssid(Context context, String bssid, String bssid2) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null) {
            if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                // bssid is checked through isConnectedToBssid, which reads WifiInfo a second time,
                // while bssid2 is compared against this read. A missing BSSID gives false for
                // both.
                return isConnectedToBssid(context,bssid)||wifiInfo.getBSSID().equalsIgnoreCase(bssid2);
            }
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static boolean isConnectedToBssid(Context context, String bssid) {
        WifiInfo wifiInfo = getWifiInfo(context);
        if (wifiInfo != null) {
            if (!TextUtils.isEmpty(wifiInfo.getBSSID())) {
                // BSSIDs are MAC strings compared without regard to case, so "AA:BB:CC:DD:EE:FF"
                // matches its lower-case form.
                return wifiInfo.getBSSID().equalsIgnoreCase(bssid);
            }
        }
        return false;
    }

    /**
     * Uses the same scan and SDK rules as bindProcessToWifiNetwork, but only reports whether a
     * Wi-Fi network exists.
     */
    public static boolean hasWifiNetwork(Context context) {
        ConnectivityManager connectivityManager =(ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        Network[] allNetworks = connectivityManager.getAllNetworks();
        for (Network network : allNetworks) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(network);
                if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                    return true;
                }
            } else {
                NetworkInfo networkInfo = connectivityManager.getNetworkInfo(network);
                if (networkInfo == null) {
                    continue;
                }
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected()) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isWifiEnabled(Context context){
        WifiManager wifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            // True when the Wi-Fi radio is on, whether or not it is connected.
            return wifiManager.isWifiEnabled();
        }
        return false;
    }

    public static void unbindProcessFromNetwork(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Passing null removes any binding, so the process uses the system default network
            // again.
            connectivityManager.bindProcessToNetwork(null);
        } else {
            ConnectivityManager.setProcessDefaultNetwork(null);
        }
    }

    /**
     * Passing null makes getGatewayIp fall back to deviceIpSetting when DHCP has no gateway.
     */
    public static String getDefaultGatewayIp() {
        return getGatewayIp(null);
    }
}
