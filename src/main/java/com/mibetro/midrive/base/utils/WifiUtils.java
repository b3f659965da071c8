/*
 * Checks whether the phone's current Wi-Fi connection, as reported by WifiManager, has a given
 * SSID, and opens the system Wi-Fi settings through ActivityNavigator.
 */
package com.mibetro.midrive.base.utils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

public class WifiUtils {

    /** True when the phone's current Wi-Fi network has this SSID. */
    public static boolean isConnectedTo(Context context, String ssid) {
        // An empty SSID never matches, so no system service is looked up for it.
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) {
            return false;
        }
        WifiInfo info = manager.getConnectionInfo();
        if (info == null || info.getSSID() == null) {
            return false;
        }
        String current = info.getSSID();
        // WifiInfo reports a UTF-8 SSID wrapped in double quotes, so those are removed before the
        // exact, case-sensitive comparison.
        if (current.length() >= 2 && current.startsWith("\"") && current.endsWith("\"")) {
            current = current.substring(1, current.length() - 1);
        }
        return ssid.equals(current);
    }

    public static void openWifiSettings(Context context) {
        ActivityNavigator.openWifiSettings(context);
    }
}
