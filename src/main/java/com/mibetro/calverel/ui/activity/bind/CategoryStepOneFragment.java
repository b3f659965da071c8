/*
 * Step-one fragment of the category guide. It sends the user to the system Wi-Fi settings and, on
 * return, routes by the network that is now joined. Next leads to a confirm dialog, then a
 * location permission request, then sets waitingResult and opens Wi-Fi settings. A resume with
 * waitingResult set shows a progress dialog and posts MSG_CHECK_WIFI after three seconds.
 * handleMessage then matches the BSSID against known devices or the SSID against CalveRel entries
 * and picks the next screen. waitingResult is saved in the instance state.
 */
package com.mibetro.calverel.ui.activity.bind;

import android.Manifest;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.mibetro.calverel.CalveRel;
import com.mibetro.calverel.R;
import com.mibetro.calverel.manager.CalveRelManager;
import com.mibetro.calverel.manager.DeviceDatabase;
import com.mibetro.calverel.model.DBDevice;
import com.mibetro.calverel.utils.CalveRelUtils;
import com.mibetro.midrive.base.BaseApplication;
import com.mibetro.midrive.base.ui.BaseFragment;
import com.mibetro.midrive.base.ui.view.ActionDialog;
import com.mibetro.midrive.base.ui.view.LoadingDialog2;
import com.mibetro.midrive.base.utils.ActivityNavigator;
import com.mibetro.midrive.base.utils.LogUtils;
import com.mibetro.midrive.base.utils.RouteNavigator;
import com.mibetro.midrive.base.utils.WifiNetworkUtils;

import java.util.List;

public class CategoryStepOneFragment extends BaseFragment {

    private final static String TAG = "CategoryStepOneFragment";
    private DeviceDatabase deviceManager;
    LoadingDialog2 progressDialog;
    /**
     * True from opening Wi-Fi settings until the delayed check runs. It is saved under WaitResult
     * so a recreated fragment still runs the check.
     */
    private boolean waitingResult;

    private static final int MSG_CHECK_WIFI = 1;
    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        switch (message.what) {
            case MSG_CHECK_WIFI:
                // The flag is cleared first, so a later resume does not post the check again.
                hideCircleProgress();
                waitingResult = false;
                if (WifiNetworkUtils.hasWifiNetwork(_mActivity)) {
                    WifiInfo info = WifiNetworkUtils.getWifiInfo(_mActivity);
                    // A null WifiInfo leaves both values null. A null BSSID still goes to the
                    // database lookup.
                    String ssid = info != null ? info.getSSID() : null;
                    String mac = info != null ? info.getBSSID() : null;
                    LogUtils.log(TAG , " ssid :" + ssid + "  bssid :" +
                            "" + mac);
                    CalveRel calveRel = null;
                    // A device already stored for this BSSID skips binding: its main screen opens
                    // and the guide exits.
                    DBDevice exists = deviceManager.findDeviceByIdOrWifiMac(mac);
                    if (exists != null){
                        CalveRelUtils.startMainActivity(_mActivity, exists.getDeviceId());
                        getGuideActivity().exitGuide(false);
                        return;
                    } else if (!TextUtils.isEmpty(ssid)) {
                        // The first CalveRel matching the SSID that the app should register wins.
                        List<CalveRel> dashCams = CalveRelManager.getInstance(_mActivity).findByWifiSsid(ssid);
                        for (CalveRel dc : dashCams) {
                            if (BaseApplication.fromContext(_mActivity).shouldRegisterPlugin(dc)) {
                                calveRel = dc;
                                break;
                            }
                        }
                    }
                    if (calveRel != null) {
                        // A BLE-capable match leaves this guide. It goes to the BLE step-one route
                        // with the plugin name in a bundle, and the host finishes.
                        if (calveRel.supportBLE()) {
                            CalveRelUtils.checkWifiConnection(BaseApplication.getAppContext());
                            Bundle bundle = new Bundle();
                            bundle.putString("plugin", calveRel.getPlugin());
                            RouteNavigator.navigateToWithBundle("/calverel/ble/step/one", _mActivity, bundle);
                            getGuideActivity().finish();
                            return;
                        }else if (CalveRelUtils.isInvalidMac(mac)) {
                            ActionDialog dialog = new ActionDialog(_mActivity);
                            dialog.setMessage(getString(R.string.cont_get_mac_may_no_location_permission));
                            dialog.setCancelable(false);
                            dialog.setLeftButton(getString(R.string.permission_denied_cancel), v -> onCancelClick(v));
                            dialog.setRightButton(getString(R.string.goto_set), v -> onGotoSettingClick(v));
                            dialog.show();
                            return;
                        } else {
                            // The matched plugin is set on the host before the host builds the
                            // BindActivity intent.
                            getGuideActivity().setPlugin(calveRel.getPlugin());
                            startActivity(getGuideActivity().createIntent(BindActivity.class));
                            return;
                        }
                    }
                }
                // Reached when Wi-Fi is off, the SSID is empty, or no registerable CalveRel
                // matches.
                startActivity(getGuideActivity().createIntent(ConectErrorActivity.class));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        deviceManager = DeviceDatabase.getInstance(_mActivity);
        WifiNetworkUtils.unbindProcessFromNetwork(_mActivity);
    }


