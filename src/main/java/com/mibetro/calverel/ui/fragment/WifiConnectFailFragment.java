/*
 * Shows the Wi-Fi the phone is on after a failed device connection and lets the user retry.
 * createView inflates the layout, wires the retry button to the host's goToStepOne and fills the
 * current-network text through updateWifiInfo, which is public and can be called again. When the
 * phone is on the device plugin's network but no valid MAC can be read, a non-cancelable dialog
 * offers app settings; both buttons, like Back, call notifyObserverStart on the host. The host
 * must be a WifiConnectActivity, since getConnectActivity casts to it.
 */
package com.mibetro.calverel.ui.fragment;

import android.Manifest;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

public class WifiConnectFailFragment extends BaseFragment {
    private static final String TAG = "WifiConnectFailFragment";

    private static final String ARG_DEVICE_ID = "device_id";

    TextView currentWifiText;
    /**
     * Kept so that a repeated updateWifiInfo call does not open a second dialog while one is
     * showing.
     */
    ActionDialog connectDialog;

    public static WifiConnectFailFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString(ARG_DEVICE_ID, deviceId);
        WifiConnectFailFragment fragment = new WifiConnectFailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private void initViews(View rootView) {
        currentWifiText = rootView.findViewById(R.id.current_wifi);
        rootView.findViewById(R.id.goto_connect).setOnClickListener(v -> onGotoConnectClick(v));
        updateWifiInfo();
    }

    @Override
    public void createView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dc_wifi_connect_err, container, true);
        initViews(root);
    }

    public void updateWifiInfo() {
        // Skips all work once the fragment is detached from its activity.
        if (isDetached()) {
            return;
        }
        if (WifiNetworkUtils.hasWifiNetwork(_mActivity)) {
            WifiInfo wifiInfo = WifiNetworkUtils.getWifiInfo(_mActivity);
            final String wifiSSid = null;
            // Only logged; the permission result does not change the flow below.
            boolean isPermit = ContextCompat.checkSelfPermission(requireContext(),Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
            LogUtils.e(TAG, " updateWifiSSid isResumed " + isResumed() + " has location permission "+isPermit);
            LogUtils.e(TAG, " updateWifiSSid " + (wifiInfo!=null?wifiInfo.getSSID():" wifi info null"));
            String wifiName = wifiInfo !=null ? wifiInfo.getSSID() : null;
            // A non-empty BSSID is lowercased, an empty or null one is passed on as is, and a
            // missing WifiInfo gives null; isInvalidMac then judges the value.
            String wifiMac = wifiInfo != null ? (TextUtils.isEmpty(wifiInfo.getBSSID()) ? wifiInfo.getBSSID() : wifiInfo.getBSSID().toLowerCase()) : wifiSSid;
            CalveRelManager calveRelManager = CalveRelManager.getInstance(_mActivity);
            // Connected to the device's Wi-Fi but no MAC readable: location permission is likely missing
            if (calveRelManager.findByPlugin(getConnectActivity().getPluginName()).compareWifiSSid(wifiName) && CalveRelUtils.isInvalidMac(wifiMac)) {
                // Builds a new dialog only if none exists or the last one is no longer showing.
                if (connectDialog == null || !connectDialog.isShowing()) {
                    connectDialog = new ActionDialog(_mActivity);
                    connectDialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                    // Back and outside taps cannot dismiss it; its two buttons both call
                    // notifyObserverStart on the host.
                    connectDialog.setCancelable(false);
                    connectDialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getConnectActivity().notifyObserverStart();
                        }
                    });
                    connectDialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ActivityNavigator.openAppSettings(_mActivity);
                            getConnectActivity().notifyObserverStart();
                        }
                    });
                    connectDialog.show();
                }
            }

            if (!TextUtils.isEmpty(wifiName)) {
                // Android reports SSIDs in double quotes, and the pair is stripped, so "\"Home\""
                // becomes "Home". The length check stops a lone quote character, which starts and
                // ends with a quote, from reaching substring(0, -1) and throwing.
                if (wifiName.length() >= 2 && wifiName.startsWith("\"") && wifiName.endsWith("\"")) {
                    wifiName = wifiName.replaceFirst("\"", "");
                    wifiName = wifiName.substring(0, wifiName.length() - 1);
                }
            } else {
                // A null or empty SSID shows as an empty name in the text.
                wifiName = "";
            }
            currentWifiText.setText(getString(R.string.dc_wifi_connect_current_wifi, wifiName));
        } else if (WifiNetworkUtils.isWifiEnabled(_mActivity)) {
            currentWifiText.setText(R.string.dc_connect_nothing);
        } else {
            currentWifiText.setText(R.string.dc_connect_no_wifi);
        }
    }

    private WifiConnectActivity getConnectActivity() {
        return (WifiConnectActivity) _mActivity;
    }

    private void onGotoConnectClick(View v) {
        getConnectActivity().goToStepOne();
    }

    /**
     * Returns true to report Back as handled after telling the host to call notifyObserverStart.
     */
    @Override
    public boolean onBackPressedSupport() {
        getConnectActivity().notifyObserverStart();
        return true;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
