/*
 * Shown when the phone is not on the dash cam's Wi-Fi. It reports the current Wi-Fi state and
 * re-checks every 3 seconds through the handler until the phone joins a matching network, then
 * opens the right next screen. checkConnection picks the route. With a WifiConnectParam, a
 * matching BSSID opens the screen chosen by its type. Without one, a known device opens its main
 * screen, and an SSID that matches a plugin leads to the BLE guide or to BindActivity. Paths that
 * open no other screen and no permission dialog end in showConnectionStatus, which queues the next
 * check. The settings button sets waitingResult, which survives recreation and makes onResume show
 * a loading dialog before checking.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.ComRdnIntentData;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

public class ConectErrorActivity extends GuideBaseActivity {

    /**
     * The only handler message this screen uses. Each one that arrives runs one connection check.
     */
    private static final int MSG_CHECK_CONNECTION = 1;

    /**
     * Set once the user has been sent to Wi-Fi settings and never reset in this class. From then
     * on, every resume shows the loading dialog before the check.
     */
    private boolean waitingResult;

    /**
     * Set in onPause when a check was still scheduled, so onResume can schedule it again.
     */
    private boolean pollingPaused;

    /**
     * Held so that both dialog overrides can dismiss it. It is null while no dialog is showing.
     */
    LoadingDialog2 loadingDialog5;

    private TextView currentWifiText;

    private TextView gotoConnectButton;

    /**
     * The DeviceDatabase used to look up an already stored device by its BSSID.
     */
    private DeviceDatabase calveRelManager;

    private static final String TAG = "ConectErrorActivity";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dc_wifi_connect_err);
        setTitle(R.string.dc_guide_connect_error);
        gotoConnectButton = (TextView) findViewById(R.id.goto_connect);
        calveRelManager = DeviceDatabase.getInstance(this);
        if (savedInstanceState != null) {
            waitingResult = savedInstanceState.getBoolean("WaitResult");
        }
        currentWifiText = (TextView) findViewById(R.id.current_wifi);
        gotoConnectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                waitingResult = true;
                ActivityNavigator.openWifiSettings(ConectErrorActivity.this);
            }
        });
        // The first check runs immediately, and its outcome queues the ones that follow.
        checkConnection();
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissProgressDialog();
        // Polling stops in the background. onResume restarts it when waitingResult is set or a
        // check was still scheduled.
        pollingPaused = handler.hasMessages(MSG_CHECK_CONNECTION);
        handler.removeMessages(MSG_CHECK_CONNECTION);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The 3 second delay gives the phone time to join the network picked in settings before
        // the check runs.
        if (waitingResult) {
            showDefaultProgressDialog();
            // Removing first keeps at most one check queued.
            handler.removeMessages(MSG_CHECK_CONNECTION);
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 3000L);
        } else if (pollingPaused) {
            handler.removeMessages(MSG_CHECK_CONNECTION);
            handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 3000L);
        }
    }

    @Override
    public void onHandleMessage(Message msg) {
        super.onHandleMessage(msg);
        switch (msg.what) {
            case MSG_CHECK_CONNECTION:
                // The dialog shown on resume is dismissed just before the check, so it stays up
                // through the 3 second wait.
                dismissProgressDialog();
                checkConnection();
                break;
        }
    }

    @Override
    public void showDefaultProgressDialog() {
        // Any earlier dialog is dismissed first, so repeated calls never stack dialogs.
        if (loadingDialog5 != null) {
            loadingDialog5.dismiss();
            loadingDialog5 = null;
        }
        loadingDialog5 = new LoadingDialog2(this);
        loadingDialog5.setCancelable(false);
        loadingDialog5.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (loadingDialog5 != null) {
            loadingDialog5.dismiss();
            loadingDialog5 = null;
        }
    }

    public void checkConnection() {
        boolean hasWifi = WifiNetworkUtils.isWifiEnabled(this);
        if (hasWifi) {
            boolean connected = WifiNetworkUtils.hasWifiNetwork(this);
            if (connected) {
                WifiInfo wifiInfo = WifiNetworkUtils.getWifiInfo(this);
                String ssid = wifiInfo != null ? wifiInfo.getSSID() : null;
                String bssid = wifiInfo != null ? wifiInfo.getBSSID() : null;
                LogUtils.e(TAG, " ssid :" + ssid + "  bssid :" + bssid);
                WifiConnectParam connectParam = getWifiConnectParam();
                if (connectParam != null) {
                    // The comparison ignores case, so a BSSID in a different letter case still
                    // matches. With no match, the code falls through to the status text and keeps
                    // polling. Type 1 opens the device guide, type 2 tire pressure, type 3 the
                    // settings screen for OPTION_36, and any other type the main screen.
                    if (connectParam.getMac().equalsIgnoreCase(bssid)) {
                        // Closes WifiConnectActivity through the finish broadcast before leaving
                        // the guide.
                        BaseProjectActivity.sendFinishActivityBroadcast(this, true, WifiConnectActivity.class.getName());
                        switch (connectParam.getType()) {
                            case 1:
                                DeviceGuideActivity.startWithArgs(this, connectParam.getData());
                                break;
                            case 2:
                                TirePressureMainActivity.start(this, connectParam.getData());
                                break;
                            case 3:
                                CommonRedesignSettingActivity.start(new ComRdnIntentData(this, connectParam.getDeviceId(), true, CalveRelConstants.OPTION_36, 0));
                                break;
                            default:
                                CalveRelUtils.startMainActivity(this, connectParam.getDeviceId());
                        }
                        // false skips stopping background checks and releasing the network
                        // binding. It only broadcasts the exit, so every guide screen finishes.
                        exitGuide(false);
                        return;
                    }
                } else if (calveRelManager.findDeviceByIdOrWifiMac(bssid) != null) {
                    CalveRelUtils.startMainActivity(this, bssid);
                    exitGuide(false);
                    return;
                } else {
                    boolean supported = false;
                    CalveRel bleInfo = null;
                    if (!TextUtils.isEmpty(ssid)) {
                        // With a category, the first SSID match whose plugin the application
                        // registers is used. With a negative category, the base class has already
                        // required a plugin name, and the SSID is compared against that plugin.
                        if (getCategory() >= 0) {
                            for (CalveRel c : CalveRelManager.getInstance(getApplicationContext()).findByWifiSsid(ssid)) {
                                if (BaseApplication.fromContext(this).shouldRegisterPlugin(c)) {
                                    bleInfo = c;
                                    break;
                                }
                            }
                            if (bleInfo != null) {
                                // A BLE-capable model goes to the BLE step one route with only the
                                // plugin in the bundle, so its category there reads as -1.
                                if (bleInfo.supportBLE()) {
                                    CalveRelUtils.checkWifiConnection(BaseApplication.getAppContext());
                                    Bundle bundle = new Bundle();
                                    bundle.putString(EXTRA_PLUGIN, bleInfo.getPlugin());
                                    RouteNavigator.navigateToWithBundle("/calverel/ble/step/one", this, bundle);
                                    finish();
                                    return;
                                }
                                supported = true;
                            }
                        } else if (CalveRelManager.getInstance(this).findByPlugin(getPlugin()).compareWifiSSid(ssid)) {
                            supported = true;
                        }
                    }
                    if (supported) {
                        // The BSSID could not be read, probably for lack of location permission; ask the user to grant it
                        if (CalveRelUtils.isInvalidMac(bssid)) {
                            ActionDialog dialog = new ActionDialog(this);
                            dialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                            dialog.setCancelable(false);
                            dialog.setLeftButton(getString(R.string.permission_denied_cancel), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ConectErrorActivity.this.exitGuide(true);
                                        }
                                    }
                            );
                            dialog.setRightButton(getString(R.string.goto_set), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ActivityNavigator.openAppSettings(ConectErrorActivity.this);
                                            ConectErrorActivity.this.exitGuide(true);
                                        }
                                    }
                            );
                            dialog.show();
                            return;
                        }
                        // Records the matched plugin so that createIntent passes it to
                        // BindActivity. When the SSID matched the plugin this screen started with,
                        // that plugin is already set.
                        if (null != bleInfo) {
                            setPlugin(bleInfo.getPlugin());
                        }
                        // No further check is queued on this path or on the permission dialog
                        // path, so polling stops here.
                        startActivity(createIntent(BindActivity.class));
                        return;
                    }
                }
                showConnectionStatus(true, true, ssid);
            } else {
                showConnectionStatus(true, false, null);
            }
        } else {
            showConnectionStatus(false, false, null);
        }
    }

    /**
     * Chooses the status text, then always queues the next check in 3 seconds, so polling
     * continues for as long as this method keeps being reached.
     */
    public void showConnectionStatus(boolean wifiState, boolean hasConnected, String ssid) {
        if (wifiState) {
            if (hasConnected) {
                if (!TextUtils.isEmpty(ssid)) {
                    // Android reports SSIDs wrapped in double quotes, and these are stripped. For
                    // example, Cam01 inside quotes is 7 characters: replaceFirst removes the
                    // leading quote and substring drops the last character, leaving Cam01. A null
                    // or empty SSID is shown as empty text.
                    if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
                        String name = ssid.replaceFirst("\"", "");
                        ssid = name.substring(0, name.length() - 1);
                    }
                } else {
                    ssid = "";
                }
                currentWifiText.setText(getString(R.string.dc_wifi_connect_current_wifi, ssid));
            } else {
                currentWifiText.setText(R.string.dc_connect_nothing);
            }
        } else {
            currentWifiText.setText(R.string.dc_connect_no_wifi);
        }
        handler.removeMessages(MSG_CHECK_CONNECTION);
        handler.sendEmptyMessageDelayed(MSG_CHECK_CONNECTION, 3000L);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // onCreate restores this flag, so a screen recreated while the user was in settings still
        // shows the dialog when it resumes.
        outState.putBoolean("WaitResult", waitingResult);
    }
}
