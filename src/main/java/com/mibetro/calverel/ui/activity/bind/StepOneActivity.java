/*
 * Activity form of the Wi-Fi step-one guide, reached through the /calverel/step/one route. The
 * static starters put a plugin plus either a category or a WifiConnectParam into the bundle. Next
 * leads to a confirm dialog, then Bluetooth permission for BLE-capable plugins, then location
 * permission, then sets waitingResult and opens Wi-Fi settings. A resume with waitingResult set
 * posts a delayed check. That check either matches the BSSID against a WifiConnectParam, or looks
 * up a known device or a matching plugin, and falls back to the connect-error screen.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.Manifest;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.constants.CalveRelConstants;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.ComRdnIntentData;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.model.WifiConnectParam;
import com.mibetro.calverel.ui.activity.WifiConnectActivity;
import com.mibetro.calverel.ui.activity.firstguide.DeviceGuideActivity;
import com.mibetro.calverel.ui.activity.menusetting.CommonRedesignSettingActivity;
import com.mibetro.calverel.ui.activity.tirepressure.TirePressureMainActivity;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.service.IPlatformPlugin;
import com.mibetro.midrive.base.ui.BaseProjectActivity;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.util.List;

@Route(path = "/calverel/step/one")
public class StepOneActivity extends GuideBaseActivity {

    private final static String TAG = "StepOneActivity";
    private static final int MSG_CHECK_WIFI = 1;
    private DeviceDatabase deviceManager;
    private boolean waitingResult;
    /**
     * Holds the single loading dialog. showDefaultProgressDialog replaces it instead of stacking a
     * second one.
     */
    LoadingDialog2 loadingDialog6;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.dc_guide_step_two_title);
        setContentView(R.layout.dc_activity_guide_step_one);
        deviceManager = DeviceDatabase.getInstance(this);
        WifiNetworkUtils.unbindProcessFromNetwork(this);
        // waitingResult is restored before onResume, so the pending Wi-Fi check survives
        // recreation.
        if (savedInstanceState != null) {
            this.waitingResult = savedInstanceState.getBoolean("WaitResult");
        }
        // Expects a CalveRel for the current plugin. Its category picks the illustration: 1 and 3
        // share the no-screen fragment, 2 and 4 use the mirror fragment with variants 1 and 2, and
        // other values load nothing.
        CalveRel calveRel = CalveRelManager.getInstance(this).findByPlugin(getPlugin());
        LogUtils.log("sss", "===> : CalveRelCategory()   " + calveRel.getCalveRelCategory() );
        switch (calveRel.getCalveRelCategory()) {
            case 0:
                loadRootFragment(R.id.fragment_content, new StepOneScreenFragment());
                break;
            case 1:
            case 3:
                loadRootFragment(R.id.fragment_content, new StepOneNoScreenFragment());
                break;
            case 2:
                loadCategoryFragment(1);
                break;
            case 4:
                loadCategoryFragment(2);
                break;
        }
        ((TextView) findViewById(R.id.next)).setOnClickListener(v -> onNextClick(v));
    }

    private void loadCategoryFragment(int category) {
        loadRootFragment(R.id.fragment_content, StepOneMirrorFragment.newInstance(category));
    }

    @Override
    public void onHandleMessage(Message message) {
        super.onHandleMessage(message);
        switch (message.what) {
            case MSG_CHECK_WIFI:
                dismissProgressDialog();
                // The flag is cleared first, so a later resume does not post the check again.
                waitingResult = false;
                if (WifiNetworkUtils.hasWifiNetwork(this)) {
                    WifiInfo info = WifiNetworkUtils.getWifiInfo(this);
                    String ssid = info != null ? info.getSSID() : null;
                    String mac = info != null ? info.getBSSID() : null;
                    LogUtils.log(TAG, " ssid :" + ssid + "  bssid :" +
                            "" + mac);
                    boolean isConnected;
                    WifiConnectParam wifiConnectParam = getWifiConnectParam();
                    // With a WifiConnectParam, the only success is joining the BSSID equal to the
                    // param's MAC, compared case-insensitively. Any other network falls through to
                    // the connect-error screen.
                    if (wifiConnectParam != null) {
                        isConnected = wifiConnectParam.getMac().equalsIgnoreCase(mac);
                        if (isConnected) {
                            // The finish broadcast naming WifiConnectActivity is sent before the
                            // screen chosen by the param type opens.
                            BaseProjectActivity.sendFinishActivityBroadcast(this, true, WifiConnectActivity.class.getName());
                            // Type 1 opens the device guide, 2 the tire pressure screen, and 3 the
                            // redesigned settings for the device. Any other type opens the
                            // device's main screen. exitGuide(false) follows in every case.
                            switch (wifiConnectParam.getType()) {
                                case 1:
                                    DeviceGuideActivity.startWithArgs(this, wifiConnectParam.getData());
                                    break;
                                case 2:
                                    TirePressureMainActivity.start(this, wifiConnectParam.getData());
                                    break;
                                case 3:
                                    CommonRedesignSettingActivity.start(new ComRdnIntentData(this, wifiConnectParam.getDeviceId(), true, CalveRelConstants.OPTION_36, 0));
                                    break;
                                default:
                                    CalveRelUtils.startMainActivity(this, wifiConnectParam.getDeviceId());
                                    break;
                            }
                            exitGuide(false);
                            return;
                        }
                    } else {
                        boolean showBind = false;
                        CalveRel calveRel = null;
                        // A device already stored for this BSSID opens its main screen directly
                        // and the guide exits.
                        DBDevice exists = deviceManager.findDeviceByIdOrWifiMac(mac);
                        if (exists != null) {
                            CalveRelUtils.startMainActivity(this, exists.getDeviceId());
                            exitGuide(false);
                            return;
                        } else if (!TextUtils.isEmpty(ssid)) {
                            // Takes the first CalveRel matching the SSID that the app should
                            // register. BLE-capable matches never show the Wi-Fi bind screen here.
                            // A negative category only compares the SSID against the current
                            // plugin.
                            if (getCategory() >= 0) {
                                List<CalveRel> dashCams = CalveRelManager.getInstance(getApplicationContext()).findByWifiSsid(ssid);
                                for (CalveRel dc : dashCams) {
                                    if (BaseApplication.fromContext(this).shouldRegisterPlugin(dc)) {
                                        calveRel = dc;
                                        break;
                                    }
                                }
                                // Example: the SSID matches a BLE-capable entry and then a
                                // Wi-Fi-only entry, and both are registerable. The loop stops at
                                // the first, so showBind is false and the connect-error screen
                                // opens.
                                showBind = calveRel != null && !calveRel.supportBLE();
                            } else {
                                // In this branch calveRel stays null, so the bind screen keeps the
                                // current plugin.
                                showBind = CalveRelManager.getInstance(this).findByPlugin(getPlugin()).compareWifiSSid(ssid);
                            }
                        }

                        if (showBind) {
                            // An invalid BSSID stops at a non-cancelable dialog. Cancel exits the
                            // guide; the other button opens Wi-Fi settings and exits the guide.
                            if (CalveRelUtils.isInvalidMac(mac)) {
                                ActionDialog dialog = new ActionDialog(this);
                                dialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                                dialog.setCancelable(false);
                                dialog.setLeftButton(getString(R.string.permission_denied_cancel), v -> onCancelClick(v));
                                dialog.setRightButton(getString(R.string.goto_set), v -> onGotoSettingClick(v));
                                dialog.show();
                                return;
                            }
                            // Only the SSID search over all entries sets calveRel. Switching the
                            // plugin makes the bind intent use the matched entry.
                            if (calveRel != null) {
                                setPlugin(calveRel.getPlugin());
                            }
                            startActivity(createIntent(BindActivity.class));
                            return;
                        }
                    }
                }
                // Reached when Wi-Fi is off, when the param's BSSID does not match, or when no
                // known device or bindable match is found.
                startActivity(createIntent(ConectErrorActivity.class));
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (waitingResult) {
            showDefaultProgressDialog();
            // Removing a queued check first means that repeated resumes give one check, three
            // seconds after the last resume.
            handler.removeMessages(MSG_CHECK_WIFI);
            handler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3 * 1000);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("WaitResult", waitingResult);
    }

    @Override
    public void showDefaultProgressDialog() {
        // Any dialog already shown is dismissed before a new, non-cancelable one is created.
        if (loadingDialog6 != null) {
            loadingDialog6.dismiss();
            loadingDialog6 = null;
        }
        loadingDialog6 = new LoadingDialog2(this);
        loadingDialog6.setCancelable(false);//点击屏幕或按物体返回键时，dialog不会消失
        loadingDialog6.show();
    }

    @Override
    public void dismissProgressDialog() {
        if (loadingDialog6 != null) {
            loadingDialog6.dismiss();
            loadingDialog6 = null;
        }
    }

    private void onCancelClick(View view) {
        exitGuide(true);
    }

    private void onNextClick(View view) {
        showConfirmWifiDialog();
    }

    public void showConfirmWifiDialog() {
        ActionDialog dialog = new ActionDialog(this);
        dialog.setMessage(getString(R.string.dc_confirm_open_wifi), 1);
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), v -> onConfirmWifiClick(v));
        dialog.show();
    }

    private void onConfirmWifiClick(View view) {
        checkBleAndRequestLocation();
    }

    private void checkBleAndRequestLocation() {
        CalveRel plugin = CalveRelManager.getInstance(this).findByPlugin(getPlugin());
        // BLE-capable plugins need Bluetooth permission first. Location is requested only from the
        // granted callback, and the denial callback passed here is null.
        if (plugin.supportBLE()) {
            ActivityNavigator.requestBluetoothPermission(this, null, this::requestLocationPermission);
        } else {
            requestLocationPermission();
        }
    }

    private void requestLocationPermission() {
        // Below Android 8.1 both callbacks of the plain request go to onLocationPermissionGranted,
        // so Wi-Fi settings open even if it is declined. From 8.1 only the success callback is
        // given.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            requestPermissionsWithTip(getString(R.string.loaction_permission_to_connect),
                    this::onLocationPermissionGranted, this::onLocationPermissionGranted,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            requestLocationPermissions(getString(R.string.loaction_permission_to_connect),
                    getString(R.string.may_no_location_permission_or_service),
                    getString(R.string.loaction_service_to_connect),
                    this::onLocationPermissionGranted, null);
        }
    }

    private void onLocationPermissionGranted() {
        // Set before leaving for settings, so the resume on return posts the Wi-Fi check.
        waitingResult = true;
        ActivityNavigator.openWifiSettings(this);
    }

    private void onGotoSettingClick(View view) {
        ActivityNavigator.openWifiSettings(this);
        exitGuide(true);
    }

    /**
     * @param mContext 上下文
     * @param plugin   platform
     * @param category calverel category
     */
    public static void startWithPlugin(Context mContext, IPlatformPlugin plugin, int category) {
        // Puts the plugin name and category into the route bundle. No WifiConnectParam is added.
        Bundle bundle = new Bundle();
        bundle.putString("plugin", plugin.getPlugin());
        bundle.putInt("category", category);
        RouteNavigator.navigateToWithContext("/calverel/step/one", mContext, bundle);
    }

    /**
     * Puts a WifiConnectParam into the route bundle. Its MAC is the BSSID the later check must
     * see, and its type picks the screen opened on a match.
     */
    public static void startWithWifiParam(Context mContext, String plugin, WifiConnectParam wifiConnectParam) {
        Bundle bundle = new Bundle();
        bundle.putString("plugin", plugin);
        bundle.putParcelable("wifi_connect_param", wifiConnectParam);
        RouteNavigator.navigateToWithContext("/calverel/step/one", mContext, bundle);
    }


    /**
     * Puts a Wi-Fi icon over the %x in the first " %x ". Example: in "Tap %x now" the index is 3,
     * so characters 4 to 6 (exclusive), which are "%x", become the image and both spaces remain. A
     * match at index 0, or none at all, leaves the text plain.
     */
    public static void setTextWithWifiIcon(TextView textView, String text) {
        int index = text.indexOf(" %x ");
        if (index > 0) {
            SpannableString spannableString = new SpannableString(text);
            Drawable drawable = textView.getResources().getDrawable(R.mipmap.dc_stream_media_wifi);
            // An ImageSpan drawable needs bounds to get a size, so its intrinsic size is used.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
            spannableString.setSpan(imageSpan, index + 1, index + 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            textView.setText(spannableString);
        } else {
            textView.setText(text);
        }
    }

}