    @Override
    public void createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // waitingResult is restored here, ahead of onResume, so the pending check is posted after
        // recreation.
        if (savedInstanceState != null) {
            this.waitingResult = savedInstanceState.getBoolean("WaitResult");
        }
        View root = inflater.inflate(R.layout.dc_activity_guide_step_one_category, container);
        // The illustration is chosen by the host category. 0 and 1 have their own fragments, 2 and
        // 4 use the mirror fragment with variants 1 and 2, and any other value loads nothing into
        // the container.
        switch (getGuideActivity().getCategory()) {
            case 0:
                loadRootFragment(R.id.content_container, new StepOneScreenFragment());
                break;
            case 1:
                loadRootFragment(R.id.content_container, new CategoryStepOneNoScreenFragment());
                break;
            case 2:
                loadCategoryFragment(1);
                break;
            case 4:
                loadCategoryFragment(2);
                break;
        }
        ((TextView) root.findViewById(R.id.next)).setOnClickListener(v -> onNextClick(v));
    }

    private void loadCategoryFragment(int category) {
        loadRootFragment(R.id.content_container, StepOneMirrorFragment.newInstance(category));
    }

    @Override
    public void onResume() {
        super.onResume();
        getGuideActivity().setTitle(R.string.dc_guide_step_two_title);
        if (waitingResult) {
            showCircleProgress();
            // Removing a queued check first means that several resumes still produce a single
            // check, three seconds after the last one.
            mSafeHandler.removeMessages(MSG_CHECK_WIFI);
            mSafeHandler.sendEmptyMessageDelayed(MSG_CHECK_WIFI, 3 * 1000);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("WaitResult", waitingResult);
    }

    @Override
    public void showCircleProgress() {
        // Any dialog already shown is dismissed and replaced, so at most one progress dialog is
        // kept in the field.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        progressDialog = new LoadingDialog2(_mActivity);
        progressDialog.setCancelable(false);//点击屏幕或按物体返回键时，dialog不会消失
        progressDialog.show();
    }

    @Override
    public void hideCircleProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private CategoryGuideAcivity getGuideActivity() {
        return (CategoryGuideAcivity) _mActivity;
    }

    private void onCancelClick(View view) {
        getGuideActivity().exitGuide(true);
    }

    private void onNextClick(View view) {
        // Raised on the host before the confirm dialog. Nothing in this fragment clears it again.
        getGuideActivity().suppressDialog = true;
        showConfirmWifiDialog();
    }

    public void showConfirmWifiDialog() {
        ActionDialog dialog = new ActionDialog(_mActivity);
        dialog.setMessage(getString(R.string.dc_confirm_open_wifi), 1);
        dialog.setLeftButton(getString(R.string.cancel), null);
        dialog.setRightButton(getString(R.string.confirm), v -> onConfirmWifiClick(v));
        dialog.show();
    }

    private void onConfirmWifiClick(View view) {
        requestLocationPermission();
    }

    private void requestLocationPermission() {
        // Below Android 8.1 both callbacks of the plain request go to onLocationPermissionGranted,
        // so Wi-Fi settings open even if the permission is declined. From 8.1 the host's request
        // takes two extra messages and has no denial callback.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
            getGuideActivity().requestPermissionsWithTip(getString(R.string.loaction_permission_to_connect),
                    this::onLocationPermissionGranted, this::onLocationPermissionGranted,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            getGuideActivity().requestLocationPermissions(getString(R.string.loaction_permission_to_connect),
                    getString(R.string.may_no_location_permission_or_service),
                    getString(R.string.loaction_service_to_connect),
                    this::onLocationPermissionGranted, null);
        }
    }

    private void onLocationPermissionGranted() {
        // Set before leaving for settings, so the resume on return posts the Wi-Fi check.
        waitingResult = true;
        ActivityNavigator.openWifiSettings(_mActivity);
    }

    private void onGotoSettingClick(View view) {
        ActivityNavigator.openWifiSettings(_mActivity);
        getGuideActivity().exitGuide(true);
    }
}
